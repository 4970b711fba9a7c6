package nl.cyrolia.stack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, and follows the activities that it starts in turn. */
public final class AppRunner {

    private AppRunner() {
    }

    /** The activity that is shown once the launcher activity and those it started have run. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }
}
