// Stand-in for the gaming services join-game result: the request id and the players it went to.
package com.facebook.gamingservices;

import java.util.List;

public final class q_2 {
    public String a;
    public List<String> b;
}
