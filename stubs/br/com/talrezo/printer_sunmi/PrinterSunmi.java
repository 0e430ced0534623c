// Device stand-in for the printer of the Sunmi P2 and P3 terminals, whose SDK can't be had here: prints as the simulated printer does.
package br.com.talrezo.printer_sunmi;

import android.content.Context;

import br.com.talrezo.printersimulado.PrinterSimulado;

public class PrinterSunmi extends PrinterSimulado {

    public PrinterSunmi(Context context) {
        super(context);
    }
}
