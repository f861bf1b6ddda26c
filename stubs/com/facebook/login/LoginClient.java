/* Stand-in for the Facebook SDK's login client: only its request type, which the handlers pass on. */
package com.facebook.login;

public class LoginClient {
    public static class Request {
    }
}
