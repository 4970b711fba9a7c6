/*
 * Builds the Retrofit clients for the backend: an rx-based StackApi and a coroutine-based
 * StackCoroutinesApi, both on one shared OkHttpClient. That client's interceptor stamps each
 * request with a user agent and either the device token or the session token. On a 401 it clears
 * the device token and posts LoginErrorEvent. The base URL is read from LoginPreferences only when
 * an instance is constructed, so updateInstance replaces the singleton when the address or session
 * token changes. The HTTP clients and the session token are static and shared across instances. A
 * separate upload client and a Picasso loader are also provided.
 */
package nl.cyrolia.stack.android.backend;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import nl.cyrolia.stack.Constants;
import nl.cyrolia.stack.android.StackApplication;
import nl.cyrolia.stack.android.util.logging.UrlLoggingInterceptor;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Factory class for getting instances of the StackApi
 */
public class StackApiFactory {
    private static final String TAG = "StackApiFactory";
    /**
     * Static and built once, so a rebuilt factory keeps the same client; its interceptor reads
     * token state on every request.
     */
    private static OkHttpClient httpClient = null;
    private static OkHttpClient uploadHttpClient = null;
    private final StackApi stackApi;
    private final StackCoroutinesApi stackCoroutinesApi;
    private static Gson gson = null;
    /**
     * Sent only when no device token is stored; the interceptor reads it fresh for each request.
     */
    private static String sessionToken = null;
    private Picasso picasso;
    private Picasso picassoNoCache;

    /**
     * Constructed at class load, so the stored web address is read the first time this class is
     * used.
     */
    private static StackApiFactory INSTANCE = new StackApiFactory();

    public StackApiFactory() {
        // Stays empty when no web address is stored.
        String baseUrl = "";
        if (LoginPreferences.getStackWebadres(StackApplication.Companion.getContext()).isPresent()) {
            baseUrl = LoginPreferences.getStackWebadres(StackApplication.Companion.getContext()).get();
        }
        Timber.i("Use the following baseUrl: %s", baseUrl);

        Retrofit retrofit = new Retrofit.Builder()
                .client(getHttpClient())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();

        stackApi = retrofit.create(StackApi.class);

        // Second Retrofit using the same client, base URL lookup and Gson, but with the coroutine
        // call adapter.
        Retrofit coroutinesRetrofit = new Retrofit.Builder()
                .client(getHttpClient())
                .baseUrl(LoginPreferences.getStackWebadres(StackApplication.Companion.getContext()).isPresent() ? LoginPreferences.getStackWebadres(StackApplication.Companion.getContext()).get() : "")
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();

        stackCoroutinesApi = coroutinesRetrofit.create(StackCoroutinesApi.class);
    }

    public StackCoroutinesApi getStackCoroutinesApi() {
        return stackCoroutinesApi;
    }

    /**
     * Uses the backup Gson, so UploadFileStatus values are (de)serialized as well.
     */
    public static Gson getGson() {
        return GsonFactory.getInstance().getGsonForBackup();
    }

    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String X_APP_TOKEN = "X-AppToken";
    public static final String X_SESSION_TOKEN = "X-Sessiontoken";

    /**
     * Example: on Android 13 (API 33) with the flag true this returns "CyroLia-STACK/402000001
     * (Android 13, API level 33) mediaPlayer"; with the flag false the suffix is left off.
     */
    public static String userAgent(boolean permittedMediaplayer) {
        String defaultUserAgent =
                "CyroLia-STACK/402000001 (Android " + Build.VERSION.RELEASE +
                        ", API level " + Build.VERSION.SDK_INT + ")";
        String userAgent = defaultUserAgent;
        if (permittedMediaplayer) {
            userAgent = defaultUserAgent + " mediaPlayer";
        }
        return userAgent;
    }

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder.addInterceptor(chain -> {
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder();
                // Keeps the original method and body; only headers are changed.
                requestBuilder.method(original.method(), original.body());
                requestBuilder.header(USER_AGENT_HEADER, userAgent(false));

                // The device token takes priority, and the session token is the fallback. With
                // neither present, no auth header is added.
                if (LoginPreferences.getDeviceToken().isPresent()) {
                    requestBuilder.header(X_APP_TOKEN, LoginPreferences.getDeviceToken().get());
                } else if (sessionToken != null) {
                    requestBuilder.header(X_SESSION_TOKEN, sessionToken);
                }

                Request request = requestBuilder.build();

                if (LoginPreferences.getDeviceToken().isPresent()) {
                    Timber.d("Devicetoken present");
                }

                Response response = chain.proceed(request);

                // A 401 from any URL except the 2FA verify call clears the stored device token and
                // notifies listeners. The response is still returned to the caller unchanged.
                if (response.code() == 401 && !request.url().toString().contains(StackApi.AUTHENTICATE_VERIFY_URL)) {
                    LoginPreferences.setDeviceToken(null);
                    EventBus.getDefault().post(new LoginErrorEvent());
                }

                return response;
            });

            // Added after the header interceptor, so it sees the request with the added headers.
            if (Constants.isLoggingEnabled()) {
                httpClientBuilder.addInterceptor(new UrlLoggingInterceptor());
            }

            httpClient = httpClientBuilder.build();
        }

        return httpClient;
    }

    /**
     * Has no header interceptor, so its requests carry no user agent or token unless the caller
     * sets them. Connect timeout is 15 s, read and write timeouts are 30 s, and no cache is used.
     */
    public static OkHttpClient getUploadHttpClient() {
        if (uploadHttpClient == null) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
            httpClientBuilder
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .cache(null)
                    .readTimeout(30, TimeUnit.SECONDS);
            uploadHttpClient = httpClientBuilder.build();
        }

        return uploadHttpClient;
    }

    /**
     * Cached per factory instance. Image downloads go through the authenticated client, so they
     * carry the same token headers.
     */
    public Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context)
                    .memoryCache(new LruCache(context))
                    .downloader(new OkHttp3Downloader(getHttpClient()))
                    .build();
        }
        return picasso;
    }

    public static StackApiFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The new instance is built before the old Picasso is shut down. Code holding the old StackApi
     * keeps using the old base URL.
     */
    public static void updateInstance() {
        StackApiFactory previous = INSTANCE;
        INSTANCE = new StackApiFactory();
        if (previous != null && previous.picasso != null) {
            previous.picasso.shutdown();
        }
    }

    public StackApi getStackApi() {
        return stackApi;
    }

    /**
     * Retrofit is given no client here, so it builds a default one without the header interceptor.
     * The caller chooses the base URL and the subscribe scheduler.
     */
    public static StackApi getStackApi(String baseUrl, Scheduler scheduler) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(scheduler))
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build();

        return retrofit.create(StackApi.class);
    }

    /**
     * Rebuilds the singleton on each call; passing null clears the token so it is no longer sent.
     */
    public static void setxSessionToken(String sessionToken) {
        StackApiFactory.sessionToken = sessionToken;
        Timber.e("settings sessionToken");
        updateInstance();
    }

    public static String getSessionToken() {
        return sessionToken;
    }
}
