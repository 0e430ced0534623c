/*
 * Checks the bitmaps SymbolCodeUtil makes. A QR code is decoded back with zxing's own reader. Bar
 * codes are checked for the receipt width and bar height, and input the format rejects must give
 * null.
 */
package br.com.talrezo.printer.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SymbolCodeUtilTest {

    private final SymbolCodeUtil symbolCodeUtil = new SymbolCodeUtil();

    @Test
    public void qrCodeDecodesBackToItsText() throws Exception {
        Bitmap qr = symbolCodeUtil.createSymbolCode("COMPROVANTE 123", PrinterSymbolCode.CODESYMB_QRCODE);

        // The fixed width matches the 380-pixel receipt.
        assertEquals(380, qr.getWidth());
        assertEquals(220, qr.getHeight());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer thresholds the ARGB pixels back to black and white for the reader; if no
        // code is found, decode throws and the test fails.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("COMPROVANTE 123", new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void barCodesHaveTheBarSizeAndNullWhenZxingCannotEncode() {
        Bitmap code128 = symbolCodeUtil.createSymbolCode("ABC-123", PrinterSymbolCode.CODESYMB_128);
        Bitmap itf = symbolCodeUtil.createSymbolCode("12345678", PrinterSymbolCode.CODESYMB_ITF);

        assertEquals(380, code128.getWidth());
        // 80 rows for a one-dimensional code, against 220 for the QR code.
        assertEquals(80, code128.getHeight());
        // Only the width is checked for ITF; its height is not asserted.
        assertEquals(380, itf.getWidth());
        // ITF takes an even number of digits only
        assertNull(symbolCodeUtil.createSymbolCode("12A", PrinterSymbolCode.CODESYMB_ITF));
    }
}
