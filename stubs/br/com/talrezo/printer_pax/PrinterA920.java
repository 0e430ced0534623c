// Device stand-in for the printer of the PAX A920 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_pax;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterA920 extends PrinterSimulado {

    public PrinterA920(Context context) {
        super(context);
    }
}
