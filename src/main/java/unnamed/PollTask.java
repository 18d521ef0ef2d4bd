package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

public final class PollTask extends TimerTask {
	private MainCanvas controller;
	private Thread worker = null;
	private boolean stopRequested = false;
	private int elapsedMs = 0;

	private int pollOffset;
	private String lastResponse;
	private double lastLat;
	private double lastLon;

	public static boolean pendingRefresh = false;
	public static boolean pendingUpdate = false;
	public static boolean pendingRetry = false;
	public static boolean pollNow = false;
	private boolean previousState;
	public static boolean initialized = false;
	private String userName;

	public PollTask(MainCanvas controller, double lastLat, double lastLon) {
		this.controller = controller;
		this.lastLat = lastLat;
		this.lastLon = lastLon;
		start2();
	}

	public final void start2() {
		this.stopRequested = false;
		if (worker == null || !worker.isAlive()) {
			this.worker = new Thread(this);
			worker.start();
		}
	}

	public final boolean isRunning() {
		if (worker != null && worker.isAlive())
			return true;
		return false;
	}

	public final void stop(boolean force) {
		this.stopRequested = true;
		worker = null;
	}

	public final void run() {
		int rand;
		StringBuffer qb;
		String result;

		if (!initialized) {
			if (AppStore.useTimeLimit && AppStore.cacheEnabled) {
				this.controller.setStatus(Resources.statusConnecting, false, false);
				try {
					controller.locationTracker = new LocationTracker(controller);
				} catch (Exception e) {
					AppStore.cacheEnabled = false;
				}
			}
			this.controller.setStatus(Resources.statusLogin, false, false);
			AppStore.loadItems();
			try {
				AppStore.loadFeeds();
			} catch (Exception e) {
			}
			this.controller.reloadScreens();
			if (!AppStore.loadedFromStore) {
				if (!this.login()) {
					AppStore.loadedFromStore = true;
					this.stop(false);
					return;
				}
			} else {
				this.loginAsGuest();
			}
			try {
				this.worker.setPriority(Thread.MIN_PRIORITY);
			} catch (Exception e) {
			}
			initialized = true;
			if (!AppStore.loadedFromStore) {
				AppStore.saveUser();
			}
			if (AppStore.selectionState == 1) {
				Thread imgDownloader;
				(imgDownloader = new Thread(new ImageDownloader(this.controller))).start();
			}
			if (AppStore.useTimeLimit && AppStore.cacheEnabled) {
				this.controller.setStatus(Resources.statusDone, true, false);
			}
			ServerApi.downloadIcons();
		}

		while (true) {
			if (this.stopRequested) {
				return;
			}
			if (!AppStore.dirtyFlag && System.currentTimeMillis() - AppStore.startTime > 30000L) {
				AppStore.dirtyFlag = true;
			}
			if (AppStore.dirtyFlag && AppStore.refreshIndex == 0) {
				rand = AppStore.getInterval() << 1;
				if (rand < 900) {
					AppStore.setInterval(rand);
				}
			}

			try {
				previousState = AppStore.initialized;
				if (!AppStore.busy) {
					String cellData = null;
					String gpsData = null;
					qb = new StringBuffer("mcc=").append(AppStore.selectedFeedIndex)
							.append("&mnc=").append(AppStore.selectedItemIndex)
							.append("&lac=").append(AppStore.prevFeedIndex)
							.append("&cellid=").append(AppStore.prevItemIndex);
					try {
						CellInfo.loadCellInfo();
						if (AppStore.mode != 0) {
							qb.append("&cellstr=");
							qb.append(AppStore.mode);
						}
						if (AppStore.useTimeLimit && MainCanvas.instance.locationTracker != null && AppStore.restoreEnabled) {
							qb.append("&a=");
							qb.append(((Waypoint)AppStore.account).latitude);
							qb.append("&o=");
							qb.append(((Waypoint)AppStore.account).longitude);
						}
						result = HttpClient.postText("http://api.nearby.example/v05/utils/cell_id_server", qb.toString(), true);
						applyLocationResult(new JsonObject(result));
					} catch (Exception e) {
						// cell location failed, not critical
					}
				}
				if (pendingUpdate) {
					pendingUpdate = false;
					this.refreshFlags();
					this.controller.refreshScreens();
				}
				if (this.stopRequested) {
					return;
				}
				if (!AppStore.loadedFromStore) {
					result = this.fetchPoll();
					if (this.stopRequested) {
						return;
					}
					if (result != null) {
						String resp2 = result;
						try {
							try {
								this.lastResponse = resp2;
							} catch (OutOfMemoryError e) {
								System.gc();
								this.lastResponse = resp2;
							}
							System.gc();
							if (this.lastResponse.length() != 0) {
								if ("{\"r\":-2}".equals(this.lastResponse)) {
									// NOP
								} else if ("{\"r\":-1}".equals(this.lastResponse)) {
									this.controller.switchScreen((short)204);
								} else if (this.lastResponse.charAt(0) == '[' &&
										this.lastResponse.charAt(this.lastResponse.length() - 1) == ']' &&
										this.lastResponse.charAt(1) == '1') {
									// Poll response should start with [1, ...] on success
									this.pollOffset = 3;
									this.applyCurrentState(this.lastResponse);
									System.gc();
									this.applyMessages(this.lastResponse);
									System.gc();
									this.applyUsers(this.lastResponse);
								}
							}
						} catch (Exception e) {
							// poll parsing failed, skip this cycle
						}
					}
					if (pendingUpdate) {
						pendingUpdate = false;
						this.refreshFlags();
						this.controller.refreshScreens();
					}
				}
				if (this.stopRequested) {
					return;
				}
				if (!AppStore.loadedFromStore) {
					this.notifyLocation();
				}
				if (pendingRetry) {
					pendingRetry = false;
				}
				if (pendingUpdate) {
					pendingUpdate = false;
					this.refreshFlags();
					this.controller.refreshScreens();
				}
				if (!AppStore.loadedFromStore && !this.stopRequested) {
					if (this.controller.screenId == 6 && AppStore.anyHidden) {
						LocationService.pushPositionToWorld();
						ServerApi.loadFavoriteLocations(MapRenderer.centerLat, MapRenderer.centerLon, 0);
						SettingsMenu.needsInit = true;
					} else if (this.controller.screenId == 3) {
						ServerApi.loadFavoriteLocations(((Waypoint)AppStore.account).latitude,
								((Waypoint)AppStore.account).longitude, SettingsMenu.pageIndex);
						SettingsMenu.needsInit = false;
					}
				}
				this.updateMapState();
				if (pendingRefresh) {
					pendingRefresh = false;
				}
				this.refreshFlags();
				if (pendingUpdate) {
					pendingUpdate = false;
				}
				if (AppStore.buddyId != null && !AppStore.rotating) {
					AppStore.initialized = true;
					this.controller.switchScreen((short)202);
				}
				this.controller.refreshScreens();
				System.gc();
			} catch (Exception e) {
				// poll cycle failed, will retry next iteration
			}

			try {
				this.elapsedMs = 0;
				for (int sleepTarget = AppStore.getUpdateInterval() * 1000; this.elapsedMs < sleepTarget || this.controller.paused; this.elapsedMs += 500) {
					if (this.stopRequested) {
						return;
					}
					if (AppStore.lastUpdateTime != -1L && AppStore.lastUpdateTime < System.currentTimeMillis()) {
						this.controller.setStatus("", false, false);
					}
					Thread.sleep(500L);
					if (pendingRefresh) {
						pendingRefresh = false;
						this.updateMapState();
						this.controller.refreshScreens();
					}
					if (pendingUpdate) {
						pendingUpdate = false;
						this.refreshFlags();
						this.controller.refreshScreens();
					}
					if (this.stopRequested) {
						return;
					}
					if (pendingRetry) {
						pendingRetry = false;
						if (!AppStore.loadedFromStore) {
							this.controller.setStatus(Resources.statusPoll, false, false);
							this.notifyLocation();
							this.controller.clearStatus(Resources.statusPoll, true);
						}
					}
					if (pollNow) {
						pollNow = false;
						break;
					}
				}
			} catch (Exception e) {
				// timing/sleep error, continue polling
			}
		}
	}

