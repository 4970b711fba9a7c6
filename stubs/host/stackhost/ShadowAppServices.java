// Stand-in of the host's service manager for the app's own services (Robolectric only records
// startService and bindService): a service that the app's manifest declares is created once, gets
// onStartCommand for every start and onBind for the first bind, and its connections hear
// onServiceConnected on the main looper. Anything else goes to Robolectric's recording shadow.
package stackhost;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowAppServices extends ShadowContextImpl {

    private static final Map<ComponentName, Running> RUNNING = new HashMap<>();

    private static final class Running {
        final ServiceController<? extends Service> controller;
        final List<ServiceConnection> connections = new ArrayList<>();
        IBinder binder;
        int startId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    /** The running instance of an app service, or null. */
    public static Service running(Class<? extends Service> type) {
        Running running = RUNNING.get(new ComponentName(RuntimeEnvironment.getApplication(), type));
        return running == null ? null : running.controller.get();
    }

    @Resetter
    public static void reset() {
        RUNNING.clear();
    }

    private static ComponentName appService(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
            return null;
        }
        return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static Running create(ComponentName component) {
        Running running = RUNNING.get(component);
        if (running == null) {
            Service service = (Service) Shadow.newInstanceOf(component.getClassName());
            running = new Running(ServiceController.of(service, new Intent().setComponent(component)).create());
            RUNNING.put(component, running);
        }
        return running;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName component = appService(intent);
        if (component == null) {
            return super.startService(intent);
        }
        Running running = create(component);
        int startId = ++running.startId;
        post(() -> running.controller.get().onStartCommand(intent, 0, startId));
        return component;
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent intent) {
        // Android expects the service to call startForeground soon after this call; here it is
        // just a plain start, and nothing checks for startForeground.
        return startService(intent);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent intent) {
        ComponentName component = appService(intent);
        if (component == null) {
            return super.stopService(intent);
        }
        Running running = RUNNING.get(component);
        if (running == null) {
            return false;
        }
        if (running.connections.isEmpty()) {
            RUNNING.remove(component);
            running.controller.destroy();
        }
        return true;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = appService(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        if (!RUNNING.containsKey(component) && (flags & Context.BIND_AUTO_CREATE) == 0) {
            return false;
        }
        Running running = create(component);
        // Here onBind runs once per service, for whichever intent binds first; Android calls it
        // once per distinct intent (compared by Intent.filterEquals) and hands each intent its own
        // binder.
        if (running.binder == null) {
            running.binder = running.controller.get().onBind(intent);
        }
        running.connections.add(connection);
        post(() -> {
            if (running.connections.contains(connection)) {
                connection.onServiceConnected(component, running.binder);
            }
        });
        return true;
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
        // Unlike Android, removing the last connection neither calls onUnbind nor destroys a
        // service that was bound but never started; it stays in RUNNING until stopService or
        // reset.
        for (Running running : RUNNING.values()) {
            if (running.connections.remove(connection)) {
                return;
            }
        }
        super.unbindService(connection);
    }
}
