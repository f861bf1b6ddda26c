// Stand-in for the Facebook SDK's pending app events: it holds none.
package com.facebook.appevents;

import java.util.Collections;
import java.util.Set;

public class f_2 {
    public Set d() {
        return Collections.emptySet();
    }
}
