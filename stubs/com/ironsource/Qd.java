/* Stand-in for an ironSource SDK type (shrunk name Qd) that ab$a.b receives. */
package com.ironsource;

public class Qd {
}
