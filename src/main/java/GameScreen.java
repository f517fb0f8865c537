/*
 * Runs the 3D game view from shared static state. reset clears the timers and the camera actor,
 * and initGame also queues a fixed series of events. loadPhase and unloadPhase load and release
 * sprite palettes in steps. tick advances the letterbox and fade timers from effectFlags. render
 * draws the scene and the held weapon, blits the frame, overlays letterbox and fade bands, then
 * draws the HUD. cameraActor must be set before render, since reset leaves it null.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

abstract class GameScreen
{
	/**
	 * Set true only at the end of phase 3 and set false again by unloadPhase.
	 */
	public static boolean hasLoaded = false;
	public static Random random = new Random();
	public static Actor cameraActor;
	public static int elapsedTime;
	/**
	 * Bits 16 and 32 drive the letterbox, 64 and 128 drive the fade, and render clears bits 2 and
	 * 4 each frame.
	 */
	public static int effectFlags;
	/**
	 * Stays within 0..1000 and scales the letterbox bar height.
	 */
	public static int letterboxTimer;
	/**
	 * Stays within 0..1500. The first 750 grows the black bands and the rest shrinks the closing
	 * line.
	 */
	private static int fadeTimer;

	public static final void reset() {
		cameraActor = null;
		elapsedTime = 0;
		effectFlags = 0;
		fadeTimer = 0;
		letterboxTimer = 0;
		HudOverlay.initialize();
	}

	public static final void initGame() {
		reset();
		EventQueue.enqueue(458752);
		EventQueue.enqueue(458753);
		int i = 8;
		while (--i >= 0) {
			// Addition binds before |, so the low bits carry i + 100 and the eight events carry
			// 107 down to 100.
			EventQueue.enqueue(458752 | i + 100);
		}

		EventQueue.enqueue(458754);
		EventQueue.enqueue(458755);
	}

	public static final void loadPhase(int phase) {
		switch (phase) {
		case 0:
			// Phase 0 only sets up the renderer for the fixed 240 by 320 screen.
			RenderFacade.initialize(240, 320);
			break;
		case 1:
			System.gc();
			// Each step loads a sprite if it is not cached yet and copies its palette into a
			// texture slot counted from the end of the table.
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(37)), TextureTable.indexFromEnd(3));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(38)), TextureTable.indexFromEnd(4));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(39)), TextureTable.indexFromEnd(5));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(40)), TextureTable.indexFromEnd(6));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(36)), TextureTable.indexFromEnd(7));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(35)), TextureTable.indexFromEnd(7));
			break;
		case 2:
			System.gc();
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(32)), TextureTable.indexFromEnd(0));
			PaletteShades.setPalette(IntTableCache.ensureTable(20), TextureTable.indexFromEnd(0));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(33)), TextureTable.indexFromEnd(1));
			PaletteShades.setPalette(IntTableCache.ensureTable(21), TextureTable.indexFromEnd(1));
			PaletteShades.setPalette(IntTableCache.ensureTable(22), TextureTable.indexFromEnd(1));
			PaletteShades.setPalette(SpriteLoader.getPalette(SpriteLoader.ensureLoaded(34)), TextureTable.indexFromEnd(2));
			PaletteShades.setPalette(IntTableCache.ensureTable(23), TextureTable.indexFromEnd(2));
			break;
		case 3:
			System.gc();
			PaletteShades.setPalette(ItemPictures.getPalette(ItemPictures.ensureLoaded(27)), TextureTable.indexFromEnd(7));
			PaletteShades.setPalette(ItemPictures.getPalette(ItemPictures.ensureLoaded(28)), TextureTable.indexFromEnd(7));
			PaletteShades.setPalette(ItemPictures.getPalette(ItemPictures.ensureLoaded(29)), TextureTable.indexFromEnd(7));
			PaletteShades.setPalette(ItemPictures.getPalette(ItemPictures.ensureLoaded(30)), TextureTable.indexFromEnd(7));
			PaletteShades.setPalette(ItemPictures.getPalette(ItemPictures.ensureLoaded(31)), TextureTable.indexFromEnd(7));
			// Phase 3 is the last fixed phase, so the loaded flag is raised here.
			hasLoaded = true;
			break;
		default:
			System.gc();
			// Phases 100..107 each load one eighth of the texture table
			for (int idx = (phase - 100) * TextureTable.flags.length / 8; idx < (phase - 99) * TextureTable.flags.length / 8; ++idx) {
				// Only entries with flag bit 8 get a palette resolved and shaded.
				if ((TextureTable.flags[idx] & 8) != 0) {
					TextureTable.resolvePalette(idx);
					PaletteShades.setPalette(TextureTable.getPaletteId(idx), idx);
				}
			}
		}

	}

	public static final void unloadPhase() {
		HudOverlay.release();
		RenderFacade.release();
		// Releases sprites 40 down to 37, then the other sprites that phases 1 and 2 loaded.
		int i = 4;
		while (--i >= 0) {
			SpriteLoader.release(i + 37);
		}

		SpriteLoader.release(32);
		SpriteLoader.release(34);
		SpriteLoader.release(33);
		SpriteLoader.release(36);
		SpriteLoader.release(35);
		hasLoaded = false;
	}

	public static final void drawScene(Graphics g) {
		RenderFacade.beginFrame(g);
		drawTree(CameraTransform.position[0], CameraTransform.position[2]);
		RenderFacade.flush();
	}

	public static final void tick() {
		// Every timer below moves by this same frame time. For example, at 40 per frame the
		// letterbox needs 25 ticks to reach 1000.
		elapsedTime += GameCanvas.getFrameTime();
		TextureTable.updateScroll();
		// Effect bits: 16 runs the letterbox in to 1000, 32 runs it out to 0 and then clears
		// itself. 64 fades in to 1500, and 128 fades out and clears itself at 0.
		if ((effectFlags & 16) != 0) {
			letterboxTimer = MathUtil.min(letterboxTimer + GameCanvas.getFrameTime(), 1000);
		}

		if ((effectFlags & 32) != 0) {
			letterboxTimer = MathUtil.max(letterboxTimer - GameCanvas.getFrameTime(), 0);
			if (letterboxTimer == 0) {
				effectFlags &= -33;
			}
		}

		if ((effectFlags & 64) != 0) {
			fadeTimer = MathUtil.min(fadeTimer + GameCanvas.getFrameTime(), 1500);
		}

		if ((effectFlags & 128) != 0) {
			fadeTimer = MathUtil.max(fadeTimer - GameCanvas.getFrameTime(), 0);
			if (fadeTimer == 0) {
				effectFlags &= -129;
			}
		}

		HudOverlay.update();
	}

	public static final void render(Graphics g) {
		// -7 clears bits 2 and 4 every frame before updateCamera runs.
		effectFlags &= -7;
		// Throws if cameraActor is null, so a camera actor must be set after reset.
		cameraActor.updateCamera();
		drawScene(g);
		// Filtering is on only while the camera actor stands on a floor whose effect type is 3.
		PaletteShades.setFiltering(LevelData.effectTypes[cameraActor.floorFace] == 3);
		// This draws into the frame buffer, so it must come before the blit. It is skipped while
		// the letterbox is active.
		if ((effectFlags & 48) == 0 && cameraActor.category == 2) {
			((Villager)cameraActor).weapon.render(g);
		}

		FrameBuffer.blit(g, 0, 0, false);
		if ((effectFlags & 48) != 0) {
			int fontIndex = BitmapFont.getFontIndex(45);
			// The bar grows in step with the timer. With a font height of 10, the bar is 36 pixels
			// at 1000 and 18 at 500.
			int barHeight = letterboxTimer * (16 + 2 * BitmapFont.getHeight(fontIndex)) / 1000;
			GraphicsHelper.fillRectColor(g, 0, 0, 240, barHeight, 0);
			GraphicsHelper.fillRectColor(g, 0, 320 - barHeight, 240, barHeight, 0);
		}

		if ((effectFlags & 192) != 0) {
			// At 750 the band is 161 tall, one more than half of 320, so the two bands meet and
			// cover the screen.
			int band = MathUtil.min(fadeTimer * 161 / 750, 161);
			GraphicsHelper.fillRectColor(g, 0, 0, 240, band, 0);
			// Below 750 the lower band starts one pixel lower. For example, at 375 the band is 80
			// and starts at 241.
			GraphicsHelper.fillRectColor(g, 0, 320 - band + (fadeTimer < 750 ? 1 : 0), 240, band, 0);
			if (fadeTimer > 750) {
				// Past 750 a line shrinks toward the centre. At 1125 it is 120 wide, running from
				// 60 to 180.
				int lineWidth = 240 - (fadeTimer - 750) * 240 / 750;
				// The blend fraction is 16-bit. At 1125 it is 32768, halfway between the two
				// colours.
				int color = ColorUtil.blend(16777215, 0, (fadeTimer - 750 << 16) / 750);
				GraphicsHelper.drawLineColor(g, (240 - lineWidth) / 2, 320 - band, (lineWidth + 240) / 2, 320 - band, color);
			}
		}

		// Mask 240 covers bits 16, 32, 64 and 128, so the HUD is hidden while any letterbox or
		// fade bit is set.
		if ((effectFlags & 240) == 0) {
			HudOverlay.drawHud(g);
		}

		// Messages are drawn even while the HUD is hidden.
		HudOverlay.drawMessages(g);
	}

	public static final void drawTree(int x, int z) {
		// The root of the tree is its last node.
		drawNode(BoundTree.count - 1, x, z);
	}

	public static final boolean drawLeaf(int leaf) {
		// A leaf marked as paired-hidden with the camera's leaf is skipped and reports false.
		if (PairBitTable.isPairHidden(CameraTransform.cameraLeaf, leaf)) {
			return false;
		} else {
			return RenderFacade.drawLeaf(leaf);
		}
	}

	private static final boolean drawNode(int node, int x, int z) {
		if (node != -1) {
			// Bit 15 marks a leaf, and the low 15 bits give its index. A node of -1 is empty.
			if ((node & 32768) != 0) {
				return drawLeaf(node & 32767);
			} else {
				// Visit the child on the viewer's side first
				int side = BoundTree.isInFrontOfSplit(node, x, z) ? 0 : 1;
				// Children sit at node * 2 + side. A true result from the near child stops the
				// walk before the far child is visited.
				if (BoundTree.isChildInView(node, side) && drawNode(BoundTree.children[(node << 1) + side], x, z)) {
					return true;
				} else {
					return BoundTree.isChildInView(node, 1 - side) && drawNode(BoundTree.children[(node << 1) + (1 - side)], x, z);
				}
			}
		} else {
			return false;
		}
	}

	public static final void showLetterbox() {
		// A letterbox that is already growing keeps its timer, so repeated calls do not restart
		// it.
		if ((effectFlags & 16) == 0) {
			effectFlags |= 16;
			letterboxTimer = 0;
		}

		HudOverlay.clearQueue();
	}

	public static final void hideLetterbox() {
		// Hiding the letterbox starts from a full timer, so the bars shrink from their full height.
		effectFlags = (effectFlags & -17) | 32;
		letterboxTimer = 1000;
	}

	public static final void startFade(boolean on) {
		effectFlags |= 64;
		// true starts the fade fully in at 1500, and false starts it at 0 so it grows in.
		fadeTimer = on ? 1500 : 0;
		HudOverlay.clearQueue();
	}

	public static final void endFade() {
		// Clears bit 64 and sets bit 128, so tick runs the timer down from 1500 and then clears
		// the bit at 0.
		effectFlags = (effectFlags & -65) | 128;
		fadeTimer = 1500;
	}
}
