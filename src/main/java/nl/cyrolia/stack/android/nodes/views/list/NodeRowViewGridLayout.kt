/*
 * A grid tile that setNode fills from a node. Image and movie nodes show a full-bleed preview with
 * no name, while other nodes show their type icon with the name below. Each call rewrites the
 * icon, every overlay's visibility and the checkbox listener, so one tile can be rebound to
 * another node. The tile height is a quarter of the device width, and that same size is requested
 * for previews.
 */
package nl.cyrolia.stack.android.nodes.views.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.squareup.picasso.Picasso
import nl.cyrolia.stack.R
import nl.cyrolia.stack.android.StackApplication
import nl.cyrolia.stack.android.backend.StackApiFactory
import nl.cyrolia.stack.android.backend.nodes.Node
import nl.cyrolia.stack.android.backend.nodes.NodeType
import nl.cyrolia.stack.android.common.extensions.inflate
import nl.cyrolia.stack.android.offline.OfflineManager
import nl.cyrolia.stack.android.util.ScreenDensityUtil

class NodeRowViewGridLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private val gridTileSize: Int

    init {
        inflate(R.layout.node_row_view_grid_layout)
        // For example, a 1080 px wide device gives 270 px, which is used as the tile height and as
        // both dimensions of the preview request.
        gridTileSize = ScreenDensityUtil.getWidthOfDeviceInPx(StackApplication.context) / 4
        // The width follows the parent and the height is fixed to the tile size.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, gridTileSize)
        ViewCompat.setBackground(this, ContextCompat.getDrawable(context, R.drawable.default_list_item_background))
    }

    /**
     * Lets code create the tile without XML attributes by delegating with null attrs.
     */
    constructor(context: Context) : this(context, null) {}

    fun setNode(node: Node, multiSelect: Boolean) {
        val isPreview = node.nodeType == NodeType.IMAGE || node.nodeType == NodeType.MOVIE

        findViewById<TextView>(R.id.name).visibility = if (isPreview) View.GONE else View.VISIBLE

        // Resets the icon to the generic file drawable and cancels any pending load from the
        // Picasso instance that StackApiFactory returns, so the previous node's image is cleared
        // before the new load.
        findViewById<ImageView>(R.id.icon).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.file))
        StackApiFactory.getInstance().getPicasso(context).cancelRequest((findViewById<ImageView>(R.id.icon)))
        // The video overlay and play icon appear only for MOVIE nodes.
        findViewById<View>(R.id.videoOverlay).visibility = if (node.nodeType == NodeType.MOVIE) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.videoPlayIcon).visibility = if (node.nodeType == NodeType.MOVIE) View.VISIBLE else View.GONE

        if (isPreview) {
            NodeIconHelper.setIcon(context, node, findViewById<ImageView>(R.id.icon), gridTileSize, gridTileSize)

            // The same layout params object is changed in both branches. Previews get a margin of
            // one unit converted by ScreenDensityUtil on every side, and generic icons get
            // dimension-resource margins with a separate bottom value.
            val params = findViewById<ImageView>(R.id.icon).layoutParams as RelativeLayout.LayoutParams
            params.setMargins(
                    ScreenDensityUtil.convertToPixels(1f, StackApplication.context),
                    ScreenDensityUtil.convertToPixels(1f, StackApplication.context),
                    ScreenDensityUtil.convertToPixels(1f, StackApplication.context),
                    ScreenDensityUtil.convertToPixels(1f, StackApplication.context))

            findViewById<ImageView>(R.id.icon).layoutParams = params
        } else {
            Picasso.with(context)
                    .load(node.nodeType.drawable)
                    .into(findViewById<ImageView>(R.id.icon))

            val params = findViewById<ImageView>(R.id.icon).layoutParams as RelativeLayout.LayoutParams
            params.setMargins(resources.getDimensionPixelSize(R.dimen.grid_view_icon_generic_margin),
                    resources.getDimensionPixelSize(R.dimen.grid_view_icon_generic_margin),
                    resources.getDimensionPixelSize(R.dimen.grid_view_icon_generic_margin),
                    resources.getDimensionPixelSize(R.dimen.grid_view_icon_generic_margin_bottom))

            // The name is written only here; in the preview branch the label is hidden, so any
            // earlier text stays invisible.
            findViewById<TextView>(R.id.name).text = node.name
        }

        findViewById<AppCompatCheckBox>(R.id.selected).visibility = if (multiSelect) View.VISIBLE else View.GONE
        if (multiSelect) {
            // The old listener is removed before isChecked is set; otherwise setting the state
            // would fire the previous binding's listener and write into the node that listener
            // captured.
            findViewById<AppCompatCheckBox>(R.id.selected).setOnCheckedChangeListener(null)
            findViewById<AppCompatCheckBox>(R.id.selected).isChecked = node.isSelected
            findViewById<AppCompatCheckBox>(R.id.selected).setOnCheckedChangeListener { _, isChecked -> node.isSelected = isChecked }
        }

        // The dimming filter covers only unselected tiles while multi-select is on.
        findViewById<View>(R.id.filter).visibility = if (!node.isSelected && multiSelect) View.VISIBLE else View.GONE

        // Offline and shared badges follow OfflineManager.exists and node.isShared.
        findViewById<ImageView>(R.id.offline).visibility = if (OfflineManager.exists(context, node)) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.share).visibility = if (node.isShared) View.VISIBLE else View.GONE
    }
}
