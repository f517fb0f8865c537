/*
 * Models a held weapon with levels 0..3, tracking ammo, a level switch, an attack cycle and a
 * sway, and draws it into the frame buffer. update must run every frame. It counts the switch
 * timer down through two 1000 halves, moves phase from 1 (hold) to 2 (cool) to 0 (ready), and
 * turns the sway angles. tryAttack starts phase 1, spends ammo or health, and fires through
 * Projectile. render slides the sprite off-screen and back during a switch and offsets it by the
 * sway sines. Level 0 draws two mirrored hands and costs its owner 5 health per attack.
 */
import javax.microedition.lcdui.Graphics;

public class Weapon {
   /**
    * These tables are indexed by level 0..3. Capacity is clipSizes * clipCounts: 24, 25 and 189
    * for levels 1..3. For level 0 it is -1 * -1 = 1.
    */
   protected static final int[] ammoPerAttack = new int[]{-1, 1, 1, 3};
   protected static final int[] clipSizes = new int[]{-1, 8, 5, 27};
   protected static final int[] clipCounts = new int[]{-1, 3, 5, 7};
   /**
    * Phase 1 lasts just longer than this value for the current level. coolTimes does the same for
    * phase 2.
    */
   private static final int[] holdTimes = new int[]{150, 300, 500, 100};
   private static final int[] coolTimes = new int[]{160, 200, 600, 300};
   /**
    * Both come from the shorter screen side of 240: 16 for the wide spacing and 12 for the narrow
    * one.
    */
   private static final int spacingWide = MathUtil.min(320, 240) / 15;
   private static final int spacingNarrow = MathUtil.min(320, 240) / 20;
   int level;
   protected int ammo;
   Villager owner;
   int phase;
   private int phaseTimer;
   /**
    * A switch counts 1000 down while the old weapon slides away, then 1000 down again while the
    * new one slides back.
    */
   private int switchTimer;
   private int targetLevel;
   /**
    * Its parity chooses which hand fires and which hand shows the active frame at level 0.
    */
   private int attackCount;
   private int swayTimer;
   /**
    * These feed the sines that offset the sprite. settleAngle pulls them back toward rest.
    */
   private int swayAngleX;
   private int swayAngleY;

   /**
    * level is set before acquireLevel runs, so acquireLevel starts no move. It only tops up ammo
    * by 2 * clip size, for example 16 of 24 at level 1.
    */
   public final void setup(Villager owner, int initialLevel) {
      this.owner = owner;
      this.ammo = 0;
      this.phase = 0;
      this.phaseTimer = 0;
      this.targetLevel = initialLevel;
      this.level = initialLevel;
      // Level 0 has clip size -1, so a new level-0 weapon starts with 0 ammo.
      this.acquireLevel(initialLevel);
   }

   public final void acquireLevel(int levelIndex) {
      if (levelIndex > this.level) {
         this.setTargetLevel(levelIndex);
      }

      if (clipSizes[levelIndex] != -1) {
         // A higher level also starts a switch. Ammo is still clamped to that level's capacity.
         this.addAmmo(levelIndex, 2 * clipSizes[levelIndex]);
      }

   }

   public final void addAmmo(int levelIndex, int delta) {
      // The cap uses the given level. At level 0 it is -1 * -1, so ammo there is held between 0
      // and 1.
      this.ammo = MathUtil.clamp(this.ammo + delta, 0, clipSizes[levelIndex] * clipCounts[levelIndex]);
   }

   /**
    * True while ammo is still below the current level's capacity.
    */
   public final boolean canTakeAmmo() {
      return this.ammo < clipSizes[this.level] * clipCounts[this.level];
   }

   public final boolean isBelow(int levelIndex) {
      return this.level < levelIndex;
   }

   public final int getAmmo(int levelIndex) {
      return this.ammo;
   }

