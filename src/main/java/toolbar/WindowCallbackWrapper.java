/*
 * Wraps the window's callback (usually the activity), which the selections are handed to.
 */
package toolbar;

import android.view.Window;

public final class WindowCallbackWrapper {
    public final Window.Callback wrapped;

    public WindowCallbackWrapper(Window.Callback wrapped) {
        this.wrapped = wrapped;
    }
}
