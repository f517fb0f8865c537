import javax.microedition.lcdui.Graphics;

/**
 * Up to 8 slots, each with two soft-key commands and an optional bound screen handle; -1 means
 * none. overlayShown is shared by all slots.
 */
abstract class OverlayLayers {

	private static int[][] softKeyCommands = new int[ 8 ][ 2 ];
	private static boolean overlayShown;
	private static int[] slotHandles = new int[ 8 ];

	/**
	 * The index from allocSlot must be below 8 to fit the fixed arrays.
	 */
	public static final int allocateSlot( int screenId ) {
		int slotId = SlotDispatcher.allocSlot( 3 );
		softKeyCommands[ slotId ][ 1 ] = -1;
		softKeyCommands[ slotId ][ 0 ] = -1;
		slotHandles[ slotId ] = -1;
		SlotDispatcher.screenIds[ slotId ] = screenId;
		overlayShown = true;
		return slotId;
	}

	public static final void releaseSlot( int slotId ) {
		if( slotHandles[ slotId ] != -1 ) {
			SlotDispatcher.freeSlot( slotHandles[ slotId ] );
			slotHandles[ slotId ] = -1;
		}
	}

	/**
	 * slotId is ignored because the flag is global.
	 */
	public static final void setOverlayShown( int slotId, boolean state ) {
		overlayShown = state;
	}

	public static final boolean getOverlayShown() {
		return overlayShown;
	}

	public static final void paintSlot( int slotId, Graphics g ) {
		MenuLayout.drawPattern( g );
		if( slotHandles[ slotId ] != -1 )
			SlotDispatcher.paintSlot( slotHandles[ slotId ], g );
		if( overlayShown ) {
			MenuLayout.drawTopBar( g );
			MenuLayout.drawIcon( g );
		}
		if( softKeyCommands[ slotId ][ 0 ] != -1 )
			MenuLayout.drawBadge( g, softKeyCommands[ slotId ][ 0 ], 4 );
		if( softKeyCommands[ slotId ][ 1 ] != -1 )
			MenuLayout.drawBadge( g, softKeyCommands[ slotId ][ 1 ], 8 );
	}

	public static final void updateSlot( int slotId, int keyCode ) {
		if( ScreenEffect.isActive() )
			return;
		// The FIRE key bit 16 goes to soft key 0 when no screen is bound or the bound screen's type
		// is 4 or higher.
		if( GameCanvas.toKeyBit( keyCode ) == 16 && ( slotHandles[ slotId ] == -1 || SlotDispatcher.typeOf( slotHandles[ slotId ] ) >= 4 ) ) {
			dispatchInput( slotId, 0 );
			return;
		}
		if( slotHandles[ slotId ] != -1 )
			SlotDispatcher.sendKeyPress( slotHandles[ slotId ], keyCode );
	}

	public static final void setSoftKeyCommand( int slotId, int softKey, int command ) {
		softKeyCommands[ slotId ][ softKey ] = command;
	}

	public static final void tickSlot( int slotId ) {
		if( slotHandles[ slotId ] != -1 )
			SlotDispatcher.tickSlot( slotHandles[ slotId ] );
	}

	/**
	 * Always returns true. The bound screen sees the input first, and the slot's command for
	 * softKey is used only if the screen's query returns false.
	 */
	public static final boolean dispatchInput( int slotId, int softKey ) {
		if( ScreenEffect.isActive() )
			return true;
		if( slotHandles[ slotId ] != -1 && SlotDispatcher.querySlot( slotHandles[ slotId ], softKey ) )
			return true;
		if( softKeyCommands[ slotId ][ softKey ] != -1 )
			SlotDispatcher.sendToSlot( slotId, softKeyCommands[ slotId ][ softKey ] );
		return true;
	}

	/**
	 * Any previous handle is freed before the new one replaces it.
	 */
	public static final void bindSlot( int slotId, int handle ) {
		if( slotHandles[ slotId ] != -1 ) {
			SlotDispatcher.freeSlot( slotHandles[ slotId ] );
			slotHandles[ slotId ] = -1;
		}
		slotHandles[ slotId ] = handle;
	}
}
