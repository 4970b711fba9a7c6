/*
 * Wraps a PhotoView inside a RelativeLayout. Both constructors inflate view_stackphotoview into
 * this layout and look up its photoView child once; getPhotoView returns that same instance, so
 * callers work on the inner view directly.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.images;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;

public class StackPhotoView extends RelativeLayout {

	private final PhotoView photoView;

	public StackPhotoView(Context context) {
		this(context, null);
	}

	public StackPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SuperAndroidQuery q = new SuperAndroidQuery(View.inflate(context, R.layout.view_stackphotoview, this));
		this.photoView = q.id(R.id.photoView).getView(PhotoView.class);

	}

	public PhotoView getPhotoView() {
		return photoView;
	}

}
