/*
 * Told what happens in a menu: an item selected, a submenu opened.
 */
package menus;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);

    void openSubMenu(MenuModel menu);
}
