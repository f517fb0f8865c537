/**
 * Up to 8 task slots, kept in parallel arrays, that move cell ceilings and floors over time or run
 * delayed player actions. addTask claims a free slot, where type 0 means free, and records it in
 * LevelData.taskSlots for its cell. updateAll, once per frame, visits each busy slot. runTask
 * counts down the timed action types 6 to 9 itself and passes other types to the state machine in
 * updateTask, and cancelTask frees the slot and its cell mark. allocate must run before any other
 * call, because it creates the arrays.
 */
abstract class TaskTable {
    
    private static int capacity;
    /**
     * 0 means free. Types 1 to 5 drive height states, 6 is a respawn, 7 removes an object, 8
     * attaches and 9 detaches.
     */
    private static byte[] taskType;
    private static short[] taskCell;
    /**
     * 0 to 2 are ceiling states (move, hold, move back), and 3 to 5 are floor states (move, hold,
     * move back).
     */
    private static byte[] taskState;
    private static int[] taskTimer;
    private static Actor[] taskOwner;
    private static Actor[] taskSecondary;
    private static short[] taskStartValue;
    private static short[] taskEndValue;
    
    static {
        capacity = 8;
    }
    
    public static final void allocate() {
        taskType = new byte[capacity];
        taskCell = new short[capacity];
        taskState = new byte[capacity];
        taskTimer = new int[capacity];
        taskOwner = new Actor[capacity];
        taskSecondary = new Actor[capacity];
        taskStartValue = new short[capacity];
        taskEndValue = new short[capacity];
    }
    
    public static final void release() {
        taskType = null;
        taskCell = null;
        taskState = null;
        taskTimer = null;
        taskOwner = null;
        taskStartValue = null;
        taskEndValue = null;
    }
    
    public static final void updateAll() {
        int index = capacity;
        while (--index >= 0) {
            if (taskType[index] != 0) 
                runTask(index);
        }
    }
    
    /**
     * The highest free slot is taken, and -1 is returned when all 8 are busy. taskSlots[cell]
     * stores the slot, so a cell holds at most one task, and cell -1 means none. Type 0 marks a
     * free slot, so it is no task: -1 is returned and no cell is marked.
     */
    public static final int addTask(int type, int cell) {
        if (type == 0) 
            return -1;
        int index = capacity;
        while (--index >= 0) {
            if (taskType[index] == 0) 
            {
                taskType[index] = (byte)type;
                taskCell[index] = (short)cell;
                if (cell != -1) 
                {
                    LevelData.taskSlots[cell] = (byte)index;
                }
                return index;
            }
        }
        return -1;
    }
    
    public static final void cancelTask(int index) {
        taskType[index] = 0;
        if (taskCell[index] != -1) 
            LevelData.taskSlots[taskCell[index]] = -1;
    }
    
