/**
 * One bucket of actors per leaf. An actor sits in the bucket of each of its nearLeaves.
 */
abstract class ObjectIndex {

	public static Actor[][] buckets;
	public static short[] bucketCounts;

	public static final void allocate() {
		buckets = new Actor[ FaceIndex.count ][];
		bucketCounts = new short[ FaceIndex.count ];
	}

	/**
	 * Buckets grow one slot at a time, and registering the same actor twice stores it twice.
	 */
	public static final void register( Actor entity ) {
		int i = entity.nearLeafCount;
		while( --i >= 0 ) {
			int leaf = entity.nearLeaves[ i ];
			if( buckets[ leaf ] == null ) {
				buckets[ leaf ] = new Actor[ 1 ];
				buckets[ leaf ][ 0 ] = entity;
			} else if( bucketCounts[ leaf ] < buckets[ leaf ].length )
				buckets[ leaf ][ bucketCounts[ leaf ] ] = entity;
			else {
				buckets[ leaf ] = MathUtil.resizeObjectArray( buckets[ leaf ], buckets[ leaf ].length + 1 );
				buckets[ leaf ][ bucketCounts[ leaf ] ] = entity;
			}
			bucketCounts[ leaf ]++;
		}
	}

	/**
	 * Removal moves the last entry into the gap, so bucket order is not kept. nearLeaves must match
	 * what was registered.
	 */
	public static final void unregister( Actor entity ) {
		int i = entity.nearLeafCount;
		while( --i >= 0 ) {
			int leaf = entity.nearLeaves[ i ];
			int slot = bucketCounts[ leaf ];
			while( --slot >= 0 )
				if( buckets[ leaf ][ slot ] == entity ) {
					buckets[ leaf ][ slot ] = buckets[ leaf ][ --bucketCounts[ leaf ] ];
					break;
				}
		}
	}

	/**
	 * Skips actors with flags bit 0x40 or depth outside 8192..2097152, then sorts only the
	 * RenderQueue entries appended by these draws.
	 */
	public static final void drawVisibleActors( int leaf ) {
		int firstEntry = RenderQueue.count;
		int i = bucketCounts[ leaf ];
		while( --i >= 0 ) {
			Actor entity = buckets[ leaf ][ i ];
			if( ( entity.flags & 0x40 ) != 0 )
				continue;
			int[] screenPos = entity.getScreenPosition();
			if( screenPos[ 2 ] < 8192 || screenPos[ 2 ] > 2097152 )
				continue;
			entity.draw();
		}
		RenderQueue.sortByKey( firstEntry, RenderQueue.count );
	}

}
