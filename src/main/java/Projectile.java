final class Projectile extends Actor {

    protected static final int weaponRanges[] = {
        786432, 786432, 786432, 786432
    };
    /**
     * 1000 * 786432 = 786,432,000 still fits in an int, so flightTime is 1000. A weaponRanges[0]
     * above about 2,147,483 would overflow the product.
     */
    private static final int flightTime = (1000 * weaponRanges[0]) / 786432;
    /**
     * Holds a min and max strength per weapon level, at [level * 2] and [level * 2 + 1]. Level 0
     * spans 0 to 0.
     */
    private static final int damageRanges[] = {
        0, 0, 40, 60, 40, 60, 40, 60
    };
    private Villager shooter;
    private int velocity[];
    private int maxTime;

    private final void setup(Villager owner, int px, int py, int pz, int dx, int dz, int type, int lifetime)
    {
        init(4, type);
        shooter = owner;
        position[0] = px;
        position[1] = py;
        position[2] = pz;
        velocity = (new int[] {
            dx, 0, dz
        });
        maxTime = lifetime;
        setSpriteFrame(36, -1, 4096, -1);
        setRadius(32768);
        updateFrame(0);
        refresh();
    }

    // Returns the strength of a hit on the victim at the given distance, 1 on a glancing hit
    private static final int rollDamage(int level, int distance, Villager attacker, Villager victim)
    {
        int full = weaponRanges[level];
        int half = weaponRanges[level] / 2;
        int quarter = weaponRanges[level] / 4;
        int playerControlled = !attacker.isAiControlled() ? 1 : 0;
        // An AI-controlled attacker beyond half range can be cut to a glancing hit. With
        // t = (full - distance) / (full - half), the pass threshold is (1 + 3t) / 4: 65536 at half
        // range and 16384 at full range.
        if(playerControlled == 0 && distance > half)
        {
            int threshold = (65536 + 3
                    * FixedMath.divide(full - distance, full - half)) / 4;
            if(MathUtil.randomRange(GameManager.random, 0, 65536) > threshold)
                return 1;
        }
        int chance = 65536;
        switch(level)
        {
        case 1:
            if(distance > half)
                chance = (65536 + FixedMath.divide(full - distance, full - half)) / 2;
            break;

        case 3:
            if(distance > half)
            {
                // Beyond half range the chance runs from 0.5 down to 0.25. Between quarter and
                // half range it runs from 1.0 down to 0.5.
                chance = (65536 + FixedMath.divide(full - distance, full - half)) / 4;
                break;
            }
            if(distance > quarter)
                chance = (65536 + FixedMath.divide(half - distance, half - quarter)) / 2;
            break;

        case 0:
        case 2:
        default:
            break;
        }
        // A player-controlled attacker triples the chance against a wandering victim. An
        // AI-controlled attacker halves it.
        if(playerControlled != 0)
        {
            if(victim.aiState == Villager.AI_STATE_WANDER)
                chance *= 3;
        } else
        {
            chance /= 2;
        }
        return FixedMath.multiply(chance, MathUtil.randomRange(GameManager.random, damageRanges[level * 2], damageRanges[level * 2 + 1]));
    }

    private static final int getWeaponRange(int level)
    {
        return weaponRanges[level];
    }

    public static final void spawn(Weapon weapon, boolean left)
    {
        Villager villager = weapon.owner;
        Projectile projectile = new Projectile();
        int fx = FixedMath.sin(villager.heading);
        int fz = FixedMath.cos(villager.heading);
        int vx = FixedMath.multiply(65536, fx);
        int vz = FixedMath.multiply(65536, fz);
        int side = left ? -65536 : 65536;
        // The spawn point is halfway to a point radius + 32 ahead and one unit to the chosen side.
        // The 40960 raises it by 0.625 units.
        int offsetX = (FixedMath.multiply(villager.radius + 32, fx) + FixedMath.multiply(side, fz)) / 2;
        int offsetZ = (FixedMath.multiply(villager.radius + 32, fz) + FixedMath.multiply(side, -fx)) / 2;
        // The object moves one unit per update along the heading and lives until modeTimer passes
        // flightTime.
        projectile.setup(villager, villager.position[0] + offsetX, villager.position[1] + 40960, villager.position[2] + offsetZ, vx, vz, 2, flightTime);
        GameObjects.addObject(projectile);
    }

    public static final void fireShot(Weapon weapon, int level)
    {
        Villager villager = weapon.owner;
        Actor target = weapon.owner.target;
        int range = getWeaponRange(level);
        int x = villager.position[0];
        int z = villager.position[2];
        int probeX, probeZ;
        // Aims at the target if there is one, otherwise along the heading. The probe segment is
        // range long.
        if(target != null)
        {
            int viewX = target.position[0] - x;
            int viewZ = target.position[2] - z;
            int dist = AngleMath.vectorLength(viewX, viewZ);
            probeX = FixedMath.multiply(range, FixedMath.divide(viewX, dist));
            probeZ = FixedMath.multiply(range, FixedMath.divide(viewZ, dist));
        } else
        {
            probeX = FixedMath.multiply(range, FixedMath.sin(villager.heading));
            probeZ = FixedMath.multiply(range, FixedMath.cos(villager.heading));
        }
        int endX = x + probeX;
        int endZ = z + probeZ;
        TargetFilter.configure(6, 2);
        TargetFilter.setExcluded(villager);
        if(TargetFinder.findTarget(x, z, endX, endZ) && TargetFinder.foundEntity != null)
        {
            Villager victim = (Villager)TargetFinder.foundEntity;
            // Distance is measured to the victim's edge by subtracting its radius. Only a positive
            // strength leads to an attack.
            int damage = rollDamage(level, AngleMath.vectorLength(x - victim.position[0], z - victim.position[2]) - victim.radius, villager, victim);
            if(damage > 0)
                victim.takeHit(villager, damage);
        }
    }

    public final void update()
    {
        if(mode == 0)
        {
            boolean blocked = false;
            TargetFilter.configure(0, 4);
            TargetFilter.setExcluded(this);
            // Looks for an actor around the next position. The cast to Villager happens only when
            // category == 2.
            Actor target = TargetFinder.findFirstNear(position[0] + velocity[0], position[2] + velocity[2], radius);
            if(target != null)
            {
                blocked = true;
                if(target.category == 2)
                    ((Villager)target).onAttacked(shooter);
            } else
            {
                // When no actor is near and the path segment hits something under filter (6, 0),
                // the object is removed without moving.
                TargetFilter.configure(6, 0);
                if(TargetFinder.findTarget(position[0], position[2], position[0] + velocity[0], position[2] + velocity[2]))
                {
                    GameObjects.removeObject(this);
                    return;
                }
            }

            if(blocked)
                setMode(1);
            else
            {
                position[0] += velocity[0];
                position[2] += velocity[2];
                refresh();
            }
        }
        modeTimer += GameManager.getFrameDelta();
        // A blocked object lingers for 500 ms in mode 1. Otherwise it is removed after maxTime.
        if(mode == 1)
        {
            if(modeTimer > 500)
            {
                GameObjects.removeObject(this);
                return;
            }
        } else
        if(modeTimer > maxTime)
            GameObjects.removeObject(this);
    }

    protected final int getLightLevel()
    {
        return 0xffff;
    }

    public final void updateHeight()
    {
    }

    public final void draw()
    {
        // Cycles through frames 0, 1 and 2, switching every 100 ms.
        updateFrame((modeTimer / 100) % 3);
        int pos[] = getScreenPosition();
        pos[0] += anchorX - spriteWidth / 2;
        pos[1] += anchorY + spriteHeight;
        RenderQueue.enqueue(this, frameTexture, palette, pos, spriteWidth, spriteHeight, false, getLightLevel());
    }
}
