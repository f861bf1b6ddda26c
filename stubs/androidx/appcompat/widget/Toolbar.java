// Stand-in for appcompat's Toolbar: only its menu item listener.
package androidx.appcompat.widget;

public class Toolbar {
    public Object G;
}
