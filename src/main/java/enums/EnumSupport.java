/*
 * The values of an enum switch, numbered from 1 as the switches count them.
 */
package enums;

public final class EnumSupport {
    private EnumSupport() {
    }

    // ordinals(n) gives 1 to n.
    public static int[] ordinals(int n) {
        int[] ordinals = new int[n];
        for (int i = 0; i < n; i++) {
            ordinals[i] = i + 1;
        }
        return ordinals;
    }
}
