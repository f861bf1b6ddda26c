/* Stand-in for an AppLovin SDK type (shrunk name c3_2) that l6_2.e receives. */
package com.applovin.impl;

public class c3_2 {
}
