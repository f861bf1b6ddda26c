/*
 * One purchases query: what to ask the billing client for, and the purchases that it answered.
 */
package billing;

import java.util.List;

public final class BillingRequest {
    public final String payload;
    // Null until the client has answered.
    public volatile List<?> purchases;

    public BillingRequest(String payload) {
        this.payload = payload;
    }
}
