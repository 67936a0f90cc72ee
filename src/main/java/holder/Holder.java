/*
 * Holds a value, such as a channel's handler, together with what it belongs to, such as the
 * channel's name.
 */
package holder;

public final class Holder {
    public Object value;
    public final Object input;

    public Holder(Object value, Object input) {
        this.value = value;
        this.input = input;
    }
}
