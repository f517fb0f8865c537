/*
 * Shows one or more text pages inside a menu slot from SlotDispatcher. Every open method ends in
 * openPagesAligned, which stores the texts in static fields and lays out page 0. This means a
 * later open replaces the content of an earlier one. updateMenu turns key state into a scroll
 * target and eases the drawn scroll toward it. paintMenu draws the block, an optional title bar
 * and a scroll bar, animated by ScreenEffect progress. handleKey and moveNextOnFire change pages
 * only when there are two or more titles.
 */
import javax.microedition.lcdui.Graphics;

abstract class TextScreen
{
	private static String[] titles;
	private static String[] pages;
	private static int selected;
	/**
	 * The scroll position the keys aim at, in steps of 65536 clamped to the content range.
	 */
	private static int targetScroll;
	/**
	 * The drawn scroll, which follows targetScroll a little each frame. The two are equal when the
	 * view is at rest.
	 */
	private static int scroll;
	private static int alignment;
	/**
	 * Set when the text is taller than the view, which makes the text narrower and adds a scroll
	 * bar.
	 */
	private static boolean scrollable;

	public static final int openDialog(String text) {
		// Passing null titles keeps a single-text dialog free of titles and paging.
		return openPages(null, new String[]{text});
	}

	public static final int openDialogAligned(String text, int alignment) {
		return openPagesAligned(null, new String[]{text}, alignment);
	}

	public static final int openPages(String[] titles, String[] pages) {
		// Alignment 4 is the default for openDialog and openPages.
		return openPagesAligned(titles, pages, 4);
	}

	public static final int openPagesAligned(String[] titles, String[] pages, int alignment) {
		int slot = SlotDispatcher.allocSlot(4);
		TextScreen.titles = titles;
		TextScreen.pages = pages;
		TextScreen.alignment = alignment;
		selectPage(slot, 0);
		return slot;
	}

	public static final void selectPage(int slot, int index) {
		// Titles and paging appear only with two or more texts. The title comes from titles
		// and paging wraps by pages.length, so both arrays need the same length.
		boolean hasMany = titles != null && titles.length > 1;
		selected = index;
		scroll = 0;
		targetScroll = 0;
		int maxHeight;
		if (hasMany) {
			// Each layout case caps the text height with its own precomputed size.
			maxHeight = MenuLayout.snappedTitledHeight;
		} else if (OverlayLayers.getOverlayShown()) {
			maxHeight = MenuLayout.snappedHeight;
		} else {
			maxHeight = MenuLayout.snappedPlainHeight;
		}

		TextBlock.setText(pages[index], MenuLayout.textWidth, maxHeight, alignment);
		// Re-layout narrower when the text does not fit and needs a scroll bar
		scrollable = TextBlock.getViewScroll() < TextBlock.getContentScroll();
		if (scrollable) {
			// The second layout keeps the same height cap and only narrows the width to make room
			// for the bar.
			TextBlock.setText(pages[index], MenuLayout.narrowTextWidth, maxHeight, alignment);
		}

	}

