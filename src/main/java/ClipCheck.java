abstract class ClipCheck {
    /**
     * Builds three world-space lines from the inverse view matrix for cheap 2D rejection. In the
     * direction inputs, 65536 is one unit.
     */
    public static final void computeEdges(int width, int height) {
        MatrixMath.input[0] = 0;
        MatrixMath.input[2] = 32768 >> 2;
        MatrixMath.transformPoint(MatrixMath.input,CameraTransform.inverseViewMatrix,MatrixMath.output);
        nearOriginX = MatrixMath.output[0];
        nearOriginZ = MatrixMath.output[2];
        nearNormalX = CameraTransform.inverseViewMatrix[6];
        nearNormalZ = CameraTransform.inverseViewMatrix[8];
        // Create cheap clipping bounds
        rightOriginX = leftOriginX = CameraTransform.inverseViewMatrix[9];
        rightOriginZ = leftOriginZ = CameraTransform.inverseViewMatrix[11];
        MatrixMath.input[0] = 65536;
        // The z slope shrinks as width grows. Width 0 gives 0xB333, and width 120 gives 0xB333 -
        // 0x16666 = -0xB333.
        MatrixMath.input[2] = 0xB333 - (width*0x16666)/120;
        MatrixMath.transformDirection(MatrixMath.input, CameraTransform.inverseViewMatrix, MatrixMath.output);
        leftNormalX = MatrixMath.output[0];
        leftNormalZ = MatrixMath.output[2];
        MatrixMath.input[0] = -65536;
        MatrixMath.input[2] = -0xB333 + (height*0x16666)/120;
        MatrixMath.transformDirection(MatrixMath.input, CameraTransform.inverseViewMatrix, MatrixMath.output);
        rightNormalX = MatrixMath.output[0];
        rightNormalZ = MatrixMath.output[2];
    }
    private static int leftOriginX;
    private static int leftOriginZ;
    private static int leftNormalX;
    private static int leftNormalZ;
    private static int rightOriginX;
    private static int rightOriginZ;
    private static int rightNormalX;
    private static int rightNormalZ;
    private static int nearOriginX;
    private static int nearOriginZ;
    private static int nearNormalX;
    private static int nearNormalZ;
    
    /**
     * 0x01 means not on the positive side of edge 3, and 0x02 means on it.
     */
    public static final int nearEdgeCode(int x, int z){
        if(!Geometry.isOnPositiveSide(x,z,nearOriginX,nearOriginZ,nearNormalX,nearNormalZ))
            return 0x01;
        else return 0x02;
    }
    
    /**
     * Returns the first edge the point fails: 0x08 for edge 1, 0x10 for edge 2, or 0x20 when it
     * passes both.
     */
    public static final int sideEdgeCode(int x, int z){
        if(!Geometry.isOnPositiveSide(x,z,leftOriginX,leftOriginZ,leftNormalX,leftNormalZ))
            return 0x08;
        else if(!Geometry.isOnPositiveSide(x,z,rightOriginX,rightOriginZ,rightNormalX,rightNormalZ))
            return 0x10;
        else return 0x20;
    }
    
    /**
     * True when all four box corners fail the same edge, so the whole box lies outside it. Codes
     * 0x20 and 0x02 mean a passing point and never count as outside.
     */
    public static final boolean allOnSameSide(int minX, int minZ, int maxX, int maxZ){
        int edge;
        if((edge = sideEdgeCode(minX,minZ)) != 0x20)
            if(sideEdgeCode(minX,maxZ) == edge)
                if(sideEdgeCode(maxX,minZ) == edge)
                    if(sideEdgeCode(maxX,maxZ) == edge)
                        return true;
        if((edge = nearEdgeCode(minX,minZ)) != 0x02)
            if(nearEdgeCode(minX,maxZ) == edge)
                if(nearEdgeCode(maxX,minZ) == edge)
                    if(nearEdgeCode(maxX,maxZ) == edge)
                        return true;
        return false;
    }
}
