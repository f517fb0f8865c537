/*
 * Draws the in-game HUD and runs a small queue of timed text lines. addMessage wraps text and
 * appends the lines to parallel arrays of 8 slots. update, called each frame, ages the lines by
 * the frame time, reveals at most two, drops the head once it has faded out and shifts the rest
 * down. drawMessages draws the revealed lines with a fade factor taken from their age. drawHud
 * picks gauges, the gear bar, markers, counters and the alarm icon from the camera actor's
 * category and subtype; startHealthBlink makes the gauges flash the changed amount.
 */
import javax.microedition.lcdui.Graphics;

abstract class HudOverlay {

    /**
     * In both gauge colour sets, index 0 is the box background and also the blink colour, 1 the
     * gauge frame and 2 the fill.
     */
    private static final int[] playerGaugeColors = {0x926525, 0x4D3513, 0xFFB040, 0x926525};

    private static final int[] villagerGaugeColors = {0x255292, 0x132B4D, 0x40E3FF};

    private static final int[] gearColors = {0x255292, 0x132B4D, 0x40E3FF, 0x2D9EB3};

    private static final int[] alertColors = {0xD00000, 0x900000};

    /**
     * Parallel arrays indexed by queue slot, with slot 0 the oldest line; ages and durations are
     * in milliseconds.
     */
    private static String[] messages;

    private static int[] messageColors;

    private static int[] messageAges;

    private static int[] messageDurations;

    private static int messageCount;

    /**
     * Number of slots from the head that update has revealed; update keeps it at most 2 and at
     * most messageCount.
     */
    private static int visibleCount;

    /**
     * Counts down from 1600 by the frame time in update; the gauges blink while it is above zero.
     */
    private static int blinkTimer;

    private static int previousHealth;

    public static final void initialize() {
        // The queue holds 8 slots; messageColors is left unset here and is only built by
        // addMessage.
        HudOverlay.messages = new String[8];
        HudOverlay.messageAges = new int[8];
        HudOverlay.messageDurations = new int[8];
        HudOverlay.visibleCount = 0;
        HudOverlay.messageCount = 0;
        EventQueue.enqueue(262190);
        EventQueue.enqueue(327696);
        EventQueue.enqueue(327697);
        EventQueue.enqueue(327698);
        EventQueue.enqueue(327699);
    }

    public static final void release() {
        HudOverlay.messages = null;
    }

    public static final void addMessage(String text) {
        // Lines are wrapped to 224 pixels in font 45, the same font drawMessages uses.
        int font = BitmapFont.getFontIndex(45);
        String[] lines = StringUtils.split(TextWrapper.wrapText(text, font, 224), '\n');

        for (int i = 0; i < lines.length; i++) {
            // Once all 8 slots are used, further lines are dropped. Each line stays 60 ms per
            // character: a 5-character line gets 300 ms, so update removes it at age 400 + 300 +
            // 200 = 900.
            if (lines[i] != null && HudOverlay.messageCount < 8) {
                HudOverlay.messageAges[HudOverlay.messageCount] = 0;
                HudOverlay.messageDurations[HudOverlay.messageCount] = 60 * lines[i].length();
                HudOverlay.messages[HudOverlay.messageCount++] = lines[i];
            }
        }

        // The colour array is rebuilt from the whole 8-slot messages array after each add, slots
        // past messageCount included.
        HudOverlay.messageColors = TextWrapper.stringColors(HudOverlay.messages);
    }

    /**
     * Only the counters are reset; old strings stay in the arrays until the next addMessage
     * overwrites them from slot 0.
     */
    public static final void clearQueue() {
        HudOverlay.visibleCount = 0;
        HudOverlay.messageCount = 0;
    }

