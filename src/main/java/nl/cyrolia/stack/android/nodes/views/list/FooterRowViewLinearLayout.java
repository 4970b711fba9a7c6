/*
 * A full-width footer row for the node list, used in list mode and in grid mode. The constructor
 * inflates the footer layout into this frame and sets a fixed height from the footer row height
 * dimension, plus default row padding on all four sides. setNode then fills the details text with
 * the footer's item count.
 */
package nl.cyrolia.stack.android.nodes.views.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.nodes.model.Footer;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

public class FooterRowViewLinearLayout extends FrameLayout {

    private SuperAndroidQuery saq;

    public FooterRowViewLinearLayout(Context context) {
        this(context, null);
    }

    public FooterRowViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        saq = new SuperAndroidQuery(View.inflate(context, R.layout.footer_row_view_linear_layout, this));
        // Layout params are set here, so the adapter can hand the bare view to its holder without
        // giving it a size.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.footer_row_height)));

        setPadding(getResources().getDimensionPixelSize(R.dimen.default_row_padding_left_right),
                getResources().getDimensionPixelSize(R.dimen.default_row_padding_top_bottom),
                getResources().getDimensionPixelSize(R.dimen.default_row_padding_left_right),
                getResources().getDimensionPixelSize(R.dimen.default_row_padding_top_bottom));
    }

    public void setNode(Footer footer) {
        // The same count, cast to int, picks the plural form and fills the placeholder. For
        // example, 1 selects the singular entry of the items plural and inserts 1.
        String itemsTotal = getContext().getResources().getQuantityString(R.plurals.items, (int) footer.getNumberOfItems(), (int) footer.getNumberOfItems());
        saq.id(R.id.details).text(itemsTotal);
    }
}
