// Device stand-in for the printer of the Gertec GPOS700, GPOS700X and GPOS780 terminals, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_gertec;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterGPOS700 extends PrinterSimulado {

    public PrinterGPOS700(Context context) {
        super(context);
    }
}
