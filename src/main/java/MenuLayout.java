/*
 * MenuLayout lays out menus on a cell grid in a 240 by 320 area and draws them. A cell is a
 * quarter of sprite 5's size, and rows line up with gridOffsetY. Static initializers compute the
 * cell sizes when the class loads. init then computes the panel tops and heights, which
 * drawMenuItems and ScrollPicker need later. The drawing methods show scrolling item lists and
 * labels that appear a few characters at a time. They also draw bars, icons, a random tile
 * backdrop and a titled header with a segment indicator. Many of these use ScreenEffect progress
 * to slide or reveal parts.
 */
import javax.microedition.lcdui.Graphics;

abstract class MenuLayout {

	static {
		BitmapFont.getFontIndex(44);
	}

	/**
	 * Sprite 5 is also the first backdrop tile in drawPattern, so each tile spans 4 by 4 cells.
	 */
	public static final int cellWidth = SpriteBank.getWidth(SpriteBank.ensureLoaded(5)) / 4;
	public static final int cellHeight = SpriteBank.getHeight(SpriteBank.ensureLoaded(5)) / 4;

	public static final int getCellHeight(int fontIndex) {
		// fontIndex is ignored, so every font gets the same row height.
		return cellHeight;
	}

	/**
	 * The row offset. For example, cellHeight 10 gives 3.
	 */
	private static int gridOffsetY = 313 % cellHeight;

	public static final int scaledCellWidth = cellWidth;
	public static final int scaledCellHeight = cellHeight;

	/**
	 * Indents in cells, one for each item index.
	 */
	private static int[] itemIndents = new int[] { 3, 5, 7, 4, 5, 3, 5, 7, 5, 3, 5, 4, 7, 5 };

	public static final int snapToCellWidth(int value) {
		// Rounds non-negative values down to a whole cell. Example: with cellWidth 8, 21 becomes
		// 16.
		return value - value % cellWidth;
	}

	public static final int snapToCellHeight(int value) {
		// Rounds down to the row line where (value + 1 - gridOffsetY) is a multiple of cellHeight.
		// Example: with cellHeight 10 and gridOffsetY 3, 25 becomes 22. If value + 1 - gridOffsetY
		// is negative, Java's remainder is negative and the result moves up instead.
		return value - (value + 1 - gridOffsetY) % cellHeight;
	}
	private static int bottomPanelHeight;

	private static int titleY;
	public static int titledTop;
	public static int topPanelHeight;
	public static int plainTop;
	public static int titledHeight;
	public static int contentHeight;

	public static int plainHeight;
	public static int snappedTitledHeight;
	public static int snappedHeight;
	public static int snappedPlainHeight;

	public static final void init() {
		getCellHeight(BitmapFont.getFontIndex(45));
		int titleBarHeight = SpriteBank.getHeight(SpriteBank.ensureLoaded(12));
		titleY = titleBarHeight;
		// The title bar height is snapped to a row line, and one more row is added. Example:
		// cellHeight 10, gridOffsetY 3 and height 25 give 22 + 10 = 32.
		titledTop = snapToCellHeight(titleBarHeight) + cellHeight;
		int iconHeight = SpriteBank.getHeight(SpriteBank.ensureLoaded(4));
		topPanelHeight = snapToCellHeight(scaledCellHeight + iconHeight) + cellHeight;
		plainTop = snapToCellHeight(gridOffsetY);
		bottomPanelHeight = SpriteBank.getHeight(SpriteBank.ensureLoaded(7));
		// Grows the bottom panel so its top lies on a row line. Example: cellHeight 10,
		// gridOffsetY 3 and height 40 give 320 - 40 = 280, snapped to 272, so the height becomes
		// 48.
		bottomPanelHeight = 320 - snapToCellHeight(320 - bottomPanelHeight);
		titledHeight = 320 - titledTop - bottomPanelHeight;
		contentHeight = 320 - topPanelHeight - bottomPanelHeight;
		plainHeight = 320 - plainTop - bottomPanelHeight;
		// Each snapped height is cut down to whole rows.
		snappedTitledHeight = titledHeight - titledHeight % cellHeight;
		snappedHeight = contentHeight - contentHeight % cellHeight;
		snappedPlainHeight = plainHeight - plainHeight % cellHeight;
		// Rows of cellHeight left after reserving 2 * doubleCellHeight.
		ScrollPicker.visibleRows = (contentHeight - 
			2 * doubleCellHeight) / cellHeight;
	}
	
