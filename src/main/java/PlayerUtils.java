abstract class PlayerUtils {

    private static Player currentPlayer;

    /**
     * This must be called before getCommandFlags, which reads the stored player without a null
     * check.
     */
    public static final void setCurrentPlayer(Player player) {
        currentPlayer = player;
    }

    // Translates the pressed keys into command flags for the controlled entity
    public static final int getCommandFlags() {
        int flags = 0;
        // With a facing tile, flags start at 512 if its shape has bit 0x8000 set and 0x2000 clear
        // (40960 = 0xA000), or if key bit 16 is held. These assign rather than OR, but nothing is
        // set before them.
        if (currentPlayer.getControlledBody().facingTile != -1) {
            if ((WallTable.tileShapes[currentPlayer.getControlledBody().facingTile] & 40960) == 32768) 
                flags = 512;
            if ((GameCanvas.keyState & 16) != 0) 
                flags = 512;
        }
        // 256 needs key bit 16 together with either no facing tile or a facing tile that has 0x8000
        // or 0x2000 set.
        if ((currentPlayer.getControlledBody().facingTile == -1 || (WallTable.tileShapes[currentPlayer.getControlledBody().facingTile] & 40960) != 0) && (GameCanvas.keyState & 16) != 0) 
            flags |= 256;
        if ((GameCanvas.keyState & 2048) != 0) 
            flags |= 2048;
        if ((GameCanvas.keyState & 4) != 0) 
            flags |= 64;
        if ((GameCanvas.keyState & 8) != 0) 
            flags |= 128;
        if ((GameCanvas.keyState & 1) != 0) 
            flags |= 1;
        if ((GameCanvas.keyState & 2) != 0) 
            flags |= 2;
        if ((GameCanvas.keyState & 32) != 0) 
            flags |= 4;
        if ((GameCanvas.keyState & 64) != 0) 
            flags |= 8;
        if ((GameCanvas.keyState & 128) != 0) 
            flags |= 16;
        if ((GameCanvas.keyState & 256) != 0) 
            flags |= 32;
        return flags;
    }

    public static final void onKeyPressed(int key) {
    }

    public static final void onKeyReleased(int key) {
    }
}
