/*
 * The marker a suspending call returns when it has suspended.
 */
package suspension;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspensionMarkers {
    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
