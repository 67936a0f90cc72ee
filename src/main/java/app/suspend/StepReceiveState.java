/*
 * Keeps a StepReceiver's receive call alive across suspension, holding the value being passed on
 * and the receiver; resuming calls owner.receive again with null and this state.
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class StepReceiveState extends ContinuationState {
    public Object result;
    public int label;
    public Object pendingValue;
    public Receiver receiver;
    public final StepReceiver owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.receive(null, this);
    }
    
    public StepReceiveState(StepReceiver owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
