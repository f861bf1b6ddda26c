/*
 * Gets the response of a Graph request.
 */
package graph;

import com.facebook.l0_2;

public interface ResponseCallback {
    void onCompleted(l0_2 response);
}
