/*
 * Drives the app's two home-screen widget providers under Robolectric the way a launcher would,
 * and checks what their views show before and after signing in to the test backend. place() reads
 * a provider's widget meta-data, registers it with the shadow AppWidgetManager, binds a fresh id
 * and sends an update through deliver(); remove() sends the matching deletion. deliver() runs each
 * broadcast on a new provider instance and then drains the main looper. Assertions read views back
 * through widget(), and waitFor polls until asynchronous refreshes land.
 */
package nl.cyrolia.stack.android.widgets;

import static nl.cyrolia.stack.StubBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

import nl.cyrolia.stack.AppTest;
import nl.cyrolia.stack.R;
import nl.cyrolia.stack.StubBackend;

/** The home-screen widgets as a launcher places them: disk usage and favourite photo. */
public class WidgetsTest extends AppTest {

    @Test
    public void diskUsageWidgetAsksToSignInThenShowsTheServersPercentage() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        // 10 MiB of the stand-in's 100 MiB quota
        account.upload(account.filesRoot(), "big.bin", new byte[10 * 1024 * 1024]);
        // Each place() call takes the next id from the shared counter, such as 101 then 102 when
        // these are the first placements in the JVM.
        int other = place(DiskUsageWidget.class);
        int id = place(DiskUsageWidget.class);

        // place() has already drained the main looper, so the signed-out state is checked without
        // waiting.
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.unauthenticatedView).getVisibility());
        assertEquals(View.GONE, widget(id).findViewById(R.id.mainView).getVisibility());

        StubBackend.signIn(account);

        // The usage arrives asynchronously after sign-in, so the check is retried; 10 of 100 MiB
        // gives the text "10%".
        waitFor(() -> "10%".equals(((TextView) widget(id).findViewById(R.id.percentage)).getText().toString()));
        // Both placed widgets are refreshed, not only the last one.
        waitFor(() -> "10%".equals(((TextView) widget(other).findViewById(R.id.percentage)).getText().toString()));
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.mainView).getVisibility());
        assertEquals(View.GONE, widget(id).findViewById(R.id.unauthenticatedView).getVisibility());
        // The pie is checked only as a non-empty bitmap, not for what is drawn on it.
        Drawable pie = ((ImageView) widget(id).findViewById(R.id.disUsagePie)).getDrawable();
        assertTrue(pie instanceof BitmapDrawable && ((BitmapDrawable) pie).getBitmap().getWidth() > 0);
    }

    @Test
    public void favoritePhotoWidgetShowsAFavouritedImage() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        long root = account.filesRoot();
        // Two non-square images and one square, and only the non-square ones are tagged Favorite,
        // so a non-square image on screen must come from the favourites.
        account.upload(root, "wide.png", png(40, 20));
        account.upload(root, "tall.png", png(20, 40));
        account.upload(root, "square.png", png(30, 30));
        account.post("tags/Favorite/nodes/" + account.id("files/wide.png"));
        account.post("tags/Favorite/nodes/" + account.id("files/tall.png"));
        StubBackend.signIn(account);

        int id = place(FavoritePhotoWidget.class);
        try {
            // widget(id) is null until the provider has pushed a view for that id, so the null
            // check comes first.
            waitFor(() -> widget(id) != null && widget(id).findViewById(R.id.favoriteImage).getVisibility() == View.VISIBLE);
            ImageView image = (ImageView) widget(id).findViewById(R.id.favoriteImage);
            android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // The message carries the shown size, such as "30x30" if the untagged square were
            // picked; the bitmap's own size is checked, not the view's.
            assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() != shown.getHeight());
            assertEquals(View.GONE, widget(id).findViewById(R.id.unauthenticatedView).getVisibility());
        } finally {
            // The deletion is sent in finally, so the provider hears that this id is gone even
            // when an assertion fails.
            remove(FavoritePhotoWidget.class, id);
        }
    }

    @Test
    public void favoritePhotoWidgetShowsTheCachedFavouritesAfterSigningInAgain() throws Exception {
        StubBackend.Account account = StubBackend.newAccount();
        account.upload(account.filesRoot(), "wide.png", png(40, 20));
        account.post("tags/Favorite/nodes/" + account.id("files/wide.png"));
        StubBackend.signIn(account);
        int id = place(FavoritePhotoWidget.class);
        try {
            waitFor(() -> widget(id) != null && widget(id).findViewById(R.id.favoriteImage).getVisibility() == View.VISIBLE);
            // toBlocking().single() waits for the logout's one result before the widget is checked
            // for the signed-out view.
            nl.cyrolia.stack.android.backend.users.RxLogout.logout(RuntimeEnvironment.getApplication()).toBlocking().single();
            waitFor(() -> widget(id).findViewById(R.id.unauthenticatedView).getVisibility() == View.VISIBLE);

            StubBackend.signIn(account);

            waitFor(() -> widget(id).findViewById(R.id.mainView).getVisibility() == View.VISIBLE
                && widget(id).findViewById(R.id.favoriteImage).getVisibility() == View.VISIBLE);
        } finally {
            remove(FavoritePhotoWidget.class, id);
        }
    }

    /** What a launcher does when the user drops the widget on the home screen: bind an id to the provider's info and ask it to update. */
    static int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        try (XmlResourceParser xml = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
            // Skips the prolog up to the root element, whose attributes hold the sizes.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // The sizes are resolved from the root tag's attributes and come back in pixels for
            // the test device's density.
            TypedArray a = app.obtainStyledAttributes(Xml.asAttributeSet(xml), new int[] {
                android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.minResizeWidth, android.R.attr.minResizeHeight});
            info.minWidth = a.getDimensionPixelSize(0, 0);
            info.minHeight = a.getDimensionPixelSize(1, 0);
            // Resize minimums fall back to the plain minimums when the XML omits them, and those
            // fall back to 0.
            info.minResizeWidth = a.getDimensionPixelSize(2, info.minWidth);
            info.minResizeHeight = a.getDimensionPixelSize(3, info.minHeight);
            a.recycle();
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow manager must know the provider before an id can be bound to it.
        shadowOf(manager).addInstalledProvider(info);
        // ids stay unique in the JVM, as the host's widget state may outlive one test's application
        int id;
        // The counter lives in a system property, so it outlives each test's application; the lock
        // stops two read-and-increment steps handing out the same id. Unset, it starts at 100, so
        // the first id is 101.
        synchronized (System.getProperties()) {
            id = Integer.getInteger("widgetstest.id", 100) + 1;
            System.setProperty("widgetstest.id", String.valueOf(id));
        }
        shadowOf(manager).bindAppWidgetId(id, component);
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** What a launcher does when the user takes the widget off the home screen. */
    static void remove(Class<? extends AppWidgetProvider> provider, int id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Deletion carries the single-id extra, not the id array that updates use.
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /**
     * The host's broadcast to one provider, delivered as the system does to a manifest receiver (a new instance);
     * Robolectric's sendBroadcast would also hand it to every other receiver whose filter names the action.
     */
    private static void deliver(Class<? extends AppWidgetProvider> provider, Intent intent) throws Exception {
        // Calling onReceive directly on a new instance keeps other receivers from seeing the
        // intent and keeps no provider object between broadcasts.
        provider.getDeclaredConstructor().newInstance().onReceive(RuntimeEnvironment.getApplication(), intent);
        // Runs the main-thread work the provider posted, so callers see the view it set.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The widget's view as the launcher shows it. */
    static View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black RGB image of the requested size, encoded as PNG in memory.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
