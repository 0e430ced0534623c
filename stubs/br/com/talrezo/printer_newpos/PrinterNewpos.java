// Device stand-in for the printer of the NewPOS 9220 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_newpos;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterNewpos extends PrinterSimulado {

    public PrinterNewpos(Context context) {
        super(context);
    }
}