	private String fetchPoll() {
		String response = null;
		try {
			if (this.lastLat == ((Waypoint)AppStore.account).latitude && this.lastLon == ((Waypoint)AppStore.account).longitude) {
				response = HttpClient.postText("https://api.nearby.example/v05/poll", new StringBuffer().append("PHPSESSID=").append(AppStore.pendingSearch).append("&fp=1").toString(), true);
			} else {
				AppStore.saveSettings();
				response = HttpClient.postText("https://api.nearby.example/v05/poll", new StringBuffer().append("PHPSESSID=").append(AppStore.pendingSearch).append("&a=").append(((Waypoint)AppStore.account).latitude).append("&o=").append(((Waypoint)AppStore.account).longitude).append("&fp=1").toString(), true);
				this.lastLat = ((Waypoint)AppStore.account).latitude;
				this.lastLon = ((Waypoint)AppStore.account).longitude;
			}
		} catch (Exception e) {
			// poll request failed
		}
		return response;
	}

	private boolean login() {
		String result;
		JsonArray resp;
		try {
			int i;
			this.controller.showLoading();
			this.controller.hideLoading();
			this.controller.setStatus(Resources.statusLoggingIn, false, false);
			try {
				result = HttpClient.postText("https://api.nearby.example/v05/login", new StringBuffer().append("un=").append(HttpClient.urlEncode(AppStore.userId)).append("&ps=").append(HttpClient.urlEncode(AppStore.password)).append("&p=").append(HttpClient.urlEncode(AppStore.account.note)).append("&v=").append("0.5_No_320x240").append("&am=").append(AppStore.textSize).toString(), true);
			} catch (SecurityException e) {
				this.controller.showAlertKind(Resources.errorSecurity, Resources.titleError, (short)10, false);
				return false;
			} catch (Exception ex) {
				this.controller.switchScreen((short)213);
				return false;
			}
			JsonObject respObj;
			try {
				respObj = (resp = new JsonArray(result)).getJSONObject(0);
			} catch (OutOfMemoryError e) {
				System.gc();
				respObj = (resp = new JsonArray(result)).getJSONObject(0);
			}
			if (this.stopRequested) {
				return false;
			}
			i = respObj.getInt("r");
			switch (i) {
			case 2:
				this.controller.resetSession();
				this.controller.showAlertKind(Resources.errorLoginFailed, Resources.titleError, (short)301, false);
				return false;
			case 3:
				try {
					this.controller.showAlertKind(respObj.getString("ms"), Resources.titleError, (short)10, false);
					return false;
				} catch (Exception e) {
					this.controller.nulaz.exit();
					return false;
				}
			}
			if (this.stopRequested) {
				return false;
			}
			AppStore.pendingSearch = respObj.getString("psi");
			LoginScreen2.exitMode = false;
			LoginScreen2.guestMode = false;
			AppStore.selectionState = respObj.getInt("im");
			this.controller.setStatus(Resources.statusLoaded, false, false);
			this.applyLoginResponse(respObj);
			System.gc();
			applyStations(resp.getJSONArray(1));
			if (this.stopRequested) {
				return false;
			}
			ServerApi.loadFeedCategories();
			applyVisibility(resp.getJSONObject(3));
		} catch (SecurityException e) {
			this.controller.showAlertKind(Resources.errorSecurity, Resources.titleError, (short)10, false);
			return false;
		} catch (Exception ex) {
			this.controller.showOptions(Resources.errorUnknown, Resources.titleError, (short)301, (short)10, Resources.photoLabels);
			return false;
		}
		if (!"yes".equalsIgnoreCase(this.userName)) {
			AppStore.lastError = this.userName;
		}
		if (AppStore.searchText.length() > 0) {
			this.controller.switchScreen((short)203);
		}
		if (AppStore.onlyUnread) {
			AppStore.onlyUnread = false;
			AppStore.currentItem = AppStore.account;
			this.controller.switchScreen((short)217);
		}
		System.gc();
		return true;
	}

