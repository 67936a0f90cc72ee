/*
 * Holds a value, such as a regex match or a channel's handler, together with the input it
 * belongs to, such as the searched text.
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
