/*
 * Presents the overflow menu: its root menu, and the callback told of its menus.
 */
package widget;

import menus.MenuModel;
import menus.PresenterCallback;

public final class OverflowPresenter {
    public MenuModel menu;
    public PresenterCallback callback;
}
