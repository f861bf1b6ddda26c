/* Stand-in for an ironSource SDK class (shrunk name ab): holds its helper ab$a in the static field a. */
package com.ironsource;

public class ab {
    public static ab$a a = new ab$a();
}
