/*
 * Checks PrinterLog.logDate, which returns a zip of the printer logs between two dd/MM/yyyy dates.
 * Also checks the thirty-day cleanup that runs when Util writes a log line. Logs are written
 * through Util.extractLogToFile, as the printers write them, and read back from the zip.
 */
package br.com.talrezo.printer.log;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import br.com.talrezo.printer.Util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterLogTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrinterLog printerLog = new PrinterLog(context);
    /**
     * Today's date in the format logDate takes; the same format builds the older date in the
     * second test.
     */
    private final String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

    @Test
    public void todaysLogIsInTheZipOfToday() throws Exception {
        new Util(context).extractLogToFile("printer_simulado", "printLine ok");

        // The same start and end date selects only today's log.
        File zip = printerLog.logDate(hoje, hoje);

        try (ZipInputStream entries = new ZipInputStream(new FileInputStream(zip))) {
            // Only the first entry is read; its name ends like the file the second test creates by
            // hand.
            assertTrue(entries.getNextEntry().getName().endsWith("_printer.txt"));
            // readAllBytes on a ZipInputStream stops at the end of the current entry.
            String log = new String(entries.readAllBytes(), StandardCharsets.UTF_8);
            // Each line joins the module and the message with " : ".
            assertTrue(log.contains("printer_simulado : printLine ok"));
        }
        // A range with no logs gives null rather than an empty zip.
        assertNull(printerLog.logDate("01/01/2020", "31/12/2020"));
        // A date not in dd/MM/yyyy also gives null instead of throwing.
        assertNull(printerLog.logDate("2020-01-01", hoje));
    }

    @Test
    public void loggingDropsLogsOverThirtyDaysOld() throws Exception {
        // Robolectric's external storage has no LOG_PRINTER folder, so the logs go to Documents'
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOG_PRINTER");
        folder.mkdirs();
        File old = new File(folder, "20200101_printer.txt");
        Files.write(old.toPath(), "printLine ok\n".getBytes(StandardCharsets.UTF_8));
        // 40 × 24 × 60 × 60 × 1000 = 3,456,000,000, above the int limit of 2,147,483,647; the L
        // keeps the product in long.
        long fortyDaysAgo = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
        // logDate goes by modification time: this file, named for 2020, is found under the date
        // forty days ago.
        old.setLastModified(fortyDaysAgo);
        String dia = new SimpleDateFormat("dd/MM/yyyy").format(new Date(fortyDaysAgo));
        // Shows the old file is found before the cleanup, so the later null comes from its
        // removal.
        assertNotNull(printerLog.logDate(dia, dia));

        // Writing any log line runs the cleanup of logs older than thirty days.
        new Util(context).extractLogToFile("printer_simulado", "printStatus");

        assertNull(printerLog.logDate(dia, dia));
    }
}
