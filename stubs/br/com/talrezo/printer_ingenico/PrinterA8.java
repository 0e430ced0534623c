// Device stand-in for the printer of the Ingenico APOS A8 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_ingenico;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterA8 extends PrinterSimulado {

    public PrinterA8(Context context) {
        super(context);
    }
}
