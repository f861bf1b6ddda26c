/* Stand-in for the Vungle SDK's executor. */
package com.vungle.ads.internal.executor;

public class VungleThreadPoolExecutor {
}
