/*
 * Single-method contract for starting a suspending collection that feeds a Receiver.
 */
package app.suspend;

import kotlin.coroutines.Continuation;

public interface Collector {
    public abstract Object collect(Receiver receiver, Continuation continuation);
}
