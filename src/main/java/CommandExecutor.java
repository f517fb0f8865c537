abstract class CommandExecutor {

    /**
     * Dispatches one script command. Most commands report true. Those that return early with
     * false, and any unknown code, report false. Codes 0x02 to 0x08 report whatever TaskTable
     * returns.
     */
    public static final boolean executeCommand(int tileIndex, int command, int value, int param){
        if (command == 0x01) {
            GameManager.setLevelCompleteFlag();
        } else if (command == 0x19) {
            GameManager.setRestartFlag();
        } else if (command == 0x0B) {
            HudOverlay.addMessage(GameManager.getMessageText(value));
        } else if (command == 0x0C) {
            GameManager.setAlarmEnabled(true);
        } else if (command == 0x0D) {
            GameManager.setAlarmEnabled(false);
        } else if (command == 0x1B) {
            // The alarm is raised only when value is 0; its state icon shows either way.
            GameManager.alarmRaised = value == 0;
            GameManager.alarmStateShown = true;
        } else if (command == 0x1C) {
            switch (value) {
                case 0:
                    GameScreen.startFade(false);
                    break;
                case 1:
                    GameScreen.endFade();
                    break;
                case 2:
                    GameScreen.startFade(true);
                    break;
            }
        } else if (command == 0x0E) {
            // A nonzero value selects every entry whose unsigned group byte equals it. Zero
            // addresses the single entry that WallTable.getTargetFace picks for this tile. The
            // 0x1D, 0x1E, 0x22 and 0x1F branches follow the same rule for their own arrays.
            if (value != 0) {
                for(int i = LevelData.groups.length; --i >= 0;)
                    if ((LevelData.groups[i] & 0xFF) == value)
                        LevelData.lightLevels[i] = (byte)param;
            } else LevelData.lightLevels[WallTable.getTargetFace(tileIndex, value)] = (byte)param;
        } else if (command == 0x1D) {
            if (value != 0) {
                for(int i = LevelData.groups.length; --i >= 0;)
                    if ((LevelData.groups[i] & 0xFF) == value)
                        LevelData.floorHeights[i] = (short)param;
            } else LevelData.floorHeights[WallTable.getTargetFace(tileIndex, value)] = (short)param;
        } else if (command == 0x1E) {
            if (value != 0) {
                for(int i = LevelData.groups.length; --i >= 0;)
                    if ((LevelData.groups[i] & 0xFF) == value)
                        LevelData.ceilingHeights[i] = (short)param;
            } else LevelData.ceilingHeights[WallTable.getTargetFace(tileIndex, value)] = (short)param;
        } else if (command == 0x22) {
            if (value != 0) {
                for(int i = LevelData.groups.length; --i >= 0;)
                    if ((LevelData.groups[i] & 0xFF) == value)
                        LevelData.floorTextures[i] = (byte)param;
            } else LevelData.floorTextures[WallTable.getTargetFace(tileIndex, value)] = (byte)param;
        } else if (command == 0x1F) {
            if (value != 0) {
                for(int i = LevelData.groups.length; --i >= 0;)
                    if ((LevelData.groups[i] & 0xFF) == value)
                        LevelData.effectTypes[i] = (byte)param;
            } else LevelData.effectTypes[WallTable.getTargetFace(tileIndex, value)] = (byte)param;
        } else if (command == 0x0F) {
            ScriptRunner.start(value);
        } else if (command == 0x12) {
            // The current script is put into wait state 2 before the objective dialog opens.
            ScriptRunner.setWait(ScriptRunner.getCurrent(), 2);
            GameManager.showObjective();
        } else if (command == 0x18) {
            GameManager.setObjectiveIndex(value);
        } else if (command == 0x10) {
            // Both actors are reset and their move targets cleared before the FollowActor becomes
            // cameraActor.
            GameManager.getPlayer().controlMode = 0;
            GameManager.getPlayer().getControlledBody().controlMode = 0;
            GameManager.getPlayer().aiState = Villager.AI_STATE_DEFAULT;
            GameManager.getPlayer().getControlledBody().aiState = Villager.AI_STATE_DEFAULT;
            GameManager.getPlayer().setMoveTarget(null);
            GameManager.getPlayer().getControlledBody().setMoveTarget(null);
            // Storing the new actor in GameScreen.cameraActor makes key 253 in findByKey resolve
            // to it afterwards.
            GameScreen.cameraActor = new FollowActor(GameObjects.findByKey(value));
            GameObjects.addObject(GameScreen.cameraActor);
            GameScreen.showLetterbox();
        } else if (command == 0x1A) {
            GameManager.getPlayer().controlMode = 1;
            GameManager.getPlayer().getControlledBody().controlMode = 1;
            GameScreen.cameraActor = GameManager.getPlayer().getControlledBody();
            GameScreen.hideLetterbox();
        } else if (command == 0x11) {
            Villager body = GameManager.getPlayer().getControlledBody();
            Actor target = GameObjects.findByKey(value);
            // The tile's two vertices are (x, z) pairs in VertexTable. + binds tighter than
            // <<, so the sum is shifted to 12-bit fixed point before halving. For example, x
            // values 2 and 4 give (6 << 12) / 2 = 3 << 12.
            int centerX = (VertexTable.data[WallTable.tileVertices[2*tileIndex]*2] + VertexTable.data[WallTable.tileVertices[2*tileIndex+1]*2] << 12) / 2;
            int centerZ = (VertexTable.data[WallTable.tileVertices[2*tileIndex]*2+1] + VertexTable.data[WallTable.tileVertices[2*tileIndex+1]*2+1] << 12) / 2;
            // Edge direction from the first vertex to the second, with z negated before atan2.
            // The target's heading is subtracted from the resulting angle.
            int dx = VertexTable.data[WallTable.tileVertices[2*tileIndex+1]*2] - VertexTable.data[WallTable.tileVertices[2*tileIndex]*2] << 12;
            int dz = -(VertexTable.data[WallTable.tileVertices[2*tileIndex+1]*2+1] - VertexTable.data[WallTable.tileVertices[2*tileIndex]*2+1] << 12);
            int angle = AngleMath.atan2(dz, dx) - target.heading;
            // The controlled body's offset from the edge midpoint is rotated by angle and then
            // reapplied around the target's position.
            int localX = body.position[0] - centerX;
            int localZ = body.position[2] - centerZ;
            int sin = FixedMath.sin(angle), cos = FixedMath.cos(angle);
            body.position[0] = target.position[0];
            body.position[2] = target.position[2];
            // Refresh runs after the jump to the target's position and before the rotated offset
            // is added.
            body.refresh();
            body.moveBy(FixedMath.multiply(localX, cos) - FixedMath.multiply(localZ, sin), FixedMath.multiply(localX, sin) + FixedMath.multiply(localZ, cos), false);
            body.heading = AngleMath.normalizeAngle(body.heading - angle);
        } else if (command == 0x13) {
            GameManager.addActor(GameObjects.findByKey(value));
            return false;
        } else if (command == 0x15) {
            GameManager.removeActor(GameObjects.findByKey(value));
            return false;
        } else if (command == 0x26) {
            GameObjects.findByKey(value).eventScripts[0] = param;
            return false;
        } else if (command == 0x20) {
            GameObjects.findByKey(value).eventScripts[1] = param;
            return false;
        } else if (command == 0x21) {
            GameObjects.findByKey(value).eventScripts[2] = param;
            return false;
        } else if (command == 0x14) {
            GameManager.noActorsScript = value;
            return false;
        } else if (command == 0x16) {
            // param is multiplied by 1000, so 3 becomes a timer of 3000.
            GameManager.timerScript = value;
            GameManager.timer = param * 1000;
            return false;
        } else if (command == 0x17) {
            // value is shifted into 12-bit fixed point before the table is rebuilt.
            SceneRenderer.buildBrightnessTable(value << 12, param);
            return false;
        } else if (command >= 0x02 && command <= 0x04) {
            // The command code itself is passed on so TaskTable can tell codes 2, 3 and 4 apart.
            return TaskTable.tryStartDoor(WallTable.getTargetFace(tileIndex, value), command);
        } else if (command >= 0x05 && command <= 0x08) {
            return TaskTable.tryStartMove(WallTable.getTargetFace(tileIndex, value), command);
        } else if (command == 0x23) {
            WallTable.tileFlags[value] |= param;
            return true;
        } else if (command == 0x24) {
            WallTable.tileFlags[value] &= ~param;
            return true;
        } else if (command == 0x25) {
            runAction(null, value);
            return true;
        } else return false;
        return true;
    }

    /**
     * tileShapes packs bits 0-1 as the action, bits 2-9 as the command (mask 1020) and bit 14 as a
     * follow-up flag. For example, 0x4005 gives action 1, command 1, follow-up set. An actor that
     * cannot perform the action skips the command but still reports true.
     */
    public static final boolean runAction(Villager actor, int index) {
        int action = WallTable.tileShapes[index]&3;
        if (actor != null && !actor.canPerform(action)) return true;
        boolean result = executeCommand(index, (WallTable.tileShapes[index]&1020)>>2, WallTable.tileTypes[index], WallTable.tileVariants[index]);
        boolean followUp = (WallTable.tileShapes[index]&16384) != 0;
        // After a successful run with bit 14 set, only bit 12 survives. Command and flag become 0,
        // so later runs of this tile execute command 0.
        if (result && followUp) WallTable.tileShapes[index] &= 0x1000;
        return result;
    }

    private static final boolean isCellFree(int index, int command) {
        int cell = WallTable.getTileTargetFace(index);
        if (LevelData.taskSlots[cell] == -1) return true;
        return false;
    }

    /**
     * Commands 2 to 8 depend only on the tile's task slot. Any other command needs subtype 0 or
     * player control, plus facingTileUsed clear.
     */
    public static final boolean canInteract(Villager actor, int index) {
        if (!actor.canPerform(WallTable.tileShapes[index]&3)) return false;
        switch ((WallTable.tileShapes[index]&1020)>>2) {
            // Task and move commands depend on the tile's task slot
            case 2: case 3: case 4: case 5: case 6: case 7: case 8:
                return isCellFree(index, (WallTable.tileShapes[index]&1020)>>2);
        }
        if (actor.subtype != 0 && !actor.isPlayerControlled()) return false;
        return !actor.facingTileUsed;
    }
}
