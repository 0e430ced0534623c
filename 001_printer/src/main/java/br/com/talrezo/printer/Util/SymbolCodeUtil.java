/*
 * Renders a string as a CODE_128, ITF or QR_CODE bitmap with ZXing. createSymbolCode chooses the
 * format and a fixed pixel size, and encoderSymbol encodes the string to a BitMatrix and draws it
 * with BarcodeEncoder. A null result means the content could not be encoded or the symbol type is
 * not handled.
 */
package br.com.talrezo.printer.Util;

import android.graphics.Bitmap;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class SymbolCodeUtil {

    /**
     * Requested sizes in pixels: 380×80 for linear codes, 380×220 for QR.
     */
    private final int WIDTH_BAR_CODE = 380;
    private final int HEIGHT_BAR_CODE = 80;

    private final int WIDTH_QR_CODE = 380;
    private final int HEIGHT_QR_CODE = 220;

    private Util util;


    public Bitmap createSymbolCode(String barCode, PrinterSymbolCode symbolCode) {

        this.util = new Util();
        Bitmap symbolCodeBitMap = null;

        // A symbolCode value without a case leaves the result null; a null symbolCode throws
        // NullPointerException at the switch.
        switch (symbolCode) {
            case CODESYMB_128:
                symbolCodeBitMap = encoderSymbol(barCode, BarcodeFormat.CODE_128, WIDTH_BAR_CODE, HEIGHT_BAR_CODE);
                break;
            case CODESYMB_ITF:
                symbolCodeBitMap = encoderSymbol(barCode, BarcodeFormat.ITF, WIDTH_BAR_CODE, HEIGHT_BAR_CODE);
                break;
            case CODESYMB_QRCODE:
                symbolCodeBitMap = encoderSymbol(barCode, BarcodeFormat.QR_CODE, WIDTH_QR_CODE, HEIGHT_QR_CODE);
                break;
        }

        return symbolCodeBitMap;
    }

    private Bitmap encoderSymbol(String barcode, BarcodeFormat barcodeFormat, int width, int height) {
        Bitmap bitmap;
        try {
            MultiFormatWriter formatWriter = new MultiFormatWriter();
            // Content the format rejects, such as an ITF string with an odd number of digits,
            // makes encode throw.
            BitMatrix bitMatrix = formatWriter.encode(barcode, barcodeFormat, width, height);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);

        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

}