	private void loginAsGuest() {
		this.controller.showLoading();
		try {
			HttpClient.postText("http://api.nearby.example/v05/login/guest_login", "v=0.5_No_320x240", false);
		} catch (SecurityException e) {
			this.controller.showAlertKind(Resources.errorSecurity, Resources.titleError, (short)10, false);
		} catch (Exception ex) {
			// guest login failed, proceed with defaults
		}
		if (((Waypoint)AppStore.account).latitude == 0.0 && ((Waypoint)AppStore.account).longitude == 0.0) {
			((Waypoint)AppStore.account).latitude = 52.37287;
			((Waypoint)AppStore.account).longitude = 4.89355;
		}
		this.lastLat = ((Waypoint)AppStore.account).latitude;
		this.lastLon = ((Waypoint)AppStore.account).longitude;
		AppStore.saveSettings();
		ServerApi.loadFeedCategories();
		this.controller.hideLoading();
	}

	private void applyLoginResponse(JsonObject jsobj) throws JsonException {
		this.userName = jsobj.getString("u");
		AppStore.searchText = jsobj.getString("ms");
		((Waypoint)AppStore.account).latitude = jsobj.getDouble("a");
		((Waypoint)AppStore.account).longitude = jsobj.getDouble("o");

		// Fall back to default coordinates when no location is known
		if (((Waypoint)AppStore.account).latitude == 0.0 && ((Waypoint)AppStore.account).longitude == 0.0) {
			((Waypoint)AppStore.account).latitude = 52.37287;
			((Waypoint)AppStore.account).longitude = 4.89355;
		}

		this.lastLat = AppStore.onlyUnread ? ((Waypoint)AppStore.account).latitude + 1.0E-11D : ((Waypoint)AppStore.account).latitude;
		this.lastLon = ((Waypoint)AppStore.account).longitude;
		AppStore.saveSettings();
		LocationService.setTarget(((Waypoint)AppStore.account).longitude, ((Waypoint)AppStore.account).latitude);
		MapRenderer.centerLon = ((Waypoint)AppStore.account).longitude;
		MapRenderer.centerLat = ((Waypoint)AppStore.account).latitude;

		AppStore.account.loggedIn = true;
		AppStore.account.name = jsobj.getString("un");
		AppStore.account.description = jsobj.getString("i");
		((Waypoint)AppStore.account).id = (Integer)jsobj.get("ui");
		if (jsobj.has("p")) {
			AppStore.account.note = jsobj.getString("p");
		}

		AppStore.account.privacy = jsobj.getInt("pv");
		AppStore.account.timestamp = jsobj.getLong("ts");
		AppStore.account.country = jsobj.getString("co");
		AppStore.account.sortOrder = jsobj.getInt("rl");
		AppStore.account.gender = jsobj.getInt("gn");
		AppStore.account.birthDate = AppUtil.parseDate(jsobj.getString("bd"));
		AppStore.account.rating = jsobj.getInt("rt");
		AppStore.account.ratingCount = jsobj.getInt("crt");
		AppStore.account.avatarTime = jsobj.getLong("av");
		AppStore.account.facebookLinked = jsobj.getString("fb").compareTo("sync") == 0;
		AppStore.account.hyvesLinked = jsobj.getString("hy").compareTo("sync") == 0;
		AppStore.account.twitterLinked = jsobj.getString("tw").compareTo("get") == 0
				|| jsobj.getString("tw").compareTo("put") == 0
				|| jsobj.getString("tw").compareTo("sync") == 0;
		AppStore.account.picCount = jsobj.getInt("npics");
		AppStore.account.pics = new int[AppStore.account.picCount];

		JsonArray pics = jsobj.getJSONArray("pics");
		for (int i = AppStore.account.pics.length - 1; i >= 0; i--) {
			AppStore.account.pics[i] = pics.getInt(i);
		}

		AppStore.account.hasAvatar = AppStore.account.avatarTime != 0L;
		AppStore.account.onlineStatus = jsobj.getInt("ss");

		if (AppStore.account.hasAvatar && !AppStore.account.configured) {
			this.controller.queueItem(AppStore.account);
		}

		Resources.setLanguageByCode(jsobj.getString("lan"));
	}

