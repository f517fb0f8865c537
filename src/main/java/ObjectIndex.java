/**
 * One bucket of actors per face index. An actor sits in the bucket of each of its nearTiles.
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
			int idx = entity.nearLeaves[ i ];
			if( buckets[ idx ] == null ) {
				buckets[ idx ] = new Actor[ 1 ];
				buckets[ idx ][ 0 ] = entity;
			} else if( bucketCounts[ idx ] < buckets[ idx ].length )
				buckets[ idx ][ bucketCounts[ idx ] ] = entity;
			else {
				buckets[ idx ] = MathUtil.resizeObjectArray( buckets[ idx ], buckets[ idx ].length + 1 );
				buckets[ idx ][ bucketCounts[ idx ] ] = entity;
			}
			bucketCounts[ idx ]++;
		}
	}

	/**
	 * Removal moves the last entry into the gap, so bucket order is not kept. nearTiles must match
	 * what was registered.
	 */
	public static final void unregister( Actor entity ) {
		int i = entity.nearLeafCount;
		while( --i >= 0 ) {
			int idx = entity.nearLeaves[ i ];
			int i2 = bucketCounts[ idx ];
			while( --i2 >= 0 )
				if( buckets[ idx ][ i2 ] == entity ) {
					buckets[ idx ][ i2 ] = buckets[ idx ][ --bucketCounts[ idx ] ];
					break;
				}
		}
	}

	/**
	 * Skips actors with speed bit 0x40 or depth outside 8192..2097152, then sorts only the
	 * RenderQueue entries appended by these draws.
	 */
	public static final void drawVisibleActors( int idx ) {
		int visibleTiles = RenderQueue.count;
		int i = bucketCounts[ idx ];
		while( --i >= 0 ) {
			Actor entity;
			if( ( ( entity = buckets[ idx ][ i ] ).flags & 0x40 ) != 0 )
				continue;
			int[] t;
			if( ( t = entity.getScreenPosition() )[ 2 ] < 8192 || t[ 2 ] > 2097152 )
				continue;
			entity.draw();
		}
		RenderQueue.sortByKey( visibleTiles, RenderQueue.count );
	}

}
