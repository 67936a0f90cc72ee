/*
 * Base of every suspended frame: the stdlib's ContinuationImpl, resumed through invokeSuspend.
 */
package continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationState extends ContinuationImpl {
    public ContinuationState(Continuation completion) {
        super(completion);
    }
}
