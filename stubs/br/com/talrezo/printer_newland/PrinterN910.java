// Device stand-in for the printer of the Newland N910 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_newland;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterN910 extends PrinterSimulado {

    public PrinterN910(Context context) {
        super(context);
    }
}
