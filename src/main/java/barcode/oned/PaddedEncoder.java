/*
 * Encodes a one-dimensional barcode with its quiet zone; mode 0 hands on to ZXing's EAN-13
 * writer, which refuses any other format.
 */
package barcode.oned;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.oned.EAN13Writer;

import barcode.BarcodeEncoder;
import barcode.common.BarcodeMatrix;
import barcode.format.FormatNames;

public final class PaddedEncoder implements BarcodeEncoder {
    public final int mode;

    public PaddedEncoder(int mode) {
        this.mode = mode;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BarcodeMatrix encodeBarcode(String contents, int format, EnumMap<?, ?> hints) {
        // Width and height 0 give the smallest matrix that holds the code.
        return new BarcodeMatrix(new EAN13Writer().encode(contents, FormatNames.formatOf(format), 0, 0,
                (Map<EncodeHintType, ?>) hints));
    }
}
