/*
 * Told when the pointer enters or leaves the items of a menu.
 */
package widget;

import android.view.MenuItem;

import menus.MenuItemModel;
import menus.MenuModel;

public interface ItemHoverListener {
    void scheduleSelection(MenuModel menu, MenuItemModel item);

    void removePendingCallbacks(MenuModel menu, MenuItem item);
}
