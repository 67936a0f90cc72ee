/*
 * One mutable value shared between a caller and its receivers.
 */
package support;

public final class ValueRef {
    public Object value;
}
