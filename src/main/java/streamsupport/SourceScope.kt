package streamsupport

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** The scope of one collection: when its block completes, the suspended collection resumes. */
class SourceScope(
    private val uCont: Continuation<Any?>,
    override val context: CoroutineContext
) : Continuation<Any?> {
    override fun resumeWith(result: Result<Any?>) {
        uCont.resumeWith(result)
    }
}
