/*
 * Continuation for FlowOps.handleFailure that keeps the error across suspension; resuming records
 * the result, sets label's top bit and calls handleFailure with nulls and this state.
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class FailureState extends ContinuationState {
    public Throwable error;
    public Object result;
    public int label;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return FlowOps.handleFailure(null, null, null, this);
    }
    
    public FailureState(Continuation completion) {
        super(completion);
    }
}
