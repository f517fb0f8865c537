/*
 * Holds the state of the running level and steps it frame by frame. init records the mode and
 * level and asks EventQueue to queue the load. The queue then calls loadLevel, startLevel and
 * enterLevel in that order, so reset and the level script are in place before the player exists.
 * updateFrame reads the end flags and input, runs the countdown timer, and then ticks scripts,
 * tasks and objects. The actors list, the alarm bit in GameScreen.effectFlags, and the timer and
 * no-actors script ids are shared with scripts, tasks and Player, and checkLevelEnd starts a
 * script once no actor but the controlled body is left.
 */
import java.io.DataInputStream;
import java.util.Random;

abstract class GameManager {
    
    public static Random random;
    private static final int[] levelMusic;
    private static boolean paused;
    /**
     * Mode 0 builds a single local player in startLevel. A positive mode fixes the frame delta at
     * 100 ms and makes respawn tasks pick a random spawn entry.
     */
    public static int mode;
    private static int levelIndex;
    private static int stage;
    public static int pendingScript;
    public static int groupMask;
    private static int frameCount;
    private static Player[] players;
    private static int playerCount;
    public static boolean alarmEnabled;
    public static boolean alarmRaised;
    public static boolean alarmStateShown;
    public static int objectiveIndex;
    /**
     * The array is replaced with one of length plus or minus one on each add or remove. Entries
     * are compared by identity.
     */
    public static Actor[] actors;
    /**
     * Milliseconds left before timerScript starts, reduced by getFrameDelta each unpaused frame.
     */
    public static int timer;
    public static int noActorsScript;
    public static int timerScript;
    private static boolean levelCompleteFlag;
    private static boolean restartFlag;
    
    static {
        random = new Random();
        // There is one music sound id per level, so levelIndex must be in 0..14.
        levelMusic = new int[] { 71, 70, 71, 70, 72, 70, 72, 70, 71, 72, 70, 70, 70, 72, 72
        };
    }
    
    public static final void init(int newMode, int newLevel) {
        mode = newMode;
        levelIndex = newLevel;
        // stage is set to -1 here so that a failed read in loadLevel passes -1 instead of an older
        // level's stage.
        stage = -1;
        playerCount = 0;
        EventQueue.enqueueNewLevel();
    }
    
    public static final void reset() {
        frameCount = 0;
        paused = false;
        // A fixed seed makes the random sequence the same after each load, so respawn choices in
        // positive modes repeat from run to run.
        random.setSeed(0L);
        setAlarmEnabled(false);
        alarmRaised = true;
        alarmStateShown = false;
        objectiveIndex = -1;
        actors = new Actor[0];
        timer = 0;
        timerScript = 0;
        noActorsScript = 0;
        levelCompleteFlag = false;
        restartFlag = false;
    }
    
    /**
     * Resource 48 + levelIndex holds a stage byte, a group mask byte, then the script. Any read
     * error is swallowed.
     */
    public static final void loadLevel() {
        reset();
        try {
            // The resource id is offset by the level. For example, level 3 reads resource 51.
            DataInputStream stream = new DataInputStream(Resources.openResource(48 + levelIndex));
            stage = stream.readUnsignedByte();
            groupMask = stream.readUnsignedByte();
            ScriptRunner.load(stream);
            stream.close();
        }
        catch (Exception ex) {}
        // If reading failed early, stage keeps its earlier value, which is -1 after init, and
        // that value is still passed to setStage.
        ResourceLoader.setStage(stage);
    }
    
    public static final void startLevel() {
        // Players are only created when mode is 0. In other modes this method uses whatever
        // getPlayer returns.
        if (mode == 0) {
            players = new Player[1];
            players[0] = new Player();
            players[0].initPlayer();
            // key is set before placeAtEntry(0) places the player at spawn entry 0.
            players[0].key = 255;
            players[0].placeAtEntry(0);
        }
        // This must precede the first updateFrame, because getCommandFlags dereferences the
        // stored player.
        PlayerUtils.setCurrentPlayer(getPlayer());
        GameScreen.cameraActor = getPlayer().getControlledBody();
        GameState.setState(1);
    }
    
    public static final void enterLevel() {
        // pendingScript is set by a respawn task before the level is requeued. It starts only when
        // the level has scripts and is then cleared so it runs once.
        if (ScriptRunner.count > 0) {
            ScriptRunner.start(pendingScript);
            pendingScript = 0;
        }
        if (ScreenEffect.getMode() == 0) 
            MenuScreen.showPlayScreen(2);
    }
    
