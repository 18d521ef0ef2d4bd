/*
 * A full-screen map canvas that runs its own frame loop on a thread created in start. About every
 * 40 ms the loop scrolls the view while direction keys are held and applies zoom changes and
 * relocation requests. It then drops cached tiles outside the visible window and fills a 5x5 slot
 * grid from imageCache, working outward from the centre tile. Missing tiles are queued and handed
 * in groups of up to three to TileDownloader threads. After that it draws tiles, map objects and
 * the parent's overlay layers. The pieces share static state: scroll offsets, the centre tile
 * position, the cache and the tileLoadingHeld flag, which MapRenderer, MoveTask and the key
 * handlers also read or set. When the view sits on the account's saved position, the visible tiles
 * are saved as a snapshot to a record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Passing false to the GameCanvas constructor keeps key events enabled, so keyPressed and
 * keyReleased are called. The class also serves as the Runnable of the loop thread.
 */
public final class LocationService extends GameCanvas implements Runnable {
	
	/**
	 * Slots indexed [x][y], each 128 px square when drawn. Empty slots hold the shared blankTile
	 * rather than null.
	 */
	private static Tile[][] gridImages = null;
	/**
	 * 0 means scrolling mode. In 1 the up and down flags step the zoom selection and render draws
	 * the slider and preview frame. Other values skip both branches.
	 */
	public static int animMode = 0;
	/**
	 * Half the window width in tiles, (gridSize - 1) >> 1: 1 for a 3x3 window and 2 for a 5x5 one.
	 * Only resetImages sets it.
	 */
	private static int gridPadding;
	/**
	 * Scroll offsets in pixels, measured from the top-left corner of MapRenderer.currentView. A
	 * tile is 128 px (<< 7), so 64,64 is the middle of that tile.
	 */
	public static int screenOffsetX = 64;
	public static int screenOffsetY = 64;
	/**
	 * Loop condition of run. stop clears it, and the thread ends after finishing its current
	 * frame.
	 */
	public static boolean isRunning = false;
	public static boolean threadPaused = false;
	
	// scroll speed in pixels per frame, raised the longer a direction key is held
	private static int scrollStep = 4;
	private static int keyHeldFrames = 0;
	/**
	 * Last tile index on each axis at the current zoom, (1 << zoom) - 1. Tiles are queued only
	 * within 0..maxIndex.
	 */
	public static int maxIndex;
	
	/**
	 * Tile coordinates (x, y) under the view centre. In scrolling mode each frame replaces the
	 * array with the result of pixelToTile.
	 */
	private static int[] tilePos = new int[2];
	/**
	 * Updated per axis only when that axis of tilePos changes. resetImages sets both to -1 so the
	 * next grid walk treats the position as moved and queues uncached tiles.
	 */
	private static int[] prevTilePos = new int[2];
	/**
	 * Scratch indices and draw positions shared by the grid walk in run and the draw loops in
	 * render.
	 */
	private static int gridXIdx = 0;
	private static int gridYIdx = 0;
	private static int drawX = 0;
	private static int drawY = 0;
	
	/**
	 * Window width in tiles: 3, or 5 when AppStore.tileBuffer is set (see rebuildCache).
	 */
	private static int gridSize = 3;
	/**
	 * Fixed side length of gridImages, and of the draw loops in render.
	 */
	private static int MAX_GRID_SIZE = 5;
	/**
	 * Cache size above which run starts evicting tiles outside the window: 9 for a 3x3 window, 25
	 * for 5x5.
	 */
	private static int MAX_TILE_CACHE_SIZE = 9;
	/**
	 * Keys come from MapRenderer.formatKey, and eviction reads x between the first character and
	 * 'y' and y between 'y' and 'z'. Initial capacity is (9 + 3) * 1.33 + 1, which truncates to
	 * 16.
	 */
	public static Hashtable imageCache = new Hashtable((int) ((MAX_TILE_CACHE_SIZE + gridSize) * 1.33) + 1);
	
	/**
	 * The centre tile always lands in slot 2 of the 5x5 gridImages array, because centerIdx +
	 * gridPadding is 1 + 1 for a 3x3 window and 0 + 2 for a 5x5 window. render draws all 25 slots, so
	 * slots outside the window keep the placeholder.
	 */
	private static int centerIdx = 1;
	
	/**
	 * Owning canvas. render reads its alert, popup, overlay, subScreen and progress layers, and
	 * the key handlers route keys to them.
	 */
	private MainCanvas parentRef;
	private Graphics g = getGraphics();
	/**
	 * Monitor that the loop waits on after each frame. resume notifies it to end a paused wait.
	 */
	private final Object loopLock = new Object();
	private Thread mainThread;

	/**
	 * Screen centre taken from Layout, refreshed by refreshView. Tile and object draw positions
	 * are offsets from it.
	 */
	private int midX;
	private int midY;

	/**
	 * Placeholder tile built from Images.blankMap, shared by every empty grid slot.
	 */
	private Tile blankTile;
	
	/**
	 * While true, run skips cache eviction, the grid walk, the tile queue and loader spawning. It
	 * is set by stop, by the fast-scroll stage and before a MoveTask. It is cleared by start, by
	 * keyReleased once no direction key is held, and by resumeTileLoading.
	 */
	private static boolean tileLoadingHeld = false;
	/**
	 * Request flag set by setTarget and consumed at the start of the next frame's relocation step.
	 */
	private static boolean relocate = false;
	
	private static double destinationLon;
	private static double destinationLat;
	
	/**
	 * Account position the marker was last moved to, so the pixel conversion runs only when the
	 * position changes.
	 */
	private double lastAccountLat;
	private double lastAccountLon;
	
	/**
	 * Numbers the next record of the current snapshot. It starts at 1, so saveTile writes records
	 * while it is 1..tileLimit, which is tileLimit records in all.
	 */
	private static int saveTileCount = 1;
	/**
	 * True once a snapshot reached tileLimit tiles for savedZ. setSavedClean lets other code reset
	 * it.
	 */
	private static boolean savedClean;
	/**
	 * Decided at the end of one frame's tile pass and acted on in the next.
	 */
	private static boolean saveTilesNow = false;
	/**
	 * Zoom of the most recently saved tile, or -1 before any save. The relocation step compares it
	 * with the current zoom.
	 */
	public static int savedZ = -1;
	
	/**
	 * Direction flags set by keyPressed and cleared by keyReleased or clearKeys. In scrolling mode
	 * up beats down and right beats left. In zoom mode repeatKeys consumes up and down.
	 */
	private boolean handleDownKey = false;
	private boolean handleUpKey = false;
	private boolean handleRightKey = false;
	private boolean handleLeftKey = false;