	private static final void drawPanel(Graphics graphics, int icon, int anchor, boolean slide) {
		int badgeSprite = SpriteCache.ensureLoaded(15);
		int badgeWidth = SpriteCache.getWidth(badgeSprite);
		int badgeHeight = SpriteCache.getHeight(badgeSprite);
		int progress = ScreenEffect.progress();
		int offset = 0;
		// Sprite 8 is drawn right-anchored and sprite 7 left-anchored. Both are pushed outward by
		// offset, but only while slide is set and ScreenEffect progress is non-zero.
		if (slide && progress != 0) {
			offset = FixedMath.lerp(0, SpriteBank.getWidth(SpriteBank.ensureLoaded(8)), progress);
		}
		// The badge's bottom edge sits 2 pixels above the bottom of the area.
		int y = 318 - badgeHeight;
		int x;
		if ((anchor & 0x8) != 0) {
			x = 226 - badgeWidth + offset;
			SpriteBank.draw(SpriteBank.ensureLoaded(8), graphics, offset + 240, 320, anchor);
		} else {
			x = 14 - offset;
			SpriteBank.draw(SpriteBank.ensureLoaded(7), graphics, -offset, 320, anchor);
		}
		SpriteCache.drawFrame(badgeSprite, graphics, SlotManager.badgeFrameOf(icon), x, y);
	}
	
	public final static void drawBadge(Graphics graphics, int icon, int side) {
		// Sides 8 and 4 differ in the 8 bit that drawPanel tests. Any other side draws nothing.
		if (side == 8)
			drawPanel(graphics, icon, 40, true);
		else if (side == 4) {
			drawPanel(graphics, icon, 36, true);
		}
	}
	
	public final static String trimText(int offset, String text) {
		// Example: cellWidth 8 and offset 40 allow (240 - 40) / 8 = 25 characters.
		int maxChars = (240 - offset) / cellWidth;
		boolean tooLong = text.length() > maxChars;
		String shown = text;
		if (tooLong) {
			// Over 4000 ms, phase ramps from 0 to 131071, which is 0..2 with 16 fractional bits. It
			// is folded into shift, which goes from 0 to 65536 and back.
			int phase = ScrollPicker.elapsed % 4000 << 16;
			phase /= 2000;
			int shift = phase > 65536 ? 131072 - phase : phase;
			// Scaling by 7/5 and subtracting 13107 before the clamp holds the text still at both
			// ends. Example: at 1000 ms shift is 32768 and stays 32768, so the text scrolls by half
			// its overflow.
			shift = MathUtil.clamp((shift * 7) / 5 - 13107, 0, 65536) * (text.length() - maxChars) >> 16;
			int dot = text.indexOf(". ");
			// A prefix up to ". " stays fixed and only the rest scrolls. The result is always
			// maxChars characters.
			if (dot > 0) {
				shown = new StringBuffer().append(text.substring(0, dot + 2))
						.append(text.substring(dot + 2 + shift, maxChars + shift)).toString();
			} else {
				shown = text.substring(shift, shift + maxChars);
			}
		}
		return shown;
	}
	
