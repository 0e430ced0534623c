/*
 * Picks a printer driver for the terminal the app runs on and builds it by reflection. getPrinter
 * creates a PrinterFactory, whose factoryPrint asks getPrinterModuleName for a module key derived
 * from the device model string. It then looks that key up in the static modules map to get a fully
 * qualified class name, loads that class and calls its public constructor that takes a Context. A
 * terminal whose model is not listed in EnumPos ends up with the printer_simulado module.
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
 * Classe responsável por gerenciar a impressora, para retornar
 * a com o modelo do pos utilizado
 *
 */
public class PrinterManager {

    /**
     * Maps each module key to an implementation class name. It is built once in the static block
     * and wrapped read-only, so every key returned by getPrinterModuleName must appear here or the
     * lookup yields null.
     */
    private static final Map<String, String> modules;

    static {
        Map<String, String> modulesMap = new HashMap<>();
        modulesMap.put("printer_verifone", "br.com.talrezo.printer_verifone.PrinterVerifone");
        modulesMap.put("printer_simulado", "br.com.talrezo.printersimulado.PrinterSimulado");
        modulesMap.put("printer_gpos700", "br.com.talrezo.printer_gertec.PrinterGPOS700");
        modulesMap.put("printer_n910", "br.com.talrezo.printer_newland.PrinterN910");
        modulesMap.put("printer_ep5855", "br.com.talrezo.printer_elgin.PrinterEP5855");
        modulesMap.put("printer_x990", "br.com.talrezo.printer_verifoneX990.PrinterX990");
        modulesMap.put("printer_ingenico", "br.com.talrezo.printer_ingenico.PrinterA8");
        modulesMap.put("printer_pax", "br.com.talrezo.printer_pax.PrinterA920");
        modules = Collections.unmodifiableMap(modulesMap);
    }

    /**
     * Holds the Context only to pass it to the chosen printer constructor.
     */
    private static class PrinterFactory {

        private Context context;

        PrinterFactory(Context context) {
            this.context = context;
        }


        private IPrinter factoryPrint() {
            try {
                String module = getPrinterModuleName();
                Log.d("PrinterManager", module);
                String className = modules.get(module);
                Log.d("PrinterManager", "className: " + className);
                // Each target class needs a public constructor with exactly one Context parameter.
                // getConstructor does not find non-public constructors, and that case ends in
                // NoSuchMethodException.
                Class<?> printerClass = Class.forName(className);
                Constructor<?> constructor = printerClass.getConstructor(Context.class);
                Log.d("PrinterManager", "constructor ok!");
                // A null context is only logged, not rejected, and it is still passed to the
                // constructor.
                if (context == null) {
                    Log.d("PrinterManager", "context is null!");
                }
                IPrinter printer = (IPrinter) constructor.newInstance(context);
                Log.d("PrinterManager", "instance ok!");
                return printer;
            } catch (ClassNotFoundException ex) {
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
                Log.d("PrinterManager", "invocation target: " + e.getMessage());
                e.printStackTrace();
                throw new IllegalArgumentException("A impressora desejada não existe!");
            }
        }

        private String getPrinterModuleName() {
            String nomePOS = null;
            // Get POS
            String terminal = Build.MODEL.replace(" ", "");
            terminal = terminal.replace("-", "");

            // Unknown models are mapped to DEFAULT, which the switch sends to the simulated
            // printer.
            if (!EnumPos.existeIntegracao(terminal)) {
                nomePOS = "DEFAULT";
            } else {
                nomePOS = terminal;
            }
            Log.d("[MODELO]", nomePOS);

            String printerModuleName = "printer_simulado";


            try {

                // Each namePos equals its constant name, so a model accepted by existeIntegracao
                // is also found by valueOf. The catch keeps the simulated module if valueOf ever
                // rejects the name.
                switch (EnumPos.valueOf(nomePOS)) {
                    case N910:
                        printerModuleName = "printer_n910";
                        break;
                    case GPOS700:
                    case GPOS700X:
                    case GPOS780:
                        printerModuleName = "printer_gpos700";
                        break;
                    case EP5855:
                    case WIZARPOSQ2:
                        printerModuleName = "printer_ep5855";
                        break;
                    case APOSA8OVS:
                        printerModuleName = "printer_ingenico";
                        break;
                    case A920:
                        printerModuleName = "printer_pax";
                        break;
                    case X990:
                        printerModuleName = "printer_x990";
                        break;
                    case VerifoneCarbon10:
                        printerModuleName = "printer_verifone";
                        break;
                    // Reached by DEFAULT, the only constant without its own case.
                    default:
                        printerModuleName = "printer_simulado";
                        break;
                }

            } catch (IllegalArgumentException ile) {
                nomePOS = "DEFAULT";
                printerModuleName = "printer_simulado";
            }

            return printerModuleName;
        }


    }

    /**
     * The class is used only through its static method, so it has no instances.
     */
    private PrinterManager() {
    }


    /**
     * Cria uma instância de IPrinter
     *
     * @param printerModule - nome do modulo da impressora
     * @return IPrinter
     */
    public static IPrinter getPrinter(Context context, String printerModule) throws Exception {
        // A new factory is built on each call, so every call loads the class reflectively and
        // returns a fresh printer instance.
        return new PrinterFactory(context).factoryPrint();
    }


}
