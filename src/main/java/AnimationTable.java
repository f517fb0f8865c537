abstract class AnimationTable {

    // Per slot: a (frame count, first frame) pair per animation, and the frames
    private static final short[][] shortTables = new short[3][];
    private static final byte[][] byteTables = new byte[3][];

    // Load animation table data from a resource stream
    private static final void readTable(int index, java.io.InputStream in) throws java.io.IOException {
        java.io.DataInputStream dis = new java.io.DataInputStream(in);
        shortTables[index] = new short[dis.readUnsignedShort() << 1];
        byteTables[index] = new byte[dis.readUnsignedShort()];
        for(int i = 0; i < shortTables[index].length; i++) {
            shortTables[index][i] = (short)dis.readUnsignedShort();
        }
        dis.readFully(byteTables[index]);
    }

    // Load animation table from resource file
    private static final void loadTable(int index, int resId){
        // A failed load is ignored. The slot is left null, so the next ensureTable call tries
        // again, and the stream is closed either way.
        java.io.InputStream in = null;
        try {
            in = Resources.openResource(resId);
            readTable(index, in);
        } catch (Exception ex){
            shortTables[index] = null;
        }
        try {
            in.close();
        } catch (Exception ex){}
    }

    // Frame count of animation anim: shortTables[index][anim*2]
    public static final int getFrameCount(int index, int anim){
        return shortTables[index][anim<<1];
    }

    // Frame at offset in animation anim: byteTables[index][shortTables[index][anim*2+1] + offset]
    public static final int getFrame(int index, int anim, int offset){
        return byteTables[index][shortTables[index][(anim<<1)+1] + offset];
    }

    // Ensure table is loaded, return index
    public static final int ensureTable(int resId){
        // Resource ids 41 to 43 map to slots 0 to 2.
        int index = resId - 41;
        if(shortTables[index] == null) loadTable(index, resId);
        return index;
    }

}
