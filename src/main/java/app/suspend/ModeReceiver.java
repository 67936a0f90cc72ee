/*
 * A Receiver that keeps one value: receive writes it into the shared ValueRef and throws an
 * AbortException carrying itself. The throw ends the collection after that value, and the value
 * stays readable from the holder.
 */
package app.suspend;

import flowparts.AbortException;

import kotlin.coroutines.Continuation;

import support.ValueRef;

public final class ModeReceiver implements Receiver {
    public final int mode;
    public final ValueRef holder;
    
    public ModeReceiver(ValueRef holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }
    
    // Stores the received value and aborts the collection.
    @Override 
    public final Object receive(Object value, Continuation continuation) {
        switch (this.mode) {
            case 0: 
                this.holder.value = value;
                throw new AbortException(this);
            default: 
                this.holder.value = value;
                throw new AbortException(this);
        }
    }
}
