package streamsupport

import java.util.concurrent.CancellationException

/** Ends a collection early; [owner] tells which collection raised it. */
class AbortException(@JvmField val owner: Any) : CancellationException("Collection aborted")
