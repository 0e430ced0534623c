/*
 * Static front end that forwards print requests to the IPrinter stored by iniciaModuloPrinter and
 * passes the shared listener on each call. iniciaModuloPrinter must run first. Until then both
 * fields are null, so form feed and status throw, while the image and line calls only print a
 * stack trace. Every static method returns 0, so the return value never reports an outcome.
 */
package br.com.talrezo.printer.posplug;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;

public class Print {
    private static IPrinter iPrinter;
    private static IPrinterListener iListener;
    private PrintHtml printHtml;

    public static void iniciaModuloPrinter(IPrinter printer, IPrinterListener listener){
        iPrinter = printer;
        iListener = listener;
    }

    public static int iPrintFormFeed(){
        iPrinter.printFormFeed(iListener);
        return 0;
    }

    public static int iPrintImage(String nomeArquivo){
        try {
            // A file that can't be decoded yields a null Bitmap that is still passed to the printer.
            Bitmap bmpImg = BitmapFactory.decodeFile(nomeArquivo);
            iPrinter.printImage(bmpImg,iListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static int iPrintImage(byte[] bmp){
        try {
            // A null array throws here and is swallowed, so nothing is printed.
            Bitmap bmpImg = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
            iPrinter.printImage(bmpImg,iListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static int iPrintLine(byte[] line){
        try {
            // ISO-8859-1 maps each byte to one char, so any byte array decodes without error.
            iPrinter.printLine(new String(line,"ISO-8859-1"), iListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike the other methods this is an instance method, and it replaces the printHtml field on
     * each call.
     */
    public Bitmap printHtml(String comprovante, int size){
        printHtml = new PrintHtml(comprovante);
        return printHtml.htmlToString(size);
    }

    public static int iPrintStatus(){
        iPrinter.printStatus(iListener);
        return 0;
    }
}
