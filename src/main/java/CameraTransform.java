/**
 * Keeps the camera's position and yaw and turns them into matrices and clip edges. updateCamera
 * finds the leaf under the camera's x and z and builds viewMatrix as a rotation by -yaw, with
 * slots 9 to 11 holding the negated, rotated position. It builds inverseViewMatrix as a rotation
 * by yaw plus the raw position, then calls ClipCheck.computeEdges. isOnRightSide tests the camera,
 * cut to whole units, against a line through two points by a cross product.
 */
abstract class CameraTransform {
    public static final int[] position = new int[3];

    public static int yaw;

    public static int pitch;

    public static int cameraLeaf;

    public static final int[] viewMatrix = new int[12];

    public static final int[] inverseViewMatrix = new int[12];

    public static final void onResize(int screenW, int screenH) {
    }

    private static final void buildMatrices() {
        MatrixMath.setRotation(viewMatrix, -yaw);
        viewMatrix[9] = FixedMath.multiply(-position[0], viewMatrix[0]) - FixedMath.multiply(position[2], viewMatrix[6]);
        viewMatrix[10] = -position[1];
        viewMatrix[11] = FixedMath.multiply(-position[0], viewMatrix[2]) - FixedMath.multiply(position[2], viewMatrix[8]);
        MatrixMath.setRotation(inverseViewMatrix, yaw);
        inverseViewMatrix[9] = position[0];
        inverseViewMatrix[10] = position[1];
        inverseViewMatrix[11] = position[2];
    }

    public static final void updateCamera() {
        cameraLeaf = ResourceLoader.findLeaf(position[0], position[2]);
        buildMatrices();
        ClipCheck.computeEdges(0, 120);
    }

    public static final boolean isOnRightSide(int x1, int z1, int x2, int z2) {
        if (((position[0] >> 12) - x1) * (z1 - z2) > ((z1 - (position[2] >> 12)) * (x2 - x1))) {
            return true;
        }
        return false;
    }
}