	private static void applyStations(JsonArray items) throws JsonException {
		int feedListCount;
		if ((feedListCount = items.getInt(0)) > 0) {
			for (int i = feedListCount; i > 0; i--) {
				JsonObject hvZone;
				Integer zId = (Integer)((hvZone = items.getJSONObject(i)).get("li"));
				String feedName = hvZone.getString("n");

				ItemData feedItem;
				Object existing = AppStore.feedsById.get(zId);
				if (existing != null) {
					feedItem = (ItemData)existing;
				} else {
					feedItem = new ItemData(zId, feedName, 3);
					AppStore.feedList.addElement(feedItem);
				}

				feedItem.longitude = hvZone.getDouble("o");
				feedItem.latitude = hvZone.getDouble("a");
				feedItem.street = hvZone.getString("st");
				feedItem.postcode = hvZone.getString("zc");
				feedItem.city = hvZone.getString("ct");
				feedItem.country = hvZone.getString("cy");

				if (hvZone.getInt("if") == 1) {
					feedItem.randomIcon = true;
					feedItem.description = Resources.languageLabels[AppStore.random.nextInt(Resources.languageLabels.length)];
				} else {
					feedItem.randomIcon = false;
					feedItem.description = hvZone.getString("i");
				}

				feedItem.avatarTime = hvZone.getLong("av");
				feedItem.hasAvatar = feedItem.avatarTime != 0L;
				feedItem.feedIds = AppStore.splitIds(hvZone.getString("f"));
				feedItem.feedCount = feedItem.feedIds.length;
				feedItem.picCount = hvZone.getInt("npics");

				if (feedItem.picCount > 0) {
					JsonArray pics = hvZone.getJSONArray("pics");
					feedItem.pics = new int[feedItem.picCount];
					for (int i1 = 0; i1 < feedItem.picCount; i1++) {
						feedItem.pics[i1] = pics.getInt(i1);
					}
				}

				feedItem.category = hvZone.getInt("ci");
				feedItem.flagged = hvZone.getInt("ur") != 0;
				feedItem.rating = hvZone.getInt("rt");
				feedItem.ratingCount = hvZone.getInt("crt");
				feedItem.seen = true;
				feedItem.hasPosition = true;
				AppStore.feedsById.put(zId, feedItem);
			}
			AppStore.colorIndex = items.getInt(feedListCount + 1);
		} else {
			AppStore.colorIndex = 1;
		}

		AppStore.feedCache = AppStore.copyHashtable(AppStore.feedsById, AppStore.feedCache);
		final boolean needsSave = AppStore.removeUnchecked(AppStore.feedsById, null);
		AppStore.updateDistances(AppStore.feedsById);
		AppStore.sort(AppStore.feedList);
		AppStore.saveFeeds(needsSave);
	}

