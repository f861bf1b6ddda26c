/* Stand-in for the Vungle SDK's path provider. */
package com.vungle.ads.internal.util;

public class PathProvider {
}
