// Stand-in for the game's DataResult (not the game): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    /** Runs a conversion; any runtime failure becomes the error. */
    static <R> DataResult<R> of(Supplier<R> work) {
        try {
            return success(work.get());
        } catch (RuntimeException e) {
            return error(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
        }
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return value;
    }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    /**
     * Errors here carry no partial value, so any error gives empty, while the library returns a
     * partial result when one exists.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error);
        return result();
    }
}
