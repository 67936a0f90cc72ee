/*
 * Holds a ForwardingReceiver and the value it is passing on while its receive call is suspended;
 * resuming stores the result, sets the top bit of label and calls owner.receive with null and this
 * state.
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class ForwardReceiveState extends ContinuationState {
    public ForwardingReceiver receiver;
    public Object pendingValue;
    public Object result;
    public int label;
    public final ForwardingReceiver owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.receive(null, this);
    }
    
    public ForwardReceiveState(ForwardingReceiver owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
