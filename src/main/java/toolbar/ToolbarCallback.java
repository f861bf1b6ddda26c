/*
 * The Toolbar's item listener when the Toolbar serves as the action bar.
 */
package toolbar;

public final class ToolbarCallback {
    public final ToolbarActionBar actionBar;

    public ToolbarCallback(ToolbarActionBar actionBar) {
        this.actionBar = actionBar;
    }
}
