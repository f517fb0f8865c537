/**
 * Runs one unit that either follows queued command bits or runs a small AI state machine, and
 * handles its health, morale, death, animation, camera and item pickups. update calls the base
 * update and the weapon update, then executeCommands when controlMode is 1 or updateAi otherwise,
 * and finally tick, which advances mode timers, finishes deaths, ends regen and handles
 * interaction and targeting. The AI goes from wander to approach when canNotice sees the
 * controlled body, to attack when inRangeOf passes, and back to wander after 20000 units of
 * approach. moveTarget and moveTicks are shared by the AI, event handlers and moveStep. The static
 * tables are indexed by subtype, with two or three entries per type.
 */
class Villager extends Actor {
	
	/**
	 * Mode in which the unit is knocked down. onAttacked enters it when morale runs out and tick
	 * leaves it after 5000 units. executeCommands does nothing in this mode and updateAi only
	 * stands still. Mode 2 is death, as isDead shows.
	 */
	public static final int MODE_REGEN = 3;
	
	/**
	 * The order of these values matters: alertNearby and getSpeed test for states at or below
	 * WANDER, and updateAi targets the controlled body only above APPROACH.
	 */
	public static final int AI_STATE_DEFAULT  = 0;
	public static final int AI_STATE_WANDER   = 1;
	public static final int AI_STATE_APPROACH = 2;
	public static final int AI_STATE_ATTACK   = 3;

	/**
	 * canNotice uses index 1 when the other unit is subtype 0 and index 0 otherwise. These ranges
	 * apply while wandering and the alerted table applies in every other state.
	 */
	private static int[] viewRanges = {
		0x100000,
		0x80000,
	};
	
	private static final int[] viewRangesAlerted = {
		0x180000,
		0xC4000,
	};
	
	/**
	 * Within this distance canNotice accepts the other unit without the facing check. It uses the
	 * same index rule as the view ranges.
	 */
	private static final int[] nearRanges = {
		0x60000,
		0x40000,
	};
	
	private static final int[] nearRangesAlerted = {
		0x80000,
		0x60000,
	};
	
	// Three sprite frame arguments per type, -1 for none.
	private static final int[] frameTable = {
		-1, -1, -1, 32, -1, 41, 32, 20, 41, 33, -1, 42, 33, 21, 42, 33, 22, 42, 34, -1, 43, 34, 23, 43
	};
	
	// Object spawned on death per type, -1 for none.
	private static final int[] corpseTypes = {
		-1, 0, 1, 2, 3, 4, 5, 6
	};
	
	/**
	 * Gives the starting health and morale for each subtype. Healing from item 3 is capped at
	 * entry 0 whatever the subtype.
	 */
	public static final int[] maxHealthByType = {
		100, 100, 150, 100, 130, 150, 140, 180
	};
	
	// [mode, sidestep]
	private static final int[] attackModes = {
		-1, -1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 2, 1, 3, 1
	};
	
	// Speeds per type: [normal, alerted or controlled].
	private static int[] speedTable = {
		0x6C000, 0x6C000, 0x22000, 0x44000, 0x22000, 0x44000, 0x22000, 0x44000,
		0x22000, 0x44000, 0x22000, 0x44000, 0x22000, 0x44000, 0x22000, 0x44000,
	};
	
	/**
	 * One weapon level per subtype, passed to Weapon.setup in placeAt. The level also decides
	 * which item the unit drops in tick.
	 */
	private static int[] startWeaponLevels = {
		0, 2,
		2, 1,
		1, 1,
		3, 3
	};
	
	/**
	 * Maps the eight view directions onto five sprite columns. Directions 5 to 7 reuse columns 3
	 * to 1 and mirrorFlags flips them.
	 */
	private final static int[] frameColumns = {0, 1, 2, 3, 4, 3, 2, 1};
	private static boolean[] mirrorFlags = {false, false, false, false, false, true, true, true};
	
	/**
	 * A value of 0 makes isAiControlled true and a value of 1 makes update call executeCommands.
	 * Any other value still makes update call updateAi, but isAiControlled is false.
	 */
	public int controlMode;
	/**
	 * Wall tile ahead as found by refresh, or -1 when there is none.
	 */
	public int facingTile;
	/**
	 * Set when interact succeeds and cleared by refresh when facingTile changes.
	 */
	public boolean facingTileUsed;
	public Weapon weapon;
	public int health;
	/**
	 * onAttacked lowers it by 45 per hit and refills it to the type maximum on knockdown.
	 */
	public int morale;
	/**
	 * Set to 200 on each hit and counted down by frame delta in tick, so it can go below zero.
	 * While it is positive, getAnimState returns row 3 and updateCamera sets effect flag 4.
	 */
	public int stunTimer;
	protected int lastAction;
	/**
	 * Command bitmask stored by queueCommands. executeCommands reads it once and then zeroes it.
	 */
	private int pendingCommands;
	Villager target;
	
	public int aiState;
	/**
	 * Adds up frame delta. It is reset on every state change and after each AI attack.
	 */
	private int aiStateTimer;
	/**
	 * A null value means no destination. moveStep clears it on arrival, and becomeAlerted can also
	 * null it.
	 */
	private int[] moveTarget; // x, y, z.
	/**
	 * Point the unit walks back to when updateAi gives up an approach.
	 */
	private int[] returnPosition;
	/**
	 * Time since the heading was last aimed. moveStep re-aims when it is 0 and wraps it to 0 once
	 * it passes 250.
	 */
	private int moveTicks;
	/**
	 * Its parity picks the side of the next sidestep, so successive positions alternate.
	 */
	private int sidestepCounter;
	
