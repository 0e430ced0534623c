/*
 * Gathers log files whose last-modified day falls inside a dd/MM/yyyy date range into a single zip
 * in the app's private storage. The public logDate hands off to getArquivosLog. That method parses
 * the bounds and picks a LOG_PRINTER folder on external storage, falling back to the public
 * Documents folder when the first is not writable. It then streams each matching file into
 * log.zip. The caller gets that zip as a File, or null when no file matched or a parse or IO error
 * occurred.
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

public class PrinterLog {

    private Context context;

    public PrinterLog(Context context) {
        this.context = context;
    }

    public File logDate(String dataInicio, String dataFim) {
        return getArquivosLog(dataInicio, dataFim);
    }

    private File getArquivosLog(String dataInicio, String dataFim) {
        try {
            int contador = 0;

            // Parsing and then formatting each bound gives the exact text used for file dates, so
            // the equals checks below match even when the input lacks zero-padding.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date dataInicial = dateFormat.parse(dataInicio);
            Date dataFinal = dateFormat.parse(dataFim);

            dataInicio = dateFormat.format(dataInicial);
            dataFim = dateFormat.format(dataFinal);

            String caminho = Environment.getExternalStorageDirectory() + File.separator + "LOG_PRINTER"
                    + File.separator;
            File folder = new File(caminho);
            // A folder that does not exist also reports canWrite false, so a missing first folder
            // leads to the fallback as well.
            if (!folder.canWrite()) {
                caminho = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                        + File.separator + "LOG_PRINTER" + File.separator;
                folder = new File(caminho);
            }

            File[] arquivosLog = folder.listFiles();
            // Pasta inexistente ou ilegível: nenhum arquivo de log
            if (arquivosLog == null) {
                arquivosLog = new File[0];
            }

            // MODE_PRIVATE replaces any earlier log.zip, and the archive is written even when
            // nothing matches, so only contador decides whether it is returned.
            try (FileOutputStream outputStream = context.openFileOutput("log.zip", Context.MODE_PRIVATE);
                 ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
                for (int i = 0; i < arquivosLog.length; i++) {
                    // Formatting and then parsing the modification time drops the time of day, so
                    // files compare by calendar day only.
                    String arquivoAtual = dateFormat.format(new Date(arquivosLog[i].lastModified()));
                    Date dataArquivoAtual = dateFormat.parse(arquivoAtual);
                    // before and after are strict, so the equals checks make both ends of the
                    // range inclusive.
                    if ((dataInicial.before(dataArquivoAtual) || arquivoAtual.equals(dataInicio)) && (dataFinal.after(dataArquivoAtual)
                            || arquivoAtual.equals(dataFim))) {
                        contador++;
                        byte[] buffer = new byte[1024];
                        try (FileInputStream inputStream = new FileInputStream(arquivosLog[i])) {
                            int tamanho;
                            zipOutputStream.putNextEntry(new ZipEntry(arquivosLog[i].getName()));
                            while ((tamanho = inputStream.read(buffer)) > 0) {
                                zipOutputStream.write(buffer, 0, tamanho);
                            }
                            zipOutputStream.closeEntry();
                        }
                    }
                }
            }

            // An empty zip was still written, but callers see null just as they do for errors.
            if (contador == 0) {
                return null;
            }

            return new File(context.getFilesDir().getPath(), "log.zip");

        } catch (ParseException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
