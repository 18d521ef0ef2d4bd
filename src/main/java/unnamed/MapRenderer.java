/*
 * Keeps the map viewport as static state around currentView, a 128-pixel tile whose edges
 * computeTileBounds fills in. It converts between longitude/latitude, tile indices and pixel
 * offsets from that tile's north-west corner. collectVisible gathers entries from the AppStore
 * collections into visibleObjects with screen positions, and updateScreenPositions refreshes those
 * positions. filterNearby picks from visibleObjects the entries near the screen offset. The
 * remaining methods draw the soft-key labels, callout bubbles and zoom slider, whose geometry
 * lives in static fields that recalcLayout recomputes from Layout.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 *	map rendering + viewport mgmt (tile-based (xyz), pixel = lat/lon conv) 
 * */
public final class MapRenderer {
	public static int blinkTime = 0;  
	
	public static boolean objectsChanged = true; 
	
	public static double centerLon = 4.893550; 
	
	public static double centerLat = 52.37287;
	
	/**
	 * Livello di zoom mappa.
	 */
	public static int zoomLevel = 12;
	
	/**
	 * Indice livello di zoom selezionato.
	 */
	public static int selectedIndex = 12; 
	
	public static Timer timer;

	public static Tile currentView = null;
	/**
	 * Tiles on hand; tileGroups holds TileDownloader batches that hasTile also searches.
	 */
	public static final Vector tiles = new PreSizedVector(9);
	public static final Vector tileGroups = new SmallVector(3);

	public static Vector nearbyObjects = new Vector();
	public static Vector visibleObjects = new Vector();

	public static boolean levelChanged = false;
	
	/**
	 * The slider area is split into 22 rows of rowHeight; integer division can leave gridHeight a
	 * few pixels shorter than mapHeight.
	 */
	private static int mapHeight = (int)((Layout.screenHeight - Layout.bottomBarHeight) * 0.95);
	
	private static int rowHeight = mapHeight / 22;	
	
	private static int gridHeight = rowHeight * 22;
	
	private static int panelWidth = (int)(0.12 * Layout.screenWidth);
	
	private static int marginX = (int)(0.03 * Layout.screenWidth);
	
	private static int marginY = (int)(0.03 * Layout.screenHeight);
	
	private static int centerX = marginX + (panelWidth >> 1);
	
	private static int indicatorSize = (int)(rowHeight * 1.5);
	
	private static int sliderWidth = (int)(panelWidth * 0.7);
	
	private static int halfSliderWidth = sliderWidth >> 1;
	
	private static int tickHeight = rowHeight / 5;
	
	private static int labelX = centerX + halfSliderWidth + 6 + 2;
	
	/**
	 * Set once in the static block from the level names and body font; recalcLayout does not
	 * recompute it.
	 */
	private static final int labelWidth;
	
	static {
		// widest level label plus spacing
		int maxWidth = 0;
		for (int idx = Resources.zoomLevelNames.length - 1; idx >= 0; --idx) {
			int width;
			if ((width = Fonts.bodyFont.stringWidth(Resources.zoomLevelNames[idx])) > maxWidth) {
				maxWidth = width;
			}
		}
		
		labelWidth = maxWidth + 30;
	}
	
	/**
	 * Only records the slider choice and raises levelChanged; zoomLevel itself is left unchanged
	 * here.
	 */
	public static void selectLevel(int zoomIndex) {
		levelChanged = true;
		selectedIndex = zoomIndex;
	}
	
	/**
	 * Cancelling the previous Timer first leaves at most one OneShotTask pending, due 2000 ms
	 * after the latest call.
	 */
	public static void restartTimer() {
		LocationService.animMode = 1;
		if (MapRenderer.timer != null) {
			MapRenderer.timer.cancel();
			MapRenderer.timer = null;
		}
		MapRenderer.timer = new Timer();
		MapRenderer.timer.schedule(new OneShotTask(), 2000L);
	}
	
	/**
	 * E.g. x 3, y 5, z 12 gives x3y5z12.
	 */
	public static String formatKey(int x, int y, int z) {
		return new StringBuffer().append("x").append(x).append("y").append(y).append("z").append(z).toString();
	}
	
