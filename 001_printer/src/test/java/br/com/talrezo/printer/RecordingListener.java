package br.com.talrezo.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each outcome a printer reports: "onSuccess" or the PrinterError's name.
 */
public class RecordingListener implements IPrinterListener {

    /**
     * Kept in call order, so a test compares the whole list at once.
     */
    public final List<String> outcomes = new ArrayList<>();

    @Override
    public void onSuccess() {
        outcomes.add("onSuccess");
    }

    @Override
    public void onError(PrinterError errorCode) {
        outcomes.add(errorCode.name());
    }
}
