/*
 * A popup that shows a menu and the submenus opened from it, side by side; its handler runs the
 * delayed hover selections.
 */
package menus;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class CascadingPopup {
    public final Handler handler;
    // In the order they were shown: each one was opened from the one before.
    public final List<ShownMenu> shownMenus = new ArrayList<>();

    public CascadingPopup(Handler handler) {
        this.handler = handler;
    }
}
