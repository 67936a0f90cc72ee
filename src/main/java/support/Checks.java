/*
 * Null-safe equality.
 */
package support;

import java.util.Objects;

/**
 * Delegates to Objects.equals: two nulls are equal, and null never equals a non-null value.
 */
public final class Checks {
    public static boolean equal(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
