/**
 * A 128-slot circular queue of int codes that spreads loading work across calls, running one step
 * per pump. Methods such as enqueueInit, enqueueNewLevel, enqueueExitLevel and enqueueMenu push a
 * sequence of codes and then call showProgress to enter the progress screen. Each pump dispatches
 * at most one pending code through execute. A code with a nonzero high word is sent to a loader
 * with the low word as its argument, small plain codes run commands, and 0 sleeps for one second.
 * head and tail are the shared read and write indices, and the queue is empty when they are equal.
 */
abstract class EventQueue {
    
    private static int[] queue;
    private static int head;
    private static int tail;
    protected static int dispatchedCount;
    protected static int totalCount;
    
    static {
        queue = new int[128];
    }
    
    public static final void enqueue(int value) {
        queue[tail] = value;
        // Tail wraps modulo the array size, so after slot 127 the next write goes to slot 0.
        tail = (tail + 1) % 128;
        // dispatchedCount counts dispatches since the last enqueue. totalCount is the pending
        // size at this moment, wrapped into range by MathUtil.wrap.
        dispatchedCount = 0;
        totalCount = MathUtil.wrap(tail - head, 0, 128);
    }
    
    public static final void enqueueDelays(int count) {
        // The pre-decrement test runs the body exactly count times, and zero or a negative count
        // adds nothing. Each added code 0 costs one second of sleep when it is dispatched.
        while (--count >= 0) 
            enqueue(0);
    }
    
    public static final void pump() {
        dispatchNext();
    }
    
    public static final void showProgress(int mode, int fade) {
        SlotManager.start(ProgressScreen.enter(mode), fade);
    }
    
    private static final void dispatchNext() {
        if (head != tail) {
            // The code runs before head advances. A code enqueued while execute runs lands behind
            // every code already pending.
            execute(queue[head]);
            dispatchedCount++;
            head = (head + 1) % 128;
        }
    }
    
    // The high word selects the loader, the low word is its argument; plain codes are commands
    private static final void execute(int code) {
        // The high word is masked in place, not shifted, so it is compared with multiples of
        // 65536. For example, 262188 is 0x4002C, so high is 262144 and low is 44, and it goes to
        // BitmapFont.getFontIndex(44).
        int high = code & 0xFFFF0000;
        int low = code & 0xFFFF;
        if (code == 0) {
            try {
                // This blocks the thread that calls pump. An exception only ends the wait early.
                Thread.sleep(1000L);
                return;
            }
            catch (Exception ex) {
                return;
            }
        }
        if (high == 65536) {
            SpriteBank.ensureLoaded(low);
            return;
        }
        if (high == 131072) {
            SoundPlayer.prepareSound(low);
            return;
        }
        if (high == 196608) {
            AnimationTable.ensureTable(low);
            return;
        }
        if (high == 262144) {
            BitmapFont.getFontIndex(low);
            return;
        }
        if (high == 393216) {
            ResourceLoader.runStage(low);
            return;
        }
        if (high == 458752) {
            GameScreen.loadPhase(low);
            return;
        }
        if (high == 327680) {
            SpriteCache.ensureLoaded(low);
            return;
        }
        if (high == 524288) {
            // The low word is both the sound to prepare and the music to select. The enqueue
            // methods build this code as 524288 OR a music id. For example, 524357 carries 69, the
            // sound that enqueueNewLevel releases.
            if (low != -1) {
                SoundPlayer.prepareSound(low);
                MusicPlayer.select(low);
                return;
            }
        }
        else {
            // This branch is reached by any code whose high word matched no loader. Only the
            // values 1 to 8 do anything here, and all other codes are ignored.
            if (code == 1) {
                SettingsStore.loadSettings();
                GameState.initialize();
                return;
            }
            if (code == 2) {
                ScreenEffect.startEffect(263, 2);
                return;
            }
            if (code == 6) {
                GameManager.loadLevel();
                return;
            }
            if (code == 7) {
                GameManager.startLevel();
                return;
            }
            if (code == 3) {
                GameManager.enterLevel();
                return;
            }
            if (code == 4) {
                MenuScreen.mainMenuIndex = 0;
                MenuScreen.showMainMenu(12);
                return;
            }
            if (code == 5) {
                MenuScreen.showCredits();
                return;
            }
            if (code == 8) 
                ScreenEffect.startEffect(281, 8);
        }
    }
    
    private static final void enqueueDefaults() {
        enqueue(262188);
        enqueue(262189);
        enqueue(65539);
        enqueue(65540);
        enqueue(65541);
        enqueue(65542);
        enqueue(65543);
        enqueue(65544);
        enqueue(65545);
        enqueue(65546);
        enqueue(65547);
        enqueue(65548);
        enqueue(65549);
        enqueue(65550);
        enqueue(327695);
    }
    
    public static final void enqueueInit() {
        // Settings and game state come first. A one-second pause follows, then the default
        // resources, two more pauses, the music code and finally code 2, which starts a screen
        // effect.
        enqueue(1);
        enqueueDelays(1);
        enqueueDefaults();
        enqueueDelays(2);
        enqueue(524357);
        enqueue(2);
        showProgress(0, 0);
    }
    
    public static final void unloadLevel() {
        if (GameScreen.hasLoaded) {
            ResourceLoader.reset();
            GameScreen.unloadPhase();
        }
    }
    
    public static final void enqueueNewLevel() {
        // Music, sound 69 and the old level are released before anything is queued. configure and
        // initGame run right away, while codes 6, 7, the music code and 3 run later, in that
        // order, as loadLevel, startLevel, music, enterLevel.
        MusicPlayer.select(-1);
        SoundPlayer.releaseSound(69);
        unloadLevel();
        System.gc();
        enqueue(6);
        ResourceLoader.configure(false);
        GameScreen.initGame();
        enqueue(7);
        // getLevelMusic is read when the entry is queued, using the levelIndex current at that
        // moment.
        enqueue(524288 | GameManager.getLevelMusic());
        enqueue(3);
        showProgress(1, 0);
    }
    
    /**
     * This releases the current level's music before requeueing the same level. Unlike
     * enqueueNewLevel, it calls GameScreen.reset instead of unloadLevel.
     */
    public static final void enqueueReloadLevel() {
        MusicPlayer.select(-1);
        SoundPlayer.releaseSound(GameManager.getLevelMusic());
        System.gc();
        enqueue(6);
        ResourceLoader.configure(true);
        GameScreen.reset();
        enqueue(7);
        enqueue(524288 | GameManager.getLevelMusic());
        enqueue(3);
        showProgress(1, 0);
    }
    
    public static final void enqueueExitLevel(int code) {
        // code is queued as a plain command after the music code, for example 4 for the main menu
        // or 5 for the credits.
        MusicPlayer.select(-1);
        // 70, 71 and 72 are the sound ids that GameManager.levelMusic contains.
        SoundPlayer.releaseSound(70);
        SoundPlayer.releaseSound(71);
        SoundPlayer.releaseSound(72);
        unloadLevel();
        System.gc();
        enqueue(524357);
        enqueue(code);
        showProgress(1, 0);
    }
    
    public static final void enqueueMenu() {
        // These load SpriteBank entries 0, 1 and 2, which enqueueCleanup unloads again.
        enqueue(65536);
        enqueue(65537);
        enqueue(65538);
        enqueue(8);
        showProgress(1, 8);
    }
    
    public static final void enqueueCleanup() {
        SpriteBank.unload(0);
        SpriteBank.unload(1);
        SpriteBank.unload(2);
        System.gc();
        enqueue(4);
        showProgress(1, 8);
    }
}
