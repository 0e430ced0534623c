package br.com.talrezo.printer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {

    @Test
    public void unknownModelGetsTheSimulatedPrinter() throws Exception {
        IPrinter printer = PrinterManager.getPrinter(RuntimeEnvironment.getApplication(), null);

        assertEquals("br.com.talrezo.printersimulado.PrinterSimulado", printer.getClass().getName());
    }
}
