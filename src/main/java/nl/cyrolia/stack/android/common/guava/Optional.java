/*
 * Holds one reference that may be null; a value is present exactly when that reference is
 * non-null. Every absent value is the one cached ABSENT instance, so the empty case allocates
 * nothing.
 */
package nl.cyrolia.stack.android.common.guava;

/**
 * A value that may be absent, in the manner of Guava's Optional: only the members the app uses.
 */
public final class Optional<T> {

    private static final Optional<?> ABSENT = new Optional<>(null);

    private final T reference;

    private Optional(T reference) {
        this.reference = reference;
    }

    public static <T> Optional<T> of(T reference) {
        // Rejecting null here means get never throws on an Optional made by of.
        if (reference == null) {
            throw new NullPointerException();
        }
        return new Optional<>(reference);
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> absent() {
        // One ABSENT instance serves every T, since it holds no value whose type could mismatch.
        return (Optional<T>) ABSENT;
    }

    public static <T> Optional<T> fromNullable(T nullableReference) {
        return nullableReference == null ? Optional.<T>absent() : new Optional<>(nullableReference);
    }

    public boolean isPresent() {
        return reference != null;
    }

    public T get() {
        if (reference == null) {
            throw new IllegalStateException("Optional.get() cannot be called on an absent value");
        }
        return reference;
    }
}
