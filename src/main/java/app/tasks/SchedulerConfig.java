/*
 * Holds a clock and a map from priority level to ConfigValue, and computes retry delays that grow
 * by powers of three up to a cap set per level. equals, hashCode and toString all cover both
 * fields.
 */
package app.tasks;

import java.util.HashMap;

public final class SchedulerConfig {
    public final time.TimeSource clock;
    public final HashMap values;

    public SchedulerConfig(time.TimeSource clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    public final long computeDelay(priority.PriorityLevel key, long jobInterval, int attempt) {
        long remaining = jobInterval - this.clock.getTime();
        ConfigValue value = (ConfigValue) this.values.get(key);
        long min = value.delta;
        int previousAttempts = attempt - 1;
        // A delta below 2 is replaced by 2 inside the log term, and the factor is never below 1.
        long max = min > 1 ? min : 2;
        double factor = Math.max(1.0, Math.log(10000.0) / Math.log(max * previousAttempts));
        // Clamped to at least the time left until jobInterval and at most maxAllowedDelay.
        // Example: delta 1000, attempt 3 gives previousAttempts 2 and factor ln10000/ln2000 ≈
        // 1.21, so 9 × 1000 × 1.21 ≈ 10906 before clamping.
        return Math.min(Math.max((long) (Math.pow(3.0, previousAttempts) * min * factor), remaining),
                value.maxAllowedDelay);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof SchedulerConfig) {
                SchedulerConfig other = (SchedulerConfig) obj;
                return clock.equals(other.clock) && values.equals(other.values);
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (clock.hashCode() ^ 1000003) * 1000003 ^ values.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SchedulerConfig{clock=");
        stringBuilder.append(clock);
        stringBuilder.append(", values=");
        stringBuilder.append(values);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