    private static final void updateTask(int index) {
        int duration = 0;
        switch (taskState[index]) {
        case 0:
        case 1:
        case 2: {
            // Ceilings move 96 units per second. For example, a height difference of 192 gives
            // 2000 ms.
            duration = 1000 * (taskStartValue[index] - taskEndValue[index]) / 96;
            break;
        }
        case 3:
        case 4:
        case 5: {
            // Floors move 16 units per second, so a difference of 32 also gives 2000 ms.
            duration = 1000 * (taskStartValue[index] - taskEndValue[index]) / 16;
            break;
        }
        }
        taskTimer[index] -= GameManager.getFrameDelta();
        // Progress falls from 65536 toward 0 as the timer runs out. For example, 500 ms left of
        // 2000 gives 16384. A zero or negative duration uses 0 and avoids dividing by zero.
        int progress = (duration > 0) ? MathUtil.clamp((taskTimer[index] << 16) / duration, 0, 65536) : 0;
        switch (taskState[index]) {
        case 0: {
            int value = FixedMath.lerp(taskStartValue[index], taskEndValue[index], progress);
            LevelData.setCeilingHeight(taskCell[index], value);
            if (taskTimer[index] <= 0) {
                // Type 2 stops once this move ends. Other types hold for 3000 ms in state 1 and
                // then move back in state 2.
                if (taskType[index] == 2) {
                    cancelTask(index);
                    return;
                }
                taskState[index] = 1;
                taskTimer[index] = 3000;
                return;
            }
            break;
        }
        case 2: {
            int value = FixedMath.lerp(taskEndValue[index], taskStartValue[index], progress);
            if (!LevelData.isFreeAbove(taskCell[index], value)) {
                taskState[index] = 0;
                // Flipping the remaining time keeps the height continuous. For example, 500 ms
                // left of 2000 becomes 1500, so the fraction goes from 1/4 to 3/4 of the opposite
                // move.
                taskTimer[index] = duration - taskTimer[index];
                return;
            }
            LevelData.setCeilingHeight(taskCell[index], value);
            if (taskTimer[index] <= 0) {
                cancelTask(index);
                return;
            }
            break;
        }
        case 1: {
            if (taskTimer[index] < 0) {
                taskState[index] = 2;
                taskTimer[index] = duration;
                return;
            }
            break;
        }
        case 3: {
            int value = FixedMath.lerp(taskEndValue[index], taskStartValue[index], progress);
            LevelData.setFloorHeight(taskCell[index], value);
            if (taskTimer[index] <= 0) {
                // Type 4 holds for 4000 ms and then moves back in state 5. Other types end here.
                if (taskType[index] == 4) {
                    taskState[index] = 4;
                    taskTimer[index] = 4000;
                    return;
                }
                cancelTask(index);
                return;
            }
            break;
        }
        case 5: {
            int value = FixedMath.lerp(taskStartValue[index], taskEndValue[index], progress);
            if (LevelData.setFloorHeight(taskCell[index], value)) {
                taskState[index] = 3;
                // When setFloorHeight reports true, the motion reverses into state 3 from the same
                // point.
                taskTimer[index] = duration - taskTimer[index];
                return;
            }
            if (taskTimer[index] <= 0) {
                cancelTask(index);
                return;
            }
            break;
        }
        case 4: {
            if (taskTimer[index] < 0) {
                taskState[index] = 5;
                taskTimer[index] = duration;
                return;
            }
            break;
        }
        }
    }
    
    private static final void runTask(int index) {
        // Types 6 to 9 fire once when their timer drops below zero and then free their slot. Their
        // owners are cast, so an owner must be a Player for 6, 8 and 9.
        switch (taskType[index]) {
        case 9: {
            taskTimer[index] -= GameManager.getFrameDelta();
            if (taskTimer[index] < 0) {
                HudOverlay.addMessage(StringTable.getString(174));
                ((Player)taskOwner[index]).detach();
                GameScreen.endFade();
                cancelTask(index);
                return;
            }
            break;
        }
        case 6: {
            taskTimer[index] -= GameManager.getFrameDelta();
            if (taskTimer[index] < 0) {
                Player owner = (Player)taskOwner[index];
                if (GameManager.mode > 0) 
                    owner.placeAtEntry(MathUtil.randomRange(GameManager.random, 0, GameObjects.spawnPoints.length / 3));
                else {
                    // enterLevel starts this value as a script on the next queue pass.
                    GameManager.pendingScript = taskEndValue[index];
                    ScreenEffect.startEffect(213, 2);
                }
                cancelTask(index);
                return;
            }
            break;
        }
        case 8: {
            taskTimer[index] -= GameManager.getFrameDelta();
            if (taskTimer[index] < 0) {
                HudOverlay.addMessage(StringTable.getString(173));
                ((Player)taskOwner[index]).attachTo((Villager)taskSecondary[index]);
                GameScreen.endFade();
                cancelTask(index);
                return;
            }
            break;
        }
        case 7: {
            taskTimer[index] -= GameManager.getFrameDelta();
            if (taskTimer[index] < 0) {
                GameObjects.removeObject(taskOwner[index]);
                cancelTask(index);
                return;
            }
            break;
        }
        default: {
            updateTask(index);
            break;
        }
        }
    }
    
