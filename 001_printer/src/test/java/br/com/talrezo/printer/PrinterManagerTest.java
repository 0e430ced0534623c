/*
 * Checks that PrinterManager picks the printer class from Build.MODEL, which ShadowBuild sets
 * before each lookup. Class names are compared as strings, and any model the manager does not
 * recognise must get the simulated printer.
 */
package br.com.talrezo.printer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    /**
     * Changes the model for the running test and returns the class name of the printer chosen for
     * it.
     */
    private String printerFor(String model) throws Exception {
        ShadowBuild.setModel(model);
        return PrinterManager.getPrinter(RuntimeEnvironment.getApplication(), null).getClass().getName();
    }

    @Test
    public void theTerminalModelPicksThePrinterModule() throws Exception {
        assertEquals("br.com.talrezo.printer_gertec.PrinterGPOS700", printerFor("GPOS 700-X"));
        assertEquals("br.com.talrezo.printer_gertec.PrinterGPOS760", printerFor("GPOS_790"));
        assertEquals("br.com.talrezo.printer_elgin.PrinterEP5855", printerFor("WIZARPOSQ2"));
        assertEquals("br.com.talrezo.printer_sunmi.PrinterSunmi", printerFor("P3H"));
        assertEquals("br.com.talrezo.printer_pax.PrinterA920", printerFor("A920"));
        // Robolectric's own model, like any model EnumPos does not list
        assertEquals("br.com.talrezo.printersimulado.PrinterSimulado", printerFor("robolectric"));
        // Matching is exact on the model string: "gpos700", lower case with no space, is not taken
        // as "GPOS 700-X".
        assertEquals("br.com.talrezo.printersimulado.PrinterSimulado", printerFor("gpos700"));
    }
}
