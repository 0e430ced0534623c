// Device stand-in for the printer of the Verifone Carbon 10 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_verifone;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterVerifone extends PrinterSimulado {

    public PrinterVerifone(Context context) {
        super(context);
    }
}
