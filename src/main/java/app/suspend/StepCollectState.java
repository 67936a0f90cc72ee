/*
 * Continuation for BaseFlow.collect that keeps the StepReceiver in use; resuming records the
 * result, sets label's top bit and calls owner.collect(null, this).
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class StepCollectState extends ContinuationState {
    public Object result;
    public int label;
    public StepReceiver step;
    public final BaseFlow owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collect(null, this);
    }
    
    public StepCollectState(BaseFlow owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
