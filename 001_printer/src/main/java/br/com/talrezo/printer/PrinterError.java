/*
 * Failure kinds reported to IPrinterListener.onError when a printer call fails.
 */
package br.com.talrezo.printer;

public enum PrinterError {
    NO_PAPER,
    UNREADY,
    OVERHEAT,
    PARAM_ERROR,
    ERROR;
}
