/*
 * Receives the outcome of one printer call: success, or a PrinterError.
 */
package br.com.talrezo.printer;

public interface IPrinterListener {

    void onSuccess();

    void onError(PrinterError errorCode);
}
