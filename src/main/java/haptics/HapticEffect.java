/*
 * One vibration: a VibrationEffect, or on old devices a timing pattern, and how long it lasts.
 */
package haptics;

public final class HapticEffect {
    public final Object effect;
    public final long[] timings;
    public final long durationMillis;

    public HapticEffect(Object effect, long[] timings, long durationMillis) {
        this.effect = effect;
        this.timings = timings;
        this.durationMillis = durationMillis;
    }
}
