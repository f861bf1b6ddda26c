/*
 * A registered pattern: effects at offsets from its start, its priority, and when its last effect
 * ends.
 */
package haptics;

import java.util.List;

public final class HapticPattern {
    public final long[] offsets;
    public final HapticEffect[] effects;
    public final int priority;
    public final long durationMillis;

    public HapticPattern(List offsets, List effects, int priority) {
        this.offsets = new long[offsets.size()];
        this.effects = (HapticEffect[]) effects.toArray(new HapticEffect[0]);
        this.priority = priority;
        long end = 0L;
        for (int index = 0; index < this.offsets.length; index++) {
            this.offsets[index] = (Long) offsets.get(index);
            end = Math.max(end, this.offsets[index] + this.effects[index].durationMillis);
        }
        this.durationMillis = end;
    }
}
