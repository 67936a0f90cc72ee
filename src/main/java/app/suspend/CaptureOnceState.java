/*
 * Continuation for FlowOps.captureOnce that holds the ValueRef and ModeReceiver across suspension;
 * resuming sets label's top bit and calls captureOnce(null, this).
 */
package app.suspend;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

import support.ValueRef;

public final class CaptureOnceState extends ContinuationState {
    public ValueRef ref;
    public ModeReceiver receiver;
    public Object result;
    public int label;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return FlowOps.captureOnce(null, this);
    }
    
    public CaptureOnceState(Continuation completion) {
        super(completion);
    }
}
