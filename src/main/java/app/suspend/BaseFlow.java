/*
 * Three operators on an upstream flow, chosen by mode as ModeReceiver does: 0 guards the
 * downstream with a FlowPart, 1 retries a failing upstream at most count times, 2 lets at most
 * count values through a StepReceiver.
 */
package app.suspend;

import flowparts.AbortException;
import flowparts.FlowPart;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import suspension.SuspensionMarkers;

/**
 * Runs upstream's collection through one operator picked by mode at every collect call, and each
 * mode keeps its locals in its own frame type: BaseCollectState, RetryCollectState or
 * StepCollectState. A frame whose label carries the sign bit is one being resumed, so the bit is
 * cleared and the method goes on from the saved label instead of starting over. Modes 0 and 2 wrap
 * the receiver in a FlowPart or a StepReceiver and hand that wrapper to upstream. Mode 1 hands the
 * caller's receiver straight through and repeats the whole upstream collection after a failure.
 */
public final class BaseFlow implements Collector {
    public final int mode;
    public final Collector upstream;
    public final long count;

    public BaseFlow(int mode, Collector upstream, long count) {
        this.mode = mode;
        this.upstream = upstream;
        this.count = count;
    }

    @Override
    public final Object collect(Receiver receiver, Continuation continuation) {
        Object suspended = SuspensionMarkers.getCOROUTINE_SUSPENDED();
        switch (this.mode) {
            case 0: {
                BaseCollectState state;
                if (continuation instanceof BaseCollectState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
                    state = resumed;
                    state.label -= Integer.MIN_VALUE;
                } else {
                    state = new BaseCollectState(this, continuation);
                }
                Object outcome = null;
                try {
                    if (state.label == 0) {
                        state.flow = this;
                        state.receiver = receiver;
                        // The part is stored in the frame so that the finally block can close the
                        // same part after a resumed collection ends.
                        state.part = new FlowPart(receiver);
                        state.label = 1;
                        outcome = state.flow.upstream.collect(state.part, state);
                    } else {
                        ResultKt.throwOnFailure(state.result);
                    }
                } finally {
                    // The part is closed only once collection has ended, by return or by
                    // exception; a suspended call leaves it open because upstream goes on sending
                    // into it when this frame is resumed.
                    if (outcome != suspended) {
                        state.part.close();
                    }
                }
                return outcome == suspended ? outcome : Unit.INSTANCE;
            }
            case 1: {
                RetryCollectState state;
                boolean resuming = continuation instanceof RetryCollectState resumed && (resumed.label & Integer.MIN_VALUE) != 0;
                if (resuming) {
                    state = (RetryCollectState) continuation;
                    state.label -= Integer.MIN_VALUE;
                } else {
                    state = new RetryCollectState(this, continuation);
                    // The flow and receiver are saved only on the first entry, and every retry
                    // reuses them from the frame.
                    state.flow = this;
                    state.receiver = receiver;
                }
                while (true) {
                    try {
                        if (resuming) {
                            resuming = false;
                            ResultKt.throwOnFailure(state.result);
                        } else {
                            state.label = 1;
                            if (state.flow.upstream.collect(state.receiver, state) == suspended) {
                                return suspended;
                            }
                        }
                        return Unit.INSTANCE;
                    } catch (Throwable error) {
                        // Cancellation, including any AbortException, is never retried. With count
                        // 2, failures at counter 0 and 1 each lead to one more collection and the
                        // third failure is thrown, so upstream runs at most count plus one times.
                        if (error instanceof CancellationException || state.counter >= state.flow.count) {
                            throw error;
                        }
                        state.error = error;
                        state.counter++;
                    }
                }
            }
            default: {
                StepCollectState state;
                if (continuation instanceof StepCollectState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
                    state = resumed;
                    state.label -= Integer.MIN_VALUE;
                } else {
                    state = new StepCollectState(this, continuation);
                }
                try {
                    if (state.label == 0) {
                        // A new StepReceiver is made for each collection, so its received counter
                        // starts at zero each time.
                        state.step = new StepReceiver(receiver, this.count);
                        state.label = 1;
                        if (this.upstream.collect(state.step, state) == suspended) {
                            return suspended;
                        }
                    } else {
                        ResultKt.throwOnFailure(state.result);
                    }
                } catch (AbortException abort) {
                    // Only the abort thrown by this collection's own StepReceiver ends it
                    // normally; an abort owned by another receiver further out propagates to that
                    // receiver's collector.
                    if (abort.owner != state.step) {
                        throw abort;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
