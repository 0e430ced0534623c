/*
 * Picks and builds the IPrinter for the device the code runs on. getPrinter creates a
 * PrinterFactory holding the Context. factoryPrint asks getPrinterModuleName for a module key
 * derived from Build.MODEL through EnumPos, looks up the implementation class name in the static
 * modules map, loads that class by reflection and calls its Context constructor. Any reflective
 * failure ends as an IllegalArgumentException, and models not listed in EnumPos fall back to the
 * simulated printer module.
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

public class PrinterManager {

    /**
     * Maps each module key to the fully qualified IPrinter class name and is frozen as
     * unmodifiable after the static block. Each key that getPrinterModuleName can return has an
     * entry here, so the lookup in factoryPrint always finds a class name, though that class must
     * also be present at runtime.
     */
    private final static Map<String, String> modules;

    static {
        Map<String, String> aMap = new HashMap<>();
        aMap.put("printer_verifone", "br.com.talrezo.printer_verifone.PrinterVerifone");
        aMap.put("printer_simulado", "br.com.talrezo.printersimulado.PrinterSimulado");
        aMap.put("printer_gpos700", "br.com.talrezo.printer_gertec.PrinterGPOS700");
        aMap.put("printer_gpos720", "br.com.talrezo.printer_gertec.PrinterGPOS720");
        aMap.put("printer_gpos760", "br.com.talrezo.printer_gertec.PrinterGPOS760");
        aMap.put("printer_n910", "br.com.talrezo.printer_newland.PrinterN910");
        aMap.put("printer_ep5855", "br.com.talrezo.printer_elgin.PrinterEP5855");
        aMap.put("printer_x990", "br.com.talrezo.printer_verifoneX990.PrinterX990");
        aMap.put("printer_ingenico", "br.com.talrezo.printer_ingenico.PrinterA8");
        aMap.put("printer_pax", "br.com.talrezo.printer_pax.PrinterA920");
        aMap.put("printer_newpos", "br.com.talrezo.printer_newpos.PrinterNewpos");
        aMap.put("printer_sunmi", "br.com.talrezo.printer_sunmi.PrinterSunmi");
        modules = Collections.unmodifiableMap(aMap);
    }

    private static class PrinterFactory {

        private Context context;

        PrinterFactory(Context context){
            this.context = context;
        }

        private IPrinter factoryPrint() {
            try {
                String module = getPrinterModuleName();
                Log.d("PrinterManager", module);
                String className = modules.get(module);
                Log.d("PrinterManager", "className: " + className);
                Class<?> clazz = Class.forName(className);

                // getConstructor finds only a public constructor with exactly one Context
                // parameter; a class without one raises NoSuchMethodException.
                Constructor<?> constructor = clazz.getConstructor(Context.class);
                Log.d("PrinterManager", "constructor ok!");
                // A null context is only logged and is still handed to the constructor.
                if (context == null)
                    Log.d("PrinterManager", "context is null!");
                // A class that does not implement IPrinter fails this cast with
                // ClassCastException, which none of the catch blocks below handles.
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

        /**
         * Normalizes the model string and maps it to a module key. For example, a model of
         * "GPOS-700 X" becomes "GPOS700X", matches EnumPos.GPOS700X and yields "printer_gpos700".
         * A model not listed in EnumPos becomes "DEFAULT" and yields "printer_simulado".
         */
        private String getPrinterModuleName() {

            // Modelo do aparelho sem espaços, hífens e sublinhados
            String terminal = Build.MODEL.replace(" ", "");
            terminal = terminal.replace("-", "").replace("_", "");
            Log.d("[TERMINAL]", terminal);
            //Essa verificacao basicamente é se o terminal está na lista definida em EnumPos
            if (!EnumPos.existeIntegracao(terminal)) {
                // Every namePos equals its constant's name, so setting DEFAULT here keeps
                // EnumPos.valueOf below from receiving an unknown name; the match is exact and
                // case-sensitive.
                terminal = "DEFAULT";
            }

            Log.d("[MODELO]", terminal);
            String printerModuleName = "printer_simulado";

            try {
                switch (EnumPos.valueOf(terminal)) {
                    case GPOS700:
                    case GPOS700X:
                    case GPOS780:
                        printerModuleName = "printer_gpos700";
                        break;

                    case GPOS720:
                        printerModuleName = "printer_gpos720";
                        break;

                    case A920:
                        printerModuleName = "printer_pax";
                        break;

                    case APOSA8OVS:
                        printerModuleName = "printer_ingenico";
                        break;

                    case VerifoneCarbon10:
                        printerModuleName = "printer_verifone";
                        break;

                    case N910:
                        printerModuleName = "printer_n910";
                        break;

                    // WIZARPOSQ2 shares the EP5855 printer module.
                    case WIZARPOSQ2:
                    case EP5855:
                        printerModuleName = "printer_ep5855";
                        break;

                    case X990:
                        printerModuleName = "printer_x990";
                        break;

                    case NEW9220:
                        printerModuleName = "printer_newpos";
                        break;
                    case P3HB:
                    case P3H:
                    case P2A11:
                    case P3MIXB:
                        printerModuleName = "printer_sunmi";
                        break;
                    case GPOS760:
                    case GPOS790:
                        printerModuleName = "printer_gpos760";
                        break;

                    // Only EnumPos.DEFAULT reaches this branch, as every other constant has a case
                    // above.
                    default:
                        printerModuleName = "printer_simulado";
                        break;
                }
            } catch (IllegalArgumentException ex) {
                terminal = "DEFAULT";
                printerModuleName = "printer_simulado";
            }

            return printerModuleName;
        }
    }

    private PrinterManager() {
    }

    /**
     * Builds a new factory and a new printer instance on every call, and throws
     * IllegalArgumentException when the chosen class cannot be loaded or constructed.
     */
    public static IPrinter getPrinter(Context context, String printerModule) throws Exception {
        return new PrinterFactory(context).factoryPrint();

    }
}
