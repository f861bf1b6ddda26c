/*
 * A menu that a cascading popup shows.
 */
package menus;

public final class ShownMenu {
    public final MenuModel menu;

    public ShownMenu(MenuModel menu) {
        this.menu = menu;
    }
}
