/*
 * Builds one title/value row for the details list by inflating node_details_row into itself and
 * filling both text views.
 */
package nl.cyrolia.stack.android.nodes.details;

import android.content.Context;
import android.widget.LinearLayout;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

public class NodeDetailsRow extends LinearLayout {

    private SuperAndroidQuery saq;

    public NodeDetailsRow(Context context, int stringRes, String value) {
        super(context);
        saq = new SuperAndroidQuery(inflate(context, R.layout.node_details_row, this));
        update(stringRes, value);
    }

    public final void update(int titleRes, String text) {
        saq.id(R.id.title).text(titleRes);
        // Concatenating with an empty string turns a null value into the text "null" rather than
        // passing null on.
        saq.id(R.id.value).text(text + "");
    }
}
