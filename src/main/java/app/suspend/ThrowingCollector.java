/*
 * A Receiver that fails on the first value it gets: receive ignores its arguments and throws the
 * stored error, and the erased cast in rethrowUnchecked lets checked throwables pass through
 * unchanged.
 */
package app.suspend;

import kotlin.coroutines.Continuation;

public final class ThrowingCollector implements Receiver {
    public final Throwable error;
    
    public ThrowingCollector(Throwable error) {
        this.error = error;
    }
    
    @Override 
    public final Object receive(Object value, Continuation continuation) {
        throw ThrowingCollector.<RuntimeException>rethrowUnchecked(this.error);
    }
    
    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
