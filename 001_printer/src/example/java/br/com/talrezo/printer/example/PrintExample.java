/*
 * Runs the library end to end under Robolectric with native graphics. It asks PrinterManager for
 * the emulated terminal's printer, then sends five jobs through the print helper. The helper gives
 * each job a listener that echoes the outcome to standard output. After each job it looks for
 * file.bmp in the app's files folder and copies any it finds into the output folder under a
 * running number, so the copies sort in call order. The text, QR content, HTML and output folder
 * come from system properties, each with a default.
 */
package br.com.talrezo.printer.example;

import android.content.Context;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.PrinterManager;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's example, run under Robolectric as a POS app would use it: gets the terminal's
 * printer, prints a line, a QR code, an HTML receipt, the status and a form feed, prints each
 * outcome and copies each printout into the output folder as a PNG.
 * System properties: texto, qrcode, html (a file; default Util.htmlTeste), saida (output folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintExample {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Made absolute so the path printed at the end is usable whatever the working directory; the
     * default is relative to where the run starts.
     */
    private final File saida = new File(System.getProperty("saida", "target/impressoes")).getAbsoluteFile();
    /**
     * Counts only jobs that left a printout, so the numbers have no gaps; with the simulated
     * printer, printStatus and printFormFeed save nothing and the last copy is 3_printHtml.png.
     */
    private int printouts = 0;

    @Test
    public void imprime() throws Exception {
        String texto = System.getProperty("texto", "IMPRESSORA SIMULADA");
        String qrcode = System.getProperty("qrcode", "COMPROVANTE 000001");
        // A given html property is a path to a UTF-8 file, not the markup itself.
        String html = System.getProperty("html") == null ? new Util().htmlTeste
                : new String(Files.readAllBytes(new File(System.getProperty("html")).toPath()), StandardCharsets.UTF_8);
        // Created before printing because Files.copy fails when the target folder does not exist.
        saida.mkdirs();

        IPrinter printer = PrinterManager.getPrinter(context, null);
        System.out.println("Impressora: " + printer.getClass().getName());
        print("printLine", listener -> printer.printLine(texto, listener));
        print("printSymbolCode", listener -> printer.printSymbolCode(qrcode, PrinterSymbolCode.CODESYMB_QRCODE, listener));
        print("printHtml", listener -> printer.printHtml(html, listener));
        print("printStatus", printer::printStatus);
        print("printFormFeed", printer::printFormFeed);
        System.out.println("Impressoes em " + saida);
    }

    private void print(String call, Consumer<IPrinterListener> job) throws Exception {
        File printout = new File(context.getFilesDir(), "file.bmp");
        // Deleting first means exists() below reflects this job only; otherwise a call that saves
        // nothing, such as printStatus, would copy the previous job's bitmap again.
        printout.delete();
        // The check below runs as soon as accept returns, so it only sees printouts saved
        // synchronously, as the simulated printer saves them.
        job.accept(new IPrinterListener() {
            @Override
            public void onSuccess() {
                System.out.println(call + ": onSuccess");
            }

            @Override
            public void onError(PrinterError errorCode) {
                System.out.println(call + ": onError(" + errorCode + ")");
            }
        });
        if (printout.exists()) {
            // Pre-increment numbers the first copy 1.
            File png = new File(saida, ++printouts + "_" + call + ".png");
            Files.copy(printout.toPath(), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("  -> " + png);
        }
    }
}
