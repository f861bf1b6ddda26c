/*
 * Gets the messages that a page posts to the app.
 */
package webmessage;

import android.net.Uri;
import android.webkit.WebView;

import app.bridge.ReplyProxy;

public interface MessageListener {
    void onPostMessage(WebView view, MessageData message, Uri sourceOrigin, boolean isMainFrame, ReplyProxy replyProxy);
}
