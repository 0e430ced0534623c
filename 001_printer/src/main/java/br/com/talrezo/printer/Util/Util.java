/*
 * Turns receipt text into printer-ready RGB_565 bitmaps and provides helpers for that job: loading
 * and scaling images, trimming fixed-column receipt text, mapping printer return codes to
 * PrinterError, stacking and encoding bitmaps, saving them, and appending to a daily log file. The
 * main path is generateBitmapHtml. It parses the markup with Jsoup, reformats it with HtmlUtil,
 * gives reverse blocks their own rows with adicionaQuebraLinha, expands tab tags with
 * verificaTabs, and then cuts the text into rows at each "<br>". Each row or fragment is drawn by
 * obtemBitmap, which renders text through Html.fromHtml and StaticLayout, or loads an <img> file
 * through parseFileToBitmap and scales it with resizeBitmap. The context field is the only state
 * shared between calls, and saveBitmap and parseFileToBitmap read it.
 */
package br.com.talrezo.printer.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import br.com.talrezo.printer.PrinterError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Util {

	/**
	 * Stays null when the no-argument constructor is used, so saveBitmap and parseFileToBitmap
	 * need an instance built with a Context, or they fail with a NullPointerException.
	 */
	private Context context;

	public Util() {

	}

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * Convert String to bitmap
	 * 
	 * @return bitmap
	 */
	public Bitmap generatePrintBitmap(String testeString) {
		// Fixed geometry: the text wraps at 360 px, centred, and its bitmap is drawn at (10, 5) on
		// a 380 px wide canvas whose height is the text height plus 100. Text 48 px tall gives a
		// 380 x 148 result, with the text spanning x 10 to 370.
		int receiptWidth = 380;
		int textMargin = 10;
		int bitmapHeight = 100;
		int yPosition = 5;
		// Create a bitmap of view
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(20);
		textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		// A StaticLayout reports the width it was given, so the text bitmap below is always 360 px
		// wide, however short the string is.
		StaticLayout staticLayout = new StaticLayout(testeString, textPaint, 360, Layout.Alignment.ALIGN_CENTER, 1.0f,
				0.0f, false);
		Bitmap textBitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas textCanvas = new Canvas(textBitmap);
		textCanvas.drawColor(Color.WHITE);
		staticLayout.draw(textCanvas);
		// Get the final Height of bitmap
		bitmapHeight = bitmapHeight + textBitmap.getHeight();
		// Create a new updated bitmap
		Bitmap fullBitmap = Bitmap.createBitmap(receiptWidth, bitmapHeight, Bitmap.Config.RGB_565);
		Canvas fullCanvas = new Canvas(fullBitmap);
		fullCanvas.drawColor(Color.WHITE);
		// Draw the canvas on my created bitmap
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		fullCanvas.drawBitmap(textBitmap, textMargin, yPosition, paint);
		return fullBitmap;
	}
	/**
	 * Convert String to bitmap
	 * 
	 * @return bitmap
	 */
	public Bitmap generatePrintBitmap(String stringLine, int receiptWidth, int textMargin, int fontSize) throws IOException {
		int bitmapHeight = 0;
		int yPosition = 5;
		// The layout and text bitmap are receiptWidth + 16 wide, but the result is only
		// receiptWidth wide and the text is drawn at textMargin. With width 380 and margin 10, the
		// text bitmap spans x 10 to 406, so its rightmost 26 columns fall outside the result.
		int offset = 16;
		// Create a bitmap of view
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		StaticLayout staticLayout = new StaticLayout(stringLine, textPaint, receiptWidth + offset, Layout.Alignment.ALIGN_NORMAL, 1.0f,
				0.0f, false);
		Bitmap textBitmap = Bitmap.createBitmap(receiptWidth + offset, staticLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas textCanvas = new Canvas(textBitmap);
		textCanvas.drawColor(Color.WHITE);
		staticLayout.draw(textCanvas);
		// Get the final Height of bitmap
		bitmapHeight = textBitmap.getHeight();
		// Create a new updated bitmap
		Bitmap fullBitmap = Bitmap.createBitmap(receiptWidth, bitmapHeight, Bitmap.Config.RGB_565);
		Canvas fullCanvas = new Canvas(fullBitmap);
		fullCanvas.drawColor(Color.WHITE);
		// Draw the canvas on my created bitmap
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		fullCanvas.drawBitmap(textBitmap, textMargin, yPosition, paint);
		return fullBitmap;
	}
	
	/**
	 * Renders one fragment. An <img> fragment becomes a dithered image no wider than receiptWidth;
	 * any other fragment becomes text sized to its own width. The color argument selects
	 * black-on-white or, for Color.WHITE, white-on-black. Any exception is logged and turned into
	 * null, which generateBitmapHtml passes on as a null receipt.
	 */
	private Bitmap obtemBitmap( String text, int receiptWidth, int color, TextPaint textPaint) {
		try {
			if (text.contains("<img")) {
				int st = text.indexOf("src");
				if (st==-1)
					return null;
				// Takes the character right after "src=" as the quote and reads up to the next
				// one. For <img src="logo.png">, the quote is '"' and src is logo.png. This relies
				// on no spaces around '=' and on a quoted value.
				String qt = text.substring(st+4,st+5);
				String buffer = text.substring(st+5, text.length());
				String src = buffer.substring(0,buffer.indexOf(qt));
				// The path is tried as an asset first and then as a file. A missing file throws,
				// and an undecodable one yields null, which fails at getWidth; both end in the
				// catch below and return null.
				Bitmap image = parseFileToBitmap(new File(src));
				if (image.getWidth()>receiptWidth) {
					// The height shrinks by the same factor as the width: width 500 into 380
					// divides both by about 1.32.
					double factor = image.getWidth() / (double) receiptWidth;
					int newHeight = (int) (image.getHeight()/factor);
					image = resizeBitmap(image, receiptWidth, newHeight);
				}
				// The image, scaled or not, is run through Dithering.floydSteinberg before it is
				// returned.
				Dithering dither = new Dithering();
				image =dither.floydSteinberg(image);
				return image;
			}
			
			Spanned htmlFormatado = Html.fromHtml(text);
			StaticLayout buffLayout = new StaticLayout(htmlFormatado, textPaint, 700, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false);
			// The first layout at 700 px only measures the text. Summing its line widths gives the
			// width of the whole text on one line, so two lines of 650 and 250 px give 900, and
			// the second layout at 900 keeps the text unwrapped.
			int textWidth = 0;
			for (int i=0; i<buffLayout.getLineCount(); i++) {
				textWidth += buffLayout.getLineWidth(i);
			}
			
			// Sets the color on the caller's shared paint. Each text call sets it again here, so
			// one call's color does not carry over into the next layout.
			if (color == Color.WHITE ) {
				textPaint.setColor(Color.WHITE);
			}
			else {
				textPaint.setColor(Color.BLACK);
			}
			
			// Empty or blank text measures 0 px, and createBitmap rejects a zero width. The
			// exception is caught below, and the fragment yields null.
			StaticLayout staticLayout = new StaticLayout(htmlFormatado, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false);
			//verifica fundo do bitmap
			Bitmap textBitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.RGB_565);
			
			Canvas textCanvas = new Canvas(textBitmap);
			
			// The background is the inverse of the text color, so a reverse fragment is a black
			// block with white text.
			if (color == Color.WHITE ) {
				textCanvas.drawColor(Color.BLACK);
			}
			else {
				textCanvas.drawColor(Color.WHITE);
			}
			
			staticLayout.draw(textCanvas);

			return textBitmap;
		}
		catch (Exception ex) {
			// Swallowing the exception is what makes every failure, such as a missing image or an
			// empty layout, surface to callers only as null.
			Log.d("Error", ""+ex.getMessage());
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 
	 * @param htmlString
	 * @param receiptwidth setImprimibleWidth
	 * @param margin text margin
	 * @param fontSize
	 * @return the receipt, or null when a fragment can't be rendered (a missing image, or text that
	 * renders empty)
	 */
	public Bitmap generateBitmapHtml(String htmlString, int receiptwidth, int margin, int fontSize) {
		// HtmlUtil.formatHTMLTags turns the Jsoup document back into the string that all later
		// steps cut apart by plain text search.
		Document doc = Jsoup.parse(htmlString);
		HtmlUtil formatter = new HtmlUtil();
		htmlString = formatter.formatHTMLTags(doc);

		int height = 0;
		List<Bitmap> listbmp = new ArrayList<Bitmap>();
		TextPaint textPaint = new TextPaint();
		// One paint is shared by every fragment in the receipt. obtemBitmap changes its color, and
		// the drawing calls below reuse it.
		textPaint.setTextSize(fontSize);
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));

		// Surrounds every <reverse> block with "<br>", so each reverse block lands on a row of its
		// own and gets a black background across that whole row.
		htmlString = adicionaQuebraLinha(htmlString,"reverse");

		// Tab tags are turned into &nbsp; runs before splitting on "<br>", so they render as
		// fixed-width spaces in the monospace font.
		htmlString = verificaTabs(htmlString);

		// Each pass consumes one row: the text up to the next "<br>", or the rest of the string
		// when no "<br>" is left.
		while (htmlString.length() > 0) {
			int brIdx = htmlString.indexOf("<br>");
			if (brIdx == -1)
				brIdx = htmlString.length();

			String partial = htmlString.substring(0, brIdx);
			// An empty row, from "<br><br>", adds a null placeholder and fontSize of height. The
			// stacking loop advances by the same fontSize for a null, so "a<br><br>b" leaves one
			// blank line of fontSize px between a and b.
			if (partial.length() == 0) {
				height += fontSize;
				htmlString = htmlString.substring(brIdx + "<br>".length(), htmlString.length());
				listbmp.add(null);
				continue;
			}

			Rect textBounds = new Rect();
			textPaint.getTextBounds(partial, 0, partial.length(), textBounds);

			// Right-aligned fragments are placed leftwards from rx, and left-aligned and plain
			// fragments rightwards from lx. Both cursors restart at every row.
			int rx = receiptwidth - margin;
			int lx = 0;
			// -1 means the row has no reverse, left, right or center tag, and it is drawn as one
			// bitmap only as wide as its text.
			int st = findFirstCustomTag(partial);
			if (st ==-1) {
				Bitmap bmp = obtemBitmap(partial, receiptwidth, Color.BLACK, textPaint);
				if (bmp == null)
					return null;
				height += bmp.getHeight();
				listbmp.add(bmp);
			}
			else {
				List<PartialBitmap> partialBmp = new ArrayList<PartialBitmap>();

				// The row background starts white and turns black for the whole row once a reverse
				// fragment is seen.
				int partialColor = Color.WHITE;
				int higherHeight = -1;
				while (st >= 0) {
					// A custom tag at index 0 is consumed together with its content and closing
					// tag. Otherwise the plain text before the next tag is consumed first.
					if (st==0) {
						// With the tag at index 0, the first '>' closes that opening tag, so
						// tagName is always one of the four names findFirstCustomTag looks for.
						int ed = partial.indexOf(">");

						//identifica a tag
						String tagName = partial.substring(1, ed);

						//captura o texto referente a tag
						partial = partial.substring(ed+1, partial.length());
						// The content runs to the first closing tag with the same name. For
						// "<left>A</left>B", partial first becomes "A</left>B", tagContent is "A",
						// edtag is 7, and partial ends as "B".
						String tagContent = partial.substring(0, partial.indexOf("</" + tagName));
						int edtag = ("</" + tagName + ">").length();
						partial = partial.substring(tagContent.length() + edtag, partial.length());

						//calcula o tamanho do bitmap
						textPaint.getTextBounds(tagContent, 0, tagContent.length(), textBounds);

						Bitmap tfbmp;
						switch (tagName) {
							case "reverse" :
								// A reverse fragment is centred and drawn white-on-black, and it
								// switches the whole row's background to black.
								tfbmp = obtemBitmap(tagContent, receiptwidth, Color.WHITE, textPaint);
								if (tfbmp == null)
									return null;
								// Centres the fragment: on a 380 px receipt, a 100 px fragment
								// starts at 190 - 50 = 140.
								int cx = (receiptwidth / 2) - (tfbmp.getWidth() / 2);
								partialBmp.add(new PartialBitmap(tfbmp, cx));
								partialColor = Color.BLACK;
								break;
							case "left" :
								// A left fragment goes at the current lx, and lx then moves past
								// its bitmap width.
								tfbmp = obtemBitmap(tagContent, receiptwidth, Color.BLACK, textPaint);
								if (tfbmp == null)
									return null;
								partialBmp.add(new PartialBitmap(tfbmp,lx));
								lx += tfbmp.getWidth();
								break;
							case "right" :
								tfbmp = obtemBitmap(tagContent, receiptwidth, Color.BLACK, textPaint);
								if (tfbmp == null)
									return null;
								// rx moves left before each placement, so right fragments stack
								// from the right edge inwards. With width 380 and margin 10, rx
								// starts at 370; a 100 px fragment sits at 270, and a following 50
								// px one sits at 220.
								rx -= tfbmp.getWidth();
								partialBmp.add(new PartialBitmap(tfbmp,rx));
								break;
							case "center" :
								tfbmp = obtemBitmap(tagContent, receiptwidth, Color.BLACK, textPaint);
								if (tfbmp == null)
									return null;
								cx = (receiptwidth / 2) - (tfbmp.getWidth() / 2);
								partialBmp.add(new PartialBitmap(tfbmp,cx));
								break;
							default:
								tfbmp = obtemBitmap(tagContent, receiptwidth, Color.BLACK, textPaint);
								if (tfbmp == null)
									return null;
								partialBmp.add(new PartialBitmap(tfbmp,lx));
								lx += tfbmp.getWidth();
						}

						// The row is as tall as its tallest fragment, and shorter fragments are
						// centred vertically in it below.
						if (tfbmp.getHeight() > higherHeight)
							higherHeight = tfbmp.getHeight();

						st = findFirstCustomTag(partial);
					}
					else {
						// Plain text before a tag is drawn at lx. lx then advances by measureText
						// of the raw substring, markup included, rather than by the bitmap's width
						// as left tags do.
						String noTagContent = partial.substring(0,st);
						Bitmap bmp = obtemBitmap(noTagContent, receiptwidth, Color.BLACK, textPaint);
						if (bmp == null)
							return null;
						if (bmp.getHeight() > higherHeight)
							higherHeight = bmp.getHeight();

						partialBmp.add(new PartialBitmap(bmp, lx));
						lx += textPaint.measureText(noTagContent);

						partial = partial.substring(noTagContent.length(), partial.length());
						st = findFirstCustomTag(partial);
					}
				}

				// Text left after the last tag is placed at lx the same way.
				if (partial.length() > 0) {
					Bitmap bmp = obtemBitmap(partial, receiptwidth, Color.BLACK, textPaint);
					if (bmp == null)
						return null;
					partialBmp.add(new PartialBitmap(bmp, lx));
					if (bmp.getHeight() > higherHeight)
						higherHeight = bmp.getHeight();
					lx += textPaint.measureText(partial);
				}

				//fundo = reverse
				Bitmap partialBitmap = Bitmap.createBitmap(receiptwidth,higherHeight,Bitmap.Config.RGB_565);
				// Fills the row with white, or with black when it held a reverse fragment.
				Canvas canvas = new Canvas(partialBitmap);
				canvas.drawColor(partialColor);

				for (PartialBitmap bmp : partialBmp) {
					// Vertical centring: in a 40 px row, a 24 px fragment is drawn at y 8.
					int cy = (higherHeight / 2) - (bmp.getBitmap().getHeight() / 2);

					canvas.drawBitmap(bmp.getBitmap(),bmp.getPosition(),cy,textPaint);
				}

				listbmp.add(partialBitmap);
				height += partialBitmap.getHeight();
			}

			// When the row ran to the end of the string, brIdx + 4 exceeds the length and the loop
			// stops. When the string ends exactly with "<br>", the remainder is empty and the
			// while condition ends the loop.
			brIdx += "<br>".length();
			if (brIdx>htmlString.length())
				break;
			htmlString = htmlString.substring(brIdx, htmlString.length());
		}

		// Every row is drawn at x = margin, so the result adds margin on both sides of
		// receiptwidth. Its height is the sum gathered above, including fontSize for each blank
		// row.
		Bitmap fullBitmap = Bitmap.createBitmap(receiptwidth + (2*margin), height, Bitmap.Config.RGB_565);
		Canvas fcanvas = new Canvas(fullBitmap);
		fcanvas.drawColor(Color.WHITE);

		int curr = 0;
		for (Bitmap bmp : listbmp) {
			if (bmp != null) {
				fcanvas.drawBitmap(bmp, margin, curr, textPaint);
				curr += bmp.getHeight();
				// Each row bitmap is recycled as soon as it is copied, so listbmp's bitmaps cannot
				// be reused after this loop.
				bmp.recycle();
			}
			else
				curr += fontSize;
		}

		return fullBitmap;
	}

	/**
	 * Pairs a fragment bitmap with its x offset inside the row being assembled.
	 */
	private class PartialBitmap {
		private Bitmap bitmap;
		private int position;

		public PartialBitmap(Bitmap bitmap, int position) {
			this.bitmap = bitmap;
			this.position = position;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Returns the smallest index of the four opening tags, or -1 when none occurs. For
	 * "x<right>a</right><left>b</left>", right is found at 1 and left at 17, so it returns 1. Only
	 * the exact form "<name>" is found; a tag with attributes is not.
	 */
	private int findFirstCustomTag(String line) {
		String cst[] = { "reverse", "left", "right", "center" };
		int min = -1;
		for (String p : cst) {
			int idx = line.indexOf("<" + p + ">");
			if (idx != -1 && (min == -1 || idx < min))
				min = idx;
		}
		return min;
	}

	/**
	 * Convert html String to bitmap
	 * @return bitmap
	 */
	public Bitmap generatePrintBitmapHtml(String stringHtml, int size) {
		// Fixed geometry: the HTML wraps at 330 px and its bitmap is drawn at (10, 5) on a 350 px
		// wide canvas, with 100 px added to the text height.
		int receiptWidth = 350;
		int textMargin = 10;
		int bitmapHeight = 100;
		int yPosition = 5;

		// Tab tags must become &nbsp; before Html.fromHtml, which does not know them.
		stringHtml = verificaTabs(stringHtml);


		Spanned htmlFormatado = Html.fromHtml(stringHtml);

		// Create a bitmap of view
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(size);
		textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		StaticLayout staticLayout = new StaticLayout(htmlFormatado, textPaint, 330, Layout.Alignment.ALIGN_NORMAL, 1.0f,
				0.0f, false);
		Bitmap textBitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas textCanvas = new Canvas(textBitmap);
		textCanvas.drawColor(Color.WHITE);
		staticLayout.draw(textCanvas);
		// Get the final Height of bitmap
		bitmapHeight = bitmapHeight + textBitmap.getHeight();
		// Create a new updated bitmap//
		Bitmap fullBitmap = Bitmap.createBitmap(receiptWidth, bitmapHeight, Bitmap.Config.RGB_565);
		Bitmap bwBitmap = Bitmap.createBitmap(receiptWidth, bitmapHeight, Bitmap.Config.RGB_565);
		float[] hsv = new float[3];
		for (int col = 0; col < receiptWidth; col++) {
			for (int row = 0; row < bitmapHeight; row++) {

				Color.colorToHSV(bwBitmap.getPixel(col, row), hsv);
				if (hsv[2] > 0.5f)
					bwBitmap.setPixel(col, row, Color.WHITE);
				else
					bwBitmap.setPixel(col, row, Color.BLACK);
			}
		}
		// Draw the canvas on my created bitmap//
		Canvas fullCanvas = new Canvas(fullBitmap);
		fullCanvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTextSize(size);
		fullCanvas.drawBitmap(textBitmap, textMargin, yPosition, paint);
		return fullBitmap;
	}

	/**
	 * save bitmap
	 * 
	 * @param bitmap
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap) throws IOException, SecurityException {
		// Utilize internal memory to save file
		File dir = context.getFilesDir();
		// The files directory is created if absent, and a failed mkdir is reported as
		// SecurityException.
		if (!dir.exists()) {
			boolean resp = dir.mkdir();
			if (!resp)
				throw new SecurityException();
		}
		// retrieve de internal memory and create the file.bmp
		String filePath = dir.getPath() + "/file.bmp";
		File file = new File(filePath);
		/// save the file
		FileOutputStream fos = new FileOutputStream(file);
		// The bytes are PNG even though the name ends in ".bmp". PNG is lossless, so the quality
		// of 100 has no effect, and an existing file.bmp is overwritten.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}

	/**
	 * save bitmap
	 * 
	 * @param bitmap
	 * @param fileName
	 * @throws IOException
	 */
	public void saveBitmap(Bitmap bitmap, String fileName) throws IOException, SecurityException {
		// Utilize internal memory to save file
		File dir = context.getFilesDir();
		if (!dir.exists()) {
			boolean resp = dir.mkdir();
			if (!resp)
				throw new SecurityException();
		}
		// retrieve de internal memory and create the file.bmp
		String filePath = dir.getPath() + "/" + fileName + ".bmp";
		File file = new File(filePath);
		/// save the file
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
	}

	/**
	 * Substitui tags tab por espaço HTML
	 * 
	 * @param stringHtml
	 * @return
	 */
	private String verificaTabs(String stringHtml) {
		// <tabN> becomes N non-breaking spaces, for N from 1 to 10. "<tab1>" does not match inside
		// "<tab10>", because the character after the 1 differs, so the replacement order is
		// harmless. Tags outside 1 to 10 are left as they are.
		stringHtml = stringHtml.replace("<tab1>", "&nbsp;").replace("<tab2>", "&nbsp;&nbsp;")
		.replace("<tab3>", "&nbsp;&nbsp;&nbsp;").replace("<tab4>", "&nbsp;&nbsp;&nbsp;&nbsp;")
		.replace("<tab5>", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").replace("<tab6>", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
		.replace("<tab7>", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").replace("<tab8>", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
				.replace("<tab9>", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").replace("<tab10>","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

		return stringHtml;
	}

	/**
	 * Adiciona a quebra de linha após a tag fechada e antes da tag aberta
	 * 
	 * @param stringHtml
	 * @return
	 */
	private String adicionaQuebraLinha(String stringHtml, String tag) {
		// Two passes, after each closing tag and then before each opening tag, ensure a "<br>"
		// separates the tag from the text beside it. Tags at the very end or start of the string
		// are skipped. Because the matcher is reset after every insertion, the scan restarts from
		// the beginning, and occurrences already separated are left alone.
		String closeTag = "</"+tag+">";
		// A zero-width lookahead finds every closing tag without consuming it. After each insertion
		// the matcher is reset on the new string, so m.start() always refers to the current text.
		Matcher m = Pattern.compile("(?=(" + closeTag + "))").matcher(stringHtml);
		while (m.find()) {
			if (m.start()+closeTag.length() == stringHtml.length())
				continue;
			else if (stringHtml.length()-m.start()-closeTag.length() < "<br>".length()) {
				stringHtml = stringHtml.substring(0, m.start()+closeTag.length()) +
						"<br>" +
						stringHtml.substring(m.start()+closeTag.length(), stringHtml.length());
				m.reset(stringHtml);
			}
			else {
				int from = m.start() + closeTag.length();
				// The 4 characters following the closing tag are compared with "<br>" and, when
				// different, "<br>" is inserted at from.
				String piece = stringHtml.substring(from, from + "<br>".length());
				if (!piece.equals("<br>")) {
					stringHtml = stringHtml.substring(0, from) +
							"<br>" +
							stringHtml.substring(from, stringHtml.length());
					m.reset(stringHtml);
				}
			}
		}

		m = Pattern.compile("(?=(<" + tag + ">))").matcher(stringHtml);
		while (m.find()) {
			if (m.start() == 0)
				continue;
			else if (stringHtml.substring(0, m.start()).length() < "<br>".length()) {
				stringHtml = stringHtml.substring(0, m.start()) +
						"<br>" +
						stringHtml.substring(m.end(), stringHtml.length());
				m.reset(stringHtml);
			}
			else {
				// The 4 characters just before the opening tag decide whether "<br>" is already
				// there.
				String piece = stringHtml.substring(m.start() - "<br>".length(), m.start());
				if (!piece.equals("<br>")) {
					stringHtml = stringHtml.substring(0, m.start()) +
							"<br>" +
							stringHtml.substring(m.start(), stringHtml.length());
					m.reset(stringHtml);
				}
			}
		}

		return stringHtml;
	}

	/**
	 * Convert file image to bitmap
	 * 
	 * @param file
	 * @return bitmap
	 */
	public Bitmap parseFileToBitmap(File file) throws Exception {
		// The path is looked up in the app assets first. Only when opening it there throws
		// IOException is it read from the file system, and a path that exists in neither throws an
		// Exception naming the file. An undecodable file returns null rather than throwing.
		try {
			String src = file.getPath();
			try (InputStream is = context.getAssets().open(src)) {
				return BitmapFactory.decodeStream(is);
			}
		} catch (IOException ex) {
			if (file.exists()) {
				return BitmapFactory.decodeFile(file.getPath());
			} else {
				throw new Exception("O arquivo " + file.getName() + " não existe.");
			}
		}
	}

	/**
	 * resize bitmap
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return bitmap
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// Scales around the target's centre after centring the source on it, so the source fills
		// the target exactly. For 500 x 200 into 380 x 152, the ratio is 0.76 and the source is
		// drawn at x -60; -60 maps to 190 + (-60 - 190) * 0.76 = 0. The result is ARGB_8888, and
		// the filter flag smooths the scaling.
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		float ratioX = newWidth / (float) bitmap.getWidth();
		float ratioY = newHeight / (float) bitmap.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2,
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}

	/**
	 * Sample receipt in the markup generateBitmapHtml accepts: rows split by "<br>", plus
	 * <reverse> blocks.
	 */
	public String testeSafra = "    FECHAMENTO DE TURNO DE VENDAS    \n" +
			"<br>Rua Exemplo, 100<br>CNPJ=00.000.000/0001-00<br>ESTAB=000001234567890<br><reverse>Sao Paulo SP</reverse><br><br>28/06/2018       15:27:50<br>TERM = 19001234<br>Periodo: De 28/06/2018 10:00<br>         A  28/06/2018 18:00<br><br>            QTD                    BRL<br><reverse>DEBITO A VISTA</reverse><br>NULLCARD      2  BRL            10,00<br>TOTAL         2  BRL            10,00<br><br><reverse>CREDITO A VISTA</reverse><br>NULLCARD      1  BRL             4,00<br>TOTAL         1  BRL             4,00<br><br>TOTAL         3  BRL            14,00<br><br>                       INAP8209180626L<br>";

	public String htmlTesteFormat = "<b>Via&nbsp;Completa&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;REDE&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <br>BAR&nbsp;EXEMPLO&nbsp;&nbsp;&nbsp; <br>00.000.000/0001-00&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <br>COMPR:000050726&nbsp;&nbsp;VALOR&nbsp;000000000900&nbsp; <br>ESTAB:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;04/05/2020-075535&nbsp;&nbsp; <br>TERM:00004374&nbsp; <br>CARTAO:&nbsp;************1220&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <br>AUTORIZACAO:&nbsp;094787&nbsp; <br>TRANSACAO&nbsp;AUTORIZADA&nbsp;MEDIANTE&nbsp;&nbsp;&nbsp; <br>&nbsp;&nbsp;&nbsp;USO&nbsp;DE&nbsp;SENHA&nbsp;PESSOAL&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <br>--------------------------------------&nbsp; <br>63735&nbsp;0000000001&nbsp;PGREF:0000000858&nbsp; <br>NOME&nbsp;FANTASIA:&nbsp;FULANO&nbsp;DE&nbsp;TAL&nbsp; <br>CPF:&nbsp;000.000.000-00&nbsp; <br>&nbsp;&nbsp;&nbsp;***&nbsp;AMBIENTE&nbsp;DE&nbsp;TESTES&nbsp;-&nbsp;HOM01&nbsp;***<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;PRODUTOS<br><br>Qtd.&nbsp;&nbsp;&nbsp;&nbsp;Produto&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Valor<br>............................................<br>&nbsp;&nbsp;&nbsp;1Coxinha&nbsp;de&nbsp;frango&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;6,00<br>&nbsp;&nbsp;&nbsp;1Coca-Cola&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;3,00<br>............................................<br>TOTAL:&nbsp;R$&nbsp;9,00</b>";

	/**
	 * Sample that uses <tabN> tags next to reverse and ordinary HTML styling tags.
	 */
	public String htmlTeste = "<tab7>RELATORIO DE TOTAIS<br><tab8>PAX<br><tab1><reverse><b>PAX - SP</b></reverse><br><tab2>EMPRESA: 10            LOJA 3<br><tab3>DATA: 22/12/2014  HORA: 20:00<br><br><tab4>RELATORIO DE DEZEMBRO DE 2014<br><tab4>DE: 01/12/14 ATE: 22/12/14<br><br>TOTAIS POR BANDEIRA<br><br><b>CREDITO</b><br><br>MASTERCARD    041 TRANS. 941,40<br>VISA          011 TRANS.  38,20<br>TOTAL:        052 TRANS. 979,01<br><br><b>DEBITO</b><br><br>VISA ELECTRON 002 TRANS. 979,01<br>TOTAL:        002 TRANS. 979,01<br><br>CANCELAMENTOS 019        -12,28<br><br><i>RECORRENCIA CLIENTES</i><br><u>MES DE DEZEMBRO</u><br><br>1   COMPRA: 3<br>2   COMPRA: 2<br>3 COMPRAS OU MAIS: 6<br><br><h4>FIM DO RELATORIO</h4>";

	/**
	 * Newline-separated plain receipt text, the form removeEspacos and removeTracejado work on.
	 */
	public String comprovanteTeste = "\n" +
			"              PAYGO BY NTK              \n" +
			"\n" +
			"                  REDE                  \n" +
			"                MAESTRO                 \n" +
			"CARTAO: ************0000\n" +
			"ESTAB:00000000000               11.10.18\n" +
			"TERM:PV337163/NSU:36928         20:01:45\n" +
			"COMPROV.(DOC):36928            AUTO: OFF\n" +
			"\n" +
			"TC:C433E2450F360047\n" +
			"TOT. APROVADO:                    R$2,00\n" +
			"AUTORIZADA MEDIANTE SENHA PESSOAL\n" +
			"----------------------------------------\n" +
			"51946 0000000015 0000036928 \n" +
			"\n" +
			"\n" +
			"   *** AMBIENTE DE TESTES - APP02 ***   ";

	public String removeEspacos(String comprovante, int espacos, int numeroColunasBase ) {
		// The spaces to remove are split between the left and right; 5 gives dleft 2 and dright 3.
		// String.split drops trailing empty strings, so trailing newlines of the input are not
		// kept.
		int dleft = espacos/2;
		int dright = espacos-dleft;
		String result = "";
		String lines[] = comprovante.split("\n");
		int count = 0;
		for (String line : lines) {
			// Empty lines keep their newline; every line advances count, so only the last line has
			// no trailing newline.
			if (line.length() == 0)
				result += "\n";
			else {
				// A line that already fits in numeroColunasBase - espacos columns is kept as is.
				// With base 40 and espacos 8, lines up to 32 characters pass unchanged.
				if (line.length()<=numeroColunasBase-espacos)
					result += line;
				else {
					String regex = "";
					for (int i = 0; i < dleft; i++)
						regex +=" ";
					// Removes the first run of dleft spaces anywhere in the line, not only at its
					// start. The pattern is only spaces, so regex syntax does not matter. A run of
					// 0 leaves the line unchanged.
					line = line.replaceFirst(regex,"");

					regex = "";
					for (int i = 0; i < dright; i++)
						regex += " ";

					// Removes the last run of dright spaces, so a 40-character line with 4 spaces
					// at each end, trimmed with espacos 8, becomes 32 characters.
					line = replaceLast(regex, "", line);

					result += line;
				}
				if (count != lines.length - 1)
					result += "\n";
			}
			count++;
		}

		return result;
	}

	public String removeTracejado(String comprovante, int quantidade, int numeroColunasBase) {
		// With no columns left to keep, the text is returned untouched.
		if (numeroColunasBase <= quantidade)
			return comprovante;

		String resposta = "";
		String lines[] = comprovante.split("\n");
		int count=0;
		for (String line : lines) {
			// A line with more dashes than half the column count is treated as a separator and cut
			// to numeroColunasBase - quantidade characters. With base 40 and quantidade 8, a
			// 40-dash line (40 > 20) becomes 32 dashes, and shorter lines are kept whole.
			if (countCharOccurrence(line, '-') > numeroColunasBase/2) {
				int size = numeroColunasBase-quantidade;
				resposta += line.substring(0,(line.length() > size ? size : line.length()));
			}
			else
				resposta += line;

			if (count!=(lines.length-1))
				resposta += "\n";
			count++;
		}

		return resposta;
	}

	/**
	 * Replaces only the last occurrence of find. When find is absent the string is returned
	 * unchanged, and an empty find matches at the end and also changes nothing.
	 */
	private String replaceLast(String find, String replace, String string) {
		int lastIndex = string.lastIndexOf(find);

		if (lastIndex == -1) {
			return string;
		}

		String beginString = string.substring(0, lastIndex);
		String endString = string.substring(lastIndex + find.length());

		return beginString + replace + endString;
	}

	/**
	 * Finds how many characters of bold monospace text at tamanhoFonte fit in largura px. It
	 * starts from 40 digits and drops one at a time until the measured width fits. If each digit
	 * were 12 px, largura 380 would reject 40 (480 px) and return 31 (372 px). When not even one
	 * character fits, the loop empties the string and the default 40 is returned.
	 */
	public int converteLarguraParaNumeroColunas(int largura, int tamanhoFonte) {
		int resposta = 40;
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(tamanhoFonte);
		textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		String textoLimitador = "9999999999999999999999999999999999999999";

		while (textoLimitador.length() != 0) {
			// The line widths are summed so that text wrapped by the 600 px layout is still
			// measured as one line.
			StaticLayout buffLayout = new StaticLayout(textoLimitador, textPaint, 600, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false);
			int textWidth = 0;
			for (int i=0; i<buffLayout.getLineCount(); i++) {
				textWidth += buffLayout.getLineWidth(i);
			}

			if (textWidth <= largura) {
				resposta = textoLimitador.length();
				break;
			}

			textoLimitador = textoLimitador.substring(1,textoLimitador.length());
		}

		return resposta;
	}

	private int countCharOccurrence(String str, char character) {
		int count = 0;
		char[] string = str.toCharArray();

		for (int i = 0; i < str.length(); i++) {
			// Condition to check the Character
			if (string[i] == character)
				count++;
		}
		return count;
	}

	/**
	 * Several return codes share each result, and any code not listed, 0 included, maps to ERROR.
	 */
	public PrinterError decodeReturn(int returnCode) {
		switch (returnCode) {
			case 0xE0: //Impressora Ocupada
			case 0xE1: //Impressora Ocupada
			case 0xE3: //Impressora Ocupada
			case 0xE6: //Impressora Ocupada
			case 0xF7: //Impressora Ocupada
			case 0xFB: //Impressora Ocupada
			case 0xA001: //Impressora Ocupada
				return PrinterError.UNREADY;

			case 0xE2:
			case 0xE5:
			case 0xEE:
			case 0xF2:
			case 0xF5:
			case 0xF6:
			case 0xF8:
			case 0xFC:
				return PrinterError.ERROR;

			case 0xF0: //Falta Papel
			case 0xF4: //Falta Papel
				return PrinterError.NO_PAPER;

			case 0xF3: //Sobrecarga de Impressora
				return PrinterError.OVERHEAT;

			case 0xA002: //Parametro inválido
				return PrinterError.PARAM_ERROR;

				default:
					return PrinterError.ERROR;
			}
	}

	public Bitmap joinBitmaps(List<Bitmap> lista) {
		// A null or empty list, or bitmaps whose heights total 0, gives null.
		if (lista != null && lista.size()>0) {
			int height = 0;
			int width = -1;
			// The result is as wide as the widest bitmap and as tall as all of them together: 380
			// x 100 and 400 x 50 give 400 x 150. Narrower bitmaps leave white on their right.
			for (Bitmap bmp : lista) {
				if (bmp.getWidth()>width)
					width = bmp.getWidth();
				height += bmp.getHeight();
			}

			if (height>0) {
				Bitmap fullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas fullCanvas = new Canvas(fullBitmap);
				fullCanvas.drawColor(Color.WHITE);
				// Draw the canvas on my created bitmap
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				int pos = 0;
				for (Bitmap bmp : lista) {
					// Bitmaps are stacked top to bottom at x 0 in list order and are not recycled.
					fullCanvas.drawBitmap(bmp, 0, pos, paint);
					pos += bmp.getHeight();
				}

				return fullBitmap;
			}
		}

		return null;
	}

	public byte[] getByteArray(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 35 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG,35,bos);
		return bos.toByteArray();
	}

	/**
	 * log
	 * @param moduleName
	 * @param log
	 */
	public void extractLogToFile(String moduleName, String log) {
		// The folder PrinterLog reads: external storage's LOG_PRINTER, else Documents' LOG_PRINTER
		File path = new File(Environment.getExternalStorageDirectory(), "LOG_PRINTER");
		// Falls back to the Documents folder only when the first folder can't be written.
		if (!path.canWrite())
			path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "LOG_PRINTER");
		if (!path.exists()) {
			path.mkdirs();
		}
		// One log file per day, named like "20240131_printer.txt" in the default locale. Every
		// call appends a single line to it.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String fullName = df.format(new Date()) + "_printer.txt";
		File file = new File(path, fullName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			StringBuilder result = new StringBuilder();

			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
			String logDate = dateFormat.format(new Date());


			// Each entry reads "MM-dd HH:mm:ss - moduleName : log" followed by a newline.
			result.append(logDate).append(" - ").append(moduleName).append(" : ").append(log).append("\n");


			// true opens the file in append mode, so earlier entries of the same day are kept.
			FileWriter out = new FileWriter(file, true);
			out.append(result.toString());
			out.flush();
			out.close();

			// remove log files older than 30 days
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, -30);
			long cutoffTime = cal.getTimeInMillis();

			// Every entry in the folder whose last modification is older than the cutoff is
			// deleted, not only files named by this method. Failed deletes are ignored.
			File[] arquivos = path.listFiles();
			if (arquivos != null) {
				for (File oldFile : arquivos) {
					if (oldFile.lastModified() < cutoffTime) {
						oldFile.delete();
					}
				}
			}
		} catch (IOException e) {
			// A write failure is only logged, so callers never see an exception from logging.
			Log.e("PrinterLog", "extractLog", e);
		}
	}

}
