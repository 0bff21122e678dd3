/*
 * Turns a UIStyleString into an ARGB_8888 bitmap, and through renderToBuffer into a raw pixel byte
 * array. The default attributes go onto the TextPaint for the whole text, and each range attribute
 * becomes a span. A StaticLayout then wraps and measures the text, the bitmap is enlarged by the
 * shadow offset, and the text is drawn shifted so the shadow stays inside. With calcSizeOnly only
 * the measuring runs.
 */
package com.prinorio.fancy.stylestring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class UIStyleStringRender {
	static final float DEFAULT_LINE_SPACING = 0;
	static final float DEFAULT_LINE_SPACING_MULTI = 1.0f;
	/**
	 * Wrap width used when boundWidth is 0.
	 */
	static final int MAX_BOUND_WIDTH = 4096;
	
	static final String ATTRI_KEY_FONT = "font";
	static final String ATTRI_KEY_FONT_SIZE = "size";
	static final String ATTRI_KEY_COLOR = "color";
	/**
	 * Color attribute values are four comma-separated numbers in r, g, b, a order.
	 */
	static final String ATTRI_COLOR_SEPERATOR = ",";

	static UIStyleStringRender render = null; // renderer singleton

	public static UIStyleStringRenderRet renderToBuffer(UIStyleString styleString, boolean calcSizeOnly) {
		if (render == null) {
			render = new UIStyleStringRender();
		}
		UIStyleStringRenderRet renderRet = new UIStyleStringRenderRet();
		Bitmap bitmap = render.renderToBitmap(styleString, renderRet, calcSizeOnly);
		// With calcSizeOnly the bitmap is null, so data stays null and size stays 0 while width
		// and height are still filled in.
		if (bitmap != null && !calcSizeOnly) {
			int nBytes = bitmap.getRowBytes();
			// The buffer is height times row bytes: for a 100 by 20 ARGB_8888 bitmap that is 400
			// row bytes and 8000 bytes in all.
			byte[] pixelBuf = new byte[renderRet.height * nBytes];
			ByteBuffer buf = ByteBuffer.wrap(pixelBuf);
			bitmap.copyPixelsToBuffer(buf);

			renderRet.data = pixelBuf;
			renderRet.size = renderRet.data.length;
		}
		return renderRet;
	}
	
	public Bitmap renderToBitmap(UIStyleString styleString, UIStyleStringRenderRet renderRet, boolean calcSizeOnly) {
		// init style string
		Spannable content = new SpannableString(styleString.plainText);
		TextPaint textPaint = new TextPaint();
		
		// make style string
		makeStyleString(styleString, textPaint, content);
		
		// measure style string
		int maxWidth = MAX_BOUND_WIDTH;
		// The wrap width is the bound width rounded up, or 4096 without a bound, then shrunk to
		// the single-line width the text needs. With boundWidth 200.3 and a desired width of 150.2
		// the layout is 151 wide, while a longer text wraps at 201.
		if (styleString.boundWidth != 0.0f) {
			maxWidth = (int) Math.ceil(styleString.boundWidth);
		}
		int requiredWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(content, textPaint));
		if (requiredWidth < maxWidth) {
			maxWidth = requiredWidth;
		}
		StaticLayout staticLayout = new StaticLayout( content, textPaint, maxWidth, 
								parseStyleStringAlign(styleString.defaultAttri.hAlignment),
								DEFAULT_LINE_SPACING_MULTI, DEFAULT_LINE_SPACING, false);
		// The bitmap grows by each shadow offset's rounded-up magnitude, so the defaults 1.5 and
		// -1.5 add 2 pixels each way.
		int shadomXAbs = (int)Math.ceil(Math.abs(styleString.defaultAttri.shadowX)); 
		int shadomYAbs = (int)Math.ceil(Math.abs(styleString.defaultAttri.shadowY));
		int nWidth = staticLayout.getWidth();
		int nHeight = staticLayout.getHeight();
		// The real bounds are the layout size before shadow padding.
		styleString.realBoundWidth = nWidth;
		styleString.realBoundHeight = nHeight;
		nWidth += shadomXAbs;
		nHeight += shadomYAbs;
		
		float paintX = 0.0f;
		if (styleString.defaultAttri.shadowX < 0.0f) {
			paintX = - styleString.defaultAttri.shadowX; // if shadowX is minus, text should move right side
		}
		float paintY = 0.0f;
		// applyShadowStyle negates shadowY, so a positive value draws the shadow upward and the
		// text must move down. The default -1.5 keeps the text at the top, with the shadow below
		// it.
		if (styleString.defaultAttri.shadowY > 0.0f) {
            paintY = styleString.defaultAttri.shadowY; // if shadowY is plus, text should move lower
		}
        
        // Shadow relevant fields for placing the label's anchor point
        styleString.shadowFixedX =
        		calFixedX(styleString.defaultAttri.shadowX, styleString.defaultAttri.hAlignment);
        
        // fillup out put object UIStyleStringRenderRet
        renderRet.width = nWidth;
        renderRet.height = nHeight;
        renderRet.realBoundWidth = styleString.realBoundWidth;
        renderRet.realBoundHeight = styleString.realBoundHeight;
        renderRet.shadowFixedX = styleString.shadowFixedX;
        
        Bitmap bitmap = null;
        if (!calcSizeOnly) {
            bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0x00000000); // transparent
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(paintX, paintY);
            staticLayout.draw(canvas);
        }
        return bitmap;
	}
	
    /**
     * Left alignment shifts by -shadowX only when shadowX is negative (-2 gives 2). Center shifts
     * by half of -shadowX (3 gives -1.5). Right shifts by -shadowX only when it is positive (2
     * gives -2).
     */
    private float calFixedX(float shadowX, UIStyleStringHorizonAlignment align)
    {
        float fixedX = 0.0f;
        if (align == UIStyleStringHorizonAlignment.UIStyleStringHAlignLeft)
        {
            if (shadowX >= 0.0f)
            {
                fixedX = 0.0f;
            }
            else
            {
                fixedX = -shadowX;
            }
        }
        else if (align == UIStyleStringHorizonAlignment.UIStyleStringHAlignCenter)
        {
            fixedX = -shadowX / 2.0f;
        }
        else if (align == UIStyleStringHorizonAlignment.UIStyleStringHAlignRight)
        {
            if (shadowX > 0.0f)
            {
            	fixedX = -shadowX;
            }
            else
            {
            	fixedX = 0.0f;
            }
        }
        return fixedX;
    }

	/**
	 * The paint carries the default style for all of the text; spans override color, bold/italic
	 * style and size only inside their ranges.
	 */
	private void makeStyleString(UIStyleString styleString, TextPaint textPaint, Spannable content) {
		// Anti alias
		textPaint.setAntiAlias(true);
		
		// Default attributes style
		applyDefaultAttris(textPaint, styleString.defaultAttri);
		
		// Default attributes map
		for (int i=0; i<styleString.attriVec.size(); ++i) {
			applyStyleStringAttri(content, styleString.attriVec.elementAt(i));
		}
	}
	
	private void applyStyleStringAttri(Spannable content, UIStyleStringAttri attri) {
		// The span covers position up to position plus length, and both ends must lie within
		// plainText or setSpan throws.
		applyColorAttri(content, attri.attriMap, attri.position, attri.position + attri.length);
		applyFontAttri(content, attri.attriMap, attri.position, attri.position + attri.length);
	}
	
	private int parseColor(String colorValue) { // parse color such as 255, 168, 0, 255 (r, g, b, a) to int argb
		String[] RGBAVec = colorValue.split(ATTRI_COLOR_SEPERATOR);
		int[] color = {255, 255, 255, 255}; // default white
		for (int i = 0; i < 4; ++i) {
			if (i < RGBAVec.length) {
				RGBAVec[i] = RGBAVec[i].replace(" ", "");
				color[i] = Integer.valueOf(RGBAVec[i]);
				// Negative values get 256 added, so -1 reads as 255. Missing fields keep 255, so
				// "255, 168, 0" comes out fully opaque.
				color[i] = color[i] < 0 ? color[i] + 256 : color[i];
			}
		}
		// Stored as r, g, b, a, but Color.argb takes alpha first, so index 3 leads.
		return Color.argb(color[3], color[0], color[1], color[2]);
	}
	
	private void applyColorAttri(Spannable content, HashMap<String, String> attriMap, int text_start, int text_end) {
		if (attriMap.containsKey(ATTRI_KEY_COLOR)) {
			String colorValue = attriMap.get(ATTRI_KEY_COLOR);
			int color = parseColor(colorValue);
			content.setSpan(new ForegroundColorSpan(color), text_start, text_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
	
	private void applyFontAttri(Spannable content, HashMap<String, String> attriMap, int text_start, int text_end) {
		if (attriMap.containsKey(ATTRI_KEY_FONT)) {
			String fontName = attriMap.get(ATTRI_KEY_FONT);
			Typeface tpFace = createTypeFaceByFontName(fontName);
			// Only the bold/italic style of the parsed typeface is applied, not its family, so
			// "monospace-BOLD" just makes the range bold.
			content.setSpan(new StyleSpan(tpFace.getStyle()), text_start, text_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		if (attriMap.containsKey(ATTRI_KEY_FONT_SIZE)) {
			float fontSize = Float.valueOf(attriMap.get(ATTRI_KEY_FONT_SIZE).replace(" ", ""));
			// Spaces are removed, the value is parsed as a float and then truncated, so "24.7"
			// becomes 24 pixels.
			content.setSpan(new AbsoluteSizeSpan((int)fontSize), text_start, text_end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
	
	private void applyDefaultAttris(TextPaint textPaint, UIStyleStringAttriField defaultAttri) {
		applyColorStyle(textPaint, defaultAttri.color);
		applyFontStyle(textPaint, defaultAttri.font, defaultAttri.fontSize);
		applyShadowStyle(textPaint, defaultAttri.shadowBlur, defaultAttri.shadowX, defaultAttri.shadowY, defaultAttri.shadowColor);
	}
	
	private void applyShadowStyle(TextPaint textPaint, float ShadowBlur, float ShadowX, float ShadowY, byte[] ShadowColor) {
		// With both offsets at 0 no shadow layer is set at all, whatever the shadow color or blur.
		if (ShadowX == 0 && ShadowY == 0) {
			return;
		}
		int a = ShadowColor[3] < 0 ? ShadowColor[3] + 256 : ShadowColor[3];  
		int r = ShadowColor[0] < 0 ? ShadowColor[0] + 256 : ShadowColor[0]; // turn signed byte values into 0..255
		int g = ShadowColor[1] < 0 ? ShadowColor[1] + 256 : ShadowColor[1];
		int b = ShadowColor[2] < 0 ? ShadowColor[2] + 256 : ShadowColor[2];
		
		float blur = (Math.abs(ShadowBlur) < 0.0001) ? 0.0001f : ShadowBlur; // a blur radius of 0 would remove the shadow layer in Android
		// The default shadowBlur 0.00001 is under the threshold and becomes 0.0001. ShadowY is
		// negated because Android's dy grows downward.
		textPaint.setShadowLayer(blur, ShadowX, -ShadowY, Color.argb(a, r, g, b));
	}

	private void applyColorStyle(TextPaint textPaint, byte[] color) {
		// Color bytes are signed, so (byte)0xFF reads as -1 and becomes 255.
		int a = color[3] < 0 ? color[3] + 256 : color[3];
		int r = color[0] < 0 ? color[0] + 256 : color[0];
		int g = color[1] < 0 ? color[1] + 256 : color[1];
		int b = color[2] < 0 ? color[2] + 256 : color[2];
		textPaint.setColor(Color.argb(a, r, g, b));
	}

	private void applyFontStyle(TextPaint textPaint, String font, float fontSize) {
		Typeface tpFace = createTypeFaceByFontName(font);
		textPaint.setTypeface(tpFace);
		textPaint.setTextSize(fontSize);
	}

	private Typeface createTypeFaceByFontName(String fontName) {
		Typeface tpFace;
		// The first piece is the family and later pieces are modifiers: "SERIF-Bold-Italic" gives
		// SERIF with flag 3, which is BOLD_ITALIC. Other modifiers are ignored, and repeats change
		// nothing because the bits are ORed.
		String[] fontStrVec = fontName.split("-");
		if (fontStrVec.length > 0) {	
			int bold_italic_flag = 0; // 0 = none, 1 = bold, 2 = italic, 3 = bold|italic
			for (int i = 1; i < fontStrVec.length; ++i) {
				if (fontStrVec[i].equalsIgnoreCase("BOLD")) {
					bold_italic_flag |= 1;
				} else if (fontStrVec[i].equalsIgnoreCase("ITALIC")) {
					bold_italic_flag |= 2;
				}
			}
			if (bold_italic_flag == 3) {
				tpFace = Typeface.create(fontStrVec[0], Typeface.BOLD_ITALIC); 
			} else if (bold_italic_flag == 2) {
				tpFace = Typeface.create(fontStrVec[0], Typeface.ITALIC);
			} else if (bold_italic_flag == 1) {
				tpFace = Typeface.create(fontStrVec[0], Typeface.BOLD);
			} else {
				tpFace = Typeface.create(fontStrVec[0], Typeface.NORMAL);
			}
		} else {
			// Reached only for a name made of dashes alone, such as "-", which splits into no
			// pieces.
			tpFace = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		}
		return tpFace;
	}
	
	private Layout.Alignment parseStyleStringAlign(UIStyleStringHorizonAlignment horizontalAlign) {
		Layout.Alignment align;
		// NORMAL and OPPOSITE follow the text direction, so they mean left and right for
		// left-to-right text.
		switch (horizontalAlign) {
		case UIStyleStringHAlignLeft:
			align = Layout.Alignment.ALIGN_NORMAL;
			break;
		case UIStyleStringHAlignCenter:
			align = Layout.Alignment.ALIGN_CENTER;
			break;
		case UIStyleStringHAlignRight:
			align = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		default:
			align = Layout.Alignment.ALIGN_NORMAL;
			break;
		}
		return align;
	}
}
