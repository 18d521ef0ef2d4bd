package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.ui.CommandUI;

/**
 * Photos, comments and ratings (jobs 37-39), worked through the keys of the running MIDlet
 * against the backend stand-in; other phones are plain HTTP calls to the stand-in.
 */
public class PhotoJobsTest {

    /**
     * Every account in these tests shares this password, so login can reuse it.
     */
    private static final String PASSWORD = "secret1";

    @BeforeClass
    public static void start() throws Exception {
        // past the first run's disclaimer
        AppRunner.start(true).closeAlert();
    }

    private static String post(String path, String body) throws Exception {
        return new String(postBytes(path, body), "UTF-8");
    }

    private static byte[] postBytes(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app.example" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        return read(c);
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (java.io.InputStream in = c.getInputStream()) {
            // Reading stops at the end of the stream, when read answers -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // The assert carries the whole text, so a failed match shows what came back; the regex
        // needs one group.
        assertTrue(regex + " in " + text, m.find());
        return m.group(1);
    }

    /**
     * Logs in through the login form as a new user. A phone reaches that form only after a logout
     * to the login choice (103): the session of the test before ends first.
     */
    private static MainCanvas login(String user) throws Exception {
        MainCanvas app = MainCanvas.instance;
        // The session before is torn down before its state is reset and the login choice opened.
        AppRunner.stopPolling(app);
        PollTask.initialized = false;
        app.resetSession();
        app.switchScreen((short) 103);
        app.closeAlert();
        return AppRunner.login(user, PASSWORD);
    }

    /** Makes the account and logs in with it on another phone: its session and user id. */
    private static String[] phone(String user) throws Exception {
        AppRunner.register(user, PASSWORD);
        String login = post("/v05/login", "un=" + user + "&ps=" + PASSWORD + "&v=0.5&am=10");
        // Index 0 is the session id (psi) and index 1 the user id (ui), as upload and the tests
        // use them.
        return new String[] {find("\"psi\":\"([^\"]+)\"", login), find("\"ui\":(\\d+)", login)};
    }

    private static byte[] png(int rgb) throws Exception {
        // One colour throughout, so any sampled pixel tells which photo was loaded, even after
        // scaling.
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Uploads a one-colour photo of the user from another phone; answers the photo id. */
    private static int upload(String[] phone, int rgb) throws Exception {
        // Multipart needs each delimiter to be "--" plus the boundary named in the Content-Type
        // header; these lines carry those two extra dashes.
        String b = "-----------------------------4664151417711\r\n";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write((b + "Content-Disposition: form-data; name=\"ui\"\r\n\r\n" + phone[1] + "\r\n" + b
                + "Content-Disposition: form-data; name=\"PHPSESSID\"\r\n\r\n" + phone[0] + "\r\n" + b
                + "Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"\r\n\r\n").getBytes("UTF-8"));
        body.write(png(rgb));
        // The closing delimiter ends with a further "--".
        body.write("\r\n-----------------------------4664151417711--\r\n".getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.app.example/v05/photos/upload_photo").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------4664151417711");
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        // The regex takes a leading minus, so a negative answer parses too.
        return Integer.parseInt(find("\"r\":(-?\\d+)", new String(read(c), "UTF-8")));
    }

    private static int keyOf(int gameAction) {
        return MainCanvas.instance.getKeyCode(gameAction);
    }

    private static void keys(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            AppRunner.key(keyOf(gameAction));
        }
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so the values compare as plain RGB.
        return pixel[0] & 0xffffff;
    }

    /** Gives the screen shown now its command with this label, as its soft key does. */
    private static void press(String label) throws InterruptedException {
        AppRunner.waitFor(() -> commandLabelled(label) != null);
        AppRunner.display().commandAction(commandLabelled(label), AppRunner.display().getCurrent());
        // The command runs without a state to wait for, so a short pause lets it take effect.
        Thread.sleep(150L);
    }

    private static Command commandLabelled(String label) {
        Vector commands = AppRunner.display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Opens the detail screen of the item and steps right to the page of this type. */
    private static ScrollList openPage(MainCanvas app, MapObject item, Class<?> page) throws InterruptedException {
        AppStore.currentItem = item;
        app.switchScreen((short) 101);
        TabbedMenuScreen detail = (TabbedMenuScreen) app.subScreen;
        // No more than 8 right presses, and on failure the message names the layer and alert
        // shown.
        for (int i = 0; !page.isInstance(detail.getActivePage()); i++) {
            assertTrue("layer " + MainCanvas.activeLayer + " alert " + app.alertScreen, i < 8);
            AppRunner.key(keyOf(Canvas.RIGHT));
        }
        return detail.getActivePage();
    }

    /** Opens the options of the screen shown now and picks the row of the action. */
    private static void choose(MainCanvas app, int row) throws InterruptedException {
        AppRunner.key(-6);
        // The popup has to be open before the Down presses, or they would move the screen behind
        // it.
        AppRunner.waitFor(() -> app.popup != null);
        keys(Canvas.DOWN, row);
        AppRunner.key(-5);
    }

    @Test
    public void viewsTheThumbnailGridAndAPhotoLarge() throws Exception {
        // two photos sent from the user's other phone
        String[] other = phone("photoviewer");
        int red = upload(other, 0xff0000);
        int blue = upload(other, 0x0000ff);
        MainCanvas app = login("photoviewer");
        PhotoSession photos = (PhotoSession) openPage(app, AppStore.account, PhotoSession.class);
        // the upload cell, then the newest photo first
        AppRunner.waitFor(() -> photos.size == 3 && photos.state == 0);
        // The 0xf0f0f0 mask ignores the low bits that image scaling or encoding may change, so
        // 0xff must read 0xf0.
        assertEquals(0x0000f0, rgb((Image) photos.items.elementAt(0), 20, 20) & 0xf0f0f0);
        assertEquals(0xf00000, rgb((Image) photos.items.elementAt(1), 20, 20) & 0xf0f0f0);

        keys(Canvas.DOWN, 1);
        keys(Canvas.RIGHT, 2);
        AppRunner.key(-5);
        AppRunner.waitFor(() -> photos.pageImage != null && !photos.loading);
        assertEquals(red, photos.photoId);
        assertEquals(0xf00000, rgb(photos.pageImage, 10, 10) & 0xf0f0f0);
        // the picture shows whole below the page's title
        assertNotNull(AppRunner.shownAt(AppRunner.shown(photos::paint), photos.pageImage));
        // left steps to the newer photo, select goes back to the grid
        keys(Canvas.LEFT, 1);
        AppRunner.waitFor(() -> photos.photoId == blue && !photos.loading);
        assertEquals(0x0000f0, rgb(photos.pageImage, 10, 10) & 0xf0f0f0);
        AppRunner.key(-5);
        assertNull(photos.pageImage);
        // with a request under way, the right soft key cancels it: the page closes, the alert says so
        app.showLoading();
        AppRunner.key(-7);
        // The flag is static and stays set after the cancel, so it is cleared before later
        // requests.
        HttpClient.cancelled = false;
        assertNull(app.subScreen);
        String shown = AppRunner.shownText(app.alertScreen::paint);
        assertTrue(shown, shown.startsWith("Cancelled The request was cancelled."));
        app.closeAlert();
    }

    @Test
    public void takesACroppedPhotoThatShowsInTheGrid() throws Exception {
        MainCanvas app = login("phototaker");
        PhotoSession photos = (PhotoSession) openPage(app, AppStore.account, PhotoSession.class);
        AppRunner.waitFor(() -> photos.size == 1 && photos.state == 0);
        // the menu's two camera rows: a photo for the page, and the profile photo
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup != null);
        String menu = AppRunner.shownText(app.popup::paint);
        assertTrue(menu, menu.contains(" Take photo Take profile photo "));
        AppRunner.key(-7);
        // select on the upload cell opens the camera; its capture command takes the snapshot
        keys(Canvas.DOWN, 1);
        AppRunner.key(-5);
        assertTrue(app.overlay instanceof CameraScreen);
        press(Resources.captureLabel);
        AppRunner.waitFor(() -> app.overlay instanceof ZoomView && app.alertScreen != null);
        AppRunner.key(-6);

        // two sizes down (rows 5), then fit the picture inside the square (row 2); each closes its menu
        ZoomView.sizeIndex = ZoomView.SIZES.length - 1;
        choose(app, 5);
        assertNull(app.popup);
        choose(app, 5);
        choose(app, 2);
        assertNull(app.popup);
        assertEquals(160, ZoomView.SIZES[ZoomView.sizeIndex]);
        assertEquals(2, ZoomView.mode);
        // the fourth row uploads and says so
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup != null);
        String crop = AppRunner.shownText(app.popup::paint);
        assertTrue(crop, crop.contains(" Upload "));
        keys(Canvas.DOWN, 3);
        // while the stand-in holds the upload's answer, the alert says the photo is being uploaded
        java.lang.reflect.Field stand = backend.BackendServer.class.getDeclaredField("backend");
        stand.setAccessible(true);
        synchronized (stand.get(AppRunner.server)) {
            AppRunner.key(-5);
            String uploading = AppRunner.shownText(app.alertScreen::paint);
            assertTrue(uploading, uploading.startsWith("Photo upload The photo is being uploaded."));
        }
        // the grid can load the new photo before the upload's thread replaces its alert
        AppRunner.waitFor(() -> photos.item.picCount == 1 && photos.state == 0 && photos.size == 2
                && !Resources.pendingMessage.equals(alertText(app)));
        assertEquals(Resources.uploadedMessage, alertText(app));
        assertNull(app.overlay);
        // the new photo is the stand-in's, and the grid shows its thumbnail
        BufferedImage sent = ImageIO.read(new java.io.ByteArrayInputStream(postBytes("/v05/photos/get_photo",
                "PHPSESSID=" + AppStore.sessionId + "&ui=" + AppStore.account.id + "&pi=" + photos.item.pics[0])));
        assertEquals(160, sent.getWidth());
        assertEquals(160, sent.getHeight());
        Image thumb = (Image) photos.items.elementAt(0);
        assertEquals(thumb.getWidth(), thumb.getHeight());
    }

    @Test
    public void aFailedSnapshotClosesTheCameraAndSaysSo() throws Exception {
        MainCanvas app = login("photofail");
        PhotoSession photos = (PhotoSession) openPage(app, AppStore.account, PhotoSession.class);
        AppRunner.waitFor(() -> photos.size == 1 && photos.state == 0);
        keys(Canvas.DOWN, 1);
        AppRunner.key(-5);
        assertTrue(app.overlay instanceof CameraScreen);
        // the camera's player has ended when the capture command comes: the snapshot fails with a media error
        AppRunner.waitFor(() -> commandLabelled(Resources.captureLabel) != null);
        ((CameraScreen) app.overlay).player.close();
        press(Resources.captureLabel);
        AppRunner.waitFor(() -> app.alertScreen != null);
        assertEquals(Resources.noCameraMessage, alertText(app));
        assertNull(app.overlay);
        app.closeAlert();
    }

    @Test
    public void aDamagedUploadIsRetriedThenGivenUp() throws Exception {
        MainCanvas app = login("photoretry");
        PhotoSession photos = (PhotoSession) openPage(app, AppStore.account, PhotoSession.class);
        AppRunner.waitFor(() -> photos.size == 1 && photos.state == 0);
        // a snapshot whose bytes are cut short, sent at full size as taken
        Image shot = Image.createImage(320, 240);
        Images.snapshot = shot;
        // Cutting the encoded PNG to 100 bytes leaves a damaged upload.
        Images.snapshotBytes = Arrays.copyOf(ImageReader.encodePng(shot), 100);
        app.switchScreen((short) 402);
        ZoomView.sizeIndex = ZoomView.SIZES.length - 1;
        choose(app, 3);
        AppRunner.waitFor(() -> Resources.retryLabel.equals(alertText(app)));
        assertEquals(0, photos.item.picCount);
        // Once the upload is given up, the snapshot bytes are cleared.
        assertNull(Images.snapshotBytes);
    }

    @Test
    public void setsAPhotoAsAvatarAndOnlyItsOwnerDeletesIt() throws Exception {
        String[] mine = phone("photoowner");
        int green = upload(mine, 0x00ff00);
        String[] other = phone("photoother");
        int theirs = upload(other, 0xffff00);
        MainCanvas app = login("photoowner");
        PhotoSession photos = (PhotoSession) openPage(app, AppStore.account, PhotoSession.class);
        AppRunner.waitFor(() -> photos.size == 2 && photos.state == 0);
        keys(Canvas.DOWN, 1);
        keys(Canvas.RIGHT, 1);
        // a photo's options: 48 avatar, 47 delete, 46 upload, 39 camera
        choose(app, 0);
        // the avatar is downloaded again for the lists and the map
        AppRunner.waitFor(() -> AppStore.account.icon != null && AppStore.account.hasAvatar);
        assertEquals(0x00f000, rgb(AppStore.account.icon, 5, 5) & 0xf0f0f0);

        choose(app, 1);
        AppRunner.waitFor(() -> app.alertScreen instanceof PicDeleteTask);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> photos.item.picCount == 0 && photos.size == 1);
        assertEquals("-1", post("/v05/photos/get_photo", "PHPSESSID=" + AppStore.sessionId + "&ui=" + mine[1] + "&pi=" + green));
        assertEquals("-1", post("/v05/users/get_avatar", "ui=" + mine[1]));

        // another user's photo, shown large: its delete is refused
        Waypoint owner = new Waypoint(Integer.valueOf(other[1]), "photoother", 1);
        owner.pics = new int[] {theirs};
        owner.picCount = 1;
        PhotoSession shown = (PhotoSession) openPage(app, owner, PhotoSession.class);
        AppRunner.waitFor(() -> shown.size == 1 && shown.state == 0);
        keys(Canvas.DOWN, 1);
        AppRunner.key(-5);
        AppRunner.waitFor(() -> shown.pageImage != null && !shown.loading);
        // With another user's photo shown large, delete sits on row 2.
        choose(app, 2);
        AppRunner.waitFor(() -> app.alertScreen instanceof PicDeleteTask);
        AppRunner.key(-6);
        AppRunner.waitFor(() -> Resources.deleteFailed.equals(alertText(app)));
        assertEquals(1, shown.item.picCount);
    }

    /** Writes a comment through the options' action 25 (form 315), with a smiley picked from the table. */
    private static void comment(MainCanvas app, String text) throws Exception {
        choose(app, 0);
        AppRunner.waitFor(() -> app.formScreen instanceof AddCommentTask);
        AppRunner.type(0, text);
        press(Resources.smileysLabel);
        AppRunner.waitFor(() -> AppRunner.display().getCurrent() instanceof SmileyCanvas);
        SmileyCanvas smileys = (SmileyCanvas) AppRunner.display().getCurrent();
        // Both soft key labels must be drawn whole on the smiley table.
        assertTrue(AppRunner.softKeyWhole(smileys::paint, Resources.popupSelectBackKeys[0]));
        assertTrue(AppRunner.softKeyWhole(smileys::paint, Resources.popupSelectBackKeys[1]));
        AppRunner.key(-6);
        // OK sends the form with its text and smiley.
        AppRunner.command(Command.OK);
    }

    /** The rows of a comment list, one line each, with "[smiley]" for a smiley's picture. */
    private static String rows(Vector items) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            Vector row = (Vector) items.elementAt(i);
            for (int j = 0; j < row.size(); j++) {
                b.append(row.elementAt(j) instanceof String ? row.elementAt(j) : "[smiley]");
            }
            b.append('\n');
        }
        return b.toString();
    }

    @Test
    public void commentsOnAUserALocationAnEventAndAPhotoShowNewestFirst() throws Exception {
        String[] other = phone("commented");
        int photo = upload(other, 0x808080);
        MainCanvas app = login("commenter");
        Waypoint user = new Waypoint(Integer.valueOf(other[1]), "commented", 1);
        user.pics = new int[] {photo};
        user.picCount = 1;
        CommentsPanel comments = (CommentsPanel) openPage(app, user, CommentsPanel.class);
        AppRunner.waitFor(() -> comments.loaded && comments.items.isEmpty());
        // the page's menu is titled Options; its first row adds a comment
        AppRunner.key(-6);
        AppRunner.waitFor(() -> app.popup != null);
        String menu = AppRunner.shownText(app.popup::paint);
        assertTrue(menu, menu.contains("OPTIONS Add comment "));
        AppRunner.key(-7);
        comment(app, "older");
        AppRunner.waitFor(() -> comments.commentCount == 1);
        comment(app, "newer");
        AppRunner.waitFor(() -> comments.commentCount == 2);
        String shown = rows(comments.items);
        // The first row of a comment holds its markup tags and the author, then the time.
        assertTrue(shown, shown.startsWith("<user />commenter\n<time />"));
        assertTrue(shown, shown.indexOf("newer [smiley]") > 0 && shown.indexOf("newer [smiley]") < shown.indexOf("older [smiley]"));
        // the page shows both, the text of the older one on its seventh line
        String page = AppRunner.shownText(comments::paint);
        assertTrue(page, page.contains("older"));
        assertTrue(post("/v05/settings/get_comments", "ui=" + other[1]).contains("newer :)"));

        // the seeded museum and its event take comments the same way
        String events = "";
        int li = 0;
        // Location ids are tried from 1 up until the answer names the seeded event, leaving li as
        // the museum's id.
        while (!events.contains("Museum night")) {
            events = post("/v05/locations/get_events", "PHPSESSID=" + AppStore.sessionId + "&li=" + ++li);
        }
        MapObject[] places = {new ItemData(Integer.valueOf(li), "City Museum", 4),
                new GeoItem(Integer.valueOf(find("\"ei\":(\\d+)", events)), Integer.valueOf(li), "Museum night", 0, 0)};
        for (MapObject place : places) {
            CommentsPanel panel = (CommentsPanel) openPage(app, place, CommentsPanel.class);
            AppRunner.waitFor(() -> panel.loaded);
            comment(app, "about " + place.name);
            AppRunner.waitFor(() -> rows(panel.items).contains("about " + place.name + " [smiley]"));
        }

        // a photo takes its comments in its large view
        PhotoSession photos = (PhotoSession) openPage(app, user, PhotoSession.class);
        AppRunner.waitFor(() -> photos.size == 1 && photos.state == 0);
        keys(Canvas.DOWN, 1);
        AppRunner.key(-5);
        AppRunner.waitFor(() -> photos.pageImage != null && !photos.loading);
        // no comments yet: the row under the photo says so, seen after scrolling past the picture
        AppRunner.waitFor(() -> rows(photos.messages).contains(Resources.emptyText));
        // Enough Down presses to scroll the picture past the row limit, plus two.
        keys(Canvas.DOWN, Layout.rowLimit / Layout.rowStep + 2);
        AppRunner.waitFor(() -> AppRunner.shownText(photos::paint).contains("No comments yet"));
        comment(app, "nice photo");
        AppRunner.waitFor(() -> rows(photos.messages).contains("nice photo [smiley]"));
        // Down scrolls the picture up to the end of its comments: the comment shows under the picture
        keys(Canvas.DOWN, (photos.imageY - photos.minImageY) / Layout.rowStep);
        String under = null;
        for (Object o : AppRunner.shown(photos::paint)) {
            if (o instanceof String && ((String) o).startsWith("nice photo")) {
                under = (String) o;
            }
        }
        assertNotNull(under);
        // Each shown string ends with ",y"; that y must lie below the picture's bottom edge.
        assertTrue(under, Integer.parseInt(under.substring(under.lastIndexOf(',') + 1)) > photos.imageY + photos.pageImage.getHeight());
        assertTrue(post("/v05/settings/get_comments", "pi=" + photo).contains("nice photo"));
    }

    /** Opens the rating (221) from the header row of the description page and sends the stars left after moving left. */
    private static void rate(MainCanvas app, MessageScreen about, int left) throws Exception {
        // Cursor -2 is the header row; it must be reached within 4 Up presses.
        for (int i = 0; about.cursor != -2; i++) {
            assertTrue(i < 4);
            AppRunner.key(keyOf(Canvas.UP));
        }
        AppRunner.key(-5);
        AppRunner.waitFor(() -> app.alertScreen instanceof CounterScreen);
        // Each press to the left takes one star off the 5 the rating starts at.
        keys(Canvas.LEFT, left);
        AppRunner.key(-6);
    }

    @Test
    public void aSecondRatingReplacesTheFirstInTheAverage() throws Exception {
        String[] rated = phone("ratedone");
        String[] another = phone("ratertwo");
        // A 5-star rating from another phone first, so the average below is over two raters.
        post("/v05/settings/add_rating", "PHPSESSID=" + another[0] + "&ui=" + rated[1] + "&rt=5");
        MainCanvas app = login("raterone");
        Waypoint user = new Waypoint(Integer.valueOf(rated[1]), "ratedone", 1);
        user.rating = 5;
        user.ratingCount = 1;
        MessageScreen about = (MessageScreen) openPage(app, user, MessageScreen.class);
        // 4 stars: (5 + 4) / 2 rounds to 5
        rate(app, about, 1);
        AppRunner.waitFor(() -> user.ratingCount == 2 && Resources.ratingSent.equals(AppStore.statusMessage));
        assertEquals(5, user.rating);
        // the same rater again with 2 stars: (5 + 2) / 2 rounds to 4, still two ratings
        rate(app, about, 3);
        AppRunner.waitFor(() -> user.rating == 4);
        assertEquals(2, user.ratingCount);
    }

    /** The text of the alert shown now, or null. */
    private static String alertText(MainCanvas app) {
        try {
            // The message field is declared on BuddyListForm, so the alert shown has to be a
            // BuddyListForm or a subclass of it.
            java.lang.reflect.Field message = BuddyListForm.class.getDeclaredField("message");
            message.setAccessible(true);
            return app.alertScreen == null ? null : (String) message.get(app.alertScreen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
