/*
 * Runs the app's single full-screen canvas, which holds a stack of screen layers (main, sub,
 * overlay, popup, alert, loading) plus a form shown as its own Displayable and a map shown in
 * place of the canvas. The constructor loads settings, language and images, makes the canvas
 * current and starts the startup loader, the banner thread, the animation loop and the screen
 * watcher. switchScreen maps a numeric code by range (below 100 main, below 200 sub, below 300
 * alert, below 400 form, else overlay) to a new screen object. updateActiveLayer then picks the
 * topmost non-null layer: keys go to that layer alone, while paint draws every layer from the
 * bottom up. Avatar downloads run through a capped stack shared in AppStore, served by a capped
 * number of low-priority threads.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.torvevio.nulaz.Nulaz;

public final class MainCanvas extends Canvas implements Runnable {
    // Lock
    private final Object lock = new Object();
    // Device
    public Display display;
    // Images
    private Image splashImage;
    // THREADLER
    private Thread animationThread;
    // BAYRAKLAR
    public boolean timedWait = false;
    /**
     * While false, paint keeps drawing the splash, and run keeps the splash phase going even after
     * 1500 ms.
     */
    public boolean splashReady = false;
    /**
     * Set by shutdown; volatile so other threads see it without locking.
     */
    public volatile boolean exiting = false;
    /**
     * Checked by the second phase of run and exposed through isStopRequested; startThreads clears
     * it before new threads start.
     */
    private boolean stopRequested = false;
    /**
     * Controls the first phase of run; paint draws the splash while it is true.
     */
    private boolean splashRunning = true;
    /**
     * Mirrors AppStore.wizardRunning: startWizard sets it and finishWizard clears it.
     */
    public volatile boolean wizardActive = false;
    /**
     * Set when a form becomes current; the next updateDisplay restores full-screen mode once and
     * clears it.
     */
    public boolean fullScreenPending = false;
    // set while the MIDlet is paused (Nulaz.pauseApp); a key press clears it
    public boolean paused = false;
    // set by screens while their worker loads or sends; nothing reads them
    public boolean busy, working, updating;
    // first main screen after loading (DataLoader); 0 picks the opening-screen setting
    public short startTarget = 0;
    // with no session, ConnectionGuard asks the user to log in first
    public boolean loginRequired = false;
    /**
     * Set at the end of the constructor and read through isBootComplete.
     */
    private boolean bootComplete = false;

    // Screens
    public BaseCanvas mainScreen; // main screen
    public FormScreen formScreen; // form screen
    public BaseCanvas popup; // pop-up menu
    public BaseCanvas subScreen; // sub-screen
    public BaseCanvas progressScreen; // loading screen
    public BaseCanvas alertScreen; // alert screen
    /**
     * Layer 3; holds the screens for codes 401 and 402, and is stopped before any new main or sub
     * screen opens.
     */
    public BaseCanvas overlay;

    /**
     * The MIDlet; switchScreen code 10 calls its exit and shutdown reports the status to it.
     */
    public Nulaz nulaz;
    /**
     * Created on the first switch to code 6 and reused after that; it is a separate Displayable,
     * made current by updateDisplay while screenId is 6.
     */
    public LocationService map;
    /**
     * Null while no tracker runs; stopLocationTracker stops it and drops it.
     */
    public LocationTracker locationTracker;

    /**
     * Code of the current main screen, always below 100; 6 means the map is showing instead of the
     * canvas.
     */
    public short screenId = -1; // screen
    /**
     * Code of the most recently opened sub screen, from the 100 range. closeSubScreen reads it
     * before switchScreen overwrites it, so it tells which code the closing screen was opened
     * with.
     */
    public short nextScreenId = -1;
    public PollTask pollTask;
    /**
     * keyPressed dispatches on this value. Layer 0 and -1 fall to its default case, which handles
     * only the cancel key.
     */
    public static short activeLayer; // (-1: NULL 0:progressScreen 1:alert 2:popup 3:overlay 4:subScreen 5:mainScreen)
    /**
     * Milliseconds per frame in the animation loop; in the splash phase it is also the step by
     * which elapsed grows.
     */
    private int frameDelay = 100;

    /**
     * Ring of detail pages for items other than the account's own, matched by item id; its size is
     * Layout.maxCachedScreens.
     */
    private TabbedMenuScreen[] cachedScreens = new TabbedMenuScreen[Layout.maxCachedScreens];
    /**
     * Holds the detail page for items of type 0; it is kept across closes so it can be reopened.
     */
    private TabbedMenuScreen spareTabbed = null;
    /**
     * Slot written last; findOrCreateScreen advances it before writing, so the first miss fills
     * slot 1.
     */
    private int cacheIndex = 0;
    public static boolean debugMode = false;
    public static boolean traceMode = false;

    /**
     * Runs on its own thread; switchScreen code 6 shows it over the map.
     */
    final AdvertBanner adBanner;
    public short lastCode;
    /**
     * askYesNo waits on this; whoever delivers the answer must store AppStore.alertAccepted and
     * then notify it.
     */
    public final Object resultLock = new Object();
    /**
     * The constructor hands this one guard to HttpClient and ServerApi, and each avatar downloader
     * gets it too.
     */
    public ConnectionGuard connectionGuard = new ConnectionGuard(this);

    /**
     * Created anew by each startThreads and ended through stopRequested.
     */
    private Thread screenWatcherThread = null;

    /**
     * Order matters: settings and language come first, then the network helpers are wired to the
     * guard, then images load. After that the canvas becomes current, the static instance is set,
     * and the loader, banner and animation threads start, in that order.
     */
    public MainCanvas(Nulaz nulaz, Display display) {
        super();

        try {
            // The same fixed image is used for every screen size; if it fails to load, the splash
            // shows only a white fill and the bars.
            splashImage = Image.createImage("/org/torvevio/nulaz/images/splashscreen/320x240.png");
        } catch (Exception splashEx) { // a splash screen that cannot be shown does not stop the start

        }

        AppConfig.loadSettings();
        // detectLanguage returns an index into Resources.languageCodes. It is stored in
        // AppStore.languageIndex, and the code at that index is then applied.
        Resources.setLanguageByCode(Resources.languageCodes[AppStore.languageIndex = Resources.detectLanguage()]);
        // With no session, switchScreen answers the network codes with an offline alert until a
        // login sets an id.
        AppStore.sessionId = null;

        AppStore.cellPositioning = CellInfo.hasCellInfo();
        // Set here as the exact negation of cellPositioning; checkLocation tests both flags.
        AppStore.noCellInfo = !AppStore.cellPositioning;

        this.nulaz = nulaz;
        this.display = display;

        // The guard is attached to both helpers before any loader thread starts, so their first
        // requests already go through it.
        HttpClient.setGuard(connectionGuard);

        ServerApi.setScreen(this);
        ServerApi.setGuard(connectionGuard);

        Images.loadImages();

        // The canvas is made current before the threads start, so the splash can be painted from
        // the first frame.
        display.setCurrent(this);
        setFullScreenMode(true);
        bootComplete = true;
        // The second phase of run then repaints every 100 ms instead of waiting for a notify.
        timedWait = true;
        frameDelay = 100;
        // Set before StartupLoader starts, so that thread can already reach the canvas through the
        // static field.
        MainCanvas.instance = this;

        StartupLoader startupLoader = new StartupLoader(this);
        startupLoader.start();

        adBanner = new AdvertBanner(this);
        Thread adBannerThread = new Thread(adBanner);
        adBannerThread.start();

        startThreads();

    }

    /**
     * Points to the most recently constructed canvas.
     */
    public static MainCanvas instance;

    /**
     * Each call builds two new threads; pause followed by resume therefore gives fresh threads
     * rather than reusing old ones.
     */
    public void startThreads() {
        stopRequested = false;
        animationThread = new Thread(this);
        animationThread.start();
        screenWatcherThread = new ScreenWatcher(this);
        screenWatcherThread.start();
    }

    /**
     * Does not wake the loop; pause adds the notify, so a loop in an untimed wait sees the stop at
     * once.
     */
    public void stopThread() {
        stopRequested = true;
        animationThread = null;
    }

    /**
     * Stops the animation loop and the screen watcher (both end when stopRequested is set); Nulaz
     * pauses and resumes the map (its scheduler) itself.
     */
    public void pause() {
        stopThread();
        // wakes the animation loop if it waits untimed, so it sees the stop at once
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Restarts what pause() stopped.
     */
    public void resume() {
        startThreads();
    }

    /**
     * Runs in two phases: the splash loop, then the frame loop. The splash loop does not read
     * stopRequested, and an interrupt there only skips a tick; in the second phase an interrupt
     * ends the thread, because the catch sits outside the while.
     */
    public void run() {
        int elapsed = 0;
        splashRunning = true;
        while (this.splashRunning) {
            try {
                repaint();
                synchronized (lock) {
                    // A notify ends this wait early, but elapsed still grows by a full frameDelay.
                    lock.wait(frameDelay);
                }
                // elapsed counts frames, not wall time. With frameDelay 100, the fifteenth pass
                // reaches 1500, and the splash ends then if splashReady is already set; if not, it
                // ends on the first pass after splashReady is set.
                elapsed += frameDelay;
                if (elapsed >= 1500 && splashReady) { // bitiyor mu?
                    splashRunning = false;
                    splashImage = null; // and clear the image
                }
            } catch (InterruptedException e) { // ignore exception
            }
        }
        try {
            // Each pass repaints once; the loop ends only when stopRequested is seen after a wait
            // returns.
            while (stopRequested == false) {
                repaint();
                synchronized (lock) {
                    // Read on every pass, so switchScreen clearing it or setFrameDelay setting it
                    // takes effect from the next wait.
                    if (timedWait) {
                        lock.wait(frameDelay);
                    } else {
                        lock.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
        }

    }

    /**
     * The next code 101 for a type-0 item then builds a fresh TabbedMenuScreen.
     */
    public void clearCachedScreen() {
        spareTabbed = null;
    }

    // drops every kept detail page, built for the previous account or in the previous language
    public void reloadScreens() {
        clearCachedScreen();
        for (int i = 0; i < Layout.maxCachedScreens; i++) {
            if (cachedScreens[i] != null) {
                // Each kept page's worker is stopped before its slot is cleared; cacheIndex is
                // left as it is.
                cachedScreens[i].stopWorker();
                cachedScreens[i] = null;
            }
        }
        // Redraws the layers still open after the cache is emptied.
        refreshScreens();
    }

    /**
     * Runs under the lock so the loop's next wait uses the new delay. The notify cuts short the
     * current wait, and timedWait is forced on, so the untimed mode ends here.
     */
    public void setFrameDelay(int delay) {
        synchronized (lock) {
            timedWait = true;
            this.frameDelay = delay;
            lock.notify();
        }
    }

    /**
     * An extended-type item with no avatar and no icon borrows from the feed of its first feed id.
     * If that feed has an icon, the item takes it. If not, the feed object itself becomes the
     * candidate for download. Example: feedIds {42}, feed 42 cached with an avatar and no icon, so
     * feed 42 is queued.
     */
    public void queueItem(MapObject item) {
        PersistentListItem cached;
        if ((!item.hasAvatar) && (item.icon == null) && (MapObject.isExtendedType(item.type))) {
            // The cast relies on every extended type being an ItemData.
            if (((ItemData) item).feedIds.length > 0) {
                cached = AppStore.findFeedById(((ItemData) item).feedIds[0]);
                if (cached != null) {
                    if (cached.icon != null) {
                        item.icon = cached.icon;
                    } else {
                        item = cached;
                    }
                }
            }
        }

        // Only items with an avatar whose icon is missing or stale (iconTime differs from
        // avatarTime) are queued for download.
        if ((item.hasAvatar) && ((item.icon == null) || (item.iconTime != item.avatarTime))) {
            // pending stops a second copy of the same item from entering the queue; a repeat
            // request takes the else branch instead.
            if (!item.pending) {
                item.pending = true;
                synchronized (AppStore.avatarQueue) {
                    // The avatar queue is capped at Layout.maxQueuedAvatars; the oldest entry, at
                    // index 0, is dropped to make room.
                    if (AppStore.avatarQueue.size() >= Layout.maxQueuedAvatars) {
                        AppStore.avatarQueue.removeElementAt(0);
                    }
                    // push adds at the end of the Vector, which pop treats as the top, so the
                    // newest request is served first.
                    AppStore.avatarQueue.push(item);
                }
            } else {
                synchronized (AppStore.avatarQueue) {
                    // move an already queued item to the top of the stack
                    int index = AppStore.avatarQueue.indexOf(item);
                    // Example: queue [a, b, c] with b requested again becomes [a, c, b]. An index
                    // of -1 means the item has already left the queue, and nothing changes.
                    if ((index != -1) && (index != AppStore.avatarQueue.size() - 1)) {
                        AppStore.avatarQueue.removeElementAt(index);
                        AppStore.avatarQueue.push(item);
                    }
                }
            }
            // Called after every qualifying request, so a free worker slot is used at once.
            startPendingLoads();
        }
    }

    /**
     * Does nothing without a guest session or a session id; queued items then wait for a later
     * call.
     */
    public void startPendingLoads() {
        if ((AppStore.guestSession) || (AppStore.sessionId != null)) {
            AvatarDownloader downloader;
            synchronized (AppStore.avatarQueue) {
                // avatarDownloads counts running downloaders here and is capped at Layout.maxWorkers;
                // items are taken newest first from the stack.
                while ((AppStore.avatarDownloads < Layout.maxWorkers) && (AppStore.avatarQueue.size() > 0)) {
                    // The count grows under the queue lock before the thread starts, so concurrent
                    // callers cannot start more than the cap.
                    AppStore.avatarDownloads++;
                    MapObject item = (MapObject) AppStore.avatarQueue.pop();
                    downloader = new AvatarDownloader(this, connectionGuard, item, false);
                    // Minimum priority lets the animation and key handling run ahead of the
                    // downloads.
                    downloader.setPriority(Thread.MIN_PRIORITY);
                    downloader.start();
                }
            }
        }
    }

    public void stopLocationTracker() {
        // The flag is cleared even when no tracker exists.
        AppStore.gpsEnabled = false;
        if (locationTracker != null) {
            locationTracker.stop();
            locationTracker = null;
        }
    }

    /**
     * Dispatches by range; each range replaces only its own layer, except that main-range codes
     * also close the sub screen and the overlay. Codes below 400 without a case leave their layer
     * null.
     */
    public void switchScreen(short screenCode) {
        // Without a session, the listed codes return here before any layer changes; only the alert
        // title depends on whether the session is a guest one.
        if (AppStore.sessionId == null) {
            switch (screenCode) {
                case 4:
                case 105:
                case 106:
                case 107:
                case 109:
                case 125:
                case 202:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 303:
                case 304:
                case 305:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 316:
                case 401:
                case 402:
                    if (AppStore.guestSession) {
                        showAlert(Resources.messageRetry, Resources.titleOffline);
                    } else {
                        showAlert(Resources.messageRetry, Resources.titleNoConnection);
                    }
                    return;
                default:
                    break;
            }
        }
        // The map's tile downloads stop on every switch; the call is static, so map may still be
        // null here.
        LocationService.stopTileLoaders();
        // From here on the loop waits untimed, so frames come only from explicit repaint calls or
        // a later setFrameDelay.
        timedWait = false;
        // Any open popup is dropped on every switch that gets past the session check.
        popup = null;

        if (screenCode < 100) {
            this.screenId = screenCode;

            // The sub screen and overlay close before the main screen. closeSubScreen may keep a
            // 101 page in the cache instead of stopping it.
            closeSubScreen();
            if (overlay != null) {
                overlay.stopWorker();
                overlay = null;
            }

            closeMainScreen();

            switch (screenCode) {
                case 1:
                    this.mainScreen = new DataLoader(this);
                    break;
                case 2:
                    this.mainScreen = new HomeScreen(this);
                    break;
                case 3:
                    this.mainScreen = new SettingsMenu(this);
                    break;
                case 4:
                    this.mainScreen = new ChatListScreen(this);
                    break;
                case 5:
                    this.mainScreen = new MainMenuScreen(this);
                    break;
                // No mainScreen is created for the map; closeMainScreen has already nulled it, and
                // updateActiveLayer reports layer 5 through its map branch. An existing map is
                // given the current position instead of being rebuilt.
                case 6:
                    if (map != null) {
                        LocationService.pushPositionToWorld();
                    } else {
                        map = new LocationService(this);
                    }
                    // start runs only if the map is not already running, so returning to the map
                    // does not start it twice.
                    if (!LocationService.isRunning) {
                        map.start();
                    }
                    adBanner.show(this.map);
                    break;
                case 7:
                    this.mainScreen = new HelpMenuForm(this);
                    break;
                case 8:
                    this.mainScreen = new SearchResultsScreen(this);
                    break;
                case 9:
                    clearFormScreen();
                    this.mainScreen = new MenuScreen(this);
                    break;
                case 10:
                    // Returns before updateDisplay, so the display is not switched back to the
                    // canvas or the map.
                    this.nulaz.exit();
                    updateActiveLayer();
                    repaint();
                    return;
                default:
                    break;
            }

            // For every main screen except the map, a running map is paused before the new
            // screen's worker starts.
            if (this.screenId != 6) {
                if (map != null) {
                    map.pause();
                }
                this.mainScreen.startWorker();
            }

            updateDisplay();
        } else if (screenCode < 200) {
            // The filter screen needs loaded items; with none, only an alert appears and the
            // current sub screen stays.
            if (screenCode == 106
                    && (AppStore.itemsById == null || AppStore.itemsById.isEmpty())) {
                showAlert(Resources.messageRetry, Resources.titleNoItems);
            } else {
                // nextScreenId still holds the closing screen's code at this point, and
                // closeSubScreen decides by it.
                closeSubScreen();
                if (overlay != null) {
                    overlay.stopWorker();
                    overlay = null;
                }
                this.nextScreenId = screenCode;
                // A type-0 item reuses the single spare page; any other item gets its cached page
                // or a freshly evicted slot. A null currentItem falls back to the account.
                if ((Layout.maxCachedScreens > 0) && (screenCode == 101)) {
                    if (AppStore.currentItem == null) {
                        AppStore.currentItem = AppStore.account;
                    }
                    if (AppStore.currentItem.type == 0) {
                        if (spareTabbed == null) {
                            spareTabbed = new TabbedMenuScreen(this);
                        }
                        this.subScreen = spareTabbed;
                    } else {
                        this.subScreen = findOrCreateScreen(AppStore.currentItem);
                    }
                    // Example: a page last updated 20 s ago is past the 15000 ms limit and sets
                    // AppStore.loading; one updated 10 s ago leaves the flag as it was.
                    if (((TabbedMenuScreen) subScreen).lastUpdateTime + 15000L < System.currentTimeMillis()) {
                        AppStore.loading = true;
                    }
                    // A reused page may have been stopped while cached; both flags are reset
                    // before startWorker runs below.
                    this.subScreen.workerEnabled = true;
                    this.subScreen.stopped = false;
                } else {
                    switch (screenCode) {
                        case 101:
                            this.subScreen = new TabbedMenuScreen(this);
                            break;
                        case 102:
                            this.subScreen = new SocialCommandScreen(this);
                            break;
                        case 103:
                            this.subScreen = new LoginChoiceScreen(this);
                            break;
                        case 104:
                            this.subScreen = new LogoutTask(this);
                            break;
                        case 105:
                            this.subScreen = new ChatScreen(this);
                            break;
                        case 106:
                            this.subScreen = new FilterTabHost(this);
                            break;
                        case 108:
                            this.subScreen = new VolumeScreen(this);
                            break;
                        case 109:
                            this.subScreen = new SettingsPage(this);
                            break;
                        case 110:
                            this.subScreen = new StatsOverlay(this);
                            break;
                        case 111:
                            this.subScreen = new VolumeScreen(this);
                            break;
                        case 112:
                            this.subScreen = new FilterMenu(this);
                            break;
                        case 113:
                            this.subScreen = new StatusScreen(this);
                            break;
                        case 114:
                            this.subScreen = new ZoomSettings(this);
                            break;
                        case 115:
                            this.subScreen = new SubMenuScreen(this);
                            break;
                        case 116:
                            this.subScreen = new LanguageScreen(this);
                            break;
                        case 117:
                            this.subScreen = new SettingScreen(this);
                            break;
                        case 118:
                            // Without locationApiPresent, code 118 creates no screen and subScreen stays
                            // null, so no sub screen is shown.
                            if (AppStore.locationApiPresent) {
                                this.subScreen = new GpsFrequencyItem(this);
                            }
                            break;
                        case 119:
                            this.subScreen = new VibrationSettingsScreen(this);
                            break;
                        case 120:
                            this.subScreen = new SoundSettingsScreen(this);
                            break;
                        case 121:
                        case 122:
                            // Codes 121 to 124 all open ChoiceScreen; the code selects which
                            // options it shows.
                            this.subScreen = new ChoiceScreen(this, screenCode);
                            break;
                        case 123:
                            this.subScreen = new ChoiceScreen(this, (short) 123);
                            break;
                        case 124:
                            this.subScreen = new ChoiceScreen(this, (short) 124);
                            break;
                        case 125:
                            this.subScreen = new AddBuddyScreen(this);
                            break;
                        default:
                            break;
                    }
                }
                // The check covers code 118 without a location API, and any code with no case.
                if (this.subScreen != null) {
                    this.subScreen.startWorker();
                }
                updateDisplay();
            }
        } else if (screenCode < 300) {
            // The previous alert's worker is stopped first, so at most one alert worker runs from
            // this path.
            if (alertScreen != null) {
                alertScreen.stopWorker();
                alertScreen = null;
            }
            switch (screenCode) {
                case 201:
                    this.alertScreen = new DisclaimerScreen(this);
                    break;
                case 202:
                    this.alertScreen = new BuddyResponse(this);
                    break;
                case 203:
                    this.alertScreen = new PlatformLinkTask(this);
                    break;
                case 204:
                    this.alertScreen = new ResetScreen(this);
                    break;
                case 205:
                    this.alertScreen = new BuddyDeleteForm(this);
                    break;
                case 206:
                    this.alertScreen = new BuddyActionForm(this);
                    break;
                case 207:
                    this.alertScreen = new LeaveChatScreen(this);
                    break;
                case 208:
                    this.alertScreen = new LeaveChatsTask(this);
                    break;
                case 209:
                    this.alertScreen = new PicDeleteTask(this);
                    break;
                case 210:
                    this.alertScreen = new PublicLocation(this);
                    break;
                case 211:
                    this.alertScreen = new LocationAddForm(this);
                    break;
                case 212:
                    this.alertScreen = new SmsRegisterTask(this);
                    break;
                case 213:
                    this.alertScreen = new ProgressScreen(this);
                    break;
                case 214:
                    this.alertScreen = new ProviderCheckTask(this);
                    break;
                case 215:
                    if (AppUtil.hasPimSupport()) {
                        this.alertScreen = new ImportContactsScreen(this);
                        break;
                    }
                    // During the wizard each step advances wizardStep and shows the next step's
                    // alert until wizardStep reaches wizardStepCount, when the wizard is finished.
                    // wizardStep indexes GameConstants.wizardScreens, so wizardStepCount must not exceed its
                    // length.
                    if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
                        // Example: with wizardStepCount 3 and wizardStep 1, the step becomes 2,
                        // not 3, so the alert for wizardScreens[2] shows. From step 2 it becomes
                        // 3, and the wizard finishes with the plain alert.
                        showAlertKind(Resources.importUnavailableText, Resources.phonebookTitle,
                                GameConstants.wizardScreens[AppStore.wizardStep], false);
                        break;
                    }
                    finishWizard();
                    showAlert(Resources.importUnavailableText, Resources.phonebookTitle);
                    break;
                case 216:
                    this.alertScreen = new HelpPager(this);
                    break;
                case 217:
                    this.alertScreen = new ConfirmScreen(this);
                    break;
                case 218:
                    this.alertScreen = new BuddyListForm(this, Resources.buddyTitle, Resources.buddyMessage);
                    // The step is counted before finishWizard records it, so the analytics value
                    // includes this last step.
                    AppStore.wizardStep++;
                    finishWizard();
                    break;
                case 221:
                    this.alertScreen = new CounterScreen(this);
                    break;
                default:
                    break;
            }

            // Codes with no case here leave alertScreen null, so no alert is shown; 215 when it
            // only shows an alert leaves that alert.
            if (this.alertScreen != null) {
                this.alertScreen.startWorker();
            }
            updateDisplay();
        } else if (screenCode < 400) {
            // The map is paused only when it is the current main screen.
            if (map != null && screenId == 6) {
                map.pause();
            }
            if (formScreen != null) {
                // The previous form is dropped without any worker stop.
                formScreen = null;
            }
            switch (screenCode) {
                case 301:
                    this.formScreen = new LoginScreen(this, Resources.loginTitle);
                    break;
                case 302:
                    this.formScreen = new RegisterTask(this, Resources.registerTitle);
                    break;
                case 303:
                    this.formScreen = new ChatSender(this, Resources.chatTitle);
                    break;
                case 304:
                    this.formScreen = new LocationForm(this, Resources.locationFormTitle);
                    break;
                case 305:
                    this.formScreen = new LocationSaveForm(this, Resources.locationSaveTitle);
                    break;
                case 306:
                    this.formScreen = new ServerLocationCommand(this, Resources.locationFormTitle);
                    break;
                case 308:
                    this.formScreen = new SearchScreen(this, Resources.searchTitle);
                    break;
                case 309:
                    this.formScreen = new SocialConnectScreen(this, Resources.twitterTitle);
                    break;
                case 311:
                    this.formScreen = new EditProfileScreen(this, Resources.profileTitle);
                    break;
                case 312:
                    this.formScreen = new InterestsEditForm(this, Resources.interestsTitle);
                    break;
                case 313:
                    this.formScreen = new EditCategoryScreen(this, Resources.categoryTitle);
                    break;
                case 314:
                    this.formScreen = new EditAddressScreen(this, Resources.addressTitle);
                    break;
                case 315:
                    this.formScreen = new AddCommentTask(this, Resources.commentTitle);
                    break;
                case 316:
                    this.formScreen = new EditDescScreen(this, Resources.descriptionTitle);
                    break;
                default:
                    break;
            }
            // The form replaces the canvas as the current Displayable. The method then returns
            // without updateActiveLayer or repaint, since the canvas is not shown.
            if (formScreen != null) {
                fullScreenPending = true;
                display.setCurrent(formScreen);
            }
            return;
        } else {
            // The previous overlay's worker is stopped before the new one is built.
            if (overlay != null) {
                overlay.stopWorker();
                overlay = null;
            }
            switch (screenCode) {
                case 401:
                    this.overlay = new CameraScreen(this);
                    ((CameraScreen) overlay).startCamera();
                    break;
                case 402:
                    this.overlay = new ZoomView(this);
                    break;
                default:
                    break;
            }
        }
        // Reached by the sub, alert and overlay ranges, and by main-range codes other than 10.
        updateActiveLayer();
        repaint();
    }

    public void setPopup(OptionList list) {
        // Puts the list on the popup layer, which ranks above the overlay, sub and main screens
        // but below alerts and loading.
        this.popup = list;
        updateActiveLayer();
        repaint();
    }

    /**
     * Searches every slot for a page whose current item has the same id value. On a miss it
     * advances cacheIndex modulo the size, stops the evicted page's worker and stores a new empty
     * page. Example with 3 slots and cacheIndex 0: misses fill slots 1, 2 and then 0. An exception
     * is printed, and the result gathered so far is returned.
     */
    private TabbedMenuScreen findOrCreateScreen(MapObject item) {
        TabbedMenuScreen cachedScreen = null;
        try {
            int index;
            for (index = 0; index < Layout.maxCachedScreens; index++) {
                if ((cachedScreens[index] != null) && (cachedScreens[index].current.id.intValue() == item.id.intValue())) {
                    cachedScreen = cachedScreens[index];
                    break;
                }
            }

            if (index == Layout.maxCachedScreens) {
                cacheIndex = (++cacheIndex % Layout.maxCachedScreens);
                if (cachedScreens[cacheIndex] != null) {
                    cachedScreens[cacheIndex].stopWorker();
                }

                cachedScreens[cacheIndex] = new TabbedMenuScreen(this);
                cachedScreen = cachedScreens[cacheIndex];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedScreen;
    }

    /**
     * A page opened as 101 with caching on is kept rather than stopped. A type-0 page becomes the
     * spare; any other is detached, and its item's slot is looked up, evicting a slot when none
     * matches; the returned page is not used. Every other sub screen is stopped and dropped.
     */
    private void closeSubScreen() {
        if (subScreen != null) {
            if ((Layout.maxCachedScreens > 0) && (nextScreenId == 101)) {
                if (((TabbedMenuScreen) subScreen).current.type == 0) { // kendi listen
                    spareTabbed = (TabbedMenuScreen) subScreen;
                } // eski tabbed yedekle
                else {
                    ((TabbedMenuScreen) subScreen).detach();
                    findOrCreateScreen(((TabbedMenuScreen) subScreen).current);
                }
                subScreen = null;
            } else {
                subScreen.stopWorker();
                subScreen = null;
            }
        }
    }

    /**
     * Returns true when a form exists and has been made current again, with full-screen mode
     * queued for the canvas's return.
     */
    public boolean resumeForm() {
        if (formScreen != null) {
            this.display.setCurrent(formScreen);
            this.fullScreenPending = true;
            return true;
        }

        return false;
    }

    // back from a closed dialog to what lies under it: the form it covered, or the screens
    public void back() {
        if (!resumeForm()) {
            refreshScreens();
        }
    }

    /**
     * Clears repaintEnabled on the main, sub and overlay screens, then enables only the highest
     * non-null layer. Example: with an alert over a sub screen, activeLayer becomes 1 and the sub
     * screen stops repainting. With only the map, the value is 5, but the map gets keys as its own
     * Displayable.
     */
    public void updateActiveLayer() {
        if (mainScreen != null) {
            mainScreen.repaintEnabled = false;
        }
        if (subScreen != null) {
            subScreen.repaintEnabled = false;
        }
        if (overlay != null) {
            overlay.repaintEnabled = false;
        }

        if (progressScreen != null) {
            activeLayer = 0;
            progressScreen.repaintEnabled = true;
        } else if (alertScreen != null) {
            activeLayer = 1;
            alertScreen.repaintEnabled = true;
        } else if (popup != null) {
            activeLayer = 2;
            popup.repaintEnabled = true;
        } else if (overlay != null) {
            activeLayer = 3;
            overlay.repaintEnabled = true;
        } else if (subScreen != null) {
            activeLayer = 4;
            subScreen.repaintEnabled = true;
        } else if (mainScreen != null) {
            activeLayer = 5;
            mainScreen.repaintEnabled = true;
        } else if (map != null) {
            activeLayer = 5;
        } else {
            activeLayer = -1;
        }
    }

    public void clearPopup() {
        // Only the popup goes; the screens beneath it stay as they were.
        this.popup = null;
        updateActiveLayer();
        repaint();
    }

    /**
     * Full-screen mode is restored before updateDisplay chooses between the map and the canvas,
     * then the layers are updated.
     */
    public void closeOverlay() {
        if (overlay != null) {
            overlay.stopWorker();
            overlay = null;
        }
        setFullScreenMode(true);
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    public void closeSubAndRefresh() {
        // Unlike switchScreen, this does not touch screenId or the display; it only removes the
        // sub layer and redraws.
        closeSubScreen();
        updateActiveLayer();
        repaint();
    }

    /**
     * Leaves the layer update and the repaint to the caller; switchScreen creates the next main
     * screen right after.
     */
    public void closeMainScreen() {
        if (mainScreen != null) {
            mainScreen.stopWorker();
            mainScreen = null;
        }
    }

    public void clearFormScreen() {
        // updateDisplay then brings back the canvas, or the map when screenId is 6.
        formScreen = null;
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    public void closeAlert() {
        // Stops the alert's worker first, then lets the next layer down become active.
        if (alertScreen != null) {
            alertScreen.stopWorker();
            alertScreen = null;
        }
        updateActiveLayer();
        repaint();
    }

    /**
     * Replaces any current alert; a loading screen that is up still outranks it until hideLoading.
     */
    public void showAlert(String message, String title) {
        this.popup = null;
        this.alertScreen = new BuddyListForm(this, title, message);
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    /**
     * Same steps as showAlert, but builds the form through the constructor that takes the extra
     * true argument.
     */
    public void showInfo(String message, String title) {
        this.popup = null;
        alertScreen = new BuddyListForm(this, title, message, true);
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    /**
     * kind goes to the form's constructor; the wizard passes the next step's screen code here.
     * showYesNo swaps in the yes/no labels.
     */
    public void showAlertKind(String message, String title, short kind, boolean showYesNo) {
        this.popup = null;
        alertScreen = new BuddyListForm(this, kind, title, message);
        if (showYesNo) {
            alertScreen.labels = Resources.yesNoLabels;
        }
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    /**
     * The form is built with the fixed codes 301 and 10, and the caller's options become its
     * labels.
     */
    public void showOptions(String message, String title, short type, short id, String[] options) {
        this.popup = null;
        this.alertScreen = new BuddyListForm(this, (short) 301, (short) 10, title, message);
        this.alertScreen.labels = options;
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    public boolean askYesNo(String message, String title) {
        if (message != null) {
            this.popup = null;
            alertScreen = new BuddyListForm(this, title, message);
            alertScreen.labels = Resources.yesNoLabels;
            updateDisplay();
            updateActiveLayer();
            repaint();
            // Blocks the calling thread until another thread notifies resultLock; it must not be
            // called on the event thread that would deliver the answer. The answer is read from
            // AppStore.alertAccepted.
            synchronized (resultLock) {
                try {
                    // Any exception, an interrupt included, ends the wait; the method then returns
                    // whatever AppStore.alertAccepted holds at that moment.
                    resultLock.wait();
                } catch (Exception e) {
                }
            }
            return AppStore.alertAccepted;
        }
        // With no message no question is asked and the answer is yes.
        return true;
    }

    /**
     * The loading layer outranks all others, and paint draws it alone over the tiled background.
     */
    public void showLoading() {
        this.popup = null;
        this.progressScreen = new LoadingScreen(this);
        updateDisplay();
        updateActiveLayer();
        repaint();
    }

    public void hideLoading() {
        // Stops the loading screen's worker before removing it, then hands keys to the next layer
        // down.
        if (progressScreen != null) {
            progressScreen.stopWorker();
            progressScreen = null;
        }
        updateActiveLayer();
        repaint();
    }

    public void updateDisplay() {
        // The full-screen request runs once per pending flag, after a form has been shown.
        if (fullScreenPending) {
            setFullScreenMode(true);
            fullScreenPending = false;
        }

        if (this.screenId == 6) {
            display.setCurrent(map);

            // A map that is not running is made current but not resumed.
            if (LocationService.isRunning) {
                map.resume();
            }
        } else {
            display.setCurrent(this);
        }
    }

    /**
     * Example: a GPS message at time 100000 gets a clear time of 105000, five seconds later; other
     * messages get -1, with no deadline. refresh chooses between a full refreshScreens and a plain
     * repaint.
     */
    public void setStatus(String text, boolean isGps, boolean refresh) {
        if (isGps) {
            AppStore.statusClearTime = System.currentTimeMillis() + 5000L;
        } else {
            AppStore.statusClearTime = -1L;
        }
        AppStore.statusMessage = text;
        if (refresh) {
            refreshScreens();
        } else {
            repaint();
        }
    }

    public void clearStatus(String text, boolean refresh) {
        // Clears only when the shown message still equals text, so a newer message set in the
        // meantime survives. AppStore.statusMessage must be non-null here.
        if (AppStore.statusMessage.equals(text)) {
            AppStore.statusClearTime = -1L;
            AppStore.statusMessage = "";
            if (refresh) {
                refreshScreens();
            } else {
                repaint();
            }
        }
    }

    /**
     * Calls onShow on the main, sub, popup and alert layers, but not on the overlay or loading
     * layer.
     */
    public void refreshScreens() {
        if ((map != null) && (screenId == 6)) {
            LocationService.applyPending();
        }
        if (mainScreen != null) {
            mainScreen.onShow();
        }
        if (subScreen != null) {
            subScreen.onShow();
        }
        if (popup != null) {
            popup.onShow();
        }
        if (alertScreen != null) {
            alertScreen.onShow();
        }
        repaint();

        // serviceRepaints makes the queued paint finish before returning, but only when the canvas
        // is visible and not replaced by the map.
        if (isShown() && ((map == null) || (screenId != 6))) {
            serviceRepaints();
        }
    }

    protected final void keyPressed(int keyCode) {
        // Every press records the input time; an idle user is woken first, before the key is
        // dispatched.
        AppStore.lastInputTime = System.currentTimeMillis();

        if (AppStore.userIdle) {
            resetIdle();
        }
        try {
            switch (MainCanvas.activeLayer) {
                case 1:
                    if (alertScreen != null) {
                        alertScreen.handleKey(keyCode);
                    }
                    break;
                case 2:
                    if (popup != null) {
                        popup.handleKey(keyCode);
                    }
                    break;
                case 3:
                    if (overlay != null) {
                        overlay.handleKey(keyCode);
                    }
                    break;
                case 4:
                    if (subScreen != null) {
                        subScreen.handleKey(keyCode);
                    }
                    break;
                case 5:
                    if (mainScreen != null) {
                        mainScreen.handleKey(keyCode);
                    }
                    break;
                default:
                    // right soft key cancels the running request
                    if (subScreen != null && keyCode == -7) {
                        HttpClient.cancelled = true;
                        hideLoading();
                        closeSubAndRefresh();
                        // The step advances the same way as in code 215 of switchScreen.
                        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
                            showAlertKind(Resources.cancelledText, Resources.cancelledTitle, GameConstants.wizardScreens[AppStore.wizardStep], false);
                            break;
                        }
                        finishWizard();
                        showAlert(Resources.cancelledText, Resources.cancelledTitle);
                    }
                    break;
            }
            // With timedWait on, the animation loop repaints anyway, so no extra repaint is
            // requested.
            if (!timedWait) {
                repaint();
            }
        } catch (Exception e) {
        }
    }

    protected final void keyReleased(int keyCode) {
    }

    /**
     * Only directional repeats are passed on. They go in the order overlay, alert, popup, sub,
     * main, which differs from activeLayer, and a loading screen is never a target.
     */
    protected final void keyRepeated(int keyCode) {
        AppStore.lastInputTime = System.currentTimeMillis();
        if (AppStore.userIdle) {
            resetIdle();
        }
        try {
            // getGameAction throws IllegalArgumentException for an invalid key code; the catch
            // below ignores only that exception.
            int gameAction = getGameAction(keyCode);
            if (gameAction == Canvas.UP || gameAction == Canvas.DOWN || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
                if (overlay != null) {
                    overlay.handleKey(keyCode);
                } else if (alertScreen != null) {
                    alertScreen.handleKey(keyCode);
                } else if (popup != null) {
                    popup.handleKey(keyCode);
                } else if (subScreen != null) {
                    subScreen.handleKey(keyCode);
                } else if (mainScreen != null) {
                    mainScreen.handleKey(keyCode);
                }
            }
            if (!timedWait) {
                repaint();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    protected final void paint(Graphics g) {
        // The clip uses the layout size rather than the canvas size, so drawing beyond
        // Layout.screenWidth and Layout.screenHeight is cut off.
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        try {
            // The splash is shown until splashReady is set and the splash loop has ended.
            if ((!this.splashReady) || (splashRunning)) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());

                if (splashImage != null) {
                    // Half the width and height by shift, with centre anchors, puts the image in
                    // the middle; for 320 by 240 the anchor point is 160, 120.
                    g.drawImage(splashImage, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                }

                // The bars sit one eighth above the bottom; for a height of 240 that is y = 240 -
                // 30 = 210.
                UiPainter.drawJitterBars(g, this, Layout.screenHeight - (Layout.screenHeight >> 3));
                return;
            }

            // When a loading screen exists, it alone is drawn and every lower layer is skipped.
            if (progressScreen != null) {
                UiPainter.fillTiledBackground(g);
                progressScreen.paint(g);
                return;
            }

            g.setColor(0x88c6e8);
            g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
            g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);

            // Layers are drawn bottom up. The sub, popup and alert layers each paint the tiled
            // background first, hiding what lies under them; the main screen and the overlay do
            // not.
            if (mainScreen != null) {
                mainScreen.paint(g);
            }
            if (subScreen != null) {
                UiPainter.fillTiledBackground(g);
                subScreen.paint(g);
            }
            if (overlay != null) {
                overlay.paint(g);
            }
            if (popup != null) {
                UiPainter.fillTiledBackground(g);
                popup.paint(g);
            }
            if (alertScreen != null) {
                UiPainter.fillTiledBackground(g);
                alertScreen.paint(g);
            }
        } // painting errors are ignored
        catch (Exception e) {
        }
    }

    public final void sizeChanged(int w, int h) {
        // Only widths 240 and 320 switch the layout profile; any other width keeps the current
        // one. Example: rotating from 240 wide to 320 wide applies profile 1.
        if (w == 240) {
            if (LayoutProfile.layoutMode != 0) {
                LayoutProfile.applyProfile(0);
            }
        } else if (w == 320) {
            if (LayoutProfile.layoutMode != 1) {
                LayoutProfile.applyProfile(1);
            }
        }

        // Each open layer except the loading screen rebuilds its layout, and so does the map,
        // before one refresh repaints them all.
        if (mainScreen != null) {
            mainScreen.initScreen();
        }
        if (map != null) {
            map.refreshView();
        }
        if (subScreen != null) {
            subScreen.initScreen();
        }
        if (popup != null) {
            popup.initScreen();
        }
        if (alertScreen != null) {
            alertScreen.initScreen();
        }
        if (overlay != null) {
            overlay.initScreen();
        }

        refreshScreens();
    }

    public void onLocation(double lat, double lng) {
        // The location is stored and saved, a poll is triggered at once, the map's objects are
        // marked changed, and a five-second status message refreshes the screens.
        AppStore.setLocation(lat, lng, false);
        AppStore.saveSettings();
        PollTask.pollNow = true;
        MapRenderer.objectsChanged = true;
        setStatus(Resources.locationSetMessage, true, true);
    }

    public void resetIdle() {
        AppStore.userIdle = false;
        // Index 0 of the update interval is set to a custom value of 10; the GPS interval gets the
        // same only when a location API and a tracker are present.
        if (AppStore.updateIntervalIndex == 0) {
            AppStore.setCustomUpdateInterval(10);
        }
        PollTask.pollNow = true;
        if ((AppStore.locationApiPresent) && (AppStore.gpsIntervalIndex == 0) && (locationTracker != null)) {
            AppStore.setCustomGpsInterval(10);
        }
    }

    // After the map has jumped to a new centre, the next poll runs now and loads what is near it.
    public void notifyMapMoved() {
        PollTask.pollNow = true;
    }

    // A key on the map clears the paused flag, as BaseCanvas.handleKey does for the other screens.
    public void onUserInput() {
        paused = false;
    }

    public void checkLocation() {
        if (AppStore.locationApiPresent) {
            // A running tracker is asked for a fix. Without one, a poll is triggered only when
            // cell positioning is available; the no-API branch makes the same check.
            if (locationTracker != null) {
                locationTracker.requestFix();
            } else if ((!AppStore.noCellInfo) && (AppStore.cellPositioning)) {
                PollTask.pollNow = true;
            }
        } else if ((!AppStore.noCellInfo) && (AppStore.cellPositioning)) {
            PollTask.pollNow = true;
        }
    }

    public void shutdown() {
        // The flag is set before the MIDlet is told the status, and the current Displayable is
        // then cleared.
        this.exiting = true;
        this.nulaz.setApplicationStatus(false);
        this.display.setCurrent(null);
    }

    // key 0 on any screen: back to the desktop
    public void showMenu() {
        switchScreen((short) 9);
    }

    // drops the session id, so the network screens show the offline alert until the next login
    public void resetSession() {
        AppStore.sessionId = null;
    }

    /**
     * Only sets the state; the first step's screen is opened by the caller.
     */
    public void startWizard() {
        AppStore.wizardRunning = true;
        AppStore.wizardStep = 0;
        wizardActive = true;
    }

    /**
     * Runs once per wizard, since it clears the running flag. The step reached is sent as a
     * string, for example step 3 as "3".
     */
    public void finishWizard() {
        if (AppStore.wizardRunning) {
            Hashtable tracking = new Hashtable();
            tracking.put("Completed", String.valueOf(AppStore.wizardStep));
            Analytics.track("WizardRun", tracking);
            AppStore.wizardRunning = false;
            wizardActive = false;
        }
    }

    // a wizard step skipped: in the wizard, the next step, or the wizard's end after the last
    public void nextWizardStep() {
        if (!AppStore.wizardRunning) {
            return;
        }
        // Example: with 4 steps, step 2 becomes 3 and wizardScreens[3] opens; step 3 becomes 4 and
        // the wizard finishes.
        if (++AppStore.wizardStep == AppStore.wizardStepCount) {
            finishWizard();
        } else {
            switchScreen(GameConstants.wizardScreens[AppStore.wizardStep]);
        }
    }

    /**
     * Gives code outside the class read access to the private boot flag.
     */
    static boolean isBootComplete(MainCanvas canvas) {
        return canvas.bootComplete;
    }

    /**
     * Sets bootComplete to false and returns false.
     */
    static boolean clearBootComplete(MainCanvas canvas, boolean value) {
        canvas.bootComplete = false;
        return false;
    }

    /**
     * Returns the result of AppStore.loadUser.
     */
    static boolean checkStoreState(MainCanvas canvas) {
        return AppStore.loadUser();
    }

    /**
     * Reads the same stop flag that pause and stopThread set, for the threads that must end on a
     * pause.
     */
    static boolean isStopRequested(MainCanvas canvas) {
        return canvas.stopRequested;
    }

}
