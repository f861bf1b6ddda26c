/*
 * A message posted from a page's JavaScript: a string or an array buffer, and the ports sent
 * with it.
 */
package webmessage;

import webport.PortHandle;

public final class MessageData {
    // 0 a string, 1 an array buffer, as the WebView numbers payload types
    public final int type;
    public final String data;
    public final byte[] arrayBuffer;
    public PortHandle[] ports;

    public MessageData(String data) {
        this.type = 0;
        this.data = data;
        this.arrayBuffer = null;
    }

    public MessageData(byte[] arrayBuffer) {
        this.type = 1;
        this.data = null;
        this.arrayBuffer = arrayBuffer;
    }
}
