/* Stand-in for an ironSource SDK type (shrunk name i5_2). */
package com.ironsource;

public class i5_2 {
}
