abstract class ClipCheck {
    /**
     * Builds three world-space lines from the inverse view matrix for cheap 2D rejection. In the
     * direction inputs, 65536 is one unit.
     */
    public static final void computeEdges(int width, int height) {
        Buffer.input[0] = 0;
        Buffer.input[2] = 32768 >> 2;
        Buffer.transformPoint(Buffer.input,CameraTransform.inverseViewMatrix,Buffer.output);
        edge3MinX = Buffer.output[0];
        edge3MinZ = Buffer.output[2];
        edge3MaxX = CameraTransform.inverseViewMatrix[6];
        edge3MaxZ = CameraTransform.inverseViewMatrix[8];
        // Create cheap clipping bounds
        edge2MinX = edge1MinX = CameraTransform.inverseViewMatrix[9];
        edge2MinZ = edge1MinZ = CameraTransform.inverseViewMatrix[11];
        Buffer.input[0] = 65536;
        // The z slope shrinks as width grows. Width 0 gives 0xB333, and width 120 gives 0xB333 -
        // 0x16666 = -0xB333.
        Buffer.input[2] = 0xB333 - (width*0x16666)/120;
        Buffer.transformDirection(Buffer.input, CameraTransform.inverseViewMatrix, Buffer.output);
        edge1MaxX = Buffer.output[0];
        edge1MaxZ = Buffer.output[2];
        Buffer.input[0] = -65536;
        Buffer.input[2] = -0xB333 + (height*0x16666)/120;
        Buffer.transformDirection(Buffer.input, CameraTransform.inverseViewMatrix, Buffer.output);
        edge2MaxX = Buffer.output[0];
        edge2MaxZ = Buffer.output[2];
    }
    private static int edge1MinX;
    private static int edge1MinZ;
    private static int edge1MaxX;
    private static int edge1MaxZ;
    private static int edge2MinX;
    private static int edge2MinZ;
    private static int edge2MaxX;
    private static int edge2MaxZ;
    private static int edge3MinX;
    private static int edge3MinZ;
    private static int edge3MaxX;
    private static int edge3MaxZ;
    
    /**
     * 0x01 means not on the positive side of edge 3, and 0x02 means on it.
     */
    public static final int edgeCodeOne(int x, int z){
        if(!Geometry.isOnPositiveSide(x,z,edge3MinX,edge3MinZ,edge3MaxX,edge3MaxZ))
            return 0x01;
        else return 0x02;
    }
    
    /**
     * Returns the first edge the point fails: 0x08 for edge 1, 0x10 for edge 2, or 0x20 when it
     * passes both.
     */
    public static final int edgeCodeTwo(int x, int z){
        if(!Geometry.isOnPositiveSide(x,z,edge1MinX,edge1MinZ,edge1MaxX,edge1MaxZ))
            return 0x08;
        else if(!Geometry.isOnPositiveSide(x,z,edge2MinX,edge2MinZ,edge2MaxX,edge2MaxZ))
            return 0x10;
        else return 0x20;
    }
    
    /**
     * True when all four box corners fail the same edge, so the whole box lies outside it. Codes
     * 0x20 and 0x02 mean a passing point and never count as outside.
     */
    public static final boolean allOnSameSide(int minX, int minZ, int maxX, int maxZ){
        int edge;
        if((edge = edgeCodeTwo(minX,minZ)) != 0x20)
            if(edgeCodeTwo(minX,maxZ) == edge)
                if(edgeCodeTwo(maxX,minZ) == edge)
                    if(edgeCodeTwo(maxX,maxZ) == edge)
                        return true;
        if((edge = edgeCodeOne(minX,minZ)) != 0x02)
            if(edgeCodeOne(minX,maxZ) == edge)
                if(edgeCodeOne(maxX,minZ) == edge)
                    if(edgeCodeOne(maxX,maxZ) == edge)
                        return true;
        return false;
    }
}
