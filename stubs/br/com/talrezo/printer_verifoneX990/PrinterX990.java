// Device stand-in for the printer of the Verifone X990 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_verifoneX990;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterX990 extends PrinterSimulado {

    public PrinterX990(Context context) {
        super(context);
    }
}
