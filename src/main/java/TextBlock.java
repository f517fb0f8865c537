import javax.microedition.lcdui.Graphics;

/**
 * Holds one block of text at a time. setText wraps the text to the width, splits it into colored
 * lines, measures the full height, caps the visible height and resets scrolling, so it must run
 * before painting. paintScrolled draws the lines that fit from the scroll position.
 * getContentScroll and getViewScroll give the full and visible heights in the same 16.16 line
 * units that setScroll takes, so a caller can bound the scroll.
 */
abstract class TextBlock {
    private static int lineFont;
    private static int width;
    /**
     * Visible height: the smaller of the text height and the limit passed to setText.
     */
    public static int height;
    public static String[] lines;
    private static int[] lineColors;
    // scroll position in 16.16 fixed point, counted in lines
    private static int scrollPos;
    private static int alignment;
    private static int textHeight;

    public static final void clear() {
        lines = null;
    }

    public static final void setText(String text, int maxWidth, int maxHeight, int align) {
        width = maxWidth;
        lineFont = BitmapFont.getFontIndex(44);
        lines = StringUtils.split(TextWrapper.wrapText(text, lineFont, width), '\n');
        lineColors = TextWrapper.stringColors(lines);
        textHeight = computeTextHeight();
        height = MathUtil.min(maxHeight, textHeight);
        scrollPos = 0;
        alignment = align;
    }

    private static final int computeTextHeight() {
        int h = 0;
        for (int i = 0; i < lines.length; i++) {
            // Null lines add no height, and painting neither draws them nor moves down for them.
            if (lines[i] != null)
                h += MenuLayout.getCellHeight(lineFont);
        }
        return h;
    }

    public static final void paint(Graphics g, int x, int y, boolean clip) {
        paintScrolled(g, x, y, clip, 0);
    }

    public static final void paintScrolled(Graphics g, int x, int y, boolean clip, int reveal) {
        if (clip)
            g.setClip(x, y, width, height);
        int lineH = MenuLayout.getCellHeight(lineFont);
        int startLine = scrollPos >> 16;
        // Fits as many whole lines as the visible height allows: height 50 with 12-pixel lines
        // shows 4 lines.
        int endLine = MathUtil.min(lines.length, startLine + height / lineH);
        for (int i = startLine; i < endLine; i++) {
            String line = lines[i];
            int lineReveal = 0;
            // A positive reveal shifts only the first line and a negative one only the last.
            if (reveal > 0 && i == startLine)
                lineReveal = reveal;
            else if (reveal < 0 && i == endLine - 1)
                lineReveal = -reveal;
            if (line != null) {
                // Alignment 4 draws at x, and any other value centres the line in the width.
                if (alignment == 4) {
                    MenuLayout.drawColoredLabel(lineFont, g, line, x, y, lineReveal, lineColors[i], true);
                } else {
                    // Width 200 with a 120-pixel line starts at x + 40, then snaps to the cell
                    // grid.
                    int textX = x + (width - TextWrapper.measureText(lineFont, line)) / 2;
                    textX = MenuLayout.snapToCellWidth(textX);
                    MenuLayout.drawColoredLabel(lineFont, g, line, textX, y, lineReveal, lineColors[i], true);
                }
                y += lineH;
            }
        }
        if (clip)
            g.setClip(0, 0, 240, 320);
    }

    public static final int getContentScroll() {
        // Text height 60 with 12-pixel lines gives 5 << 16.
        return (textHeight << 16) / MenuLayout.getCellHeight(lineFont);
    }

    public static final int getViewScroll() {
        return (height << 16) / MenuLayout.getCellHeight(lineFont);
    }

    public static final void setScroll(int scroll) {
        scrollPos = scroll;
    }
}