	public final static void drawMenuItems(Graphics graphics, String[] items, int[] colors, int scroll, int rows, int progress) {
		int rowHeight = cellHeight;
		int moveState = ScrollPicker.getMoveState();
		boolean movingDown = moveState == 1;
		// The top 16 bits of scroll give the item number. While moving down (state 1), the next
		// item counts as the current one.
		int current = (scroll >> 16) + (movingDown ? 1 : 0);
		// The current item goes in the middle row. Example: 5 rows with current 7 show items 5 to
		// 9.
		int first = current - (rows - 1) / 2;
		int font = BitmapFont.getFontIndex(44);
		// Centres the rows in the content area, then snaps the first row to the grid.
		int y = topPanelHeight + (contentHeight - rows * rowHeight) / 2;
		int selectedIndex = MathUtil.wrap(current % items.length, 0, items.length);
		y = snapToCellHeight(y);
		for (int row = first, slot = 0; row < first + rows; row++, slot++) {
			int index = MathUtil.wrap(row, 0, items.length);
			String label = items[index];
			// itemIndents is indexed by item, so items may hold at most 14 entries. The indent
			// serves as x and as the trimText offset.
			int indent = itemIndents[index] * cellWidth;
			int itemFont = index == selectedIndex ? BitmapFont.getFontIndex(45) : font;
			int reveal = ScreenEffect.progressIfFlag(8);
			// During a move, the row entering at the edge shows part of its label based on the
			// fractional part of scroll. Every other row uses the ScreenEffect progress.
			if ((moveState == 1) && (slot == rows - 1)) {
				reveal = 65536 - (scroll & 0xFFFF);
			} else if ((moveState == -1) && (slot == 0)) {
				reveal = scroll & 0xFFFF;
			}
			drawLabel(itemFont, graphics, trimText(snapToCellWidth(indent), label), snapToCellWidth(indent), y,
					ScreenEffect.getMode() == 2 ? -reveal : reveal, true);
			y += rowHeight;
		}
	}
	
	public final static void drawTiles(Graphics graphics, int x, int y, int count) {
		// Each tile is inset by one pixel and made one pixel smaller, so grid lines show between
		// tiles.
		x++;
		y++;
		while (--count >= 0) {
			GraphicsHelper.fillRectColor(graphics, x, y, cellWidth - 1, cellHeight - 1, 3220748);
			x += cellWidth;
		}
	}
	
	public final static void drawLabel(int font, Graphics graphics, String text, int x, int y, int reveal, boolean tiles) {
		if (text != null) {
			int glyphFont = BitmapFont.getFontIndex(44);
			// A negative reveal skips lerp(0, length, -reveal) leading characters and shifts the
			// rest right by that many cells. A positive reveal shows the first lerp(length, 0,
			// reveal) characters. While the text is not fully shown, glyph 0 marks the cut.
			if (reveal < 0) {
				reveal = -reveal;
				reveal = FixedMath.lerp(0, text.length(), reveal);
				x += reveal * cellWidth;
				if (tiles) {
					drawTiles(graphics, x, y, text.length() - reveal);
				}
				BitmapFont.drawString(font, graphics, text.substring(reveal), x, y, 20);
				if (reveal < text.length()) {
					BitmapFont.drawChar(glyphFont, graphics, ProgressScreen.glyphs[0], x, y, 20);
				}
			} else {
				reveal = FixedMath.lerp(text.length(), 0, reveal);
				if (tiles) {
					drawTiles(graphics, x, y, reveal);
				}
				BitmapFont.drawString(font, graphics, text.substring(0, reveal), x, y, 20);
				if (reveal < text.length()) {
					BitmapFont.drawChar(glyphFont, graphics, ProgressScreen.glyphs[0],
							x + reveal * cellWidth, y, 20);
				}
			}
		}
	}
	
	public final static void drawColoredLabel(int font, Graphics graphics, String text, int x, int y, int reveal, int color, boolean tiles) {
		if (text != null) {
			int glyphFont = BitmapFont.getFontIndex(44);
			// Tags are excluded from the counts, so the cut lands on visible characters only.
			int length = TextWrapper.visibleLength(text);
			if (reveal < 0) {
				reveal = -reveal;
				reveal = FixedMath.lerp(0, length, reveal);
				x += reveal * cellWidth;
				if (tiles) {
					drawTiles(graphics, x, y, length - reveal);
				}
				TextWrapper.drawTextColored(font, graphics,
						TextWrapper.substringVisible(text, reveal, length), x, y,
						20, TextWrapper.colorAt(text, reveal, color));
				if (reveal < length) {
					BitmapFont.drawChar(glyphFont, graphics, ProgressScreen.glyphs[0], x, y, 20);
				}
			} else {
				reveal = FixedMath.lerp(length, 0, reveal);
				if (tiles) {
					drawTiles(graphics, x, y, reveal);
				}
				TextWrapper.drawTextColored(font, graphics,
						TextWrapper.substringVisible(text, 0, reveal), x, y,
						20, color);
				if (reveal < length) {
					BitmapFont.drawChar(glyphFont, graphics, ProgressScreen.glyphs[0],
							x + reveal * cellWidth, y, 20);
				}
			}
		}
	}
	
