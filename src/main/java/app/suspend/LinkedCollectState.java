/*
 * Suspended frame of LinkedFlow.collect that holds the receiver and a value still to be passed on;
 * resuming sets the top bit of label and calls owner.collect with a null receiver and this state.
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class LinkedCollectState extends ContinuationState {
    public Object result;
    public int label;
    public Object pendingValue;
    public Receiver receiver;
    public final LinkedFlow owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collect(null, this);
    }
    
    public LinkedCollectState(LinkedFlow owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