   private final int settleAngle(int angle) {
      if (angle != 0 && angle != 11796480) {
         // Moves the angle toward the nearest of 0, 11796480 or 23592960 at 19660800 per 1000 of
         // frame delta. For example, a delta of 50 moves it by 983040.
         if (angle < 5898240) {
            return AngleMath.normalizeAngle(MathUtil.max((int)(angle - 19660800L * GameManager.getFrameDelta() / 1000L), 0));
         } else if (angle < 11796480) {
            return AngleMath.normalizeAngle(MathUtil.min((int)(angle + 19660800L * GameManager.getFrameDelta() / 1000L), 11796480));
         } else {
            return angle < 17694720 ? AngleMath.normalizeAngle(MathUtil.max((int)(angle - 19660800L * GameManager.getFrameDelta() / 1000L), 11796480)) : AngleMath.normalizeAngle(MathUtil.min((int)(angle + 19660800L * GameManager.getFrameDelta() / 1000L), 23592960));
         }
      } else {
         return angle;
      }
   }

   public final void update() {
      if (this.targetLevel != this.level) {
         this.switchTimer -= GameManager.getFrameDelta();
         // Halfway through a switch the level changes, and the timer restarts at 1000 for the
         // return slide.
         if (this.switchTimer <= 0) {
            this.level = this.targetLevel;
            this.switchTimer = 1000;
         }
      } else if (this.switchTimer > 0) {
         this.switchTimer -= GameManager.getFrameDelta();
         if (this.switchTimer <= 0) {
            this.switchTimer = 0;
         }
      }

      switch(this.phase) {
      case 1:
         this.phaseTimer += GameManager.getFrameDelta();
         // Uses the level's own hold time, so a switch that lands mid-attack changes the timing.
         if (this.phaseTimer > holdTimes[this.level]) {
            this.phase = 2;
            this.phaseTimer = 0;
         }
         break;
      case 2:
         this.phaseTimer += GameManager.getFrameDelta();
         if (this.phaseTimer > coolTimes[this.level]) {
            this.phase = 0;
            this.phaseTimer = 0;
         }
      }

      // With a focus, X tracks that actor's bearing and Y settles. A sway (startSway) spins both,
      // and otherwise both settle.
      Actor focusTarget = GameManager.getPlayer().getControlledBody().target;
      if (focusTarget != null) {
         int[] focusPositionData = focusTarget.getScreenPosition();
         // X follows the focused actor's screen bearing, taken as the arctangent of x over z,
         // shifted by 5898240.
         this.swayAngleX = AngleMath.normalizeAngle(FixedMath.atanFixed(FixedMath.divide(focusPositionData[0], focusPositionData[2])) + 5898240);
         this.swayAngleY = this.settleAngle(this.swayAngleY);
      } else if (this.swayTimer > 0) {
         this.swayTimer -= GameManager.getFrameDelta();
         // During a sway, X turns faster than Y (15728640 against 11796480 per 1000), so the two
         // sines drift apart.
         this.swayAngleX = AngleMath.normalizeAngle((int)(this.swayAngleX + 15728640L * GameManager.getFrameDelta() / 1000L));
         this.swayAngleY = AngleMath.normalizeAngle((int)(this.swayAngleY + 11796480L * GameManager.getFrameDelta() / 1000L));
      } else {
         this.swayAngleX = this.settleAngle(this.swayAngleX);
         this.swayAngleY = this.settleAngle(this.swayAngleY);
      }

   }

   public final boolean canAttack(int levelIndex) {
      if (this.level == 0) {
         // Level 0 needs more than 5 health because each attack takes 5.
         return this.phase == 0 && this.owner.health > 5;
      } else {
         return this.phase == 0 && (this.getAmmo(levelIndex) > 0 || this.owner.isAiControlled());
      }
   }

