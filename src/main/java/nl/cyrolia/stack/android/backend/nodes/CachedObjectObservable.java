/*
 * Wraps reading one Java-serialized object from a file in an Observable; each subscription reopens
 * the file, emits the object once and completes.
 */
package nl.cyrolia.stack.android.backend.nodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import nl.cyrolia.stack.android.util.CloseUtil;

import rx.Observable;

public final class CachedObjectObservable<T> {

    public Observable<T> toObjectObservable(final File file) {
        return Observable.create(subscriber -> {
        	FileInputStream fileIn = null;
        	ObjectInputStream in = null;
        	try {
        		fileIn = new FileInputStream(file);
        		in = new ObjectInputStream(fileIn);
        		// The cast is unchecked, so a wrong type surfaces only where the subscriber uses
        		// the value.
        		subscriber.onNext((T) in.readObject());
        		subscriber.onCompleted();
        	} catch (Exception exception) {
        		subscriber.onError(exception);
        	} finally {
        		CloseUtil.closeClosable(in);
        		CloseUtil.closeClosable(fileIn);
        	}
        });
    }
}
