final class FollowActor extends Actor
{
	/**
	 * Three ints per row, one row for each subtype value 0..8: the two setSpriteFrame arguments,
	 * then the updateFrame value. A row starting with -1 has no animation, and the actor gets
	 * flag 0x40 instead.
	 */
	private static final int[] actionTable = {
		0x20, -1, 0xc, 
		0x20, 0x14, 0xc, 
		0x21, -1, 0xc, 
		0x21, 0x15, 0xc, 
		0x21, 0x16, 0xc, 
		0x22, -1, 0xc, 
		0x22, 0x17, 0xc, 
		-1, -1, -1, 
		-1, -1, -1
	};
	private Actor leader;
	private Actor lookTarget;
	private int cameraPitch;
	private int[] destination;


	public FollowActor(Actor source)
	{
		// Copies the pose from source. type is 8 or 9 when source.category is 2, else 0xa.
		int type = 0xa;
		if (source.category == 2)
		{
			type = source.subtype != 0 ? 9 : 8;
		}
		init(5, type);
		position[0] = source.position[0];
		position[1] = source.position[1];
		position[2] = source.position[2];
		heading = source.heading;
		flags |= 0x40;
		refresh();
		// Added after refresh() so refresh sees the copied height. 327680 is 5 << 16.
		if (type == 0xa)
		{
			position[1] += 327680;
		}
	}


	public FollowActor(int posX, int posZ, int turn, int type)
	{
		init(5, type);
		position[0] = posX;
		position[2] = posZ;
		heading = turn;
		cameraPitch = 46000;
		if (actionTable[3 * subtype] != -1)
		{
			setSpriteFrame(actionTable[3 * subtype], actionTable[3 * subtype + 1], 4096, -1);
			updateFrame(actionTable[3 * subtype + 2]);
		}
		else
		{
			flags |= 0x40;
		}
		refresh();
	}


	public final void onEvent(int eventType, int arg, int extra)
	{
		if (eventType == 1)
		{
			Actor obj = GameObjects.findByKey(arg);
			if (obj != null)
			{
				// Copied into a fresh array, so later moves of obj do not shift the destination.
				destination = new int[]{
					obj.position[0], obj.position[1], obj.position[2]
				};
			}
		}
		else if (eventType == 6)
		{
			lookTarget = GameObjects.findByKey(arg);
		}
		else if (eventType == 7)
		{
			leader = GameObjects.findByKey(arg);
		}
		else if (eventType == 5)
		{
			Actor obj = GameObjects.findByKey(arg);
			if (obj != null)
			{
				heading = AngleMath.normalizeAngle(AngleMath.angleOf(position[0] - obj.position[0], 
					position[2] - obj.position[2]));
			}
		}
		else if (eventType == 8)
		{
			// For example, arg 3 gives height 12288.
			position[1] = arg << 12;
		}
		else if (eventType == 9)
		{
			// Equals arg * 512, so 10 gives 5120. updateCamera uses it as camera pitch for subtype
			// other than 8 and 9.
			cameraPitch = (arg << 16) / 128;
		}
	}


	public final void update()
	{
		// Steps toward the stored destination by 278528 * frameDelta / 1000 per call (13926 for a
		// 50 ms frame). Once close, it drops the destination and ends script wait 4.
		if (subtype >= 8 && destination != null)
		{
			heading = AngleMath.angleOf(position[0] - destination[0], position[2] - destination[2]);
			move(
				FixedMath.multiply(278528 * GameManager.getFrameDelta() / 1000, 
					FixedMath.sin(heading)), 
				FixedMath.multiply(278528 * GameManager.getFrameDelta() / 1000, 
					FixedMath.cos(heading)));
			if (AngleMath.vectorLength(destination[0] - position[0], destination[2] - position[2]) < 65536)
			{
				destination = null;
				ScriptRunner.clearWait(4, this);
			}
		}
	}


	public final void updateCamera()
	{
		if (leader != null)
		{
			position[0] = leader.position[0];
			position[1] = leader.position[1];
			position[2] = leader.position[2];
			heading = leader.heading;
		}
		// With a leader, the leader drives the camera and this actor only mirrors its pose.
		if (leader != null)
		{
			leader.updateCamera();
		}
		else
		{
			System.arraycopy(position, 0, CameraTransform.position, 0, 3);
			if (subtype == 8)
			{
				GameScreen.effectFlags |= 2;
				CameraTransform.pitch = -24000;
				CameraTransform.position[1] += 65536;
			}
			else if (subtype == 9)
			{
				CameraTransform.pitch = 0;
				CameraTransform.position[1] += 188416;
			}
			else
			{
				CameraTransform.pitch = cameraPitch;
			}
			CameraTransform.yaw = heading;
		}
		// Runs after the pose code so a look target always overrides yaw.
		if (lookTarget != null)
		{
			int angle = AngleMath.normalizeAngle(AngleMath.angleOf(position[0] - lookTarget.position[0], 
							position[2] - lookTarget.position[2]));
			heading = angle;
			CameraTransform.yaw = angle;
		}
		CameraTransform.updateCamera();
	}


	public final void updateHeight()
	{
		// subtype 0xa keeps its height instead of running super.updateHeight.
		if (subtype != 0xa)
		{
			super.updateHeight();
		}
	}
}