   public final void tryAttack() {
      // No attack starts while the switch timer is running, including the second half after the
      // level has changed.
      if (this.switchTimer <= 0 && this.phase == 0 && this.canAttack(this.level)) {
         this.phase = 1;
         this.phaseTimer = 0;
         // Ammo is spent only when the owner is not AI-controlled. An AI-controlled owner may
         // attack with none.
         if (!this.owner.isAiControlled()) {
            this.addAmmo(this.level, -ammoPerAttack[this.level]);
         }

         if (this.level == 0) {
            // The blink starts from the health value before the 5 is taken.
            HudOverlay.startHealthBlink(this.owner.health);
            this.owner.health -= 5;
            // Pre-incrementing attackCount alternates the flag between calls.
            Projectile.spawn(this, ++this.attackCount % 2 == 0);
         } else {
            Projectile.fireShot(this, this.level);
         }
      }

   }

   public final void startSway() {
      this.swayTimer = 200;
   }

   public final void render(Graphics g) {
      if (!GameManager.getPlayer().isControlledBodyDead()) {
         boolean activeFrame = this.phase == 1;
         int spriteId = SpriteLoader.ensureLoaded(37 + this.level);
         int texture = SpriteLoader.getTexture(spriteId, activeFrame ? 1 : 0);
         int moveOffsetX = 0;
         int moveOffsetY = 0;
         if (this.switchTimer > 0) {
            if (this.targetLevel != this.level) {
               // Sliding out, the offset grows as the timer falls. With a width of 80 and a timer
               // of 250 it is 60. Sliding back in, it is 20 at the same point.
               moveOffsetX = SpriteLoader.getWidth(spriteId) - this.switchTimer * SpriteLoader.getWidth(spriteId) / 1000;
               moveOffsetY = SpriteLoader.getHeight(spriteId) - this.switchTimer * SpriteLoader.getHeight(spriteId) / 1000;
            } else {
               moveOffsetX = this.switchTimer * SpriteLoader.getWidth(spriteId) / 1000;
               moveOffsetY = this.switchTimer * SpriteLoader.getHeight(spriteId) / 1000;
            }
         }

         // The narrow spacing applies only when the camera actor has category 2 and subtype 0.
         int spacing = GameScreen.cameraActor.category == 2 && GameScreen.cameraActor.subtype == 0 ? spacingNarrow : spacingWide;
         // The offset is spacing times (65536 plus the sine) over 65536. When the sine is 0, it
         // equals spacing exactly.
         int drawX = moveOffsetX + (spacing * (65536 + FixedMath.sin(this.swayAngleX)) >> 16);
         int drawY = moveOffsetY + (spacing * (65536 + FixedMath.sin(this.swayAngleY)) >> 16);
         int brightness = LevelData.getBrightness(this.owner.floorFace);
         int leftFrame;
         if (this.level == 0) {
            // The two hands alternate: only the one whose turn it is shows the active frame
            leftFrame = activeFrame && this.attackCount % 2 == 0 ? 1 : 0;
            int rightTexture = SpriteLoader.getTexture(spriteId, activeFrame && this.attackCount % 2 != 0 ? 1 : 0);
            // The right hand sits against the bottom-right corner. The left hand is mirrored at
            // the left edge with -drawX, so sway moves the two hands in opposite directions.
            FrameBuffer.drawSprite(240 - TextureStore.getWidth(rightTexture) + drawX, 320 - TextureStore.getHeight(rightTexture) + drawY, rightTexture, SpriteLoader.palettes[spriteId], brightness, false);
            FrameBuffer.drawSprite(-drawX, 320 - TextureStore.getHeight(SpriteLoader.getTexture(spriteId, leftFrame != 0 ? 1 : 0)) + drawY, SpriteLoader.getTexture(spriteId, leftFrame != 0 ? 1 : 0), SpriteLoader.palettes[spriteId], brightness, true);
         } else {
            FrameBuffer.drawSprite(240 - TextureStore.getWidth(texture) + drawX, 320 - TextureStore.getHeight(texture) + drawY, texture, SpriteLoader.palettes[spriteId], brightness, false);
         }

      }
   }

   public final void setTargetLevel(int levelIndex) {
      // Asking for the current level does nothing and leaves any running switch as it is.
      if (this.level != levelIndex) {
         this.targetLevel = levelIndex;
         this.switchTimer = 1000;
      }

   }
}
