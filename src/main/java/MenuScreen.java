abstract class MenuScreen {
    /**
     * The values are the codes the info list reports, in the same order as the labels in
     * fillItemList. The screen 3 branch of handleCommand tests 1, 2, 3, 4 and 17 (0x11), and 5
     * falls through to its final else.
     */
    private static final int mainMenuCodes[] = {
        1, 2, 3, 4, 0x11, 5
    };
    /**
     * These are the codes for the six settings rows. The screen 4 branch of handleCommand tests 0,
     * 7, 6, 2, 3 and 16, so any new value needs a matching branch there.
     */
    private static final int pauseMenuCodes[] = {
        0, 7, 6, 2, 3, 16
    };
    /**
     * These are the codes for the three start-menu rows, in the order of the labels in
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

    public static final void showPlayScreen(int i)
    {
        SlotManager.start(PlayScreen.create(), i);
    }

    /**
     * Opens the settings list on scrollIndex, the row that was selected when screen 4 was last
     * left.
     */
    public static final void showPauseMenu(int i)
    {
        String labels[] = new String[6];
        labels[0] = StringTable.getString(24);
        labels[1] = StringTable.getString(25);
        labels[2] = StringTable.getString(26);
        labels[3] = StringTable.getString(27);
        labels[4] = StringTable.getString(28);
        labels[5] = StringTable.getString(29);
        int j = OverlayLayers.allocateSlot(4);
        // ScrollPicker keeps a single set of items in static fields, and create clears them. So
        // create must run before setItems and selectItem.
        pauseMenuHandle = ScrollPicker.create(4);
        ScrollPicker.setItems(pauseMenuHandle, labels, pauseMenuCodes);
        // selectItem passes the index through MathUtil.clamp against the row count, so an old
        // scrollIndex still lands on an existing row.
        ScrollPicker.selectItem(pauseMenuHandle, pauseMenuIndex);
        OverlayLayers.bindSlot(j, pauseMenuHandle);
        OverlayLayers.setSoftKeyCommand(j, 1, 10);
        SlotManager.start(j, i);
    }

    public static final void showLanguagePicker(boolean flag, int i)
    {
        // The screen id is 1 when flag is set and 0 otherwise. Both ids set the level in
        // handleCommand, but only screen 0 saves the settings at once.
        int j = OverlayLayers.allocateSlot(flag ? 1 : 0);
        int k = ScrollPicker.create(flag ? 1 : 0);
        // handleCommand turns codes 51..55 into levels 0..4 with j - 51. The five codes match the
        // % 5 cycle used on screen 6.
        int values[] = new int[5];
        values[0] = 51;
        values[1] = 52;
        values[2] = 53;
        values[3] = 54;
        values[4] = 55;
        ScrollPicker.setItems(k, Resources.languageNames, values);
        ScrollPicker.selectItem(k, SettingsStore.language);
        // Only the flagged variant gets target 16, and on screen 1 that code leaves the level
        // unchanged.
        if(flag)
            OverlayLayers.setSoftKeyCommand(j, 1, 16);
        OverlayLayers.bindSlot(j, k);
        SlotManager.start(j, i);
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
        // labels and itemIds are read with the same index, so labels must not outnumber itemIds.
        // Both hold six entries.
        for(int j = 0; j < labels.length; j++)
        {
            itemLabels[i] = labels[j];
            values[i] = mainMenuCodes[j];
            i++;
        }

        ScrollPicker.setItems(mainMenuHandle, itemLabels, values);
    }

    public static final void showMainMenu(int i)
    {
        int j = OverlayLayers.allocateSlot(3);
        mainMenuHandle = ScrollPicker.create(3);
        buildMainMenu();
        // currentIndex is saved when screen 3 is left and reset to 0 by screen 16.
        ScrollPicker.selectItem(mainMenuHandle, mainMenuIndex);
        OverlayLayers.bindSlot(j, mainMenuHandle);
        OverlayLayers.setSoftKeyCommand(j, 1, 13);
        SlotManager.start(j, i);
    }

    /**
     * buildOptions runs again after every toggle on screen 6, so the labels show the new values.
     * languageNames is indexed by SettingsStore.volume, which the screen 6 cycle keeps in 0..4.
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
        int i = OverlayLayers.allocateSlot(6);
        optionsHandle = ScrollPicker.create(6);
        buildOptions();
        ScrollPicker.selectItem(optionsHandle, 0);
        OverlayLayers.bindSlot(i, optionsHandle);
        OverlayLayers.setSoftKeyCommand(i, 1, 16);
        SlotManager.start(i, 8);
    }

    public static void showLevelList()
    {
        int i = OverlayLayers.allocateSlot(5);
        int j = ScrollPicker.create(5);
        String labels[] = new String[13];
        int values[] = new int[13];
        int k = 0;
        // Example: with 4 levels unlocked and cheat 2 off, count is 5 and the rows carry codes
        // 100..104. Screen 5 turns code j back into level j - 100. With the cheat on, all 13
        // levels are listed.
        int count = CheatCodes.isEnabled(2) ? 13 : MathUtil.min(GameState.getFinishedLevelCount() + 1, 13);
        for(int level = 0; level < count; level++)
        {
            String s = "";
            s = s + (level + 1) + ". " + GameState.getLevelTitle(level);
            labels[k] = s;
            values[k++] = level + 100;
        }

        // The arrays are sized for 13 rows but trimmed to the k rows actually filled.
        ScrollPicker.setItems(j, ArrayUtils.copy(labels, k), ArrayUtils.copy(values, k));
        OverlayLayers.bindSlot(i, j);
        OverlayLayers.setSoftKeyCommand(i, 1, 16);
        SlotManager.start(i, 8);
    }

    public static final void showQuestion(int i, String s, int j)
    {
        int k = OverlayLayers.allocateSlot(i);
        OverlayLayers.setOverlayShown(k, true);
        int l = TextScreen.openDialogAligned(s, 1);
        OverlayLayers.bindSlot(k, l);
        // The dialog gets targets 14 and 15. Screen 12 quits on 14.
        OverlayLayers.setSoftKeyCommand(k, 0, 14);
        OverlayLayers.setSoftKeyCommand(k, 1, 15);
        SlotManager.start(k, j);
    }

    public static final void showHelp(int i)
    {
        int j = OverlayLayers.allocateSlot(i);
        OverlayLayers.setOverlayShown(j, false);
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
        int k = TextScreen.openPages(titles, texts);
        OverlayLayers.bindSlot(j, k);
        OverlayLayers.setSoftKeyCommand(j, 1, 16);
        SlotManager.start(j, 8);
    }

    public static final void showInfoPages()
    {
        int i = OverlayLayers.allocateSlot(8);
        OverlayLayers.setOverlayShown(i, false);
        String titles[] = new String[2];
        titles[0] = StringTable.getString(49);
        titles[1] = StringTable.getString(50);
        String texts[] = new String[2];
        texts[0] = StringTable.getString(51);
        texts[1] = StringTable.getString(52);
        int j = TextScreen.openPages(titles, texts);
        OverlayLayers.bindSlot(i, j);
        OverlayLayers.setSoftKeyCommand(i, 1, 16);
        SlotManager.start(i, 8);
    }

    public static final void showStory()
    {
        int i = OverlayLayers.allocateSlot(15);
        OverlayLayers.setOverlayShown(i, false);
        int j = TextScreen.openDialog(MathUtil.expandSymbols(StringTable.getString(44)));
        OverlayLayers.bindSlot(i, j);
        OverlayLayers.setSoftKeyCommand(i, 0, 11);
        SlotManager.start(i, 8);
    }

    public static final void showCredits()
    {
        int i = OverlayLayers.allocateSlot(16);
        OverlayLayers.setOverlayShown(i, false);
        int j = TextScreen.openDialog(MathUtil.expandSymbols(StringTable.getString(53)));
        OverlayLayers.bindSlot(i, j);
        OverlayLayers.setSoftKeyCommand(i, 0, 11);
        SlotManager.start(i, 8);
    }

    public static final void showMessage(int i)
    {
        int j = OverlayLayers.allocateSlot(i);
        OverlayLayers.setOverlayShown(j, false);
        // A nextLevelCode of -1 means there is no next level, so string 54 is shown instead.
        String s = GameManager.objectiveIndex != -1 ? GameManager.getMessageText(GameManager.objectiveIndex) : StringTable.getString(54);
        int k = TextScreen.openDialog(s);
        OverlayLayers.bindSlot(j, k);
        OverlayLayers.setSoftKeyCommand(j, 0, 11);
        SlotManager.start(j, 8);
    }

    public static final void showMore()
    {
        int i = OverlayLayers.allocateSlot(17);
        OverlayLayers.setOverlayShown(i, false);
        int j = MoreScreen.init(17);
        OverlayLayers.bindSlot(i, j);
        OverlayLayers.setSoftKeyCommand(i, 1, 10);
        SlotManager.start(i, 8);
    }

    // Reacts to selection j made on screen i
    public static final void handleCommand(int i, int j)
    {
        // Screen ids match the argument each show method passes to allocateSlot. The codes handed
        // to ScreenEffect.startTimed(18, ...) and startEffect are the same codes the screen 18
        // branch below tests.
        if(i == 3)
        {
            // This is read before dispatch so that showInfo reopens on the same row.
            mainMenuIndex = ScrollPicker.getSelectedIndex(mainMenuHandle);
            if(j == 1)
                GameState.startGame();
            else
            if(j == 2)
                ScreenEffect.startTimed(18, 252, 8);
            else
            if(j == 3)
                ScreenEffect.startTimed(18, 250, 12);
            else
            if(j == 4)
                ScreenEffect.startTimed(18, 251, 12);
            else
            if(j == 17)
                ScreenEffect.startEffect(282, 12);
            else
                ScreenEffect.startTimed(18, 253, 8);
        } else
        if(i == 17)
            ScreenEffect.startEffect(280, 8);
        else
        if(i == 12)
        {
            if(j == 14)
                MainMIDlet.quit();
            else
                ScreenEffect.startTimed(18, 255, 8);
        } else
        if(i == 6)
        {
            if(j == 16)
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
            if(j == 42)
            {
                SettingsStore.toggleMusic();
                buildOptions();
            } else
            if(j == 43)
            {
                SettingsStore.cycleVolume();
                buildOptions();
            } else
            if(j == 45)
            {
                // Cycles through 0..4, so 4 wraps to 0. This matches the five codes 51..55.
                SettingsStore.setLanguage((SettingsStore.language + 1) % 5);
                buildOptions();
            }
        } else
        if(i == 7)
            ScreenEffect.startTimed(18, 256, 8);
        else
        if(i == 8)
            ScreenEffect.startTimed(18, 256, 8);
        else
        if(i == 15)
            GameState.startLevel(0);
        else
        if(i == 16)
        {
            mainMenuIndex = 0;
            ScreenEffect.startTimed(18, 255, 12);
        } else
        if(i == 5)
        {
            // Codes of 100 and up come from showLevelList. Any lower code leaves the list.
            if(j >= 100)
                GameState.startLevel(j - 100);
            else
                ScreenEffect.startTimed(18, 255, 8);
        } else
        if(i == 0)
        {
            // Codes 51..55 give levels 0..4.
            SettingsStore.setLanguage(j - 51);
            SettingsStore.saveSettings();
            ScreenEffect.startEffect(41, 8);
        } else
        if(i == 1)
        {
            if(j != 16)
                SettingsStore.setLanguage(j - 51);
            ScreenEffect.startEffect(252, 8);
        } else
        if(i == 4)
        {
            // This is read before dispatch so showSettings reopens on the same row. Leaving by 10,
            // 0 or 16 resets it to 0.
            pauseMenuIndex = ScrollPicker.getSelectedIndex(pauseMenuHandle);
            if(j == 10 || j == 0)
            {
                pauseMenuIndex = 0;
                ScreenEffect.startTimed(18, 258, 13);
            } else
            if(j == 7)
                ScreenEffect.startTimed(18, 213, 12);
            else
            if(j == 6)
                ScreenEffect.startTimed(18, 265, 12);
            else
            if(j == 2)
                ScreenEffect.startTimed(18, 252, 8);
            else
            if(j == 3)
                ScreenEffect.startTimed(18, 259, 12);
            else
            if(j == 16)
            {
                pauseMenuIndex = 0;
                ScreenEffect.startTimed(18, 260, 8);
            }
        } else
        if(i == 10)
            ScreenEffect.startTimed(18, 262, 8);
        else
        if(i == 13)
            ScreenEffect.startTimed(18, 266, 8);
        else
        if(i == 14)
            ScreenEffect.startTimed(18, 262, 8);
        else
        if(i == 2)
        {
            if(j == 14)
                SettingsStore.toggleMusic();
            ScreenEffect.startEffect(255, 8);
        } else
        if(i == 9)
        {
            if(j == 14)
                ScreenEffect.startTimed(18, 214, 12);
            else
                ScreenEffect.startTimed(18, 262, 8);
        } else
        if(i == 18)
            if(j == 255)
                showMainMenu(8);
            else
            if(j == 256)
                showMainMenu(12);
            else
            if(j == 261)
                showPauseMenu(8);
            else
            if(j == 262)
                showPauseMenu(12);
            else
            if(j == 257)
                showPauseMenu(13);
            else
            if(j == 212)
                GameState.startNextLevel();
            else
            if(j == 213)
                GameManager.restartLevel();
            else
            if(j == 214)
                GameManager.quitLevel();
            else
            if(j == 215)
                GameManager.completeLevel();
            else
            if(j == 41)
                showQuestion(2, StringTable.getString(55), 9);
            else
            if(j == 263)
                showLanguagePicker(false, 13);
            else
            if(j == 250)
                showHelp(7);
            else
            if(j == 259)
                showHelp(10);
            else
            if(j == 260)
                showQuestion(9, StringTable.getString(56), 8);
            else
            if(j == 251)
                showInfoPages();
            else
            if(j == 252)
                showOptions();
            else
            if(j == 253)
            {
                showQuestion(12, StringTable.getString(57), 8);
            } else
            {
                // These are the remaining codes. The returns only end the chain, and an unmatched
                // code does nothing.
                if(j == 254)
                {
                    showLevelList();
                    return;
                }
                if(j == 258)
                {
                    GameManager.unpauseGame();
                    return;
                }
                if(j == 264)
                {
                    showMessage(13);
                    return;
                }
                if(j == 265)
                {
                    showMessage(14);
                    return;
                }
                if(j == 266)
                {
                    GameManager.closeObjective();
                    return;
                }
                if(j == 267)
                {
                    showStory();
                    return;
                }
                if(j == 282)
                {
                    EventQueue.enqueueMenu();
                    return;
                }
                if(j == 281)
                {
                    showMore();
                    return;
                }
                if(j == 280)
                    EventQueue.enqueueCleanup();
            }
    }

}
