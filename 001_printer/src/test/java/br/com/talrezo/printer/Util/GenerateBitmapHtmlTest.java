package br.com.talrezo.printer.Util;

import static br.com.talrezo.printer.Util.UtilTest.darkPixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateBitmapHtmlTest {

    private final Util util = new Util(RuntimeEnvironment.getApplication());

    private Bitmap render(String html) {
        return util.generateBitmapHtml(html, 380, 10, 20);
    }

    private int dark(Bitmap bitmap) {
        return darkPixels(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Test
    public void markupShapesTheReceipt() {
        Bitmap plain = render("TOTAL");

        assertEquals(400, plain.getWidth());
        assertTrue(dark(render("<b>TOTAL</b>")) > dark(plain));
        assertTrue(render("<h1>TOTAL</h1>").getHeight() > plain.getHeight());
        assertTrue(render("<big>TOTAL</big>").getHeight() > render("<small>TOTAL</small>").getHeight());
        assertTrue(render("TOTAL<br>10,00").getHeight() > plain.getHeight());
    }
}
