package nl.cyrolia.stack;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.cyrolia.stack.android.backend.StackApiFactory;
import nl.cyrolia.stack.android.servicelocator.RealServiceLocator;
import nl.cyrolia.stack.android.util.database.AbstractSqliteAdapter;

/** Base of the app's tests under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * What lives for the process on a device (the RxJava error handler is cleared by FreshRxJavaPlugins):
     * FileProvider keeps the folders it found on its first use, and screens stay registered on the default
     * EventBus, WorkManager keeps one instance with its database and queued work, and the app keeps its own
     * database (the upload queue among others) and its user repository, and the API factory keeps a Picasso that
     * listens on the application; under Robolectric each test starts a new application with new folders and screens.
     */
    @After
    public void resetProcessState() throws Exception {
        Field picasso = StackApiFactory.class.getDeclaredField("picasso");
        picasso.setAccessible(true);
        if (picasso.get(StackApiFactory.getInstance()) != null) {
            ((Picasso) picasso.get(StackApiFactory.getInstance())).shutdown();
            picasso.set(StackApiFactory.getInstance(), null);
        }
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (WorkManagerImpl.isInitialized()) {
            WorkManagerImpl workManager = WorkManagerImpl.getInstance();
            workManager.cancelAllWork().getResult().get(10, TimeUnit.SECONDS);
            workManager.getWorkDatabase().close();
            WorkManagerImpl.setDelegate(null);
            Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (Field field : new Field[] {AbstractSqliteAdapter.class.getDeclaredField("db"),
            AbstractSqliteAdapter.class.getDeclaredField("mDbHelper"), RealServiceLocator.class.getDeclaredField("userRepository")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
