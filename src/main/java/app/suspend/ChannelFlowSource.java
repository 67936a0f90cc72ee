/*
 * A flow of what its ProducerFlow sends: the producer sends into a FlowPart around the receiver,
 * which is closed when the collection ends.
 */
package app.suspend;

import flowparts.FlowPart;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import suspension.SuspensionMarkers;

/**
 * Collects by letting the producer send into a FlowPart that wraps the caller's receiver, with
 * ChannelCollectState as its frame. The part is kept in the frame across suspensions and is closed
 * in the finally block only once collection has returned or thrown. After that, a value sent into
 * the part fails instead of reaching the receiver.
 */
public final class ChannelFlowSource implements Collector {
    public final ProducerFlow producer;

    public ChannelFlowSource(ProducerFlow producer) {
        this.producer = producer;
    }

    @Override
    public final Object collect(Receiver receiver, Continuation continuation) {
        ChannelCollectState state;
        if (continuation instanceof ChannelCollectState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new ChannelCollectState(this, continuation);
        }
        Object suspended = SuspensionMarkers.getCOROUTINE_SUSPENDED();
        Object outcome = null;
        try {
            if (state.label == 0) {
                state.part = new FlowPart(receiver);
                state.label = 1;
                // The frame is passed as the continuation, so a suspended producer resumes this
                // method at label 1.
                outcome = this.producer.collectInto(state.part, state);
            } else {
                ResultKt.throwOnFailure(state.result);
            }
        } finally {
            if (outcome != suspended) {
                state.part.close();
            }
        }
        return outcome == suspended ? outcome : Unit.INSTANCE;
    }
}
