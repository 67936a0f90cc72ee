/*
 * The Job of a coroutine's context, if it has one, checked for cancellation.
 */
package coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class JobHandle {
    public final Job job;

    public JobHandle(CoroutineContext context) {
        this.job = context.get(Job.Key);
    }

    // Throws the job's cancellation once it is no longer active.
    public final void ensureActive() {
        if (this.job != null) {
            JobKt.ensureActive(this.job);
        }
    }
}
