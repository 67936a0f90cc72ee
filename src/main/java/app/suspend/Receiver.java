/*
 * Suspending callback that takes one value per call, together with the caller's continuation.
 */
package app.suspend;

import kotlin.coroutines.Continuation;

public interface Receiver {
    public abstract Object receive(Object value, Continuation continuation);
}
