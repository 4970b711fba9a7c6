/*
 * Logs the current user out. It passes the stored web address and username to InsertUserUseCase,
 * clears the login and instant-upload settings, refreshes widgets, and deletes the cache and files
 * directories. logout returns a one-item Observable that does nothing until it is subscribed; from
 * then on the work runs on the computation scheduler. A failed directory deletion is logged and
 * replaced with 0L, so it does not stop the steps that follow.
 */
package nl.cyrolia.stack.android.backend.users;

import android.content.Context;

import java.io.File;

import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.login.multiuser.InsertUserUseCase;
import nl.cyrolia.stack.android.servicelocator.RealServiceLocator;
import nl.cyrolia.stack.android.util.logging.Log;
import nl.cyrolia.stack.android.util.preferences.InstantUploadPreferences;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import nl.cyrolia.stack.android.widgets.WidgetUpdater;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.schedulers.Schedulers;

public final class RxLogout {

    private static final String TAG = "RxLogout";

    private RxLogout() {}

    public static Observable<Long> logout(Context context) {
        return Observable.just(0L)
            .subscribeOn(Schedulers.computation())
            .doOnNext(value -> {
                // insertUser must run before the reset below, because it reads the web address and
                // username that the next lines clear.
                insertUser(context);
                LoginPreferences.removeDeviceToken();
                LoginPreferences.setUsername(null);
                LoginPreferences.setStackWebadres(null);

                InstantUploadPreferences.setVideoUploadEnabled(context, false);
                InstantUploadPreferences.setImageUploadEnabled(context, false);
                InstantUploadPreferences.disableLoggingAndRemoveLogfile(context);
                WidgetUpdater.INSTANCE.updateAllWidgets(context);
                // trimCache removes the cache tree with deleteDir and only logs on failure; the
                // deleteDirectory step that follows then handles whatever is left.
                RxLogout.trimCache(context);
            })
            .flatMap(value -> Observable.fromCallable(() -> {
                // On failure the value becomes 0L, so the files directory is still deleted in the
                // next step.
                FileUtils.deleteDirectory(context.getCacheDir());
                return value;
            }).doOnError(throwable -> Log.w(TAG, "Error removing cache dir", throwable))
                .onErrorResumeNext(throwable -> Observable.just(0L))
            )
            .flatMap(value -> Observable.fromCallable(() -> {
                FileUtils.deleteDirectory(StackApplication.Companion.getContext().getFilesDir());
                return value;
            }).doOnError(throwable -> Log.w(TAG, "Error removing external files dir", throwable))
                .onErrorResumeNext(throwable -> Observable.just(0L))
            );
    }

    /**
     * InsertUserUseCase runs only when both the web address and the username are present;
     * otherwise nothing happens.
     */
    private static void insertUser(Context context) {
        Optional<String> account = LoginPreferences.getStackWebadres(context);
        Optional<String> username = LoginPreferences.getUsername();
        if (account.isPresent() && username.isPresent()) {
            new InsertUserUseCase(context, RealServiceLocator.INSTANCE).execute(account.get(), username.get());
        }

    }

    /**
     * Any exception is caught and logged, so callers never see a failure. A null cache dir, or one
     * that is not a directory, is skipped.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception ex) {
            Log.w(TAG, "Error removing cache dir", ex);
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. It returns false at the first child that cannot be deleted and leaves the rest in
     * place. A null dir counts as success, and a plain file is simply deleted.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            for (String aChildren : dir.list()) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir == null || dir.delete();
    }


}
