abstract class MenuScreen {
    /**
     * The values are the codes the main menu reports, in the same order as the labels in
     * buildMainMenu. The screen 3 branch of handleCommand tests 1, 2, 3, 4 and 17 (0x11), and 5
     * falls through to its final else.
     */
    private static final int mainMenuCodes[] = {
        1, 2, 3, 4, 0x11, 5
    };
    /**
     * These are the codes for the six pause menu rows. The screen 4 branch of handleCommand tests
     * 0, 7, 6, 2, 3 and 16, so any new value needs a matching branch there.
     */
    private static final int pauseMenuCodes[] = {
        0, 7, 6, 2, 3, 16
    };
    /**
     * These are the codes for the three options rows, in the order of the labels in
     * buildOptions. The screen 6 branch of handleCommand tests 42, 43 and 45.
     */
    private static final int optionIds[] = {
        42, 43, 45
    };
    private static int mainMenuHandle;
    public static int mainMenuIndex;
    private static int pauseMenuHandle;
    private static int pauseMenuIndex;
    private static int optionsHandle;
    private static int pendingState;

    public static final void showPlayScreen(int effectFlags)
    {
        SlotManager.start(PlayScreen.create(), effectFlags);
    }

    /**
     * Opens the pause menu on pauseMenuIndex, the row that was selected when screen 4 was last
     * left.
     */
    public static final void showPauseMenu(int effectFlags)
    {
        String labels[] = new String[6];
        labels[0] = StringTable.getString(24);
        labels[1] = StringTable.getString(25);
        labels[2] = StringTable.getString(26);
        labels[3] = StringTable.getString(27);
        labels[4] = StringTable.getString(28);
        labels[5] = StringTable.getString(29);
        int overlay = OverlayLayers.allocateSlot(4);
        // ScrollPicker keeps a single set of items in static fields, and create clears them. So
        // create must run before setItems and selectItem.
        pauseMenuHandle = ScrollPicker.create(4);
        ScrollPicker.setItems(pauseMenuHandle, labels, pauseMenuCodes);
        // selectItem passes the index through MathUtil.clamp against the row count, so an old
        // pauseMenuIndex still lands on an existing row.
        ScrollPicker.selectItem(pauseMenuHandle, pauseMenuIndex);
        OverlayLayers.bindSlot(overlay, pauseMenuHandle);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 10);
        SlotManager.start(overlay, effectFlags);
    }

    public static final void showLanguagePicker(boolean fromOptions, int effectFlags)
    {
        // The screen id is 1 when fromOptions is set and 0 otherwise. Both ids set the language in
        // handleCommand, but only screen 0 saves the settings at once.
        int overlay = OverlayLayers.allocateSlot(fromOptions ? 1 : 0);
        int picker = ScrollPicker.create(fromOptions ? 1 : 0);
        // handleCommand turns codes 51..55 into languages 0..4 with code - 51. The five codes match
        // the % 5 cycle used on screen 6.
        int values[] = new int[5];
        values[0] = 51;
        values[1] = 52;
        values[2] = 53;
        values[3] = 54;
        values[4] = 55;
        ScrollPicker.setItems(picker, Resources.languageNames, values);
        ScrollPicker.selectItem(picker, SettingsStore.language);
        // Only the fromOptions variant gets soft-key command 16, and on screen 1 that code leaves
        // the language unchanged.
        if(fromOptions)
            OverlayLayers.setSoftKeyCommand(overlay, 1, 16);
        OverlayLayers.bindSlot(overlay, picker);
        SlotManager.start(overlay, effectFlags);
    }

    private static final void buildMainMenu()
    {
        String labels[] = new String[6];
        labels[0] = StringTable.getString(30);
        labels[1] = StringTable.getString(27);
        labels[2] = StringTable.getString(28);
        labels[3] = StringTable.getString(31);
        labels[4] = StringTable.getString(32);
        labels[5] = StringTable.getString(33);
        String itemLabels[] = new String[mainMenuCodes.length];
        int values[] = new int[mainMenuCodes.length];
        int i = 0;
        // labels and mainMenuCodes are read with the same index, so labels must not outnumber
        // mainMenuCodes. Both hold six entries.
        for(int j = 0; j < labels.length; j++)
        {
            itemLabels[i] = labels[j];
            values[i] = mainMenuCodes[j];
            i++;
        }

        ScrollPicker.setItems(mainMenuHandle, itemLabels, values);
    }

    public static final void showMainMenu(int effectFlags)
    {
        int overlay = OverlayLayers.allocateSlot(3);
        mainMenuHandle = ScrollPicker.create(3);
        buildMainMenu();
        // mainMenuIndex is saved when screen 3 is left and reset to 0 by screen 16.
        ScrollPicker.selectItem(mainMenuHandle, mainMenuIndex);
        OverlayLayers.bindSlot(overlay, mainMenuHandle);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 13);
        SlotManager.start(overlay, effectFlags);
    }

    /**
     * buildOptions runs again after every toggle on screen 6, so the labels show the new values.
     * languageNames is indexed by SettingsStore.language, which the screen 6 cycle keeps in 0..4.
     */
    private static final void buildOptions()
    {
        String labels[] = new String[3];
        labels[0] = StringUtils.expandPlaceholders(StringTable.getString(34), SettingsStore.musicOn ? StringTable.getString(35) : StringTable.getString(36));
        labels[1] = StringUtils.expandPlaceholders(StringTable.getString(37), Integer.toString(SettingsStore.getVolumePercent()));
        labels[2] = StringUtils.expandPlaceholders(StringTable.getString(38), Resources.languageNames[SettingsStore.language]);
        ScrollPicker.setItems(optionsHandle, labels, optionIds);
    }

    public static final void showOptions()
    {
        int overlay = OverlayLayers.allocateSlot(6);
        optionsHandle = ScrollPicker.create(6);
        buildOptions();
        ScrollPicker.selectItem(optionsHandle, 0);
        OverlayLayers.bindSlot(overlay, optionsHandle);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 16);
        SlotManager.start(overlay, 8);
    }

    public static void showLevelList()
    {
        int overlay = OverlayLayers.allocateSlot(5);
        int picker = ScrollPicker.create(5);
        String labels[] = new String[13];
        int values[] = new int[13];
        int rows = 0;
        // Example: with 4 levels finished and cheat 2 off, count is 5 and the rows carry codes
        // 100..104. Screen 5 turns a code back into level code - 100. With the cheat on, all 13
        // levels are listed.
        int count = CheatCodes.isEnabled(2) ? 13 : MathUtil.min(GameState.getFinishedLevelCount() + 1, 13);
        for(int level = 0; level < count; level++)
        {
            labels[rows] = (level + 1) + ". " + GameState.getLevelTitle(level);
            values[rows++] = level + 100;
        }

        // The arrays are sized for 13 rows but trimmed to the rows actually filled.
        ScrollPicker.setItems(picker, ArrayUtils.copy(labels, rows), ArrayUtils.copy(values, rows));
        OverlayLayers.bindSlot(overlay, picker);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 16);
        SlotManager.start(overlay, 8);
    }

    public static final void showQuestion(int screenId, String question, int effectFlags)
    {
        int overlay = OverlayLayers.allocateSlot(screenId);
        OverlayLayers.setOverlayShown(overlay, true);
        int dialog = TextScreen.openDialogAligned(question, 1);
        OverlayLayers.bindSlot(overlay, dialog);
        // The dialog gets soft-key commands 14 and 15. Screen 12 quits on 14.
        OverlayLayers.setSoftKeyCommand(overlay, 0, 14);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 15);
        SlotManager.start(overlay, effectFlags);
    }

    public static final void showHelp(int screenId)
    {
        int overlay = OverlayLayers.allocateSlot(screenId);
        OverlayLayers.setOverlayShown(overlay, false);
        String titles[] = new String[5];
        titles[0] = StringTable.getString(39);
        titles[1] = StringTable.getString(40);
        titles[2] = StringTable.getString(41);
        titles[3] = StringTable.getString(42);
        titles[4] = StringTable.getString(43);
        String texts[] = new String[5];
        texts[0] = MathUtil.expandSymbols(StringTable.getString(44));
        texts[1] = MathUtil.expandSymbols(StringTable.getString(45));
        texts[2] = MathUtil.expandSymbols(StringTable.getString(46));
        texts[3] = MathUtil.expandSymbols(StringTable.getString(47));
        texts[4] = MathUtil.expandSymbols(StringTable.getString(48));
        int pages = TextScreen.openPages(titles, texts);
        OverlayLayers.bindSlot(overlay, pages);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 16);
        SlotManager.start(overlay, 8);
    }

    public static final void showInfoPages()
    {
        int overlay = OverlayLayers.allocateSlot(8);
        OverlayLayers.setOverlayShown(overlay, false);
        String titles[] = new String[2];
        titles[0] = StringTable.getString(49);
        titles[1] = StringTable.getString(50);
        String texts[] = new String[2];
        texts[0] = StringTable.getString(51);
        texts[1] = StringTable.getString(52);
        int pages = TextScreen.openPages(titles, texts);
        OverlayLayers.bindSlot(overlay, pages);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 16);
        SlotManager.start(overlay, 8);
    }

    public static final void showStory()
    {
        int overlay = OverlayLayers.allocateSlot(15);
        OverlayLayers.setOverlayShown(overlay, false);
        int dialog = TextScreen.openDialog(MathUtil.expandSymbols(StringTable.getString(44)));
        OverlayLayers.bindSlot(overlay, dialog);
        OverlayLayers.setSoftKeyCommand(overlay, 0, 11);
        SlotManager.start(overlay, 8);
    }

    public static final void showCredits()
    {
        int overlay = OverlayLayers.allocateSlot(16);
        OverlayLayers.setOverlayShown(overlay, false);
        int dialog = TextScreen.openDialog(MathUtil.expandSymbols(StringTable.getString(53)));
        OverlayLayers.bindSlot(overlay, dialog);
        OverlayLayers.setSoftKeyCommand(overlay, 0, 11);
        SlotManager.start(overlay, 8);
    }

    public static final void showMessage(int screenId)
    {
        int overlay = OverlayLayers.allocateSlot(screenId);
        OverlayLayers.setOverlayShown(overlay, false);
        // An objectiveIndex of -1 means no objective is set, so string 54 is shown instead.
        String text = GameManager.objectiveIndex != -1 ? GameManager.getMessageText(GameManager.objectiveIndex) : StringTable.getString(54);
        int dialog = TextScreen.openDialog(text);
        OverlayLayers.bindSlot(overlay, dialog);
        OverlayLayers.setSoftKeyCommand(overlay, 0, 11);
        SlotManager.start(overlay, 8);
    }

    public static final void showMore()
    {
        int overlay = OverlayLayers.allocateSlot(17);
        OverlayLayers.setOverlayShown(overlay, false);
        int more = MoreScreen.init(17);
        OverlayLayers.bindSlot(overlay, more);
        OverlayLayers.setSoftKeyCommand(overlay, 1, 10);
        SlotManager.start(overlay, 8);
    }

    // Reacts to the code chosen on screen screenId
    public static final void handleCommand(int screenId, int code)
    {
        // Screen ids match the argument each show method passes to allocateSlot. The codes handed
        // to ScreenEffect.startTimed(18, ...) and startEffect are the same codes the screen 18
        // branch below tests.
        if(screenId == 3)
        {
            // This is read before dispatch so that showMainMenu reopens on the same row.
            mainMenuIndex = ScrollPicker.getSelectedIndex(mainMenuHandle);
            if(code == 1)
                GameState.startGame();
            else
            if(code == 2)
                ScreenEffect.startTimed(18, 252, 8);
            else
            if(code == 3)
                ScreenEffect.startTimed(18, 250, 12);
            else
            if(code == 4)
                ScreenEffect.startTimed(18, 251, 12);
            else
            if(code == 17)
                ScreenEffect.startEffect(282, 12);
            else
                ScreenEffect.startTimed(18, 253, 8);
        } else
        if(screenId == 17)
            ScreenEffect.startEffect(280, 8);
        else
        if(screenId == 12)
        {
            if(code == 14)
                MainMIDlet.quit();
            else
                ScreenEffect.startTimed(18, 255, 8);
        } else
        if(screenId == 6)
        {
            if(code == 16)
            {
                // Settings are saved only when leaving with 16. The toggles below just change
                // SettingsStore and rebuild the labels.
                SettingsStore.saveSettings();
                pendingState = 0;
                if(GameManager.isInLevel())
                    ScreenEffect.startTimed(18, 261, 8);
                else
                    ScreenEffect.startTimed(18, 255, 8);
            } else
            if(code == 42)
            {
                SettingsStore.toggleMusic();
                buildOptions();
            } else
            if(code == 43)
            {
                SettingsStore.cycleVolume();
                buildOptions();
            } else
            if(code == 45)
            {
                // Cycles through 0..4, so 4 wraps to 0. This matches the five codes 51..55.
                SettingsStore.setLanguage((SettingsStore.language + 1) % 5);
                buildOptions();
            }
        } else
        if(screenId == 7)
            ScreenEffect.startTimed(18, 256, 8);
        else
        if(screenId == 8)
            ScreenEffect.startTimed(18, 256, 8);
        else
        if(screenId == 15)
            GameState.startLevel(0);
        else
        if(screenId == 16)
        {
            mainMenuIndex = 0;
            ScreenEffect.startTimed(18, 255, 12);
        } else
        if(screenId == 5)
        {
            // Codes of 100 and up come from showLevelList. Any lower code leaves the list.
            if(code >= 100)
                GameState.startLevel(code - 100);
            else
                ScreenEffect.startTimed(18, 255, 8);
        } else
        if(screenId == 0)
        {
            // Codes 51..55 give languages 0..4.
            SettingsStore.setLanguage(code - 51);
            SettingsStore.saveSettings();
            ScreenEffect.startEffect(41, 8);
        } else
        if(screenId == 1)
        {
            if(code != 16)
                SettingsStore.setLanguage(code - 51);
            ScreenEffect.startEffect(252, 8);
        } else
        if(screenId == 4)
        {
            // This is read before dispatch so showPauseMenu reopens on the same row. Leaving by 10,

            // 0 or 16 resets it to 0.
            pauseMenuIndex = ScrollPicker.getSelectedIndex(pauseMenuHandle);
            if(code == 10 || code == 0)
            {
                pauseMenuIndex = 0;
                ScreenEffect.startTimed(18, 258, 13);
            } else
            if(code == 7)
                ScreenEffect.startTimed(18, 213, 12);
            else
            if(code == 6)
                ScreenEffect.startTimed(18, 265, 12);
            else
            if(code == 2)
                ScreenEffect.startTimed(18, 252, 8);
            else
            if(code == 3)
                ScreenEffect.startTimed(18, 259, 12);
            else
            if(code == 16)
            {
                pauseMenuIndex = 0;
                ScreenEffect.startTimed(18, 260, 8);
            }
        } else
        if(screenId == 10)
            ScreenEffect.startTimed(18, 262, 8);
        else
        if(screenId == 13)
            ScreenEffect.startTimed(18, 266, 8);
        else
        if(screenId == 14)
            ScreenEffect.startTimed(18, 262, 8);
        else
        if(screenId == 2)
        {
            if(code == 14)
                SettingsStore.toggleMusic();
            ScreenEffect.startEffect(255, 8);
        } else
        if(screenId == 9)
        {
            if(code == 14)
                ScreenEffect.startTimed(18, 214, 12);
            else
                ScreenEffect.startTimed(18, 262, 8);
        } else
        if(screenId == 18)
            if(code == 255)
                showMainMenu(8);
            else
            if(code == 256)
                showMainMenu(12);
            else
            if(code == 261)
                showPauseMenu(8);
            else
            if(code == 262)
                showPauseMenu(12);
            else
            if(code == 257)
                showPauseMenu(13);
            else
            if(code == 212)
                GameState.startNextLevel();
            else
            if(code == 213)
                GameManager.restartLevel();
            else
            if(code == 214)
                GameManager.quitLevel();
            else
            if(code == 215)
                GameManager.completeLevel();
            else
            if(code == 41)
                showQuestion(2, StringTable.getString(55), 9);
            else
            if(code == 263)
                showLanguagePicker(false, 13);
            else
            if(code == 250)
                showHelp(7);
            else
            if(code == 259)
                showHelp(10);
            else
            if(code == 260)
                showQuestion(9, StringTable.getString(56), 8);
            else
            if(code == 251)
                showInfoPages();
            else
            if(code == 252)
                showOptions();
            else
            if(code == 253)
            {
                showQuestion(12, StringTable.getString(57), 8);
            } else
            {
                // These are the remaining codes. The returns only end the chain, and an unmatched
                // code does nothing.
                if(code == 254)
                {
                    showLevelList();
                    return;
                }
                if(code == 258)
                {
                    GameManager.unpauseGame();
                    return;
                }
                if(code == 264)
                {
                    showMessage(13);
                    return;
                }
                if(code == 265)
                {
                    showMessage(14);
                    return;
                }
                if(code == 266)
                {
                    GameManager.closeObjective();
                    return;
                }
                if(code == 267)
                {
                    showStory();
                    return;
                }
                if(code == 282)
                {
                    EventQueue.enqueueMenu();
                    return;
                }
                if(code == 281)
                {
                    showMore();
                    return;
                }
                if(code == 280)
                    EventQueue.enqueueCleanup();
            }
    }

}
