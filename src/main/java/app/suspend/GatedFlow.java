/*
 * A value holder that is a flow: each collector gets the current value, then every change that
 * setValue stores, waiting in its own SuspendGate in between. A collection never ends by itself.
 */
package app.suspend;

import coroutine.JobHandle;
import coroutine.WaitingContinuation;

import flowparts.Sentinels;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import support.Checks;

import suspension.SuspensionMarkers;

/**
 * Keeps one volatile value and a list of SuspendGate objects, one for each running collection.
 * setValue stores a changed value under the lock and then clears the waiter slot of each gate,
 * resuming any collector parked there. Each collect registers its gate, passes on the current
 * value whenever it differs from the last one it passed on, and waits on its gate in between. A
 * collection ends only by an exception, such as cancellation seen by ensureActive, and then
 * removes its gate.
 */
public final class GatedFlow implements Collector {
    public volatile Object value;
    public final CopyOnWriteArrayList<SuspendGate> gates = new CopyOnWriteArrayList<>();

    public GatedFlow(Object initial) {
        this.value = initial;
    }

    // Stores a new value and wakes every collector; an equal value changes nothing.
    public final void setValue(Object value) {
        synchronized (this) {
            // The comparison and the store share the lock, so two concurrent setters cannot both
            // see the old value and both store.
            if (Checks.equal(this.value, value)) {
                return;
            }
            this.value = value;
        }
        for (SuspendGate gate : this.gates) {
            // getAndSet clears the slot in every case, a PENDING mark included, and only a parked
            // WaitingContinuation is resumed.
            Object slot = gate.waiter.getAndSet(null);
            if (slot instanceof WaitingContinuation) {
                ((WaitingContinuation) slot).resumeWith(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object collect(Receiver receiver, Continuation continuation) {
        GatedCollectState state;
        if (continuation instanceof GatedCollectState resumed && (resumed.label & Integer.MIN_VALUE) != 0) {
            state = resumed;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new GatedCollectState(this, continuation);
        }
        Object suspended = SuspensionMarkers.getCOROUTINE_SUSPENDED();
        Object outcome = null;
        try {
            if (state.label == 0) {
                state.flow = this;
                state.receiver = receiver;
                state.gate = new SuspendGate();
                this.gates.add(state.gate);
                state.job = new JobHandle(state.getContext());
                // NONE differs from every value, null included, so the first round always passes
                // the current value on.
                state.pendingValue = Sentinels.NONE;
            } else {
                ResultKt.throwOnFailure(state.result);
            }
            // A value was just passed on when resumed at label 1: wait before reading again.
            boolean passed = state.label == 1;
            while (true) {
                if (!passed) {
                    // The slot is marked before the value is read, so a setValue that stores after
                    // the read still finds and clears this mark.
                    state.gate.waiter.set(FlowOps.PENDING);
                    Object current = state.flow.value;
                    state.job.ensureActive();
                    if (!Checks.equal(current, state.pendingValue)) {
                        state.pendingValue = current;
                        state.label = 1;
                        if (state.receiver.receive(current, state) == suspended) {
                            return outcome = suspended;
                        }
                    }
                }
                passed = false;
                state.label = 2;
                if (state.gate.await(state) == suspended) {
                    return outcome = suspended;
                }
            }
        } finally {
            if (outcome != suspended) {
                // Only a collection that has ended removes its gate; a suspended one keeps the
                // gate registered for the next resume.
                state.flow.gates.remove(state.gate);
            }
        }
    }
}
