/*
 * Drives the simulated printer through its six calls. It checks that each rendering call leaves
 * file.bmp behind and that every call reports success. It also checks that null input or an
 * unencodable code gives PARAM_ERROR, that a rendering failure gives ERROR, and that neither
 * leaves a printout.
 */
package br.com.talrezo.printersimulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.PrinterManager;
import br.com.talrezo.printer.RecordingListener;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterSimuladoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingListener listener = new RecordingListener();

    @Test
    public void everyPrintCallSucceedsAndSavesWhatItPrints() throws Exception {
        IPrinter printer = PrinterManager.getPrinter(context, null);
        File printout = new File(context.getFilesDir(), "file.bmp");

        printer.printLine("TOTAL R$ 10,00", listener);
        // delete() returns true only if the file existed, so each delete proves the call before it
        // saved a printout, and clears the file for the next call.
        assertTrue(printout.delete());
        printer.printHtml(new Util().htmlTeste, listener);
        assertTrue(printout.delete());
        printer.printSymbolCode("COMPROVANTE 1", PrinterSymbolCode.CODESYMB_QRCODE, listener);
        assertTrue(printout.delete());
        printer.printImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), listener);
        assertTrue(printout.delete());
        // printStatus and printFormFeed save nothing, so no delete follows them.
        printer.printStatus(listener);
        printer.printFormFeed(listener);

        assertEquals(Arrays.asList("onSuccess", "onSuccess", "onSuccess", "onSuccess", "onSuccess", "onSuccess"),
                listener.outcomes);
    }

    @Test
    public void nothingToPrintIsParamErrorAndAFailureIsError() throws Exception {
        IPrinter printer = PrinterManager.getPrinter(context, null);

        // A null image and the letter-bearing ITF code below both render to null.
        printer.printImage(null, listener);
        printer.printSymbolCode("12A", PrinterSymbolCode.CODESYMB_ITF, listener);
        // A null line makes rendering throw, which shows up as ERROR.
        printer.printLine(null, listener);

        assertEquals(Arrays.asList("PARAM_ERROR", "PARAM_ERROR", "ERROR"), listener.outcomes);
        // Nothing was saved, because print saves only a non-null bitmap.
        assertTrue(!new File(context.getFilesDir(), "file.bmp").exists());
    }
}
