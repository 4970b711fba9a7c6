package nl.cyrolia.stack.android;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlinx.coroutines.CoroutineScope;
import nl.capaxit.bundlestatelib.state.BundleStates;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.common.RequestCodes;
import nl.cyrolia.stack.android.common.guava.Optional;
import nl.cyrolia.stack.android.util.PermissionHelper;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.datetime.RealtimeProvider;
import nl.cyrolia.stack.android.util.preferences.InstantUploadWorkerPreferences;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;
import nl.cyrolia.stack.android.util.preferences.PrivacyPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import rx.subscriptions.CompositeSubscription;

/**
 * Basic activity: binds the fields marked with IntentExtra and BundleState, sets the layout's
 * toolbar as the action bar, registers on the EventBus while resumed and offers a
 * SuperAndroidQuery object. Subclasses may set their layout before calling super.onCreate, so the
 * toolbar is found then.
 */
public class BaseActivity extends AppCompatActivity {

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();
    protected SuperAndroidQuery saq;
    private Toolbar _toolbar;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BundleStates.readIntentExtras(this, getIntent());
        BundleStates.restoreState(this, savedInstanceState);
        saq = new SuperAndroidQuery(this);
        _toolbar = findViewById(R.id.toolbar);
        if (_toolbar != null) {
            setSupportActionBar(_toolbar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses without any @Subscribe method are simply not registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException noSubscriberMethods) {
                // nothing to receive
            }
        }
    }

    @Override
    protected void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BundleStates.saveState(this, outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        compositeSubscription.clear();
        super.onDestroy();
    }

    protected CoroutineScope getScope() {
        return LifecycleOwnerKt.getLifecycleScope(this);
    }

    protected Toolbar get_toolbar() {
        return _toolbar;
    }

    protected void set_toolbar(Toolbar toolbar) {
        _toolbar = toolbar;
    }

    protected Optional<Toolbar> getToolbar() {
        return Optional.fromNullable(_toolbar);
    }

    /**
     * Full screen: hides the status and navigation bars until the user swipes them back.
     */
    protected void hideSystemUI(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Shows the status and navigation bars again.
     */
    protected void showSystemUI(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Shows the up arrow in the toolbar.
     */
    protected void enableBackButtonInToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(null);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the drawer (hamburger) icon in the toolbar.
     */
    protected void enableHamburgerMenu() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(new DrawerArrowDrawable(actionBar.getThemedContext()));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Finds the layout's drawer, shows the hamburger icon and the signed in user in the drawer
     * header.
     */
    protected void initDrawerAndNavigationView() {
        drawer = findViewById(R.id.drawer_layout);
        enableHamburgerMenu();
        if (LoginPreferences.getUsername().isPresent()) {
            saq.id(R.id.username).text(LoginPreferences.getUsername().get());
        }
    }

    protected DrawerLayout getDrawer() {
        return drawer;
    }

    /**
     * Crash reporting and analytics both follow the one analytics preference.
     */
    protected void checkAndEnforcePrivacySettings() {
        final boolean analyticsEnabled = PrivacyPreferences.isAnalyticsEnabled(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(analyticsEnabled);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(analyticsEnabled);
    }

    /**
     * Asks again for read access to the media when instant upload is on but the access was taken
     * away.
     */
    protected void checkRequiredPermissionsForInstantUpload() {
        if (new InstantUploadWorkerPreferences(new RealtimeProvider(), this).isInstantUploadEnabled()
                && !PermissionHelper.hasReadExternalStoragePermission(this)) {
            final String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, RequestCodes.READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_STARTUP);
        }
    }
}
