package flow.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.p_2

/**
 * Counts the elements of an emission context that match the collector's context;
 * a differing element yields [Int.MIN_VALUE].
 */
internal class FlowInvariantCheck(@JvmField val collector: SafeCollector<*>) :
    Function2<Int, CoroutineContext.Element, Int> {
    override fun invoke(count: Int, element: CoroutineContext.Element): Int {
        val key = element.key
        val collectorElement = collector.collectContext[key]
        // Jobs are not matched by identity, because the emitter may run inside nested scopes, so
        // the parent chain is walked instead.
        if (key === Job) {
            val flowJob = collectorElement as Job?
            var emissionParentJob: Job? = element as Job?
            // Walk up through scope coroutines to the nearest other parent job
            while (emissionParentJob != null && emissionParentJob !== flowJob && emissionParentJob is p_2) {
                emissionParentJob = emissionParentJob.z()?.parent
            }
            // Emission from a coroutine that is not a child of the collector's job throws
            // IllegalStateException.
            if (emissionParentJob !== flowJob) {
                error(
                    "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $emissionParentJob, expected child of $flowJob.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                )
            }
            // A job adds to the count only when the collector's context also holds one.
            return if (flowJob == null) count else count + 1
        }

        // Not job context -> Check & just count
        if (element !== collectorElement) {
            // Int.MIN_VALUE stays negative through later increments, so a single mismatch keeps
            // the whole fold's result negative.
            return Int.MIN_VALUE /* Different context */
        }

        return count + 1
    }
}
