/*
 * Stand-in for the host's reply to a method call; the host's other side implements it.
 */
package replies;

public interface Reply {
    void success(Object result);

    void notImplemented();
}
