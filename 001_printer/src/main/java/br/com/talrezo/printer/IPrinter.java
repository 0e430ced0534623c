/*
 * Declares the operations a printer backend provides: text lines, bitmaps, form feed, HTML, status
 * and bar or QR codes; each call receives a non-null IPrinterListener for its outcome.
 */
package br.com.talrezo.printer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

public interface IPrinter {
    void printLine(String line, @NonNull IPrinterListener listener);

    void printImage(Bitmap bitmap, @NonNull IPrinterListener listener);

    void printFormFeed(@NonNull IPrinterListener listener);

    void printHtml(String msgHtml, @NonNull IPrinterListener listener);

    void printStatus(@NonNull IPrinterListener listener);

    void printSymbolCode(String barCode, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener);
}
