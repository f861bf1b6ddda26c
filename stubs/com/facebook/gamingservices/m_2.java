// Stand-in for a gaming services result that carries nothing but its success.
package com.facebook.gamingservices;

public final class m_2 {
}
