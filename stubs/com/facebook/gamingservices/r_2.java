// Stand-in for the gaming services join-game request, whose callback gets the join-game result.
package com.facebook.gamingservices;

import com.facebook.FacebookCallback;

public class r_2 {
    public FacebookCallback<q_2> f;
}
