/*
 * Suspending operations on flows and channels. Each one keeps its locals in its own frame
 * (CaptureFirstState, CaptureOnceState, RefReadState, ChannelDrainState, FailureState) and, resumed
 * through it, goes on from the saved label.
 */
package app.suspend;

import channels.ReceiveSource;

import flowparts.AbortException;
import flowparts.Sentinels;

import java.util.NoSuchElementException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import marker.Marker;

import support.ValueRef;

import suspension.SuspensionMarkers;

/**
 * Takes the first value of a flow, keeps the last value in a ValueRef, drains a channel into a
 * receiver, or falls back to another flow after a failure. Each method reuses its frame when the
 * continuation is its own frame type with the sign bit set in label, and otherwise creates a new
 * frame. It passes that frame as the continuation to the call that may suspend and returns the
 * suspension marker straight up. Otherwise it reads its answer from the frame.
 */
public final class FlowOps {
    // Stored in a SuspendGate's slot while its collector has seen no change.
    public static final Marker PENDING = new Marker("PENDING");

    // The flow's first value; an empty flow throws NoSuchElementException.
    public static Object captureFirst(Collector flow, Continuation continuation) {
        CaptureFirstState state;
        if (continuation instanceof CaptureFirstState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new CaptureFirstState(continuation);
        }
        try {
            if (state.label == 0) {
                state.ref = new ValueRef();
                // Seeding with NONE instead of null lets a flow whose first value is null still
                // count as non-empty.
                state.ref.value = Sentinels.NONE;
                state.receiver = new ModeReceiver(state.ref, 0);
                state.label = 1;
                if (flow.collect(state.receiver, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                    return SuspensionMarkers.getCOROUTINE_SUSPENDED();
                }
            } else {
                ResultKt.throwOnFailure(state.result);
            }
        } catch (AbortException abort) {
            // An abort owned by this receiver ends the collection here and the captured value is
            // used; any other abort belongs to an outer collection and is rethrown.
            if (abort.owner != state.receiver) {
                throw abort;
            }
        }
        // If the value is still NONE, no value reached ref before the collection ended.
        if (state.ref.value == Sentinels.NONE) {
            throw new NoSuchElementException("Expected at least one element");
        }
        return state.ref.value;
    }

    // The flow's first value, or null for an empty flow.
    public static Object captureOnce(Collector flow, Continuation continuation) {
        CaptureOnceState state;
        if (continuation instanceof CaptureOnceState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new CaptureOnceState(continuation);
        }
        try {
            if (state.label == 0) {
                state.ref = new ValueRef();
                // With null as the seed, a flow whose first value is null gives the same null as
                // an empty flow.
                state.ref.value = null;
                state.receiver = new ModeReceiver(state.ref, 1);
                state.label = 1;
                if (flow.collect(state.receiver, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                    return SuspensionMarkers.getCOROUTINE_SUSPENDED();
                }
            } else {
                ResultKt.throwOnFailure(state.result);
            }
        } catch (AbortException abort) {
            if (abort.owner != state.receiver) {
                throw abort;
            }
        }
        return state.ref.value;
    }

    // Writes every value of the flow into ref and returns the last one, or the seed of an empty flow.
    public static Object readRef(Collector flow, ValueRef ref, Continuation continuation) {
        RefReadState state;
        if (continuation instanceof RefReadState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new RefReadState(continuation);
        }
        if (state.label == 0) {
            state.ref = ref;
            state.label = 1;
            // The writer never suspends, and each value overwrites the previous one, so after
            // upstream 1, 2, 3 ref holds 3.
            Receiver writer = (value, completion) -> {
                ref.value = value;
                return Unit.INSTANCE;
            };
            if (flow.collect(writer, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                return SuspensionMarkers.getCOROUTINE_SUSPENDED();
            }
        } else {
            ResultKt.throwOnFailure(state.result);
        }
        // state.ref is the same object as ref, so a resumed call reads the value that the writer
        // from the first call stored.
        return state.ref.value;
    }

    // Passes each element on until the channel is closed; consume cancels the channel at the end.
    public static Object drainChannel(Receiver receiver, ReceiveSource source, boolean consume, Continuation continuation) {
        ChannelDrainState state;
        if (continuation instanceof ChannelDrainState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new ChannelDrainState(continuation);
        }
        Object suspended = SuspensionMarkers.getCOROUTINE_SUSPENDED();
        Object outcome = null;
        try {
            Object hasNext = null;
            // Locals are saved on the first entry only; a resumed call ignores its arguments and
            // uses the frame's receiver, source, flag and cursor.
            if (state.label == 0) {
                state.receiver = receiver;
                state.source = source;
                state.consume = consume;
                state.cursor = source.iterator();
            } else {
                ResultKt.throwOnFailure(state.result);
                // Label 1 means the frame waited on hasNext, so the result is its Boolean; at
                // label 2 a receive finished, hasNext stays null and the loop asks the cursor
                // again.
                if (state.label == 1) {
                    hasNext = state.result;
                }
            }
            while (true) {
                if (hasNext == null) {
                    state.label = 1;
                    hasNext = state.cursor.hasNext(state);
                    if (hasNext == suspended) {
                        return outcome = suspended;
                    }
                }
                if (!(Boolean) hasNext) {
                    return outcome = Unit.INSTANCE;
                }
                hasNext = null;
                state.label = 2;
                if (state.receiver.receive(state.cursor.next(), state) == suspended) {
                    return outcome = suspended;
                }
            }
        } finally {
            // outcome stays null when an exception escapes, so a failure cancels a consumed
            // channel just as completion does, while a suspension keeps the channel open for the
            // resumed drain.
            if (outcome != suspended && state.consume) {
                state.source.cancel();
            }
        }
    }

    // Collects fallback into receiver after error ended a collection; error is kept as suppressed
    // on any other failure.
    public static Object handleFailure(Receiver receiver, Collector fallback, Throwable error, Continuation continuation) {
        FailureState state;
        if (continuation instanceof FailureState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new FailureState(continuation);
        }
        try {
            if (state.label == 0) {
                state.error = error;
                state.label = 1;
                if (fallback.collect(receiver, state) == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
                    return SuspensionMarkers.getCOROUTINE_SUSPENDED();
                }
            } else {
                ResultKt.throwOnFailure(state.result);
            }
        } catch (Throwable other) {
            // The original error is never added to itself, since Throwable.addSuppressed rejects
            // self-suppression with an IllegalArgumentException; when fallback rethrows error
            // unchanged, it propagates as it was.
            if (other != state.error) {
                other.addSuppressed(state.error);
            }
            throw other;
        }
        return Unit.INSTANCE;
    }
}
