/* Stand-in for the Facebook SDK's sign-in token: keeps the token and nonce, checks no signature. */
package com.facebook;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthenticationToken {
    public final String token;
    public final String expectedNonce;

    public AuthenticationToken(String token, String expectedNonce) {
        // Header, payload and signature; the -1 limit keeps an empty last part countable.
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid IdToken string");
        }
        String nonce;
        try {
            nonce = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8))
                    .optString("nonce");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid IdToken payload", e);
        }
        if (!nonce.equals(expectedNonce)) {
            throw new IllegalArgumentException("Invalid nonce");
        }
        this.token = token;
        this.expectedNonce = expectedNonce;
    }
}
