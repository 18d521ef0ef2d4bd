/*
 * Wraps the app's server calls: each method builds a form-encoded body that starts with the
 * session id, posts it over HTTP and parses the JSON reply into the shared AppStore maps and lists
 * or into item objects. Four loaders guard themselves with busy flags (one flag lives in AppStore)
 * so that a call made while the same load is running returns at once. Nearly all failures are
 * swallowed and leave defaults: false, 1 or 2 as the result, or the collections as far as they
 * were filled. setScreen must run before any method that reports status, and setGuard before photo
 * downloads. downloadImages merges overlapping requests through a state counter held on the
 * PhotoSession.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ServerApi {
	/**
	 * Receives status texts, alerts, screen switches and repaints. Several methods call it outside
	 * any try block, so it must be set before they run.
	 */
	private static MainCanvas screen;
	/**
	 * Used only by downloadImages, which resets it after each photo batch that completes without
	 * an exception.
	 */
	private static ConnectionGuard guard;

	/** True = the list of nearby places is being waited for. */
	private static boolean publicLocationsBusy = false;
	/** True = the list of favourite places is being waited for. */
	private static boolean favoriteLocationsBusy = false;
	/** True = the list of nearby people is being waited for. */
	public static boolean publicUsersBusy = false;
	/** True = the list of friends is being waited for. */
	private static boolean friendsBusy = false;

	public static final void setGuard(ConnectionGuard guard)
	{
		ServerApi.guard = guard;
	}
	
	public static void setScreen(MainCanvas screen) {
		ServerApi.screen = screen;
	}
	
	/** Sets the photo as the avatar.
	 *  @return 0=OK 1=the server returned -3 2=error
	 */
	public static int setAvatar(MapObject item, int picId) {
		// Stays 2 when anything throws or when the reply's "r" is neither 0 nor -3.
		int result = 2; // Error
		try {
			// Set the photo as the avatar
			StringBuffer params = new StringBuffer();
			params.append("PHPSESSID=");
			params.append(AppStore.sessionId);
			params.append("&pi=");
			params.append(picId);
			// The key depends on the item's kind: "ui" for basic types, "li" for extended types
			// and "ei" for type 6. For any other type the id is appended with no key in front of
			// it.
			if (MapObject.isBasicType(item.type)) {
				params.append("&ui=");
			} else if (MapObject.isExtendedType(item.type)) {
				params.append("&li=");
			} else if (item.type == 6) {
				params.append("&ei=");
			}
			params.append(item.id);

			String json = HttpClient.postText("https://www.geoapp.example/v05/settings/set_avatar", params.toString(), true);
			JsonObject data = new JsonObject(json);
			// On success the item is marked as having an avatar, its held icon and icon time are
			// cleared and its avatar time is set to 1. The item is then handed to the screen's
			// queue.
			switch (data.getInt("r")) {
				case 0:
					item.hasAvatar = true;
					item.iconTime = 0;
					item.avatarTime = 1;
					item.icon = null;
					screen.queueItem(item);
					result = 0;
					break;
				case -3:
					result = 1;
					break;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns true only when the whole reply was parsed. The own account, the status message,
	 * distances and sorting are handled even after a failure.
	 */
	public static boolean loadPublicUsers(double latitude, double longitude) {
		boolean result = false;
		if (!publicUsersBusy) {
			publicUsersBusy = true;
			screen.setStatus(Resources.loadingUsers, false, false);

			boolean addAccount = true;
			// The list is emptied before the request is sent, so after a failure it holds at most
			// the own account, which is added further down.
			if (AppStore.publicUsers!=null) AppStore.publicUsers.removeAllElements();
			else AppStore.publicUsers = new Vector(AppStore.itemsPerRequest);

			try {
				String request = "https://www.geoapp.example/v05/users/get_public_users";
				StringBuffer params = new StringBuffer();
				params.append("PHPSESSID=");
				params.append(AppStore.sessionId);
				params.append("&am=");
				params.append(AppStore.itemsPerRequest);
				params.append("&a=");
				params.append(latitude);
				params.append("&o=");
				params.append(longitude);

				String json = HttpClient.postText(request, params.toString(), true);
				// The reply is an array: element 0 is the count and element 1 is the array of user
				// objects.
				JsonArray rsp = new JsonArray(json);
				int count = rsp.getInt(0);
				if (count > 0) {
					JsonArray items = rsp.getJSONArray(1);
					for (int i = 0; i < count; i++) {
						JsonObject item = items.getJSONObject(i);
						Integer id = (Integer) item.get("bi");
						String label = item.getString("u");
						Waypoint user;
						// The account id can be null, for example before a login, so it is checked
						// before it is compared.
						if (AppStore.account.id!=null && id.intValue() == AppStore.account.id.intValue()) {
							// This is me
							AppStore.account.seen = true;
							AppStore.publicUsersById.put(id, AppStore.account);
							AppStore.publicUsers.addElement(AppStore.account);
							addAccount = false;
						} else {
							// This is a friend
							user = (Waypoint) AppStore.itemsById.get(id);
							if (user != null) {
								user.seen = true;
								user.online = true;
								AppStore.publicUsersById.put(id, user);
								AppStore.publicUsers.addElement(user);
							} else {
								// This is someone else
								user = (Waypoint) AppStore.publicUsersById.get(id);
								if (user==null) {
									user = new Waypoint(id, label, 2);
									AppStore.publicUsersById.put(id, user);
								} else {
									if (user.type==1) {
										user.type = 2;
									}
								}
								user.latitude = item.getDouble("a");
								user.longitude = item.getDouble("o");
								user.privacy = item.getInt("pv");
								user.description = item.getString("i");
								user.rating = item.getInt("rt");
								user.ratingCount = item.getInt("crt");
								user.note = item.getString("p");
								user.gender = item.getInt("gn");
								user.birthDate = AppUtil.parseDate(item.getString("bd"));
								user.timestamp = item.getLong("ts");
								user.country = item.getString("co");
								user.sortOrder = item.getInt("rl");
								user.relation = (short) item.getInt("re");
								user.avatarTime = item.getLong("av");
								user.hasAvatar = (user.avatarTime != 0);
								user.picCount = item.getInt("npics");
								// The pics array is replaced only when the count is positive. With
								// a count of 0 the old array stays in place.
								if (user.picCount > 0) {
									JsonArray picIds = item.getJSONArray("pics");
									user.pics = new int[user.picCount];
									for (int k=0; k < user.picCount; k++) {
										user.pics[k] = picIds.getInt(k);
									}
								}
								user.onlineStatus = item.getInt("ss");
								user.online = (user.onlineStatus != 0);
								user.hasPosition = true;
								user.seen = true;
								AppStore.publicUsers.addElement(user);
							}
						}
					}
				}

				// Remove those who were not in the answer
				Enumeration enu = AppStore.publicUsersById.elements();
				while (enu.hasMoreElements()) {
					Waypoint user = (Waypoint) enu.nextElement();
					if (!user.seen) {
						AppStore.publicUsersById.remove(user.id);
					} else {
						user.seen = false;
					}
				}

				result = true;

			} catch (Exception e) {
			}
			// Add myself
			if (addAccount && AppStore.account.id!=null) {
				AppStore.publicUsersById.put(AppStore.account.id, AppStore.account);
				AppStore.publicUsers.addElement(AppStore.account);
			}
			AppStore.updateDistances(AppStore.publicUsersById);
			AppStore.sort(AppStore.publicUsers);
			screen.clearStatus(Resources.loadingUsers, true);
			
			publicUsersBusy = false;
		}
		return result;
	}

	/**
	 * page 0 is the main page: only there is the own record matched and are the cache and the
	 * stored copy updated. Status texts are shown only while screenId is 2.
	 */
	public static void loadFriends(double latitude, double longitude, int page) {
		if (!friendsBusy) {
			friendsBusy = true;
			boolean addAccount = true;
			if (screen.screenId == 2) {
				screen.setStatus(Resources.loadingFriends, false, false);
			}
			try {
				String request = "https://www.geoapp.example/v05/users/get_friends";
				StringBuffer params = new StringBuffer();
				params.append("PHPSESSID=");
				params.append(AppStore.sessionId);
				params.append("&a=");
				params.append(latitude);
				params.append("&o=");
				params.append(longitude);
				params.append("&am=");
				params.append(AppStore.itemsPerRequest);
				params.append("&p=");
				params.append(page);

				String json = HttpClient.postText(request, params.toString(), true);
				// This exact literal reply is treated as a rejection. Nothing is parsed and the
				// screen is switched to 204.
				if (!json.equals("{\"r\":-1}")) {
					JsonArray rsp = new JsonArray(json);
					// The maps are emptied only after the reply text has arrived. A parse error
					// later on leaves them holding just the items read so far.
					AppStore.itemsById.clear();
					AppStore.visibleItems.removeAllElements();
					System.gc();

					// Reply layout: element 0 is the count, elements 1..count are friends and
					// element count+1 is the page count. With count 3, friends sit at 1, 2 and 3
					// and the page count at 4.
					int count = rsp.getInt(0);
					if (count > 0) {
						for (int i=1; i <= count; i++) {
							JsonObject item = rsp.getJSONObject(i);
							Integer id = (Integer) item.get("bi");
							// The self match applies only on page 0. On later pages the own entry
							// is built like any other friend.
							if (id.intValue() == AppStore.account.id.intValue() && page == 0) {
								// This is me
								AppStore.itemsById.put(AppStore.account.id, AppStore.account);
								AppStore.visibleItems.addElement(AppStore.account);
								AppStore.account.seen = true;
								addAccount = false;
							}
							else {
								String label = item.getString("un");
								// On the first page, use the stored record
								Object itemCached;
								Waypoint user;
								// On page 0 the cached object is reused and forced to type 1, so
								// it keeps its other state. Other pages always build fresh
								// objects.
								if (page == 0 && (itemCached=AppStore.itemsCache.get(id)) != null) {
									user = (Waypoint) itemCached;
									user.type = 1;
								} else {
									user = new Waypoint(id, label, 1);
								}
								user.avatarTime = item.getLong("av");
								user.hasAvatar = (user.avatarTime != 0);
								user.seen = true;
								user.onlineStatus = item.getInt("ss");
								user.privacy = item.getInt("pv");
								user.note = item.getString("p");
								user.gender = item.getInt("gn");
								user.birthDate = AppUtil.parseDate(item.getString("bd"));
								user.country = item.getString("co");
								user.sortOrder = item.getInt("rl");
								user.relation = (short) item.getInt("re");
								user.rating = item.getInt("rt");
								user.ratingCount = item.getInt("crt");
								user.description = item.getString("i");
								// A literal "null" text from the server is replaced by a randomly
								// chosen sample description.
								if (user.description.equalsIgnoreCase("null"))
									user.description = Resources.sampleDescriptions[AppStore.random.nextInt(Resources.sampleDescriptions.length)];
								user.timestamp = item.getLong("ts");
								user.picCount = item.getInt("npics");
								if (user.picCount > 0) {
									JsonArray picIds = item.getJSONArray("pics");
									user.pics = new int[user.picCount];
									for (int k=0; k < user.picCount; k++) {
										user.pics[k] = picIds.getInt(k);
									}
								}
								// The position may be missing
								String latitudeText = item.getString("a");
								if (latitudeText.length()>0) {
									user.latitude = Double.parseDouble(latitudeText);
									user.longitude = item.getDouble("o");
									user.hasPosition = true;
								}
								// put returns the previous value, so an id that appears twice in
								// the reply is added to visibleItems only once.
								if (AppStore.itemsById.put(user.id, user) == null) {
									AppStore.visibleItems.addElement(user);
								}
							}
						}
						// Add myself
						if (addAccount && page == 0 && AppStore.account.id!=null) {
							AppStore.itemsById.put(AppStore.account.id, AppStore.account);
							AppStore.visibleItems.addElement(AppStore.account);
							AppStore.account.seen = true;
						}

						// The boolean result is passed on to saveItems on page 0.
						boolean deleted = AppStore.removeUnseen(AppStore.itemsById, AppStore.publicUsers);
						AppStore.updateDistances(AppStore.itemsById);
						AppStore.visibleItems = AppStore.sortMembers();
						if (page == 0) {
							// Only page 0 refreshes the cache and saves it, so browsing later
							// pages never replaces the stored set.
							AppStore.itemsCache = AppStore.copyHashtable(AppStore.itemsById, AppStore.itemsCache);
							AppStore.saveItems(deleted);
						}
						// When layer 101 is active and the current item has type 0, its sub-screen
						// is shown again so it reflects the new data.
						if (MainCanvas.activeLayer==101 && AppStore.currentItem.type == 0) {
							screen.subScreen.onShow();
						}
						// Read from slot count+1. When the count is 0 the previous page count is
						// kept.
						AppStore.friendsPageCount = rsp.getInt(count+1);
					}
				} else {
					screen.switchScreen((short) 204);
				}
			} catch (Exception e) {
			}
			if (screen.screenId == 2) {
				screen.clearStatus(Resources.loadingFriends, true);
			}
			friendsBusy = false;
		}
	}
	
	public static boolean loadPublicLocations(double latitude, double longitude) {
		boolean result = false;
		if (!publicLocationsBusy) {
			publicLocationsBusy = true;
			screen.setStatus(Resources.loadingLocations, false, false);
			try {
				// With no feeds the "f" parameter is sent empty.
				String enabledFeedIds = "";
				if (AppStore.anyFeeds) {
					enabledFeedIds = AppStore.getEnabledFeedIds();
				}

				String request = "https://www.geoapp.example/v05/locations/get_public";
				StringBuffer params = new StringBuffer();
				params.append("PHPSESSID=");
				params.append(AppStore.sessionId);
				params.append("&am=");
				params.append(AppStore.itemsPerRequest);
				params.append("&a=");
				params.append(latitude);
				params.append("&o=");
				params.append(longitude);
				params.append("&ug=");
				params.append(AppStore.anyPublic ? "1" : "0");
				params.append("&f=");
				params.append(enabledFeedIds);

				String json = HttpClient.postText(request, params.toString(), true);
				JsonArray rsp = new JsonArray(json);
				int count = rsp.getInt(0);
				// The list is cleared only after the reply has been received and its count read,
				// so a network or parse failure before this point keeps the previous list.
				if (AppStore.publicLocations!=null) AppStore.publicLocations.removeAllElements();
				else AppStore.publicLocations = new Vector(AppStore.itemsPerRequest);
				if (count > 0) {
					JsonArray items = rsp.getJSONArray(1);
					for (int i = 0; i < count; i++) {
						JsonObject item = items.getJSONObject(i);
						Integer id = (Integer) item.get("li");
						String label = item.getString("n");
						// Favourites take priority: the favourite object is listed as it is and is
						// not updated from this reply.
						ItemData favorite = (ItemData) AppStore.favouritesById.get(id);
						ItemData location;
						if (favorite!=null) {
							// This is a favourite place
							location = favorite;
							location.seen = true;
							AppStore.publicLocationsById.put(id, location);
							AppStore.publicLocations.addElement(location);
						} else {
							location = (ItemData) AppStore.publicLocationsById.get(id);
							if (location==null) {
								location = new ItemData(id, label, 4);
								AppStore.publicLocationsById.put(id, location);
							}
							location.latitude = item.getDouble("a");
							location.longitude = item.getDouble("o");
							location.street = item.getString("st");
							location.postcode = item.getString("zc");
							location.city = item.getString("ct");
							location.country = item.getString("cy");
							location.flagged = (item.getInt("ur") != 0);
							// "if" equal to 1 marks a random icon and gives the place a random
							// sample description. Otherwise the server's text is used.
							if (item.getInt("if")==1) {
								location.randomIcon = true;
								location.description = Resources.sampleDescriptions[AppStore.random.nextInt(Resources.sampleDescriptions.length)];
							} else {
								location.randomIcon = false;
								location.description = item.getString("i");
							}
							location.rating = item.getInt("rt");
							location.ratingCount = item.getInt("crt");
							location.seen = true;
							location.hasPosition = true;
							location.present = true;
							location.avatarTime = item.getLong("av");
							location.hasAvatar = (location.avatarTime != 0);
							location.feedIds = AppStore.splitIds(item.getString("f"));
							location.feedCount = location.feedIds.length;
							location.picCount = item.getInt("npics");
							if (location.picCount > 0) {
								JsonArray picIds = item.getJSONArray("pics");
								location.pics = new int[location.picCount];
								for (int k=0; k < location.picCount; k++) {
									location.pics[k] = picIds.getInt(k);
								}
							}
							// Values above 5 are taken modulo 100, invalid ones as 0
							int color = item.getInt("ci");
							if (color>5 && ((color %= 100)>5))
								color = 0;
							location.category = color;
							AppStore.publicLocations.addElement(location);
						}
					}
				}

				// Remove those that were not in the answer
				Enumeration enu = AppStore.publicLocationsById.elements();
				while (enu.hasMoreElements()) {
					ItemData location = (ItemData) enu.nextElement();
					if (!location.seen) {
						AppStore.publicLocationsById.remove(location.id);
					} else {
						location.seen = false;
					}
				}
				result = true;
			} catch (Exception e) {
			}
			// Runs even after a failure, over whatever the map holds. This list is not sorted
			// here.
			AppStore.updateDistances(AppStore.publicLocationsById);
			screen.clearStatus(Resources.loadingLocations, true);
			publicLocationsBusy = false;
		}
		return result;
	}

	/**
	 * Shows no status text. As with friends, only page 0 reuses stored objects and rewrites the
	 * stored favourites.
	 */
	public static void loadFavoriteLocations(double latitude, double longitude, int page) {
		if (!favoriteLocationsBusy) {
			favoriteLocationsBusy = true;
			try {
				String enabledFeedIds = "";
				if (AppStore.anyFeeds) {
					enabledFeedIds = AppStore.getEnabledFeedIds();
				}

				String request = "https://www.geoapp.example/v05/locations/get_favorites";
				StringBuffer params = new StringBuffer();
				params.append("PHPSESSID=");
				params.append(AppStore.sessionId);
				params.append("&a=");
				params.append(latitude);
				params.append("&o=");
				params.append(longitude);
				params.append("&am=");
				params.append(AppStore.itemsPerRequest);
				params.append("&p=");
				params.append(page);
				params.append("&f=");
				params.append(enabledFeedIds);

				String json = HttpClient.postText(request, params.toString(), true);
				JsonArray rsp = new JsonArray(json);
				// Cleared only after the reply has been parsed into an array. A network failure
				// keeps the previous favourites.
				AppStore.favouritesById.clear();
				AppStore.favouriteList.removeAllElements();
				System.gc();
				int count = rsp.getInt(0);
				if (count > 0) {
					for (int i=1; i <= count; i++) {
						JsonObject item = rsp.getJSONObject(i);
						Integer id = (Integer) item.get("li");

						String label = item.getString("n");
						// On the first page, use the stored record
						Object itemCached;
						ItemData location;
						// On page 0 the stored object is reused and keeps its type. Otherwise a
						// new object of type 3 is made.
						if (page == 0 && (itemCached=AppStore.storedFavourites.get(id)) != null) {
							location = (ItemData) itemCached;
						} else {
							location = new ItemData(id, label, 3);
						}
						location.latitude = item.getDouble("a");
						location.longitude = item.getDouble("o");
						location.street = item.getString("st");
						location.postcode = item.getString("zc");
						location.city = item.getString("ct");
						location.country = item.getString("cy");
						location.flagged = (item.getInt("ur") != 0);
						if (item.getInt("if")==1) {
							location.randomIcon = true;
							location.description = Resources.sampleDescriptions[AppStore.random.nextInt(Resources.sampleDescriptions.length)];
						} else {
							location.randomIcon = false;
							location.description = item.getString("i");
						}
						location.rating = item.getInt("rt");
						location.ratingCount = item.getInt("crt");
						location.seen = true;
						location.hasPosition = true;
						location.present = true;
						location.avatarTime = item.getLong("av");
						location.hasAvatar = (location.avatarTime != 0);
						location.feedIds = AppStore.splitIds(item.getString("f"));
						location.feedCount = location.feedIds.length;
						location.picCount = item.getInt("npics");
						if (location.picCount > 0) {
							JsonArray picIds = item.getJSONArray("pics");
							location.pics = new int[location.picCount];
							for (int k=0; k < location.picCount; k++) {
								location.pics[k] = picIds.getInt(k);
							}
						}
						// Values above 5 are taken modulo 100, invalid ones as 0
						int color = item.getInt("ci");
						if (color>5 && ((color %= 100)>5))
								color = 0;
						location.category = color;
						AppStore.favouritesById.put(id, location);
						AppStore.favouriteList.addElement(location);
					}
					// The page count sits right after the last item, at count+1. An empty reply
					// sets it to 1.
					AppStore.favouritesPageCount = rsp.getInt(count+1);
				} else {
					AppStore.favouritesPageCount = 1;
				}
				// The order matters: removeUnseen runs on the stored set before it is replaced by
				// a copy of the new map, and its result is passed to saveFavourites.
				if (page == 0) {
					boolean deleted = AppStore.removeUnseen(AppStore.storedFavourites, null);
					AppStore.storedFavourites = AppStore.copyHashtable(AppStore.favouritesById, AppStore.storedFavourites);
					AppStore.saveFavourites(deleted);
				}
			} catch (Exception e) {
			}
			AppStore.updateDistances(AppStore.favouritesById);
			favoriteLocationsBusy = false;
		}
	}

	public static void loadFeedCategories() {
		if (!AppStore.feedCategoriesLoading) {
			AppStore.feedCategoriesLoading = true;
			Vector feedList = new Vector();
			try {
				String request = "https://www.geoapp.example/v05/feeds/get_feedcats";
				StringBuffer params = new StringBuffer();
				params.append("PHPSESSID=");
				params.append(AppStore.sessionId);
				params.append("&v=");
				params.append("0.5_No_320x240");
				params.append("&a=");
				params.append(AppStore.account.latitude);
				params.append("&o=");
				params.append(AppStore.account.longitude);

				String json = HttpClient.postText(request, params.toString(), true);
				JsonArray jsonCat = new JsonArray(json);
				JsonArray feeds;
				// Both leading strings must differ from "0". Because of short-circuit evaluation,
				// feeds is assigned only when the first check passes.
				if (!jsonCat.getJSONArray(0).getString(0).equals("0") && !(feeds = jsonCat.getJSONArray(1)).getString(0).equals("0")) {
					int len = feeds.length();
					// Walks from the last index down to 0, so feedList holds the categories in the
					// reverse of the reply's order.
					for (int i=len-1; i>=0; i--) {
						JsonObject item = feeds.getJSONObject(i);
						int feedcatId = item.getInt("ri");
						String feedCaption = item.getString("n");
						String feedName = item.getString("cn");
						int color = item.getInt("ci");
						PersistentListItem category = new PersistentListItem(new Integer(feedcatId), color, feedCaption, feedName);
						// Until a saved selection has been loaded, every category is enabled by
						// default. The same Integer is used as both key and value.
						if (!AppStore.feedSelectionLoaded && !AppStore.enabledFeedIds.containsKey(category.itemId)) {
							AppStore.enabledFeedIds.put(category.itemId, category.itemId); 
						}
						feedList.addElement(category);
					}
				}

				// Also runs when the reply held no categories, which stores and saves an empty
				// list.
				AppStore.feeds = feedList;
				AppStore.saveFeedList(true);
				screen.refreshScreens();

			} catch (Exception e) {
			}
			AppStore.feedCategoriesLoading = false;
		}
	}

	/**
	 * Returns the page count from the reply. It returns 1 on a failure, a rejection or an empty
	 * result. Basic item types query the users endpoint with "ui", and all others the locations
	 * endpoint with "li".
	 */
	public static int loadItemFriends(int itemId, int itemType, double latitude, double longitude, Vector list, int page) {
		int result = 1;
		try {
			String request;
			String params;
			if (Waypoint.isBasicType(itemType)) {
				request = "https://www.geoapp.example/v05/users/get_friends";
				params = new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ui=").append(itemId).append("&am=")
						.append(AppStore.itemsPerRequest).append("&a=").append(latitude).append("&o=").append(longitude).append("&p=").append(page)
						.toString();
			} else {
				request = "https://www.geoapp.example/v05/locations/get_friends";
				params = new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&li=").append(itemId).append("&am=")
						.append(AppStore.itemsPerRequest).append("&a=").append(latitude).append("&o=").append(longitude).append("&p=").append(page)
						.toString();
			}
			String json;
			// A rejection reply leaves the caller's list untouched.
			if (!(json = HttpClient.postText(request, params, true)).equals("{\"r\":-1}")) {
				list.removeAllElements();
				JsonArray rsp = new JsonArray(json);
				System.gc();
				int count;
				if ((count = rsp.getInt(0)) > 0) {
					for (int i=1; i <= count; i++) {
						JsonObject item = rsp.getJSONObject(i);
						Integer id = (Integer) item.get("bi");
						String label = item.getString("un");
						if (AppStore.account.id != null && id.intValue() == AppStore.account.id.intValue()) {
							// This is me
							AppStore.account.seen = true;
							list.addElement(AppStore.account);
						} else {
							// Lookup order: the own account, then friends in itemsById (listed
							// unchanged), then public users (updated in place). Otherwise a new
							// type 2 object is made that is put into no map.
							Waypoint user = (Waypoint) AppStore.itemsById.get(id);
							if (user != null) {
								user.seen = true;
								list.addElement(user);
							} else {
								user = (Waypoint) AppStore.publicUsersById.get(id);
								if (user == null) {
									user = new Waypoint(id, label, 2);
								}
								user.latitude = item.getDouble("a");
								user.longitude = item.getDouble("o");
								user.onlineStatus = item.getInt("ss");
								user.online = (user.onlineStatus != 0);
								user.privacy = item.getInt("pv");
								user.description = item.getString("i");
								user.rating = item.getInt("rt");
								user.ratingCount = item.getInt("crt");
								user.note = item.getString("p");
								user.gender = item.getInt("gn");
								user.birthDate = AppUtil.parseDate(item.getString("bd"));
								user.timestamp = item.getLong("ts");
								user.country = item.getString("co");
								user.sortOrder = item.getInt("rl");
								user.relation = (short) item.getInt("re");
								user.avatarTime = item.getLong("av");
								user.picCount = item.getInt("npics");
								if (user.picCount > 0) {
									JsonArray picIds = item.getJSONArray("pics");
									user.pics = new int[user.picCount];
									for (int k=0; k < user.picCount; k++) {
										user.pics[k] = picIds.getInt(k);
									}
								}
								user.hasAvatar = (user.avatarTime != 0);
								user.hasPosition = true;
								user.seen = true;
								list.addElement(user);
							}
						}
					}
					// The page count follows the last item, at count+1, as in loadFriends.
					result = rsp.getInt(count+1);
					AppStore.sort(list);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same contract as loadItemFriends, for places. Only basic item types get a request built.
	 */
	public static int loadItemFavorites(int itemId, int itemType, double latitude, double longitude, Vector list, int page) {
		String request = null;
		String params = null;
		int result = 1;
		try {
			String enabledFeedIds = "";
			if (AppStore.anyFeeds) {
				enabledFeedIds = AppStore.getEnabledFeedIds();
			}
			if (Waypoint.isBasicType(itemType)) {
				request = "https://www.geoapp.example/v05/locations/get_favorites";
				params = new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ui=").append(itemId).append("&am=")
						.append(AppStore.itemsPerRequest).append("&a=").append(latitude).append("&o=").append(longitude).append("&p=").append(page)
						.append("&f=").append(enabledFeedIds).toString();
			}
			String json;
			if (!(json = HttpClient.postText(request, params, true)).equals("{\"r\":-1}")) {
				list.removeAllElements();
				JsonArray rsp = new JsonArray(json);
				System.gc();
				int count;
				if ((count = rsp.getInt(0)) > 0) {
					for (int i=1; i <= count; i++) {
						JsonObject item = rsp.getJSONObject(i);
						Integer id = (Integer) item.get("li");
						String label = item.getString("n");
						// Favourites are listed unchanged. Public places are updated in place, and
						// unknown ids get a new type 4 object that is kept only in the list.
						// Address fields and the present flag are not set on this path.
						ItemData location = (ItemData) AppStore.favouritesById.get(id);
						if (location != null) {
							// This is a favourite place
							location.seen = true;
							list.addElement(location);
						} else {
							location = (ItemData) AppStore.publicLocationsById.get(id);
							if (location == null) {
								location = new ItemData(id, label, 4);
							}
							location.latitude = item.getDouble("a");
							location.longitude = item.getDouble("o");
							location.flagged = (item.getInt("ur") != 0);
							if (item.getInt("if")==1) {
								location.randomIcon = true;
								location.description = Resources.sampleDescriptions[AppStore.random.nextInt(Resources.sampleDescriptions.length)];
							} else {
								location.randomIcon = false;
								location.description = item.getString("i");
							}
							location.rating = item.getInt("rt");
							location.ratingCount = item.getInt("crt");
							location.seen = true;
							location.hasPosition = true;
							location.avatarTime = item.getLong("av");
							location.hasAvatar = (location.avatarTime != 0);
							location.feedIds = AppStore.splitIds(item.getString("f"));
							location.feedCount = location.feedIds.length;
							location.picCount = item.getInt("npics");
							if (location.picCount > 0) {
								JsonArray picIds = item.getJSONArray("pics");
								location.pics = new int[location.picCount];
								for (int k=0; k < location.picCount; k++) {
									location.pics[k] = picIds.getInt(k);
								}
							}
							// Values above 5 are taken modulo 100, invalid ones as 0
							int color = item.getInt("ci");
							if (color>5 && ((color %= 100)>5))
								color = 0;
							location.category = color;
							list.addElement(location);
						}
					}
					result = rsp.getInt(count+1);
					AppStore.sort(list);
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reply layout: an object with "r" and an "events" array. That array holds the count at index
	 * 0, events at 1..count and the page count at count+1. The method returns 1 when there are no
	 * events or on a failure.
	 */
	public static int loadEvents(MapObject item, Vector eventList, int page) {
		int result = 1;
		try {
			String request = "https://www.geoapp.example/v05/locations/get_events";
			StringBuffer params = new StringBuffer();
			params.append("PHPSESSID=");
			params.append(AppStore.sessionId);
			params.append("&li=");
			params.append(item.id.intValue());
			params.append("&am=");
			params.append(AppStore.itemsPerRequest);
			params.append("&p=");
			params.append(page);

			String json = HttpClient.postText(request, params.toString(), true);
			// Cleared before the reply is parsed, so a malformed reply leaves the list empty.
			eventList.removeAllElements();
			JsonObject rsp = new JsonObject(json);
			System.gc();
			JsonArray events;
			int total;
			if (rsp.getInt("r") == 0 && (total = (events = rsp.getJSONArray("events")).getInt(0)) > 0) {
				for (int i=1; i <= total; i++) {
					JsonObject event = events.getJSONObject(i);
					Integer id = (Integer) event.get("ei");
					String label = event.getString("n");
					// Each event takes its place's coordinates and a fresh Integer holding the
					// place id.
					GeoItem geoItem = new GeoItem(id, new Integer(item.id.intValue()), label, item.latitude, item.longitude);
					// A feed id of 0 means no feed and is stored as null.
					geoItem.feedId = (event.getInt("fi") == 0) ? null : (Integer) event.get("fi");
					geoItem.flagged = (event.getInt("ur") != 0);
					geoItem.description = event.getString("i");
					geoItem.note = event.getString("p");
					geoItem.startTime = event.getLong("tss");
					geoItem.endTime = event.getLong("tse");
					// Times are handled as seconds, so dividing by 3600 gives whole hours. No end
					// time: only the start is shown. Under 12 hours: start date-time plus end
					// time. Example: 10:00 to 21:59 gives 11 hours, so the short form is used.
					// Longer spans show both dates.
					if (geoItem.endTime==0)
						geoItem.timeText = AppUtil.formatDateTime(geoItem.startTime, AppUtil.secondsUnit, '.', ':');
					else if ((geoItem.endTime - geoItem.startTime)/3600L < 12) {
						// A short event: the end as a time only
						geoItem.timeText = AppUtil.formatDateTime(geoItem.startTime, AppUtil.secondsUnit, '.', ':')
								+ " - " + AppUtil.formatNowTime(geoItem.endTime, AppUtil.secondsUnit, ':');
					} else {
						geoItem.timeText = AppUtil.formatDate(geoItem.startTime, AppUtil.secondsUnit, '.')
								+ " - " + AppUtil.formatDate(geoItem.endTime, AppUtil.secondsUnit, '.');
					}
					geoItem.avatarTime = event.getLong("av");
					geoItem.hasAvatar = (geoItem.avatarTime != 0);
					// Values above 5 are taken modulo 100, invalid ones as 0
					int color = event.getInt("ci");
					if (color>5 && ((color %= 100)>5))
							color = 0;
					geoItem.category = color;
					eventList.addElement(geoItem);
				}
				result = events.getInt(total+1);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The request is sent without waiting on the result: the reply is ignored and every exception
	 * is swallowed.
	 */
	public static void checkAtLocation(ItemData itemData) {
		try {
			String request = "https://www.geoapp.example/v05/locations/check_at_location";
			StringBuffer params = new StringBuffer();
			params.append("PHPSESSID=");
			params.append(AppStore.sessionId);
			params.append("&li=");
			params.append(itemData.id);
			HttpClient.postText(request, params.toString(), false);
		} catch (Exception e) {
		}
	}

	/**
	 * Example of the provisional average: an average of 4 from 2 ratings plus a new 5 gives
	 * (8+5)/3 + 0.5 = 4.83, which truncates to 4. The count is not raised until the server
	 * answers.
	 */
	public static void rate(MapObject item, int rating) {
		screen.setStatus(Resources.sendingRating, false, false);
		String json = null;
		int oldRating = item.rating;
		int oldRatingCount = item.ratingCount;
		// A provisional average until the server answers
		item.rating = (int)((oldRating * oldRatingCount + rating) / (double) (oldRatingCount + 1) + 0.5);
		// Types 1 and 2 are rated by user id and all other types by place id.
		if (item.type == 1 || item.type == 2) { //User rating
			json = HttpClient.postText("https://www.geoapp.example/v05/settings/add_rating",
					new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&ui=").append(item.id).append("&rt=").append(rating).toString(), true);
		} else {
			json = HttpClient.postText("https://www.geoapp.example/v05/settings/add_rating",
					new StringBuffer().append("PHPSESSID=").append(AppStore.sessionId).append("&li=").append(item.id).append("&rt=").append(rating).toString(), true);
		}
		try {
			JsonObject rsp = new JsonObject(json);
			int serverRating;
			// A non-negative "r" is the server's new average, and "crt" is its count. A negative
			// "r" undoes the provisional value. A parse error keeps the provisional average.
			if ((serverRating = rsp.getInt("r")) >= 0) {
				item.rating = serverRating;
				item.ratingCount = rsp.getInt("crt");
			} else {
				// Restore the original values
				item.rating = oldRating;
				item.ratingCount = oldRatingCount;
			}
		} catch (Exception e) {
		}
		// The rating-sent status is shown whatever the outcome was.
		screen.setStatus(Resources.ratingSent, true, true);
	}

	public static void downloadLastImages(PhotoSession photoSession) {
		// Requests one photo per grid cell, less one when a header cell takes a slot. Example: 3
		// columns by 4 rows with a header gives 11.
		downloadImages(photoSession, (Layout.columns * Layout.rows - (photoSession.hasHeaderCell ? 1 : 0)), false);
	}

	public static void downloadPreview(PhotoSession photoSession) {
		// Fetches a single photo and asks for it to be painted at once.
		downloadImages(photoSession, 1, true);
	}

	private static void downloadImages(PhotoSession photoSession, int maximum, boolean paint) {
		// State 0 means idle, 1 running and 2 another request waiting. A call made while a
		// download runs only sets 2, which makes the running loop stop reading. Its finally block
		// then lowers the state to 1 and starts a fresh request. Any further calls in between
		// still leave 2, so they merge into that one repeat.
		if (photoSession.state > 0) {
			photoSession.state = 2;
			return;
		}
		// These early returns leave the state unchanged.
		if (photoSession.stopped || photoSession.item==null) return;
		if (photoSession.item.pics==null || photoSession.item.pics.length==0) return;
		photoSession.state = 1;
		while (true) {
			HttpConnection connection = null;
			OutputStream os = null;
			InputStream is = null;

			StringBuffer params = new StringBuffer();
			params.append("PHPSESSID=");
			params.append(AppStore.sessionId);
			// Basic types send "ui", extended types send "li". Other types return at this point.
			if (MapObject.isBasicType(photoSession.item.type)) {
				params.append("&ui=");
			} else if (MapObject.isExtendedType(photoSession.item.type)) {
				params.append("&li=");
			} else {
				return;
			}
			params.append(photoSession.item.id);
			params.append("&sz=");
			params.append(MapObject.iconWidth);
			params.append("&nr=");
			params.append(maximum);

			try {
				if (photoSession.state == 1) {
					connection = (HttpConnection) Connector.open("https://www.geoapp.example/v05/photos/get_photos");
					connection.setRequestMethod(HttpConnection.POST);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					os = connection.openOutputStream();
					os.write(params.toString().getBytes());
					os.flush();
					os.close();
					int status = connection.getResponseCode();
					if (status < 400) {
						// Sent bytes are estimated as the URL length plus the body length.
						int paramLength = "https://www.geoapp.example/v05/photos/get_photos".length() + params.length();
						AppStore.bytesSent += paramLength;
						AppStore.bytesTotal += paramLength;
						is = connection.openInputStream();
						byte b;
						int startIndex = 0;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// The preview adds to the images already shown. A full batch replaces
						// them.
						if (!paint) photoSession.clearImages();
						// Stream format for each photo: its length in decimal digits ended by '|',
						// then that many bytes, then a closing 'L'. Example: "2048|" followed by
						// 2048 bytes.
						while (!photoSession.stopped && photoSession.state == 1 && startIndex < maximum) {
							photoSession.selectedIndex = startIndex;
							baos.reset();
							// The photo's length ends with the character '|'
							int c = 0;
							while (!photoSession.stopped && photoSession.state == 1 && (b = (byte) (c = is.read())) != '|' && c >= 0) {
								AppStore.bytesReceived++;
								AppStore.bytesTotal++;
								baos.write(b);
							}
							// End of stream while reading a length ends the batch quietly instead
							// of raising an error.
							if (photoSession.stopped || photoSession.state != 1 || c < 0) {
								break;
							}
							if (photoSession.state == 1) {
								int photoLength = Integer.parseInt(baos.toString());
								long contentLength = connection.getLength();
								// The length must be positive and must not exceed Content-Length.
								// getLength returns -1 when the length is unknown, and that case
								// skips the second check.
								if (photoLength <= 0 || (contentLength >= 0 && photoLength > contentLength)) {
									throw new Exception();
								}
								baos.reset();
								int index = 0;
								int progressCounter = 0;
								// One progress step of 4 for every photoLength*4/iconWidth bytes,
								// so progress ends near iconWidth. Example: 6000 bytes with
								// iconWidth 60 gives a step every 400 bytes, 15 steps and 60 in
								// total. If the result is 0, the counter never matches it and
								// progress stays at 0.
								int progressTrigger = (int) Math.floor(photoLength * 4 / MapObject.iconWidth);
								photoSession.progress = 0;
								while (!photoSession.stopped && photoSession.state == 1 && index < photoLength) {
									c = is.read();
									if (c < 0) {
										throw new Exception();
									}
									baos.write(c);
									index++;
									AppStore.bytesReceived++;
									AppStore.bytesTotal++;
									progressCounter++;
									if (progressCounter == progressTrigger) {
										progressCounter = 0;
										photoSession.progress += 4;
										screen.repaint();
									}
								}
								byte[] photoBytes = baos.toByteArray();
								// The photo ends with the character 'L'; otherwise read on up to it
								if (photoBytes.length > 0 && photoBytes[photoBytes.length - 1] != 'L') {
									while (!photoSession.stopped && photoSession.state == 1) {
										c = is.read();
										AppStore.bytesReceived++;
										AppStore.bytesTotal++;
										if ((byte) c == 'L') {
											break;
										}
										if (c == -1) {
											throw new Exception();
										}
									}
								}
								// Decoding is skipped if the download was stopped or taken over by
								// another request while the bytes were read.
								if (!photoSession.stopped && photoSession.state == 1) {
									Image img = Image.createImage(photoBytes, 0, photoBytes.length);
									photoSession.addImage(img, paint);
								}
							}
							startIndex++;
						}
						// Reached whenever the batch ends without an exception, including the
						// quiet early exits.
						guard.reset();
					} else {
						// A status of 400 or higher raises an error that the general catch below
						// swallows.
						throw new Exception("DownloadLastImages: Error=" + status + " downloading " + params.toString());
					}
				}
			} catch (SecurityException e) {
				// Opening the connection can be refused by the platform's permission check. This
				// is the only failure reported to the user.
				screen.showAlert(Resources.noPermission, Resources.errorTitle);
			} catch (Exception e) {
			} finally {
				photoSession.progress = 0;
				screen.repaint();
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (IOException e) {
				}
				// Lowers the state by one: 1 becomes 0 and the method returns, while 2 becomes 1
				// and the outer loop sends a new request.
				photoSession.state--;
				// Repeat if another request came in meanwhile
				if (photoSession.state <= 0) {
					return;
				}
			}
		}
	}

	/**
	 * Returns null for item types that are neither basic nor extended. Otherwise it returns
	 * whatever fetchImage gives back.
	 */
	public static Image getPhoto(MapObject item, int photoIndex, int size) {
		StringBuffer params = new StringBuffer();
		params.append("PHPSESSID=");
		params.append(AppStore.sessionId);
		if (MapObject.isBasicType(item.type)) {
			params.append("&ui=");
		} else if (MapObject.isExtendedType(item.type)) {
			params.append("&li=");
		} else {
			return null;
		}
		params.append(item.id);
		params.append("&sz=");
		params.append(size);
		params.append("&pi=");
		params.append(photoIndex);

		return HttpClient.fetchImage("https://www.geoapp.example/v05/photos/get_photo", params.toString());
	}

	/**
	 * The place id is sent only for extended types. The raw reply text is returned to the caller
	 * unparsed.
	 */
	public static String deletePhoto(int photoIndex, MapObject item) {
		StringBuffer params = new StringBuffer();
		params.append("PHPSESSID=");
		params.append(AppStore.sessionId);
		params.append("&pi=");
		params.append(photoIndex);
		if (MapObject.isExtendedType(item.type)) {
			params.append("&li=");
			params.append(item.id);
		}
		return HttpClient.postText("https://www.geoapp.example/v05//photos/delete_photo", params.toString(), true);
	}

	public static void saveMapSettings() {
		// Without a session nothing is sent.
		if (AppStore.sessionId != null) {
			int status;
			StringBuffer buf = new StringBuffer();
			buf.append("PHPSESSID=");
			buf.append(AppStore.sessionId);

			// Bit 1 = the first choice, bit 2 = the second choice
			buf.append("&pp=");
			// Two-bit flags: showing both friends and others gives 3, only others gives 2.
			status = (AppStore.showFriends ? 1 : 0);
			if (AppStore.showOthers) status |= 2;
			buf.append(status);

			buf.append("&cts=");
			// Six comma-separated values, one for each category 0..5. Each value sets bit 1 for
			// saved and bit 2 for public. Example: "1,3,0,2,1,0".
			status = (AppStore.showSaved[0] ? 1 : 0);
			if (AppStore.showPublic[0]) status |= 2;
			buf.append(status);
			status = (AppStore.showSaved[1] ? 1 : 0);
			if (AppStore.showPublic[1]) status |= 2;
			buf.append(',');
			buf.append(status);
			status = (AppStore.showSaved[2] ? 1 : 0);
			if (AppStore.showPublic[2]) status |= 2;
			buf.append(',');
			buf.append(status);
			status = (AppStore.showSaved[3] ? 1 : 0);
			if (AppStore.showPublic[3]) status |= 2;
			buf.append(',');
			buf.append(status);
			status = (AppStore.showSaved[4] ? 1 : 0);
			if (AppStore.showPublic[4]) status |= 2;
			buf.append(',');
			buf.append(status);
			status = (AppStore.showSaved[5] ? 1 : 0);
			if (AppStore.showPublic[5]) status |= 2;
			buf.append(',');
			buf.append(status);

			buf.append("&rss=");
			// With no enabled feeds a single space is sent. Otherwise the ids are joined by commas
			// in the Hashtable's enumeration order, which is not sorted.
			if (AppStore.enabledFeedIds==null || AppStore.enabledFeedIds.isEmpty()) {
				buf.append(" ");
			} else {
				Enumeration enu = AppStore.enabledFeedIds.keys();
				buf.append(enu.nextElement());
				while (enu.hasMoreElements()) {
					buf.append(',');
					buf.append(enu.nextElement());
				}
			}

			String json = HttpClient.postText("https://www.geoapp.example/v05/settings/set_map_settings", buf.toString(), true);
			try {
				JsonObject rsp = new JsonObject(json);
				// -1 switches to screen 204. 0 stores the returned "ts" as the settings version
				// and saves it. Any other code shows an alert. A malformed reply is ignored
				// silently.
				switch (rsp.getInt("r")) {
					case -1:
						screen.switchScreen((short) 204);
					break;
					case 0:
						AppStore.mapSettingsVersion = rsp.getInt("ts");
						AppStore.saveSettings();
					break;
					default:
						screen.showAlert(Resources.settingsNotSaved, Resources.errorTitle);
					break;
				}
			} catch (JsonException e) {
			}
		}
	}

	/**
	 * Sends the icon version, icon size and app version. A null reply or one of two bytes or fewer
	 * changes nothing.
	 */
	public static void downloadIcons() {
		try {
			byte[] respBytes;
			if ((respBytes = HttpClient.post("https://www.geoapp.example/v05/utils/icon_downloader",
					new StringBuffer().append("ts=").append(AppStore.iconsVersion).append("&sz=").append(Layout.iconSize).append("&v=").append("0.5").toString(),
					true, "application/x-www-form-urlencoded")) != null) {
				int length = respBytes.length;
				if (respBytes.length > 2) {
					// Header: numbers separated by one character, followed by the binary data
					int timestamp = 0;
					int index;
					for (index = 0; index < length && respBytes[index] >= '0' && respBytes[index] <= '9'; index++) {
						timestamp = timestamp * 10 + respBytes[index] - '0';
					}
					int total = 0;
					index++;
					for (; index < length && respBytes[index] >= '0' && respBytes[index] <= '9'; index++) {
						total = total * 10 + respBytes[index] - '0';
					}
					int[] colorIndices = new int[total];
					for (int i=0; i < total; i++) {
						int count = 0;
						index++;
						for (; index < length && respBytes[index] >= '0' && respBytes[index] <= '9'; index++) {
							count = count * 10 + respBytes[index] - '0';
						}
						colorIndices[i] = count;
					}
					// index now points at the first non-digit byte after the last count. That
					// offset and the rest of the length are passed on as the binary icon data.
					AppStore.iconsVersion = timestamp;
					Images.loadColorImages(colorIndices, respBytes, index, length - index);
					AppStore.saveFeedIcons(colorIndices, respBytes, index, length - index);
				}
			}
		} catch (SecurityException e) {
			// Only a permission refusal is caught here. Other runtime failures propagate to the
			// caller.
			screen.showAlertKind(Resources.noPermission, Resources.errorTitle, (short) 10, false);
		}
	}
	
}