	/**
	 * Resets the unit to full health and morale for its subtype, gives it a new weapon and
	 * registers it. Position and AI fields are left to placeAt.
	 */
	public final void initType(int type) {
		init(2, type);
		// Three entries per type. A leading -1 means no sprite frame and sets flag bit 0x40
		// instead.
		if (frameTable[type * 3] != -1) {
			// Example: type 2 reads entries 6, 7 and 8, which gives 32, 20 and 41.
			setSpriteFrame(frameTable[type * 3], frameTable[type * 3 + 1], 0x1000, frameTable[type * 3 + 2]);
		} else {
			flags |= 0x40;
		}
		setRadius(0x10000);
		bodyHeight = 0x40000;
		setMode(0);
		// Reads subtype after init, so this must stay after the init call.
		health = maxHealthByType[subtype];
		morale = maxHealthByType[subtype];
		weapon = new Weapon();
		UnitRegistry.register(this);
	}
	
	/**
	 * Spawns the unit at a point on the x and z axes. The y value comes from refresh through
	 * updateHeight.
	 */
	public final void placeAt(int posX, int posZ, int turn, int type) {
		this.initType(type);
		// weapon is created in initType, so setup must come after it.
		this.weapon.setup(this, startWeaponLevels[this.subtype]);
		this.position[0] = posX;
		this.position[2] = posZ;
		this.heading = turn;
		// Must follow the position writes so that tile, height and facing tile are computed for
		// the new spot.
		this.refresh();
		this.controlMode = 0;
		this.aiState = Villager.AI_STATE_WANDER;
		this.aiStateTimer = 0;
		this.setMoveTarget(null);
		// A copy, so later moves do not shift the point the unit returns to.
		this.returnPosition = ArrayUtils.copy(this.position);
		this.facingTileUsed = false;
	}
	
