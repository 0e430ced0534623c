/*
 * Packs the printer log files whose last-modified day falls within an inclusive date range into a
 * zip in the app's private files area. logDate delegates to getArquivosLog, which parses the two
 * dd/MM/yyyy bounds and lists the LOG_PRINTER folder on external storage. It copies each matching
 * file into log.zip and returns that zip. It returns null when nothing matched or when a parse or
 * I/O error occurred.
 */
package br.com.talrezo.printer.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Classe responsável por compactar os arquivos de log da impressora de um período
 */
public class PrinterLog {

    private Context context;

    public PrinterLog(Context context) {
        this.context = context;
    }

    public File logDate(String inicio, String fim) {
        return getArquivosLog(inicio, fim);
    }

    private File getArquivosLog(String inicio, String fim) {
        try {
            int contador = 0;

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date dataInicial = dateFormat.parse(inicio);
            Date dataFinal = dateFormat.parse(fim);

            // Reformatting normalises the bounds to a two-digit day and month, so the string
            // equality checks below match the strings produced from file timestamps.
            inicio = dateFormat.format(dataInicial);
            fim = dateFormat.format(dataFinal);

            String caminho = Environment.getExternalStorageDirectory() + File.separator + "LOG_PRINTER" + File.separator;

            File folder = new File(caminho);
            File[] files = folder.listFiles();
            // Pasta de log inexistente: nenhum arquivo a compactar
            if (files == null) {
                files = new File[0];
            }

            // MODE_PRIVATE replaces any previous log.zip. The zip is written even when no file
            // matches, though null is returned in that case.
            try (FileOutputStream fout = context.openFileOutput("log.zip", Context.MODE_PRIVATE);
                 ZipOutputStream zos = new ZipOutputStream(fout)) {

                for (int i = 0; i < files.length; i++) {

                    // Formatting and then reparsing drops the time of day and leaves midnight of
                    // the file's day, so the comparisons work by calendar day.
                    String fileDate = dateFormat.format(new Date(files[i].lastModified()));

                    Date data = dateFormat.parse(fileDate);

                    // Together, the two tests include files dated on either bound or strictly
                    // between them.
                    if (dataInicial.before(data) || fileDate.equals(inicio)) {
                        if (dataFinal.after(data) || fileDate.equals(fim)) {
                            contador++;
                            byte[] buffer = new byte[1024];
                            try (FileInputStream fis = new FileInputStream(files[i])) {
                                zos.putNextEntry(new ZipEntry(files[i].getName()));
                                int length;
                                // Copies in 1024-byte chunks until read reports end of stream.
                                while ((length = fis.read(buffer)) > 0) {
                                    zos.write(buffer, 0, length);
                                }
                                zos.closeEntry();
                            }
                        }
                    }

                }
            }

            if (contador == 0) {
                return null;
            }

            // Points to the same file that openFileOutput wrote, inside getFilesDir.
            return new File(context.getFilesDir().getPath(), "log.zip");

        } catch (ParseException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }


}
