/*
 * Rejects a task that a full executor cannot take, so the caller sees RejectedExecutionException.
 */
package com.applovin.impl.communicator;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class a_2 implements RejectedExecutionHandler {
    public final int a;

    public a_2(int mode) {
        this.a = mode;
    }

    @Override
    public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        throw new RejectedExecutionException("Task rejected by executor " + executor);
    }
}
