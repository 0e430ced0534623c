/*
 * Covers Util's helpers: text rendering, dithering, loading, resizing, joining and saving bitmaps,
 * fitting receipt text to fewer columns and mapping vendor return codes to PrinterError.
 * darkPixels is public and static because the other rendering tests use it to count ink in a
 * region.
 */
package br.com.talrezo.printer.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import br.com.talrezo.printer.PrinterError;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Util util = new Util(context);

    /**
     * Counts pixels in the half-open box from left to right and from top to bottom whose red
     * channel is below 128. Only red is read, so it suits black-and-white printouts. Coordinates
     * outside the bitmap make getPixel throw.
     */
    public static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int dark = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if (Color.red(bitmap.getPixel(x, y)) < 128)
                    dark++;
        return dark;
    }

    @Test
    public void textIsDrawnOnTheReceiptWidth() throws Exception {
        Bitmap line = util.generatePrintBitmap("TOTAL R$ 10,00");
        // The one-argument form draws on the 380-pixel receipt width.
        assertEquals(380, line.getWidth());
        assertTrue(darkPixels(line, 0, 0, 380, line.getHeight()) > 0);

        Bitmap narrow = util.generatePrintBitmap("TOTAL R$ 10,00", 200, 5, 30);
        assertEquals(200, narrow.getWidth());
        assertTrue(darkPixels(narrow, 0, 0, 200, narrow.getHeight()) > 0);
        // A bigger font draws a taller line
        assertTrue(narrow.getHeight() > util.generatePrintBitmap("TOTAL R$ 10,00", 200, 5, 15).getHeight());
    }

    @Test
    public void ditheringLeavesOnlyBlackAndWhite() {
        Bitmap grey = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Luminance sits right at Dithering's 128 threshold, so errors of about ±127 keep pushing
        // neighbours across it and both colours appear.
        grey.eraseColor(Color.rgb(128, 128, 128));

        Bitmap dithered = new Dithering().floydSteinberg(grey);

        int black = 0;
        int white = 0;
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++) {
                int pixel = dithered.getPixel(x, y);
                if (pixel == Color.BLACK)
                    black++;
                else if (pixel == Color.WHITE)
                    white++;
            }
        // 40 × 40 = 1600: every pixel must be pure black or pure white.
        assertEquals(1600, black + white);
        // Mid grey gives about as many black dots as white ones
        assertTrue(black > 600 && white > 600);
    }

    @Test
    public void imageHelpers() throws Exception {
        Bitmap red = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(context.getFilesDir(), "red.png");
        // getByteArray's bytes are written to a file and decoded back, so the encoding round-trips
        // a bitmap.
        java.nio.file.Files.write(png.toPath(), util.getByteArray(red));

        Bitmap loaded = util.parseFileToBitmap(png);
        assertEquals(50, loaded.getWidth());
        // Pure RED after the round trip shows the encoding kept this solid colour exactly.
        assertEquals(Color.RED, loaded.getPixel(10, 10));
        try {
            // No logo.png is written in this test, so loading it must throw with the file name in
            // the message.
            util.parseFileToBitmap(new File(context.getFilesDir(), "logo.png"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("logo.png"));
        }

        Bitmap resized = util.resizeBitmap(red, 25, 40);
        assertEquals(25, resized.getWidth());
        assertEquals(40, resized.getHeight());
        // The centre pixel of the 25 × 40 resize is still pure red, so scaling a solid image
        // blends in no other colour.
        assertEquals(Color.RED, resized.getPixel(12, 20));

        Bitmap joined = util.joinBitmaps(Arrays.asList(red, resized));
        // The width is that of the widest part, 50; the height is 20 + 40 = 60, with the parts
        // stacked top to bottom.
        assertEquals(50, joined.getWidth());
        assertEquals(60, joined.getHeight());
        // At (40, 50) the point is in the second part's rows but past its 25-pixel width, so the
        // gap is white.
        assertEquals(Color.WHITE, joined.getPixel(40, 50));
        // An empty list gives null, not an empty bitmap.
        assertNull(util.joinBitmaps(Collections.<Bitmap>emptyList()));

        util.saveBitmap(red);
        util.saveBitmap(resized, "recibo");
        // Without a name the file is file.bmp; with a name it is that name plus .bmp, both in the
        // files folder.
        assertEquals(50, BitmapFactory.decodeFile(new File(context.getFilesDir(), "file.bmp").getPath()).getWidth());
        assertEquals(25, BitmapFactory.decodeFile(new File(context.getFilesDir(), "recibo.bmp").getPath()).getWidth());
    }

    @Test
    public void receiptTextFitsANarrowerPrinter() {
        // Lines longer than 12 - 4 columns lose a run of 2 spaces at the left and at the right
        assertEquals("A  B\nVALOR    10,00  X", util.removeEspacos("A  B\nVALOR      10,00    X", 4, 12));
        // Only lines more than half made of '-' are cut, to 12 - 2 columns
        assertEquals("----------\nTOTAL - 10", util.removeTracejado("------------\nTOTAL - 10", 2, 12));
        // A cut of 12 from 12 columns leaves the line as it was instead of emptying it.
        assertEquals("------------", util.removeTracejado("------------", 12, 12));

        int columns = util.converteLarguraParaNumeroColunas(380, 20);
        assertTrue(columns > 20 && columns < 40);
        assertTrue(util.converteLarguraParaNumeroColunas(190, 20) < columns);
    }

    @Test
    public void vendorReturnCodesBecomePrinterErrors() {
        // Two different codes map to UNREADY, and codes not mapped, such as 0x01, fall back to
        // ERROR.
        assertEquals(PrinterError.UNREADY, util.decodeReturn(0xE0));
        assertEquals(PrinterError.UNREADY, util.decodeReturn(0xA001));
        assertEquals(PrinterError.NO_PAPER, util.decodeReturn(0xF0));
        assertEquals(PrinterError.OVERHEAT, util.decodeReturn(0xF3));
        assertEquals(PrinterError.PARAM_ERROR, util.decodeReturn(0xA002));
        assertEquals(PrinterError.ERROR, util.decodeReturn(0xE2));
        assertEquals(PrinterError.ERROR, util.decodeReturn(0x01));
    }
}
