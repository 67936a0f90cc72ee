/*
 * Sends every value of its source into a SendScope, then closes the scope.
 */
package app.suspend;

import channels.SendScope;

import continuation.ContinuationState;

import kotlin.ResultKt;
import kotlin.Unit;

import suspension.SuspensionMarkers;

/**
 * Collects source straight into the scope, used as its receiver, with CollectIntoState as the
 * frame, and closes the scope once that collection has finished.
 */
public final class ProducerFlow {
    public final Collector source;

    public ProducerFlow(Collector source) {
        this.source = source;
    }

    public final Object collectInto(SendScope scope, ContinuationState continuation) {
        CollectIntoState state;
        if (continuation instanceof CollectIntoState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new CollectIntoState(this, continuation);
        }
        if (state.label == 0) {
            state.scope = scope;
            state.label = 1;
            if (this.source.collect(scope, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                return SuspensionMarkers.getCOROUTINE_SUSPENDED();
            }
        } else {
            // A failed collection throws here or from the call above, so close is reached only
            // after source has completed.
            ResultKt.throwOnFailure(state.result);
        }
        // The scope saved in the frame is the one closed, since a resumed call does not use its
        // scope argument.
        state.scope.close();
        return Unit.INSTANCE;
    }
}
