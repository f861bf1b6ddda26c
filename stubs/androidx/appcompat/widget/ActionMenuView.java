// Stand-in for appcompat's ActionMenuView: only its item click listener and its menu callback.
package androidx.appcompat.widget;

import menus.MenuCallback;
import widget.MenuItemClickListener;

public class ActionMenuView {
    public MenuItemClickListener A;
    public MenuCallback v;
}
