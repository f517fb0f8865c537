import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

abstract class BitmapFont {
    // Per font i: [i] state, [i + 3] spacing, [i + 6] baseline, [i + 9] sprite sheet
    private static int fontData[] = new int[0xc];
    private static final byte charWidths[][] = new byte[3][];
    private static final byte charMap[][] = new byte[3][];
    private static final Font fonts[] = new Font[3];

    static final void register(int i, int j, int k, int l, byte widths[], byte map[])
    {
        fontData[i + 3] = k;
        fontData[i + 6] = l;
        charWidths[i] = widths;
        charMap[i] = map;
        fontData[i + 9] = SpriteSheet.loadSheetIndex(j);
        // A state of -3 marks a registered bitmap font. -1 selects the system Font in fonts[i],
        // and 0 means the font is not yet registered.
        fontData[i + 0] = -3;
    }

    /**
     * If the resource opens, it is just closed again; otherwise setStyle is called. Any exception
     * is ignored.
     */
    private static final void ensureLoaded(int i, int j)
    {
        try
        {
            InputStream stream;
            if((stream = Resources.openResource(j)) != null)
                stream.close();
            else
                Resources.registerFont(i, j);
        }
        catch(Exception exception) { }
    }

    private static final int getBaseWidth(int i)
    {
        return SpriteSheet.getFrameWidth(fontData[i + 9]);
    }

    private static final int getGlyphHeight(int i)
    {
        return SpriteSheet.getFrameHeight(fontData[i + 9]);
    }

    public static final int stringWidth(int i, String s)
    {
        if(fontData[i + 0] == -1)
            return fonts[i].stringWidth(s);
        if(charWidths[i] == null)
            return s.length() * getBaseWidth(i);
        // Spacing is counted only between characters. Example: "ab" with widths 5 and 6 and
        // spacing 1 measures 12.
        int j = (s.length() - 1) * fontData[i + 3];
        for(int k = s.length(); --k >= 0;)
            j += charWidth(i, s.charAt(k));

        return j;
    }

    public static final int charWidth(int i, char c)
    {
        if(fontData[i + 0] == -1)
            return fonts[i].charWidth(c);
        if(charWidths[i] == null)
            return getBaseWidth(i);
        int j;
        if((j = charIndex(i, c)) != -1)
            return charWidths[i][j];
        else
            return 0;
    }

    public static final int getHeight(int i)
    {
        if(fontData[i + 0] == -1)
            return fonts[i].getHeight();
        else
            return getGlyphHeight(i);
    }

    public static final int getSpacing(int i)
    {
        return fontData[i + 3];
    }

    public static final int getBaseline(int i)
    {
        return fontData[i + 6];
    }

    private static final int charIndex(int i, char c)
    {
        // Glyphs start at space (32), so characters below it have no glyph. A map byte is read
        // unsigned, so mapped indexes run from 0 to 255.
        int j = c - 32;
        if(charMap[i] != null)
        {
            if(j < 0 || j >= charMap[i].length)
                return -1;
            else
                return charMap[i][j] & 0xff;
        }
        return j >= 0 ? j : -1;
    }

    public static final void drawString(int i, Graphics g, String s, int j, int k, int l)
    {
        if(fontData[i + 0] == -1)
        {
            // MIDP's Graphics.drawString rejects VCENTER (2). The text is therefore moved up half
            // a line and drawn with TOP (0x10) instead.
            if((l & 2) != 0)
            {
                k -= getHeight(i) >> 1;
                l = (l & -3) | 0x10;
            }
            g.setFont(fonts[i]);
            g.drawString(s, j, k, l);
            return;
        }
        // Bitmap glyphs are drawn from their top-left corner. RIGHT (8), HCENTER (1), BOTTOM
        // (0x20), BASELINE (0x40) and VCENTER (2) are applied by shifting x and y by hand.
        if((l & 8) != 0)
            j -= stringWidth(i, s);
        else
        if((l & 1) != 0)
            j -= stringWidth(i, s) >> 1;
        if((l & 0x20) != 0)
            k -= getHeight(i);
        else
        if((l & 0x40) != 0)
            k -= getBaseline(i);
        else
        if((l & 2) != 0)
            k -= getHeight(i) >> 1;
        int length = s.length();
        for(int n = 0; n < length; n++)
        {
            int glyph;
            // A character without a glyph is skipped and does not advance x.
            if((glyph = charIndex(i, s.charAt(n))) != -1)
            {
                SpriteSheet.drawFrame(fontData[i + 9], g, glyph, j, k);
                int next = j + fontData[i + 3];
                if(charWidths[i] == null)
                    j = next + getBaseWidth(i);
                else
                    j = next + charWidths[i][glyph];
            }
        }

    }

    public static final void drawChar(int i, Graphics g, char c, int j, int k, int l)
    {
        if(fontData[i + 0] == -1)
        {
            if((l & 2) != 0)
            {
                k -= getHeight(i) >> 1;
                l = (l & -3) | 0x10;
            }
            g.setFont(fonts[i]);
            g.drawChar(c, j, k, l);
            return;
        }
        if((l & 8) != 0)
            j -= charWidth(i, c);
        else
        if((l & 1) != 0)
            j -= charWidth(i, c) >> 1;
        if((l & 0x20) != 0)
            k -= getHeight(i);
        else
        if((l & 0x40) != 0)
            k -= getBaseline(i);
        else
        if((l & 2) != 0)
            k -= getHeight(i) >> 1;
        int glyph;
        if((glyph = charIndex(i, c)) != -1)
            SpriteSheet.drawFrame(fontData[i + 9], g, glyph, j, k);
    }

    public static final int getFontIndex(int i)
    {
        // Resource ids 44, 45 and 46 map to fonts 0, 1 and 2. For example, 45 gives font 1.
        int j = i - 44;
        if(fontData[j + 0] == 0)
            ensureLoaded(j, i);
        return j;
    }

}
