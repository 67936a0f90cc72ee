/*
 * Stores the receiver, ReceiveSource, ReceiveCursor and consume flag of a suspended
 * FlowOps.drainChannel call. On resume it calls drainChannel with null, null, false and this
 * state, so the saved fields rather than those arguments hold the call's inputs.
 */
package app.suspend;

import channels.ReceiveCursor;
import channels.ReceiveSource;

import continuation.ContinuationState;

import kotlin.coroutines.Continuation;

public final class ChannelDrainState extends ContinuationState {
    public Receiver receiver;
    public ReceiveSource source;
    public ReceiveCursor cursor;
    public boolean consume;
    public Object result;
    public int label;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return FlowOps.drainChannel(null, null, false, this);
    }
    
    public ChannelDrainState(Continuation completion) {
        super(completion);
    }
}
