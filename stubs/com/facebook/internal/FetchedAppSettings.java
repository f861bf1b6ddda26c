// Stand-in for the Facebook SDK's app settings from the Graph API: no rules fetched.
package com.facebook.internal;

public class FetchedAppSettings {
    public String getRawAamRules() {
        return null;
    }
}
