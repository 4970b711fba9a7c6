/*
 * Extends AbstractAQuery with more chainable view operations and recursive searches of a view
 * tree. As in the base class, each call acts on the view currently held in the view field, usually
 * chosen first with id(). The recursive helpers walk children depth-first and test each with a
 * Matcher or a class name. They hand each match to a Function callback: findAllViewsWithTag
 * collects the matches into a list, and applyToAll runs an action on each.
 */
package nl.cyrolia.stack.android.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.androidquery.AbstractAQuery;

import java.util.ArrayList;
import java.util.List;

public class SuperAndroidQuery extends AbstractAQuery<SuperAndroidQuery> {

    /**
     * Sets GONE rather than INVISIBLE, so the view also stops taking layout space.
     */
    public static final Function<View> SET_INVISIBLE = new Function<View>() {
        @Override
        public void apply(View element) {
            element.setVisibility(View.GONE);
        }
    };
    public static final Function<View> SET_VISIBLE = new Function<View>() {
        @Override
        public void apply(View element) {
            element.setVisibility(View.VISIBLE);
        }
    };
    public static final Function<TextView> SET_BOLD = new Function<TextView>() {
        @Override
        public void apply(TextView element) {
            element.setTypeface(Typeface.DEFAULT_BOLD);
        }
    };

    private interface Matcher {
        boolean matches(View view);
    }

    private static class TypeMatcher implements Matcher {

        private final Class type;

        private TypeMatcher(Class type) {
            this.type = type;
        }

        @Override
        public boolean matches(View view) {
            // Compares exact class names, so a subclass or superclass of the type never matches.
            return type.getName().equals(view.getClass().getName());
        }

    }

    private static class TagMatcher implements Matcher {

        private final String tag;

        private TagMatcher(String tag) {
            this.tag = tag;
        }

        @Override
        public boolean matches(View view) {
            // A view with no tag gives false, because equalsIgnoreCase(null) is false; letter case
            // is ignored.
            return tag.equalsIgnoreCase((String) view.getTag());
        }
    }

    public interface Function<T> {

        void apply(T element);
    }

    public SuperAndroidQuery(View view) {
        super(view);
    }

    public SuperAndroidQuery(Activity act) {
        super(act);
    }

    public SuperAndroidQuery clearAnimation() {
        view.clearAnimation();
        return this;
    }

    public SuperAndroidQuery touched(View.OnTouchListener touchListener) {
        view.setOnTouchListener(touchListener);
        return this;
    }

    public SuperAndroidQuery textStyle(Typeface typeface) {
        TextView textView = (TextView) view;
        textView.setTypeface(typeface);
        return this;
    }

    public RadioButton getRadioButton() {
        return (RadioButton) getView();
    }

    public <T> List<T> findAllViewsWithTag(String tag) {
        // 6 is only the starting capacity; the list grows as needed.
        final List<T> views = new ArrayList<T>(6);
        Function<T> collector = new Function<T>() {

            @Override
            public void apply(T element) {
                views.add(element);
            }
        };
        // Searches from the currently selected view; T is chosen by the caller and is never
        // checked against the views found.
        findAndApplyRecursively(new TagMatcher(tag), view, collector);
        return views;
    }

    /**
     * A ViewGroup root is not tested itself, only its descendants. A nested ViewGroup is tested
     * and then searched, so matches arrive in depth-first pre-order, and a plain view as root is
     * tested on its own.
     */
    @SuppressWarnings("unchecked")
    private <T> void findAndApplyRecursively(Matcher matcher, View view, Function<T> function) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View childView = group.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    if (matcher.matches(childView)) {
                        function.apply((T) childView);
                    }
                    findAndApplyRecursively(matcher, childView, function);
                } else {
                    if (matcher.matches(childView)) {
                        function.apply((T) childView);
                    }
                }
            }

        } else {
            if (matcher.matches(view)) {
                function.apply((T) view);
            }
        }
    }

    /**
     * Returns this for chaining, unlike visibleOrInvisible, which returns nothing.
     */
    public SuperAndroidQuery visibleOrGone(boolean visible) {
        if (visible) {
            visible();
        } else {
            gone();
        }
        return this;
    }

    public void visibleOrInvisible(boolean visible) {
        if (visible) {
            visible();
        } else {
            invisible();
        }
    }

    /**
     * The class argument only fixes T for the caller and nothing is checked, so a wrong type fails
     * with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T> T getView(Class<T> clazz) {
        return (T) getView();
    }

    public <T> void applyToAll(Class<T> type, Function<T> function) {
        applyRecursively(type, view, function);
    }

    /**
     * Only non-ViewGroup descendants are tested and passed on; ViewGroups are only descended into,
     * and a plain view as root gets no call at all.
     */
    @SuppressWarnings("unchecked")
    private <T> void applyRecursively(Class<T> type, View view, Function<T> function) {
        if (view instanceof ViewGroup) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyRecursively(type, child, function);
                } else {
                    if (type.getName().equals(child.getClass().getName())) {
                        function.apply((T) child);
                    }
                }
            }
        }
    }

    public SwitchCompat getSwitchCompat() {
        // Casts the selected view directly and throws ClassCastException if it is not a
        // SwitchCompat.
        return (SwitchCompat) view;
    }
}
