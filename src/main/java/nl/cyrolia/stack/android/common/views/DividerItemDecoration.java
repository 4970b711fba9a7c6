/*
 * Draws a divider drawable over the gap below each visible RecyclerView child except the last one,
 * while enabled. Every divider shares one horizontal span: the list's width minus its padding and
 * the extra insets set through the setters. Those setters and the on/off switch only change
 * fields, so they take effect on the next draw pass.
 */
package nl.cyrolia.stack.android.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.cyrolia.stack.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    private int extraPaddingLeft;
    private int extraPaddingRight;

    /**
     * Dividers are drawn by default until setEnable(false) is called.
     */
    private boolean enable = true;

    public DividerItemDecoration(final Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.divider);
    }

    public void setExtraPaddingLeft(final int extraPaddingLeft) {
        this.extraPaddingLeft = extraPaddingLeft;
    }

    public void setExtraPaddingRight(final int extraPaddingRight) {
        this.extraPaddingRight = extraPaddingRight;
    }

    public void setEnable(final boolean enable) {
        this.enable = enable;
    }

    @Override
    public void onDrawOver(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        if (!enable) {
            return;
        }

        // With a width of 400, padding of 16 on each side and an extra left inset of 8, the
        // divider runs from x=24 to x=384.
        final int left = parent.getPaddingLeft() + extraPaddingLeft;
        final int right = parent.getWidth() - parent.getPaddingRight() - extraPaddingRight;

        final int childCount = parent.getChildCount();
        // The loop stops before the last visible child, so no divider follows it, and nothing is
        // drawn when there are zero or one children.
        for (int i = 0; i < childCount - 1; ++i) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height, drawn over the children.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
