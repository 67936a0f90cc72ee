/*
 * Continuation for FlowOps.captureFirst that holds the ValueRef and ModeReceiver across
 * suspension; resuming sets label's top bit and calls captureFirst(null, this).
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

import support.ValueRef;

public final class CaptureFirstState extends ContinuationState {
    public ValueRef ref;
    public ModeReceiver receiver;
    public Object result;
    public int label;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return FlowOps.captureFirst(null, this);
    }
    
    public CaptureFirstState(Continuation completion) {
        super(completion);
    }
}