	public final static void drawProgressBar(Graphics graphics, int x, int y, int width, int height, int fill, int outerColor, int innerColor, int fillColor, int emptyColor) {
		// Draws a frame two pixels outside the bar, plus a shaded bottom and right edge in
		// innerColor.
		graphics.setColor(outerColor);
		graphics.drawLine(x - 1, y - 2, x + width + 1, y - 2);
		graphics.drawLine(x - 1, y + height + 1, x + width + 1,
				y + height + 1);
		graphics.drawLine(x - 2, y, x - 2, y + height);
		graphics.drawLine(x + width + 2, y, x + width + 2, y + height);
		graphics.drawLine(x - 1, y - 1, x + width + 1, y - 1);
		graphics.drawLine(x - 1, y - 1, x - 1, y + height);
		graphics.setColor(innerColor);
		graphics.drawLine(x, y + height, x + width, y + height);
		graphics.drawLine(x + width + 1, y, x + width + 1, y + height);
		graphics.setColor(fillColor);
		// Example: width 100 and fill 49 give 50 filled pixels and 51 empty ones, covering x to x
		// + 100.
		graphics.fillRect(x, y, fill + 1, height);
		graphics.setColor(emptyColor);
		graphics.fillRect(x + fill + 1, y, width - fill, height);
	}
	
	public final static void drawIcon(Graphics graphics) {
		int icon = SpriteBank.ensureLoaded(4);
		int progress = ScreenEffect.progressIfFlag(4);
		// As progress grows, the icon slides from one row down to fully above the top edge.
		SpriteBank.draw(icon, graphics, 120,
				FixedMath.lerp(scaledCellHeight, -SpriteBank.getHeight(icon), progress), 17);
	}
	
	public final static void drawTopBar(Graphics graphics) {
		int leftEnd = SpriteBank.ensureLoaded(9);
		int rightEnd = SpriteBank.ensureLoaded(10);
		int tile = SpriteBank.ensureLoaded(11);
		int progress = ScreenEffect.progressIfFlag(4);
		int y = FixedMath.lerp(0, -SpriteBank.getHeight(leftEnd), progress);
		// The tiles are drawn first so both end pieces cover them; anchor 24 right-aligns rightEnd
		// at 240.
		for (int x = 0; x < 240; x += SpriteBank.getWidth(tile)) {
			SpriteBank.draw(tile, graphics, x, y, 20);
		}
		SpriteBank.draw(leftEnd, graphics, 0, y, 20);
		SpriteBank.draw(rightEnd, graphics, 240, y, 24);
	}
	
	private static int patternTimer;
	
	public final static void updatePattern() {
		// Counts down by the frame time. When the timer drops below 0, it takes a new value from
		// randomRange(300, 1000).
		patternTimer -= GameCanvas.getFrameTime();
		if (patternTimer < 0) {
			patternTimer = MathUtil.randomRange(GameScreen.random, 300, 1000);
		}
	}
	
	public final static void drawPattern(Graphics graphics) {
		// Reseeding with patternTimer / 200 repeats the same layout until the timer crosses a step
		// of 200. It also leaves the shared GameScreen.random reseeded.
		GameScreen.random.setSeed(patternTimer / 200);
		int firstTile = SpriteBank.ensureLoaded(5);
		int secondTile = SpriteBank.ensureLoaded(6);
		int tileWidth = SpriteBank.getWidth(firstTile);
		int tileHeight = SpriteBank.getHeight(firstTile);
		// Each row starts 0 to 3 cells up and lines up with gridOffsetY. Each row gets its own
		// random x offset, and each tile picks at random between the two sprites.
		for (int y = -cellHeight * MathUtil.randomRange(GameScreen.random, 0, 3) - (cellHeight - gridOffsetY); y < 320; y += tileHeight) {
			for (int x = -cellWidth * MathUtil.randomRange(GameScreen.random, 0, 3); x < 240; x += tileWidth) {
				SpriteBank.draw(MathUtil.randomBoolean(GameScreen.random) ? firstTile : secondTile, graphics, x, y, 20);
			}
		}
	}
	
