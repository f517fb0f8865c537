import java.io.DataInputStream;
import java.io.IOException;

abstract class ScriptRunner {

  /**
   * Number of scripts in pack.
   */
  public static int count;

  /**
   * Script data table.
   */
  private static byte[][] data;

  /**
   * Index of currently running script.
   */
  private static int current;

  /**
   * Running script resource ids per slot, -1 = free slot.
   */
  private static int[] scripts;

  /**
   * Current byte index per script (instruction counter).
   */
  private static int[] pcs;

  /**
   * Script wait states, 0 = running.
   */
  private static int[] waitState;

  /**
   * Script wait timeout counters. Triggers continuation once negative numbers
   * are reached. To disable timed waits set value to -1.
   */
  private static int[] timers;

  /**
   * Event handler each script waits on.
   */
  private static Actor[] targets;

  /**
   * Loads script resources.
   */
  public static final void load(final DataInputStream in) throws IOException {
    count = in.readUnsignedByte();
    data = new byte[count][];
    for (int i = 0; i < count; i++) {
      int size = in.readUnsignedShort();
      data[i] = new byte[size];
      in.readFully(data[i]);
    }

    current = -1;
    scripts = new int[32];
    pcs = new int[32];
    waitState = new int[32];
    timers = new int[32];
    targets = new Actor[32];
    ArrayUtils.fill(scripts, -1);
  }

  /**
   * Adds a new script to the next free scriptline.
   *
   * @param id script id.
   */
  public static final void start(final int id) {
    int slot = 0;
    // With all 32 slots busy, the script is not started.
    while (slot < 32 && scripts[slot] != -1) {
      slot++;
    }

    if (slot < 32) {
      scripts[slot] = id;
      pcs[slot] = 0;
      waitState[slot] = 0;
      timers[slot] = -1;
      targets[slot] = null;
      // A new script runs immediately until it waits or ends.
      run(slot);
    }
  }

  /**
   * Sets wait state for the given script slot.
   *
   * @param type wait state. 0 = running, any other state will require further
   * wait processing.
   */
  public static final void setWait(int slot, final int type) {
    setState(slot, type, null, -1);
  }

  /**
   * Sets wait state for the given script slot.
   *
   * @param type wait type. 0 = running.
   * @param target event handler.
   * @param timer time to wait. Use -1 to disable timed waits.
   */
  public static final void setState(int slot, final int type, final Actor target, final int timer) {
    waitState[slot] = type;
    timers[slot] = timer;
    targets[slot] = target;
  }

  /**
   * Resets wait state for the given notifier. The wait state will be reset to
   * running state. This function does nothing if the wait state is not equal
   * to the passed in state or the event handlers are not equal.
   *
   * @param type wait state.
   * @param target event handler.
   */
  public static final void clearWait(final int type, final Actor target) {
    for (int slot = 32; --slot >= 0;) {
      if (waitState[slot] == type && targets[slot] == target) {
        waitState[slot] = 0;
        targets[slot] = null;
      }
    }
  }

  /**
   * Executes the given script until the execution ends or a wait state
   * is reached.
   */
  public static final void run(int slot) {
    current = slot;
    int script = scripts[slot];
    int pc = pcs[slot];

    while (pc < data[script].length) {
      // The wait is checked before each opcode, so a wait set by opcode 11 stops execution there.
      // The saved pc then resumes at the next instruction.
      if (waitState[slot] != 0) { break; }

      // Opcodes not listed here consume only their own byte.
      switch (data[script][pc++] & 0xff) {
      case 0:  // tile variant (index, value)
        // The tile index is two bytes, high byte first, so bytes 0x01 0x2C give 300.
        WallTable.setTileCommand((data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff), data[script][pc++] & 0xff);
        continue;
      case 1:  // tile type (index, value)
        WallTable.setTileType((data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff), data[script][pc++] & 0xff);
        continue;
      case 2:  // tile class (index, value)
        WallTable.setTileClass((data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff), data[script][pc++] & 0xff);
        continue;
      case 3:  // tile flag (index, value)
        WallTable.setTileFlag((data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff), data[script][pc++] & 0xff);
        continue;
      case 10:  // execute command
        CommandExecutor.executeCommand(-1, data[script][pc++] & 0xff, (data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff), (data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff));
        // the command may have run another script, restore the current slot
        current = slot;
        continue;
      case 11:  // wait (type, target key, timer)
        int type = data[script][pc++] & 0xff;
        int targetKey = (data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff);
        // The encoded timer is stored minus one, so an encoded 0 becomes -1 and disables the
        // timeout, while an encoded 100 becomes 99 and expires once the countdown goes below zero.
        int timer = ((data[script][pc++] & 0xff) << 8 | (data[script][pc++] & 0xff)) - 1;
        // Only wait type 4 resolves a target object. Other types keep a null target, so clearWait
        // must pass null to release them.
        setState(slot, type, type == 4 ? GameObjects.findByKey(targetKey) : null, timer);
        continue;
      case 12:  // send event to object (key, event, arg)
        // The object key is a single byte here, unlike the two-byte key in wait instructions.
        Actor actor = GameObjects.findByKey(data[script][pc++] & 0xff);
        int event = data[script][pc++] & 0xff;
        int arg = data[script][pc++] & 0xff;
        if (actor != null) {
          actor.onEvent(event, arg, 0);
        }
        continue;
      }
    }

    pcs[slot] = pc;
    // The slot is freed whenever the end of the data is reached, even if the last instruction set
    // a wait.
    if (pc >= data[script].length) {
      scripts[slot] = -1;
    }
  }

  /**
   * Runs active scripts and checks for wait timeouts.
   */
  public static final void tick() {
    for (int slot = 32; --slot >= 0;) {
      if (scripts[slot] == -1) {
        continue;
      }

      if (waitState[slot] != 0 && timers[slot] >= 0) {
        timers[slot] -= GameManager.getFrameDelta();
        if (timers[slot] < 0) {
          waitState[slot] = 0;
          targets[slot] = null;
          timers[slot] = -1;
        }
      }

      // Waiting scripts are still passed to run, which returns at once while the wait state is
      // nonzero.
      run(slot);
    }
  }

  /**
   * Returns the slot of the currently running script.
   */
  public static final int getCurrent() {
    return current;
  }

}
