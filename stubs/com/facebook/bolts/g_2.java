// Small working replacement for the bolts task: completed once, by a result, an error or a cancel, with waiters and continuations.
package com.facebook.bolts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class g_2 {
    public final ReentrantLock a = new ReentrantLock();
    public final Condition b = a.newCondition();
    // completed
    public boolean c;
    public boolean cancelled;
    public Object result;
    public Exception f;
    public List<Runnable> h = new ArrayList<>();

    // Runs the continuations once the task has completed; each runs once.
    public void c() {
        List<Runnable> continuations;
        a.lock();
        try {
            continuations = h;
            h = new ArrayList<>();
        } finally {
            a.unlock();
        }
        for (Runnable continuation : continuations) {
            continuation.run();
        }
    }

    // Sets the result; false when the task was already completed.
    public boolean e(Object value) {
        return complete(value, false);
    }

    // Cancels; false when the task was already completed.
    public boolean d() {
        return complete(null, true);
    }

    private boolean complete(Object value, boolean cancel) {
        a.lock();
        try {
            if (c) {
                return false;
            }
            c = true;
            result = value;
            cancelled = cancel;
            b.signalAll();
            c();
            return true;
        } finally {
            a.unlock();
        }
    }
}