    public static final void drawMessages(Graphics g) {
        boolean centered = (GameScreen.effectFlags & 0x30) != 0;
        int font = BitmapFont.getFontIndex(45);
        // Lines stack upward from y 312. The loop goes from the newest revealed line to the head
        // and lifts y by one font height before each, so the head ends up on top.
        int y = 312;

        for (int index = HudOverlay.visibleCount; --index >= 0; ) {
            y -= BitmapFont.getHeight(font);
            // fade in during the first 400 ms, fade out over 200 ms after the duration
            int fade = 0;
            if (HudOverlay.messageAges[index] < 400) {
                // Example: at age 200 the factor is 65536 - (200<<16)/400 = 32768. Between 400 and
                // 400 + duration it stays 0, and after that it falls from 0 toward -65536 over 200
                // ms, so the sign tells fade-in from fade-out.
                fade = 65536 - MathUtil.clamp((HudOverlay.messageAges[index] << 16) / 400, 0, 65536);
            } else if (HudOverlay.messageAges[index] > 400 + HudOverlay.messageDurations[index]) {
                fade = -MathUtil.clamp((HudOverlay.messageAges[index] - 400 - HudOverlay.messageDurations[index] << 16) / 200, 0, 65536);
            }

            // With bits 0x30 of effectFlags clear, the text starts at x 8; otherwise it is centred
            // on the 240-pixel width.
            MenuLayout.drawColoredLabel(font, g, HudOverlay.messages[index], !centered ? 8 : (240 - TextWrapper.measureText(font, HudOverlay.messages[index])) / 2, y, fade, HudOverlay.messageColors[index], false);
        }
    }

    private static final void drawMapMarkers(Graphics g) {
        // Marks every actor other than the controlled body along the top edge: frame 0 at the
        // left, frame 2 at the right, and frame 1 at the actor's projected x.
        int sprite = SpriteCache.ensureLoaded(17);
        int width = SpriteCache.getWidth(sprite);
        Villager player = GameManager.getPlayer().getControlledBody();

        for (int i = 0; i < GameManager.actors.length; i++) {
            Actor actor = GameManager.actors[i];
            if (actor != player) {
                int[] screen = actor.getScreenPosition();
                // Depth below 8192 is not projected. Such an actor gets the left marker when its x
                // is at most 0 and falls through to the right marker otherwise.
                if (screen[2] < 8192) {
                    if (screen[0] <= 0) {
                        SpriteCache.drawFrame(sprite, g, 0, 0, 0);
                        continue;
                    }
                } else {
                    // x is projected with factor 171 and offset from the centre at 120. A marker
                    // within one sprite width of either edge is replaced by that edge's frame.
                    int projected = FixedMath.divide(171 * screen[0], screen[2]) >> 16;
                    int screenX = 120 + projected;
                    if (screenX <= width) {
                        SpriteCache.drawFrame(sprite, g, 0, 0, 0);
                        continue;
                    }

                    if (screenX < 240 - width) {
                        SpriteCache.drawFrame(sprite, g, 1, screenX - width / 2, 0);
                        continue;
                    }
                }

                SpriteCache.drawFrame(sprite, g, 2, 240 - width, 0);
            }
        }
    }

    private static final void drawTargetMarker(Graphics g) {
        int sprite = SpriteCache.ensureLoaded(16);
        int width = SpriteCache.getWidth(sprite);
        int height = SpriteCache.getHeight(sprite);
        // With no target, frame 0 sits at the centre of the 240 by 320 screen; a target with depth
        // below 8192 draws nothing.
        Actor target = GameManager.getPlayer().getControlledBody().target;
        if (target == null) {
            SpriteCache.drawFrame(sprite, g, 0, (240 - width) / 2, (320 - height) / 2);
        } else {
            int[] screen = target.getScreenPosition();
            if (screen[2] >= 8192) {
                int screenX = FixedMath.divide(171 * screen[0], screen[2]);
                // Y is negated so that greater heights go up the screen; both results are offsets
                // from the screen centre (120, 160).
                int screenY = FixedMath.divide(-171 * (screen[1] + 163840), screen[2]);
                screenX = 120 + (screenX >> 16);
                screenY = 160 + (screenY >> 16);
                SpriteCache.drawFrame(sprite, g, 1, screenX - width / 2, screenY - height / 2);
            }
        }
    }

    /**
     * For 1600 ms the gauges compare against healthBefore and blink the difference.
     */
    public static final void startHealthBlink(int healthBefore) {
        HudOverlay.previousHealth = healthBefore;
        HudOverlay.blinkTimer = 1600;
    }