	public final static void drawScrollBar(Graphics graphics, int top, int height, int thumbStart, int thumbEnd,
			int blend) {
		// The bar is one cell wide and snapped to the cell column nearest the right edge.
		int x = snapToCellWidth(240 - scrollBarWidth);
		graphics.setColor(ColorUtil.blend(0, 16759620, blend));
		graphics.drawRect(x, top, scrollBarWidth, height);
		graphics.setColor(ColorUtil.blend(3351040, 16759620, blend));
		graphics.fillRect(x + 1, top + 1, scrollBarWidth - 1, height - 1);
		graphics.setColor(ColorUtil.blend(16759620, 16759620, blend));
		// The thumb is inset by two pixels and spans thumbStart to thumbEnd.
		graphics.fillRect(x + 1 + 1, top + thumbStart + 1 + 1, scrollBarWidth - 1 - 2, thumbEnd - thumbStart);
	}
	
	public final static void drawTitledBar(Graphics graphics, String title, int selected, int count,
			int progress) {
		if (title != null) {
			int font = BitmapFont.getFontIndex(45);
			int titleWidth = BitmapFont.stringWidth(font, title);
			int leftEnd = SpriteBank.ensureLoaded(12);
			int middle = SpriteBank.ensureLoaded(14);
			int rightEnd = SpriteBank.ensureLoaded(13);
			int rightX = 240 - SpriteBank.getWidth(rightEnd);
			int midWidth = SpriteBank.getWidth(middle);
			SpriteBank.draw(leftEnd, graphics, 0, 0, 20);
			for (int tileX = SpriteBank.getWidth(leftEnd); tileX < rightX; tileX += midWidth) {
				SpriteBank.draw(middle, graphics, tileX, 0, 20);
			}
			SpriteBank.draw(rightEnd, graphics, rightX, 0, 20);
			// Splits 200 pixels into count segments with one-pixel separators, and the first
			// segment takes the remainder. count must be at least 1, because it is a divisor.
			// Example: count 4 gives segmentWidth 49 and firstWidth 50, with separators at 70, 120
			// and 170.
			int segmentWidth = ((200 - count) + 1) / count;
			
			int firstWidth = (200 - count) + 1 - (count - 1) * segmentWidth;
			int x = firstWidth + 20;
			for (int index = 0; index < count; index++, x += segmentWidth + 1) {
				if (index < count - 1)
					GraphicsHelper.drawLineColor(graphics, x, 25, x, 28, 1380357);
				if (index == selected) {
					int width = index == 0 ? firstWidth : segmentWidth;
					// x is the right end of the selected segment, so its highlight is drawn to the
					// left of x.
					GraphicsHelper.fillRectColor(graphics, x - width, 25, width, 2, 16759620);
					GraphicsHelper.fillRectColor(graphics, x - width, 27, width, 2, 10053154);
				}
			}
			BitmapFont.drawString(font, graphics, title, (240 - titleWidth) / 2, 3, 20);

		}
	}
	
	/**
	 * Reserved twice in init when ScrollPicker.visibleRows is computed.
	 */
	private static int doubleCellHeight = 2 * cellHeight;
	public static final int scrollBarWidth = MenuLayout.cellWidth;
	public static final int textWidth = (240 - 
			2 * scaledCellWidth) / cellWidth * cellWidth;
	/**
	 * Leaves room for the scroll bar.
	 */
	public static final int narrowTextWidth = textWidth - scrollBarWidth;

	private static int gridSpan = (240 - 
			2 * scaledCellWidth) / cellWidth * cellWidth;

	static {
		int[] shadeFrom = { 1336270, 1007046, 809154, 611517 };
		int[] shadeTo = { 1664717, 1729735, 1794754, 1859774 };
	}

}