	private void applyCurrentState(String data) throws JsonException {
		int objectEnd;
		if ((objectEnd = AppUtil.findJsonObjectEnd(data, this.pollOffset)) == -1) {
			throw new JsonException("Error parsing poll data");
		}

		JsonObject jsobj = new JsonObject(data.substring(this.pollOffset, objectEnd + 1));
		this.pollOffset = objectEnd + 2;

		AppStore.account.rating = jsobj.getInt("rt");
		AppStore.account.description = jsobj.getString("i");
		AppStore.account.facebookLinked = jsobj.getString("fb").compareTo("sync") == 0;
		AppStore.account.hyvesLinked = jsobj.getString("hy").compareTo("sync") == 0;
		AppStore.account.twitterLinked = jsobj.getString("tw").compareTo("get") == 0
				|| jsobj.getString("tw").compareTo("put") == 0
				|| jsobj.getString("tw").compareTo("sync") == 0;
		AppStore.account.picCount = jsobj.getInt("npics");

		if (AppStore.account.picCount > 0) {
			JsonArray pics = jsobj.getJSONArray("pics");
			AppStore.account.pics = new int[AppStore.account.picCount];
			for (int i = AppStore.account.picCount - 1; i >= 0; i--) {
				AppStore.account.pics[i] = pics.getInt(i);
			}
		}
	}

