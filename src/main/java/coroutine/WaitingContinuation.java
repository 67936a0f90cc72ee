/*
 * A cancellable continuation that a suspended caller parks in until it is resumed.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class WaitingContinuation extends CancellableContinuationImpl {
    public WaitingContinuation(int mode, Continuation delegate) {
        super(delegate, mode);
    }

    public final void prepare() {
        initCancellability();
    }
}
