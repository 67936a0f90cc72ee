/*
 * A channel that elements are received from.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * Wraps a ReceiveChannel, giving a fresh ReceiveCursor over the channel's iterator on each call
 * and cancelling the channel on request.
 */
public final class ReceiveSource {
    public final ReceiveChannel channel;

    public ReceiveSource(ReceiveChannel channel) {
        this.channel = channel;
    }

    public final ReceiveCursor iterator() {
        return new ReceiveCursor(this.channel.iterator());
    }

    public final void cancel() {
        // A null cause makes the channel use its default cancellation.
        this.channel.cancel((CancellationException) null);
    }
}
