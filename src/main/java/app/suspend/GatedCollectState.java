/*
 * Keeps the locals of a suspended GatedFlow.collect call (flow, receiver, SuspendGate, job handle
 * and pending value) so collection can continue after a wait. SuspendGate.await takes this type as
 * its completion, and resuming calls owner.collect with null and this state.
 */
package app.suspend;

import continuation.ContinuationState;

import coroutine.JobHandle;

import kotlin.coroutines.Continuation;

public final class GatedCollectState extends ContinuationState {
    public GatedFlow flow;
    public Receiver receiver;
    public SuspendGate gate;
    public JobHandle job;
    public Object pendingValue;
    public Object result;
    public int label;
    public final GatedFlow owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collect(null, this);
    }
    
    public GatedCollectState(GatedFlow owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
