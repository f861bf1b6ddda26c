/*
 * Encodes contents as a barcode of a format, numbered as FormatNames counts them.
 */
package barcode;

import java.util.EnumMap;

import barcode.common.BarcodeMatrix;

public interface BarcodeEncoder {
    BarcodeMatrix encodeBarcode(String contents, int format, EnumMap<?, ?> hints);
}