	private void applyMessages(String data) throws JsonException {
		String objStr = null;
		JsonObject jsobj = null;
		int count = Integer.parseInt(data.substring(this.pollOffset, data.indexOf(',', this.pollOffset)));

		boolean vibrate = false;

		if (count > 0) {
			this.pollOffset = data.indexOf(",{\"", this.pollOffset) + 1;
			for (int i = 0; i < count; i++) {
				int objectEnd;
				if ((objectEnd = AppUtil.findJsonObjectEnd(data, this.pollOffset)) == -1) {
					throw new JsonException("Error parsing poll data");
				}
				jsobj = new JsonObject(data.substring(this.pollOffset, objectEnd + 1));
				this.pollOffset = objectEnd + 2;

				Integer friendId = (Integer)jsobj.get("cid");
				StringBuffer recipients = new StringBuffer();

				JsonArray frArr;
				int j;
				if ((j = (frArr = jsobj.getJSONArray("fr")).length()) > 0) {
					recipients.append(frArr.getString(0));

					for (int k = 1; k < j; k++) {
						recipients.append(new StringBuffer().append(", ").append(frArr.getString(k)).toString());
					}
				}

				long timestamp = jsobj.getLong("ts");
				TimestampedText message = new TimestampedText(recipients.toString(), jsobj.getString("bo"), timestamp);

				ChatSession session;
				if ((session = (ChatSession)AppStore.locationItems.get(friendId)) != null) {
					session.addMessage(message);
					session.setLastMessage(message);
					AppStore.locationItems.put(friendId, session);
				} else {
					String[] parts = AppUtil.formatDateTimeParts(timestamp, AppUtil.secondsUnit, '.', ':');
					session = new ChatSession(friendId);
					recipients.append(" (");
					recipients.append(parts[0]);
					recipients.append(' ');
					recipients.append(parts[1]);
					recipients.append(" /");
					recipients.append(friendId);
					recipients.append(')');
					session.name = recipients.toString();
					session.addMessage(message);
					session.setLastMessage(message);
					AppStore.locationItems.put(friendId, session);
				}

				if (!AppStore.nearbyItems.contains(friendId)) {
					vibrate = true;
					AppStore.nearbyItems.addElement(friendId);
				}
			}

			if (vibrate && AppStore.enabled) {
				this.controller.display.vibrate(1500);
			}
		} else {
			this.pollOffset = data.indexOf(',', this.pollOffset) + 1;
		}
	}

	private void applyUsers(String data) throws JsonException {
		JsonObject jsobj2 = null;
		int count = Integer.parseInt(data.substring(this.pollOffset, data.indexOf(',', this.pollOffset)));
		if (count > 0) {
			this.pollOffset = data.indexOf(",{\"", this.pollOffset) + 1;
			for (int i = 0; i < count; i++) {
				int objectEnd;
				if ((objectEnd = AppUtil.findJsonObjectEnd(data, this.pollOffset)) == -1) {
					throw new JsonException("Error parsing poll data");
				}
				jsobj2 = new JsonObject(data.substring(this.pollOffset, objectEnd + 1));
				this.pollOffset = objectEnd + 2;
				Integer userId = (Integer)jsobj2.get("uid");
				String userName = jsobj2.getString("un");
				if (!this.previousState) {
					AppStore.buddyId = userId;
					AppStore.pendingUserId = userName;
				}
			}
		} else {
			this.pollOffset = data.indexOf(',', this.pollOffset) + 1;
		}
	}

	private static void applyVisibility(JsonObject hv) throws JsonException {
		System.gc();
		int tabVer = hv.getInt("ts");
		if (AppStore.tabIndex != tabVer) {
			int panes = hv.getInt("pp");
			AppStore.showMap = (panes & 1) != 0;
			AppStore.showList = (panes & 2) != 0;

			Vector tabIds = AppStore.split(hv.getString("cts"), true);
			for (int i = 0; i < 6; i++) {
				int mask = ((Integer)tabIds.elementAt(i)).intValue();
				AppStore.hiddenMask[i] = (mask & 1) != 0;
				AppStore.visibleMask[i] = (mask & 2) != 0;
			}

			// Recompute the aggregate flags from the per-category masks
			AppStore.anyHidden = false;
			for (int i = 5; i >= 0; i--) {
				if (AppStore.hiddenMask[i]) {
					AppStore.anyHidden = true;
					break;
				}
			}
			AppStore.anyVisible = false;
			for (int i = 5; i >= 0; i--) {
				if (AppStore.visibleMask[i]) {
					AppStore.anyVisible = true;
					break;
				}
			}

			String rss = hv.getString("rss");
			if ("-1".equals(rss)) {
				PersistentListItem fs;
				for (Enumeration fe = AppStore.feeds.elements(); fe.hasMoreElements();
						AppStore.readIds.put(fs.itemId, fs.itemId)) {
					fs = (PersistentListItem)fe.nextElement();
				}
				AppStore.anyEnabled = true;
				AppStore.filterEnabled = AppStore.showMap && AppStore.showList
						&& AppStore.anyHidden && AppStore.anyVisible;
			} else {
				boolean gc = false;
				AppStore.readIds = AppStore.parseIdSet(rss, true);
				Enumeration rirkEnum = AppStore.readIds.keys();

				while (rirkEnum.hasMoreElements()) {
					Integer feedRirk = (Integer)rirkEnum.nextElement();
					Enumeration feedsEnum = AppStore.feeds.elements();
					boolean found = true;

					while (found && feedsEnum.hasMoreElements()) {
						if (feedRirk.equals(((PersistentListItem)feedsEnum.nextElement()).itemId)) {
							gc = true;
							found = false;
						}
					}

					if (found) {
						AppStore.readIds.remove(feedRirk);
					}
				}

				if (gc) {
					ServerApi.saveMapSettings();
					AppStore.saveFeedList(false);
				}

				AppStore.anyEnabled = !AppStore.readIds.isEmpty();
				AppStore.filterEnabled = AppStore.showMap && AppStore.showList
						&& AppStore.anyHidden && AppStore.anyVisible && AppStore.anyEnabled;
			}
			AppStore.tabIndex = tabVer;
			AppStore.saveSettings();
			AppStore.saveFeedList(true);
		}
	}

