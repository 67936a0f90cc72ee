/*
 * Keeps the flow, receiver and FlowPart of a suspended BaseFlow.collect call. Resuming saves the
 * incoming result, sets label's top bit and calls owner.collect(null, this) again, the same
 * pattern RetryCollectState and StepCollectState follow.
 */
package app.suspend;

import continuation.ContinuationState;

import flowparts.FlowPart;

import kotlin.coroutines.Continuation;

public final class BaseCollectState extends ContinuationState {
    public Object result;
    public int label;
    public BaseFlow flow;
    public Receiver receiver;
    public FlowPart part;
    public final BaseFlow owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collect(null, this);
    }
    
    public BaseCollectState(BaseFlow owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
