/*
 * Hands each value to action first, then passes the same value on to downstream.
 */
package app.suspend;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import suspension.SuspensionMarkers;

/**
 * Delivers each value to action and then to downstream, with ForwardReceiveState as the frame:
 * label 1 means action is done and label 2 means downstream is done. The value and this receiver
 * are saved in the frame, so a call resumed after action suspended still forwards the original
 * value.
 */
public final class ForwardingReceiver implements Receiver {
    public final Receiver action;
    public final Receiver downstream;

    public ForwardingReceiver(Receiver action, Receiver downstream) {
        this.action = action;
        this.downstream = downstream;
    }

    @Override
    public final Object receive(Object value, Continuation continuation) {
        ForwardReceiveState state;
        if (continuation instanceof ForwardReceiveState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new ForwardReceiveState(this, continuation);
        }
        if (state.label == 0) {
            state.receiver = this;
            state.pendingValue = value;
            state.label = 1;
            if (this.action.receive(value, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                return SuspensionMarkers.getCOROUTINE_SUSPENDED();
            }
        } else {
            ResultKt.throwOnFailure(state.result);
            // A resume after downstream finished ends the call, and a resume at label 1 falls
            // through to call downstream.
            if (state.label == 2) {
                return Unit.INSTANCE;
            }
        }
        state.label = 2;
        if (state.receiver.downstream.receive(state.pendingValue, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
            return SuspensionMarkers.getCOROUTINE_SUSPENDED();
        }
        return Unit.INSTANCE;
    }
}
