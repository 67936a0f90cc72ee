/*
 * Saves a StepReceiver and its pending value while its receive call is suspended; on resume it
 * sets label's top bit and calls owner.receive again with null and this state.
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class StepForwardState extends ContinuationState {
    public StepReceiver receiver;
    public Object result;
    public int label;
    public Object pendingValue;
    public final StepReceiver owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.receive(null, this);
    }
    
    public StepForwardState(StepReceiver owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
