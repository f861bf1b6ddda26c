/*
 * Barcode formats are numbered from 1 in ZXing's order: 8 is EAN_13, 15 is UPC_A.
 */
package barcode.format;

import com.google.zxing.BarcodeFormat;

public final class FormatNames {
    private FormatNames() {
    }

    public static BarcodeFormat formatOf(int format) {
        return BarcodeFormat.values()[format - 1];
    }

    public static String nameOf(int format) {
        return formatOf(format).name();
    }
}
