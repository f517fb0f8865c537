final class Player2 extends Villager {
    
    Villager target2;
    private int moveTimer;
    
    /**
     * This sets up type 0 with its weapon unit at level 0 (the hands), fixed range and step.
     * Clearing target2 makes canAct return the player itself.
     */
    public final void getAnimState() {
        super.initType(0);
        super.needs.setup(this, 0);
        super.setRange(32768);
        super.stepSize = 98304;
        target2 = null;
        super.actionState = 1;
    }
    
    /**
     * This reads the spawn triple (x, z, turn) at entryData[index*3], so index must be below
     * entryData.length / 3. Y is left unchanged.
     */
    public final void computeSpeed(int index) {
        int posX = GameObjects.entryData[index * 3];
        int posZ = GameObjects.entryData[index * 3 + 1];
        int turn = GameObjects.entryData[index * 3 + 2];
        super.position[0] = posX;
        super.position[2] = posZ;
        super.turnRate = turn;
        super.setMode(0);
        super.refresh();
        GameObjects.addObject(this);
    }
    
    /**
     * Input and camera focus go through this method. It returns the attached villager while one is
     * attached, otherwise the player.
     */
    public final Villager canAct() {
        if (target2 != null) 
            return target2;
        return this;
    }
    
    /**
     * The weapon overlay is hidden while the controlled body lies dead (mode 2).
     */
    public final boolean isHidden() {
        return canAct().canOccupy();
    }
    
    /**
     * The villager takes over the player's actionState and turnRate. Speed bit 32 is set here and
     * cleared again in detach.
     */
    public final void attachTo(Villager villager) {
        super.health = Villager.maxHealthByType[0];
        super.speed |= 32;
        target2 = villager;
        target2.alertNearby(true);
        target2.actionState = super.actionState;
        target2.setMode(0);
        target2.target = null;
        target2.turnRate = super.turnRate;
        // target2 is already set, so countActors, which skips getPlayer().canAct(), no longer
        // counts this villager.
        GameManager.checkLevelEnd();
        if ((GameScreen.effectFlags & 0x30) == 0) 
            GameScreen.currentLevel = GameManager.getPlayer().canAct();
        if (target2.neighborSlots[1] != 0) 
            ScriptRunner.start(target2.neighborSlots[1]);
    }
    
    public final void detach() {
        int half;
        // The player is placed ahead along the villager's heading by half the range difference.
        // For example, ranges 65536 and 32768 give a distance of 16384.
        int offsetX = FixedMath.multiply(half = (target2.range - super.range) / 2, FixedMath.sin(target2.turnRate));
        int offsetZ = FixedMath.multiply(half, FixedMath.cos(target2.turnRate));
        super.position[0] = target2.position[0] + offsetX;
        super.position[2] = target2.position[2] + offsetZ;
        super.turnRate = target2.turnRate;
        // Focus moves back only if it still points at the departing villager.
        if (GameScreen.currentLevel == target2) 
            GameScreen.currentLevel = GameManager.getPlayer();
        if (target2.neighborSlots[2] != 0) 
            ScriptRunner.start(target2.neighborSlots[2]);
        // -33 clears only bit 32, the one set in attachTo.
        super.speed &= -33;
        target2.setMode(3);
        target2.alertNearby(true);
        target2.actionState = 0;
        target2.mode2 = 2;
        target2.morale = Villager.maxHealthByType[target2.gridY];
        // Clearing target2 before checkLevelEnd lets the villager count as an actor again.
        target2 = null;
        super.setMode(0);
        super.refresh();
        GameManager.checkLevelEnd();
    }
    
    public final void onUpdate() {
        if (super.stunTimer > 0) 
            GameScreen.effectFlags |= 4;
        GameScreen.effectFlags |= 2;
        System.arraycopy(super.position, 0, CameraTransform.position, 0, 3);
        // The eye height depends on canOccupy: 40960 above the position when it is true, 65536
        // when it is false.
        CameraTransform.position[1] += super.canOccupy() ? 40960 : 65536;
        CameraTransform.pitch = -24000;
        CameraTransform.yaw = super.turnRate;
        CameraTransform.updateCamera();
    }
    
    public final void applyWind() {
        super.applyWind();
        tickMoveTimer();
    }
    
    /**
     * Health rises by one every 500 ms of frame time, up to 10. The remainder carries over, and
     * because the frame delta is at most 125, there is at most one heal per call.
     */
    public final void tickMoveTimer() {
        moveTimer -= GameManager.getFrameDelta();
        if (moveTimer <= 0) {
            moveTimer += 500;
            if (super.health < 10) 
                super.health++;
        }
    }
}
