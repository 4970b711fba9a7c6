/*
 * Renders a node's details as a picture, a title and a list of rows. setNode chooses a server
 * preview for image nodes and the type's own drawable for every other node. It then rebuilds the
 * type, size and last-modified rows, using the two formatters made once in the constructor.
 */
package nl.cyrolia.stack.android.nodes.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.backend.UrlUtils;
import nl.cyrolia.stack.android.backend.nodes.Node;
import nl.cyrolia.stack.android.backend.nodes.NodeType;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.formatters.Formatter;
import nl.cyrolia.stack.android.util.formatters.LastModifiedFormatter;
import nl.cyrolia.stack.android.util.formatters.SizeFormatter;

public class NodeDetailsView extends RelativeLayout {

    private final SuperAndroidQuery saq;
    private final Formatter<Node> lastModifiedFormatter;
    private final Formatter<Node> sizeFormatter;
    private final ViewGroup detailsRowHolder;

    public NodeDetailsView(Context context) {
        // Delegates with null attributes, so code can create the view as well as inflate it from
        // XML.
        this(context, null);
    }

    public NodeDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastModifiedFormatter = new LastModifiedFormatter(context);
        sizeFormatter = new SizeFormatter();
        // Inflates view_node_details into this view; the row holder is then looked up in that
        // layout once and kept.
        saq = new SuperAndroidQuery(inflate(context, R.layout.view_node_details, this));
        detailsRowHolder = saq.id(R.id.detailsRowHolder).getView(ViewGroup.class);
    }

    public void setNode(Node node) {
        if (node.getNodeType() == NodeType.IMAGE) {
            // Image nodes load a preview sized node_details_image_size square, through the app's
            // own Picasso instance rather than the default one.
            StackApiFactory.getInstance().getPicasso(getContext())
                    .load(UrlUtils.getPreviewUrl(getContext(), node, getResources().getDimensionPixelSize(R.dimen.node_details_image_size),
                            getResources().getDimensionPixelSize(R.dimen.node_details_image_size)))
                    .into(saq.id(R.id.image).getImageView());
        } else {
            // Other node types show the drawable resource their NodeType supplies.
            Picasso.with(getContext()).load(node.getNodeType().getDrawable())
                    .into(saq.id(R.id.image).getImageView());
        }
        saq.id(R.id.nodeTitle).text(node.getName());
        // Old rows are cleared first, so calling setNode again replaces the three rows instead of
        // adding three more.
        detailsRowHolder.removeAllViews();
        // Rows appear in this order: MIME type, formatted size, formatted last-modified time.
        detailsRowHolder.addView(new NodeDetailsRow(getContext(), R.string.node_details_type, node.getMime()));
        detailsRowHolder.addView(new NodeDetailsRow(getContext(), R.string.node_details_size, sizeFormatter.format(node)));
        detailsRowHolder.addView(new NodeDetailsRow(getContext(), R.string.node_details_modified, lastModifiedFormatter.format(node)));
    }
}
