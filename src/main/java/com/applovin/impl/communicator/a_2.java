/*
 * Rejection handler. Mode 1 rejects a task that a full executor cannot take, so the caller sees
 * RejectedExecutionException. Mode 2 first waits up to 100 ms for a worker to come back to the
 * queue and hands it the task, and rejects only when none does.
 */
package com.applovin.impl.communicator;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class a_2 implements RejectedExecutionHandler {
    public final int a;

    public a_2(int mode) {
        this.a = mode;
    }

    @Override
    public final void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        try {
            if (this.a == 2 && executor.getQueue().offer(task, 100L, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new RejectedExecutionException("Task rejected by executor " + executor);
    }
}