	public final boolean isDead() {
		if (this.mode == 2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Assumes every subtype 0 unit is a Player, because of the cast. Only actions 1 and 2 are
	 * checked, and everything else is allowed.
	 */
	public final boolean canPerform(int action) {
		if (this.subtype == 0) {
			if (action == 1) {
				return UnitRegistry.canPlayerPerform((Player) this, 1);
			} else if (action == 2) {
				return UnitRegistry.canPlayerPerform((Player) this, 2);
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
	
	public final boolean isAiControlled() {
		if (this.controlMode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike a check of controlMode, this is true only for a unit other than subtype 0 that is the
	 * body the player currently controls.
	 */
	public final boolean isPlayerControlled() {
		if (this.subtype != 0 && GameManager.getPlayer() != null) {
			if (this == GameManager.getPlayer().getControlledBody()) {
				return true;
			}
		}
		return false;
	}
	
	public final Player getControllingPlayer() {
		if (this.isPlayerControlled()) {
			return GameManager.getPlayer();
		}
		return null;
	}
	
	/**
	 * Called through onCrossTile. A non-AI unit triggers tiles with shape bit 0x2000 and an AI
	 * unit triggers tiles with bit 0x8000.
	 */
	public final void tryInteract(int tile) {
		if (!this.isAiControlled()) {
			if ((WallTable.tileShapes[tile] & 0x2000) == 0x2000) {
				CommandExecutor.runAction(this, tile);
				return;
			}
		} else {
			if ((WallTable.tileShapes[tile] & 0x8000) == 0x8000) {
				CommandExecutor.runAction(this, tile);
				return;
			}
		}
	}
	
	/**
	 * Returns a row offset in the range 0 to 6 within a block of 7 used by draw. When the unit is
	 * not dead, stun and firing phase override the mode row.
	 */
	private final int getAnimState() {
		if (this.mode != 2) {
			if (this.stunTimer > 0) {
				return 3;
			} else if (this.weapon.phase == 1) {
				return 2;
			}
		}
		switch (this.mode) {
			case 1:
				return 1;
			case 2:
				return 4;
			case 3:
				return 6;
			default:
				return 0;
		}
	}
	
	private final int getAnimFrame(int animState) {
		switch (animState) {
			case 1:
				// The frame rate scales with speed: 0x44000 gives 12 frames per 1000 units and
				// 0x22000 gives 6. Example: 12 * 0x22000 / 0x44000 = 6, and after 1000 units of
				// modeTimer that is frame 6.
				return 12 * this.getSpeed() / 0x44000 * this.modeTimer / 1000;
			case 2:
				if (this.weapon.phase == 1) {
					return 1;
				}
				return 0;
			case 3:
				return 0;
			case 4:
				return 12 * this.modeTimer / 1000;
			case 6:
				// The regen row loops over the length of the stage 4 animation.
				return 12 * (this.modeTimer % this.getAnimDuration(4)) / 1000;
			default:
				return 0;
		}
	}
	
	/**
	 * Being attacked knocks the unit down through morale and stun. It ignores dead or already
	 * knocked-down units.
	 */
	public final void onAttacked(Villager attacker) {
		if (this.isDead() || this.mode == Villager.MODE_REGEN) {
			return;
		}
		this.stunTimer = 200;
		// A wandering unit is caught unaware and drops to 0, so its first hit always knocks it
		// down.
		if (this.aiState == Villager.AI_STATE_WANDER) {
			this.morale = 0;
		}
		// Example: morale 100 falls to 55, then 10, and the third hit gives -35, which starts
		// regen and refills morale.
		this.morale -= 45;
		if (this.morale <= 0) {
			this.setMode(Villager.MODE_REGEN);
			this.morale = Villager.maxHealthByType[this.subtype];
		}
		this.alertNearby(true);
	}
	
	/**
	 * Damage is blocked when cheat 0 is on in game mode 0, or when any effect bit in 0xF0 is set.
	 */
	private final boolean canTakeDamage() {
		if (GameManager.mode == 0 && CheatCodes.isEnabled(0)) {
			return false;
		}
		if ((GameScreen.effectFlags & 0xF0) != 0) {
			return false;
		}
		return true;
	}
	
	public final void takeHit(Villager other, int damage) {
		// The AI reaction comes before the damage checks, so even a zero-damage hit alerts the
		// unit. Other units are alerted only when flag bit 4 is clear.
		if (this.isAiControlled()) {
			// Being hit while AI-driven sets flag bit 2, so treatsAsEnemy passes, and turns the
			// villager toward the attacker.
			this.flags |= 2;
			this.becomeAlerted(this.copyPosition(other), (this.flags & 4) == 0);
		}
		if (damage <= 0) {
			return;
		}
		if (this.isDead()) {
			return;
		}
		if (this == GameManager.getPlayer().getControlledBody()) {
			if (!this.canTakeDamage()) {
				return;
			}
			// Gets the health from before the hit, because the subtraction follows.
			HudOverlay.startHealthBlink(this.health);
			// Vibrates only when the unit is not already stunned, so rapid hits do not repeat it.
			if (this.stunTimer <= 0) {
				MusicPlayer.pollVibration();
			}
		}
		// Clamps at 0. Example: health 30 and damage 45 give 0, which calls die.
		this.health = MathUtil.max(this.health - damage, 0);
		this.stunTimer = 200;
		if (this.health == 0) {
			this.die();
		}
	}
	
	public final void die() {
		if (this == GameManager.getPlayer().getControlledBody()) {
			GameScreen.startFade(false);
		}
		// Mode 2 runs the death animation, and tick then removes the unit or schedules a respawn.
		this.setMode(2);
	}
	
	/**
	 * True when the other unit is within maxDist, the pair is not hidden and nothing lies on the
	 * line between them. Distances are compared squared, so no square root is needed.
	 */
	private final boolean inRangeOf(Villager other, int maxDist) {
		if (PairBitTable.isPairHidden(this.leafIndex, other.leafIndex)) {
			return false;
		}
		if (CheatCodes.isEnabled(1) && other == GameManager.getPlayer().getControlledBody()) {
			return false;
		}
		int ownX = this.position[0];
		int ownZ = this.position[2];
		int otherX = other.position[0];
		int otherZ = other.position[2];
		int limit = FixedMath.fixedSquare(maxDist);
		if (AngleMath.squaredDistance(otherX - ownX, otherZ - ownZ) > limit) {
			return false;
		}
		TargetFilter.configure(3, 0);
		// A hit along the line with filter kind 3 means something is in the way.
		if (TargetFinder.findTarget(ownX, ownZ, otherX, otherZ)) {
			return false;
		}
		return true;
	}

	public final boolean canNotice(Villager other) {
		if (PairBitTable.isPairHidden(this.leafIndex, other.leafIndex)) {
			return false;
		}
		if (CheatCodes.isEnabled(1) && other == GameManager.getPlayer().getControlledBody()) {
			return false;
		}
		int ownX = this.position[0];
		int ownZ = this.position[2];
		int otherX = other.position[0];
		int otherZ = other.position[2];
		// Example: a wandering unit looking at a subtype 0 unit gets reach 0x80000 and nearRange
		// 0x40000. When alerted these become 0xC4000 and 0x60000.
		int reach = (this.aiState == Villager.AI_STATE_WANDER ? viewRanges : viewRangesAlerted)[other.subtype == 0 ? 1 : 0];
		int nearRange = (this.aiState == Villager.AI_STATE_WANDER ? nearRanges : nearRangesAlerted)[other.subtype == 0 ? 1 : 0];
		int dist = AngleMath.squaredDistance(otherX - ownX, otherZ - ownZ);
		if (dist > FixedMath.fixedSquare(reach)) {
			return false;
		}
		TargetFilter.configure(5, 0);
		if (TargetFinder.findTarget(ownX, ownZ, otherX, otherZ)) {
			return false;
		}
		if (dist < FixedMath.fixedSquare(nearRange)) {
			return true;
		}
		// Beyond nearRange the target must also lie within 0x500000 either side of the facing.
		// With 0x1680000 as a full turn, angles above 0x500000 and up to 0x1180000 count as
		// behind.
		int angle = AngleMath.normalizeAngle(AngleMath.angleOf(ownX - otherX, ownZ - otherZ) - this.heading);
		if (0x500000 < angle && angle <= 0x1680000 - 0x500000) {
			return false;
		}
		return true;
	}
	
	public final boolean treatsAsEnemy(Villager other) {
		if (other.subtype != 0 && !GameManager.alarmRaised) {
			// Only non-type-0 targets are filtered, and only until the alarm is raised. Setting
			// flag bit 2 (done on being attacked) overrides this.
			if ((this.flags & 2) == 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only a wanderer moves to approach and records a return point. It takes the current
	 * moveTarget when it is walking, so that it resumes that route later.
	 */
	public final void becomeAlerted(int[] dest, boolean alertOthers) {
		if (this.aiState == Villager.AI_STATE_WANDER) {
			this.aiState = Villager.AI_STATE_APPROACH;
			this.aiStateTimer = 0;
			this.returnPosition = ArrayUtils.copy(this.moveTarget != null ? this.moveTarget : this.position);
			if ((this.flags & 1) != 0 && this.eventScripts[0] != 0) {
				ScriptRunner.start(this.eventScripts[0]);
			}
		}
		// In the attack state chooseAttackPosition owns moveTarget. In other states dest replaces
		// it, and a null dest clears it.
		if (this.aiState != Villager.AI_STATE_ATTACK) {
			this.moveTarget = dest;
		}
		if (alertOthers) {
			GameManager.alarmRaised = true;
		}
		this.alertNearby(true);
	}
	
	/**
	 * Looks for units within 0x140000, not counting this one, that are AI-controlled and in range
	 * with a clear line. It passes them this unit's position.
	 */
	public final void alertNearby(boolean notify) {
		TargetFilter.configure(0, 2);
		TargetFilter.setExcluded(this);
		Actor[] nearby = TargetFinder.findAllNear(this.position[0], this.position[2], 0x140000);
		for (int i = nearby.length; --i >= 0;) {
			Villager neighbour = (Villager) nearby[i];
			if (neighbour != null && neighbour.isAiControlled() && neighbour.inRangeOf(this, 0x140000)) {
				if (!neighbour.isAiControlled()) {
					continue;
				}
				// Only default or wandering neighbours are pulled in. becomeAlerted moves wanderers
				// to approach, so they are not alerted again.
				if (neighbour.aiState <= Villager.AI_STATE_WANDER) {
					// Each neighbour gets its own copy of the position, so later moves by this
					// unit do not change its destination.
					neighbour.becomeAlerted(this.copyPosition(this), notify);
				}
			}
		}
	}

	/**
	 * Picks a point near the controlled body at a distance set by attackModes. It falls back to
	 * the approach state when the body is not an enemy or is out of range. Examples: subtype 3
	 * reads entries 6 and 7, which are 0 and 0, so it stands 0x100000 away with no sidestep.
	 * Subtype 6 reads entries 12 and 13, which are 2 and 1, so it uses 0x60000 with sidestep.
	 */
	public final void chooseAttackPosition() {
		Villager player = GameManager.getPlayer().getControlledBody();
		if (this.treatsAsEnemy(player)) {
			if (this.inRangeOf(player, 0x100000)) {
				int offsetX = 0;
				int offsetZ = 0;
				int attackMode = Villager.attackModes[2 * this.subtype];
				int sideStep = Villager.attackModes[2 * this.subtype + 1] == 1 ? 1 : 0;
				int desired;
				switch (attackMode) {
					case 1: {
						desired = 0xC0000;
						break;
					}
					case 2: {
						desired = 0x60000;
						break;
					}
					case 3: {
						desired = this.radius * 0x2;
						break;
					}
					default: {
						desired = 0x100000;
						break;
					}
				}
				int dx = player.position[0] - this.position[0];
				int dz = player.position[2] - this.position[2];
				int dist = AngleMath.vectorLength(dx, dz);
				if (sideStep != 0) { // Step towards the desired distance, alternating between both sides of the player.
					final int tolerance = 0x20000;
					final int offset = 0x1E0000;
					// Moves the distance at most tolerance toward desired on each call. Example:
					// dist 0x100000 and desired 0xC0000 give 0xE0000.
					int targetDist = dist > desired ? MathUtil.max(dist - tolerance, desired) : MathUtil.min(dist + tolerance, desired);
					// Turns the offset angle by plus or minus offset, and the alternating sign
					// swaps the side each call.
					int sideAngle = AngleMath.normalizeAngle(AngleMath.angleOf(dx, dz) + (this.sidestepCounter++ % 2 == 0 ? 1 : -1) * offset);
					offsetX = FixedMath.multiply(targetDist, FixedMath.sin(sideAngle));
					offsetZ = FixedMath.multiply(targetDist, FixedMath.cos(sideAngle));
					this.setMoveTarget(new int[] {player.position[0] + offsetX, player.position[1], player.position[2] + offsetZ});
					return;
				}
				int angle = AngleMath.angleOf(dx, dz);
				offsetX = FixedMath.multiply(desired, FixedMath.sin(angle));
				offsetZ = FixedMath.multiply(desired, FixedMath.cos(angle));
				this.setMoveTarget(new int[] {player.position[0] + offsetX, player.position[1], player.position[2] + offsetZ});
				return;
			}
		}
		this.aiState = Villager.AI_STATE_APPROACH;
		this.aiStateTimer = 0;
	}
	
	/**
	 * Returns a new array, so the caller may keep or change it without touching the actor.
	 */
	public final int[] copyPosition(Actor actor) {
		return new int[] {
			actor.position[0],
			actor.position[1],
			actor.position[2],
		};
	}
	
	/**
	 * Zeroing moveTicks makes the next moveStep re-aim at the new target.
	 */
	public final void setMoveTarget(int[] dest) {
		this.moveTarget = dest;
		this.moveTicks = 0;
	}
	
	public final void moveStep() {
		if (this.moveTarget != null) {
			if (this.mode == 0) {
				this.setMode(1);
			}
			// The heading and the arrival test are updated only on these ticks, so the unit walks
			// in a straight line for up to about 250 units between corrections.
			boolean firstMove = this.moveTicks == 0;
			this.moveTicks += GameManager.getFrameDelta();
			if (this.moveTicks > 250) {
				this.moveTicks = 0;
			}
			if (firstMove) {
				this.heading = AngleMath.angleOf(this.position[0] - this.moveTarget[0], this.position[2] - this.moveTarget[2]);
			}
			int baseSpeed = this.getSpeed();
			// The step is the speed scaled by frame delta / 1000, so speed is distance per 1000
			// units.
			this.move(FixedMath.multiply(baseSpeed * GameManager.getFrameDelta() / 1000, FixedMath.sin(this.heading)),
			FixedMath.multiply(baseSpeed * GameManager.getFrameDelta() / 1000, FixedMath.cos(this.heading)));
			if (firstMove && AngleMath.squaredDistance(this.moveTarget[0] - this.position[0], this.moveTarget[2] - this.position[2]) < FixedMath.fixedSquare(0x10000)) {
				this.moveTarget = null;
				this.setMode(0);
				if (this.aiState == Villager.AI_STATE_WANDER || this.aiState == Villager.AI_STATE_DEFAULT) {
					// Only default or wandering units release wait kind 4 for this unit.
					ScriptRunner.clearWait(4, this);
				}
				return;
			}
		} else {
			this.standStill();
			if (this.mode == 1) {
				this.setMode(0);
			}
		}
	}
	
	/**
	 * Replaces any bits that are still pending instead of adding to them.
	 */
	public final void queueCommands(int commands) {
		this.pendingCommands = commands;
	}
	
	/**
	 * Applies one frame of commands. Bits 0x80, 0x40, 0x20 and 0x10 turn at 0x780000 per 1000
	 * units, and bits 8 and 4 turn at half that rate. Bit 1 moves forward, bit 2 moves back, and
	 * the turn bits also move. Example: with a delta of 100, 0x780000 gives a turn of 0xC0000, and
	 * 0x80 with 0x40 cancel out to no turn.
	 */
	public final void executeCommands() {
		if (this.mode == Villager.MODE_REGEN) {
			return;
		}
		int cmd = this.pendingCommands;
		int turnDelta = 0;
		if ((cmd & 0x80) != 0) {
			turnDelta += 0x780000;
		}
		if ((cmd & 0x40) != 0) {
			turnDelta -= 0x780000;
		}
		if ((cmd & 8) != 0) {
			turnDelta += 0x3C0000;
		}
		if ((cmd & 4) != 0) {
			turnDelta -= 0x3C0000;
		}
		if ((cmd & 0x20) != 0) {
			turnDelta -= 0x780000;
		}
		if ((cmd & 0x10) != 0) {
			turnDelta += 0x780000;
		}
		if (turnDelta != 0) {
			this.weapon.startSway();
			this.heading = AngleMath.normalizeAngle(this.heading + turnDelta * GameManager.getFrameDelta() / 1000);
		}
		// Computed after the turn, so a move in the same frame uses the new heading.
		int baseSpeed = this.getSpeed();
		int moveX = FixedMath.multiply(baseSpeed * GameManager.getFrameDelta() / 1000, FixedMath.sin(this.heading));
		int moveZ = FixedMath.multiply(baseSpeed * GameManager.getFrameDelta() / 1000, FixedMath.cos(this.heading));
		// Only the first matching bit in this chain moves the unit, so forward wins over every
		// other movement bit.
		if ((cmd & 1) != 0) {
			this.setMode(1);
			this.move(moveX, moveZ);
			this.weapon.startSway();
		} else if ((cmd & 2) != 0) {
			this.setMode(1);
			this.move(-moveX, -moveZ);
			this.weapon.startSway();
		} else if ((cmd & 8) != 0) {
			this.setMode(1);
			this.move(moveX, moveZ);
			this.weapon.startSway();
		} else if ((cmd & 4) != 0) {
			this.setMode(1);
			this.move(moveX, moveZ);
			this.weapon.startSway();
		} else if ((cmd & 0x20) != 0) {
			this.setMode(1);
			this.move(-moveX, -moveZ);
			this.weapon.startSway();
		} else if ((cmd & 0x10) != 0) {
			this.setMode(1);
			this.move(-moveX, -moveZ);
			this.weapon.startSway();
		} else {
			this.standStill();
			this.setMode(0);
		}
		// Bit 0x200 uses the facing tile, bit 0x100 attacks and bit 0x800 detaches the controlling
		// player.
		if ((cmd & 0x200) != 0 && this.facingTile != -1) {
			if (CommandExecutor.canInteract(this, this.facingTile)) {
				this.interact(this.facingTile);
			}
		}
		if ((cmd & 0x100) != 0) {
			this.weapon.tryAttack();
		}
		if ((cmd & 0x800) != 0) {
			if (this.getControllingPlayer() != null) {
				TaskTable.scheduleDetach(this.getControllingPlayer());
			}
		}
		this.pendingCommands = 0;
	}
	
	public final void findEnemy() {
		// Keeps the nearest unblocked unit other than subtype 0 that lies on screen within the
		// weapon's range.
		int maxDepth = Projectile.weaponRanges[this.weapon.level];
		for (int i = GameObjects.objectCount; --i >= 0;) {
			int[] coords;
			int sector;
			Actor actor = GameObjects.objects[i];
			if (actor.category == 2 && actor != this) {
				if (actor.subtype == 0) {
					continue;
				}
				coords = actor.getScreenPosition();
				if (coords[2] >= 0x2000 && coords[2] < maxDepth) {
					// The target counts only if the sector falls strictly between 60 and 180.
					// Lowering maxDepth to each accepted depth makes the loop keep the nearest
					// candidate.
					sector = (FixedMath.divide(171 * coords[0], coords[2]) >> 16) + 120;
					if (sector > 60 && sector < 180) {
						TargetFilter.configure(6, 0);
						if (!TargetFinder.findTarget(this.position[0], this.position[2], actor.position[0], actor.position[2])) {
							this.target = (Villager) actor;
							maxDepth = coords[2];
						}
					}
				}
			}
		}
	}
	
	/**
	 * Drops the target when it leaves the depth window, when its sector falls below 60 or above
	 * 180, or when the line to it is blocked.
	 */
	public final void updateTarget() {
		int maxDepth = Projectile.weaponRanges[this.weapon.level];
		int sector;
		int[] coords = this.target.getScreenPosition();
		if (coords[2] >= 0x2000 && coords[2] < maxDepth) {
			sector = (FixedMath.divide(171 * coords[0], coords[2]) >> 16) + 120;
			if (sector < 60 || sector > 180) {
				this.target = null;
				return;
			}
			TargetFilter.configure(6, 0);
			if (TargetFinder.findTarget(this.position[0], this.position[2], this.target.position[0], this.target.position[2])) {
				this.target = null;
				return;
			}
		} else {
			this.target = null;
		}
	}
	
	public final void updateAi() {
		if (this.mode == Villager.MODE_REGEN) {
			this.standStill();
			return;
		}
		this.aiStateTimer += GameManager.getFrameDelta();
		if (this.aiState == Villager.AI_STATE_DEFAULT) {
			
		} else if (this.aiState == Villager.AI_STATE_WANDER) {
			if (this.treatsAsEnemy(GameManager.getPlayer().getControlledBody()) && this.canNotice(GameManager.getPlayer().getControlledBody())) {
				// The alarm is raised only if this unit already has flag bit 2 from being hit.
				this.becomeAlerted(this.copyPosition(GameManager.getPlayer().getControlledBody()), (this.flags & 2) != 0);
			}
		} else if (this.aiState == Villager.AI_STATE_APPROACH) {
			if (this.treatsAsEnemy(GameManager.getPlayer().getControlledBody()) && this.inRangeOf(GameManager.getPlayer().getControlledBody(), 0x100000)) {
				this.aiState = Villager.AI_STATE_ATTACK;
				this.aiStateTimer = 0;
			} else if (this.aiStateTimer > 20000) {
				this.aiState = Villager.AI_STATE_WANDER;
				this.setMoveTarget(ArrayUtils.copy(this.returnPosition));
			}
		} else if (this.aiState == Villager.AI_STATE_ATTACK) {
			if (this.moveTarget == null) {
				this.chooseAttackPosition();
			} else {
				// A destination still unreached after 3000 units of modeTimer is dropped, so the
				// next update picks a new one.
				if (this.modeTimer > 3000) {
					this.moveTarget = null;
				}
			}
			// The unit attacks about once every 500 units while in attack state.
			if (this.aiStateTimer > 500) { // Attack timer.
				this.weapon.tryAttack();
				this.aiStateTimer = 0;
			}
		}
		// Only units in attack state keep the controlled body as their target.
		this.target = this.aiState > Villager.AI_STATE_APPROACH ? GameManager.getPlayer().getControlledBody() : null;
		this.moveStep();
	}
	
	private final int getAnimDuration(int stage) {
		// Converts a frame count to time at 12 frames per 1000 frame-delta units, the inverse of
		// getAnimFrame. For example, 6 frames give 500.
		return 1000 * AnimationTable.getFrameCount(this.animTable, stage) / 12;
	}
	
	/**
	 * Advances timers and ends death and regen. For a living unit it then either interacts with
	 * the facing tile, when AI-controlled, or tracks a target and picks up items.
	 */
	public void tick() {
		if (this.stunTimer > 0) {
			this.stunTimer -= GameManager.getFrameDelta();
		}
		switch (this.mode) {
			case 0: {
				this.modeTimer += GameManager.getFrameDelta();
				break;
			}
			case 1: {
				this.modeTimer += GameManager.getFrameDelta();
				break;
			}
			case 2: {
				this.modeTimer += GameManager.getFrameDelta();
				if (this.modeTimer >= this.getAnimDuration(4)) {
					// The controlled subtype 0 unit, or the unit the player is attached to, is not
					// removed. A respawn is scheduled for it instead.
					if (this.subtype != 0 && GameManager.getPlayer().attachedVillager != this) {
						GameObjects.removeObject(this);
						// Example: subtype 3 leaves a corpse of object type 2, while subtype 0 has
						// -1 and leaves none.
						if (Villager.corpseTypes[this.subtype] != -1) {
							GameObjects.addObject(new FollowActor(this.position[0], this.position[2], this.heading, Villager.corpseTypes[this.subtype]));
						}
						ItemObject item = new ItemObject();
						// Weapon level 1 drops item 2, level 2 drops item 0 and level 3 drops item
						// 1. These are the item types pickUp handles.
						if (this.weapon.level == 1) { // Drop an item depending on the weapon level.
							item.spawnAt(this.position[0], this.position[2], 2);
						} else if (this.weapon.level == 2) {
							item.spawnAt(this.position[0], this.position[2], 0);
						} else if (this.weapon.level == 3) {
							item.spawnAt(this.position[0], this.position[2], 1);
						}
						GameObjects.addObject(item);
						if (this.eventScripts[0] != 0) {
							ScriptRunner.start(this.eventScripts[0]);
						}
					} else {
						// The mode stays 2, so this runs on every tick after the death animation
						// ends.
						TaskTable.scheduleRespawn(GameManager.getPlayer(), 2000, this.eventScripts[0]);
					}
				}
				break;
			}
			case Villager.MODE_REGEN: {
				this.modeTimer += GameManager.getFrameDelta();
				// After 5000 units of regen the villager stands up. If still AI-driven it resumes
				// pursuit through becomeAlerted.
				if (this.modeTimer >= 5000) {
					this.setMode(0);
					if (this.isAiControlled()) {
						this.becomeAlerted(null, (this.flags & 2) != 0);
					}
				}
				break;
			}
			default: {
				break;
			}
		}
		if (!this.isDead()) {
			if (this.isAiControlled()) {
				// An AI unit that can use its facing tile does so and skips the rest of the tick.
				if (this.facingTile != -1) {
					if (CommandExecutor.canInteract(this, this.facingTile)) {
						this.interact(this.facingTile);
						return;
					}
				}
			} else {
				if (this.subtype != 0) {
					if (this.target == null) {
						this.findEnemy();
					} else {
						this.updateTarget();
					}
				} else {
					this.target = null;
				}
				// Filter kind 0,1 limits the search to items within the unit's radius.
				TargetFilter.configure(0, 1);
				Actor actor = TargetFinder.findFirstNear(this.position[0], this.position[2], this.radius);
				if (actor != null) {
					this.pickUp((ItemObject) actor);
				}
			}
		}
	}

	/**
	 * Ignores -1 and marks facingTileUsed only when runAction reports success.
	 */
	public final void interact(int tile) {
		if (tile == -1) {
			return;
		}
		if (CommandExecutor.runAction(this, tile)) {
			this.facingTileUsed = true;
		}
	}
	
	public final int findFacingTile() {
		TargetFilter.configure(1, 0);
		int dx = FixedMath.multiply(0x20000, FixedMath.sin(this.heading));
		int dz = FixedMath.multiply(0x20000, FixedMath.cos(this.heading));
		// Probes 0x20000 ahead along the facing. It returns the edge's wall tile only when the
		// villager is on that tile's front side, otherwise -1.
		if (TargetFinder.findTarget(this.position[0], this.position[2], this.position[0] + dx, this.position[2] + dz)) {
			if (WallTable.isOnFrontSide(EdgeTable.edgeLine[TargetFinder.foundEdge], this.position[0], this.position[2])) {
				return EdgeTable.edgeLine[TargetFinder.foundEdge];
			}
		}
		return -1;
	}
	
	public void updateCamera() {
		if (this.stunTimer > 0) {
			// This sets only bit 4, so it does not fall inside the 0xF0 mask that canTakeDamage
			// checks.
			GameScreen.effectFlags |= 4;
		}
		System.arraycopy(this.position, 0, CameraTransform.position, 0, 3);
		// A dead unit's camera drops to a lower eye height.
		CameraTransform.position[1] += (this.isDead() ? 0xA000 : 0x2E000);
		CameraTransform.pitch = 0;
		CameraTransform.yaw = this.heading;
		CameraTransform.updateCamera();
	}
	
	/**
	 * Event 0 kills the unit, 1 walks it to a keyed object, 2 moves it there at once, 3 attaches
	 * it and 4 detaches it. Events 3 and 4 assume this unit is a Player.
	 */
	public void onEvent(int event, int objectKey, int extra) {
		if (event == 0) {
			this.die();
		} else if (event == 1) {
			Actor actor = GameObjects.findByKey(objectKey);
			if (actor != null) {
				this.setMoveTarget(new int[] {
					actor.position[0],
					actor.position[1],
					actor.position[2],
				});
			}
		} else if (event == 2) {
			Actor actor = GameObjects.findByKey(objectKey);
			if (actor != null) {
				System.arraycopy(actor.position, 0, this.position, 0, 3);
				this.heading = actor.heading;
				// Updates tile, height and facing tile after the move.
				this.refresh();
			}
		} else if (event == 3) {
			Actor actor = GameObjects.findByKey(objectKey);
			if (actor != null) {
				((Player) this).attachTo((Villager) actor);
			}
		} else if (event == 4) {
			TaskTable.scheduleDetach((Player) this);
		}
	}
	
	public void update() {
		super.update();
		this.weapon.update();
		if (!this.isDead()) {
			if (this.controlMode == 1) {
				this.executeCommands();
			} else {
				this.updateAi();
			}
		}
		// Runs even for dead units, so the death timer and cleanup keep advancing.
		this.tick();
	}
	
	public void draw() {
		if (this.pathIndex != -1) {
			this.render(false, this.getLightLevel());
			return;
		}
		int animState = this.getAnimState();
		int elapsedFrames = this.getAnimFrame(animState);
		// Splits the turn into eight sectors. Example: when heading equals the camera yaw,
		// (0xB40000 + 0x168000) / 0x2D0000 gives 4, which is column 4 with no mirroring.
		int dirIndex = MathUtil.wrap((AngleMath.normalizeAngle(0xB40000 + this.heading - CameraTransform.yaw) + 0x168000) / 0x2D0000, 0, 8);
		int frame = 7 * Villager.frameColumns[dirIndex] + animState;
		// The frame is taken modulo the row's frame count, so every animation loops.
		this.updateFrame(AnimationTable.getFrame(this.animTable, frame, elapsedFrames % AnimationTable.getFrameCount(this.animTable, frame)));
		
		if (this.mode == Villager.MODE_REGEN) {
			int[] coords = this.getScreenPosition();
			coords[0] += this.anchorX - this.spriteWidth / 2;
			coords[1] += this.anchorY + this.spriteHeight;
			// The overlay cycles through three textures, changing every 100 units of modeTimer.
			RenderQueue.enqueue(this, SpriteLoader.getTexture(SpriteLoader.ensureLoaded(35), this.modeTimer / 100 % 3), SpriteLoader.getPalette(SpriteLoader.ensureLoaded(35)), coords, this.spriteWidth, this.spriteHeight, Villager.mirrorFlags[dirIndex], this.getLightLevel());
		}
		
		this.render(Villager.mirrorFlags[dirIndex], this.getLightLevel());
	}
	
	public void onCrossTile(int tile) {
		this.tryInteract(tile);
	}
	
	public void refresh() { // Refresh player locations/states.
		// A controlled body refreshes its Player as well.
		if (this.isPlayerControlled() && this.getControllingPlayer() != null) {
			this.getControllingPlayer().refresh();
		}
		this.updateTile();
		this.updateHeight();
		// A change of facing tile clears facingTileUsed so the next successful interact sets it
		// again.
		int tile = this.findFacingTile();
		if (tile != this.facingTile) {
			this.facingTile = tile;
			this.facingTileUsed = false;
		}
	}
	
	/**
	 * Item types 0 to 2 need a unit other than subtype 0 that is not AI-controlled and can use the
	 * weapon upgrade or ammo. Type 3 is only for subtype 0, type 4 is always allowed and any other
	 * type is refused.
	 */
	public final boolean canPickUp(int itemType) {
		if (this.isDead()) {
			return false;
		}
		boolean playerControlled = this.subtype != 0 && !this.isAiControlled();
		if (itemType == 0) {
			if (playerControlled) {
				if (this.weapon.isBelow(2) || this.weapon.canTakeAmmo()) {
					return true;
				}
			}
			return false;
		} else if (itemType == 1) {
			if (playerControlled) {
				if (this.weapon.isBelow(3) || this.weapon.canTakeAmmo()) {
					return true;
				}
			}
			return false;
		} else if (itemType == 2) {
			if (playerControlled) {
				if (this.weapon.canTakeAmmo()) {
					return true;
				}
			}
			return false;
		} else if (itemType == 3) {
			if (this.subtype == 0) {
				return true;
			}
			return false;
		} else if (itemType == 4) {
			return true;
		}
		return false;
	}

	public final void pickUp(ItemObject item) {
		if (this.canPickUp(item.subtype)) {
			if (item.subtype == 0) {
				this.weapon.acquireLevel(2);
				HudOverlay.addMessage(StringTable.getString(20));
			} else if (item.subtype == 1) {
				this.weapon.acquireLevel(3);
				HudOverlay.addMessage(StringTable.getString(21));
			} else if (item.subtype == 2) {
				// Adds two clips of ammo for the current weapon level.
				this.weapon.addAmmo(this.weapon.level, Weapon.clipSizes[this.weapon.level] * 2);
				HudOverlay.addMessage(StringTable.getString(22));
			} else if (item.subtype == 3) {
				HudOverlay.startHealthBlink(this.health);
				// Heals 20, capped at the subtype 0 maximum of 100.
				this.health = MathUtil.min(Villager.maxHealthByType[0], this.health + 20);
				HudOverlay.addMessage(StringTable.getString(23));
			}
			// Type 4 has no effect of its own beyond this script and its removal.
			if (item.eventScripts[0] != 0) {
				ScriptRunner.start(item.eventScripts[0]);
			}
			GameObjects.removeObject(item);
		}
	}
	
	public int getAvoidFilterKind() {
		if (this.isAiControlled()) {
			return 5;
		}
		return 4;
	}
	
	public int getSpeed() {
		// Example: subtype 2 uses entry 4, which is 0x22000, while default or wandering. Once
		// alerted or player-controlled it uses entry 5, which is 0x44000.
		if (!this.isPlayerControlled() && this.aiState <= Villager.AI_STATE_WANDER) {
			return Villager.speedTable[2 * this.subtype];
		}
		return Villager.speedTable[2 * this.subtype + 1];
	}

}
