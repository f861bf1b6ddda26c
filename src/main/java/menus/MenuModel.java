/*
 * A menu: it can be closed, and it remembers the item selected in it.
 */
package menus;

public class MenuModel {
    public boolean closed;
    public MenuItemModel selectedItem;

    // A top-level menu is its own root.
    public MenuModel getRootMenu() {
        return this;
    }

    public void close(boolean allMenusAreClosing) {
        closed = true;
    }
}
