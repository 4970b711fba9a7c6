/*
 * A single list-mode row for a node. It shows the title, details text from the given formatter, an
 * icon, an optional selection checkbox, and an offline marker and a shared marker. The constructor
 * inflates the row layout and fixes its full-width height, background and padding. The adapter
 * calls setNode on every bind, and since row views are reused, each call rewrites every part of
 * the row from the given node.
 */
package nl.cyrolia.stack.android.nodes.views.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.offline.OfflineManager;
import nl.cyrolia.stack.android.util.ScreenDensityUtil;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.formatters.Formatter;

public class NodeRowViewLinearLayout extends RelativeLayout {

    private final SuperAndroidQuery saq;
    private final ImageView imageView;
    private final AppCompatCheckBox checkBox;

    public NodeRowViewLinearLayout(Context context) {
        this(context, null);
    }

    public NodeRowViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        saq = new SuperAndroidQuery(View.inflate(context, R.layout.node_row_view_linear_layout, this));
        // These ids come from library R classes but are looked up inside this row's inflated
        // layout.
        imageView = saq.id(androidx.media.R.id.icon).getImageView();
        checkBox = saq.id(com.google.android.material.R.id.selected).getView(AppCompatCheckBox.class);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.node_row_height)));

        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.default_list_item_background));

        setPadding(getResources().getDimensionPixelSize(R.dimen.default_row_padding_left_right),
                0,
                getResources().getDimensionPixelSize(R.dimen.default_row_padding_left_right),
                ScreenDensityUtil.convertToPixels(4, getContext()));
    }

    public void setNode(Node node, Formatter<Node> detailsFormatter, boolean multiSelect) {
        saq.id(R.id.title).text(node.getName());
        saq.id(R.id.details).text(detailsFormatter.format(node));

        // force picasso to set image not over a currently loading image
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.file));
        // The placeholder is set and any pending request on this ImageView is cancelled, so that
        // an image still loading for the row's previous node cannot land after the new icon.
        StackApiFactory.getInstance().getPicasso(getContext()).cancelRequest(imageView);

        // The list preview size dimension is passed as both width and height, so the icon is
        // requested square.
        NodeIconHelper.setIcon(getContext(), node, imageView, getContext().getResources().getDimensionPixelSize(R.dimen.image_preview_list_size), getContext().getResources().getDimensionPixelSize(R.dimen.image_preview_list_size));

        saq.id(com.google.android.material.R.id.selected).visibleOrGone(multiSelect);
        if (multiSelect) {
            // The old listener is detached before setChecked, because setting the state of a
            // reused checkbox would otherwise fire the listener from the previous bind and write
            // into that earlier node.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(node.isSelected());
            // After binding, a tick on the checkbox writes straight into the node's selected flag,
            // without a notify and without an event.
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> node.setSelected(b));
        }
        saq.id(R.id.offlineView).visibleOrGone(OfflineManager.exists(getContext(), node));
        saq.id(R.id.sharedIcon).visibleOrGone(node.isShared());

    }
}