	/**
	 * Searches tiles first, then the first tileCount entries of each TileDownloader in tileGroups;
	 * a match needs x, y and z all equal. Returns false only after both lists are exhausted.
	 */
	public static boolean hasTile(int x, int y, int z) {
		int i = tiles.size() - 1;

		Tile tile;
		while(i >= 0) {
			tile = (Tile)tiles.elementAt(i);
			if (tile.z != z || tile.x != x || tile.y != y) {
				--i;
				continue;
			}

			return true;
		}

		i = tileGroups.size() - 1;

		groups:
		while(true) {
			if (i < 0) {
				break;
			}

			TileDownloader group = (TileDownloader)tileGroups.elementAt(i);
			int j = group.tileCount - 1;

			while(true) {
				while(true) {
					if (j < 0) {
						--i;
						continue groups;
					}

					tile = group.tiles[j];
					if (tile.z != z || tile.x != x || tile.y != y) {
						--j;
						continue;
					}

					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Returns {x, y} for 2^zoom tiles per axis. E.g. lon 0, lat 0, zoom 1: x = floor(180 / 360 *
	 * 2) = 1; tan 0 + 1 / cos 0 = 1, whose log is 0, so y = floor(1 / 2 * 2) = 1.
	 */
	public static int[] latLonToTile(double lon, double lat, int zoom) {
		return new int[]{(int)Math.floor((lon + 180.0) / 360.0 * (1 << zoom)), (int)Math.floor((1.0 - AppUtil.naturalLog(Math.tan(lat * Math.PI / 180.0) + 1.0 / Math.cos(lat * Math.PI / 180.0)) / Math.PI) / 2.0 * (1 << zoom))};
	}
	
	/**
	 * Turns a pixel offset from the current tile's corner into lon/lat. mercator uses the Mercator
	 * inverse; otherwise latitude is treated as linear in y.
	 */
	public static double[] tileToLatLon(int x, int y, boolean mercator) {
		// To round-trip with latLonToPixel, pass mercator true exactly when zoomLevel is 8 or
		// less, since that method picks its branch from zoomLevel.
		double[] result = new double[2];
		double lonPerPixel = currentView.lonSpan / 128.0;
		double latPerPixel = currentView.latSpan / 128.0;
		result[0] = currentView.west + x * lonPerPixel;

		if (!mercator) {
			result[1] = currentView.north - y * latPerPixel;
		} else {
			// Inverse of latLonToPixel's Mercator branch: y is scaled by 2π over (maxIndex + 1) *
			// 128 (+ binds before <<), subtracted from the north edge's Mercator ordinate and
			// turned back into degrees.
			result[1] = Math.toDegrees(2.0 * AppUtil.atan(AppUtil.exp(AppUtil.naturalLog(Math.tan(0.7853981633974483 + Math.toRadians(currentView.north) / 2.0)) - y * 6.283185307179586 / (LocationService.maxIndex + 1 << 7))) - 1.5707963267948966);
		}

		return result;
	}
	
	/**
	 * Uses floor division because Java's / rounds toward zero: pixelX -1 gives 0 / 128 - 1 = -1,
	 * -128 gives -1, -129 gives -2, and 127 gives 0.
	 */
	public static int[] pixelToTile(int pixelX, int pixelY) {
		int[] tile = new int[2];
		tile[0] = currentView.x;
		tile[1] = currentView.y;
		if (pixelX < 0) {
			tile[0] += (pixelX + 1) / 128 - 1;
		} else {
			tile[0] += pixelX / 128;
		}

		if (pixelY < 0) {
			tile[1] += (pixelY + 1) / 128 - 1;
		} else {
			tile[1] += pixelY / 128;
		}

		return tile;
	}
	
	/**
	 * Does nothing while currentView is null. Otherwise it rebuilds visibleObjects from four
	 * collections, each gated by its own flag, and appends AppStore.account last.
	 */
	public static void collectVisible() {
		if (currentView != null) {
			Enumeration en = null;

			boolean include;
			if (visibleObjects != null) {
				visibleObjects.removeAllElements();
			}

			// Groups 0 to 3 read publicLocations, favouritesById, publicUsersById and itemsById;
			// group 4 leaves include false and adds nothing.
			for(int group = 0; group < 5; ++group) {
				include = false;
				switch(group) {
				case 0:
					if (AppStore.publicLocations != null) {
						en = AppStore.publicLocations.elements();
					} else {
						en = null;
					}

					if (AppStore.anyPublic || !AppStore.enabledFeedIds.isEmpty()) {
						include = true;
					}
					break;
				case 1:
					if (AppStore.favouritesById != null) {
						en = AppStore.favouritesById.elements();
					} else {
						en = null;
					}

					include = AppStore.anySaved;
					break;
				case 2:
					if (AppStore.publicUsersById != null) {
						en = AppStore.publicUsersById.elements();
					} else {
						en = null;
					}

					include = AppStore.showOthers;
					break;
				case 3:
					if (AppStore.itemsById != null) {
						en = AppStore.itemsById.elements();
					} else {
						en = null;
					}

					include = AppStore.showFriends;
					break;
				case 4:
				default:
					break;
				}

				if (include && en != null) {
					while(en.hasMoreElements()) {
						MapObject item = (MapObject)en.nextElement();
						int kind = item.type;
						// Skips type 0, and types 1 and 2 whose onlineStatus is 0.
						if ((item.type != 1 && item.type != 2 || ((Waypoint)item).onlineStatus != 0) && kind != 0) {
							// kind keeps the entry's own type for groups 1 and 3, but is forced to
							// 2 for group 2 and to 4 for group 0.
							if (group == 2) {
								kind = 2;
							} else if (group == 0) {
								kind = 4;
							}

							// Kind 2 entries already in itemsById and kind 4 entries already in
							// favouritesById are dropped, so public users and locations those maps
							// also hold are not added twice; kinds 1 and 3 always pass, other
							// kinds never.
							if (kind == 2 && !AppStore.itemsById.containsKey(item.id) || kind == 1 || kind == 4 && !AppStore.favouritesById.containsKey(item.id) || kind == 3) {
								int[] pos = latLonToPixel(item.longitude, item.latitude);
								item.screenX = pos[0];
								item.screenY = pos[1];
								int category;
								if (item instanceof ItemData) {
									category = ((ItemData)item).category;
								} else {
									category = 0;
								}

								// The cast relies on types 3 and 4 being ItemData, as load builds
								// them.
								boolean active = MapObject.isExtendedType(item.type) && ((ItemData)item).feedCount > 0;
								if (AppStore.isFilterActive(item.type, category, active)) {
									visibleObjects.addElement(item);
								}
							}
						}
					}
				}
			}

			int[] pos = latLonToPixel(AppStore.account.longitude, AppStore.account.latitude);
			AppStore.account.screenX = pos[0];
			AppStore.account.screenY = pos[1];
			visibleObjects.addElement(AppStore.account);
		}
	}
	
	/**
	 * Recomputes positions of the current visibleObjects without refiltering; currentView must be
	 * non-null because latLonToPixel reads it.
	 */
	public static void updateScreenPositions() {
		Enumeration en = visibleObjects.elements();

		while(en.hasMoreElements()) {
			MapObject item = (MapObject)en.nextElement();
			int[] pos = latLonToPixel(item.longitude, item.latitude);
			item.screenX = pos[0];
			item.screenY = pos[1];
		}
	}
	
	/**
	 * Keeps entries within Layout.hitRadius of (screenOffsetX, screenOffsetY) on each axis, a
	 * square test, not a circle. Nothing is added while zoomLevel is negative.
	 */
	public static void filterNearby(int x, int y) {
		nearbyObjects.removeAllElements();
		if(zoomLevel >= 0) {
			Enumeration en = visibleObjects.elements();

			// If the enumeration throws NoSuchElementException the scan stops and the matches
			// found so far stay.
			try {
				while(en.hasMoreElements()) {
					MapObject item = (MapObject)en.nextElement();
					if(Math.abs(0 - item.screenX + LocationService.screenOffsetX) <= Layout.hitRadius && Math.abs(0 - item.screenY + LocationService.screenOffsetY) <= Layout.hitRadius) {
						nearbyObjects.addElement(item);
					}
				}
			} catch (NoSuchElementException ex) {

			}

		}
	}
	
	/**
	 * labels[0] goes left and labels[1] right; an empty label draws neither frame nor text. A
	 * pressed key moves its frame and text down by bottomBarHeight / 5, e.g. 8 px for a 40 px bar.
	 * Each text is drawn twice: one pixel up and left with argument 0, then in place with
	 * 16777215.
	 */
	public static void drawLabels(Graphics g, boolean leftDown, boolean rightDown) {
		String[] labels = Resources.mapSoftKeys;
		int pressOffset = Layout.bottomBarHeight / 5;
		int y;
		if (labels[0].length() > 0) {
			if (leftDown) {
				UiPainter.drawGradientFrame(g, -3, Layout.screenHeight - Layout.bottomBarHeight + pressOffset, Layout.sideBarWidth + 3, Layout.bottomBarHeight);
			} else {
				UiPainter.drawGradientFrame(g, -3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth + 3, Layout.bottomBarHeight);
			}
		}

		if (labels[1].length() > 0) {
			if (rightDown) {
				UiPainter.drawGradientFrame(g, Layout.screenWidth - Layout.sideBarWidth + 3, Layout.screenHeight - Layout.bottomBarHeight + pressOffset, Layout.sideBarWidth, Layout.bottomBarHeight);
			} else {
				UiPainter.drawGradientFrame(g, Layout.screenWidth - Layout.sideBarWidth + 3, Layout.screenHeight - Layout.bottomBarHeight, Layout.sideBarWidth, Layout.bottomBarHeight);
			}
		}

		y = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
		if (leftDown) {
			y += pressOffset;
		}

		if (labels[0].length() > 0) {
			UiPainter.drawText(g, labels[0], Layout.edgeMargin - 1, y - 1, Fonts.hintFont, 0, 1);
			UiPainter.drawText(g, labels[0], Layout.edgeMargin, y, Fonts.hintFont, 16777215, 1);
		}

		y = Layout.screenHeight - (Layout.bottomBarHeight >> 1);
		if (rightDown) {
			y += pressOffset;
		}

		if (labels[1].length() > 0) {
			UiPainter.drawText(g, labels[1], Layout.screenWidth - Layout.edgeMargin - 1, y - 1, Fonts.hintFont, 0, 1);
			UiPainter.drawText(g, labels[1], Layout.screenWidth - Layout.edgeMargin, y, Fonts.hintFont, 16777215, 1);
		}
	}

	/**
	 * The box, text width + 2 * bubblePadding wide and font height + 4 tall, is centred on x above
	 * y. Below it a 12 px wide, 7 px tall triangle points down to (x, arrowY). The previous
	 * Graphics colour is restored afterwards.
	 */
	public static void drawBubble(Graphics g, String text, int x, int y) {
		text = AppUtil.truncateText(text, Layout.labelMaxWidth, Fonts.bodyFont, 3);
		int bubbleWidth = Fonts.bodyFont.stringWidth(text) + (Layout.bubblePadding << 1);
		int bubbleHeight = Fonts.bodyFont.getHeight() + 4;
		UiPainter.drawButton(g, text, false, x - (bubbleWidth >> 1), y - (bubbleHeight + Layout.bubbleGap + (Layout.arrowGap >> 1) + 1), bubbleWidth, bubbleHeight, false);
		int arrowY = y - (Layout.arrowSize >> 1) + 2;
		int color = g.getColor();
		g.setColor(0);
		g.fillTriangle(x, arrowY, x - 6, arrowY - 7, x + 6, arrowY - 7);
		g.setColor(color);
	}

	/**
	 * Draws the same bubble as drawBubble, plus an entry card across the full width at the top;
	 * entries of types 0 to 4 go to app.queueItem on every call.
	 */
	public static void drawSelectedBubble(Graphics g, String text, int screenX, int screenY, MapObject item, MainCanvas app) {
		if (MapObject.isBasicType(item.type) || MapObject.isExtendedType(item.type)) {
			app.queueItem(item);
		}

		text = AppUtil.truncateText(text, Layout.labelMaxWidth, Fonts.bodyFont, 3);
		int bubbleWidth = Fonts.bodyFont.stringWidth(text) + (Layout.bubblePadding << 1);
		int bubbleHeight = Fonts.bodyFont.getHeight() + 4;
		UiPainter.drawButton(g, text, false, screenX - (bubbleWidth >> 1), screenY - (bubbleHeight + Layout.bubbleGap + (Layout.arrowGap >> 1) + 1), bubbleWidth, bubbleHeight, false);
		int arrowY = screenY - (Layout.arrowSize >> 1) + 2;
		int color = g.getColor();
		g.setColor(0);
		g.fillTriangle(screenX, arrowY, screenX - 6, arrowY - 7, screenX + 6, arrowY - 7);
		g.setColor(color);
		UiPainter.drawEntryCard(g, 0, 0, Layout.screenWidth, item, true, true, false, null);
	}

	// computes the degree span per 128 px and the north-west corner of a tile
	protected static void computeTileBounds(Tile tile) {
		int tileCount = 1 << tile.z;
		double lonSpan = 360.0 / tileCount;
		double west = -180.0 + tile.x * lonSpan;
		double step = 2.0 / tileCount;
		// lower is the tile's south edge on a Mercator scale where -1 and 1 are the map's bottom
		// and top; 2 * atan(exp(v * π)) - π/2, times 180/π, turns it into degrees. E.g. z 1, y 0:
		// step 1, lower 0, so southLat is 0 and northLat about 85.05.
		double lower = ((tileCount >> 1) - tile.y - 1) * step;
		double northLat = (2.0 * AppUtil.atan(AppUtil.exp((step + lower) * Math.PI)) - 1.5707963267948966) * 57.29577951308232;
		double southLat = (2.0 * AppUtil.atan(AppUtil.exp(lower * Math.PI)) - 1.5707963267948966) * 57.29577951308232;
		double latSpan = northLat - southLat;
		if (lonSpan < 0.0) {
			west += lonSpan;
			lonSpan = -lonSpan;
		}

		if (latSpan < 0.0) {
			southLat += latSpan;
			latSpan = -latSpan;
		}

		// lonSpan/latSpan hold the degree span of a 128 px tile, west/north hold its edges. E.g. at
		// z=1 lonSpan is 180, so tile.lonSpan = 180.
		tile.lonSpan = lonSpan / 256.0 * 128.0 * 2.0;
		tile.latSpan = latSpan / 256.0 * 128.0 * 2.0;
		tile.west = west;
		// tile.latSpan equals latSpan here, so north is the north latitude.
		tile.north = southLat + tile.latSpan;
	}
	
	/**
	 * x is linear in longitude. Above zoom 8, y is linear in latitude from the north edge; at 8 or
	 * less it is ln(tan(π/4 + north/2) / tan(π/4 + lat/2)) scaled by (maxIndex + 1) * 128 / 2π.
	 * Points outside the tile give values below 0 or past 128.
	 */
	public static int[] latLonToPixel(double lon, double lat) {
		int[] pos = new int[2];
		pos[0] = (int)((lon - currentView.west) * 128.0 / currentView.lonSpan);
		if (zoomLevel > 8) {
			pos[1] = (int)((currentView.north - lat) * 128.0 / currentView.latSpan);
		} else {
			lat = AppUtil.naturalLog(Math.tan(0.7853981633974483 + Math.toRadians(currentView.north) / 2.0) / Math.tan(0.7853981633974483 + Math.toRadians(lat) / 2.0));
			pos[1] = (int)(lat * (LocationService.maxIndex + 1 << 7) / 6.283185307179586);
		}

		return pos;
	}
	
	/**
	 * Draws the 22-row panel: frame, track, a raised frame at the top, 17 ticks and a pressed
	 * frame at the bottom. It then draws the bar, label and arrow for selectedIndex, and last the
	 * zoomLevel bar in colour 10066329, which covers the selected bar when the two match. The clip
	 * covers panel plus labelWidth and is reset to full screen at the end.
	 */
	public static void drawZoomSlider(Graphics g) {
		int sliderTopY = marginY + (int)(rowHeight * 1.5);
		
		// clipping + struttura slider
		g.setClip(marginX, marginY, panelWidth + 6 + labelWidth, gridHeight + 1);
		g.setColor(0);
		g.drawRect(marginX, marginY, panelWidth, gridHeight);
		g.drawLine(centerX, sliderTopY, centerX, marginY + gridHeight - rowHeight);
		UiPainter.drawRaisedFrame(g, centerX, marginY + (int)(rowHeight * 1.5), sliderWidth, indicatorSize);
		g.setColor(0);
		
		// tacche orizzontali
		int tickY = sliderTopY + (rowHeight >> 1);
		// With an even rowHeight, tick i sits at marginY + (i + 3) * rowHeight, the row levelY
		// gives for index 17 - i, so index 17 meets the top tick and index 1 the bottom one.
		for (int i = 0; i <= 16; ++i) {
			tickY += rowHeight;
			g.fillRect(centerX - (halfSliderWidth >> 1), tickY - (tickHeight >> 1), halfSliderWidth, tickHeight);
		}
		
		UiPainter.drawPressedFrame(g, centerX, (int)(tickY + rowHeight * 1.5), sliderWidth, indicatorSize);
		
		// livello selezionato
		g.setColor(0);
		
		// E.g. rowHeight 10, marginY 5, selectedIndex 12: levelRow 5, levelY 5 + 8 * 10 = 85, the
		// tick with i = 5.
		int levelRow = 17 - selectedIndex;
		int levelY = marginY + (levelRow + 3) * rowHeight;
		
		g.fillRect(centerX - (sliderWidth >> 1), levelY - (tickHeight >> 1) - 2, sliderWidth, tickHeight + 4);
		
		// Testo: "indice: label"
		StringBuffer sb = new StringBuffer();
		sb.append(selectedIndex);
		sb.append(": ");
		// zoomLevelNames is indexed from 0, so selectedIndex must be from 1 up to the number of
		// names.
		sb.append(Resources.zoomLevelNames[selectedIndex - 1]);
		UiPainter.drawButton(g, sb.toString(), true, labelX, levelY - (Layout.arrowSize >> 1), 0, Fonts.bodyFont.getHeight() + 4, false);
		
		// Freccia accanto al livello
		int arrowX = centerX + halfSliderWidth + 2;
		g.fillTriangle(arrowX, levelY, arrowX + 6, levelY - 5, arrowX + 6, levelY + 5);
		
		// livello di zoom corrente
		int zoomRow = 17 - zoomLevel;
		int zoomY = marginY + (zoomRow + 3) * rowHeight;
		
		g.setColor(10066329);
		g.fillRect(centerX - (sliderWidth >> 1), zoomY - (tickHeight >> 1) - 2, sliderWidth, tickHeight + 4);
		
		g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
	}
	
	/**
	 * Uses the same formulas as the field initialisers, in dependency order: rowHeight comes
	 * before gridHeight and indicatorSize, and sliderWidth before halfSliderWidth and labelX.
	 */
	protected static void recalcLayout() {
		mapHeight = (int)((Layout.screenHeight - Layout.bottomBarHeight) * 0.95);
		rowHeight = mapHeight / 22;
		gridHeight = rowHeight * 22;
		panelWidth = (int)(0.12 * Layout.screenWidth);
		marginX = (int)(0.03 * Layout.screenWidth);
		marginY = (int)(0.03 * Layout.screenHeight);
		centerX = marginX + (panelWidth >> 1);
		indicatorSize = (int)(rowHeight * 1.5);
		sliderWidth = (int)(panelWidth * 0.7);
		halfSliderWidth = sliderWidth >> 1;
		tickHeight = rowHeight / 5;
		labelX = centerX + halfSliderWidth + 6 + 2;
	}
}
