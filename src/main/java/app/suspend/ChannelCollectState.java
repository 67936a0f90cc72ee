/*
 * Carries a suspended ChannelFlowSource.collect call and its current FlowPart; resuming records
 * the result, sets the top bit of label and calls owner.collect with a null receiver and this
 * state.
 */
package app.suspend;

import continuation.ContinuationState;

import flowparts.FlowPart;

import kotlin.coroutines.Continuation;

public final class ChannelCollectState extends ContinuationState {
    public FlowPart part;
    public Object result;
    public int label;
    public final ChannelFlowSource owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collect(null, this);
    }
    
    public ChannelCollectState(ChannelFlowSource owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }
}
