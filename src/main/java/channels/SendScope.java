/*
 * A Receiver that values are sent into until it is closed.
 */
package channels;

import app.suspend.Receiver;

public interface SendScope extends Receiver {
    public abstract void close();
}