    private static final void drawGauge(Graphics g, int x, int y, int width, int value, int frameColor, int fillColor, int changeColor) {
        // While blinking, the gauge compares the value with previousHealth. The smaller of the two
        // is drawn solid, and the gap between them is the part that blinks.
        int shown = HudOverlay.blinkTimer > 0 ? HudOverlay.previousHealth : value;
        // At 20 or less, the frame alternates between the two alert colours every 500 ms of
        // elapsedTime.
        GraphicsHelper.fillRectColor(g, x, y, width, 12, value <= 20 ? alertColors[GameScreen.elapsedTime % 1000 / 500] : frameColor);
        int low = MathUtil.min(value, shown);
        int difference = MathUtil.max(value, shown) - low;
        x++;
        y++;

        // Each full 10 points is a 5 by 10 block on a 6-pixel step.
        for (; low >= 10; low -= 10) {
            GraphicsHelper.fillRectColor(g, x, y, 5, 10, fillColor);
            x += 6;
        }

        // The remainder is rounded down to quarter blocks: 0 to 2 points give 0 pixels, 3 to 4
        // give 2, 5 to 7 give 5 and 8 to 9 give 7.
        int partial = (low << 2) / 10 * 10 / 4;
        if (partial > 0) {
            GraphicsHelper.fillRectColor(g, x, y, 5, partial, fillColor);
        }

        // the changed part blinks while the countdown runs
        if (difference != 0 && HudOverlay.blinkTimer > 0 && HudOverlay.blinkTimer % 400 > 200) {
            // It shows in the second half of each 400 ms cycle. It first tops up the block that
            // holds the partial fill, then adds full blocks and a quarter-rounded tail. Example:
            // value 25 against 43 draws two blocks and a 5-pixel partial, fills that block from
            // row 6 down, adds one full block, then a 2-pixel tail for the last 3 points.
            int rest = difference + low;
            int changed = (MathUtil.min(rest, 10) << 2) / 10 * 10 / 4;
            if (changed > partial) {
                // Bumping partial leaves a one-pixel row between the fill and the changed colour.
                if (partial > 0) {
                    partial++;
                }

                GraphicsHelper.fillRectColor(g, x, y + partial, 5, changed - partial, changeColor);
            }

            rest -= 10;
            x += 6;

            for (; rest >= 10; rest -= 10) {
                GraphicsHelper.fillRectColor(g, x, y, 5, 10, changeColor);
                x += 6;
            }

            int tail = (rest << 2) / 10 * 10 / 4;
            if (tail > 0) {
                GraphicsHelper.fillRectColor(g, x, y, 5, tail, changeColor);
            }
        }
    }

    public static final void drawPlayerGauge(Graphics g) {
        int sprite = SpriteCache.ensureLoaded(19);
        // Reads the type-0 max health and drawn at the same spot as drawVillagerGauge. drawHud
        // never draws both.
        Player player = (Player) GameScreen.cameraActor;
        // Example: a maximum of 100 gives 10 segments and a 61-pixel bar, one pixel of margin plus
        // 6 per block.
        int segments = Villager.maxHealthByType[0] / 10;
        int barWidth = segments * 6 + 1;
        int iconWidth = SpriteCache.getWidth(sprite);
        int boxWidth = barWidth + iconWidth + 3;
        int x = 8;
        int y = 8;
        GraphicsHelper.fillRectColor(g, x, y, boxWidth, 14, playerGaugeColors[0]);
        SpriteCache.drawFrame(sprite, g, 0, x + 1, y + 1);
        // The bar moves right past the icon so that it ends one pixel inside the box's right edge,
        // and down one pixel to sit inside the 14-pixel box.
        x += boxWidth - barWidth - 1;
        y++;
        drawGauge(g, x, y, barWidth, player.health, playerGaugeColors[1], playerGaugeColors[2], playerGaugeColors[0]);
    }

    public static final void drawVillagerGauge(Graphics g) {
        int sprite = SpriteCache.ensureLoaded(19);
        Villager villager = (Villager) GameScreen.cameraActor;
        // Unlike the player gauge, the segment count follows this villager's own subtype.
        int segments = Villager.maxHealthByType[villager.subtype] / 10;
        int barWidth = segments * 6 + 1;
        int iconWidth = SpriteCache.getWidth(sprite);
        int boxWidth = barWidth + iconWidth + 3;
        int x = 8;
        int y = 8;
        GraphicsHelper.fillRectColor(g, x, y, boxWidth, 14, villagerGaugeColors[0]);
        SpriteCache.drawFrame(sprite, g, 1, x + 1, y + 1);
        x += boxWidth - barWidth - 1;
        y++;
        drawGauge(g, x, y, barWidth, villager.health, villagerGaugeColors[1], villagerGaugeColors[2], villagerGaugeColors[0]);
    }

