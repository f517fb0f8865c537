final class FollowActor extends Actor
{
	/**
	 * Three ints per row, one row for each gridY value 0..8: the two setSpriteFrame arguments,
	 * then the updateFrame value. A row starting with -1 has no animation, and the actor gets
	 * speed flag 0x40 instead.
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


	public FollowActor(Actor p_src)
	{
		// Copies the pose from p_src. frame is 8 or 9 when p_src.gridX is 2, else 0xa.
		int frame = 0xa;
		if (p_src.category == 2)
		{
			frame = p_src.subtype != 0 ? 9 : 8;
		}
		init(5, frame);
		position[0] = p_src.position[0];
		position[1] = p_src.position[1];
		position[2] = p_src.position[2];
		heading = p_src.heading;
		flags |= 0x40;
		refresh();
		// Added after refresh() so refresh sees the copied height. 327680 is 5 << 16.
		if (frame == 0xa)
		{
			position[1] += 327680;
		}
	}


	public FollowActor(int p_posX, int p_posZ, int p_turnRate, int p_action)
	{
		init(5, p_action);
		position[0] = p_posX;
		position[2] = p_posZ;
		heading = p_turnRate;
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


	public final void onEvent(int p_eventType, int p_id, int p_data)
	{
		if (p_eventType == 1)
		{
			Actor obj;
			if ((obj = GameObjects.findByKey(p_id)) != null)
			{
				// Copied into a fresh array, so later moves of obj do not shift the destination.
				destination = new int[]{
					obj.position[0], obj.position[1], obj.position[2]
				};
			}
		}
		else if (p_eventType == 6)
		{
			lookTarget = GameObjects.findByKey(p_id);
		}
		else if (p_eventType == 7)
		{
			leader = GameObjects.findByKey(p_id);
		}
		else if (p_eventType == 5)
		{
			Actor obj;
			if ((obj = GameObjects.findByKey(p_id)) != null)
			{
				heading = AngleMath.normalizeAngle(AngleMath.angleOf(position[0] - obj.position[0], 
					position[2] - obj.position[2]));
			}
		}
		else if (p_eventType == 8)
		{
			// For example, p_id 3 gives height 12288.
			position[1] = p_id << 12;
		}
		else if (p_eventType == 9)
		{
			// Equals p_id * 512, so 10 gives 5120. onUpdate uses it as camera pitch for gridY
			// other than 8 and 9.
			cameraPitch = (p_id << 16) / 128;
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
		// Runs after the pose code so a follow target always overrides yaw.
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
		// gridY 0xa keeps its height instead of running super.updateHeight.
		if (subtype != 0xa)
		{
			super.updateHeight();
		}
	}
}
