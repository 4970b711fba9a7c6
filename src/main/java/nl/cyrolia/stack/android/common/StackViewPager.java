package nl.cyrolia.stack.android.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the node viewer screens.
 */
public class StackViewPager extends ViewPager {

    public StackViewPager(Context context) {
        super(context);
    }

    public StackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
