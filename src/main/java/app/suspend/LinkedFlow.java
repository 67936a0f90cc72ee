/*
 * Passes on all of upstream's values, then value last.
 */
package app.suspend;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import suspension.SuspensionMarkers;

/**
 * Collects upstream into the caller's receiver and then sends value to it, with LinkedCollectState
 * as the frame: label 1 waits on upstream and label 2 on the final send. The receiver and value
 * are saved in the frame, so a resumed call can finish the last step.
 */
public final class LinkedFlow implements Collector {
    public final Collector upstream;
    public final Object value;

    public LinkedFlow(Collector upstream, Object value) {
        this.upstream = upstream;
        this.value = value;
    }

    @Override
    public final Object collect(Receiver receiver, Continuation continuation) {
        LinkedCollectState state;
        if (continuation instanceof LinkedCollectState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new LinkedCollectState(this, continuation);
        }
        if (state.label == 0) {
            state.receiver = receiver;
            // For upstream 1, 2, the receiver gets 1, 2, value; an empty upstream gives value
            // alone.
            state.pendingValue = this.value;
            state.label = 1;
            if (this.upstream.collect(receiver, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                return SuspensionMarkers.getCOROUTINE_SUSPENDED();
            }
        } else {
            // A failed upstream rethrows here, so value is not sent after a failure.
            ResultKt.throwOnFailure(state.result);
            if (state.label == 2) {
                return Unit.INSTANCE;
            }
        }
        state.label = 2;
        if (state.receiver.receive(state.pendingValue, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
            return SuspensionMarkers.getCOROUTINE_SUSPENDED();
        }
        return Unit.INSTANCE;
    }
}
