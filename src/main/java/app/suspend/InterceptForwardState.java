/*
 * Saves an InterceptingReceiver while its receive call is suspended; on resume it records the
 * result, sets the top bit of label and calls owner.receive again with null and this state.
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class InterceptForwardState extends ContinuationState {
    public InterceptingReceiver receiver;
    public Object result;
    public int label;
    public final InterceptingReceiver owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.receive(null, this);
    }
    
    public InterceptForwardState(InterceptingReceiver owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
