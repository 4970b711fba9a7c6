/*
 * Reads everything at a Uri as one UTF-8 string, emits it once, then completes, all on the
 * computation scheduler. Each subscription opens the stream through the ContentResolver and reads
 * into a StringBuilder in 1024-char chunks. Stream and reader are closed in finally and again on
 * unsubscribe. Any exception, including a failed open, goes to onError.
 */
package nl.cyrolia.stack.android.nodes.viewer.nodeviewers;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import nl.cyrolia.stack.android.util.CloseUtil;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public final class TextFileObservable {
    private final Context context;
    private InputStream is;
    private BufferedReader reader;

    public TextFileObservable(Context context) {
        this.context = context;
    }

    public Observable<String> getTextFileObservable(Uri uri) {
        return Observable.<String>create(subscriber -> {
            try {
                is = context.getContentResolver()
                            .openInputStream(uri);
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                // Closing on unsubscribe covers subscribers that unsubscribe before the read ends.
                subscriber.add(Subscriptions.create(() -> closeAll(is, reader)));

                StringBuilder sb = new StringBuilder();
                // Reads until read returns -1: a 2500-char file comes in as 1024, 1024, 452, then
                // -1, and an empty file yields "".
                while (true) {
                    char[] b = new char[1024];
                    int i = reader.read(b);
                    if (i != -1) {
                        sb.append(b, 0, i);
                    }
                    if (i == -1) {
                        break;
                    }
                }

                subscriber.onNext(sb.toString());
                subscriber.onCompleted();
            }
            catch (Exception e) {
                subscriber.onError(e);
            }
            finally {
                closeAll(is, reader);
            }

        })
                     .subscribeOn(Schedulers.computation());
    }

    private void closeAll(InputStream is, BufferedReader reader) {
        CloseUtil.closeClosable(is);
        CloseUtil.closeClosable(reader);
    }
}
