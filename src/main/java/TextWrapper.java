import javax.microedition.lcdui.Graphics;

abstract class TextWrapper {
	// Colour tags have the form "<cN>" and take four characters.
	private static final String wrapLine(String string, int font, int maxWidth) {
		StringBuffer stringBuffer = new StringBuffer(string.length());
		int spacing = BitmapFont.getSpacing(font);
		int lineWidth = 0;
		int start = 0;
		while (start < string.length()) {
			while (start < string.length() && " \t\n\r".indexOf(string.charAt(start)) != -1) {
				++start;
			}
			int wordEnd = StringUtils.indexOfAny(string, " \t\n\r", start);
			if (wordEnd == -1) {
				wordEnd = string.length();
			}
			String substring;
			int wordWidth;
			while (true) {
				substring = string.substring(start, wordEnd);
				wordWidth = measureText(font, substring);
				if (wordWidth <= maxWidth) {
					break;
				}
				--wordEnd;
			}
			// The gap before a word costs one space plus two letter spacings. It is charged only
			// when the line already holds a word.
			int n = (lineWidth > 0) ? BitmapFont.charWidth(font, ' ') + (spacing << 1) : 0;
			if (lineWidth + n + wordWidth > maxWidth) {
				stringBuffer.append('\n');
				lineWidth = 0;
			}
			if (lineWidth > 0) {
				stringBuffer.append(' ');
				lineWidth += n;
			}
			stringBuffer.append(substring);
			lineWidth += wordWidth;
			start = wordEnd;
		}
		return stringBuffer.toString();
	}
	
	public final static String wrapText(String text, int font, int maxWidth) {
		StringBuffer buffer = new StringBuffer(text.length());
		int i = 0;
		// Uses <= so the text after the last newline is wrapped too, and empty text still makes
		// one pass. Each newline is copied back between the wrapped parts.
		while (i <= text.length()) {
			int j = text.indexOf(10, i);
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
	
	/**
	 * Returns, for each line, the colour in effect at its start. Tags carry over into later lines,
	 * and null lines keep the running colour.
	 */
	public final static int[] stringColors(String[] lines) {
		setCurrentColor(0);
		int[] colors = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				colors[i] = currentColor;
				int j = lines[i].indexOf("<c");
				while (j != -1) {
					setCurrentColor(lines[i].charAt(j + 2) - '0');
					j = lines[i].indexOf("<c", j + 1);
				}
			}
		}
		return colors;
	}
	
	public final static int measureText(int font, String text) {
		int i = text.indexOf("<c");
		int j = i + 4;
		String str = text;
		while (i != -1) {
			str = new StringBuffer()
					.append(str.substring(0, i))
					.append((j < str.length()) ? str.substring(j, str.length()) : "")
					.toString();
			i = str.indexOf("<c");
			j = i + 4;
		}
		return BitmapFont.stringWidth(font, str);
	}
	
	public final static int visibleLength(String text) {
		int n = text.length();
		int m = 0;
		while ((m = text.indexOf("<c", m)) != -1) {
			m += 4;
			n -= 4;
		}
		return n;
	}
	
	/**
	 * Maps visible indices to raw ones by skipping tags. A tag before i shifts both ends, and one
	 * inside the range widens j. Example: "<c1>ab<c2>cd" with (1, 3) gives "b<c2>c".
	 */
	public final static String substringVisible(String text, int i, int j) {
		int m = 0;
		while ((m = text.indexOf("<c", m)) != -1) {
			if (m < i) {
				i += 4;
				j += 4;
			} else {
				if (m >= j) {
					break;
				}
				j += 4;
			}
			m += 4;
		}
		return text.substring(i, j);
	}
	
	public final static int colorAt(String text, int index, int defaultColor) {
		int i = index;
		int k = defaultColor;
		int m = 0;
		while ((m = text.indexOf("<c", m)) != -1 && m < i) {
			i += 4;
			k = text.charAt(m + 2) - '0';
			m += 4;
		}
		return k;
	}
	
	private static int currentColor;
	
	private final static void setCurrentColor(int color) {
		// Colour N is stored as the font index for 44 + N.
		currentColor = BitmapFont.getFontIndex(color + 44);
	}
	
	public final static void drawText(int font, Graphics graphics, String text, int x, int y, int anchor) {
		// Right and centre anchors become LEFT (0x4) after x is shifted by the tag-free width,
		// because segments are drawn left to right. The last tag's colour stays in currentColor
		// for the next call.
		if ((anchor & 0x8) != 0) {
			x -= measureText(font, text);
			anchor = anchor & 0xFFFFFFF7 | 0x4;
		} else if ((anchor & 0x1) != 0) {
			x -= measureText(font, text) >> 1;
			anchor = anchor & 0xFFFFFFFE | 0x4;
		}
		int i = 0;
		int j = 0;
		while ((j = text.indexOf("<c", i)) != -1) {
			String str = text.substring(i, j);
			BitmapFont.drawString(currentColor, graphics, str, x, y, anchor);
			x += BitmapFont.stringWidth(font, str) + BitmapFont.getSpacing(font);
			setCurrentColor(text.charAt(j + 2) - '0');
			i = j + 4;
		}
		BitmapFont.drawString(currentColor, graphics, text.substring(i, text.length()), x, y, anchor);
	}
	
	public final static void drawTextColored(int font, Graphics graphics, String text, int x, int y, int anchor, int color) {
		currentColor = color;
		drawText(font, graphics, text, x, y, anchor);
	}
}
