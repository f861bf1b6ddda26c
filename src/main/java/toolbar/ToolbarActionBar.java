/*
 * An action bar drawn by a Toolbar; its window callback gets the item selections.
 */
package toolbar;

public final class ToolbarActionBar {
    public final WindowCallbackWrapper windowCallback;

    public ToolbarActionBar(WindowCallbackWrapper windowCallback) {
        this.windowCallback = windowCallback;
    }
}