	/**
	 * Fills all 25 slots with one shared blankTile. Any exception is swallowed, which leaves the
	 * fields after it unset.
	 */
	public LocationService(MainCanvas parent) {
		super(false);
		
		try {
			parentRef = parent;
			
			midX = Layout.centerX;
			midY = Layout.centerY;
			
			gridImages = new Tile[MAX_GRID_SIZE][MAX_GRID_SIZE];
			blankTile = new Tile(Images.blankMap);
			for (int i = 0; i < MAX_GRID_SIZE; i++) {
				for (int j = 0; j < MAX_GRID_SIZE; j++) {
					gridImages[i][j] = blankTile;
				}
			}
		} catch (Exception e) { }
	}

	/**
	 * Passes size changes on to the owning canvas once it is set.
	 */
	protected final void sizeChanged(int width, int height) {
		if (parentRef != null) {
			parentRef.sizeChanged(width, height);
		}
	}
	
	/**
	 * Removes the whole snapshot store. The counter is reset only after the deletion succeeds, so
	 * a failed delete leaves it as it was.
	 */
	private static void deleteSavedTiles() {
		try {
			RecordStore.deleteRecordStore("Nulaz_TILES");
			saveTileCount = 1;
		} catch (Exception e) { }
	}
	
	/**
	 * Appends one record per call while the snapshot limit allows it. Tiles without raw image data
	 * are skipped. On InvalidRecordIDException the same write is tried once more. The counter and
	 * savedZ change only after a successful write.
	 */
	private static void saveTile(Tile tile) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		if (saveTileCount > Layout.tileLimit) {
			return;
		}
		if (tile.data == null) {
			return;
		}
		
