/*
 * The listener an ActionMenuView hands its item selections to; the callback adapter built on the
 * Toolbar is one.
 */
package widget;

public interface MenuItemClickListener {
}
