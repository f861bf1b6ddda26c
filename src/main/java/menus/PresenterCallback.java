/*
 * Told by a menu presenter when a menu closes or a submenu is selected.
 */
package menus;

public interface PresenterCallback {
    void onCloseMenu(MenuModel menu, boolean allMenusAreClosing);

    boolean onSubMenuSelected(MenuModel subMenu);
}
