/* Stand-in for the Facebook SDK's access token: keeps what it is given. */
package com.facebook;

import java.util.Collection;
import java.util.Date;

public final class AccessToken {
    public final String token;
    public final String applicationId;
    public final String userId;
    public final Collection<String> permissions;
    public final Collection<String> declinedPermissions;
    public final Collection<String> expiredPermissions;
    public final AccessTokenSource source;
    public final Date expires;
    public final Date lastRefresh;
    public final Date dataAccessExpirationTime;
    public final String graphDomain;

    /**
     * Unlike the SDK, which rejects an empty token, app id or user id, this stub checks nothing
     * and keeps the collections as passed.
     */
    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions,
            Collection<String> declinedPermissions, Collection<String> expiredPermissions, AccessTokenSource source,
            Date expires, Date lastRefresh, Date dataAccessExpirationTime, String graphDomain) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions;
        this.declinedPermissions = declinedPermissions;
        this.expiredPermissions = expiredPermissions;
        this.source = source;
        this.expires = expires;
        this.lastRefresh = lastRefresh;
        this.dataAccessExpirationTime = dataAccessExpirationTime;
        this.graphDomain = graphDomain;
    }
}
