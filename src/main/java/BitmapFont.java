/*
 * Draws and measures text for three font slots, each either a system Font or a bitmap font whose
 * glyphs are frames of a sprite sheet. register fills a slot's spacing, baseline, width table,
 * character map and sheet. getFontIndex maps a resource id to a slot and triggers loading while
 * the slot's state is still 0. stringWidth, charWidth, getHeight and both draw methods first check
 * the state for -1 and hand the work to the Font. Otherwise glyph indices come from charIndex, and
 * advances come from the width table or, without one, from the sheet's frame width.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

abstract class BitmapFont {
    // Per font i: [i] state, [i + 3] spacing, [i + 6] baseline, [i + 9] sprite sheet
    private static int fontData[] = new int[0xc];
    /**
     * Width per glyph index, read with the value charIndex returns. A null table makes the font
     * monospaced at the sheet frame width.
     */
    private static final byte charWidths[][] = new byte[3][];
    /**
     * Maps c - 32 to a glyph index. When null, the glyph index is c - 32 itself.
     */
    private static final byte charMap[][] = new byte[3][];
    private static final Font fonts[] = new Font[3];

    static final void register(int font, int sheetResId, int spacing, int baseline, byte widths[], byte map[])
    {
        fontData[font + 3] = spacing;
        fontData[font + 6] = baseline;
        charWidths[font] = widths;
        charMap[font] = map;
        // The sheet index stored here is what getBaseWidth, getGlyphHeight and drawFrame later
        // read back from fontData[font + 9].
        fontData[font + 9] = SpriteSheet.loadSheetIndex(sheetResId);
        // A state of -3 marks a registered bitmap font. -1 selects the system Font in fonts[font],
        // and 0 means the font is not yet registered.
        fontData[font] = -3;
    }

    /**
     * If the resource opens, it is just closed again; otherwise Resources.registerFont is called.
     * Any exception is ignored.
     */
    private static final void ensureLoaded(int font, int resId)
    {
        try
        {
            InputStream stream = Resources.openResource(resId);
            if(stream != null)
                stream.close();
            else
                Resources.registerFont(font, resId);
        }
        catch(Exception exception) { }
    }

    private static final int getBaseWidth(int font)
    {
        return SpriteSheet.getFrameWidth(fontData[font + 9]);
    }

    private static final int getGlyphHeight(int font)
    {
        return SpriteSheet.getFrameHeight(fontData[font + 9]);
    }

    public static final int stringWidth(int font, String text)
    {
        if(fontData[font] == -1)
            return fonts[font].stringWidth(text);
        if(charWidths[font] == null)
            return text.length() * getBaseWidth(font);
        // Spacing goes only between characters, so n characters add n - 1 gaps. For example, "AB"
        // with spacing 1 and widths 5 and 6 gives 1 + 5 + 6 = 12.
        int width = (text.length() - 1) * fontData[font + 3];
        for(int k = text.length(); --k >= 0;)
            width += charWidth(font, text.charAt(k));

        return width;
    }

    public static final int charWidth(int font, char c)
    {
        if(fontData[font] == -1)
            return fonts[font].charWidth(c);
        if(charWidths[font] == null)
            return getBaseWidth(font);
        int glyph = charIndex(font, c);
        // A character without a glyph adds nothing to the width, as in drawString, which skips it
        // without moving x.
        if(glyph != -1)
            return charWidths[font][glyph];
        else
            return 0;
    }

    public static final int getHeight(int font)
    {
        if(fontData[font] == -1)
            return fonts[font].getHeight();
        else
            return getGlyphHeight(font);
    }

    public static final int getSpacing(int font)
    {
        return fontData[font + 3];
    }

    public static final int getBaseline(int font)
    {
        return fontData[font + 6];
    }

    private static final int charIndex(int font, char c)
    {
        // Glyph numbering starts at the space character, so ' ' becomes 0 and 'A' (65) becomes 33.
        int index = c - 32;
        if(charMap[font] != null)
        {
            // Indices outside the map give -1. The byte is read unsigned with & 0xff, so map
            // entries cover 0..255.
            if(index < 0 || index >= charMap[font].length)
                return -1;
            else
                return charMap[font][index] & 0xff;
        }
        return index >= 0 ? index : -1;
    }

    public static final void drawString(int font, Graphics g, String text, int x, int y, int anchor)
    {
        if(fontData[font] == -1)
        {
            // MIDP text drawing does not accept VCENTER as an anchor, so it is replaced by TOP
            // after moving y up by half the font height.
            if((anchor & Graphics.VCENTER) != 0)
            {
                y -= getHeight(font) >> 1;
                anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            }
            g.setFont(fonts[font]);
            g.drawString(text, x, y, anchor);
            return;
        }
        // Bitmap glyphs are drawn from their top-left corner, so every anchor other than LEFT and
        // TOP becomes an offset. For example, HCENTER on a 12-pixel string at x = 50 starts
        // drawing at 44.
        if((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(font, text);
        else
        if((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(font, text) >> 1;
        if((anchor & Graphics.BOTTOM) != 0)
            y -= getHeight(font);
        else
        if((anchor & Graphics.BASELINE) != 0)
            y -= getBaseline(font);
        else
        if((anchor & Graphics.VCENTER) != 0)
            y -= getHeight(font) >> 1;
        int length = text.length();
        for(int n = 0; n < length; n++)
        {
            int glyph = charIndex(font, text.charAt(n));
            if(glyph != -1)
            {
                SpriteSheet.drawFrame(fontData[font + 9], g, glyph, x, y);
                // Each drawn glyph advances x by the spacing plus its own width, or the frame
                // width when there is no width table.
                int next = x + fontData[font + 3];
                if(charWidths[font] == null)
                    x = next + getBaseWidth(font);
                else
                    x = next + charWidths[font][glyph];
            }
        }

    }

    public static final void drawChar(int font, Graphics g, char c, int x, int y, int anchor)
    {
        if(fontData[font] == -1)
        {
            if((anchor & Graphics.VCENTER) != 0)
            {
                y -= getHeight(font) >> 1;
                anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            }
            g.setFont(fonts[font]);
            g.drawChar(c, x, y, anchor);
            return;
        }
        // Same anchor handling as drawString, using the single character's width instead of the
        // string's.
        if((anchor & Graphics.RIGHT) != 0)
            x -= charWidth(font, c);
        else
        if((anchor & Graphics.HCENTER) != 0)
            x -= charWidth(font, c) >> 1;
        if((anchor & Graphics.BOTTOM) != 0)
            y -= getHeight(font);
        else
        if((anchor & Graphics.BASELINE) != 0)
            y -= getBaseline(font);
        else
        if((anchor & Graphics.VCENTER) != 0)
            y -= getHeight(font) >> 1;
        int glyph = charIndex(font, c);
        if(glyph != -1)
            SpriteSheet.drawFrame(fontData[font + 9], g, glyph, x, y);
    }

    public static final int getFontIndex(int resId)
    {
        // Font slots follow resource ids from 44, so resId 44 gives slot 0 and 45 gives slot 1.
        // The slot is returned whether or not loading succeeded.
        int font = resId - 44;
        if(fontData[font] == 0)
            ensureLoaded(font, resId);
        return font;
    }

}