    public static final void drawGearBar(Graphics g) {
        int sprite = SpriteCache.ensureLoaded(19);
        int iconWidth = SpriteCache.getWidth(sprite);
        int barWidth = 10 * 6 + 4;
        int boxWidth = barWidth + iconWidth + 3;
        // The box is right-aligned to end at x 232.
        int x = 232 - boxWidth;
        int y = 8;
        Weapon weapon = ((Villager) GameScreen.cameraActor).weapon;
        // perRow is attacks per clip and total is attacks left in all ammo. Example: clip 30, 3
        // per attack and 45 ammo give perRow 10 and total 15, so 5 lit pips and 1 full spare clip.
        int perRow = Weapon.clipSizes[weapon.level] / Weapon.ammoPerAttack[weapon.level];
        int total = weapon.ammo / Weapon.ammoPerAttack[weapon.level];
        int filled = total % perRow;
        int rowCount = Weapon.clipCounts[weapon.level] - 1;
        int fullRows = total / perRow;
        // An exact multiple would show an empty current clip, so one full clip moves into the top
        // row instead. With 60 ammo in the example above, this gives 10 lit pips and 1 spare clip.
        if (filled == 0 && fullRows > 0) {
            filled = perRow;
            fullRows--;
        }

        GraphicsHelper.fillRectColor(g, x, y, boxWidth, 14, gearColors[0]);
        x++;
        SpriteCache.drawFrame(sprite, g, 2, x, y + 1);
        x += iconWidth + 1;
        GraphicsHelper.fillRectColor(g, x, y + 1, barWidth, 12, gearColors[1]);
        x++;
        // The top row draws the filled pips, then the empty ones, perRow in all, on 6-pixel steps.
        int cursor = x;
        int count = filled;

        while (--count >= 0) {
            GraphicsHelper.fillRectColor(g, cursor, y + 2, 5, 3, gearColors[2]);
            cursor += 6;
        }

        count = perRow - filled;

        while (--count >= 0) {
            GraphicsHelper.fillRectColor(g, cursor, y + 2, 5, 3, gearColors[0]);
            cursor += 6;
        }

        // Spare clips go right to left from x 230 in 10-pixel steps, full ones first. rowCount is
        // clipCounts minus one, and a negative remainder draws no empty clips.
        x = 240 - 10;
        count = fullRows;

        while (--count >= 0) {
            x -= 10;
            GraphicsHelper.fillRectColor(g, x, y + 7, 9, 5, gearColors[3]);
            // A single-pixel mark in the dark colour at each clip's top-left corner.
            GraphicsHelper.drawLineColor(g, x, y + 7, x, y + 7, gearColors[1]);
        }

        count = rowCount - fullRows;

        while (--count >= 0) {
            x -= 10;
            GraphicsHelper.fillRectColor(g, x, y + 7, 9, 5, gearColors[0]);
            GraphicsHelper.drawLineColor(g, x, y + 7, x, y + 7, gearColors[1]);
        }
    }

