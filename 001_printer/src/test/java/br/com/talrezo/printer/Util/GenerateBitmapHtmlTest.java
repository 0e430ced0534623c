/*
 * Exercises Util.generateBitmapHtml with the width, margin and font size the simulated printer
 * uses. Results are judged by size and by dark-pixel counts from UtilTest.darkPixels, not by exact
 * images. The tests cover tag effects on weight and height, images scaled and dithered to the
 * receipt width, fragments that give null, reverse blocks, and the alignment and tab tags.
 */
package br.com.talrezo.printer.Util;

import static br.com.talrezo.printer.Util.UtilTest.darkPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateBitmapHtmlTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Util util = new Util(context);

    /**
     * Receipt width 380, margin 10 and font size 20 give a bitmap 400 pixels wide: 10 + 380 + 10.
     */
    private Bitmap render(String html) {
        return util.generateBitmapHtml(html, 380, 10, 20);
    }

    private int dark(Bitmap bitmap) {
        return darkPixels(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void markupShapesTheReceipt() {
        Bitmap plain = render("TOTAL");

        assertEquals(400, plain.getWidth());
        // Bold strokes are thicker, so the same word leaves more dark pixels.
        assertTrue(dark(render("<b>TOTAL</b>")) > dark(plain));
        assertTrue(render("<h1>TOTAL</h1>").getHeight() > plain.getHeight());
        assertTrue(render("<big>TOTAL</big>").getHeight() > render("<small>TOTAL</small>").getHeight());
        // The line break adds a second row, so the bitmap grows taller.
        assertTrue(render("TOTAL<br>10,00").getHeight() > plain.getHeight());
    }

    @Test
    public void imageIsShrunkToTheReceiptAndDithered() throws Exception {
        Bitmap grey = Bitmap.createBitmap(500, 60, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        File png = new File(context.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The src is a path read from the files folder, here the PNG written just above.
        Bitmap receipt = render("<img src='" + png.getPath() + "'>");
        // 500x60 to 380 wide keeps its shape: 60 / (500 / 380) rows
        assertEquals(45, receipt.getHeight());

        int black = 0;
        for (int x = 0; x < receipt.getWidth(); x++)
            for (int y = 0; y < receipt.getHeight(); y++) {
                int pixel = receipt.getPixel(x, y);
                assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
                if (pixel == Color.BLACK)
                    black++;
            }
        // Having both colours shows the grey became a dot pattern, not a solid black or white
        // area.
        assertTrue(black > 0 && black < receipt.getWidth() * receipt.getHeight());
        // 380 wide from the margin of 10: the right margin stays paper
        assertTrue(darkPixels(receipt, 380, 0, 390, receipt.getHeight()) > 0);
        assertEquals(0, darkPixels(receipt, 390, 0, 400, receipt.getHeight()));
    }

    @Test
    public void fragmentThatCannotBeRenderedGivesNoReceipt() {
        // A missing image file gives null rather than a receipt with a gap.
        assertNull(render("<img src='nenhum.png'>"));
        // Empty text has no width to draw
        assertNull(render("<left></left>TOTAL"));
    }

    @Test
    public void everyReverseBlockIsADarkBandAcrossItsRow() {
        Bitmap receipt = render("<reverse>A</reverse>x<reverse>B</reverse>y");

        int bands = 0;
        boolean inBand = false;
        for (int y = 0; y < receipt.getHeight(); y++) {
            // Dark at both ends of the row
            boolean dark = darkPixels(receipt, 10, y, 20, y + 1) == 10 && darkPixels(receipt, 380, y, 390, y + 1) == 10;
            // A band is counted only on the row where darkness starts, so a band several rows tall
            // counts once; the plain x and y rows keep the two bands apart.
            if (dark && !inBand)
                bands++;
            inBand = dark;
        }
        assertEquals(2, bands);
    }

    @Test
    public void alignmentAndTabTagsPlaceTheText() {
        Bitmap row = render("<left>Qtd</left><right>Valor</right>");
        // Left text lies in the first 100 pixels and right text in the last 100, with the middle
        // 200 blank.
        assertTrue(darkPixels(row, 0, 0, 100, row.getHeight()) > 0);
        assertEquals(0, darkPixels(row, 100, 0, 300, row.getHeight()));
        assertTrue(darkPixels(row, 300, 0, 400, row.getHeight()) > 0);

        Bitmap centered = render("<center>TOTAL</center>");
        // Centred text leaves the first 150 pixels blank and falls around the middle, x = 200.
        assertEquals(0, darkPixels(centered, 0, 0, 150, centered.getHeight()));
        assertTrue(darkPixels(centered, 150, 0, 250, centered.getHeight()) > 0);

        // Four spaces of about 12px each before the text
        Bitmap tab = render("<tab4>TOTAL");
        // With the 10-pixel margin, about 48 pixels of tab push the first glyph past x = 50; the
        // check after it shows an untabbed line does have ink there.
        assertEquals(0, darkPixels(tab, 0, 0, 50, tab.getHeight()));
        assertTrue(darkPixels(render("TOTAL"), 0, 0, 50, tab.getHeight()) > 0);
    }
}
