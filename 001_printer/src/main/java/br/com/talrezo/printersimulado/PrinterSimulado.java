/*
 * Simulates a thermal printer in software. Each of the four rendering calls hands a lambda to
 * print. print turns a null bitmap into PARAM_ERROR and any thrown exception into ERROR, saves a
 * bitmap through the shared Util, logs the call name with its outcome and then notifies the
 * listener. printStatus and printFormFeed render nothing; they log and report success. All work
 * runs on the caller's thread, and the listener is called before the method returns.
 */
package br.com.talrezo.printersimulado;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.Util.SymbolCodeUtil;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import java.util.concurrent.Callable;

/**
 * Printer of the terminals without an integration: each printout is rendered by the library and
 * saved with Util.saveBitmap in the app's files folder, and each call is written to the printer log.
 */
public class PrinterSimulado implements IPrinter {

    private static final String MODULE = "printer_simulado";
    /**
     * Used only by printHtml, together with the margin and font size below.
     */
    private static final int RECEIPT_WIDTH = 380;
    private static final int TEXT_MARGIN = 10;
    private static final int FONT_SIZE = 20;

    private Util util;

    public PrinterSimulado(Context context) {
        this.util = new Util(context);
    }

    @Override
    public void printLine(String line, @NonNull IPrinterListener listener) {
        // Rendering runs inside print's try block, so a null line that makes generatePrintBitmap
        // throw is reported as ERROR instead of reaching the caller.
        print("printLine", () -> util.generatePrintBitmap(line), listener);
    }

    @Override
    public void printImage(Bitmap bitmap, @NonNull IPrinterListener listener) {
        // The bitmap is saved as given, with no resizing or dithering here; a null bitmap reaches
        // print and becomes PARAM_ERROR.
        print("printImage", () -> bitmap, listener);
    }

    @Override
    public void printFormFeed(@NonNull IPrinterListener listener) {
        util.extractLogToFile(MODULE, "printFormFeed");
        listener.onSuccess();
    }

    @Override
    public void printHtml(String msgHtml, @NonNull IPrinterListener listener) {
        print("printHtml", () -> util.generateBitmapHtml(msgHtml, RECEIPT_WIDTH, TEXT_MARGIN, FONT_SIZE), listener);
    }

    @Override
    public void printStatus(@NonNull IPrinterListener listener) {
        // A simulated printer is always ready
        util.extractLogToFile(MODULE, "printStatus");
        listener.onSuccess();
    }

    @Override
    public void printSymbolCode(String barCode, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {
        // A code zxing cannot encode, such as an ITF code with letters, comes back null and so
        // becomes PARAM_ERROR.
        print("printSymbolCode", () -> new SymbolCodeUtil().createSymbolCode(barCode, symbolCode), listener);
    }

    /**
     * Saves what render gives; nothing to print (null) is PARAM_ERROR, any other failure ERROR.
     */
    private void print(String call, Callable<Bitmap> render, IPrinterListener listener) {
        PrinterError error = null;
        try {
            // A Callable lets renderers that throw checked exceptions fit; every exception,
            // checked or not, lands in the catch below.
            Bitmap bitmap = render.call();
            if (bitmap == null) {
                error = PrinterError.PARAM_ERROR;
            } else {
                // With no name given, the tests read this printout back as file.bmp in the files
                // folder.
                util.saveBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = PrinterError.ERROR;
        }
        // Logged before the listener is told, so the entry exists even if the listener throws; the
        // message is the call name plus " ok" or the error, e.g. "printLine ok".
        util.extractLogToFile(MODULE, call + (error == null ? " ok" : " " + error));
        if (error == null) {
            listener.onSuccess();
        } else {
            listener.onError(error);
        }
    }
}