    /**
     * The HUD appears only in category 2 levels. Type 0 gets the player gauge; every other type
     * gets the target marker, gear bar and villager gauge.
     */
    public static final void drawHud(Graphics g) {
        boolean showPlayerHud = GameScreen.cameraActor.category == 2 && GameScreen.cameraActor.subtype == 0;
        boolean showVillagerHud = GameScreen.cameraActor.category == 2 && GameScreen.cameraActor.subtype != 0;
        // The target marker is drawn first, so anything painted after it covers it where they
        // overlap.
        if (showVillagerHud) {
            drawTargetMarker(g);
        }

        if (showPlayerHud) {
            drawPlayerGauge(g);
        }

        if (showVillagerHud) {
            drawGearBar(g);
            drawVillagerGauge(g);
        }

        if (showPlayerHud || showVillagerHud) {
            drawMapMarkers(g);
        }

        if (showPlayerHud || showVillagerHud) {
            int font = BitmapFont.getFontIndex(46);
            int sprite = SpriteCache.ensureLoaded(18);
            int iconWidth = SpriteCache.getWidth(sprite);
            int textY = 30 + (SpriteCache.getHeight(sprite) - BitmapFont.getHeight(font)) / 2;
            // The actor counter shows countActors padded to two digits; the timer shows timer
            // divided by 1000 padded to three, so 65400 becomes "065". Each is centred with its
            // icon at y 30, with the text aligned to the icon's vertical middle.
            if (GameManager.noActorsScript != 0) {
                String text = StringUtils.padLeft(String.valueOf(GameManager.countActors()), 2, '0');
                int x = (240 - iconWidth - BitmapFont.stringWidth(font, text)) / 2;
                SpriteCache.drawFrame(sprite, g, 1, x, 30);
                BitmapFont.drawString(font, g, text, x + iconWidth, textY, 20);
            }

            if (GameManager.timerScript != 0) {
                String text = StringUtils.padLeft(String.valueOf(GameManager.timer / 1000), 3, '0');
                int x = (240 - iconWidth - BitmapFont.stringWidth(font, text)) / 2;
                SpriteCache.drawFrame(sprite, g, 0, x, 30);
                BitmapFont.drawString(font, g, text, x + iconWidth, textY, 20);
            }
        }

        if (showVillagerHud && GameManager.alarmStateShown) {
            int sprite = SpriteCache.ensureLoaded(18);
            int frame = GameManager.alarmRaised ? 3 : 2;
            SpriteCache.drawFrame(sprite, g, frame, 8, 30);
        }

    }

    public static final void update() {
        // Only the head ages here, and only once its fade-in is done. It is dropped at age 400 +
        // duration + 200, when every array shifts down one slot and both counters drop.
        if (HudOverlay.visibleCount > 0 && HudOverlay.messageAges[0] >= 400) {
            int expireAge = 400 + HudOverlay.messageDurations[0] + 200;
            HudOverlay.messageAges[0] += GameCanvas.getFrameTime();
            if (HudOverlay.messageAges[0] >= expireAge) {
                System.arraycopy(HudOverlay.messages, 1, HudOverlay.messages, 0, 7);
                System.arraycopy(HudOverlay.messageColors, 1, HudOverlay.messageColors, 0, 7);
                System.arraycopy(HudOverlay.messageAges, 1, HudOverlay.messageAges, 0, 7);
                System.arraycopy(HudOverlay.messageDurations, 1, HudOverlay.messageDurations, 0, 7);
                HudOverlay.visibleCount--;
                HudOverlay.messageCount--;
                // ScriptRunner wait 3 is cleared only once the last queued line has faded out.
                if (HudOverlay.messageCount == 0) {
                    ScriptRunner.clearWait(3, null);
                }
            }
        }

        // The newest revealed line ages toward 400. When it gets there, its age is pinned at 400
        // and the next line is revealed, up to two and messageCount. With nothing revealed, the
        // head is revealed at once if the queue holds any line.
        if (HudOverlay.visibleCount > 0) {
            if (HudOverlay.messageAges[HudOverlay.visibleCount - 1] >= 400) {
                // A single settled line lets a second line in on this frame.
                if (HudOverlay.visibleCount < 2) {
                    HudOverlay.visibleCount = MathUtil.min(HudOverlay.visibleCount + 1, HudOverlay.messageCount);
                }
            } else {
                HudOverlay.messageAges[HudOverlay.visibleCount - 1] += GameCanvas.getFrameTime();
                if (HudOverlay.messageAges[HudOverlay.visibleCount - 1] >= 400) {
                    HudOverlay.messageAges[HudOverlay.visibleCount - 1] = 400;
                    HudOverlay.visibleCount = MathUtil.min3(HudOverlay.visibleCount + 1, HudOverlay.messageCount, 2);
                }
            }
        } else {
            HudOverlay.visibleCount = MathUtil.min(HudOverlay.visibleCount + 1, HudOverlay.messageCount);
        }

        // blinkTimer never goes below 0.
        HudOverlay.blinkTimer = MathUtil.max(0, HudOverlay.blinkTimer - GameCanvas.getFrameTime());
    }
}
