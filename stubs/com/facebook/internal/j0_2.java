// Stand-in for Facebook SDK state: the waiting callbacks and the flag that id 7 resets.
package com.facebook.internal;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class j0_2 {
    public static final ArrayList b = new ArrayList();
    public static final AtomicBoolean d = new AtomicBoolean(false);
}
