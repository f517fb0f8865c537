final class Projectile extends Actor {

    protected static final int weaponRanges[] = {
        786432, 786432, 786432, 786432
    };
    /**
     * 1000 * 786432 = 786,432,000 still fits in an int, so frameLimit is 1000. A maxSpeeds[0]
     * above about 2,147,483 would overflow the product.
     */
    private static final int flightTime = (1000 * weaponRanges[0]) / 786432;
    /**
     * Holds a min and max strength per kind, at [kind * 2] and [kind * 2 + 1]. Kind 0 spans 0 to
     * 0.
     */
    private static final int damageRanges[] = {
        0, 0, 40, 60, 40, 60, 40, 60
    };
    private Villager shooter;
    private int velocity[];
    private int maxTime;

    private final void setup(Villager u, int px, int py, int pz, int dx, int dy, int j, int lifetime)
    {
        init(4, j);
        shooter = u;
        position[0] = px;
        position[1] = py;
        position[2] = pz;
        velocity = (new int[] {
            dx, 0, dy
        });
        maxTime = lifetime;
        setSpriteFrame(36, -1, 4096, -1);
        setRadius(32768);
        updateFrame(0);
        refresh();
    }

    // Returns the strength of a hit on the victim at the given distance, 1 on a glancing hit
    private static final int rollDamage(int kind, int distance, Villager attacker, Villager victim)
    {
        int full = weaponRanges[kind];
        int half = weaponRanges[kind] / 2;
        int quarter = weaponRanges[kind] / 4;
        int notIdle = !attacker.isAiControlled() ? 1 : 0;
        // An idle attacker beyond half range can be cut to a glancing hit. With t = (full -
        // distance) / (full - half), the pass threshold is (1 + 3t) / 4: 65536 at half range and
        // 16384 at full range.
        if(notIdle == 0 && distance > half)
        {
            int threshold = (65536 + 3
                    * FixedMath.divide(full - distance, full - half)) / 4;
            if(MathUtil.randomRange(GameManager.random, 0, 65536) > threshold)
                return 1;
        }
        int chance = 65536;
        switch(kind)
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
        // A moving attacker triples the chance against a victim whose mode2 is 1. An idle attacker
        // halves it.
        if(notIdle != 0)
        {
            if(victim.aiState == 1)
                chance *= 3;
        } else
        {
            chance /= 2;
        }
        return FixedMath.multiply(chance, MathUtil.randomRange(GameManager.random, damageRanges[kind * 2], damageRanges[kind * 2 + 1]));
    }

    private static final int getWeaponRange(int i)
    {
        return weaponRanges[i];
    }

    public static final void spawn(Weapon p, boolean left)
    {
        Villager villager = p.owner;
        Projectile w = new Projectile();
        int fx = FixedMath.sin(villager.heading);
        int fz = FixedMath.cos(villager.heading);
        int vx = FixedMath.multiply(65536, fx);
        int vz = FixedMath.multiply(65536, fz);
        int side = left ? -65536 : 65536;
        // The spawn point is halfway to a point range + 32 ahead and one unit to the chosen side.
        // The 40960 raises it by 0.625 units.
        int look_x = (FixedMath.multiply(villager.radius + 32, fx) + FixedMath.multiply(side, fz)) / 2;
        int look_z = (FixedMath.multiply(villager.radius + 32, fz) + FixedMath.multiply(side, -fx)) / 2;
        // The object moves one unit per update along the heading and lives until modeTimer passes
        // frameLimit.
        w.setup(villager, villager.position[0] + look_x, villager.position[1] + 40960, villager.position[2] + look_z, vx, vz, 2, flightTime);
        GameObjects.addObject(w);
    }

    public static final void fireShot(Weapon p, int i)
    {
        Villager villager = p.owner;
        Actor target = p.owner.target;
        int maxSpeed = getWeaponRange(i);
        int x = villager.position[0];
        int z = villager.position[2];
        int speedX, speedZ;
        // Aims at the target if there is one, otherwise along the heading. The probe segment is
        // maxSpeed long.
        if(target != null)
        {
            int viewX = target.position[0] - x;
            int viewZ = target.position[2] - z;
            int dist = AngleMath.vectorLength(viewX, viewZ);
            speedX = FixedMath.multiply(maxSpeed, FixedMath.divide(viewX, dist));
            speedZ = FixedMath.multiply(maxSpeed, FixedMath.divide(viewZ, dist));
        } else
        {
            speedX = FixedMath.multiply(maxSpeed, FixedMath.sin(villager.heading));
            speedZ = FixedMath.multiply(maxSpeed, FixedMath.cos(villager.heading));
        }
        int near_x = x + speedX;
        int near_z = z + speedZ;
        TargetFilter.configure(6, 2);
        TargetFilter.setExcluded(villager);
        if(TargetFinder.findTarget(x, z, near_x, near_z) && TargetFinder.foundEntity != null)
        {
            Villager v = (Villager)TargetFinder.foundEntity;
            int speed;
            // Distance is measured to the victim's edge by subtracting its range. Only a positive
            // strength leads to an attack.
            if((speed = rollDamage(i, AngleMath.vectorLength(x - v.position[0], z - v.position[2]) - v.radius, villager, v)) > 0)
                v.takeHit(villager, speed);
        }
    }

    public final void update()
    {
        if(mode == 0)
        {
            boolean blocked = false;
            TargetFilter.configure(0, 4);
            TargetFilter.setExcluded(this);
            Actor target;
            // Looks for an actor around the next position. The cast to Villager happens only when
            // gridX == 2.
            if((target = TargetFinder.findFirstNear(position[0] + velocity[0], position[2] + velocity[2], radius)) != null)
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