    public static final void setLevelCompleteFlag() {
        levelCompleteFlag = true;
    }
    
    public static final void setRestartFlag() {
        restartFlag = true;
    }
    
    public static final int getLevelMusic() {
        return levelMusic[levelIndex];
    }
    
    public static final void restartLevel() {
        EventQueue.enqueueReloadLevel();
    }
    
    public static final void quitLevel() {
        GameState.setState(0);
        GameState.quitToMenu();
    }
    
    public static final void completeLevel() {
        GameState.setState(0);
        GameState.finishLevel();
    }
    
    public static final Player getPlayer() {
        if (players != null) 
            return players[0];
        return null;
    }
    
    public static final int getFrameDelta() {
        // Positive modes advance by a fixed 100 ms. Otherwise the measured frame time is capped at
        // 125, so a 300 ms stall advances timers by only 125.
        if (mode > 0) 
            return 100;
        return MathUtil.min(GameCanvas.getFrameTime(), 125);
    }
    
    /**
     * End flags win over everything else, and level complete is checked before restart. Input is
     * queued before scripts, tasks and objects update.
     */
    public static final void updateFrame() {
        // While paused or during an effect nothing advances, including frameCount and the timer.
        if (!paused && !ScreenEffect.isActive()) {
            if (levelCompleteFlag) {
                ScreenEffect.startEffect(215, 2);
                return;
            }
            if (restartFlag) {
                ScreenEffect.startEffect(213, 2);
                return;
            }
            if (mode == 0) {
                int flags = PlayerUtils.getCommandFlags();
                getPlayer().getControlledBody().queueCommands(flags);
            }
            // The timer runs only while effectFlags bits 0x30 are clear. On expiry, the script id
            // held in timerScript starts once and is cleared first.
            if ((GameScreen.effectFlags & 0x30) == 0) {
                // For example, a timer of 250 with 100 ms frames goes to 150, then 50, then -50,
                // which is clamped to 0 and starts the script. Later frames keep it at 0 without
                // starting anything.
                timer -= getFrameDelta();
                if (timer <= 0) {
                    timer = 0;
                    if (timerScript != 0) {
                        int script = timerScript;
                        timerScript = 0;
                        ScriptRunner.start(script);
                    }
                }
            }
            // Scripts run before tasks, and tasks before objects, so objects see this frame's
            // script and task changes.
            ScriptRunner.tick();
            TaskTable.updateAll();
            GameObjects.updateAll();
            frameCount++;
        }
    }
    
    public static final boolean isInLevel() {
        if (GameState.getState() != 0) 
            return true;
        return false;
    }
    
    public static final boolean isNotPaused() {
        if (!paused) 
            return true;
        return false;
    }
    
    public static final void pauseGame(boolean immediate) {
        // A second call while already paused does nothing. immediate shows the pause menu at once,
        // and otherwise a timed effect leads into it.
        if (isNotPaused()) {
            paused = true;
            if (immediate) {
                MenuScreen.showPauseMenu(0);
                return;
            }
            ScreenEffect.startTimed(18, 257, 2);
        }
    }
    
    public static final void unpauseGame() {
        paused = false;
        MenuScreen.showPlayScreen(2);
    }
    
