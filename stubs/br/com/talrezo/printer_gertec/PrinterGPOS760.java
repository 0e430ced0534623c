// Device stand-in for the printer of the Gertec GPOS760 and GPOS790 terminals, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_gertec;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterGPOS760 extends PrinterSimulado {

    public PrinterGPOS760(Context context) {
        super(context);
    }
}
