// Stand-in for a gaming services request whose callback gets an empty result.
package com.facebook.gamingservices;

import com.facebook.FacebookCallback;

public class n_2 {
    public FacebookCallback<m_2> f;
}
