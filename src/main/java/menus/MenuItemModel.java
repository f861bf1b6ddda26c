/*
 * An item of a menu.
 */
package menus;

public class MenuItemModel {
}