    public static final void scheduleRespawn(Villager villager, int delay, int script) {
        // Cell -1 leaves no cell mark. The script id is narrowed to a short, so only its low 16
        // bits are kept. When no slot is free, nothing is scheduled.
        int index = addTask(6, -1);
        if (index != -1) {
            taskOwner[index] = villager;
            taskTimer[index] = delay;
            taskEndValue[index] = (short)script;
        }
    }
    
    public static final void scheduleAttach(Player player, Villager villager) {
        GameScreen.startFade(false);
        player.setMode(Villager.MODE_REGEN);
        villager.setMode(Villager.MODE_REGEN);
        int index = addTask(8, -1);
        if (index != -1) {
            taskOwner[index] = player;
            taskSecondary[index] = villager;
            // The attach happens 1500 ms later, the same delay that scheduleDetach uses.
            taskTimer[index] = 1500;
        }
    }
    
    public static final void scheduleDetach(Player player) {
        GameScreen.startFade(false);
        player.setMode(Villager.MODE_REGEN);
        player.attachedVillager.setMode(Villager.MODE_REGEN);
        int index = addTask(9, -1);
        if (index != -1) {
            taskOwner[index] = player;
            taskTimer[index] = 1500;
        }
    }
    
    public static final boolean tryStartDoor(int cell, int kind) {
        if (LevelData.taskSlots[cell] == -1) {
            int type = 0;
            // Kind 2 opens, holds and closes (type 1). Kind 3 opens and stays open (type 2). Kind
            // 4 starts in closing state 2 and ends there (type 3). Other kinds map to type 0,
            // which addTask refuses.
            switch (kind) {
            default: {
                break;
            }
            case 2: {
                type = 1;
                break;
            }
            case 3: {
                type = 2;
                break;
            }
            case 4: {
                type = 3;
                break;
            }
            }
            int index = addTask(type, cell);
            if (index != -1) {
                taskState[index] = (byte)(kind == 4 ? 2 : 0);
                taskEndValue[index] = LevelData.floorHeights[cell];
                // Heights run between the cell's floor and the lowest ceiling among its
                // neighbours.
                taskStartValue[index] = LevelData.getLowestNeighbourCeiling(cell);
                taskTimer[index] = 1000 * (taskStartValue[index] - taskEndValue[index]) / 96;
                // The first step runs at once. If it already ends the task, for example type 2
                // with equal heights, the slot is freed and false is returned.
                runTask(index);
                if (taskType[index] != 0) 
                    return true;
            }
        }
        return false;
    }
    
    public static final boolean tryStartMove(int cell, int kind) {
        if (LevelData.taskSlots[cell] == -1) {
            int type = 0;
            // Kind 5 lowers to the lowest neighbouring floor, holds and returns (type 4). Kinds 6
            // and 7 move once to the lowest or highest neighbouring floor. Kind 8 starts in state
            // 5, moving between the floor and the next higher floor. No step runs until the next
            // updateAll.
            switch (kind) {
            default: {
                break;
            }
            case 5: {
                type = 4;
                break;
            }
            case 6:
            case 7:
            case 8: {
                type = 5;
                break;
            }
            }
            int index = addTask(type, cell);
            if (index != -1) {
                if (kind == 8) {
                    taskState[index] = 5;
                    taskEndValue[index] = LevelData.floorHeights[cell];
                    taskStartValue[index] = LevelData.getNextHigherFloor(cell);
                }
                else if (kind == 7) {
                    taskState[index] = 3;
                    taskStartValue[index] = LevelData.floorHeights[cell];
                    taskEndValue[index] = LevelData.getHighestNeighbourFloor(cell);
                }
                else {
                    taskState[index] = 3;
                    taskStartValue[index] = LevelData.floorHeights[cell];
                    taskEndValue[index] = LevelData.getLowestNeighbourFloor(cell);
                }
                // This uses the /16 duration of states 3 to 5. Kinds outside 5 to 8 get type 0, which
                // addTask refuses, so the method returns false with no task and no cell mark.
                taskTimer[index] = 1000 * (taskStartValue[index] - taskEndValue[index]) / 16;
                if (taskType[index] != 0) 
                    return true;
            }
        }
        return false;
    }
}
