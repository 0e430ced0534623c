/*
 * Chooses and creates the printer driver for the device the app runs on. getPrinter builds a
 * PrinterFactory, whose factoryPrint asks getPrinterModuleName for a module key derived from
 * Build.MODEL. It then looks that key up in the static modules table and loads the mapped class by
 * reflection through its public constructor taking a Context. Models without a known integration
 * fall back to the simulated printer module, and reflective failures surface as an
 * IllegalArgumentException.
 */
package br.com.talrezo.printer;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import br.com.talrezo.printer.Util.EnumPos;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe que gerencia a impressora do aparelho
 *
 * <p>Define a impressora compatível automaticamente a partir do
 * modelo do aparelho
 */
public class PrinterManager {
    /**
     * Maps each module key to the fully qualified class name of its driver; every key
     * getPrinterModuleName can return has an entry here, so the lookup in factoryPrint finds a
     * class name.
     */
    private final static Map<String, String> modules;
    static {
        Map<String, String> map = new HashMap<>();
        map.put("printer_verifone", "br.com.talrezo.printer_verifone.PrinterVerifone");
        map.put("printer_simulado", "br.com.talrezo.printersimulado.PrinterSimulado");
        map.put("printer_gpos700", "br.com.talrezo.printer_gertec.PrinterGPOS700");
        map.put("printer_gpos720", "br.com.talrezo.printer_gertec.PrinterGPOS720");
        map.put("printer_n910", "br.com.talrezo.printer_newland.PrinterN910");
        map.put("printer_ep5855", "br.com.talrezo.printer_elgin.PrinterEP5855");
        map.put("printer_x990", "br.com.talrezo.printer_verifoneX990.PrinterX990");
        map.put("printer_ingenico", "br.com.talrezo.printer_ingenico.PrinterA8");
        map.put("printer_pax", "br.com.talrezo.printer_pax.PrinterA920");
        map.put("printer_newpos", "br.com.talrezo.printer_newpos.PrinterNewpos");
        map.put("printer_sunmi", "br.com.talrezo.printer_sunmi.PrinterSunmi");
        // Wrapped as unmodifiable so the table stays fixed after class initialisation.
        modules = Collections.unmodifiableMap(map);
    }

    private static class PrinterFactory {

        /**
         * Holds the Context handed to the driver constructor; a new factory is built for each
         * getPrinter call.
         */
        private Context context;

        PrinterFactory(Context ctx){
            this.context = ctx;
        }

        /**
         * Driver classes are loaded by name at run time, so each must have a public constructor
         * taking a single Context and must implement IPrinter. The five reflective exceptions all
         * become the same IllegalArgumentException after logging, so callers can tell a missing
         * class from a failing constructor only through the log.
         */
        private IPrinter factoryPrint(){
            IPrinter ptr;
            try {
                String module = this.getPrinterModuleName();
                Log.d("PrinterManager", module);
                final String className = PrinterManager.modules.get(module);
                Log.d("PrinterManager", "className: " + className);
                final Class<?> cl = Class.forName(className);
                final Constructor<?> cons = cl.getConstructor(Context.class);
                Log.d("PrinterManager", "constructor ok!");
                // A null context is only logged, not rejected; it is still passed to the driver
                // constructor.
                if (context == null) {
                    Log.d("PrinterManager", "context is null!");
                }
                // The cast is outside the caught exceptions, so a mapped class that does not
                // implement IPrinter throws ClassCastException.
                ptr = (IPrinter)cons.newInstance(context);
                Log.d("PrinterManager", "instance ok!");
            } catch(ClassNotFoundException ex) {
                Log.d("PrinterManager", "class not found");
                ex.printStackTrace();
                throw new IllegalArgumentException("A impressora desejada não existe!");
            } catch (NoSuchMethodException e) {
                Log.d("PrinterManager", "constructor not found");
                e.printStackTrace();
                throw new IllegalArgumentException("A impressora desejada não existe!");
            } catch (IllegalAccessException e) {
                Log.d("PrinterManager", "illegal access: " + e.getMessage());
                e.printStackTrace();
                throw new IllegalArgumentException("A impressora desejada não existe!");
            } catch (InstantiationException e) {
                Log.d("PrinterManager", "instantiation: " + e.getMessage());
                e.printStackTrace();
                throw new IllegalArgumentException("A impressora desejada não existe!");
            } catch (InvocationTargetException e) {
                // Wraps exceptions thrown inside the driver's own constructor.
                Log.d("PrinterManager", "invocation target: " + e.getMessage());
                e.printStackTrace();
                throw new IllegalArgumentException("A impressora desejada não existe!");
            }
            return ptr;
        }


        /**
         * Resgata o nome do módulo de impressora a partir do Build.MODEL do dispositivo
         */
        private String getPrinterModuleName() {
            // Spaces and hyphens are stripped so the model can match an EnumPos name; for example
            // "Verifone Carbon 10" becomes "VerifoneCarbon10" and selects printer_verifone.
            String terminal = Build.MODEL;
            terminal = terminal.replace(" ", "");
            terminal = terminal.replace("-", "");

            Log.d("[TERMINAL]", terminal);

            // Models with no matching EnumPos name are replaced by "DEFAULT" before valueOf, which
            // leads to the simulated printer in the default branch.
            if (!EnumPos.existeIntegracao(terminal)) {
                terminal = "DEFAULT";
            }

            Log.d("[MODELO]", terminal);

            EnumPos enumTerminal;
            // Starts at the simulated module so a path that sets nothing below still yields a key
            // present in modules.
            String printerModuleName = "printer_simulado";

            try {
                enumTerminal = EnumPos.valueOf(terminal);
                switch (enumTerminal) {

                    case A920:
                        printerModuleName = "printer_pax";
                        break;

                    case APOSA8OVS:
                        printerModuleName = "printer_ingenico";
                        break;

                    case VerifoneCarbon10:
                        printerModuleName = "printer_verifone";
                        break;

                    // Three models share the GPOS700 driver.
                    case GPOS700X:
                    case GPOS700:
                    case GPOS780:
                        printerModuleName = "printer_gpos700";
                        break;

                    case GPOS720:
                        printerModuleName = "printer_gpos720";
                        break;

                    case N910:
                        printerModuleName = "printer_n910";
                        break;

                    case EP5855:
                    case WIZARPOSQ2:
                        // Wizarpos q2 usa a biblioteca do elgin
                        printerModuleName = "printer_ep5855";
                        break;

                    case X990:
                        printerModuleName = "printer_x990";
                        break;

                    case NEW9220:
                         printerModuleName = "printer_newpos";
                         break;

                    case P3HB:
                         printerModuleName = "printer_sunmi";
                         break;

                    // Among the current constants only DEFAULT has no case of its own and lands
                    // here.
                    default:
                        printerModuleName = "printer_simulado";
                        break;
                }

            } catch (IllegalArgumentException ex) {
                // valueOf throws IllegalArgumentException for a name with no constant; catching it
                // keeps the fallback to the simulated printer instead of propagating the error.
                terminal = "DEFAULT";
                printerModuleName = "printer_simulado";
            }
            return printerModuleName;
        }
    }

    /**
     * Private so the class is used only through the static getPrinter.
     */
    private PrinterManager(){
    }

    /**
     * Each call constructs a new driver instance through a fresh factory.
     */
    public static IPrinter getPrinter(Context context, String printerModule) throws Exception {
        PrinterFactory factory = new PrinterFactory(context);
        return factory.factoryPrint();
    }
}
