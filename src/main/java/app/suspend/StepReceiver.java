/*
 * Passes on values until count of them have passed, then aborts the collection with its own
 * AbortException. Values below count pass under StepReceiveState, the count-th under
 * StepForwardState.
 */
package app.suspend;

import flowparts.AbortException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import suspension.SuspensionMarkers;

/**
 * Counts values in received, which lives on the receiver across calls. A value whose count stays
 * below count is passed on with a StepReceiveState frame, and the call returns normally. The value
 * that reaches count is passed on with a StepForwardState frame, and once downstream has taken it,
 * an AbortException owned by this receiver is thrown. A resumed call checks the frame for a
 * failure and then either returns or throws that abort.
 */
public final class StepReceiver implements Receiver {
    public final Receiver downstream;
    public final long count;
    public long received;

    public StepReceiver(Receiver downstream, long count) {
        this.downstream = downstream;
        this.count = count;
    }

    @Override
    public final Object receive(Object value, Continuation continuation) {
        if (continuation instanceof StepReceiveState state && (state.label & Integer.MIN_VALUE) != 0) {
            state.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(state.result);
            return Unit.INSTANCE;
        }
        if (continuation instanceof StepForwardState state && (state.label & Integer.MIN_VALUE) != 0) {
            state.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(state.result);
            throw new AbortException(state.receiver);
        }
        // With count 3, the first and second values return normally, and the third is passed on
        // and then aborts.
        if (++this.received < this.count) {
            StepReceiveState state = new StepReceiveState(this, continuation);
            state.pendingValue = value;
            state.receiver = this.downstream;
            state.label = 1;
            if (this.downstream.receive(value, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                return SuspensionMarkers.getCOROUTINE_SUSPENDED();
            }
            return Unit.INSTANCE;
        }
        StepForwardState state = new StepForwardState(this, continuation);
        state.receiver = this;
        state.pendingValue = value;
        state.label = 1;
        if (this.downstream.receive(value, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
            return SuspensionMarkers.getCOROUTINE_SUSPENDED();
        }
        // The owner lets BaseFlow recognise its own StepReceiver and end the collection normally.
        throw new AbortException(this);
    }
}
