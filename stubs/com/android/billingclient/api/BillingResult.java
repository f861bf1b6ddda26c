/* Stand-in for the Play billing result: passed to the listener; no members here. */
package com.android.billingclient.api;

public class BillingResult {
}
