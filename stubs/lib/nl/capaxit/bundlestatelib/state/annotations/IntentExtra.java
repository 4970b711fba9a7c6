// Stand-in for bundlestatelib (nl.capaxit), for builds and tests here: the real library is not
// served by any registry we can use. Only what the app uses.
package nl.capaxit.bundlestatelib.state.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field set from the starting intent's extra of the given name (or, when none is given,
 * the field name). See BundleStates.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IntentExtra {
    String name() default "";
}
