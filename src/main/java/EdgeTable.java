import java.io.DataInputStream;
import java.io.IOException;

abstract class EdgeTable
{
	public static short edgePoints[];
	public static short edgeLine[];
	public static byte edgeFlipped[];
	public static short edgeLengths[];
	public static short edgeOffsets[];

	/**
	 * Each edge starts with unsigned short flags. Bits 0-11 hold the line id plus one (0 becomes
	 * -1, no line) and bit 15 is flip. Bits 12 and 14 choose the first point, bit 13 the second.
	 * Example: 0x9005 gives edgeLine 4, flipped 1, and points tileVertices[9] and tileVertices[8].
	 */
	public static final void loadEdges(DataInputStream in)
		throws IOException
	{
		int edgesCount = in.readUnsignedShort();
		edgePoints = new short[edgesCount << 1];
		edgeLine = new short[edgesCount];
		edgeFlipped = new byte[edgesCount];
		for (int k = 0; k < edgesCount; k++)
		{
			int flags = in.readUnsignedShort();
			int lineId = flags & 0xfff;
			edgeLine[k] = (short) (lineId - 1);
			edgeFlipped[k] = (byte) ((flags & 0x8000) != 0 ? 1 : 0);
			// Varints are read in stream order, so these branches must keep their sequence. With
			// bit 12 clear, the edge reuses the previous edge's second point.
			if ((flags & 0x1000) == 0)
			{
				edgePoints[k << 1] = edgePoints[(k << 1) - 1];
			}
			else if ((flags & 0x4000) != 0)
			{
				edgePoints[k << 1] = (short) MathUtil.readVarInt(in);
			}
			else
			{
				edgePoints[k << 1] = WallTable.tileVertices[(edgeLine[k] << 1) + edgeFlipped[k]];
			}
			if ((flags & 0x2000) != 0)
			{
				edgePoints[(k << 1) + 1] = (short) MathUtil.readVarInt(in);
			}
			else
			{
				edgePoints[(k << 1) + 1] = WallTable.tileVertices[(edgeLine[k] << 1) + (1 - edgeFlipped[k])];
			}
		}

		// Second pass, run only after every point is known.
		edgeLengths = new short[edgesCount];
		edgeOffsets = new short[edgesCount];
		for (int k = 0; k < edgesCount; k++)
		{
			edgeLengths[k] = distance(edgePoints[k << 1], edgePoints[(k << 1) + 1]);
			edgeOffsets[k] = offsetAlongLine(k);
		}
	}


	public static final void clearEdges()
	{
		edgePoints = null;
		edgeLine = null;
		edgeFlipped = null;
		edgeLengths = null;
		edgeOffsets = null;
	}


	/**
	 * Equal ids return 0 without table lookups. Otherwise the squared distance goes to
	 * MathUtil.isqrt and is narrowed to short.
	 */
	public static short distance(int vertexA, int vertexB)
	{
		if (vertexA == vertexB)
		{
			return 0;
		}
		short x1 = VertexTable.data[vertexA << 1];
		short z1 = VertexTable.data[(vertexA << 1) + 1];
		short x2 = VertexTable.data[vertexB << 1];
		short z2 = VertexTable.data[(vertexB << 1) + 1];
		int dx = x2 - x1;
		int dz = z2 - z1;
		return (short) MathUtil.isqrt(dx * dx + dz * dz);
	}


	/**
	 * Distance from the edge's first point to the vertex of its line chosen by flip. It is 0 with
	 * no line, or when that point came from the same vertex.
	 */
	public static short offsetAlongLine(int edge)
	{
		short line = edgeLine[edge];
		if (line == -1)
		{
			return 0;
		}
		else
		{
			return distance(
				EdgeTable.edgePoints[edge << 1], 
				WallTable.tileVertices[(line << 1) + edgeFlipped[edge]]
			);
		}
	}
}
