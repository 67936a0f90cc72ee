/*
 * Continuation for FlowOps.readRef that keeps its ValueRef across suspension; resuming stores the
 * result, sets label's top bit and calls readRef(null, null, this).
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

import support.ValueRef;

public final class RefReadState extends ContinuationState {
    public ValueRef ref;
    public Object result;
    public int label;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return FlowOps.readRef(null, null, this);
    }
    
    public RefReadState(Continuation completion) {
        super(completion);
    }
}
