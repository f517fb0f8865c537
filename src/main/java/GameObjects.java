import java.io.DataInputStream;
import java.io.IOException;

abstract class GameObjects {
    
    public static int[] spawnPoints;
    static Actor[] objects;
    static int objectCount;
    private static Actor[] objectsSnapshot;

    public static final void loadObjects(DataInputStream dis) throws IOException {
        // Create index buffers
        ObjectIndex.allocate();
        spawnPoints = new int[0];
        
        int count = dis.readUnsignedShort();
        objectCount = 0;
        objects = new Actor[count];
        objectsSnapshot = new Actor[count];
        
        for (int i = count; --i >= 0; ) {
            // Parameters
            int typeByte = dis.readUnsignedByte(), x = dis.readShort() << 12, z = dis.readShort() << 12;
            // The low 3 bits give the facing in 45-degree steps. The - binds before <<, so step 1
            // gives 45 << 16 and step 2 gives 0. The bits above the 3 lowest form flagBits, and
            // bits 6-7 are the group.
            int yawFlags = dis.readUnsignedByte(), facing = 90 - 45 * (yawFlags & 7) << 16, flagBits = yawFlags >> 3, group = flagBits >> 3, key = dis.readUnsignedByte(), scriptIndex = dis.readUnsignedByte();
            
            // Check group
            if (group != 0 && (group & GameManager.groupMask) == 0 && GameManager.groupMask != 0) continue;
            
            // Create object
            createObject(typeByte, x, z, facing, flagBits, key, scriptIndex);
        }
        
    }

    public static final void addSpawnPoint(int x, int z, int facing) {
        // Each entry is an (x, z, facing) triple, and the array grows by 3 per call.
        spawnPoints = ArrayUtils.copy(spawnPoints, spawnPoints.length + 3);
        spawnPoints[spawnPoints.length - 3] = x;
        spawnPoints[spawnPoints.length - 2] = z;
        spawnPoints[spawnPoints.length - 1] = facing;
    }

    public static final void createObject(int typeByte, int x, int z, int facingYaw, int flagBits, int key, int scriptIndex) {
        // The record's type byte splits into a kind (top 3 bits) and an index (low 5 bits). For
        // example, 0x43 gives kind 2, index 3, which creates a Villager. Kind 1 only records a
        // spawn point and creates no actor.
        int kind = (typeByte >> 5);
        Actor actor = null;
        int index = (typeByte & 31);
        if (kind == 1) {
            if (index == 0) {
                addSpawnPoint(x, z, facingYaw);
            } else if (index == 1) {
                addSpawnPoint(x, z, facingYaw);
            }
        } else if (kind == 3) {
            actor = new ItemObject();
            ((ItemObject)actor).spawnAt(x, z, index);
        } else if (kind == 2) {
            actor = new Villager();
            ((Villager)actor).placeAt(x, z, facingYaw, index);
        } else if (kind == 5) {
            actor = new FollowActor(x, z, facingYaw, index);
        }
        if (actor != null) {
            actor.flags |= flagBits;
            // key is what findByKey matches against.
            actor.key = key;
            actor.eventScripts[0] = scriptIndex;
            GameObjects.addObject(actor);
        }
    }

    // Clear all objects
    public static final void clearAll() {
        objects = null;
        objectsSnapshot = null;
        spawnPoints = null;
    }

    public static final void updateAll() {   
        // Actors are iterated from a snapshot taken before the loop, so ones added or removed by
        // update do not shift the iteration.
        if(objectsSnapshot == null || objectsSnapshot.length < objectCount)
            objectsSnapshot = new Actor[objectCount];
        int count = GameObjects.objectCount;
        System.arraycopy(objects,0,objectsSnapshot,0,GameObjects.objectCount);
        for (int i = count; --i >= 0; ) {
            Actor actor = objectsSnapshot[i];
            // Skip actors with flag 0x20 set
            if ((actor.flags & 32) == 0)
                actor.update();
        }
    }

    // Add actor to the objects list
    public static final void addObject(Actor obj) {
        if(objectCount >= objects.length)
            objects = MathUtil.resizeObjectArray(objects,MathUtil.max(objects.length*2,16));
        objects[objectCount++] = obj;
    }

    // Remove actor from active objects and remove villager target if needed
    public static final void removeObject(Actor obj) {
        // Remove from objects
        for(int i = objectCount; --i >= 0; ){
            if (objects[i] == obj) {
                // Swaps in the last element, so object order is not kept. Only the first match
                // from the end is removed.
                objects[i] = objects[--objectCount];
                break;
            }
        }
        ObjectIndex.unregister(obj);
        GameManager.removeActor(obj);
        if(GameManager.getPlayer().getControlledBody().target == obj)
            GameManager.getPlayer().getControlledBody().target = null;
    }

    public static final void updateHeightsOnFace(int face) {
        for (int i = objectCount; --i >= 0;) {
            Actor actor = objects[i];
            if (actor.floorFace == face) {
                actor.updateHeight();
            }
        }
    }

    // Find actor by key (253 = GameScreen.cameraActor, 254 = player's villager, else by Actor.key)
    public static final Actor findByKey(int key) {
        if (key == 253) {
            return GameScreen.cameraActor;
        }
        if (key == 254) {
            return GameManager.getPlayer().getControlledBody();
        }
        for(int i = objectCount; --i >= 0; ) {
            Actor obj = objects[i];
            if (obj.key == key) {
                return obj;
            }
        }
        return null;
    }
    
}
