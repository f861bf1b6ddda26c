/*
 * Run through the scheduler's guard: stores the decorated event for its target in the scheduler.
 */
package tasks;

import java.util.ArrayList;

import scheduling.EventScheduler;

import transport.EventTarget;
import transport.PendingEvent;

public final class ScheduleEventTask implements Runnable {
    private final EventScheduler scheduler;
    private final EventTarget target;
    private final PendingEvent event;

    public ScheduleEventTask(EventScheduler scheduler, EventTarget target, PendingEvent event) {
        this.scheduler = scheduler;
        this.target = target;
        this.event = event;
    }

    @Override
    public void run() {
        scheduler.scheduled.computeIfAbsent(target, t -> new ArrayList<>()).add(event);
    }
}