		RecordStore store = null;
		try {
			// Opens the store with create-if-missing set, private authorisation mode and write
			// access.
			store = RecordStore.openRecordStore("Nulaz_TILES", true, 0, true);
			
			// record layout: 3 ints, 4 doubles (44 bytes), then the image data
			dos.writeInt(tile.x);
			dos.writeInt(tile.y);
			dos.writeInt(tile.z);
			dos.writeDouble(tile.lonSpan);
			dos.writeDouble(tile.latSpan);
			dos.writeDouble(tile.west);
			dos.writeDouble(tile.north);
			dos.write(tile.data);
			dos.flush();
			
			try {
				AppStore.writeRecord(store, baos.toByteArray(), baos.size(), -1);
			} catch (InvalidRecordIDException e) {
				AppStore.writeRecord(store, baos.toByteArray(), baos.size(), -1);
			}
			
			saveTileCount++;
			store.closeRecordStore();
			savedZ = tile.z;
		} catch (Exception e) {
			// a failed write still closes the store, which deleteSavedTiles could not delete open
			try { if (store != null) store.closeRecordStore(); } catch (Exception ce) { }
		}
	}
	
	/**
	 * Reverses saveTile: the 44-byte header is 3 ints of 4 bytes plus 4 doubles of 8, and the
	 * remaining bytes are the image. It never returns null. On any failure, such as a missing
	 * record, a record shorter than 44 bytes or undecodable image bytes, data and image are null
	 * while any header fields already read stay set.
	 */
	public static Tile loadTile(int recordId, RecordStore store) {
		
		Tile newTile = new Tile();
		
		try {
			byte[] rec = store.getRecord(recordId);
			byte[] buf = new byte[rec.length - 44];
			
			ByteArrayInputStream bais = new ByteArrayInputStream(rec);
			DataInputStream dis = new DataInputStream(bais);
			
			newTile.x      = dis.readInt();
			newTile.y      = dis.readInt();
			newTile.z      = dis.readInt();
			newTile.lonSpan   = dis.readDouble();
			newTile.latSpan    = dis.readDouble();
			newTile.west  = dis.readDouble();
			newTile.north = dis.readDouble();
			dis.readFully(buf);
			
			newTile.data = buf;
			newTile.image = Image.createImage(buf, 0, buf.length);
			
		} catch (Exception e) {
			newTile.data = null;
			newTile.image = null;
		}
		
		return newTile;
		
	}
	
	/**
	 * rebuildCache runs first so gridSize, cache and grid match the current settings before the
	 * thread draws. PollTask is asked to reload users, locations and friends. A new loop thread is
	 * created on every call.
	 */
	public final void start() {
		
		try {
			rebuildCache();
			setFullScreenMode(true);
			isRunning = true;
			tileLoadingHeld = false;
			
			PollTask.reloadUsers = true;
			PollTask.reloadLocations = true;
			PollTask.reloadFriends = true;
			
			mainThread = new Thread(this);
			mainThread.start();
			
		} catch (Exception e) { }
	}

	/**
	 * Clears the keys and holds loading before ending the loop, then empties the queue, cancels
	 * loaders and empties the cache.
	 */
	public final void stop() {
		
		clearKeys();
		tileLoadingHeld = true;
		isRunning = false;
		
		clearAll();
		
	}

	/**
	 * Each pass: key scrolling or zoom keys, zoom change, relocation, cache and tile work, GPS
	 * marker, nearby filter, render, centre update, then a wait of up to 40 ms.
	 */
	public final void run() {

		while (isRunning) {
			
			switch (animMode) {
			
				case 0:
					
					// With no direction key held the acceleration restarts, so the next press
					// scrolls 4 px per frame again.
					if (!handleDownKey && !handleUpKey && !handleLeftKey
							&& !handleRightKey) {
						keyHeldFrames = 0;
						scrollStep = 4;
						break;
					}
					
					// keyHeldFrames counts the frames a direction key has been held, at about 40 ms
					// per frame. The scroll step rises from 4 to 8, 16, 24 and then 48 pixels per
					// frame.
					keyHeldFrames++;
					// The step changes only on these exact frame counts and keeps its value
					// between them. For example frames 3 to 23 move 8 px each, 21 × 8 = 168 px.
					switch (keyHeldFrames) {
						
						case 3:
							scrollStep = 8;
							break;
							
						case 24:
							scrollStep = 16;
							break;
							
						case 48:
							scrollStep = 24;
							break;
							
						// At frame 92 (about 3.7 s) the queue and the loaders are dropped.
						// tileLoadingHeld then stops all tile loading until every direction key is
						// released (see keyReleased).
						case 92:
							scrollStep = 48;
							
							clearTileQueue();
							stopTileLoaders();
							
							tileLoadingHeld = true;
							break;
							
						default:
							break;
					}
					
					// Clamps only while the centre is in row 0: the offset cannot go above the top
					// edge of row 0, which is -(currentView.y × 128) relative to currentView.
					// Clearing handleDownKey makes up win when both are held, and a held down key
					// stays ignored until pressed again.
					if (handleUpKey) {
						
						screenOffsetY -= scrollStep;
						
						if ((tilePos[1] == 0)
								&& (screenOffsetY < -(MapRenderer.currentView.y << 7))) {
							screenOffsetY = -(MapRenderer.currentView.y << 7);
						}
						
						handleDownKey = false;
					}
					
					if (handleDownKey) {
						screenOffsetY += scrollStep;
						
						// In the last row the offset stops one pixel short of the bottom edge of
						// row maxIndex. For example, zoom 2 gives maxIndex 3, and with
						// currentView.y 1 the limit is (3 - 1 + 1) × 128 - 1 = 383.
						if (tilePos[1] == maxIndex) {
							if (screenOffsetY >= (((maxIndex - MapRenderer.currentView.y) + 1) << 7)) {
								screenOffsetY = (((maxIndex - MapRenderer.currentView.y) + 1) << 7) - 1;
							}
						}
						
						handleUpKey = false;
					}
					
					if (handleRightKey) {
						
						// Right is handled before left and clears handleLeftKey, so right wins
						// when both are held. The clamps mirror the vertical ones.
						screenOffsetX += scrollStep;
						
						if (tilePos[0] == maxIndex) {
							if (screenOffsetX >= (((maxIndex - MapRenderer.currentView.x) + 1) << 7)) {
								screenOffsetX = (((maxIndex - MapRenderer.currentView.x) + 1) << 7) - 1;
							}
						}
						
						handleLeftKey = false;
					}
					
					if (handleLeftKey) {
						
						screenOffsetX -= scrollStep;
						
						if ((tilePos[0] == 0)
								&& (screenOffsetX < -(MapRenderer.currentView.x << 7))) {
							screenOffsetX = -(MapRenderer.currentView.x << 7);
						}
						
						handleRightKey = false;
					}
					
					// prevTilePos records the old value only for an axis that changed, so a
					// horizontal move keeps the previous row.
					int[] centerPos = MapRenderer.pixelToTile(screenOffsetX,
							screenOffsetY);
					if (centerPos[0] != tilePos[0]) {
						prevTilePos[0] = tilePos[0];
					}
					if (centerPos[1] != tilePos[1]) {
						prevTilePos[1] = tilePos[1];
					}
					tilePos = centerPos;
					break;
					
				case 1:
					repeatKeys();
					break;
					
				default:
					break;
			}
			
			// pushPositionToWorld runs before zoomLevel changes, while the offsets still refer to
			// the old zoom's currentView. resetImages then recentres on that same latitude and
			// longitude at the new zoom. Settings are saved only when autoZoom is on.
			if (MapRenderer.levelChanged) {
				
				MapRenderer.levelChanged = false;
				animMode = 0;
				
				if (MapRenderer.selectedIndex != MapRenderer.zoomLevel) {
					
					pushPositionToWorld();
					
					MapRenderer.zoomLevel = MapRenderer.selectedIndex;
					
					if (AppStore.autoZoom) {
						AppStore.saveSettings();
					}
					
					clearAll();
					resetImages();
					
				}
			}
			
			// Queued and loading tiles belong to the old area, so they are dropped before the
			// centre moves. imageCache is left as it is.
			if (relocate) {
				
				relocate = false;
				clearTileQueue();
				stopTileLoaders();
				
				// The poll's thread sets the centre from the view (pushPositionToWorld): not from the
				// old view while the new one is being made, or the map would stay where it was.
				synchronized (LocationService.class) {
					MapRenderer.centerLat = destinationLat;
					MapRenderer.centerLon = destinationLon;
				
					resetImages();
				}
				
				// A MoveTask starts only near the account's saved screen position and at the zoom
				// of the saved tiles. tileLoadingHeld is set first, which holds off tile loading.
				if ((Math.abs(AppStore.account.screenX - screenOffsetX) <= 50)
						&& (Math.abs(AppStore.account.screenY - screenOffsetY) <= 50)
						&& (MapRenderer.zoomLevel == savedZ)) {
					
					tileLoadingHeld = true;
					new MoveTask(this).start();
					
				}
				
				// Tells the owning canvas the map moved after the grid has been rebuilt.
				parentRef.notifyMapMoved();
				
			}
			
			if (AppStore.showImages) {
				
				// Eviction runs only once the cache exceeds its limit. The kept window is tilePos
				// ± gridPadding: for tilePos (10, 7) and padding 1, tiles with x 9..11 and y 6..8
				// stay.
				if (imageCache.size() > MAX_TILE_CACHE_SIZE && !tileLoadingHeld) {
					
					Enumeration keys = imageCache.keys();
					
					int upperY = tilePos[1] + gridPadding;
					int lowerY = tilePos[1] - gridPadding;
					int lowerX = tilePos[0] - gridPadding;
					int upperX = tilePos[0] + gridPadding;
					
					// drop cached tiles that lie outside the visible grid
					while (keys.hasMoreElements()) {
						
						String aKey = (String) keys.nextElement();
						
						int[] imagePos = new int[2];
						
						int yIdx = aKey.indexOf('y');
						int zIdx = aKey.indexOf('z');
						
						imagePos[0] = Integer.parseInt(aKey.substring(1, yIdx));
						imagePos[1] = Integer.parseInt(aKey.substring(yIdx + 1, zIdx));
						
						if (imagePos[0] >= lowerX && imagePos[0] <= upperX
								&& imagePos[1] >= lowerY && imagePos[1] <= upperY) {
							continue;
						}
						
						imageCache.remove(aKey);
					}
					
					// Asks for a collection after the dropped tiles' images are released.
					System.gc();
				}
				
				if (!tileLoadingHeld) {
					
					boolean nearAccount = false;
					boolean atChosenZoom = false;
					int cachedCount = 0;
					
					int upperY = tilePos[1] + gridPadding;
					int lowerY = tilePos[1] - gridPadding;
					int lowerX = tilePos[0] - gridPadding;
					int upperX = tilePos[0] + gridPadding;
					
					// Walks backwards so removing an element does not skip the next one. Queued
					// tiles outside the window are dropped before they reach a loader.
					for (int index = MapRenderer.tiles.size() - 1; index >= 0; index--) {
						Tile pending = (Tile) MapRenderer.tiles.elementAt(index);
						int tileX = pending.x;
						int tileY = pending.y;
						if (tileX < lowerX || tileX > upperX || tileY < lowerY || tileY > upperY) {
							MapRenderer.tiles.removeElementAt(index);
						}
					}
					
					// Running loaders keep their tiles but mark those outside the window not
					// visible. Finished loaders are removed, which frees a slot under
					// spawnTileLoader's limit of three.
					for (int index = MapRenderer.tileGroups.size() - 1; index >= 0; index--) {
						TileDownloader loader = (TileDownloader) MapRenderer.tileGroups.elementAt(index);
						if (loader.isAlive()) {
							for (int t = loader.tileCount - 1; t >= 0; t--) {
								if (loader.tiles[t].x < lowerX || loader.tiles[t].x > upperX
										|| loader.tiles[t].y < lowerY || loader.tiles[t].y > upperY) {
									loader.tiles[t].visible = false;
								}
							}
						} else {
							MapRenderer.tileGroups.removeElementAt(index);
						}
					}
					
					// saveTilesNow comes from the previous frame. The saved tiles are wiped and
					// every cached tile visited below is saved again, up to Layout.tileLimit.
					if (saveTilesNow) {
						deleteSavedTiles();
					}
					
					// walk the grid outward from the center: 0, 1, -1, 2, -2, ...
					gridXIdx = 0;
					gridYIdx = 0;
					
					while (gridXIdx < gridPadding + 1) {
						
						if (gridYIdx == gridPadding + 1) {
							gridYIdx = 0;
							if (gridXIdx > 0) {
								gridXIdx = -gridXIdx;
								continue;
							}
							gridXIdx = 1 - gridXIdx;
							continue;
						}
						
						int gridTileX = tilePos[0] + gridXIdx;
						int gridTileY = tilePos[1] + gridYIdx;
						
						String formattedKey = MapRenderer.formatKey(gridTileX,
								gridTileY, MapRenderer.zoomLevel);
						
						if (imageCache.containsKey(formattedKey)) {
							
							try {
								
								Tile loadedTile = (Tile) imageCache.get(formattedKey);
								
								// A cached tile may hold raw data without a decoded image, so it
								// is decoded here before it is placed in the grid.
								if ((loadedTile.image == null)
										&& (loadedTile.data != null)) {
									loadedTile.image = Image.createImage(loadedTile.data,
											0, loadedTile.data.length);
								}
								
								// Slot index is centerIdx + gridPadding + offset, so the centre is
								// slot 2 and a -1 offset in a 3x3 window gives 1 + 1 - 1 = 1.
								gridImages[centerIdx + gridPadding + gridXIdx][centerIdx
										+ gridPadding + gridYIdx] = loadedTile;
								
								// When the centre tile is a different Tile object, it becomes
								// currentView and the offsets shift by the tile difference × 128,
								// keeping the same world pixel centred. For example, moving from
								// tile x 5 to 6 lowers screenOffsetX by 128.
								if ((gridXIdx == 0)
										&& (gridYIdx == 0)
										&& (loadedTile != MapRenderer.currentView)) {
									
									screenOffsetX += (MapRenderer.currentView.x - loadedTile.x) << 7;
									screenOffsetY += (MapRenderer.currentView.y - loadedTile.y) << 7;
									
									MapRenderer.currentView = loadedTile;
									MapRenderer.updateScreenPositions();
									
								}
								
								if (saveTilesNow) {
									saveTile(loadedTile);
								}
								
								cachedCount++;
								
							} catch (ArrayIndexOutOfBoundsException indexEx) {
								
							} catch (Exception e) {
								
								gridImages[centerIdx + gridPadding + gridXIdx][centerIdx
										+ gridPadding + gridYIdx] = blankTile;
								
								if ((gridTileX >= 0)
										&& (gridTileY >= 0)
										&& (gridTileX <= maxIndex)
										&& (gridTileY <= maxIndex)
										&& (!MapRenderer.hasTile(gridTileX,
												gridTileY,
												MapRenderer.zoomLevel))) {
									System.out.println(">>>>>>>>>>>>>>>>>>>>>> 2 >>>>" + MapRenderer.zoomLevel);
									Tile missing = new Tile(gridTileX, gridTileY,
											MapRenderer.zoomLevel);
									MapRenderer.tiles.addElement(missing);
								}
							}
							
						} else if ((prevTilePos[0] != tilePos[0])
								|| (prevTilePos[1] != tilePos[1])) {
							
							try {
								gridImages[centerIdx + gridPadding + gridXIdx][centerIdx
										+ gridPadding + gridYIdx] = blankTile;
							} catch (ArrayIndexOutOfBoundsException e) {}
							
							if ((gridTileX >= 0) && (gridTileY >= 0)
									&& (gridTileX <= maxIndex)
									&& (gridTileY <= maxIndex)
									&& (!MapRenderer.hasTile(gridTileX,
											gridTileY,
											MapRenderer.zoomLevel))) {
								Tile missing = new Tile(gridTileX, gridTileY,
										MapRenderer.zoomLevel);
								MapRenderer.tiles.addElement(missing);
							}
						}
						
						// Steps the row offset through 0, 1, -1, 2, -2 and then past gridPadding,
						// which resets it and advances the column the same way.
						if (gridYIdx > 0) {
							gridYIdx = -gridYIdx;
							continue;
						}
						gridYIdx = 1 - gridYIdx;
					}
					
					// The snapshot is taken at any zoom under autoZoom, otherwise only at the
					// user's saved zoom.
					if (AppStore.autoZoom || (MapRenderer.zoomLevel == AppStore.savedZoomLevel)) {
						atChosenZoom = true;
					}
					
					// Reaching a chosen zoom that differs from the saved snapshot's zoom marks the
					// snapshot stale, so a new one can be written.
					if (savedZ != MapRenderer.zoomLevel && atChosenZoom) {
						savedClean = false;
					}
					
					if (Math.abs(AppStore.account.screenX - screenOffsetX) <= 5
							&& Math.abs(AppStore.account.screenY - screenOffsetY) <= 5) {
						nearAccount = true;
					}
					
					// A save pass that reached tileLimit marks the snapshot clean for this zoom.
					// That blocks saveTilesNow below, so each snapshot is written once.
					if (saveTilesNow && (cachedCount >= Layout.tileLimit)) {
						savedClean = true;
						savedZ = MapRenderer.zoomLevel;
					}
					
					// A snapshot is requested only when enough tiles are cached, the view is
					// within 5 px of the account's saved screen position, the snapshot is not
					// clean, and autoZoom is set or the zoom equals AppStore.savedZoomLevel.
					if ((cachedCount >= Layout.tileLimit) && nearAccount && !savedClean && atChosenZoom) {
						saveTilesNow = true;
					} else {
						saveTilesNow = false;
					}
					
					// Started after the queue is rebuilt, so the first loader takes the cells
					// nearest the centre, which were queued first.
					spawnTileLoader();
				}
			}

			// With a GPS fix, the last element of visibleObjects is moved to the account's pixel
			// position, and only when latitude or longitude changed since the last move.
			if (AppStore.locationApiPresent && parentRef.locationTracker != null) {
				if (AppStore.gpsFix) {
					Waypoint account = AppStore.account;
					if (account.latitude != lastAccountLat || account.longitude != lastAccountLon) {
						int[] pixelPos = MapRenderer.latLonToPixel(account.longitude, account.latitude);
						MapObject marker = (MapObject) MapRenderer.visibleObjects.lastElement();
						marker.screenX = pixelPos[0];
						marker.screenY = pixelPos[1];
						lastAccountLat = account.latitude;
						lastAccountLon = account.longitude;
					}
				}
			}
			
			// Nearby objects are re-filtered every scrolling frame only while the parent's active
			// layer is 5.
			if ((animMode == 0)
					&& (MainCanvas.activeLayer == 5)) {
				MapRenderer.filterNearby(-1, -1);
			}
			
			render();
			
			// The centre position follows the scroll every frame in scrolling mode. Unlike
			// pushPositionToWorld this does not take the class lock and passes false.
			if (animMode == 0) {
				double[] center = MapRenderer.tileToLatLon(screenOffsetX,
						screenOffsetY, false);
				MapRenderer.centerLon = center[0];
				MapRenderer.centerLat = center[1];
			}
			
			// A paused loop waits without a timeout until resume notifies loopLock. Otherwise the
			// timed wait paces the loop at about one frame per 40 ms plus the frame's work.
			synchronized (loopLock) {
				try {
					if (threadPaused) {
						loopLock.wait();
					} else {
						// Each frame waits up to 40 ms. blinkTime adds up this time and flips
						// AppStore.blinkOn every 600 ms (15 frames), which switches the
						// own-position icon to its blink image in render.
						loopLock.wait(40L);
						MapRenderer.blinkTime += 40;
						if (MapRenderer.blinkTime >= 600) {
							MapRenderer.blinkTime = 0;
							AppStore.blinkOn = !AppStore.blinkOn;
						}
					}
				} catch (InterruptedException e) {}
				
			}
		}
		
	}
	
	/**
	 * The loop blocks at the end of its current frame. Cancelled loaders leave tileGroups once the
	 * loop sees they are no longer alive.
	 */
	public final void pause() {
		
		threadPaused = true;
		stopTileLoaders();
		
	}

	/**
	 * notify must be called while holding loopLock. objectsChanged is set so applyPending
	 * recollects the visible objects right away.
	 */
	public final void resume() {
		
		synchronized (loopLock) {
			
			setFullScreenMode(true);
			MapRenderer.objectsChanged = true;
			threadPaused = false;
			loopLock.notify();
			
			applyPending();
		}
		
	}

	/**
	 * Does nothing while the map loop is stopped, so the request stays pending until both
	 * conditions hold.
	 */
	public static void applyPending() {
		
		if (MapRenderer.objectsChanged && isRunning) {
			MapRenderer.collectVisible();
			MapRenderer.filterNearby(-1, -1);
			// objectsChanged is a one-shot request and is consumed here.
			MapRenderer.objectsChanged = false;
		}
	}

	/**
	 * Redraws at once only when the parent's screenId is 6. Otherwise the next loop frame picks up
	 * the new layout.
	 */
	public final void refreshView() {
		
		midX = Layout.centerX;
		midY = Layout.centerY;
		
		MapRenderer.recalcLayout();
		
		if (parentRef.screenId == 6) {
			render();
		}
		
	}

	/**
	 * Draw order is background, tiles, map objects, then the map decorations, which appear only
	 * when no alert, popup, overlay or subScreen is open. Next come those layers over a tiled
	 * background, the banner, and a flush. Any exception drops the rest of the frame, including
	 * the flush.
	 */
	private void render() {
		
		try {
			// The emulator replaces the off-screen buffer on setFullScreenMode and on a resize, so
			// the Graphics is taken anew for each frame.
			g = getGraphics();
			
			g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
			g.setGrayScale(255);
			g.setColor(0x88C6E8);
			g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);

			// Minus binds tighter than <<, so the whole tile difference is scaled by 128. Slot 0
			// is the row tilePos - 2 in both window sizes. With currentView.y 7, tilePos[1] 7 and
			// offset 64, slot 2's top lands at midY - 256 + 256 - 64 = midY - 64, centring that
			// tile.
			int imageY = midY - (MapRenderer.currentView.y - (tilePos[1] - gridPadding - centerIdx) << 7);
			
			drawX = midX - (MapRenderer.currentView.x - (tilePos[0]
					- gridPadding - centerIdx) << 7);
			
			gridXIdx = 0;
			// All 25 slots are drawn every frame, 128 px apart column by column.
			while (gridXIdx < MAX_GRID_SIZE) {
				
				drawY = imageY;
				
				gridYIdx = 0;
				
				while (gridYIdx < MAX_GRID_SIZE) {
					
					g.drawImage(gridImages[gridXIdx][gridYIdx].image, drawX - screenOffsetX,
							drawY - screenOffsetY, Graphics.LEFT | Graphics.TOP);
					
					drawY += 128;
					gridYIdx++;
				}
				
				drawX += 128;
				gridXIdx++;
			}
			
			// Objects are drawn only above zoom 0, placed at midX/midY plus their screen position
			// minus the scroll. Those more than 10 px outside the screen are skipped.
			if (MapRenderer.zoomLevel > 0) {
				Enumeration objects = MapRenderer.visibleObjects.elements();
				while (objects != null && objects.hasMoreElements()) {
					MapObject item = (MapObject) objects.nextElement();
					drawX = midX + item.screenX - screenOffsetX;
					drawY = midY + item.screenY - screenOffsetY;
					if (drawX > -10 && drawX < Layout.screenWidth + 10 && drawY > -10 && drawY < Layout.screenHeight + 10) {
						// Type 0 blinks via blinkOn. Type 1 adds the limited overlay when privacy
						// > 1, type 2 when privacy > 0. Type 4 uses the colour image of its first
						// feed id if one is loaded, the RSS pin otherwise, and the location pin
						// when it has no feed ids.
						switch (item.type) {
							case 0:
								if (AppStore.blinkOn) {
									g.drawImage(Images.meIconAlt, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								} else {
									g.drawImage(Images.meIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								}
								break;
								
							case 1:
								if (((Waypoint) item).active) {
									g.drawImage(Images.onlineIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								} else {
									g.drawImage(Images.offlineIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								}
								if (((Waypoint) item).privacy > 1) {
									g.drawImage(Images.ltdOverlay, drawX + 1, drawY, Graphics.LEFT | Graphics.VCENTER);
								}
								g.drawImage(Images.friendOverlay, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								break;
								
							case 2:
								g.drawImage(Images.onlineIcon, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								if (((Waypoint) item).privacy > 0) {
									g.drawImage(Images.ltdOverlay, drawX + 1, drawY, Graphics.LEFT | Graphics.VCENTER);
								}
								break;
								
							case 3: {
								int category = ((ItemData) item).category;
								g.drawImage(Images.locationPins[category], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								g.drawImage(Images.friendOverlay, drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								break;
							}
								
							case 4:
								if (((ItemData) item).feedIds.length > 0) {
									if (Images.colorImages.containsKey(((ItemData) item).feedIds[0])) {
										g.drawImage((Image) Images.colorImages.get(((ItemData) item).feedIds[0]), drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
									} else {
										g.drawImage(Images.rssPins[((ItemData) item).category], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
									}
								} else {
									g.drawImage(Images.locationPins[((ItemData) item).category], drawX, drawY, Graphics.HCENTER | Graphics.VCENTER);
								}
								break;
								
							default:
								break;
						}
					}
				}
			}
			
			if (parentRef.alertScreen == null && parentRef.popup == null && parentRef.overlay == null && parentRef.subScreen == null) {

				g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
				
				if (MapRenderer.zoomLevel > 0) {
					// One nearby object gets a bubble with its name. Several get the shared label
					// at the first object's position.
					if (MapRenderer.nearbyObjects.size() == 1) {
						MapObject item = (MapObject) MapRenderer.nearbyObjects.firstElement();
						MapRenderer.drawSelectedBubble(g, item.name, midX + item.screenX - screenOffsetX, midY + item.screenY - screenOffsetY, item, parentRef);
					} else if (MapRenderer.nearbyObjects.size() > 1) {
						MapRenderer.drawBubble(g, Resources.manyObjectsLabel, midX + ((MapObject) MapRenderer.nearbyObjects.firstElement()).screenX - screenOffsetX, midY + ((MapObject) MapRenderer.nearbyObjects.firstElement()).screenY - screenOffsetY);
					}
				}

				if (animMode == 1) {
					MapRenderer.drawZoomSlider(g);
				}
				
				g.drawImage(Images.targetMapIcon, midX, midY, Graphics.HCENTER | Graphics.VCENTER);
				
				if (animMode == 1) {
					
					// preview frame of the selected zoom level against the current one
					int diff = MapRenderer.zoomLevel - MapRenderer.selectedIndex;
					int scaled = 128;
					if (diff > 0) {
						scaled = 128 * (diff + 1);
					} else if (diff < 0) {
						scaled = 128 / (-diff + 1);
					}

					int halfScale = scaled >> 1;
					g.setColor(0x999999);
					g.drawRect(midX - 64, midY - 64, 128, 128);
					g.setColor(0x000000);
					g.drawRect(midX - halfScale, midY - halfScale, scaled, scaled);
					g.setColor(0x666666);
					g.drawLine(midX - halfScale, midY - halfScale, midX - 64, midY - 64);
					g.drawLine(midX + halfScale, midY - halfScale, midX + 64, midY - 64);
					g.drawLine(midX - halfScale, midY + halfScale, midX - 64, midY + 64);
					g.drawLine(midX + halfScale, midY + halfScale, midX + 64, midY + 64);

				}
				
				UiPainter.drawNotice(g);
				MapRenderer.drawLabels(g, false, false);
			}

			// Layers are painted in this order, so a later layer covers an earlier one.
			if (parentRef.subScreen != null) {
				UiPainter.fillTiledBackground(g);
				parentRef.subScreen.paint(g);
			}

			if (parentRef.overlay != null) {
				UiPainter.fillTiledBackground(g);
				parentRef.overlay.paint(g);
			}
			
			if (parentRef.popup != null) {
				UiPainter.fillTiledBackground(g);
				parentRef.popup.paint(g);
			}
			
			if (parentRef.alertScreen != null) {
				UiPainter.fillTiledBackground(g);
				parentRef.alertScreen.paint(g);
			}
			
			if (parentRef.progressScreen != null) {
				UiPainter.fillTiledBackground(g);
				parentRef.progressScreen.paint(g);
			}
			
			// When the banner paints, the labels are redrawn over it, its arrow is added, and any
			// thread waiting on the banner is notified.
			if (parentRef.adBanner.paint(g)) {
				MapRenderer.drawLabels(g, false, false);
				parentRef.adBanner.paintArrow(g);
				synchronized(parentRef.adBanner) {
					parentRef.adBanner.notify();
				}
			}

			flushGraphics();

		} catch (Exception e) { }
	}

	/**
	 * Holds the class lock, the same lock the relocation step takes while it swaps the centre and
	 * rebuilds the view.
	 */
	public static synchronized void pushPositionToWorld() {
		
		double[] center = MapRenderer.tileToLatLon(screenOffsetX,
				screenOffsetY, true);
		MapRenderer.centerLon = center[0];
		MapRenderer.centerLat = center[1];
	}

	/**
	 * Derives the centre tile from centerLat/centerLon at the current zoom. It then rewrites
	 * currentView with that tile's bounds, and only after that sets the scroll offsets from the
	 * centre position and recollects the visible objects.
	 */
	public final void resetImages() {
		
		for (int i = 0; i < MAX_GRID_SIZE; i++) {
			for (int j = 0; j < MAX_GRID_SIZE; j++) {
				gridImages[i][j] = blankTile;
			}
		}
		
		MapRenderer.visibleObjects.removeAllElements();
		
		gridPadding = ((gridSize - 1) >> 1);
		
		prevTilePos[0] = -1;
		prevTilePos[1] = -1;
		
		tilePos = MapRenderer.latLonToTile(MapRenderer.centerLon, MapRenderer.centerLat, MapRenderer.zoomLevel);
		
		screenOffsetX = 64;
		screenOffsetY = 64;
		
		// For example zoom 3 gives tiles 0..7 on each axis.
		maxIndex = (1 << MapRenderer.zoomLevel) - 1;
		
		int tileX = tilePos[0];
		int tileY = tilePos[1];
		
		// bounds of the center tile in degrees (Mercator tiling)
		double horizDegStep = 360.0 / (maxIndex + 1);
		double startX = (-180.0) + tileX * horizDegStep;
		double vertDegStep = (-2.0 / (maxIndex + 1));
		double mercatorY = 1.0 + tileY * vertDegStep;
		
		double latRadians = 2.0 * AppUtil.atan(AppUtil
				.exp((mercatorY + vertDegStep) * Math.PI)) - (Math.PI / 2);
		double minY = latRadians * (180 / Math.PI);
		
		latRadians = 2.0 * AppUtil.atan(AppUtil.exp(mercatorY * Math.PI))
				- (Math.PI / 2);
		double maxY = latRadians * (180 / Math.PI);
		
		double vertDegSpan = maxY - minY;
		
		// A negative width or height is flipped by moving the edge and negating the span.
		if (horizDegStep < 0.0) {
			startX += horizDegStep;
			horizDegStep = -horizDegStep;
		}
		
		if (vertDegSpan < 0.0) {
			maxY += vertDegSpan;
			vertDegSpan = -vertDegSpan;
		}
		
		// Built once with the blank image, then updated in place on later resets, so holders of
		// the reference see the new bounds.
		if (MapRenderer.currentView == null) {
			MapRenderer.currentView = new Tile(Images.blankMap, tileX, tileY, MapRenderer.zoomLevel, horizDegStep, vertDegSpan, startX, maxY);
		} else {
			// The fields are filled in this order: lonSpan gets the width in degrees, latSpan the
			// height, west the west longitude, and north the north latitude. loadTile and saveTile
			// keep the same order.
			MapRenderer.currentView.x = tileX;
			MapRenderer.currentView.y = tileY;
			MapRenderer.currentView.z = MapRenderer.zoomLevel;
			MapRenderer.currentView.lonSpan = horizDegStep;
			MapRenderer.currentView.latSpan = vertDegSpan;
			MapRenderer.currentView.west = startX;
			MapRenderer.currentView.north = maxY;
		}
		
		int[] offset = MapRenderer.latLonToPixel(MapRenderer.centerLon, MapRenderer.centerLat);
		screenOffsetX = offset[0];
		screenOffsetY = offset[1];
		
		MapRenderer.collectVisible();
	}
	
	/**
	 * Chooses a 5x5 window (cache limit 25, centerIdx 0) when tileBuffer is set, otherwise 3x3 (9,
	 * centerIdx 1). A new cache is made only when the size changed, with a capacity of 40 for 5x5
	 * and 16 for 3x3. Otherwise the old one is emptied. resetImages then recomputes gridPadding
	 * from the new gridSize.
	 */
	public final void rebuildCache() {
		
		boolean inited;
		
		if (AppStore.tileBuffer) {
			inited = gridSize != 5;
			if (inited) {
				gridSize = 5;
				MAX_TILE_CACHE_SIZE = 25;
				centerIdx = 0;
			}
		} else {
			inited = gridSize != 3;
			if (inited) {
				gridSize = 3;
				MAX_TILE_CACHE_SIZE = 9;
				centerIdx = 1;
			}
		}
		
		if (inited) {
			imageCache = new Hashtable((int) ((MAX_TILE_CACHE_SIZE + gridSize) * 1.33) + 1);
		} else {
			imageCache.clear();
		}
		
		resetImages();
	}
	
	/**
	 * At most three loaders run at once, each taking up to three tiles from the front of the
	 * queue. With two tiles queued, chunk[2] stays null and chunkSize is 2.
	 */
	private void spawnTileLoader() {
		
		if (!MapRenderer.tiles.isEmpty() && MapRenderer.tileGroups.size() < 3) {
			
			int chunkSize = 0;
			
			Tile[] chunk = new Tile[3];
			
			for (int i = 0; i < 3 && !MapRenderer.tiles.isEmpty(); i++) {
				chunk[i] = (Tile) MapRenderer.tiles.firstElement();
				MapRenderer.tiles.removeElementAt(0);
				chunkSize++;
			}
			
			TileDownloader loader = new TileDownloader(parentRef,
					parentRef.connectionGuard, chunk, chunkSize);
			
			MapRenderer.tileGroups.addElement(loader);
			
			loader.start();
			
		}
	}
	
	private void clearAll() {
		clearTileQueue();
		stopTileLoaders();
		imageCache.clear();
	}

	/**
	 * Cancels each loader but leaves it in tileGroups. run removes it once it is no longer alive.
	 */
	public static void stopTileLoaders() {
		
		if (MapRenderer.tileGroups != null) {
			for (int i = MapRenderer.tileGroups.size() - 1; i >= 0; i--) {
				((TileDownloader) MapRenderer.tileGroups.elementAt(i)).cancel();
			}
		}
	}

	private static void clearTileQueue() {
		
		if (MapRenderer.tiles != null) {
			
			MapRenderer.tiles.removeAllElements();
		}
	}

	/**
	 * Callers pass longitude, then latitude. destinationLon becomes MapRenderer.centerLon.
	 */
	public static void setTarget(double lon, double lat) {
		
		// Only records the request, which run applies on its next frame, so several calls within
		// one frame keep the last target.
		relocate = true;
		destinationLon = lon;
		destinationLat = lat;
		
	}

	public final void keyPressed(int keyCode) {
		
		// Code 53 and game action 8, the pair that also calls interact, first let the banner take
		// the click. Any other key asks the banner to reset its position and logs an event when it
		// did.
		if (keyCode != 53 && this.getGameAction(keyCode) != 8) {
			if (parentRef.adBanner.resetPosition()) {
				Analytics.logEvent("AdvHiddenManually", null);
			}
		} else if (parentRef.adBanner.handleClick()) {
			return;
		}

		// Every key counts as user input, ends the idle state and notifies the parent.
		AppStore.lastInputTime = System.currentTimeMillis();
		
		if (AppStore.userIdle) {
			parentRef.resetIdle();
		}
		
		parentRef.onUserInput();

		// Map keys act only while no alert, popup or subScreen is shown, and each of them returns.
		// Only with one of those layers open does the key go to the routing below.
		if ((parentRef.alertScreen == null) && (parentRef.popup == null) && (parentRef.subScreen == null)) {
			switch (keyCode) {
				case -11:
				case -8:
					parentRef.switchScreen((short) 9);
					return;
					
				case -7:
					parentRef.adBanner.dismiss();
					parentRef.switchScreen((short) 9);
					return;
					
				case -6: {
					short[] mainOptions = { 0, 1, 2, 3, 4, 5, 6, 7 };
					OptionList optionsMenu = new OptionList(this.parentRef, 0,
							mainOptions, null, Resources.optionsTitle);
					this.parentRef.setPopup(optionsMenu);
					return;
				}
					
				// selectedIndex is kept within 1..17 and each press restarts MapRenderer's timer.
				case 35:
				case 114:
					if (MapRenderer.selectedIndex > 1) {
						MapRenderer.selectedIndex--;
					}
					MapRenderer.restartTimer();
					return;
					
				case 42:
				case 121:
					if (MapRenderer.selectedIndex < 17) {
						MapRenderer.selectedIndex++;
					}
					MapRenderer.restartTimer();
					return;
					
				case 50:
					handleUpKey = true;
					return;
					
				case 52:
					handleLeftKey = true;
					return;
					
				case 53:
					interact();
					return;
					
				case 54:
					handleRightKey = true;
					return;
					
				case 55:
					return;
					
				case 56:
					handleDownKey = true;
					return;
					
				case 57:
					return;
					
				// Checks the location, then recentres the map on the account's position on the
				// next frame.
				case 109:
					parentRef.checkLocation();
					setTarget(AppStore.account.longitude,
							AppStore.account.latitude);
					return;
					
				default:
					// getGameAction throws IllegalArgumentException for a code that is not a valid
					// key, which is ignored here.
					try {
						switch (getGameAction(keyCode)) {
							case 1:
								handleUpKey = true;
								return;
								
							case 2:
								handleLeftKey = true;
								return;
								
							case 5:
								handleRightKey = true;
								return;
								
							case 6:
								handleDownKey = true;
								return;
								
							case 8:
								interact();
								break;
								
							default:
								break;
						}
					} catch (IllegalArgumentException e) { }
					return;
			}
		}
		
		// Nothing is routed while a progress screen is shown. Otherwise the first layer with
		// repaint enabled gets the key: alert, then popup, overlay, subScreen.
		if (parentRef.progressScreen == null) {
			if (parentRef.alertScreen != null && ((BaseCanvas) parentRef.alertScreen).repaintEnabled) {
				parentRef.alertScreen.handleKey(keyCode);
			} else if (parentRef.popup != null && ((BaseCanvas) parentRef.popup).repaintEnabled) {
				parentRef.popup.handleKey(keyCode);
			} else if (parentRef.overlay != null && ((BaseCanvas) parentRef.overlay).repaintEnabled) {
				parentRef.overlay.handleKey(keyCode);
			} else if (parentRef.subScreen != null && ((BaseCanvas) parentRef.subScreen).repaintEnabled) {
				parentRef.subScreen.handleKey(keyCode);
			}
		}
	}

	/**
	 * 50, 52, 54 and 56 clear their own flags. 48, 49, 51, 53, 55 and 57 are ignored without a
	 * game-action lookup. Other codes clear the flag matching their game action.
	 */
	public final void keyReleased(int keyCode) {
		
		switch (keyCode) {
			case 48:
			case 49:
			case 51:
			case 53:
			case 55:
			case 57:
				break;
				
			case 50:
				handleUpKey = false;
				break;
				
			case 52:
				handleLeftKey = false;
				break;
				
			case 54:
				handleRightKey = false;
				break;
				
			case 56:
				handleDownKey = false;
				break;
				
			default:
				try {
					switch (getGameAction(keyCode)) {
						case 1:
							handleUpKey = false;
							break;
							
						case 2:
							handleLeftKey = false;
							break;
							
						case 5:
							handleRightKey = false;
							break;
							
						case 6:
							handleDownKey = false;
							break;
							
						default:
							break;
					}
				} catch (IllegalArgumentException e) { }
				break;
		}
		
		// Once every direction key is up and no alert, popup or subScreen is open, the fast-scroll
		// hold on tile loading ends.
		if (((parentRef.alertScreen == null) && (parentRef.popup == null) && (parentRef.subScreen == null))) {
			if ((!handleDownKey) && (!handleUpKey) && (!handleLeftKey)
					&& (!handleRightKey)) {
				tileLoadingHeld = false;
			}
		}
		
	}
	
	/**
	 * In scrolling mode, no nearby object stores the centre and runs action 5 unless in a guest
	 * session. One object becomes the current item for action 8, and more open screen 124. Case 0
	 * has no break, so both modes then cancel the zoom timer and apply selectedIndex through
	 * selectLevel.
	 */
	private void interact() {
		
		switch (animMode) {
			case 0:
				switch (MapRenderer.nearbyObjects.size()) {
					case 0:
						pushPositionToWorld();
						if (!AppStore.guestSession) {
							OptionList.handleAction(parentRef, (short) 5);
						}
						break;
						
					case 1:
						if ((MapRenderer.nearbyObjects != null)
								&& (MapRenderer.nearbyObjects.size() > 0)) {
							AppStore.currentItem = (MapObject) MapRenderer.nearbyObjects
								.firstElement();
							OptionList.handleAction(parentRef, (short) 8);
						}
						break;
						
					default:
						parentRef.switchScreen((short) 124);
						break;
				}
			case 1:
				break;
				
			default:
				return;
		}
		
		if (MapRenderer.timer != null) {
			MapRenderer.timer.cancel();
			MapRenderer.timer = null;
		}
		MapRenderer.selectLevel(MapRenderer.selectedIndex);
	}

	/**
	 * Each flag is consumed after one step, so a held key changes the zoom selection once per
	 * press, within 1..17.
	 */
	private void repeatKeys() {
		try {
			if (handleDownKey) {
				
				if (MapRenderer.selectedIndex > 1) {
					MapRenderer.selectedIndex--;
				}
				MapRenderer.restartTimer();
				handleDownKey = false;
			}
			if (handleUpKey) {
				
				if (MapRenderer.selectedIndex < 17) {
					MapRenderer.selectedIndex++;
				}
				MapRenderer.restartTimer();
				handleUpKey = false;
			}
		} catch (Exception e) { }
	}

	public final void clearKeys() {
		handleRightKey = false;
		handleLeftKey = false;
		handleDownKey = false;
		handleUpKey = false;
	}
	
	/**
	 * Static accessor to a view's owning canvas.
	 */
	static MainCanvas getParent(LocationService view) {
		return view.parentRef;
	}
	
	/**
	 * Sets the snapshot-clean flag and returns the value passed in.
	 */
	static boolean setSavedClean(boolean value) {
		savedClean = value;
		return value;
	}
	
	/**
	 * Ends the hold on tile loading. The argument is ignored and the result is always false.
	 */
	static boolean resumeTileLoading(boolean unused) {
		tileLoadingHeld = false;
		return false;
	}

}
