/*
 * Continuation for a suspended InterceptingReceiver.receive that tracks only result and label;
 * resuming stores the result, sets label's top bit and calls owner.receive(null, this).
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class InterceptReceiveState extends ContinuationState {
    public Object result;
    public int label;
    public final InterceptingReceiver owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.receive(null, this);
    }
    
    public InterceptReceiveState(InterceptingReceiver owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
