/*
 * The modules of an encoded barcode.
 */
package barcode.common;

import com.google.zxing.common.BitMatrix;

public final class BarcodeMatrix {
    public final BitMatrix matrix;

    public BarcodeMatrix(BitMatrix matrix) {
        this.matrix = matrix;
    }
}
