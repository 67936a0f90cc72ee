/*
 * A one-slot handoff that lets a GatedCollectState wait while the slot holds the FlowOps.PENDING
 * marker. await wraps the completion in an intercepted WaitingContinuation, then either parks it
 * in the slot or resumes it at once, and reports whether the caller must suspend.
 */
package app.suspend;

import java.util.concurrent.atomic.AtomicReference;

import coroutine.WaitingContinuation;

import kotlin.Unit;

import marker.Marker;

import suspension.Interception;
import suspension.SuspensionMarkers;

public final class SuspendGate {
    /**
     * Starts as null rather than the pending marker, so an await made before the marker is stored
     * resumes immediately.
     */
    public final AtomicReference waiter;
    
    public SuspendGate() {
        waiter = new AtomicReference<>(null);
    }
    
    public final Object await(GatedCollectState completion) {
        WaitingContinuation cont = new WaitingContinuation(1, Interception.intercepted(completion));
        cont.prepare();
        // Parks the caller in the slot, or resumes at once if the slot no longer holds the pending marker.
        while (true) {
            Marker pending = FlowOps.PENDING;
            if (waiter.compareAndSet(pending, cont)) {
                break;
            }
            // The loop repeats only when the compare failed while the slot still reads pending.
            if (waiter.get() != pending) {
                cont.resumeWith(Unit.INSTANCE);
                break;
            }
        }
        Object outcome = cont.getResult();
        // If the continuation parked, the suspension marker is passed up so the caller suspends;
        // otherwise Unit is returned.
        if (outcome == SuspensionMarkers.getCOROUTINE_SUSPENDED()) {
            return outcome;
        }
        return Unit.INSTANCE;
    }
}
