/*
 * Passes each value on to downstream until it is closed, and refuses any value after that.
 */
package flowparts;

import app.suspend.Receiver;

import channels.SendScope;

import kotlin.coroutines.Continuation;

public final class FlowPart implements SendScope {
    public final Receiver downstream;
    private volatile boolean closed;

    public FlowPart(Receiver downstream) {
        this.downstream = downstream;
    }

    @Override
    public final Object receive(Object value, Continuation continuation) {
        if (this.closed) {
            throw new IllegalStateException("Value sent after the flow part was closed: " + value);
        }
        return this.downstream.receive(value, continuation);
    }

    @Override
    public final void close() {
        this.closed = true;
    }
}
