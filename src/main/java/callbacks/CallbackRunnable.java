/*
 * A delayed effect of a vibration pattern (mode 3): it plays only while the generation it was
 * posted with is still current and the vibrations are not suspended.
 */
package callbacks;

import com.dalsafen.core.vibrations.CoreVibrations;

import haptics.HapticEffect;

public final class CallbackRunnable implements Runnable {
    public final CoreVibrations vibrations;
    public final int generation;
    public final int mode;
    public final HapticEffect effect;

    public CallbackRunnable(CoreVibrations vibrations, int generation, int mode, HapticEffect effect) {
        this.vibrations = vibrations;
        this.generation = generation;
        this.mode = mode;
        this.effect = effect;
    }

    @Override
    public final void run() {
        synchronized (vibrations) {
            if (vibrations.generation == generation && !vibrations.suspended) {
                vibrations.playEffect(effect);
            }
        }
    }
}
