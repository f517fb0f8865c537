/*
 * Loads up to three sprite sheets from resources and draws single frames from them. loadSheetIndex
 * maps a resource id to a slot and reads a tag int. Only when the tag matches does it read the
 * frame count, the key list, the frame size and the image bytes, and it hands those bytes to
 * SpriteBank. drawFrameWithFlags turns a frame and a key into a source cell of that image, and it
 * draws nothing for a slot whose tag did not match.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

abstract class SpriteSheet {
    /**
     * Four values per slot in strides of 3: tag at slot, frame width at slot + 3, frame height at
     * slot + 6, and frames per block at slot + 9.
     */
    private static final int[] headerValues = new int[12];
    private static final short[][] sheetData = new short[3][];
    private static final int[][] frameOffsets = new int[3][];
    private static final int[] decoderHandles = new int[3];
    
    private static final void readSheet(int sheetIndex, InputStream in) throws IOException {
        DataInputStream dis = new DataInputStream(in);
        // count is the number of frames in one block, used as the block stride when drawing.
        int count = dis.readUnsignedShort();
        headerValues[sheetIndex + 9] = count;
        sheetData[sheetIndex] = new short[count];
        dis.readInt();
        // These keys are matched against the draw flags by findFrameIndex to pick a block of
        // frames.
        frameOffsets[sheetIndex] = new int[dis.readUnsignedShort()];
        for (int i = 0; i < frameOffsets[sheetIndex].length; i++) {
            frameOffsets[sheetIndex][i] = dis.readInt();
        }
        dis.readInt();
        headerValues[sheetIndex + 3] = dis.readUnsignedShort();
        headerValues[sheetIndex + 6] = dis.readUnsignedShort();
        // A length-prefixed image follows, and SpriteBank's handle for it is kept per slot.
        byte[] imgData = new byte[dis.readInt()];
        dis.readFully(imgData);
        decoderHandles[sheetIndex] = SpriteBank.loadBytes(imgData, 0, imgData.length);
    }
    
    /**
     * The scan runs downward, so with duplicate keys the highest index wins. An unmatched key
     * falls back to block 0.
     */
    private static final int findFrameIndex(int sheetIndex, int key) {
        for (int i = frameOffsets[sheetIndex].length; --i >= 0; ) {
            if (frameOffsets[sheetIndex][i] == key) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Exceptions are swallowed.
     */
    private static final void loadSheet(int sheetIndex, int resourceId) {
        try {
            InputStream in = Resources.openResource(resourceId);
            headerValues[sheetIndex + 0] = ClipMath.readInt(in);
            if (headerValues[sheetIndex + 0] == 1414746194) {
                readSheet(sheetIndex, in);
            }
            in.close();
        } catch (Exception e) {
            /* Ignore exceptions */
        }
    }
    
   public static final int loadSheetIndex(int resourceId){
       // Resource ids 24 to 26 map to slots 0 to 2.
       int index = resourceId - 24;
       loadSheet(index,resourceId);
       return index;
   }
    
    public static final void drawFrame(int sheetIndex, Graphics g, int frame, int x, int y) {
        drawFrameWithFlags(sheetIndex, g, frame, x, y, 0);
    }
    
    public static final void drawFrameWithFlags(int sheetIndex, Graphics g, int frame, int x, int y, int flags) {
        if (headerValues[sheetIndex + 0] == 1414746194) {
            int frameWidth = headerValues[sheetIndex + 3];
            int frameHeight = headerValues[sheetIndex + 6];
            int frameCount = headerValues[sheetIndex + 9];
            // frame counts within a block of frameCount frames. For example, an image 64 wide
            // with frame width 16 holds 4 frames per row, so offset 6 reads row 1, column 2, at
            // source (32, 16).
            int offset = frame + findFrameIndex(sheetIndex, flags) * frameCount;
            int framesPerRow = SpriteBank.getWidth(decoderHandles[sheetIndex]) / frameWidth;
            int row = offset / framesPerRow;
            int column = offset % framesPerRow;
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4), so x and y give the top-left
            // corner. flags serves both as the block key and as the transform passed to
            // SpriteBank.
            SpriteBank.drawTransformed(decoderHandles[sheetIndex], g, column * frameWidth, row * frameHeight, frameWidth, frameHeight, flags, x, y, 20);
        }
    }
    
    public static final int getFrameWidth(int sheetIndex) { return headerValues[sheetIndex + 3]; }
    
    public static final int getFrameHeight(int sheetIndex) { return headerValues[sheetIndex + 6]; }
    
}
