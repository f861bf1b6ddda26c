// Stand-in for the Facebook SDK's Graph response: its body and its error, if any.
package com.facebook;

import org.json.JSONObject;

public class l0_2 {
    public JSONObject b;
    public FacebookRequestError d;
}
