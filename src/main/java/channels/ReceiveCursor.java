/*
 * Walks a channel: hasNext suspends until an element arrives or the channel is closed.
 */
package channels;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ChannelIterator;

public final class ReceiveCursor {
    public final ChannelIterator iterator;

    public ReceiveCursor(ChannelIterator iterator) {
        this.iterator = iterator;
    }

    public final Object hasNext(Continuation continuation) {
        return this.iterator.hasNext(continuation);
    }

    public final Object next() {
        return this.iterator.next();
    }
}
