/*
 * Lists three symbol codes that callers can choose between; the constants carry no data of their
 * own.
 */
package br.com.talrezo.printer.enums;

public enum PrinterSymbolCode {
    CODESYMB_128,
    CODESYMB_ITF,
    CODESYMB_QRCODE
}
