/* Stand-in for an AppLovin SDK type (shrunk name a9_2) that f1_2.a receives. */
package com.applovin.impl;

public class a9_2 {
}
