import javax.microedition.lcdui.Graphics;

/**
 * Watches every key press for six code words typed on a phone keypad, where each letter is matched
 * by the digit key that carries it. Finishing a word toggles a flag, arms a two-key follow-up, or
 * triggers an action in a running level. onKey advances the per-word match positions and sets the
 * banner. tick counts the banner down by frame time, and render draws it full screen while it
 * lasts. All state is static and shared across calls.
 */
abstract class CheatCodes {
    private static final String[] CODE_WORDS = {
        "NOMORECRY", "CANTSEEME", "WHOSDAMAN", "SCRIPT", "LETMEOUT", "DISABLEALARM"
    };

    private static int inputCount = 0;
    private static int pendingCode = -1;
    private static final int[] inputBuffer = new int[2];
    private static final boolean[] codeEnabled = new boolean[3];
    /**
     * Index of the next letter expected for each code word, in CODE_WORDS order.
     */
    private static final int[] matchPos = new int[6];
    private static int bannerCode = -1;
    private static int bannerTimer = 0;

    // maps a letter to the key code of its phone keypad digit ('2'..'9')
    private static final int keyCodeForLetter(char c) {
        if (c >= 'W') return 57;
        // P..S give 55 ('7') and T..V give 56 ('8'): for example 'T' gives 55 + 4 / 4 = 56.
        if (c >= 'P') return 55 + (c - 'P') / 4;
        // A..O take three letters per key from '2', so 'M' gives 50 + 12 / 3 = 54, the '6' key.
        return 50 + (c - 'A') / 3;
    }

    public static final void onKey(int key) {
        // While a follow-up is armed, each key is stored. After the second key the armed code is
        // dropped whether or not it matched.
        if (pendingCode >= 0) {
            inputBuffer[inputCount++] = key;
            if (checkPending(pendingCode)) {
                bannerCode = pendingCode;
                bannerTimer = 1000;
                pendingCode = -1;
            }
            if (inputCount == 2) {
                pendingCode = -1;
            }
        }

        // Tests the key against every word, from index 5 down to 0.
        for (int code = 6; --code >= 0; ) {
            // On a mismatch the key is not tested against the first letter again, so it cannot
            // begin a new attempt.
            if (keyCodeForLetter(CODE_WORDS[code].charAt(matchPos[code])) != key) {
                matchPos[code] = 0;
                continue;
            }
            // Only digits count, so "SCRIPT" completes on the keys 7, 2, 7, 4, 7, 8.
            if (++matchPos[code] == CODE_WORDS[code].length()) {
                matchPos[code] = 0;
                boolean showBanner;
                // Indices 0..2 toggle a flag, 3 arms a two-key follow-up, and 4..5 act only in a
                // running level.
                if (code < 3)
                    showBanner = toggleCode(code);
                else if (code < 4)
                    showBanner = setPending(code);
                else
                    showBanner = applyInLevelCode(code);
                if (showBanner) {
                    bannerCode = code;
                    bannerTimer = 1000;
                }
            }
        }
    }

    public static final boolean isBannerShown() {
        return bannerTimer > 0;
    }

    /**
     * Builds the names on each call, in the same order as CODE_WORDS.
     */
    public static final String codeName(int id) {
        String[] names = {
            StringTable.getString(14),
            StringTable.getString(15),
            StringTable.getString(16),
            "SCRIPT",
            StringTable.getString(17),
            "ALARM"
        };
        return names[id];
    }

    public static final void render(Graphics g) {
        if (!isBannerShown())
            return;
        // Blanks the whole 240x320 screen before drawing the banner text.
        GraphicsHelper.fillRectColor(g, 0, 0, 240, 320, 0);
        StringBuffer sb = new StringBuffer(codeName(bannerCode));
        // Only the toggled codes 0..2 append the on or off text, chosen by the flag's current
        // value.
        if (bannerCode < 3) {
            sb.append(' ').append(codeEnabled[bannerCode]
                ? StringTable.getString(18) : StringTable.getString(19));
        }
        g.setColor(0xFFFFFF);
        BitmapFont.drawString(BitmapFont.getFontIndex(45), g, sb.toString(), 120, 160, 65);
    }

    public static final void tick() {
        // The banner lasts until frame times adding up to 1000 have been subtracted.
        if (isBannerShown())
            bannerTimer -= GameCanvas.getFrameTime();
    }

    public static final boolean isEnabled(int id) {
        return codeEnabled[id];
    }

    private static final boolean applyInLevelCode(int codeId) {
        // Acts only when the game state is 1 and the mode is 0. Otherwise it returns false and no
        // banner appears.
        if (GameState.getState() == 1 && GameManager.mode == 0) {
            if (codeId == 4) {
                ScreenEffect.startTimed(18, 215, 2);
                return true;
            }
            if (codeId == 5) {
                GameManager.setAlarmEnabled(!GameManager.alarmEnabled);
                return true;
            }
        }
        return false;
    }

    private static final boolean checkPending(int codeId) {
        GameState.getState();
        return false;
    }

    /**
     * Returns false, so arming a follow-up shows no banner.
     */
    private static final boolean setPending(int codeId) {
        pendingCode = codeId;
        inputCount = 0;
        return false;
    }

    private static final boolean toggleCode(int codeId) {
        codeEnabled[codeId] = !codeEnabled[codeId];
        return true;
    }
}
