/*
 * Frame for a suspended BaseFlow.collect call that keeps an error and a long counter alongside the
 * flow and receiver; resuming sets label's top bit and calls owner.collect(null, this).
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class RetryCollectState extends ContinuationState {
    public Object result;
    public int label;
    public BaseFlow flow;
    public Receiver receiver;
    public Throwable error;
    public long counter;
    public final BaseFlow owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collect(null, this);
    }
    
    public RetryCollectState(BaseFlow owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
