/*
 * Runs a background loop on its own thread that signs in once and then keeps the shared AppStore
 * state up to date with the server. The first run does startup: an optional location tracker,
 * stored items and feeds, then a normal or guest login. It sets the static initialized flag so
 * later runs skip that work. Each cycle sends cell tower data, polls for account state, chat
 * messages and buddy requests, and reloads friends, favourites, public users and public locations.
 * It then waits in 500 ms steps, during which the public static flags can trigger early reloads or
 * end the wait, and stopRequested ends the loop at its next check.
 */
package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Although it extends TimerTask, start() runs it as a plain Runnable on a private Thread.
 */
public final class PollTask extends TimerTask {
	private MainCanvas controller;
	private Thread worker = null;
	/**
	 * Checked between most steps and on every 500 ms wait step, so a stop takes effect without
	 * interrupting a request in progress.
	 */
	private boolean stopRequested = false;
	private int elapsedMs = 0;

	/**
	 * Read position inside the current poll response string, shared by applyCurrentState,
	 * applyMessages and applyUsers, which must run in that order because each starts where the
	 * previous one stopped.
	 */
	private int pollOffset;
	private String lastResponse;
	/**
	 * Coordinates last sent to the poll endpoint; fetchPoll includes the account position only
	 * when it differs from these.
	 */
	private double lastLat;
	private double lastLon;

	/**
	 * Public static request flags that the loop reads and clears, mostly during the 500 ms wait
	 * steps.
	 */
	public static boolean reloadUsers = false;
	public static boolean reloadLocations = false;
	public static boolean reloadFriends = false;
	/**
	 * When set, the wait loop breaks early so the next poll cycle starts within about 500 ms.
	 */
	public static boolean pollNow = false;
	/**
	 * Snapshot of AppStore.buddyRequestShown taken at the start of each cycle, used by applyUsers
	 * to decide whether to record a new request.
	 */
	private boolean previousState;
	/**
	 * Static, so the startup and login block in run is skipped by every later run once one has
	 * succeeded.
	 */
	public static boolean initialized = false;
	/**
	 * User value from the login response's "u" key, compared with "yes" at the end of login.
	 */
	private String userName;

	public PollTask(MainCanvas controller, double lastLat, double lastLon) {
		this.controller = controller;
		this.lastLat = lastLat;
		this.lastLon = lastLon;
		// The constructor starts the worker immediately, so creating an instance begins startup
		// and polling.
		start();
	}

