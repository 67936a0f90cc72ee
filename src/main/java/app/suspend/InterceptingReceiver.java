/*
 * Drops a value equal to the last one passed on, so FlowCollector delivers no repeats in a row.
 * The first value is passed on under InterceptReceiveState, a changed one under
 * InterceptForwardState.
 */
package app.suspend;

import flowparts.Sentinels;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import support.Checks;
import support.ValueRef;

import suspension.SuspensionMarkers;

/**
 * Filters repeated values before they reach downstream, keeping the last value passed on in the
 * shared lastValue, where NONE means no value has passed yet. Each call that passes a value builds
 * a fresh frame of one of two types. A resumed call, recognised by the sign bit in its frame, only
 * rethrows a failure or returns Unit.
 */
public final class InterceptingReceiver implements Receiver {
    public final FlowCollector owner;
    public final ValueRef lastValue;
    public final Receiver downstream;

    public InterceptingReceiver(FlowCollector owner, ValueRef lastValue, Receiver downstream) {
        this.owner = owner;
        this.lastValue = lastValue;
        this.downstream = downstream;
    }

    @Override
    public final Object receive(Object value, Continuation continuation) {
        if (continuation instanceof InterceptReceiveState state && (state.label & Integer.MIN_VALUE) != 0) {
            state.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(state.result);
            return Unit.INSTANCE;
        }
        if (continuation instanceof InterceptForwardState state && (state.label & Integer.MIN_VALUE) != 0) {
            state.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(state.result);
            return Unit.INSTANCE;
        }
        // For values 1, 1, 2, 2, 1, downstream receives 1, 2, 1.
        Object last = this.lastValue.value;
        // A null first value is passed on, since only NONE counts as nothing passed yet.
        if (last != Sentinels.NONE && Checks.equal(last, value)) {
            return Unit.INSTANCE;
        }
        // lastValue is updated before downstream is called, so the record stands even if
        // downstream suspends or throws.
        this.lastValue.value = value;
        Object result;
        if (last == Sentinels.NONE) {
            InterceptReceiveState state = new InterceptReceiveState(this, continuation);
            state.label = 1;
            result = this.downstream.receive(value, state);
        } else {
            InterceptForwardState state = new InterceptForwardState(this, continuation);
            state.receiver = this;
            state.label = 1;
            result = this.downstream.receive(value, state);
        }
        if (result == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
