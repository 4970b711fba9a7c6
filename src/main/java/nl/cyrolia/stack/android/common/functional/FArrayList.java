/*
 * An ArrayList with filter, map, find and first. Each walks the elements in index order and calls
 * an RxJava Func1 on them. filter and map build fresh lists, while find and first wrap one element
 * in an Optional.
 */
package nl.cyrolia.stack.android.common.functional;

import java.util.ArrayList;
import java.util.Collection;

import nl.cyrolia.stack.android.common.guava.Optional;
import rx.functions.Func1;

/**
 * An ArrayList with a few functional operations; each returns a new list and leaves this one as it is.
 */
public class FArrayList<T> extends ArrayList<T> {

    public FArrayList(Collection<? extends T> collection) {
        super(collection);
    }

    public FArrayList<T> filter(Func1<? super T, Boolean> predicate) {
        FArrayList<T> result = new FArrayList<>(new ArrayList<T>());
        for (T element : this) {
            // The Boolean result is auto-unboxed, so a predicate that returns null throws
            // NullPointerException.
            if (predicate.call(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public <R> FArrayList<R> map(Func1<? super T, ? extends R> function) {
        FArrayList<R> result = new FArrayList<>(new ArrayList<R>());
        for (T element : this) {
            result.add(function.call(element));
        }
        return result;
    }

    public Optional<T> find(Func1<? super T, Boolean> predicate) {
        for (T element : this) {
            if (predicate.call(element)) {
                // fromNullable turns a matching null element into absent, which looks the same as
                // no match at all.
                return Optional.fromNullable(element);
            }
        }
        return Optional.absent();
    }

    public Optional<T> first() {
        // An empty list and a null first element both give absent.
        return isEmpty() ? Optional.<T>absent() : Optional.fromNullable(get(0));
    }
}
