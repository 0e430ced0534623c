// Device stand-in for the printer of the Gertec GPOS720 terminal, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_gertec;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterGPOS720 extends PrinterSimulado {

    public PrinterGPOS720(Context context) {
        super(context);
    }
}
