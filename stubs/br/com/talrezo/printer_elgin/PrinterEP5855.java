// Device stand-in for the printer of the Elgin EP5855 and Wizarpos Q2 terminals, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_elgin;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterEP5855 extends PrinterSimulado {

    public PrinterEP5855(Context context) {
        super(context);
    }
}
