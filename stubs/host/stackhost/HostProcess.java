// Stand-in for the host's process record: on a device the app runs in the process its manifest names (by default
// its package name), ApplicationInfo.processName and Application.getProcessName() both say so; Robolectric leaves the
// first unset, so WorkManager took the run for a secondary process and never ran work there. A Robolectric shadow of Application, installed through
// src/test/resources/robolectric.properties; everything else stays Robolectric's ShadowApplication.
package stackhost;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

@Implements(Application.class)
public class HostProcess extends ShadowApplication {

    @Implementation
    protected static String getProcessName() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        if (info.processName == null) {
            info.processName = info.packageName;
        }
        return info.processName;
    }
}