	private void notifyLocation() {
		if (this.stopRequested) {
			return;
		}
		if (this.controller.screenId == 6 && AppStore.showMap) {
			LocationService.pushPositionToWorld();
			ServerApi.loadFriends(MapRenderer.centerLat, MapRenderer.centerLon, 0);
			HomeScreen.resetRequested = true;
			return;
		}
		ServerApi.loadFriends(((Waypoint)AppStore.account).latitude, ((Waypoint)AppStore.account).longitude, HomeScreen.savedPage);
		HomeScreen.resetRequested = false;
	}

	private void updateMapState() {
		double qLat = 0.0D;
		double qLon = 0.0D;

		if (this.stopRequested) {
			return;
		}

		if (this.controller.screenId == 6) {
			LocationService.pushPositionToWorld();
			qLat = MapRenderer.centerLat;
			qLon = MapRenderer.centerLon;
		}

		if (this.controller.screenId == 6) {
			if (ServerApi.loadPublicUsers(qLat, qLon)) {
				HomeScreen.loadPending = false;
			}
		} else if (this.controller.screenId == 2) {
			HomeScreen.loadPending = ServerApi.loadPublicUsers(((Waypoint)AppStore.account).latitude,
					((Waypoint)AppStore.account).longitude);
		}

		if (this.stopRequested) {
			return;
		}
	}

	private void refreshFlags() {
		double qLat = 0.0D;
		double qLon = 0.0D;

		if (this.controller.screenId == 6) {
			LocationService.pushPositionToWorld();
			qLat = MapRenderer.centerLat;
			qLon = MapRenderer.centerLon;
		}

		if (AppStore.anyVisible || !AppStore.readIds.isEmpty()) {
			if (this.controller.screenId == 6) {
				if (ServerApi.loadPublicLocations(qLat, qLon)) {
					SettingsMenu.loaded = false;
				}
			} else if (this.controller.screenId == 3) {
				SettingsMenu.loaded = ServerApi.loadPublicLocations(((Waypoint)AppStore.account).latitude,
						((Waypoint)AppStore.account).longitude);
			}
		}

		if (this.stopRequested) {
			return;
		}

		MapRenderer.objectsChanged = true;
		AppStore.updateVisibleFeeds();
	}

	private static void applyLocationResult(JsonObject jsobj) throws JsonException {
		if (AppStore.notifyEnabled) {
			int statusCode;
			switch(statusCode = jsobj.getInt("r")) {
				case 0:
					AppStore.setLocation(jsobj.getDouble("a"), jsobj.getDouble("o"), AppStore.autoScroll);
					AppStore.autoScroll = false;
					AppStore.autoRefresh = false;
					AppStore.ready = true;
					return;
				case 1:
					double lat;
					double lon;
					try {
						lat = jsobj.getDouble("a");
						lon = jsobj.getDouble("o");
					} catch (JsonException e) {
						lat = 0.0D;
						lon = 0.0D;
					}
					AppStore.setLocation(lat, lon, AppStore.autoRefresh);
					AppStore.autoRefresh = false;
					break;
			}
			AppStore.ready = false;
		}
	}
}
