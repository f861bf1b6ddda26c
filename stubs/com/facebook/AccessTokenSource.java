/* Stand-in for the Facebook SDK's token source: only the value that the files name. */
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_SERVICE
}
