/*
 * Saves a suspended ProducerFlow.collectInto call together with its SendScope; on resume it
 * records the delivered value, sets label's top bit and calls collectInto again with null and this
 * object.
 */
package app.suspend;

import channels.SendScope;

import continuation.ContinuationState;

public final class CollectIntoState extends ContinuationState {
    public SendScope scope;
    public Object result;
    public int label;
    public final ProducerFlow owner;
    
    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        this.label |= 1 << 31;
        return this.owner.collectInto(null, this);
    }
    
    public CollectIntoState(ProducerFlow owner, ContinuationState continuation) {
        super(continuation);
        this.owner = owner;
    }
}
