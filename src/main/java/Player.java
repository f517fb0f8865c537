final class Player extends Villager {
    
    Villager attachedVillager;
    private int healTimer;
    
    /**
     * This sets up type 0 with its weapon unit at level 0 (the hands), fixed radius and body
     * height. Clearing attachedVillager makes getControlledBody return the player itself.
     */
    public final void initPlayer() {
        super.initType(0);
        super.weapon.setup(this, 0);
        super.setRadius(32768);
        super.bodyHeight = 98304;
        attachedVillager = null;
        super.controlMode = 1;
    }
    
    /**
     * This reads the spawn triple (x, z, turn) at spawnPoints[index*3], so index must be below
     * spawnPoints.length / 3. Y is left unchanged.
     */
    public final void placeAtEntry(int index) {
        int posX = GameObjects.spawnPoints[index * 3];
        int posZ = GameObjects.spawnPoints[index * 3 + 1];
        int turn = GameObjects.spawnPoints[index * 3 + 2];
        super.position[0] = posX;
        super.position[2] = posZ;
        super.heading = turn;
        super.setMode(0);
        super.refresh();
        GameObjects.addObject(this);
    }
    
    /**
     * Input and camera focus go through this method. It returns the attached villager while one is
     * attached, otherwise the player.
     */
    public final Villager getControlledBody() {
        if (attachedVillager != null) 
            return attachedVillager;
        return this;
    }
    
    /**
     * The weapon overlay is hidden while the controlled body lies dead (mode 2).
     */
    public final boolean isControlledBodyDead() {
        return getControlledBody().isDead();
    }
    
    /**
     * The villager takes over the player's controlMode and heading. Flag bit 32 is set here and
     * cleared again in detach.
     */
    public final void attachTo(Villager villager) {
        super.health = Villager.maxHealthByType[0];
        super.flags |= 32;
        attachedVillager = villager;
        attachedVillager.alertNearby(true);
        attachedVillager.controlMode = super.controlMode;
        attachedVillager.setMode(0);
        attachedVillager.target = null;
        attachedVillager.heading = super.heading;
        // attachedVillager is already set, so countActors, which skips
        // getPlayer().getControlledBody(), no longer counts this villager.
        GameManager.checkLevelEnd();
        if ((GameScreen.effectFlags & 0x30) == 0) 
            GameScreen.cameraActor = GameManager.getPlayer().getControlledBody();
        if (attachedVillager.eventScripts[1] != 0) 
            ScriptRunner.start(attachedVillager.eventScripts[1]);
    }
    
    public final void detach() {
        // The player is placed ahead along the villager's heading by half the radius difference.
        // For example, radii 65536 and 32768 give a distance of 16384.
        int half = (attachedVillager.radius - super.radius) / 2;
        int offsetX = FixedMath.multiply(half, FixedMath.sin(attachedVillager.heading));
        int offsetZ = FixedMath.multiply(half, FixedMath.cos(attachedVillager.heading));
        super.position[0] = attachedVillager.position[0] + offsetX;
        super.position[2] = attachedVillager.position[2] + offsetZ;
        super.heading = attachedVillager.heading;
        // Focus moves back only if it still points at the departing villager.
        if (GameScreen.cameraActor == attachedVillager) 
            GameScreen.cameraActor = GameManager.getPlayer();
        if (attachedVillager.eventScripts[2] != 0) 
            ScriptRunner.start(attachedVillager.eventScripts[2]);
        // -33 clears only bit 32, the one set in attachTo.
        super.flags &= -33;
        attachedVillager.setMode(Villager.MODE_REGEN);
        attachedVillager.alertNearby(true);
        attachedVillager.controlMode = 0;
        attachedVillager.aiState = Villager.AI_STATE_APPROACH;
        attachedVillager.morale = Villager.maxHealthByType[attachedVillager.subtype];
        // Clearing attachedVillager before checkLevelEnd lets the villager count as an actor again.
        attachedVillager = null;
        super.setMode(0);
        super.refresh();
        GameManager.checkLevelEnd();
    }
    
    public final void updateCamera() {
        if (super.stunTimer > 0) 
            GameScreen.effectFlags |= 4;
        GameScreen.effectFlags |= 2;
        System.arraycopy(super.position, 0, CameraTransform.position, 0, 3);
        // The eye height depends on isDead: 40960 above the position when it is true, 65536
        // when it is false.
        CameraTransform.position[1] += super.isDead() ? 40960 : 65536;
        CameraTransform.pitch = -24000;
        CameraTransform.yaw = super.heading;
        CameraTransform.updateCamera();
    }
    
    public final void update() {
        super.update();
        tickHealing();
    }
    
    /**
     * Health rises by one every 500 ms of frame time, up to 10. The remainder carries over, and
     * because the frame delta is at most 125, there is at most one heal per call.
     */
    public final void tickHealing() {
        healTimer -= GameManager.getFrameDelta();
        if (healTimer <= 0) {
            healTimer += 500;
            if (super.health < 10) 
                super.health++;
        }
    }
}