	/**
	 * Clears the stop flag and creates a thread only when none is alive, so calling start on a
	 * running task does not launch a second loop.
	 */
	public final void start() {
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

	/**
	 * Only sets the flag, so the running thread exits at its next check. Clearing worker makes
	 * isRunning return false at once, even while that thread is still finishing a request.
	 */
	public final void stop(boolean force) {
		this.stopRequested = true;
		worker = null;
	}

	public final void run() {
		int interval;
		StringBuffer query;
		String result;

		// One-time startup; it runs before the loop and blocks it until login completes.
		if (!initialized) {
			if (AppStore.locationApiPresent && AppStore.gpsEnabled) {
				this.controller.setStatus(Resources.statusConnecting, false, false);
				try {
					controller.locationTracker = new LocationTracker(controller);
				} catch (Exception e) {
					// If the tracker cannot be created, GPS is switched off so later checks of
					// gpsEnabled skip tracker use.
					AppStore.gpsEnabled = false;
				}
			}
			this.controller.setStatus(Resources.statusLogin, false, false);
			AppStore.loadItems();
			try {
				AppStore.loadFeeds();
			} catch (Exception e) {
			}
			this.controller.reloadScreens();
			if (!AppStore.guestSession) {
				// A failed login switches to guest mode and stops without setting initialized, so
				// a later start repeats the whole startup.
				if (!this.login()) {
					AppStore.guestSession = true;
					this.stop(false);
					return;
				}
			} else {
				this.loginAsGuest();
			}
			try {
				// The thread priority is lowered only after login, so startup itself runs at
				// normal priority.
				this.worker.setPriority(Thread.MIN_PRIORITY);
			} catch (Exception e) {
			}
			initialized = true;
			if (!AppStore.guestSession) {
				AppStore.saveUser();
			}
			if (AppStore.deskImageOffer == 1) {
				new Thread(new ImageDownloader(this.controller)).start();
			}
			if (AppStore.locationApiPresent && AppStore.gpsEnabled) {
				this.controller.setStatus(Resources.statusDone, true, false);
			}
			ServerApi.downloadIcons();
		}

		while (true) {
			if (this.stopRequested) {
				return;
			}
			// After 30000 ms without user input the session is marked idle, which triggers the
			// backoff below.
			if (!AppStore.userIdle && System.currentTimeMillis() - AppStore.lastInputTime > 30000L) {
				AppStore.userIdle = true;
			}
			// While idle, the custom update interval doubles each cycle until it would reach 900.
			// For example, 240 becomes 480 and is stored, but the next doubling to 960 is not
			// stored, so the interval stays at 480.
			if (AppStore.userIdle && AppStore.refreshIndex == 0) {
				interval = AppStore.getCustomUpdateInterval() << 1;
				if (interval < 900) {
					AppStore.setCustomUpdateInterval(interval);
				}
			}

			try {
				// Taken before any request so that applyUsers compares against the state at the
				// start of this cycle.
				previousState = AppStore.buddyRequestShown;
				if (!AppStore.noCellInfo) {
					String cellData = null;
					String gpsData = null;
					query = new StringBuffer("mcc=").append(AppStore.countryCode)
							.append("&mnc=").append(AppStore.networkCode)
							.append("&lac=").append(AppStore.areaCode)
							.append("&cellid=").append(AppStore.cellId);
					try {
						CellInfo.loadCellInfo();
						// A signal value of 0 is left out of the query.
						if (AppStore.cellSignal != 0) {
							query.append("&cellstr=");
							query.append(AppStore.cellSignal);
						}
						// Coordinates go with the cell data only when a tracker exists and has a
						// fix.
						if (AppStore.locationApiPresent && MainCanvas.instance.locationTracker != null && AppStore.gpsFix) {
							query.append("&a=");
							query.append(AppStore.account.latitude);
							query.append("&o=");
							query.append(AppStore.account.longitude);
						}
						result = HttpClient.postText("http://api.nearby.example/v05/utils/cell_id_server", query.toString(), true);
						// Cell lookup failures are swallowed so that polling and list loading
						// still run this cycle.
						applyLocationResult(new JsonObject(result));
					} catch (Exception e) {
						// cell location failed, not critical
					}
				}
				// reloadLocations is checked at several points in the cycle so that a request
				// raised during a slow step is served before the wait begins.
				if (reloadLocations) {
					reloadLocations = false;
					this.loadPublicLocations();
					this.controller.refreshScreens();
				}
				if (this.stopRequested) {
					return;
				}
				if (!AppStore.guestSession) {
					result = this.fetchPoll();
					if (this.stopRequested) {
						return;
					}
					if (result != null) {
						try {
							try {
								// On OutOfMemoryError the assignment is retried once after a
								// collection.
								this.lastResponse = result;
							} catch (OutOfMemoryError e) {
								System.gc();
								this.lastResponse = result;
							}
							System.gc();
							// Three response shapes are handled: the literal {"r":-2} is ignored,
							// {"r":-1} switches to screen 204, and an array whose second character
							// is '1' is parsed. For "[1,{...},0,0]", offset 3 points at the first
							// '{'.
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
					if (reloadLocations) {
						reloadLocations = false;
						this.loadPublicLocations();
						this.controller.refreshScreens();
					}
				}
				if (this.stopRequested) {
					return;
				}
				if (!AppStore.guestSession) {
					this.loadFriends();
				}
				if (reloadFriends) {
					reloadFriends = false;
				}
				if (reloadLocations) {
					reloadLocations = false;
					this.loadPublicLocations();
					this.controller.refreshScreens();
				}
				if (!AppStore.guestSession && !this.stopRequested) {
					// On screen 6 with saved categories shown, favourites load around the map
					// centre at page 0. On screen 3 they load around the account position at
					// SettingsMenu.pageIndex.
					if (this.controller.screenId == 6 && AppStore.anySaved) {
						LocationService.pushPositionToWorld();
						ServerApi.loadFavoriteLocations(MapRenderer.centerLat, MapRenderer.centerLon, 0);
						SettingsMenu.needsInit = true;
					} else if (this.controller.screenId == 3) {
						ServerApi.loadFavoriteLocations(AppStore.account.latitude,
								AppStore.account.longitude, SettingsMenu.pageIndex);
						SettingsMenu.needsInit = false;
					}
				}
				// Public users and locations are loaded every cycle, in guest mode as well.
				this.loadPublicUsers();
				if (reloadUsers) {
					reloadUsers = false;
				}
				this.loadPublicLocations();
				if (reloadLocations) {
					reloadLocations = false;
				}
				// A pending buddy request opens screen 202 unless the wizard is running, and is
				// marked shown so the next cycle's applyUsers will not overwrite it.
				if (AppStore.buddyRequestId != null && !AppStore.wizardRunning) {
					AppStore.buddyRequestShown = true;
					this.controller.switchScreen((short)202);
				}
				this.controller.refreshScreens();
				System.gc();
			} catch (Exception e) {
				// poll cycle failed, will retry next iteration
			}

			try {
				this.elapsedMs = 0;
				// The wait runs in 500 ms steps until the update interval has passed, and keeps
				// going while the controller is paused. For example, an interval of 30 gives a
				// target of 30000 ms, which takes 60 steps. An exception ends the wait early and
				// starts the next cycle.
				for (int sleepTarget = AppStore.getUpdateInterval() * 1000; this.elapsedMs < sleepTarget || this.controller.paused; this.elapsedMs += 500) {
					if (this.stopRequested) {
						return;
					}
					// Clears the status line once its clear time has passed; -1 means no clear is
					// scheduled.
					if (AppStore.statusClearTime != -1L && AppStore.statusClearTime < System.currentTimeMillis()) {
						this.controller.setStatus("", false, false);
					}
					Thread.sleep(500L);
					if (reloadUsers) {
						reloadUsers = false;
						this.loadPublicUsers();
						this.controller.refreshScreens();
					}
					if (reloadLocations) {
						reloadLocations = false;
						this.loadPublicLocations();
						this.controller.refreshScreens();
					}
					if (this.stopRequested) {
						return;
					}
					// Friends are reloaded on request only for signed-in users, with the poll
					// status shown while they load.
					if (reloadFriends) {
						reloadFriends = false;
						if (!AppStore.guestSession) {
							this.controller.setStatus(Resources.statusPoll, false, false);
							this.loadFriends();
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

	/**
	 * Returns the raw poll response, or null on any failure, which run treats as a skipped poll.
	 */
	private String fetchPoll() {
		String response = null;
		try {
			// Unchanged position sends only the session id and fp=1. A changed position first
			// saves settings, sends a and o, and records them only after the request returns, so a
			// failed request sends the position again next time.
			if (this.lastLat == AppStore.account.latitude && this.lastLon == AppStore.account.longitude) {
				response = HttpClient.postText("https://api.nearby.example/v05/poll", new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&fp=1").toString(), true);
			} else {
				AppStore.saveSettings();
				response = HttpClient.postText("https://api.nearby.example/v05/poll", new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&a=").append(AppStore.account.latitude).append("&o=").append(AppStore.account.longitude).append("&fp=1").toString(), true);
				this.lastLat = AppStore.account.latitude;
				this.lastLon = AppStore.account.longitude;
			}
		} catch (Exception e) {
			// poll request failed
		}
		return response;
	}

	/**
	 * Returns true only when the server accepted the credentials and the response was fully
	 * applied; every failure path shows an alert or switches screen before returning false.
	 */
	private boolean login() {
		String result;
		JsonArray resp;
		try {
			int resultCode;
			this.controller.showLoading();
			this.controller.hideLoading();
			this.controller.setStatus(Resources.statusLoggingIn, false, false);
			try {
				// A SecurityException shows the security alert; any other request failure switches
				// to screen 213.
				result = HttpClient.postText("https://api.nearby.example/v05/login", new StringBuffer().append("un=").append(HttpClient.urlEncode(AppStore.userName)).append("&ps=").append(HttpClient.urlEncode(AppStore.password)).append("&p=").append(HttpClient.urlEncode(AppStore.account.note)).append("&v=").append("0.5_No_320x240").append("&am=").append(AppStore.itemsPerRequest).toString(), true);
			} catch (SecurityException e) {
				this.controller.showAlertKind(Resources.errorSecurity, Resources.titleError, (short)10, false);
				return false;
			} catch (Exception ex) {
				this.controller.switchScreen((short)213);
				return false;
			}
			JsonObject respObj;
			try {
				// The response is an array holding the account object at index 0, favourites at
				// index 1 and map settings at index 3. On OutOfMemoryError the parse is retried
				// once after a collection.
				respObj = (resp = new JsonArray(result)).getJSONObject(0);
			} catch (OutOfMemoryError e) {
				System.gc();
				respObj = (resp = new JsonArray(result)).getJSONObject(0);
			}
			if (this.stopRequested) {
				return false;
			}
			resultCode = respObj.getInt("r");
			// Result code 2 resets the session and shows the login-failed alert. Code 3 shows the
			// server message from "ms", or exits the application if that key cannot be read. Any
			// other code continues.
			switch (resultCode) {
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
			// This session id is what fetchPoll sends with every poll.
			AppStore.sessionId = respObj.getString("psi");
			LoginChoiceScreen.exitMode = false;
			LoginChoiceScreen.guestMode = false;
			AppStore.deskImageOffer = respObj.getInt("im");
			this.controller.setStatus(Resources.statusLoaded, false, false);
			this.applyLoginResponse(respObj);
			System.gc();
			applyFavorites(resp.getJSONArray(1));
			if (this.stopRequested) {
				return false;
			}
			ServerApi.loadFeedCategories();
			applyMapSettings(resp.getJSONObject(3));
		} catch (SecurityException e) {
			this.controller.showAlertKind(Resources.errorSecurity, Resources.titleError, (short)10, false);
			return false;
		} catch (Exception ex) {
			this.controller.showOptions(Resources.errorUnknown, Resources.titleError, (short)301, (short)10, Resources.okCancelKeys);
			return false;
		}
		// lastError takes the user value unless it equals "yes", compared without regard to case.
		if (!"yes".equalsIgnoreCase(this.userName)) {
			AppStore.lastError = this.userName;
		}
		if (AppStore.loginMessage.length() > 0) {
			this.controller.switchScreen((short)203);
		}
		// applyLoginResponse has already read justRegistered, so the flag must be cleared only
		// here, after that call.
		if (AppStore.justRegistered) {
			AppStore.justRegistered = false;
			AppStore.currentItem = AppStore.account;
			this.controller.switchScreen((short)217);
		}
		System.gc();
		return true;
	}

	/**
	 * The guest login response is ignored and failures other than security ones are silent; the
	 * app carries on with local defaults.
	 */
	private void loginAsGuest() {
		this.controller.showLoading();
		try {
			HttpClient.postText("http://api.nearby.example/v05/login/guest_login", "v=0.5_No_320x240", false);
		} catch (SecurityException e) {
			this.controller.showAlertKind(Resources.errorSecurity, Resources.titleError, (short)10, false);
		} catch (Exception ex) {
			// guest login failed, proceed with defaults
		}
		// Both coordinates equal to 0.0 is treated as no known position and replaced by fixed
		// default coordinates.
		if (AppStore.account.latitude == 0.0 && AppStore.account.longitude == 0.0) {
			AppStore.account.latitude = 52.37287;
			AppStore.account.longitude = 4.89355;
		}
		this.lastLat = AppStore.account.latitude;
		this.lastLon = AppStore.account.longitude;
		AppStore.saveSettings();
		ServerApi.loadFeedCategories();
		this.controller.hideLoading();
	}

	/**
	 * Copies the login account object into AppStore.account and aligns the map and location target
	 * with the received position.
	 */
	private void applyLoginResponse(JsonObject jsobj) throws JsonException {
		this.userName = jsobj.getString("u");
		AppStore.loginMessage = jsobj.getString("ms");
		AppStore.account.latitude = jsobj.getDouble("a");
		AppStore.account.longitude = jsobj.getDouble("o");

		// Fall back to default coordinates when no location is known
		if (AppStore.account.latitude == 0.0 && AppStore.account.longitude == 0.0) {
			AppStore.account.latitude = 52.37287;
			AppStore.account.longitude = 4.89355;
		}

		// For a new registration the stored latitude is offset by 1e-11, so it differs from the
		// account latitude and the first fetchPoll sends the position.
		this.lastLat = AppStore.justRegistered ? AppStore.account.latitude + 1.0E-11D : AppStore.account.latitude;
		this.lastLon = AppStore.account.longitude;
		AppStore.saveSettings();
		// setTarget takes longitude first, unlike setLocation.
		LocationService.setTarget(AppStore.account.longitude, AppStore.account.latitude);
		MapRenderer.centerLon = AppStore.account.longitude;
		MapRenderer.centerLat = AppStore.account.latitude;

		AppStore.account.loggedIn = true;
		AppStore.account.name = jsobj.getString("un");
		AppStore.account.description = jsobj.getString("i");
		AppStore.account.id = (Integer)jsobj.get("ui");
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
		// Each linked flag is true only for the exact value "sync", except the "tw" flag, which
		// also accepts "get" or "put".
		AppStore.account.facebookLinked = jsobj.getString("fb").compareTo("sync") == 0;
		AppStore.account.hyvesLinked = jsobj.getString("hy").compareTo("sync") == 0;
		AppStore.account.twitterLinked = jsobj.getString("tw").compareTo("get") == 0
				|| jsobj.getString("tw").compareTo("put") == 0
				|| jsobj.getString("tw").compareTo("sync") == 0;
		AppStore.account.picCount = jsobj.getInt("npics");
		// The pics array is sized from npics and filled from the last index down to 0.
		AppStore.account.pics = new int[AppStore.account.picCount];

		JsonArray pics = jsobj.getJSONArray("pics");
		for (int i = AppStore.account.pics.length - 1; i >= 0; i--) {
			AppStore.account.pics[i] = pics.getInt(i);
		}

		AppStore.account.hasAvatar = AppStore.account.avatarTime != 0L;
		AppStore.account.onlineStatus = jsobj.getInt("ss");

		// An account with an avatar that is not yet configured is queued on the controller.
		if (AppStore.account.hasAvatar && !AppStore.account.configured) {
			this.controller.queueItem(AppStore.account);
		}

		Resources.setLanguageByCode(jsobj.getString("lan"));
	}

	/**
	 * The favourites array holds a count at index 0, that many location objects at indexes
	 * 1..count, and a page count at count+1. For example, [2, {..}, {..}, 5] updates two locations
	 * and sets 5 pages.
	 */
	private static void applyFavorites(JsonArray items) throws JsonException {
		int count;
		if ((count = items.getInt(0)) > 0) {
			for (int i = count; i > 0; i--) {
				JsonObject locationJson;
				Integer locationId = (Integer)((locationJson = items.getJSONObject(i)).get("li"));
				String name = locationJson.getString("n");

				ItemData location;
				// Entries already known by id are updated in place; only new ids are appended to
				// favouriteList.
				Object existing = AppStore.favouritesById.get(locationId);
				if (existing != null) {
					location = (ItemData)existing;
				} else {
					location = new ItemData(locationId, name, 3);
					AppStore.favouriteList.addElement(location);
				}

				location.longitude = locationJson.getDouble("o");
				location.latitude = locationJson.getDouble("a");
				location.street = locationJson.getString("st");
				location.postcode = locationJson.getString("zc");
				location.city = locationJson.getString("ct");
				location.country = locationJson.getString("cy");

				// A flag value of 1 replaces the description with a randomly picked sample text.
				if (locationJson.getInt("if") == 1) {
					location.randomIcon = true;
					location.description = Resources.sampleDescriptions[AppStore.random.nextInt(Resources.sampleDescriptions.length)];
				} else {
					location.randomIcon = false;
					location.description = locationJson.getString("i");
				}

				location.avatarTime = locationJson.getLong("av");
				location.hasAvatar = location.avatarTime != 0L;
				location.feedIds = AppStore.splitIds(locationJson.getString("f"));
				location.feedCount = location.feedIds.length;
				location.picCount = locationJson.getInt("npics");

				// With a picture count of 0, a reused entry keeps its previous pics array.
				if (location.picCount > 0) {
					JsonArray pics = locationJson.getJSONArray("pics");
					location.pics = new int[location.picCount];
					for (int k = 0; k < location.picCount; k++) {
						location.pics[k] = pics.getInt(k);
					}
				}

				location.category = locationJson.getInt("ci");
				location.flagged = locationJson.getInt("ur") != 0;
				location.rating = locationJson.getInt("rt");
				location.ratingCount = locationJson.getInt("crt");
				// seen marks entries present in this response, which removeUnseen uses after the
				// loop; its return value decides whether saveFavourites writes.
				location.seen = true;
				location.hasPosition = true;
				AppStore.favouritesById.put(locationId, location);
			}
			AppStore.favouritesPageCount = items.getInt(count + 1);
		} else {
			AppStore.favouritesPageCount = 1;
		}

		AppStore.storedFavourites = AppStore.copyHashtable(AppStore.favouritesById, AppStore.storedFavourites);
		final boolean needsSave = AppStore.removeUnseen(AppStore.favouritesById, null);
		AppStore.updateDistances(AppStore.favouritesById);
		AppStore.sort(AppStore.favouriteList);
		AppStore.saveFavourites(needsSave);
	}

	/**
	 * Parses the account-state object at pollOffset. findJsonObjectEnd gives the index of its
	 * closing brace, and the offset moves 2 past it to skip the brace and the following comma. For
	 * example, an object from 3 to 40 leaves the offset at 42.
	 */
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

		// A picture count of 0 leaves the previous pics array in place.
		if (AppStore.account.picCount > 0) {
			JsonArray pics = jsobj.getJSONArray("pics");
			AppStore.account.pics = new int[AppStore.account.picCount];
			for (int i = AppStore.account.picCount - 1; i >= 0; i--) {
				AppStore.account.pics[i] = pics.getInt(i);
			}
		}
	}

	/**
	 * Reads a message count up to the next comma, then that many message objects, leaving
	 * pollOffset at the start of the users section.
	 */
	private void applyMessages(String data) throws JsonException {
		JsonObject jsobj = null;
		int count = Integer.parseInt(data.substring(this.pollOffset, data.indexOf(',', this.pollOffset)));

		boolean vibrate = false;

		if (count > 0) {
			// Jumps to the first object after the count; +1 skips the comma so the offset lands on
			// '{'.
			this.pollOffset = data.indexOf(",{\"", this.pollOffset) + 1;
			for (int i = 0; i < count; i++) {
				int objectEnd;
				if ((objectEnd = AppUtil.findJsonObjectEnd(data, this.pollOffset)) == -1) {
					throw new JsonException("Error parsing poll data");
				}
				jsobj = new JsonObject(data.substring(this.pollOffset, objectEnd + 1));
				this.pollOffset = objectEnd + 2;

				Integer chatId = (Integer)jsobj.get("cid");
				StringBuffer recipients = new StringBuffer();

				JsonArray frArr;
				int recipientCount;
				// Sender names from "fr" are joined with ", " and used as the message's first
				// field.
				if ((recipientCount = (frArr = jsobj.getJSONArray("fr")).length()) > 0) {
					recipients.append(frArr.getString(0));

					for (int k = 1; k < recipientCount; k++) {
						recipients.append(", ").append(frArr.getString(k));
					}
				}

				long timestamp = jsobj.getLong("ts");
				TimestampedText message = new TimestampedText(recipients.toString(), jsobj.getString("bo"), timestamp);

				ChatSession session;
				// A known chat gets the message appended. A new chat is named "<names> (<date>
				// <time> /<chatId>)" using the message timestamp.
				if ((session = (ChatSession)AppStore.chatsById.get(chatId)) != null) {
					session.addMessage(message);
					session.setLastMessage(message);
					AppStore.chatsById.put(chatId, session);
				} else {
					String[] parts = AppUtil.formatDateTimeParts(timestamp, AppUtil.secondsUnit, '.', ':');
					session = new ChatSession(chatId);
					recipients.append(" (");
					recipients.append(parts[0]);
					recipients.append(' ');
					recipients.append(parts[1]);
					recipients.append(" /");
					recipients.append(chatId);
					recipients.append(')');
					session.name = recipients.toString();
					session.addMessage(message);
					session.setLastMessage(message);
					AppStore.chatsById.put(chatId, session);
				}

				// Vibration is triggered only by chats not already in the unread list, and happens
				// once per poll, for 1500 ms.
				if (!AppStore.unreadChatIds.contains(chatId)) {
					vibrate = true;
					AppStore.unreadChatIds.addElement(chatId);
				}
			}

			if (vibrate && AppStore.vibrationEnabled) {
				this.controller.display.vibrate(1500);
			}
		} else {
			// With a count of 0, the offset just moves past the count's comma.
			this.pollOffset = data.indexOf(',', this.pollOffset) + 1;
		}
	}

	/**
	 * Reads the buddy request section in the same count-then-objects layout as messages.
	 */
	private void applyUsers(String data) throws JsonException {
		JsonObject userJson = null;
		int count = Integer.parseInt(data.substring(this.pollOffset, data.indexOf(',', this.pollOffset)));
		if (count > 0) {
			this.pollOffset = data.indexOf(",{\"", this.pollOffset) + 1;
			for (int i = 0; i < count; i++) {
				int objectEnd;
				if ((objectEnd = AppUtil.findJsonObjectEnd(data, this.pollOffset)) == -1) {
					throw new JsonException("Error parsing poll data");
				}
				userJson = new JsonObject(data.substring(this.pollOffset, objectEnd + 1));
				this.pollOffset = objectEnd + 2;
				Integer userId = (Integer)userJson.get("uid");
				String userName = userJson.getString("un");
				// Requests are recorded only if none was shown at the start of the cycle; with
				// several entries the last one wins.
				if (!this.previousState) {
					AppStore.buddyRequestId = userId;
					AppStore.buddyRequestName = userName;
				}
			}
		} else {
			this.pollOffset = data.indexOf(',', this.pollOffset) + 1;
		}
	}

	/**
	 * Applies the map display settings only when their "ts" version differs from the stored one,
	 * and then saves settings and the feed list.
	 */
	private static void applyMapSettings(JsonObject settings) throws JsonException {
		System.gc();
		int version = settings.getInt("ts");
		if (AppStore.mapSettingsVersion != version) {
			int panes = settings.getInt("pp");
			// Bit 1 of "pp" shows friends and bit 2 shows others; for example, 3 enables both and
			// 2 only others.
			AppStore.showFriends = (panes & 1) != 0;
			AppStore.showOthers = (panes & 2) != 0;

			// "cts" must give at least six integers, or elementAt throws. In each, bit 1 shows
			// saved locations and bit 2 shows public ones for that category.
			Vector categoryFlags = AppStore.split(settings.getString("cts"), true);
			for (int i = 0; i < 6; i++) {
				int mask = ((Integer)categoryFlags.elementAt(i)).intValue();
				AppStore.showSaved[i] = (mask & 1) != 0;
				AppStore.showPublic[i] = (mask & 2) != 0;
			}

			// Recompute the aggregate flags from the per-category masks
			AppStore.anySaved = false;
			for (int i = 5; i >= 0; i--) {
				if (AppStore.showSaved[i]) {
					AppStore.anySaved = true;
					break;
				}
			}
			AppStore.anyPublic = false;
			for (int i = 5; i >= 0; i--) {
				if (AppStore.showPublic[i]) {
					AppStore.anyPublic = true;
					break;
				}
			}

			String rss = settings.getString("rss");
			// "-1" enables every known feed. The put runs in the for-update clause, after the body
			// has set feed.
			if ("-1".equals(rss)) {
				PersistentListItem feed;
				for (Enumeration feedsEnum = AppStore.feeds.elements(); feedsEnum.hasMoreElements();
						AppStore.enabledFeedIds.put(feed.itemId, feed.itemId)) {
					feed = (PersistentListItem)feedsEnum.nextElement();
				}
				AppStore.anyFeeds = true;
				// In this branch filterEnabled ignores anyFeeds, since every feed was just
				// enabled.
				AppStore.filterEnabled = AppStore.showFriends && AppStore.showOthers
						&& AppStore.anySaved && AppStore.anyPublic;
			} else {
				boolean anyKnown = false;
				// Listed ids that match no known feed are dropped; if any id matched, the settings
				// and feed list are saved right away.
				AppStore.enabledFeedIds = AppStore.parseIdSet(rss, true);
				Enumeration readIdEnum = AppStore.enabledFeedIds.keys();

				while (readIdEnum.hasMoreElements()) {
					Integer readId = (Integer)readIdEnum.nextElement();
					Enumeration feedsEnum = AppStore.feeds.elements();
					boolean unknown = true;

					while (unknown && feedsEnum.hasMoreElements()) {
						if (readId.equals(((PersistentListItem)feedsEnum.nextElement()).itemId)) {
							anyKnown = true;
							unknown = false;
						}
					}

					if (unknown) {
						AppStore.enabledFeedIds.remove(readId);
					}
				}

				if (anyKnown) {
					ServerApi.saveMapSettings();
					AppStore.saveFeedList(false);
				}

				AppStore.anyFeeds = !AppStore.enabledFeedIds.isEmpty();
				AppStore.filterEnabled = AppStore.showFriends && AppStore.showOthers
						&& AppStore.anySaved && AppStore.anyPublic && AppStore.anyFeeds;
			}
			AppStore.mapSettingsVersion = version;
			AppStore.saveSettings();
			AppStore.saveFeedList(true);
		}
	}

	/**
	 * On screen 6 with friends shown, friends load around the map centre at page 0 and request a
	 * home screen reset. Otherwise they load around the account position at HomeScreen.savedPage.
	 */
	private void loadFriends() {
		if (this.stopRequested) {
			return;
		}
		if (this.controller.screenId == 6 && AppStore.showFriends) {
			LocationService.pushPositionToWorld();
			ServerApi.loadFriends(MapRenderer.centerLat, MapRenderer.centerLon, 0);
			HomeScreen.resetRequested = true;
			return;
		}
		ServerApi.loadFriends(AppStore.account.latitude, AppStore.account.longitude, HomeScreen.savedPage);
		HomeScreen.resetRequested = false;
	}

	/**
	 * Loads public users around the map centre on screen 6 or around the account position on
	 * screen 2; other screens make no request.
	 */
	private void loadPublicUsers() {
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
			// On screen 6 a true result clears publicUsersLoaded, while on screen 2 the result is
			// stored directly.
			if (ServerApi.loadPublicUsers(qLat, qLon)) {
				HomeScreen.publicUsersLoaded = false;
			}
		} else if (this.controller.screenId == 2) {
			HomeScreen.publicUsersLoaded = ServerApi.loadPublicUsers(AppStore.account.latitude,
					AppStore.account.longitude);
		}

		if (this.stopRequested) {
			return;
		}
	}

	/**
	 * Queries public locations only when public categories or feeds are enabled, using the same
	 * screen-based position choice as loadPublicUsers but with screen 3 in place of 2.
	 */
	private void loadPublicLocations() {
		double qLat = 0.0D;
		double qLon = 0.0D;

		if (this.controller.screenId == 6) {
			LocationService.pushPositionToWorld();
			qLat = MapRenderer.centerLat;
			qLon = MapRenderer.centerLon;
		}

		if (AppStore.anyPublic || !AppStore.enabledFeedIds.isEmpty()) {
			if (this.controller.screenId == 6) {
				if (ServerApi.loadPublicLocations(qLat, qLon)) {
					SettingsMenu.loaded = false;
				}
			} else if (this.controller.screenId == 3) {
				SettingsMenu.loaded = ServerApi.loadPublicLocations(AppStore.account.latitude,
						AppStore.account.longitude);
			}
		}

		if (this.stopRequested) {
			return;
		}

		// Unless stopping, the map is always marked changed and visible locations recomputed, even
		// when no query was made.
		MapRenderer.objectsChanged = true;
		AppStore.updateVisibleLocations();
	}

	/**
	 * Has effect only when cell positioning is on. Code 0 sets the position, clears the auto flags
	 * and marks the cell fix valid. Code 1 sets the position, falling back to 0,0 when a or o is
	 * missing. Code 1 and any other code leave the fix marked invalid.
	 */
	private static void applyLocationResult(JsonObject jsobj) throws JsonException {
		if (AppStore.cellPositioning) {
			int statusCode;
			switch(statusCode = jsobj.getInt("r")) {
				case 0:
					AppStore.setLocation(jsobj.getDouble("a"), jsobj.getDouble("o"), AppStore.autoScroll);
					AppStore.autoScroll = false;
					AppStore.autoRefresh = false;
					AppStore.cellFixValid = true;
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
			AppStore.cellFixValid = false;
		}
	}
}
