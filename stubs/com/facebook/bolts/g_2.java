// Stand-in for the bolts task: a completion set once under its lock, with waiters and continuations.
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
}
