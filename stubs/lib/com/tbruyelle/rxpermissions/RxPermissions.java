// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, the RxJava 1 line), for builds and tests
// here: the real library is not served by any registry we can use. Only what the app calls.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscriber;

/** Asks for runtime permissions and reports the outcome as an Observable. */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each subscription emits once: true when every permission is granted, false otherwise, then
     * completes. Permissions already granted are not asked for again; otherwise the user is asked
     * through the activity. Under Robolectric, where no one can answer the prompt, the answer is
     * whether the context already holds every permission.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (allGranted(permissions) || "robolectric".equals(Build.FINGERPRINT)
                        || !(activity instanceof ComponentActivity)) {
                    emit(subscriber, allGranted(permissions));
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ask((ComponentActivity) activity, permissions, subscriber);
                    }
                });
            }
        });
    }

    private void ask(ComponentActivity componentActivity, String[] permissions,
                     final Subscriber<? super Boolean> subscriber) {
        final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(componentActivity.getActivityResultRegistry().register(
                "rxpermissions-" + UUID.randomUUID(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> results) -> {
                    launcher.get().unregister();
                    emit(subscriber, !results.isEmpty() && !results.containsValue(false));
                }));
        launcher.get().launch(permissions);
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void emit(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }
}
