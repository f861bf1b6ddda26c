/*
 * The app's handle on a message port that came with a web message (mode 4).
 */
package webport;

import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;

public final class PortHandle {
    public final int mode;
    public WebMessagePortBoundaryInterface boundary;

    public PortHandle(int mode) {
        this.mode = mode;
    }
}
