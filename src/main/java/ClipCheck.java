abstract class ClipCheck {
    /**
     * Builds three world-space lines from the inverse view matrix for cheap 2D rejection. In the
     * direction inputs, 65536 is one unit.
     */
    public static final void computeEdges(int head, int tail) {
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
        // The z slope shrinks as head grows. Head 0 gives 0xB333, and head 120 gives 0xB333 -
        // 0x16666 = -0xB333.
        MatrixMath.input[2] = 0xB333 - (head*0x16666)/120;
        MatrixMath.transformDirection(MatrixMath.input, CameraTransform.inverseViewMatrix, MatrixMath.output);
        leftNormalX = MatrixMath.output[0];
        leftNormalZ = MatrixMath.output[2];
        MatrixMath.input[0] = -65536;
        MatrixMath.input[2] = -0xB333 + (tail*0x16666)/120;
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
     * 0x01 means not on the positive side of the near edge, and 0x02 means on it.
     */
    public static final int nearEdgeCode(int x, int z){
        if(!Geometry.isOnPositiveSide(x,z,nearOriginX,nearOriginZ,nearNormalX,nearNormalZ))
            return 0x01;
        else return 0x02;
    }
    
    /**
     * Returns the first edge the point fails: 0x08 for the left edge, 0x10 for the right edge, or
     * 0x20 when it passes both.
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
        int code = sideEdgeCode(minX,minZ);
        if(code != 0x20)
            if(sideEdgeCode(minX,maxZ) == code)
                if(sideEdgeCode(maxX,minZ) == code)
                    if(sideEdgeCode(maxX,maxZ) == code)
                        return true;
        code = nearEdgeCode(minX,minZ);
        if(code != 0x02)
            if(nearEdgeCode(minX,maxZ) == code)
                if(nearEdgeCode(maxX,minZ) == code)
                    if(nearEdgeCode(maxX,maxZ) == code)
                        return true;
        return false;
    }
}
