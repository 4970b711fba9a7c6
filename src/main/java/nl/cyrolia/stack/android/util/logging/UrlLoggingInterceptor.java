/*
 * OkHttp interceptor that logs each request's method and URL through Timber, also logs it through
 * Log.d under the upload tag when the URL text contains "upload", then passes the request on
 * unchanged.
 */
package nl.cyrolia.stack.android.util.logging;

import java.io.IOException;

import nl.cyrolia.stack.android.StackApplication;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

import timber.log.Timber;

public class UrlLoggingInterceptor implements Interceptor {

    private static final String TAG = "UrlLoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        final HttpUrl url = chain.request().url();
        final String urlForLog = chain.request().method() + " " + url;
        // Logging happens before proceed, so the URL is recorded even if the request later fails.
        logIgnoreExceptions(url, urlForLog);
        Timber.i(urlForLog);
        return chain.proceed(chain.request());
    }

    /**
     * Any substring match counts, e.g. a path ending in "/uploads/5" or a query value containing
     * "upload"; every exception is swallowed so logging cannot stop the request.
     */
    private void logIgnoreExceptions(HttpUrl url, String urlForLog) {
        try {
            if (url.toString().contains("upload")) {
                Log.d(Log.UPLOAD_LOG_TAG, urlForLog, StackApplication.Companion.getContext());
            }
        } catch (Exception ex) {
        }
    }
}
