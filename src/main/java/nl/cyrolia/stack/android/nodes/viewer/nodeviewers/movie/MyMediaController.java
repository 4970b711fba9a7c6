/*
 * Extends the platform MediaController so that each show and hide, after the base behaviour runs,
 * posts a new ToggleFullScreenEvent on the default EventBus. Subscribers act on the event; the
 * controller keeps no state of its own.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

import nl.cyrolia.stack.android.nodes.viewer.nodeviewers.ToggleFullScreenEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * MediaController that requests normal mode when its controls are shown
 * and full screen mode when they are hidden.
 */
public class MyMediaController extends MediaController {
	public MyMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	public MyMediaController(Context context) {
		super(context);
	}

	@Override
	public void show() {
		// The base class shows the controls first; every call posts an event, even when the
		// controls were already visible.
		super.show();
		ToggleFullScreenEvent toggleFullScreenEvent = new ToggleFullScreenEvent();
		toggleFullScreenEvent.setDesiredState(ToggleFullScreenEvent.DesiredState.NORMAL);
		EventBus.getDefault().post(toggleFullScreenEvent);
	}

	@Override
	public void hide() {
		// The controls are hidden before FULLSCREEN is requested, so subscribers see the
		// controller already gone.
		super.hide();
		ToggleFullScreenEvent toggleFullScreenEvent = new ToggleFullScreenEvent();
		toggleFullScreenEvent.setDesiredState(ToggleFullScreenEvent.DesiredState.FULLSCREEN);
		EventBus.getDefault().post(toggleFullScreenEvent);
	}
}
