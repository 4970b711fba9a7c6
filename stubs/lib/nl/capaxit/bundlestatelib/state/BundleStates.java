// Stand-in for bundlestatelib (nl.capaxit), for builds and tests here: the real library is not
// served by any registry we can use. Only what the app uses.
// The app's activities mark fields with @IntentExtra and @BundleState and expect them filled by
// the time their super.onCreate returns; their base activity does that through these calls.
package nl.capaxit.bundlestatelib.state;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import nl.capaxit.bundlestatelib.state.annotations.BundleState;
import nl.capaxit.bundlestatelib.state.annotations.IntentExtra;

/** Fills and saves the annotated fields of an object (and of its superclasses) by reflection. */
public final class BundleStates {

    private BundleStates() {
    }

    /**
     * Sets each @IntentExtra field from the intent's extra of that name. A field whose extra is
     * missing keeps its value.
     */
    public static void readIntentExtras(Object target, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        for (Field field : fields(target.getClass())) {
            IntentExtra annotation = field.getAnnotation(IntentExtra.class);
            if (annotation != null) {
                String key = annotation.name().isEmpty() ? field.getName() : annotation.name();
                set(target, field, extras.get(key));
            }
        }
    }

    /**
     * Sets each @BundleState field from the saved state. Nothing changes when there is no saved
     * state (a first start); a field absent from it keeps its value.
     */
    public static void restoreState(Object target, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        for (Field field : fields(target.getClass())) {
            BundleState annotation = field.getAnnotation(BundleState.class);
            if (annotation != null) {
                set(target, field, savedInstanceState.get(stateKey(field, annotation)));
            }
        }
    }

    /** Writes each @BundleState field into the state to save. A null field is left out. */
    public static void saveState(Object target, Bundle outState) {
        for (Field field : fields(target.getClass())) {
            BundleState annotation = field.getAnnotation(BundleState.class);
            if (annotation == null) {
                continue;
            }
            String key = stateKey(field, annotation);
            Object value = get(target, field);
            if (value == null) {
                outState.remove(key);
            } else if (value instanceof Parcelable) {
                outState.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                outState.putSerializable(key, (Serializable) value);
            } else {
                throw new IllegalArgumentException("Field " + field + " holds a " + value.getClass().getName()
                        + ", which is neither Parcelable nor Serializable");
            }
        }
    }

    private static String stateKey(Field field, BundleState annotation) {
        return annotation.name().isEmpty()
                ? field.getDeclaringClass().getName() + "." + field.getName()
                : annotation.name();
    }

    /** The instance fields of the class and its superclasses, stopping at the platform's classes. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }

    private static void set(Object target, Field field, Object value) {
        if (value == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            throw new IllegalStateException("Cannot set " + field + " to a " + value.getClass().getName(), e);
        }
    }

    private static Object get(Object target, Field field) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + field, e);
        }
    }
}
