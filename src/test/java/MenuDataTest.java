import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The data files for start-up and the menus (pictures, fonts, strings, music), read
 * through the game's own loaders. The methods run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuDataTest
{
	private static boolean chosen, answered;

	/** Boots to the language picker and picks Deutsch (code 52) as the picker sends it. */
	private static void chooseGerman() throws Exception
	{
		GameHarness.start();
		if (!chosen)
		{
			assertTrue("language picker", GameHarness.reach(0, 400));
			MenuScreen.handleCommand(0, 52);
			chosen = true;
		}
	}

	private static void mainMenu() throws Exception
	{
		chooseGerman();
		if (!answered)
		{
			assertTrue("sound question", GameHarness.reach(2, 200));
			MenuScreen.handleCommand(2, 15);
			answered = true;
		}
		assertTrue("main menu", GameHarness.reach(3, 400));
	}

	/** The text is not empty and TextBlock holds it laid out in lines, no word cut. */
	private static void assertLaidOut(String text)
	{
		assertTrue("text", text != null && text.trim().length() > 0);
		assertNotNull("lines", TextBlock.lines);
		StringBuilder all = new StringBuilder();
		for (String line : TextBlock.lines)
			if (line != null)
				all.append(line);
		assertEquals(text.replaceAll("\\s", ""), all.toString().replaceAll("\\s", ""));
	}

	/** Checks each page of the TextScreen on screen, paging on with the right key. */
	private static void assertPages(int screen, int pages) throws Exception
	{
		String[] titles = (String[]) GameHarness.field(TextScreen.class, "titles").get(null);
		String[] texts = (String[]) GameHarness.field(TextScreen.class, "pages").get(null);
		assertEquals(pages, titles.length);
		for (int i = 0; i < pages; i++)
		{
			assertTrue("title " + i, titles[i].length() > 0);
			assertEquals(i, GameHarness.field(TextScreen.class, "selected").getInt(null));
			assertLaidOut(texts[i]);
			GameHarness.press(GameHarness.RIGHT);
			assertTrue(GameHarness.reach(screen, 50));
		}
	}

	/** Leaves the screen with the given code; the main menu comes back. */
	private static void back(int screen, int code) throws Exception
	{
		MenuScreen.handleCommand(screen, code);
		assertTrue("main menu again", GameHarness.reach(3, 400));
	}

	@Test
	public void a_startUpLoadsPicturesFontsAndMusicBeforeTheLanguagePicker() throws Exception
	{
		GameHarness.start();
		assertTrue("language picker", GameHarness.reach(0, 400));
		// Picture 3 is the loading picture; 4..14 the menu pictures queued with it.
		for (int id = 3; id <= 14; id++)
		{
			assertNotNull("picture " + id, SpriteBank.getImage(id));
			assertTrue(SpriteBank.getWidth(id) > 0 && SpriteBank.getHeight(id) > 0);
		}
		// Fonts 0 and 1 (ids 44, 45): registered, sheet decoded, width and map tables for 32..255.
		int[] fontData = (int[]) GameHarness.field(BitmapFont.class, "fontData").get(null);
		int[] sheets = (int[]) GameHarness.field(SpriteSheet.class, "decoderHandles").get(null);
		for (int font = 0; font <= 1; font++)
		{
			assertEquals("font " + font + " registered", -3, fontData[font]);
			assertNotNull("font sheet", SpriteBank.getImage(sheets[fontData[font + 9]]));
			assertTrue(BitmapFont.getHeight(font) > 0);
			assertEquals(224, ((byte[][]) GameHarness.field(BitmapFont.class, "charWidths").get(null))[font].length);
			assertEquals(224, ((byte[][]) GameHarness.field(BitmapFont.class, "charMap").get(null))[font].length);
			assertTrue("glyph for \u00fc", BitmapFont.charWidth(font, '\u00fc') > 0);
		}
		// Sound slot 0 is the menu music (69), found to be MIDI.
		assertEquals(1, ((byte[]) GameHarness.field(SoundPlayer.class, "types").get(null))[0]);
		assertEquals("Play", StringTable.getString(30));
		// The picker shows as many rows of cellHeight as fit between the panels.
		int free = MenuLayout.contentHeight - 4 * MenuLayout.cellHeight;
		assertEquals(free / MenuLayout.cellHeight, ScrollPicker.visibleRows);
	}

	@Test
	public void b_choosingALanguageLoadsItsTableAndSavesIt() throws Exception
	{
		chooseGerman();
		assertEquals("Spielen", StringTable.getString(30));
		RecordStore store = RecordStore.openRecordStore("SettingsStore", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(1, new DataInputStream(new ByteArrayInputStream(record)).readInt());
		// The next start reads the store, and the saved language's strings are loaded.
		SettingsStore.loadSettings();
		assertEquals("Spielen", StringTable.getString(30));
		mainMenu();
		assertEquals("Spielen", ((String[]) GameHarness.field(ScrollPicker.class, "labels").get(null))[0]);
	}

	@Test
	public void c_optionsShowTheirThreeRows() throws Exception
	{
		mainMenu();
		MenuScreen.handleCommand(3, 2);
		assertTrue("options", GameHarness.reach(6, 200));
		String[] rows = (String[]) GameHarness.field(ScrollPicker.class, "labels").get(null);
		assertEquals(3, rows.length);
		assertTrue(rows[0], rows[0].startsWith("Musik: ") && rows[0].length() > 7 && rows[0].indexOf("%1") < 0);
		assertTrue(rows[1], rows[1].indexOf(SettingsStore.getVolumePercent() + "%") > 0);
		assertEquals("Sprache: Deutsch", rows[2]);
		back(6, 16);
	}

	@Test
	public void d_helpAndInfoShowEachPage() throws Exception
	{
		mainMenu();
		MenuScreen.handleCommand(3, 3);
		assertTrue("help", GameHarness.reach(7, 200));
		assertPages(7, 5);
		back(7, 0);
		MenuScreen.handleCommand(3, 4);
		assertTrue("info", GameHarness.reach(8, 200));
		assertPages(8, 2);
		back(8, 0);
	}

	@Test
	public void e_moreLoadsItsThreePicturesThenShowsItsText() throws Exception
	{
		mainMenu();
		for (int id = 0; id <= 2; id++)
			assertNull(SpriteBank.getImage(id));
		MenuScreen.handleCommand(3, 17);
		assertTrue("more", GameHarness.reach(17, 400));
		for (int id = 0; id <= 2; id++)
		{
			assertNotNull("picture " + id, SpriteBank.getImage(id));
			assertEquals(200, SpriteBank.getWidth(id));
			assertEquals(240, SpriteBank.getHeight(id));
			GameHarness.press(GameHarness.RIGHT);
		}
		assertLaidOut(StringTable.getString(185));
		back(17, 0);
	}

	@Test
	public void f_exitAsksFirstAndNoReturnsToTheMenu() throws Exception
	{
		mainMenu();
		MenuScreen.handleCommand(3, 5);
		assertTrue("exit confirmation", GameHarness.reach(12, 200));
		assertEquals("Spiel beenden?", ((String[]) GameHarness.field(TextScreen.class, "pages").get(null))[0]);
		assertLaidOut("Spiel beenden?");
		back(12, 15);
	}
}
