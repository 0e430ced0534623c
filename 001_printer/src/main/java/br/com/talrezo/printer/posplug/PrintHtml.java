/*
 * Keeps the HTML receipt given at construction and renders it into a Bitmap of the requested size
 * through Util, re-rendering on each call.
 */
package br.com.talrezo.printer.posplug;

import android.graphics.Bitmap;

import br.com.talrezo.printer.Util.Util;

public class PrintHtml {

    private String comprovanteHtml;
    private Util util;


    public PrintHtml(String comprovanteHtml) {
        this.comprovanteHtml = comprovanteHtml;
        util = new Util();
    }

    public Bitmap htmlToString(int size){
        return util.generatePrintBitmapHtml(comprovanteHtml,size);
    }
}
