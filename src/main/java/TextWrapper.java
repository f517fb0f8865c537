/*
 * TextWrapper handles text with colour tags. It measures, counts, slices and wraps text while
 * skipping the tags, and draws it by switching fonts at each tag. The static currentColor holds
 * the font index picked by the last tag or by drawTextColored, and it carries across calls.
 * stringColors resets it to colour 0 and records the font in effect at the start of each line, so
 * drawing can continue line by line. wrapText splits the text on newlines and passes each line to
 * wrapLine, which fills lines greedily.
 */
import javax.microedition.lcdui.Graphics;

abstract class TextWrapper {
	// Colour tags have the form "<cN>" and take four characters.
	private static final String wrapLine(String text, int font, int maxWidth) {
		StringBuffer buffer = new StringBuffer(text.length());
		int spacing = BitmapFont.getSpacing(font);
		int lineWidth = 0;
		int start = 0;
		while (start < text.length()) {
			// Skips whitespace before each word, so runs of blanks collapse into single spaces.
			while (start < text.length() && " \t\n\r".indexOf(text.charAt(start)) != -1) {
				++start;
			}
			int wordEnd = StringUtils.indexOfAny(text, " \t\n\r", start);
			if (wordEnd == -1) {
				wordEnd = text.length();
			}
			String word;
			int wordWidth;
			while (true) {
				word = text.substring(start, wordEnd);
				wordWidth = measureText(font, word);
				if (wordWidth <= maxWidth) {
					break;
				}
				// A word wider than maxWidth is shortened one character at a time. The rest starts
				// the next word.
				--wordEnd;
			}
			// The gap between words is a space's width plus twice the font spacing. The first word
			// on a line needs no gap.
			int gap = (lineWidth > 0) ? BitmapFont.charWidth(font, ' ') + (spacing << 1) : 0;
			if (lineWidth + gap + wordWidth > maxWidth) {
				buffer.append('\n');
				lineWidth = 0;
			}
			if (lineWidth > 0) {
				buffer.append(' ');
				lineWidth += gap;
			}
			buffer.append(word);
			lineWidth += wordWidth;
			start = wordEnd;
		}
		return buffer.toString();
	}
	
	public final static String wrapText(String text, int font, int maxWidth) {
		StringBuffer buffer = new StringBuffer(text.length());
		int i = 0;
		// The <= test also processes the text after the last newline, even when it is empty. Each
		// newline is copied back after its wrapped line.
		while (i <= text.length()) {
			int j = text.indexOf('\n', i);
			if (j == -1) {
				j = text.length();
			}
			String line = text.substring(i, j);
			buffer.append(wrapLine(line, font, maxWidth));
			if (j < text.length()) {
				buffer.append(text.charAt(j));
			}
			i = j + 1;
		}
		return buffer.toString();
	}
	
	public final static int[] stringColors(String[] lines) {
		setCurrentColor(0);
		int[] colors = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				// Tags in a line change the colour of later lines, not of the line's own entry.
				colors[i] = currentColor;
				int j = lines[i].indexOf("<c");
				while (j != -1) {
					// The digit after "<c" picks font 44 + digit.
					setCurrentColor(lines[i].charAt(j + 2) - '0');
					j = lines[i].indexOf("<c", j + 1);
				}
			}
		}
		return colors;
	}
	
	public final static int measureText(int font, String text) {
		int tagStart = text.indexOf("<c");
		int tagEnd = tagStart + 4;
		String plain = text;
		while (tagStart != -1) {
			plain = new StringBuffer()
					.append(plain.substring(0, tagStart))
					.append((tagEnd < plain.length()) ? plain.substring(tagEnd, plain.length()) : "")
					.toString();
			tagStart = plain.indexOf("<c");
			tagEnd = tagStart + 4;
		}
		return BitmapFont.stringWidth(font, plain);
	}
	
	public final static int visibleLength(String text) {
		int length = text.length();
		int tag = 0;
		while ((tag = text.indexOf("<c", tag)) != -1) {
			tag += 4;
			// Each tag is taken as exactly four characters.
			length -= 4;
		}
		return length;
	}
	
	/**
	 * Maps visible indices to raw ones by skipping tags. A tag before begin shifts both ends, and
	 * one inside the range widens end. Example: "<c1>ab<c2>cd" with (1, 3) gives "b<c2>c".
	 */
	public final static String substringVisible(String text, int begin, int end) {
		int tag = 0;
		while ((tag = text.indexOf("<c", tag)) != -1) {
			if (tag < begin) {
				begin += 4;
				end += 4;
			} else {
				if (tag >= end) {
					break;
				}
				end += 4;
			}
			tag += 4;
		}
		return text.substring(begin, end);
	}
	
	public final static int colorAt(String text, int index, int defaultColor) {
		int rawIndex = index;
		// Returns the raw digit of the last tag before the visible index. If there is no such tag,
		// it returns defaultColor.
		int color = defaultColor;
		int tag = 0;
		while ((tag = text.indexOf("<c", tag)) != -1 && tag < rawIndex) {
			rawIndex += 4;
			color = text.charAt(tag + 2) - '0';
			tag += 4;
		}
		return color;
	}
	
	private static int currentColor;
	
	private final static void setCurrentColor(int color) {
		currentColor = BitmapFont.getFontIndex(color + 44);
	}
	
	public final static void drawText(int font, Graphics graphics, String text, int x, int y, int anchor) {
		// Right or centre alignment is changed to left by moving x back by the text's visible
		// width.
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= measureText(font, text);
			anchor = anchor & ~Graphics.RIGHT | Graphics.LEFT;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= measureText(font, text) >> 1;
			anchor = anchor & ~Graphics.HCENTER | Graphics.LEFT;
		}
		int start = 0;
		int tag = 0;
		while ((tag = text.indexOf("<c", start)) != -1) {
			String segment = text.substring(start, tag);
			BitmapFont.drawString(currentColor, graphics, segment, x, y, anchor);
			// Segments are drawn in currentColor's font, but x advances by their width in font
			// plus the spacing.
			x += BitmapFont.stringWidth(font, segment) + BitmapFont.getSpacing(font);
			setCurrentColor(text.charAt(tag + 2) - '0');
			start = tag + 4;
		}
		BitmapFont.drawString(currentColor, graphics, text.substring(start, text.length()), x, y, anchor);
	}
	
	public final static void drawTextColored(int font, Graphics graphics, String text, int x, int y, int anchor, int color) {
		currentColor = color;
		drawText(font, graphics, text, x, y, anchor);
	}
}
