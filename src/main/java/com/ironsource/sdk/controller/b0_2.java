/*
 * Joins three strings in order; a null one appears as "null".
 */
package com.ironsource.sdk.controller;

public abstract class b0_2 {
    public static String m(String a, String b, String c) {
        return a + b + c;
    }
}
