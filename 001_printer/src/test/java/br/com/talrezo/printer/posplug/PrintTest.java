/*
 * Checks Print, whose static calls act on the printer and listener given to iniciaModuloPrinter.
 * It passes image files, raw line bytes, status and form feed through to that printer. Each test
 * wires it to the printer PrinterManager picks under Robolectric, records the outcomes with a
 * RecordingListener and reads printouts back from file.bmp. printHtml is called on an instance and
 * returns the bitmap instead of printing it.
 */
package br.com.talrezo.printer.posplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.talrezo.printer.PrinterManager;
import br.com.talrezo.printer.RecordingListener;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.Util.UtilTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingListener listener = new RecordingListener();
    private final File printout = new File(context.getFilesDir(), "file.bmp");

    @Before
    public void iniciaModulo() throws Exception {
        // Runs before each test, so each test's listener records only its own calls.
        Print.iniciaModuloPrinter(PrinterManager.getPrinter(context, null), listener);
    }

    @Test
    public void imageFileReachesThePrinter() throws Exception {
        File png = new File(context.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 30 × 20 PNG is enough, since only the printed width is checked.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Print.iPrintImage(png.getPath());
        assertEquals(30, BitmapFactory.decodeFile(printout.getPath()).getWidth());
        // A missing file reaches the listener as PARAM_ERROR, with no exception to the caller.
        Print.iPrintImage(new File(context.getFilesDir(), "nenhum.png").getPath());

        assertEquals(Arrays.asList("onSuccess", "PARAM_ERROR"), listener.outcomes);
    }

    @Test
    public void lineBytesArePrintedAsIso88591Text() throws Exception {
        // In ISO-8859-1, Ç and Ã are single bytes.
        Print.iPrintLine("AÇÃO".getBytes("ISO-8859-1"));
        byte[] printed = Files.readAllBytes(printout.toPath());

        Util util = new Util(context);
        // Matching the bitmap of the real text byte for byte shows the bytes were decoded as
        // ISO-8859-1; the next check rules out accents lost to question marks.
        assertArrayEquals(util.getByteArray(util.generatePrintBitmap("AÇÃO")), printed);
        assertFalse(Arrays.equals(util.getByteArray(util.generatePrintBitmap("A??O")), printed));
        Print.iPrintStatus();
        Print.iPrintFormFeed();
        // Status and form feed each add one success after the line's.
        assertEquals(Arrays.asList("onSuccess", "onSuccess", "onSuccess"), listener.outcomes);
    }

    @Test
    public void htmlReceiptBecomesABitmap() {
        Bitmap receipt = new Print().printHtml("<b>TOTAL</b><br><tab4>10,00", 20);

        // 350 pixels wide for this call, with the content starting after the left margin.
        assertEquals(350, receipt.getWidth());
        assertTrue(UtilTest.darkPixels(receipt, 0, 0, 350, receipt.getHeight()) > 0);
        // The 10px margin stays paper
        assertEquals(0, UtilTest.darkPixels(receipt, 0, 0, 10, receipt.getHeight()));
    }
}
