/*
 * Wraps an upstream Collector. Each collect creates a fresh ValueRef seeded with Sentinels.NONE
 * and an InterceptingReceiver around the caller's receiver, then runs the upstream collection
 * through that receiver.
 */
package app.suspend;

import flowparts.Sentinels;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import support.ValueRef;

import suspension.SuspensionMarkers;

public final class FlowCollector implements Collector {
    public final Collector upstream;
    
    public FlowCollector(Collector upstream) {
        this.upstream = upstream;
    }
    
    @Override
    public final Object collect(Receiver receiver, Continuation continuation) {
        // A new ref per call keeps separate collections from sharing a last value.
        ValueRef lastValue = new ValueRef();
        lastValue.value = Sentinels.NONE;
        InterceptingReceiver interceptingReceiver = new InterceptingReceiver(this, lastValue, receiver);
        Object result = this.upstream.collect(interceptingReceiver, continuation);
        if (result == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