    public static final String getMessageText(int index) {
        // Index 0 maps to string 58 and the last index, 114, to string 172, so index must be in
        // 0..114. The whole array is built on each call before one entry is taken.
        return MathUtil.expandSymbols((new String[] { StringTable.getString(58), StringTable.getString(59), StringTable.getString(60), StringTable.getString(61), StringTable.getString(62), StringTable.getString(63), StringTable.getString(64), StringTable.getString(65),
                StringTable.getString(66), StringTable.getString(67), StringTable.getString(68), StringTable.getString(69), StringTable.getString(70), StringTable.getString(71), StringTable.getString(72), StringTable.getString(73), StringTable.getString(74), StringTable.getString(75),
                StringTable.getString(76), StringTable.getString(77), StringTable.getString(78), StringTable.getString(79), StringTable.getString(80), StringTable.getString(81), StringTable.getString(82), StringTable.getString(83), StringTable.getString(84), StringTable.getString(85),
                StringTable.getString(86), StringTable.getString(87), StringTable.getString(88), StringTable.getString(89), StringTable.getString(90), StringTable.getString(91), StringTable.getString(92), StringTable.getString(93), StringTable.getString(94), StringTable.getString(95),
                StringTable.getString(96), StringTable.getString(97), StringTable.getString(98), StringTable.getString(99), StringTable.getString(100), StringTable.getString(101), StringTable.getString(102), StringTable.getString(103), StringTable.getString(104),
                StringTable.getString(105), StringTable.getString(106), StringTable.getString(107), StringTable.getString(108), StringTable.getString(109), StringTable.getString(110), StringTable.getString(111), StringTable.getString(112), StringTable.getString(113),
                StringTable.getString(114), StringTable.getString(115), StringTable.getString(116), StringTable.getString(117), StringTable.getString(118), StringTable.getString(119), StringTable.getString(120), StringTable.getString(121), StringTable.getString(122),
                StringTable.getString(123), StringTable.getString(124), StringTable.getString(125), StringTable.getString(126), StringTable.getString(127), StringTable.getString(128), StringTable.getString(129), StringTable.getString(130), StringTable.getString(131),
                StringTable.getString(132), StringTable.getString(133), StringTable.getString(134), StringTable.getString(135), StringTable.getString(136), StringTable.getString(137), StringTable.getString(138), StringTable.getString(139), StringTable.getString(140),
                StringTable.getString(141), StringTable.getString(142), StringTable.getString(143), StringTable.getString(144), StringTable.getString(145), StringTable.getString(146), StringTable.getString(147), StringTable.getString(148), StringTable.getString(149),
                StringTable.getString(150), StringTable.getString(151), StringTable.getString(152), StringTable.getString(153), StringTable.getString(154), StringTable.getString(155), StringTable.getString(156), StringTable.getString(157), StringTable.getString(158),
                StringTable.getString(159), StringTable.getString(160), StringTable.getString(161), StringTable.getString(162), StringTable.getString(163), StringTable.getString(164), StringTable.getString(165), StringTable.getString(166), StringTable.getString(167),
                StringTable.getString(168), StringTable.getString(169), StringTable.getString(170), StringTable.getString(171), StringTable.getString(172) })[index]);
    }
    
    public static final void showObjective() {
        // The pause set here is undone by closeObjective unless the level ends or restarts.
        paused = true;
        // letterboxTimer is set only while bits 0x30 are active.
        if ((GameScreen.effectFlags & 0x30) != 0) 
            GameScreen.letterboxTimer = 1000;
        ScreenEffect.startTimed(18, 264, 2);
    }
    
    public static final void setObjectiveIndex(int code) {
        objectiveIndex = code;
    }
    
    /**
     * A completed level is finished, and a restart requeues the level. Otherwise the script
     * waiting on id 2 is released and play resumes.
     */
    public static final void closeObjective() {
        if (levelCompleteFlag) {
            GameState.setState(0);
            GameState.finishLevel();
            return;
        }
        if (restartFlag) {
            EventQueue.enqueueReloadLevel();
            return;
        }
        ScriptRunner.clearWait(2, null);
        paused = false;
        MenuScreen.showPlayScreen(2);
    }
    
    public static final void addActor(Actor actor) {
        if (actor != null) {
            // A null actor is ignored. Each add copies into an array one slot longer.
            actors = MathUtil.resizeObjectArray(actors, actors.length + 1);
            actors[actors.length - 1] = actor;
        }
    }
    
    public static final void removeActor(Actor actor) {
        if (actor != null) {
            for (int index = 0; index < actors.length; index++) {
                if (actors[index] == actor) {
                    System.arraycopy(actors, index + 1, actors, index, actors.length - 1 - index);
                    actors = MathUtil.resizeObjectArray(actors, actors.length - 1);
                    // Stepping back after the shift rechecks the same slot, so every copy of the
                    // actor is removed, duplicates included.
                    index--;
                }
            }
        }
        // This runs even when the actor was null or not in the list.
        checkLevelEnd();
    }
    
    public static final int countActors() {
        int count = 0;
        for (int i = 0; i < actors.length; i++) {
            // Every actor except the current controlled body is counted, so getPlayer must not be
            // null while actors is nonempty.
            if (actors[i] != getPlayer().getControlledBody()) 
                count++;
        }
        return count;
    }
    
    public static final void checkLevelEnd() {
        // The script is cleared before it starts, so a nested checkLevelEnd from that script cannot
        // start it again.
        if (GameManager.noActorsScript != 0 && countActors() == 0) {
            int script = GameManager.noActorsScript;
            GameManager.noActorsScript = 0;
            ScriptRunner.start(script);
        }
    }
    
    public static final void setAlarmEnabled(boolean enabled) {
        alarmEnabled = enabled;
        // Bit 0 of effectFlags mirrors alarmEnabled, and -2 clears only that bit.
        GameScreen.effectFlags = (GameScreen.effectFlags & -2) | (alarmEnabled ? 1 : 0);
    }
}
