package support

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object Undispatched {
    /**
     * Runs [block] at once in the caller's frame: it returns the block's result, or
     * COROUTINE_SUSPENDED when the block suspended and will resume [completion] later.
     */
    fun <R> startOrReturn(receiver: R, completion: Continuation<Any?>, block: suspend R.() -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(receiver, completion)
}
