/*
 * Holds the application's shared runtime state as static fields and keeps the member, favourite,
 * location, chat and feed collections sorted by distance from the user's own position or by name.
 * setLocation and applyFix move the account position, recompute distance and bearing for every
 * table and re-sort, while buildFilterMenu builds the option tree whose check state
 * isFilterChecked and setFilterChecked read and write through the showSaved, showPublic, showFeeds
 * and enabledFeedIds state. The save and load methods persist settings, the user, items, feeds and
 * feed icons in separate record stores, each with a fixed record layout that its paired loader
 * must read back in the same order. loadUser or loadSettings must create account, and the item
 * tables must exist, before loadItems or setLocation run; buildFilterMenu must run before any type
 * 5 filter call, because those index feedMenus.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class AppStore {

  /**
   * Starts from the first entry of Resources.languageIndexes and is replaced by the value stored
   * in the settings record when loadSettings succeeds.
   */
  public static int languageIndex = Resources.languageIndexes[0];
  public static boolean loading = false;
  public static boolean locationApiPresent = false;
  public static boolean buddyRequestShown = false;
  public static MapObject selectedItem = null;
  public static Random random = new Random();
  /**
   * Both flags start true and are cleared only by applyFix once a GPS fix is applied while
   * gpsEnabled is set.
   */
  public static boolean locationPending = true;
  public static boolean locationUnknown = true;
  /**
   * applyFix passes this as the centerMap argument and then clears it, so only the first fix after
   * it is set recentres the map.
   */
  public static boolean autoScroll = true;
  public static int countryCode = -1;
  public static int networkCode = -1;
  public static int areaCode = -1;
  public static int cellId = -1;
  public static int refreshIndex = 0;
  public static boolean autoRefresh = true;
  public static boolean userIdle;
  public static boolean alertAccepted;
  /**
   * These three traffic counters are written to and read back from the settings record as ints.
   */
  public static int bytesReceived = 0;
  public static int bytesSent = 0;
  public static int bytesTotal = 0;
  /**
   * Selects a case in getUpdateInterval: 0 means the custom value, 1 to 5 fixed intervals,
   * anything else yields -1.
   */
  public static short updateIntervalIndex = 0;

  public static boolean showImages = true;
  public static boolean vibrationEnabled = true;
  public static boolean tileBuffer = false;
  public static boolean highQualityTiles = false;
  public static boolean autoZoom = true;
  // 0 = by distance, 1 = by name
  public static int sortMode = 0;
  /**
   * Stored in and restored from the settings record as an int.
   */
  public static int startScreen = 3;
  public static boolean guestSession = false;
  public static boolean rememberZoom = true;
  /**
   * loadSettings copies the stored zoom both here and into MapRenderer.zoomLevel; saveSettings
   * writes this value back unless both rememberZoom and autoZoom are set.
   */
  public static int savedZoomLevel = 12;
  public static String lastError = null;
  public static MapObject currentItem;
  public static String loginMessage = "";
  public static String statusMessage = "";
  public static long statusClearTime;
  /**
   * When false, saveUser writes an empty second record in place of the password.
   */
  public static boolean rememberPassword = true;
  public static boolean blinkOn;
  public static long lastInputTime = System.currentTimeMillis();
  public static boolean moveState;
  /**
   * Returned by getUpdateInterval and getGpsInterval for index 0; setCustomGpsInterval also
   * restarts the location tracker.
   */
  private static int customUpdateInterval = 10;
  private static int customGpsInterval = 10;
  public static final Stack avatarQueue = new Stack();
  public static Vector sources = new Vector();
  public static int satelliteCount = 0;
  /**
   * Result of sortMembers, rebuilt by setLocation when sorting by distance and at the end of
   * loadItems.
   */
  public static Vector visibleItems = null;
  public static boolean gpsFix = false;
  public static int pageIndex = 1;
  public static int friendsPageCount = 1;
  /**
   * The user's own waypoint; its latitude and longitude are the origin of every distance and
   * bearing computed here, and loadUser or loadSettings creates it.
   */
  public static Waypoint account;
  public static String userName = "";
  public static String password = "";
  public static String sessionId = null;
  public static int deskImageOffer = 0;
  public static int iconsVersion;
  public static boolean selectionMode = false;
  public static boolean[] groupChecked = null;
  /**
   * Members keyed by id; after loadItems the user's own id maps to the account object itself
   * rather than to the loaded copy.
   */
  public static Hashtable itemsById;
  public static Vector publicUsers;
  /**
   * Items saved by saveItems for kind 1; for the user's own record it holds the loaded copy while
   * itemsById holds account.
   */
  public static Hashtable itemsCache;
  public static Hashtable publicUsersById;
  public static Vector unreadChatIds;
  public static Integer selectedId;
  public static String statusText;
  public static boolean wizardRunning = false;
  public static int pageNumber = 1;
  public static Hashtable favouritesById;
  public static Vector favouriteList;
  /**
   * Favourites written by saveItems for kind 3; loadItems adds a favourite here only the first
   * time its id is seen.
   */
  public static Hashtable storedFavourites;
  public static Hashtable publicLocationsById;
  public static Vector publicLocations;
  public static ItemData currentLocation = null;
  public static int feedPage = 1;
  /**
   * Replaced wholesale by updateVisibleLocations, which empties the previous vector before
   * swapping in the new one.
   */
  public static Vector visibleLocations;
  /**
   * Persisted as a short in the settings record.
   */
  public static short itemsPerRequest = 25;
  public static Vector feeds = new Vector();
  /**
   * Set of enabled feed ids, each Integer stored as both key and value; saved as a comma list in
   * the second settings record.
   */
  public static Hashtable enabledFeedIds;
  public static boolean feedSelectionLoaded = false;
  public static boolean feedsChanged = false;
  /**
   * The six per-category feed option nodes created by buildFilterMenu; type 5 filter calls index
   * this by category, so it must be built before they run.
   */
  public static OptionNode[] feedMenus;
  public static int mapSettingsVersion;
  public static String recipientIds = null;
  public static String recipientNames = null;
  public static Hashtable chatsById = null;
  public static Vector messageList = null;
  public static Vector pendingMessages = new Vector();
  public static String searchQuery = "";
  public static boolean syncPending = false;
  public static boolean filterEnabled = false;
  public static boolean showFriends = false;
  public static boolean showOthers = true;
  /**
   * Summary flags over the six showSaved, showPublic and showFeeds entries, recomputed at the end
   * of setFilterChecked for category filters.
   */
  public static boolean anySaved = false;
  public static boolean anyPublic = true;
  public static boolean anyFeeds = true;
  /**
   * Per-category flags indexed by an item's category, 0 to 5; the six entries match the six
   * category nodes in buildFilterMenu and the six-step loops in saveSettings and loadSettings.
   */
  public static boolean[] showSaved = {
    false,
    false,
    false,
    false,
    false,
    false
  };
  public static boolean[] showPublic = {
    true,
    true,
    true,
    true,
    true,
    true
  };
  public static boolean[] showFeeds = {
    true,
    true,
    true,
    true,
    true,
    true
  };
  public static OptionNode rootMenu;
  public static int fixSatellites = 0;
  public static float fixSpeed = Float.NaN;
  public static float fixAltitude;
  /**
   * Latitude then longitude of the last fix applied while GPS was enabled; restorePosition copies
   * it into account once and then clears it.
   */
  public static double[] lastFixPosition = null;
  public static String latitudeHemisphere = "";
  public static String longitudeHemisphere = "";
  public static int speedUnit = -1;
  public static int altitudeDatum = -1;
  public static boolean gpsEnabled = false;
  public static int gpsIntervalIndex = 0;
  public static boolean gpsRunning = false;
  public static boolean gpsStarted = false;
  public static int favouritesPageCount = 0;
  public static int wizardStepCount = GameConstants.wizardScreens.length;
  public static int selMin = 0;
  public static int selMax = 0;
  public static int chatLimit = 0;
  public static int chatPageSize = 0;
  public static int wizardStep = 0;
  public static boolean cellPositioning = false;
  public static boolean noCellInfo = false;
  public static int avatarDownloads = 0;
  public static boolean justRegistered = false;
  public static boolean cellFixValid = false;
  public static int cellSignal = 0;
  public static short homeTab = 0;
  public static short settingsMenuTab = 0;
  public static boolean feedCategoriesLoading = false;
  public static boolean showPreviousResults = false;
  public static Hashtable buddyRequests = new Hashtable();
  public static Integer buddyRequestId = null;
  public static String buddyRequestName = null;
  public static Vector cachedAvatars = new Vector();
  public static int zoomImageX = 0;
  public static int zoomImageY = 0;
  /**
   * Persisted as decimal text in the fourth user record, which saveUser adds only on a save after
   * the first.
   */
  public static int sessionCounter = 0;

  /**
   * Moves account to the given position, refreshes distance and bearing in all four item tables,
   * and re-sorts the distance-ordered lists. account must already exist.
   */
  public static void setLocation(double latitude, double longitude, boolean centerMap) {
    // Falls back to a fixed default position when none is known
    if (latitude == 0.0 && longitude == 0.0) {
      account.latitude = 52.37287;
      account.longitude = 4.89355;
    } else {
      account.latitude = latitude;
      account.longitude = longitude;
    }
    // Explicitly requests a garbage collection before the distance recomputation and re-sorting
    // that follow.
    System.gc();
    updateDistances(itemsById);
    updateDistances(favouritesById);
    updateDistances(publicUsersById);
    updateDistances(publicLocationsById);
    // Only distance order depends on position, so a name-sorted view needs no re-sort here.
    if (sortMode == 0) {
      visibleItems = sortMembers();
      sortByDistance(favouriteList);
      sortByDistance(publicUsers);
      sortByDistance(publicLocations);
    }
    if (centerMap) {
      // LocationService.setTarget takes the longitude first and the latitude second, the reverse
      // of this method's parameters.
      LocationService.setTarget(account.longitude, account.latitude);
    }
  }

  /**
   * Inserts into an already ordered vector using the current sortMode; for any mode other than 0
   * or 1 the item is not added at all.
   */
  private static void insertSorted(Vector entries, MapObject item) {
    switch (sortMode) {
      case 0:
        insertByDistance(entries, item);
        return;
      case 1:
        insertByName(entries, item);
        break;
      default:
        break;
    }
  }

  /**
   * Re-sorts in place by the current sortMode; any other mode leaves the order unchanged.
   */
  public static void sort(Vector entries) {
    switch (sortMode) {
      case 0:
        sortByDistance(entries);
        return;
      case 1:
        sortByName(entries);
        break;
      default:
        break;
    }
  }

  // Shell sort with a shrinking gap
  public static void sortByDistance(Vector entries) {
    // The gap starts at half the size, so an empty or one-element vector skips the loop entirely.
    // For 10 elements the gaps run 5, then (int)(5 / 2.2) = 2, then the forced 1, then (int)(1 /
    // 2.2) = 0, which ends the loop.
    int gap = entries.size() >> 1;
    int size = entries.size();
    while (gap > 0) {
      for (int i = gap; i < size; i++) {
        MapObject item = (MapObject) entries.elementAt(i);
        int j;
        // The strict comparison stops at an equal distance, so within one gap pass equal items are
        // not moved past each other.
        for (j = i; j >= gap && ((MapObject) entries.elementAt(j - gap)).distance > item.distance; j -= gap) {
          entries.setElementAt(entries.elementAt(j - gap), j);
        }
        entries.setElementAt(item, j);
      }
      // Without this branch, 2 / 2.2 truncates to 0 and the final gap-1 pass, which is what
      // finishes the sort, would be skipped.
      if (gap == 2) {
        gap = 1;
        continue;
      }
      gap = (int) (gap / 2.2);
    }
  }

  /**
   * Same gap sequence as sortByDistance, comparing lower-cased names on every step; each name must
   * be non-null.
   */
  public static void sortByName(Vector entries) {
    int gap = entries.size() >> 1;
    int size = entries.size();
    while (gap > 0) {
      for (int i = gap; i < size; i++) {
        MapObject item = (MapObject) entries.elementAt(i);
        int j;
        for (j = i; j >= gap
            && ((MapObject) entries.elementAt(j - gap)).name.toLowerCase().compareTo(item.name.toLowerCase()) > 0; j -= gap) {
          entries.setElementAt(entries.elementAt(j - gap), j);
        }
        entries.setElementAt(item, j);
      }
      if (gap == 2) {
        gap = 1;
        continue;
      }
      gap = (int) (gap / 2.2);
    }
  }

  /**
   * Linear scan to the first entry with a strictly greater distance. For distances [1, 3, 3, 5],
   * inserting 3 lands at index 3, just before 5, so equal distances go after existing ones.
   */
  public static void insertByDistance(Vector entries, MapObject entry) {
    if (entries.isEmpty()) {
      entries.addElement(entry);
      return;
    }
    int idx = -1;
    int size = entries.size();
    double dist = entry.distance;
    for (int i = 0; i < size && idx == -1; i++) {
      if (dist < ((MapObject) entries.elementAt(i)).distance) {
        idx = i;
      }
    }
    if (idx == -1) {
      entries.addElement(entry);
      return;
    }
    entries.insertElementAt(entry, idx);
  }

  /**
   * Ordered by lower-cased name. An entry already present by equals is skipped, but that check
   * runs only when the vector is non-empty.
   */
  private static void insertByName(Vector entries, MapObject entry) {
    if (entries == null) {
      entries = new Vector();
    }
    if (entries.isEmpty()) {
      entries.addElement(entry);
      return;
    }
    if (!entries.contains(entry)) {
      int idx = -1;
      int size = entries.size();
      String entryName = entry.name.toLowerCase();
      for (int i = 0; i < size && idx == -1; i++) {
        if (((MapObject) entries.elementAt(i)).name.toLowerCase().compareTo(entryName) > 0) {
          idx = i;
        }
      }
      if (idx == -1) {
        entries.addElement(entry);
        return;
      }
      entries.insertElementAt(entry, idx);
    }
  }

  /**
   * Used by getOtherMemberNames. contains compares case-sensitively, so two members with exactly
   * the same name appear once, while names differing only in case both appear.
   */
  private static void insertName(Vector names, String name) {
    if (names.isEmpty()) {
      names.addElement(name);
      return;
    }
    if (!names.contains(name)) {
      int idx = -1;
      int size = names.size();
      String lowerName = name.toLowerCase();
      for (int i = 0; i < size && idx == -1; i++) {
        if (((String) names.elementAt(i)).toLowerCase().compareTo(lowerName) > 0) {
          idx = i;
        }
      }
      if (idx == -1) {
        names.addElement(name);
        return;
      }
      names.insertElementAt(name, idx);
    }
  }

  /**
   * Returns the enabled feed ids as a comma list. When that list reads exactly "-1", every id in
   * feeds is added to the set, leaving the existing key in place, and the set is joined again.
   * Hashtable key order is unspecified, so the id order is not fixed.
   */
  public static String getEnabledFeedIds() {
    String ids;
    if ((ids = join(enabledFeedIds.keys())).length() > 0 && "-1".equals(ids)) {
      Enumeration enumeration = feeds.elements();
      while (enumeration.hasMoreElements()) {
        Integer feedId = ((PersistentListItem) enumeration.nextElement()).itemId;
        enabledFeedIds.put(feedId, feedId);
      }
      return join(enabledFeedIds.keys());
    }
    return ids;
  }

  // Comma-separated list; "-1" when there is no enumeration
  public static String join(Enumeration enumeration) {
    if (enumeration != null) {
      if (enumeration.hasMoreElements()) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(enumeration.nextElement());
        while (enumeration.hasMoreElements()) {
          buffer.append(',');
          buffer.append(enumeration.nextElement());
        }
        return buffer.toString();
      }
      // An enumeration with no elements gives the empty string, which differs from the "-1"
      // returned for null.
      return "";
    }
    return "-1";
  }

  /**
   * Each comma-terminated part is parsed without a guard, so a bad number there throws
   * NumberFormatException; only the trailing part is caught. "5,-1" yields [5], and "a,,b" as
   * strings yields ["a", "", "b"].
   */
  public static Vector split(String text, boolean asIntegers) {
    Vector parts = new Vector();
    for (; text.indexOf(',') != -1; text = text.substring(text.indexOf(',') + 1, text.length())) {
      String part = text.substring(0, text.indexOf(','));
      if (asIntegers) {
        parts.addElement(new Integer(Integer.parseInt(part)));
      } else {
        parts.addElement(part);
      }
    }
    // A trailing empty part, as in "3,4,", is dropped, and a lone trailing "-1" is treated as no
    // entry.
    if (text.indexOf(',') == -1 && text.length() > 0 && !text.equals("-1")) {
      if (asIntegers) {
        try {
          parts.addElement(new Integer(Integer.parseInt(text)));
        } catch (NumberFormatException e) {
        }
      } else {
        parts.addElement(text);
      }
    }
    return parts;
  }

  /**
   * Like split with integers, but the trailing part is not guarded either. "4,9" gives {4, 9}, and
   * "-1" or "" gives an empty array.
   */
  public static Integer[] splitIds(String text) {
    Vector parts = new Vector(5);
    int commaPos;
    for (; (commaPos = text.indexOf(',')) != -1; text = text.substring(commaPos + 1)) {
      String part = text.substring(0, commaPos);
      parts.addElement(new Integer(Integer.parseInt(part)));
    }
    if (text.indexOf(',') == -1 && text.length() > 0 && !text.equals("-1")) {
      parts.addElement(new Integer(Integer.parseInt(text)));
    }
    Integer[] integers = new Integer[parts.size()];
    for (int i = 0; i < integers.length; i++) {
      integers[i] = (Integer) parts.elementAt(i);
    }
    return integers;
  }

  /**
   * Builds a set whose keys equal their values. Duplicate ids collapse, and the text "-1", which
   * saveSettings writes when the set is null, loads back as an empty set.
   */
  public static Hashtable parseIdSet(String text, boolean asIntegers) {
    Hashtable ids = new Hashtable();
    for (; text.indexOf(',') != -1; text = text.substring(text.indexOf(',') + 1, text.length())) {
      String part = text.substring(0, text.indexOf(','));
      Integer id = new Integer(Integer.parseInt(part));
      ids.put(id, id);
    }
    if (text.indexOf(',') == -1 && text.length() > 0 && !text.equals("-1")) {
      try {
        Integer id = new Integer(Integer.parseInt(text));
        ids.put(id, id);
      } catch (NumberFormatException e) {
      }
    }
    return ids;
  }

  /**
   * Case-insensitive match against the name of each value in the table; a null name or table gives
   * false.
   */
  public static final boolean containsName(String name, Hashtable items) {
    if (name != null && items != null) {
      Enumeration enumeration = items.elements();
      while (enumeration.hasMoreElements()) {
        if (((MapObject) enumeration.nextElement()).name.equalsIgnoreCase(name)) {
          return true;
        }
      }
    }
    return false;
  }

  // Update interval in seconds for the selected index
  public static int getUpdateInterval() {
    // Example: index 3 gives 300 seconds; index 1 is the longest fixed interval at 900 and index 5
    // the shortest at 20.
    switch (updateIntervalIndex) {
      case 0:
        return customUpdateInterval;
      case 1:
        return 900;
      case 2:
        return 600;
      case 3:
        return 300;
      case 4:
        return 60;
      case 5:
        return 20;
      default:
        return -1;
    }
  }

  public static int getCustomUpdateInterval() {
    return customUpdateInterval;
  }

  /**
   * Stores the value without checking its range.
   */
  public static void setCustomUpdateInterval(int seconds) {
    customUpdateInterval = seconds;
  }

  /**
   * Null or empty tables are skipped; every value must be a MapObject.
   */
  public static void updateDistances(Hashtable items) {
    if (items != null && !items.isEmpty()) {
      Enumeration enumeration = items.elements();
      while (enumeration.hasMoreElements()) {
        updateDistance((MapObject) enumeration.nextElement());
      }
    }
  }

  /**
   * Walks the list backwards; the order does not matter because each item is updated
   * independently.
   */
  public static void updateDistancesInList(Vector items) {
    if (items != null) {
      for (int i = items.size() - 1; i >= 0; i--) {
        updateDistance((MapObject) items.elementAt(i));
      }
    }
  }

  /**
   * Items without a position keep whatever distance and bearing they already had.
   */
  public static void updateDistance(MapObject item) {
    if (item.hasPosition) {
      item.distance = AppUtil.greatCircleDistance(account.latitude, account.longitude, item.latitude, item.longitude);
      item.bearing = AppUtil.initialBearing(account.latitude, account.longitude, item.latitude, item.longitude);
    }
  }

  // Returns null when source and target are the same vector
  public static Vector copyVector(Vector source, Vector target) {
    // A null source returns the target unchanged. Otherwise the target is cleared and reused, or
    // allocated at the source's size, and the element references are copied, not the elements.
    if (source != null) {
      if (source != target) {
        int size = source.size();
        if (target == null) {
          target = new Vector(size);
        } else {
          target.ensureCapacity(size);
          target.setSize(0);
        }
        for (int i = 0; i < size; i++) {
          target.addElement(source.elementAt(i));
        }
      } else {
        target = null;
      }
    }
    return target;
  }

  /**
   * Same rules as copyVector: a null source returns the target, the same table returns null, and
   * only key and value references are copied.
   */
  public static Hashtable copyHashtable(Hashtable source, Hashtable target) {
    if (source != null) {
      if (source != target) {
        if (target == null) {
          target = new Hashtable(source.size());
        } else {
          target.clear();
        }
        Enumeration enumeration = source.keys();
        while (enumeration.hasMoreElements()) {
          Object key = enumeration.nextElement();
          target.put(key, source.get(key));
        }
      } else {
        target = null;
      }
    }
    return target;
  }

  /**
   * Collects the names of all members except the one whose id equals account's id, in
   * case-insensitive order with exact duplicate names removed. Every value in itemsById must be a
   * Waypoint.
   */
  public static String[] getOtherMemberNames() {
    Vector names = new Vector();
    Enumeration enumeration = itemsById.elements();
    while (enumeration.hasMoreElements()) {
      Waypoint member;
      if ((member = (Waypoint) enumeration.nextElement()).id.intValue() != account.id.intValue()) {
        insertName(names, member.name);
      }
    }
    String[] result = new String[names.size()];
    names.copyInto(result);
    return result;
  }

  // Online members first (by distance), then the rest by name; only the first ones keep their avatar
  public static Vector sortMembers() {
    // Copies the table values into an array and insertion-sorts it, shifting each member left
    // while it belongs before its neighbour.
    int size = itemsById.size();
    Vector sorted = new Vector(size);
    if (size > 0) {
      Waypoint[] members = new Waypoint[size];
      Enumeration enumeration = itemsById.elements();
      int count = 0;
      while (enumeration.hasMoreElements()) {
        members[count] = (Waypoint) enumeration.nextElement();
        count++;
      }
      for (int i = 1; i < size; i++) {
        Waypoint member = members[i];
        int j;
        for (j = i; j > 0; j--) {
          Waypoint previous = members[j - 1];
          int before;
          // The before flag decides whether the current member moves ahead of the previous one.
          // Online beats offline; two online members compare by distance with -1 treated as
          // unknown and placed last; two offline members compare by lower-cased name.
          if (member.online && !previous.online) {
            before = 1;
          } else if (member.online || !previous.online) {
            if (member.online) {
              if (previous.distance == -1.0) {
                before = 1;
              } else if (member.distance != -1.0) {
                // Using <= lets a member move ahead of an equal distance, so equal online
                // distances do not keep their table order. Example: online A at 2, online B at -1
                // and offline C end up as A, B, C.
                before = member.distance <= previous.distance ? 1 : 0;
              } else {
                before = 0;
              }
            } else if (member.name.toLowerCase().compareTo(previous.name.toLowerCase()) < 0) {
              before = 1;
            } else {
              before = 0;
            }
          } else {
            before = 0;
          }
          if (before == 0) {
            break;
          }
          members[j] = members[j - 1];
        }
        members[j] = member;
      }
      // Only the first Layout.maxCachedAvatars members in the sorted order that have both an
      // avatar flag and a loaded icon keep it; every later member has avatarStored cleared and its
      // icon reference dropped.
      int withAvatar = 0;
      for (int i = 0; i < size; i++) {
        if (withAvatar < Layout.maxCachedAvatars && members[i].hasAvatar && members[i].icon != null) {
          members[i].avatarStored = true;
          withAvatar++;
        } else {
          members[i].avatarStored = false;
          members[i].icon = null;
        }
        sorted.addElement(members[i]);
      }
    }
    return sorted;
  }

  /**
   * Returns the id of the first case-insensitive name match in itemsById, or null. Hashtable order
   * decides which one wins when two members share a name.
   */
  private static Integer findIdByName(String name) {
    if (name != null) {
      Enumeration enumeration = itemsById.elements();
      while (enumeration.hasMoreElements()) {
        MapObject item = (MapObject) enumeration.nextElement();
        if (name.equalsIgnoreCase(item.name)) {
          return item.id;
        }
      }
    }
    return null;
  }

  /**
   * Always sorts by name, whatever sortMode is, into a new vector.
   */
  public static Vector getFavouritesByName() {
    Vector result = new Vector();
    Enumeration enumeration = favouritesById.elements();
    while (enumeration.hasMoreElements()) {
      insertByName(result, (ItemData) enumeration.nextElement());
    }
    return result;
  }

  /**
   * Rebuilds the visible location list from saved favourites in enabled categories plus public
   * locations, inserted in the current sort order. Any exception, including one from a null
   * enabledFeedIds or favouritesById, returns early and leaves visibleLocations as it was.
   */
  public static void updateVisibleLocations() {
    Vector result = new Vector();
    if (visibleLocations != null) {
      result.ensureCapacity(visibleLocations.size());
    }
    try {
      if (anySaved && favouritesById != null) {
        Enumeration enumeration = favouritesById.elements();
        while (enumeration.hasMoreElements()) {
          ItemData item = (ItemData) enumeration.nextElement();
          if (showSaved[item.category]) {
            insertSorted(result, item);
          }
        }
      }
      if ((anyPublic || !enabledFeedIds.isEmpty()) && publicLocationsById != null) {
        Enumeration enumeration = publicLocationsById.elements();
        while (enumeration.hasMoreElements()) {
          ItemData item = (ItemData) enumeration.nextElement();
          // && binds before ||. A public location is skipped when it is already listed as a
          // visible saved favourite, or when its category's public flag is off and it has no
          // feeds; an item with feeds shows even with public off.
          if (favouritesById.containsKey(item.id) && anySaved && showSaved[item.category]
              || !showPublic[item.category] && item.feedCount <= 0) {
            continue;
          }
          insertSorted(result, item);
        }
      }
      if (visibleLocations != null) {
        // The old vector is emptied rather than left as it was, so any code still holding it sees
        // no entries.
        visibleLocations.removeAllElements();
      }
      visibleLocations = result;
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Linear search by equals on itemId; returns null when no feed matches.
   */
  public static PersistentListItem findFeedById(Integer feedId) {
    int size = feeds.size();
    for (int i = 0; i < size; i++) {
      if (((PersistentListItem) feeds.elementAt(i)).itemId.equals(feedId)) {
        return (PersistentListItem) feeds.elementAt(i);
      }
    }
    return null;
  }

  // Joins the ids of the named members in reverse order
  public static void setRecipientIds(Vector names) {
    // Example: names [Ann, Bob, Cy] give the ids of Cy, Bob and Ann. An unknown name appends the
    // text "null", and an empty vector makes firstElement throw.
    StringBuffer buffer = new StringBuffer();
    if (names == null) {
      recipientIds = null;
      return;
    }
    recipientIds = "";
    for (int i = names.size() - 1; i > 0; i--) {
      buffer.append(findIdByName((String) names.elementAt(i))).append(",");
    }
    buffer.append(findIdByName((String) names.firstElement()));
    recipientIds = buffer.toString();
  }

  /**
   * Same reverse order as setRecipientIds: [Ann, Bob, Cy] becomes "Cy,Bob,Ann".
   */
  public static void setRecipientNames(Vector names) {
    StringBuffer buffer = new StringBuffer();
    if (names == null) {
      recipientNames = null;
      return;
    }
    recipientNames = "";
    for (int i = names.size() - 1; i > 0; i--) {
      buffer.append((String) names.elementAt(i)).append(",");
    }
    buffer.append((String) names.firstElement());
    recipientNames = buffer.toString();
  }

  /**
   * Every value in chatsById must be a ChatSession, because insertByTime casts to it.
   */
  public static Vector getChatsByTime() {
    Vector result = new Vector();
    Enumeration enumeration = chatsById.keys();
    while (enumeration.hasMoreElements()) {
      insertByTime(result, (MapObject) chatsById.get(enumeration.nextElement()));
    }
    return result;
  }

  // Newest first
  private static void insertByTime(Vector chats, MapObject item) {
    // A chat goes before the first one with a strictly older last time, so chats with equal times
    // go after the ones already present.
    if (chats.isEmpty()) {
      chats.addElement(item);
      return;
    }
    int idx = -1;
    int size = chats.size();
    long time = ((ChatSession) item).getLastTime();
    for (int i = 0; i < size && idx == -1; i++) {
      if (time > ((ChatSession) chats.elementAt(i)).getLastTime()) {
        idx = i;
      }
    }
    if (idx == -1) {
      chats.addElement(item);
      return;
    }
    chats.insertElementAt(item, idx);
  }

  /**
   * Builds the filter tree. The root is the master toggle; the members group holds friends and
   * others; the categories group holds six non-selectable category nodes, each with saved, public
   * and feed options. The numeric arguments match the type and category values that
   * isFilterChecked and setFilterChecked switch on, and each feed node is kept in feedMenus.
   */
  public static void buildFilterMenu() {
    (AppStore.rootMenu = new OptionNode(Resources.filterTitle, Images.viewablePublicMapItemsIcon, -1, -1)).badge = Images.filterActiveIcon;
    AppStore.rootMenu.expanded = true;
    OptionNode membersNode = new OptionNode(Resources.membersLabel, Images.onlineIcon, 100, -1);
    OptionNode friendsNode;
    (friendsNode = new OptionNode(Resources.friendsLabel, Images.onlineIcon, 1, -1)).badge = Images.friendOverlay;
    OptionNode othersNode = new OptionNode(Resources.othersLabel, Images.onlineIcon, 2, -1);
    AppStore.rootMenu.addChild(membersNode);
    membersNode.addChild(friendsNode);
    membersNode.addChild(othersNode);
    OptionNode categoriesNode = new OptionNode(Resources.categoriesLabel, Images.locationPins[0], 200, -1);
    feedMenus = new OptionNode[6];
    OptionNode firstCategory;
    (firstCategory = new OptionNode(Resources.categoryNames[0], Images.locationPins[0], 200, 0)).selectable = false;
    firstCategory.addChild(new OptionNode(Resources.savedItemsLabel, Images.locationPins[0], Images.friendOverlay, 3, 0));
    firstCategory.addChild(new OptionNode(Resources.publicItemsLabel, Images.locationPins[0], 4, 0));
    firstCategory.addChild(feedMenus[0] = new OptionNode(Resources.feedsLabel, Images.rssPins[0], 5, 0));
    categoriesNode.addChild(firstCategory);
    OptionNode secondCategory;
    (secondCategory = new OptionNode(Resources.categoryNames[1], Images.locationPins[1], 200, 1)).selectable = false;
    secondCategory.addChild(new OptionNode(Resources.savedItemsLabel, Images.locationPins[1], Images.friendOverlay, 3, 1));
    secondCategory.addChild(new OptionNode(Resources.publicItemsLabel, Images.locationPins[1], 4, 1));
    secondCategory.addChild(feedMenus[1] = new OptionNode(Resources.feedsLabel, Images.rssPins[1], 5, 1));
    categoriesNode.addChild(secondCategory);
    OptionNode thirdCategory;
    (thirdCategory = new OptionNode(Resources.categoryNames[2], Images.locationPins[2], 200, 2)).selectable = false;
    thirdCategory.addChild(new OptionNode(Resources.savedItemsLabel, Images.locationPins[2], Images.friendOverlay, 3, 2));
    thirdCategory.addChild(new OptionNode(Resources.publicItemsLabel, Images.locationPins[2], 4, 2));
    thirdCategory.addChild(feedMenus[2] = new OptionNode(Resources.feedsLabel, Images.rssPins[2], 5, 2));
    categoriesNode.addChild(thirdCategory);
    OptionNode fourthCategory;
    (fourthCategory = new OptionNode(Resources.categoryNames[3], Images.locationPins[3], 200, 3)).selectable = false;
    fourthCategory.addChild(new OptionNode(Resources.savedItemsLabel, Images.locationPins[3], Images.friendOverlay, 3, 3));
    fourthCategory.addChild(new OptionNode(Resources.publicItemsLabel, Images.locationPins[3], 4, 3));
    fourthCategory.addChild(feedMenus[3] = new OptionNode(Resources.feedsLabel, Images.rssPins[3], 5, 3));
    categoriesNode.addChild(fourthCategory);
    OptionNode fifthCategory;
    (fifthCategory = new OptionNode(Resources.categoryNames[4], Images.locationPins[4], 200, 4)).selectable = false;
    fifthCategory.addChild(new OptionNode(Resources.savedItemsLabel, Images.locationPins[4], Images.friendOverlay, 3, 4));
    fifthCategory.addChild(new OptionNode(Resources.publicItemsLabel, Images.locationPins[4], 4, 4));
    fifthCategory.addChild(feedMenus[4] = new OptionNode(Resources.feedsLabel, Images.rssPins[4], 5, 4));
    categoriesNode.addChild(fifthCategory);
    OptionNode sixthCategory;
    (sixthCategory = new OptionNode(Resources.categoryNames[5], Images.locationPins[5], 200, 5)).selectable = false;
    sixthCategory.addChild(new OptionNode(Resources.savedItemsLabel, Images.locationPins[5], Images.friendOverlay, 3, 5));
    sixthCategory.addChild(new OptionNode(Resources.publicItemsLabel, Images.locationPins[5], 4, 5));
    sixthCategory.addChild(feedMenus[5] = new OptionNode(Resources.feedsLabel, Images.rssPins[5], 5, 5));
    categoriesNode.addChild(sixthCategory);
    AppStore.rootMenu.addChild(categoriesNode);
    // Numbers the rows of the whole tree from 0 once every node has been attached.
    AppStore.rootMenu.assignRows(0);
  }

  // Types 1, 2 and 100 are member filters; 3, 4 and 5 are per-category options
  public static boolean isFilterChecked(int type, int category, int index) {
    // Type -1 with category -1 is the root master toggle.
    if (type == -1 && category == -1) {
      return filterEnabled;
    }
    if (MapObject.isMemberFilter(type)) {
      switch (type) {
        case 1:
          return showFriends;
        case 2:
          return showOthers;
        case 100:
          // The members group reads as checked only when both friends and others are shown.
          if (showOthers && showFriends) {
            return true;
          }
          return false;
        default:
          break;
      }
    } else {
      switch (type) {
        case 3:
          return showSaved[category];
        case 4:
          return showPublic[category];
        case 5:
          // A feed node with children and a non-negative index refers to one feed, whose child tag
          // is looked up in enabledFeedIds; otherwise the category-wide feed flag is used. Types
          // not matched fall through to true.
          if (feedMenus[category].hasChildren() && index >= 0) {
            OptionNode feedMenu;
            if ((feedMenu = feedMenus[category]).hasChildren()) {
              return enabledFeedIds.containsKey(((OptionNode) feedMenu.children.elementAt(index)).tag);
            }
            return false;
          }
          return showFeeds[category];
        default:
          break;
      }
    }
    return true;
  }

  public static void setFilterChecked(int type, int category, int index, boolean checked) {
    if (type == -1 && category == -1) {
      // The master toggle flips filterEnabled and ignores the checked argument.
      filterEnabled = !filterEnabled;
      return;
    }
    // Member filters only set their own flag and return before the summary flags are recomputed;
    // type 100 changes nothing.
    if (MapObject.isMemberFilter(type)) {
      switch (type) {
        case 1:
          AppStore.showFriends = checked;
          return;
        case 2:
          AppStore.showOthers = checked;
          break;
        default:
          break;
      }
      return;
    }
    switch (type) {
      case 3:
        showSaved[category] = checked;
        break;
      case 4:
        showPublic[category] = checked;
        break;
      case 5:
        {
          if (feedMenus[category].hasChildren() && index >= 0) {
            OptionNode feedMenu;
            if ((feedMenu = feedMenus[category]).hasChildren()) {
              Integer feedId = ((OptionNode) feedMenu.children.elementAt(index)).tag;
              // Checking a single feed also turns its category flag and anyFeeds on. Unchecking
              // removes only that id and leaves the category flag as it is.
              if (checked) {
                showFeeds[category] = true;
                anyFeeds = true;
                if (!enabledFeedIds.containsKey(feedId)) {
                  enabledFeedIds.put(feedId, feedId);
                }
                break;
              }
              enabledFeedIds.remove(feedId);
            }
            break;
          }
          // With no single feed chosen, the category flag is set and every feed whose slotIndex
          // equals the category is added to or removed from enabledFeedIds.
          showFeeds[category] = checked;
          int last = feeds.size() - 1;
          if (checked) {
            for (int i = last; i >= 0; i--) {
              PersistentListItem feed;
              if ((feed = (PersistentListItem) feeds.elementAt(i)).slotIndex == category && !enabledFeedIds.containsKey(feed.itemId)) {
                enabledFeedIds.put(feed.itemId, feed.itemId);
              }
            }
            break;
          }
          for (int i = last; i >= 0; i--) {
            PersistentListItem feed;
            if ((feed = (PersistentListItem) feeds.elementAt(i)).slotIndex == category) {
              enabledFeedIds.remove(feed.itemId);
            }
          }
          break;
        }
      default:
        break;
    }
    // The three summary flags are recomputed from all six categories; each loop stops at the first
    // true entry, and the last one returns from the method.
    anySaved = false;
    for (int i = 5; i >= 0; i--) {
      if (showSaved[i]) {
        anySaved = true;
        break;
      }
    }
    anyPublic = false;
    for (int i = 5; i >= 0; i--) {
      if (showPublic[i]) {
        anyPublic = true;
        break;
      }
    }
    anyFeeds = false;
    for (int i = 5; i >= 0; i--) {
      if (showFeeds[i]) {
        anyFeeds = true;
        return;
      }
    }
  }

  /**
   * Mirrors isFilterChecked, except that a public option counts as active when force is set, and
   * the members group and unknown types give false.
   */
  public static boolean isFilterActive(int type, int category, boolean force) {
    if (MapObject.isMemberFilter(type)) {
      switch (type) {
        case 1:
          return showFriends;
        case 2:
          return AppStore.showOthers;
        default:
          return false;
      }
    }
    switch (type) {
      case 3:
        return showSaved[category];
      case 4:
        if (!showPublic[category] && !force) {
          return false;
        }
        return true;
      case 5:
        return showFeeds[category];
      default:
        return false;
    }
  }

  /**
   * Writes the marker string as record 1 of the version store, adding it on first use and
   * overwriting it afterwards; isVersionCurrent compares against the same string. Errors are
   * ignored.
   */
  public static void saveVersion() {
    byte[] bytes = "RSv12".getBytes();
    try {
      RecordStore store;
      if ((store = RecordStore.openRecordStore("Nulaz_VERSION", true, 0, true)).getNumRecords() == 0) {
        store.addRecord(bytes, 0, bytes.length);
        store.closeRecordStore();
        return;
      }
      store.setRecord(1, bytes, 0, bytes.length);
      store.closeRecordStore();
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Record 1 is a binary block whose field order must match loadSettings exactly; record 2 is the
   * enabled feed id list. Any exception abandons the save silently.
   */
  public static void saveSettings() {
    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream(90);
      DataOutputStream output;
      (output = new DataOutputStream(stream)).writeBoolean(autoZoom);
      output.writeShort(updateIntervalIndex);
      // A placeholder 0 keeps the layout the same size when there is no location API, and
      // loadSettings skips it in that case.
      if (locationApiPresent) {
        output.writeInt(gpsIntervalIndex);
      } else {
        output.writeInt(0);
      }
      output.writeShort(itemsPerRequest);
      output.writeInt(bytesSent);
      output.writeInt(bytesReceived);
      output.writeInt(AppStore.bytesTotal);
      output.writeBoolean(filterEnabled);
      output.writeBoolean(showFriends);
      output.writeBoolean(showOthers);
      output.writeBoolean(anySaved);
      output.writeBoolean(anyPublic);
      output.writeBoolean(anyFeeds);
      for (int i = 0; i < 6; i++) {
        output.writeBoolean(showSaved[i]);
        output.writeBoolean(showPublic[i]);
        output.writeBoolean(showFeeds[i]);
      }
      output.writeInt(mapSettingsVersion);
      output.writeBoolean(buddyRequestShown);
      output.writeBoolean(autoRefresh);
      output.writeBoolean(rememberZoom);
      // The live map zoom is stored only when both zoom flags are on; otherwise the previously
      // saved level is kept.
      if (rememberZoom && autoZoom) {
        output.writeInt(MapRenderer.zoomLevel);
      } else {
        output.writeInt(savedZoomLevel);
      }
      output.writeBoolean(showImages);
      output.writeBoolean(vibrationEnabled);
      output.writeBoolean(tileBuffer);
      output.writeBoolean(highQualityTiles);
      output.writeInt(startScreen);
      output.writeDouble(account.longitude);
      output.writeDouble(account.latitude);
      output.writeInt(sortMode);
      output.writeInt(languageIndex);
      output.flush();
      // A null set joins to "-1", which parseIdSet turns back into an empty set on load.
      String feedIds = join(enabledFeedIds != null ? enabledFeedIds.keys() : null);
      RecordStore store;
      if ((short) (store = RecordStore.openRecordStore("Nulaz_SET", true, 0, true)).getNumRecords() > 0) {
        // Once the store has any records, records 1 and 2 are both assumed to exist and are
        // overwritten.
        store.setRecord(1, stream.toByteArray(), 0, stream.size());
        store.setRecord(2, feedIds.getBytes(), 0, feedIds.getBytes().length);
      } else {
        store.addRecord(stream.toByteArray(), 0, stream.size());
        store.addRecord(feedIds.getBytes(), 0, feedIds.getBytes().length);
      }
      output.close();
      store.closeRecordStore();
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Record 1 holds the user name, 2 the password or an empty string, 3 the account description,
   * and 4 the session counter. The first save writes only three records, so the counter is added
   * on a later save. account must exist.
   */
  public static void saveUser() {
    try {
      RecordStore store = RecordStore.openRecordStore("Nulaz_USER", true, 0, true);
      String savedPassword = "";
      if (rememberPassword) {
        savedPassword = password;
      }
      short count;
      if ((count = (short) store.getNumRecords()) == 0) {
        store.addRecord(userName.getBytes(), 0, userName.getBytes().length);
        store.addRecord(savedPassword.getBytes(), 0, savedPassword.getBytes().length);
        store.addRecord(account.description.getBytes(), 0, account.description.getBytes().length);
      } else {
        store.setRecord(1, userName.getBytes(), 0, userName.getBytes().length);
        store.setRecord(2, savedPassword.getBytes(), 0, savedPassword.getBytes().length);
        store.setRecord(3, account.description.getBytes(), 0, account.description.getBytes().length);
        byte[] bytes = String.valueOf(sessionCounter).getBytes();
        if (count > 3) {
          store.setRecord(4, bytes, 0, bytes.length);
        } else {
          store.addRecord(bytes, 0, bytes.length);
        }
      }
      store.closeRecordStore();
      return;
    } catch (Exception e) {
      return;
    }
  }

  public static void saveItems(boolean rewrite) {
    saveItems(rewrite, 1);
  }

  public static void saveFavourites(boolean rewrite) {
    saveItems(rewrite, 3);
  }

  /**
   * Record 1 holds the owning user name, followed by one record per feed written by the feed
   * itself. A rewrite deletes the store first and sets each feed's recordId to -1, the value
   * writeRecord treats as adding a new record.
   */
  public static void saveFeedList(boolean rewrite) {
    try {
      if (rewrite) {
        try {
          RecordStore.deleteRecordStore("Nulaz_FEEDS");
        } catch (RecordStoreException e) {
        }
      }
      RecordStore store;
      // On a fresh store the next record id is 1, so writeRecord adds record 1; otherwise it
      // overwrites it.
      writeRecord(store = RecordStore.openRecordStore("Nulaz_FEEDS", true, 0, true), userName.getBytes(), userName.getBytes().length,
          1);
      Enumeration enumeration = feeds.elements();
      while (enumeration.hasMoreElements()) {
        PersistentListItem feed = (PersistentListItem) enumeration.nextElement();
        if (rewrite) {
          feed.recordId = -1;
        }
        feed.save(store);
      }
      store.closeRecordStore();
      return;
    } catch (Exception e) {
      return;
    }
  }

  /**
   * Reads record 1 as an int version, an int count, count int offsets and then the image bytes,
   * and hands the bytes after the header to Images. The filter menu is built on both the success
   * and the failure path; the method returns true only on success.
   */
  public static boolean loadFeedIcons() {
    RecordStore store = null;
    ByteArrayInputStream stream = null;
    DataInputStream input = null;
    load: {
      try {
        byte[] record = (store = RecordStore.openRecordStore("Nulaz_FEEDS_ICONS", true, 0, true)).getRecord(1);
        stream = new ByteArrayInputStream(record);
        iconsVersion = (input = new DataInputStream(stream)).readInt();
        int count;
        int[] offsets = new int[count = input.readInt()];
        for (int i = 0; i < count; i++) {
          offsets[i] = input.readInt();
        }
        // Header: version, count and the offsets, four bytes each
        int headerSize = count + 2 << 2;
        // The store is closed before the images are decoded, so the decoding step does not keep it
        // open.
        store.closeRecordStore();
        Images.loadColorImages(offsets, record, headerSize, record.length - headerSize);
        buildFilterMenu();
      } catch (Exception e) {
        // On any failure the icon store is closed and deleted so a later load starts empty, and
        // break load skips the return true.
        try {
          if (store != null) {
            store.closeRecordStore();
            RecordStore.deleteRecordStore("Nulaz_FEEDS_ICONS");
          }
          break load;
        } catch (RecordStoreException e1) {
          break load;
        }
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
          }
        }
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
          }
        }
      }
      return true;
    }
    buildFilterMenu();
    return false;
  }

  /**
   * Writes the same layout that loadFeedIcons reads: the current iconsVersion, the offset count,
   * the offsets and then length bytes of data from offset. The old store is deleted first, and a
   * failed delete, such as when no store exists yet, is ignored.
   */
  public static void saveFeedIcons(int[] offsets, byte[] data, int offset, int length) {
    ByteArrayOutputStream stream = null;
    DataOutputStream output = null;
    RecordStore store = null;
    try {
      try {
        RecordStore.deleteRecordStore("Nulaz_FEEDS_ICONS");
      } catch (Exception e) {
      }
      store = RecordStore.openRecordStore("Nulaz_FEEDS_ICONS", true, 0, true);
      // The capacity is only a starting estimate; the stream grows as needed.
      stream = new ByteArrayOutputStream(length + offsets.length * 3);
      (output = new DataOutputStream(stream)).writeInt(iconsVersion);
      int count = offsets.length;
      output.writeInt(count);
      for (int i = 0; i < count; i++) {
        output.writeInt(offsets[i]);
      }
      output.write(data, offset, length);
      if (store.getNumRecords() > 0) {
        store.setRecord(1, stream.toByteArray(), 0, stream.size());
      } else {
        store.addRecord(stream.toByteArray(), 0, stream.size());
      }
    } catch (Exception e) {
      return;
    } finally {
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
        }
      }
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
        }
      }
      if (store != null) {
        try {
          store.closeRecordStore();
        } catch (Exception e) {
        }
      }
    }
  }

  // kind 1 saves the members, kind 3 the favourites; a rewrite saves both
  private static void saveItems(boolean rewrite, int kind) {
    try {
      RecordStore store;
      byte[] record;
      // Record 1 names the owning user. An empty first record or a different name forces a
      // rewrite, so the previous user's items are discarded.
      if ((store = RecordStore.openRecordStore("Nulaz_ITEMS", true, 0, true)).getNumRecords() != 0
          && ((record = store.getRecord(1)) == null || record.length == 0
          || !new String(record, 0, store.getRecordSize(1)).equals(userName))) {
        rewrite = true;
      }
      // A rewrite deletes and recreates the store and resets every item's recordId to -1, so each
      // one is added afresh and both members and favourites are written.
      if (rewrite) {
        store.closeRecordStore();
        RecordStore.deleteRecordStore("Nulaz_ITEMS");
        store = RecordStore.openRecordStore("Nulaz_ITEMS", true, 0, true);
      }
      byte[] bytes = userName.getBytes();
      writeRecord(store, bytes, bytes.length, 1);
      if (rewrite || kind == 1) {
        Enumeration enumeration = itemsCache.elements();
        while (enumeration.hasMoreElements()) {
          MapObject item = (MapObject) enumeration.nextElement();
          if (rewrite) {
            item.recordId = -1;
          }
          if (item != null) {
            item.save(store);
          }
        }
      }
      if (rewrite || kind == 3) {
        Enumeration enumeration = storedFavourites.elements();
        while (enumeration.hasMoreElements()) {
          MapObject item = (MapObject) enumeration.nextElement();
          if (rewrite) {
            item.recordId = -1;
          }
          item.save(store);
        }
      }
      store.closeRecordStore();
      return;
    } catch (Exception e) {
      return;
    }
  }

  // Drops items not seen since the last call and clears the mark on the rest
  public static boolean removeUnseen(Hashtable items, Vector list) {
    // Returns true when anything was removed. A removed item that is still in the given list has
    // type 1 changed to 2.
    Enumeration keys = items.keys();
    boolean removed = false;
    while (keys.hasMoreElements()) {
      MapObject item;
      if (!(item = (MapObject) items.get(keys.nextElement())).seen) {
        removed = true;
        items.remove(item.id);
        if (list != null && list.contains(item) && item.type == 1) {
          item.type = 2;
        }
        continue;
      }
      item.seen = false;
    }
    return removed;
  }

  /**
   * Opens the store without creating it, so a missing store throws and yields false, as does an
   * empty one.
   */
  public static boolean isVersionCurrent() {
    try {
      RecordStore store;
      if ((store = RecordStore.openRecordStore("Nulaz_VERSION", false, 0, true)).getNumRecords() <= 0) {
        return false;
      }
      String storedVersion = new String(store.getRecord(1), 0, store.getRecordSize(1));
      store.closeRecordStore();
      return storedVersion.equals("RSv12");
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Rebuilds account from record 1 and loads the password, description and, when a fourth record
   * exists, the session counter. An empty name returns false; a missing store throws and returns
   * false; an empty store returns true without creating account.
   */
  public static boolean loadUser() {
    try {
      RecordStore store;
      short count;
      if ((count = (short) (store = RecordStore.openRecordStore("Nulaz_USER", false, 0, true)).getNumRecords()) > 0) {
        String name;
        if ((name = new String(store.getRecord(1), 0, store.getRecordSize(1))).length() == 0) {
          return false;
        }
        (account = new Waypoint(name)).name = name;
        userName = name;
        if (store.getRecordSize(2) > 0) {
          password = new String(store.getRecord(2), 0, store.getRecordSize(2));
        } else {
          password = "";
        }
        if (store.getRecordSize(3) > 0) {
          account.description = new String(store.getRecord(3), 0, store.getRecordSize(3));
        }
        if (count > 3) {
          sessionCounter = Integer.parseInt(new String(store.getRecord(4), 0, store.getRecordSize(4)));
        }
      }
      store.closeRecordStore();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Reads the binary record in exactly the order saveSettings wrote it. A short or corrupt record
   * throws after some fields have already changed, and the store is then deleted and false
   * returned.
   */
  public static boolean loadSettings() {
    RecordStore store = null;
    try {
      if ((store = RecordStore.openRecordStore("Nulaz_SET", false, 0, true)).getNumRecords() > 0) {
        DataInputStream input;
        autoZoom = (input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)))).readBoolean();
        updateIntervalIndex = input.readShort();
        if (locationApiPresent) {
          gpsIntervalIndex = input.readInt();
        } else {
          input.readInt();
        }
        itemsPerRequest = input.readShort();
        bytesSent = input.readInt();
        bytesReceived = input.readInt();
        AppStore.bytesTotal = input.readInt();
        filterEnabled = input.readBoolean();
        showFriends = input.readBoolean();
        showOthers = input.readBoolean();
        anySaved = input.readBoolean();
        anyPublic = input.readBoolean();
        anyFeeds = input.readBoolean();
        for (int i = 0; i < 6; i++) {
          showSaved[i] = input.readBoolean();
          showPublic[i] = input.readBoolean();
          showFeeds[i] = input.readBoolean();
        }
        mapSettingsVersion = input.readInt();
        buddyRequestShown = input.readBoolean();
        autoRefresh = input.readBoolean();
        rememberZoom = input.readBoolean();
        // The stored zoom becomes both the saved level and the live map zoom.
        MapRenderer.zoomLevel = savedZoomLevel = input.readInt();
        showImages = input.readBoolean();
        vibrationEnabled = input.readBoolean();
        tileBuffer = input.readBoolean();
        highQualityTiles = input.readBoolean();
        startScreen = input.readInt();
        if (account == null) {
          account = new Waypoint("");
        }
        // The stored position sets both account and the map centre, creating a nameless account
        // when none exists yet.
        account.longitude = MapRenderer.centerLon = input.readDouble();
        account.latitude = MapRenderer.centerLat = input.readDouble();
        sortMode = input.readInt();
        languageIndex = input.readInt();
        byte[] record;
        // The feed list replaces enabledFeedIds and feedSelectionLoaded is set only when the
        // second record has content.
        if ((record = store.getRecord(2)) != null && record.length > 0) {
          enabledFeedIds = parseIdSet(new String(record, 0, store.getRecordSize(2)), true);
          feedSelectionLoaded = true;
        }
      }
      store.closeRecordStore();
      return true;
    } catch (Exception e) {
      try {
        if (store != null) {
          store.closeRecordStore();
          RecordStore.deleteRecordStore("Nulaz_SET");
        }
      } catch (RecordStoreException e1) {
      }
      return false;
    }
  }

  /**
   * Items start at record 2, after the owner name. Records from a different user delete the store
   * and return false. itemsById, itemsCache, favouritesById, favouriteList and storedFavourites
   * must already exist, and account must exist for a type 0 record.
   */
  public static boolean loadItems() {
    RecordStore store = null;
    int recordId = 1;
    try {
      short count;
      byte[] record;
      if ((count = (short) (store = RecordStore.openRecordStore("Nulaz_ITEMS", false, 0, true)).getNumRecords()) != 0
          && ((record = store.getRecord(1)) == null || record.length == 0
          || !new String(record, 0, store.getRecordSize(1)).equals(userName))) {
        store.closeRecordStore();
        RecordStore.deleteRecordStore("Nulaz_ITEMS");
        return false;
      }
      recordId++;
      if (count > 1) {
        for (; recordId <= count; recordId++) {
          MapObject item;
          switch ((item = MapObject.load(store, recordId)).type) {
            case 0:
              {
                // Type 0 is the user's own record: account takes its record id and extra data, and
                // copies the profile only when there is no session yet, so fresh session data is
                // not overwritten.
                account.recordId = item.recordId;
                if (sessionId == null) {
                  account.name = item.name;
                  account.hasAvatar = item.hasAvatar;
                  account.gender = ((Waypoint) item).gender;
                  account.description = item.description;
                  account.icon = item.icon;
                }
                account.extra = item.extra;
                itemsById.put(item.id, account);
                itemsCache.put(item.id, item);
                break;
              }
            case 1:
              {
                itemsById.put(item.id, item);
                itemsCache.put(item.id, item);
                break;
              }
            case 3:
              // A favourite is appended to the list and the stored table only the first time its
              // id appears.
              if (favouritesById.put(item.id, item) == null) {
                favouriteList.addElement(item);
                storedFavourites.put(item.id, item);
              }
              break;
            default:
              break;
          }
        }
      }
      store.closeRecordStore();
      // Only favourite distances are refreshed here; the favourites are then sorted by the current
      // mode and the members ordered by sortMembers.
      updateDistances(favouritesById);
      sort(favouriteList);
      visibleItems = sortMembers();
      return true;
    } catch (Exception e) {
      try {
        if (store != null) {
          store.closeRecordStore();
          RecordStore.deleteRecordStore("Nulaz_ITEMS");
        }
      } catch (RecordStoreException e1) {
      }
      return false;
    }
  }

  /**
   * Same owner check as loadItems. The feeds vector is replaced only when at least one feed record
   * exists, so an empty store leaves the current feeds in place.
   */
  public static boolean loadFeeds() {
    RecordStore store = null;
    int recordId = 1;
    try {
      short count;
      byte[] record;
      if ((count = (short) (store = RecordStore.openRecordStore("Nulaz_FEEDS", false, 0, true)).getNumRecords()) != 0
          && ((record = store.getRecord(1)) == null || record.length == 0
          || !new String(record, 0, store.getRecordSize(1)).equals(userName))) {
        store.closeRecordStore();
        RecordStore.deleteRecordStore("Nulaz_FEEDS");
        return false;
      }
      recordId++;
      if (count > 1) {
        feeds.removeAllElements();
        feeds.ensureCapacity(count);
        for (; recordId <= count; recordId++) {
          PersistentListItem feed = new PersistentListItem(store, recordId);
          feeds.addElement(feed);
        }
      }
      store.closeRecordStore();
      return true;
    } catch (Exception e) {
      try {
        if (store != null) {
          store.closeRecordStore();
          RecordStore.deleteRecordStore("Nulaz_FEEDS");
        }
      } catch (RecordStoreException e1) {
      }
      return false;
    }
  }

  /**
   * A missing store or any other error is ignored.
   */
  public static void deleteSettings() {
    try {
      RecordStore.deleteRecordStore("Nulaz_SET");
      return;
    } catch (Exception e) {
      return;
    }
  }

  // Overwrites the given record, or adds a new one when the id is -1 or not yet used
  public static int writeRecord(RecordStore store, byte[] data, int length, int recordId) throws RecordStoreException {
    // Example: on a fresh store getNextRecordID is 1, so a request for id 1 adds and returns 1.
    // The return value is the id actually used.
    if (recordId != -1 && recordId != store.getNextRecordID()) {
      store.setRecord(recordId, data, 0, length);
      return recordId;
    }
    return store.addRecord(data, 0, length);
  }

  /**
   * With GPS enabled the fix is copied, remembered in lastFixPosition and applied through
   * setLocation, recentring only while autoScroll is set. With GPS off, restorePosition puts the
   * last fix back into account without recomputing distances, and only the satellite count is
   * taken.
   */
  public static void applyFix(MapRegion fix) {
    if (gpsEnabled) {
      double[] position;
      (position = new double[2])[0] = fix.latitude;
      position[1] = fix.longitude;
      fixSatellites = fix.satellites;
      latitudeHemisphere = fix.latHemisphere;
      longitudeHemisphere = fix.lonHemisphere;
      lastFixPosition = position;
      fixAltitude = fix.altitude;
      speedUnit = fix.speedUnit;
      altitudeDatum = fix.altitudeDatum;
      setLocation(position[0], position[1], autoScroll);
      autoScroll = false;
      locationUnknown = false;
      locationPending = false;
      return;
    }
    restorePosition();
    fixSatellites = fix.satellites;
  }

  /**
   * One-shot: after copying, lastFixPosition is cleared, so a second call does nothing.
   */
  public static void restorePosition() {
    if (lastFixPosition != null) {
      account.latitude = lastFixPosition[0];
      account.longitude = lastFixPosition[1];
      lastFixPosition = null;
    }
  }

  // GPS interval in seconds for the selected index
  public static int getGpsInterval() {
    // Example: index 3 gives 10 seconds; indexes 1 to 5 run from 900 down to 2, and unknown
    // indexes give -1.
    switch (gpsIntervalIndex) {
      case 0:
        return customGpsInterval;
      case 1:
        return 900;
      case 2:
        return 60;
      case 3:
        return 10;
      case 4:
        return 5;
      case 5:
        return 2;
      default:
        return -1;
    }
  }

  public static int getCustomGpsInterval() {
    return customGpsInterval;
  }

  /**
   * The tracker is restarted so the new interval takes effect at once, which requires
   * MainCanvas.instance to be set.
   */
  public static void setCustomGpsInterval(int seconds) {
    customGpsInterval = seconds;
    MainCanvas.instance.locationTracker.restart(false);
  }
}
