// Stand-in for the Facebook SDK's app event state that DispatchTask reads.
package com.facebook.appevents;

public final class m_2 {
    public static volatile String c;
}
