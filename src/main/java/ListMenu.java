import javax.microedition.lcdui.Graphics;

abstract class ListMenu
{
	/**
	 * All menu state is shared, so opening a menu replaces the previous one. The slot arguments
	 * are never read.
	 */
	private static String[] texts;
	private static String[] values;
	private static int selected;
	private static int targetScroll;
	private static int scroll;
	private static int alignment;
	private static boolean scrolling;

	public static final int openDialog(String text) {
		return openMenu(null, new String[]{text});
	}

	public static final int openDialogAt(String text, int alignment) {
		return openMenuWithStyle(null, new String[]{text}, alignment);
	}

	public static final int openMenu(String[] texts, String[] values) {
		return openMenuWithStyle(texts, values, 4);
	}

	public static final int openMenuWithStyle(String[] texts, String[] values, int alignment) {
		int slot = SlotDispatcher.allocSlot(4);
		ListMenu.texts = texts;
		ListMenu.values = values;
		ListMenu.alignment = alignment;
		selectItem(slot, 0);
		return slot;
	}

	public static final void selectItem(int slot, int index) {
		// Titles and paging appear only with two or more texts. Titles index texts and paging
		// wraps by values.length, so both arrays need the same length.
		int hasMany = texts != null && texts.length > 1 ? 1 : 0;
		selected = index;
		scroll = 0;
		targetScroll = 0;
		int textY;
		if (hasMany != 0) {
			textY = MenuLayout.snappedWidth;
		} else if (OverlayLayers.getOverlayShown()) {
			textY = MenuLayout.snappedHeight;
		} else {
			textY = MenuLayout.snappedBottom;
		}

		TextBlock.setText(values[index], MenuLayout.gridEnd, textY, alignment);
		// Re-layout narrower when the text does not fit and needs a scroll bar
		if (scrolling = TextBlock.getViewScroll() < TextBlock.getContentScroll()) {
			TextBlock.setText(values[index], MenuLayout.gridLast, textY, alignment);
		}

	}

	public static final void paintMenu(int slot, Graphics g) {
		int progress = ScreenEffect.progress();
		int hasMany = texts != null && texts.length > 1 ? 1 : 0;
		int left = MenuLayout.snapToCellWidth(240 - MenuLayout.tileSize);
		// progress is 16.16. Above 32768, progress * 2 - 65536 maps the second half to 0..65536
		// and slides the bar off. The clip width stays at least 1.
		if (progress > 32768) {
			int moveAmount = FixedMath.lerp(left, -MenuLayout.tileSize, progress * 2 - 65536);
			GraphicsHelper.fillRectColor(g, moveAmount, 0, MenuLayout.tileSize, 320, 16759620);
			g.setClip(0, 0, MathUtil.max(1, moveAmount), 320);
		}

		int panelY = MenuLayout.topPanelHeight;
		int blockHeight = TextBlock.height;
		int contentH = MenuLayout.contentHeight;
		if (hasMany != 0) {
			MenuLayout.drawTitledBar(g, texts[selected], selected, texts.length, progress);
			panelY = MenuLayout.leftPanelWidth;
			contentH = MenuLayout.contentWidth;
			blockHeight = MenuLayout.contentWidth;
		} else if (!OverlayLayers.getOverlayShown()) {
			panelY = MenuLayout.rightPanelX;
			contentH = MenuLayout.contentBottom;
		}

		int top = MenuLayout.snapToCellHeight(panelY + (contentH - blockHeight) / 2);
		int itemX = MenuLayout.snapToCellWidth(MenuLayout.scaledCellWidth);
		TextBlock.setScroll(targetScroll);
		if (scroll != targetScroll) {
			TextBlock.paintScrolled(g, itemX, top, false, scroll - targetScroll);
		} else {
			TextBlock.paint(g, itemX, top, false);
		}

		if (scrolling) {
			// Maps the scroll window onto height - 3 pixels in proportion to the content size.
			int scrollUpTop = targetScroll * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
			int scrollDownTop = (targetScroll + TextBlock.getViewScroll()) * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
			if (progress > 0 && progress <= 65536) {
				MenuLayout.drawBox(g, FixedMath.lerp(top, 0, progress << 1), FixedMath.lerp(TextBlock.height, 320, progress << 1), scrollUpTop, scrollDownTop, progress << 1);
			} else {
				MenuLayout.drawBox(g, top, TextBlock.height, scrollUpTop, scrollDownTop, progress);
			}
		} else if (progress > 0 && progress <= 65536) {
			int barY = FixedMath.lerp(160, 0, progress << 1);
			int barHeight = FixedMath.lerp(0, 320, progress << 1);
			GraphicsHelper.fillRectColor(g, left, barY, MenuLayout.tileSize, barHeight, 16759620);
		}

		g.setClip(0, 0, 240, 320);
		if (hasMany != 0) {
			MenuLayout.drawBadge(g, 11, 4);
		}

	}

	public static final void updateMenu(int slot) {
		int range;
		// Keys are read only after the animation catches up. Each press moves 65536, clamped to
		// 0..content - view.
		if (scrolling && scroll == targetScroll) {
			range = TextBlock.getContentScroll() - TextBlock.getViewScroll();
			if (GameCanvas.keyState == 1) {
				targetScroll = MathUtil.clamp(targetScroll - 65536, 0, range);
			} else if (GameCanvas.keyState == 2) {
				targetScroll = MathUtil.clamp(targetScroll + 65536, 0, range);
			}
		}

		// 196608 per 1000 frame-time units is three 65536 steps per second. A frame time of 50
		// gives 9830.
		range = 196608 * GameCanvas.getFrameTime() / 1000;
		if (scroll < targetScroll) {
			scroll = MathUtil.min(scroll + range, targetScroll);
		} else if (scroll > targetScroll) {
			scroll = MathUtil.max(scroll - range, targetScroll);
		}

	}

	public static final void handleKey(int slot, int keyCode) {
		int key = GameCanvas.toSoftKey(keyCode);
		if (texts != null && texts.length > 1) {
			if (key == 4) {
				// wrap keeps the index in 0..values.length - 1, so paging cycles round.
				selectItem(slot, MathUtil.wrap(selected - 1, 0, values.length));
			} else if (key == 8 || key == 16) {
				selectItem(slot, MathUtil.wrap(selected + 1, 0, values.length));
			}
		}

	}

	/**
	 * Returns true only when the key was used to page forward.
	 */
	public static final boolean moveNextOnFire(int slot, int keyCode) {
		if (keyCode == 0 && texts != null && texts.length > 1) {
			selectItem(slot, MathUtil.wrap(selected + 1, 0, values.length));
			return true;
		} else {
			return false;
		}
	}
}
