/*
 * A hover selection that runs shortly after the hover (mode 1): the menu shown after the hovered
 * one closes, and the hovered item becomes its menu's selection.
 */
package support;

import menus.MenuItemModel;
import menus.MenuModel;
import menus.ShownMenu;

public final class SelectionRunnable implements Runnable {
    public final Object owner;
    public final ShownMenu next;
    public final MenuItemModel item;
    public final MenuModel menu;
    public final int mode;

    public SelectionRunnable(Object owner, ShownMenu next, MenuItemModel item, MenuModel menu, int mode) {
        this.owner = owner;
        this.next = next;
        this.item = item;
        this.menu = menu;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (next != null) {
            next.menu.close(false);
        }
        if (menu != null) {
            menu.selectedItem = item;
        }
    }
}