	public static final void paintMenu(int slot, Graphics g) {
		int progress = ScreenEffect.progress();
		boolean hasMany = titles != null && titles.length > 1;
		int left = MenuLayout.snapToCellWidth(240 - MenuLayout.scrollBarWidth);
		if (progress > 32768) {
			// Over the second half of progress the bar slides left. At 49152 the mapped fraction
			// is 32768, halfway from left to off-screen.
			int moveAmount = FixedMath.lerp(left, -MenuLayout.scrollBarWidth, progress * 2 - 65536);
			GraphicsHelper.fillRectColor(g, moveAmount, 0, MenuLayout.scrollBarWidth, 320, 16759620);
			// Text is clipped to the left of the sliding bar, with at least one pixel so the clip
			// is never empty.
			g.setClip(0, 0, MathUtil.max(1, moveAmount), 320);
		}

		int panelY = MenuLayout.topPanelHeight;
		int blockHeight = TextBlock.height;
		int contentH = MenuLayout.contentHeight;
		if (hasMany) {
			MenuLayout.drawTitledBar(g, titles[selected], selected, titles.length, progress);
			panelY = MenuLayout.titledTop;
			contentH = MenuLayout.titledHeight;
			blockHeight = MenuLayout.titledHeight;
		} else if (!OverlayLayers.getOverlayShown()) {
			panelY = MenuLayout.plainTop;
			contentH = MenuLayout.plainHeight;
		}

		// Centres the block in its panel before snapping. With panelY 20, contentH 200 and
		// blockHeight 120, the block starts at 60.
		int top = MenuLayout.snapToCellHeight(panelY + (contentH - blockHeight) / 2);
		int itemX = MenuLayout.snapToCellWidth(MenuLayout.scaledCellWidth);
		TextBlock.setScroll(targetScroll);
		if (scroll != targetScroll) {
			// While easing, the paint is offset by the remaining gap between scroll and target.
			TextBlock.paintScrolled(g, itemX, top, false, scroll - targetScroll);
		} else {
			TextBlock.paint(g, itemX, top, false);
		}

		if (scrollable) {
			// The thumb maps the scroll range onto the bar less three pixels. With height 103, a
			// content scroll of 262144 and a target of 65536, thumbTop is 25.
			int thumbTop = targetScroll * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
			int thumbBottom = (targetScroll + TextBlock.getViewScroll()) * (TextBlock.height - 1 - 2) / TextBlock.getContentScroll();
			// During the first half, doubled progress stretches the bar from the text block out to
			// the full screen height.
			if (progress > 0 && progress <= 65536) {
				MenuLayout.drawScrollBar(g, FixedMath.lerp(top, 0, progress << 1), FixedMath.lerp(TextBlock.height, 320, progress << 1), thumbTop, thumbBottom, progress << 1);
			} else {
				MenuLayout.drawScrollBar(g, top, TextBlock.height, thumbTop, thumbBottom, progress);
			}
		} else if (progress > 0 && progress <= 65536) {
			// Without a scroll bar, a plain bar opens from the middle row 160 to the full 320
			// height.
			int barY = FixedMath.lerp(160, 0, progress << 1);
			int barHeight = FixedMath.lerp(0, 320, progress << 1);
			GraphicsHelper.fillRectColor(g, left, barY, MenuLayout.scrollBarWidth, barHeight, 16759620);
		}

		g.setClip(0, 0, 240, 320);
		if (hasMany) {
			MenuLayout.drawBadge(g, 11, 4);
		}

	}

	public static final void updateMenu(int slot) {
		int range;
		// Keys are read only when the drawn scroll has caught up, so each press moves at most one
		// step at a time.
		if (scrollable && scroll == targetScroll) {
			// The largest target is the content scroll less one view, so the last page of text
			// ends at the bottom.
			range = TextBlock.getContentScroll() - TextBlock.getViewScroll();
			if (GameCanvas.keyState == 1) {
				targetScroll = MathUtil.clamp(targetScroll - 65536, 0, range);
			} else if (GameCanvas.keyState == 2) {
				targetScroll = MathUtil.clamp(targetScroll + 65536, 0, range);
			}
		}

		// At a frame time of 50, the step is 9830, so one 65536 step takes about seven frames.
		int step = 196608 * GameCanvas.getFrameTime() / 1000;
		if (scroll < targetScroll) {
			scroll = MathUtil.min(scroll + step, targetScroll);
		} else if (scroll > targetScroll) {
			scroll = MathUtil.max(scroll - step, targetScroll);

		}

	}

	public static final void handleKey(int slot, int keyCode) {
		int key = GameCanvas.toKeyBit(keyCode);
		if (titles != null && titles.length > 1) {
			// Key 4 steps back one page, and keys 8 or 16 step forward.
			if (key == 4) {
				// wrap keeps the index in 0..pages.length - 1, so paging cycles round.
				selectPage(slot, MathUtil.wrap(selected - 1, 0, pages.length));
			} else if (key == 8 || key == 16) {
				selectPage(slot, MathUtil.wrap(selected + 1, 0, pages.length));
			}
		}

	}

	public static final boolean moveNextOnFire(int slot, int softKey) {
		// With several pages, soft key 0 turns to the next page and reports the key as handled.
		// Otherwise it reports false.
		if (softKey == 0 && titles != null && titles.length > 1) {
			selectPage(slot, MathUtil.wrap(selected + 1, 0, pages.length));
			return true;
		} else {
			return false;
		}
	}
}
