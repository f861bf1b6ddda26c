/*
 * The WebView features that the bridge checks before it uses them.
 */
package app.bridge;

public final class WebFeatures {
    // Messages carry a typed payload (a string or an array buffer) instead of plain data.
    public static final Feature messagePayload = new Feature();

    public static final class Feature {
        // No WebView provider reports the feature here, so the legacy path is taken.
        public volatile boolean supported;

        public boolean isSupported() {
            return supported;
        }
    }
}
