/*
 * Fetches one map object's avatar picture over HTTP on its own thread and attaches the decoded
 * image to that object. The constructor picks the endpoint and builds the form-encoded POST body
 * from the object's type. run() then posts that body and reads the whole reply. It decodes the
 * bytes into an Image and records the object in AppStore.cachedAvatars, evicting the oldest entry
 * when the cache is over its limit. The request repeats while the shared ConnectionGuard reports
 * pending work, and failures are handed to the guard's waitForRetry. Every exit path updates the
 * shared traffic counters in AppStore; the normal exit also decrements AppStore.avatarDownloads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Runs one download per instance; start() it once, since run() repeats only under the guard's
 * control.
 */
public final class AvatarDownloader extends Thread
{
    // Downloads avatar pictures for users, locations, feeds and events.
    private String requestBody = "";
    /**
     * Object whose icon, avatarData, hasAvatar, iconTime and pending fields this thread writes.
     */
    private MapObject item;
    private boolean pending = false;
    /**
     * Shared retry controller: isPending() drives the loop, reset() follows a good read,
     * waitForRetry() follows a failure.
     */
    private ConnectionGuard guard;
    private MainCanvas screen;
    private String url;
    /**
     * While true, a decoded image is not attached to the item or copied to the account.
     */
    private boolean cancelled;

    public AvatarDownloader(MainCanvas screen, ConnectionGuard guard, MapObject item, boolean fullVersion)
    {
        this.guard = guard;
        this.screen = screen;
        this.item = item;
        cancelled = false;
        // Without a session, and outside a guest session, no request is built; the null body tells
        // run() to finish at once.
        if (!AppStore.guestSession && AppStore.sessionId == null)
        {
            requestBody = null;
            return;
        }
        // The requested size is the shared icon width, so the reply fits map icons.
        int size = MapObject.iconWidth;
        // Request varies slightly for each type
        if (MapObject.isBasicType(item.type))
        {
            url = "https://www.chatmap.example/v05/users/get_avatar";
            requestBody = "PHPSESSID=" + AppStore.sessionId +
                "&sz=" + size +
                "&ui=" + item.id;
        }
        else if (MapObject.isExtendedType(item.type))
        {
            url = "https://www.chatmap.example/v05/locations/get_avatar";
            requestBody = "PHPSESSID=" + AppStore.sessionId +
                "&sz=" + size +
                "&li=" + item.id;
        }
        else if (item.type == 5)
        {
            url = "https://www.chatmap.example/v05/feeds/get_avatar";
            requestBody = "PHPSESSID=" + AppStore.sessionId +
                "&sz=" + size +
                "&ri=" + ((PersistentListItem)item).itemId;
        }
        else if (item.type == 6)
        {
            url = "https://www.chatmap.example/v05/locations/get_event_avatar";
            requestBody = "PHPSESSID=" + AppStore.sessionId +
                "&sz=" + size +
                "&ei=" + item.id +
                "&li=" + ((GeoItem)item).locationId;
        }
    }

    public final void run()
    {
        // Undoes the bookkeeping for this download without touching the network or the status
        // indicator.
        if (requestBody == null)
        {
            item.pending = false;
            AppStore.avatarDownloads--;
            return;
        }

        do {
            screen.setStatus(Resources.loadingIndicator, false, false);
            HttpConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            int bytesReceived = 0;
            int bytesSent = 0;
            try
            {
                conn = (HttpConnection)Connector.open(url);
                conn.setRequestMethod(HttpConnection.POST);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.openOutputStream();
                out.write(requestBody.getBytes());
                out.flush();
                out.close();
                // Any status of 400 or more is thrown as a plain Exception, so the generic catch
                // below turns it into a retry.
                int rc = conn.getResponseCode();

                if (rc >= 400)
                    throw new Exception("AvatarDownloader: Error=" + rc + " downloading id=" + item.id);

                // Outgoing traffic is estimated from the URL and body lengths and is counted only
                // after an accepted status.
                bytesSent += url.length();
                bytesSent += requestBody.length();

                // getLength returns a long, -1 when the server sends no length, which selects the
                // byte-by-byte branch below.
                int length = (int)conn.getLength(); // -1 if unknown
                in = conn.openInputStream();
                byte[] responseData = null;

                if (length > 0)
                {
                    responseData = new byte[length];
                    int readCount = 0;
                    // Stops when the buffer is full or the stream ends early; on an early end the
                    // tail of the buffer stays zero.
                    while ((bytesReceived != length) && (readCount != -1))
                    {
                        readCount = in.read(responseData, bytesReceived, length - bytesReceived);
                        if (readCount != -1) bytesReceived += readCount;
                    }
                }
                else
                {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = in.read()) != -1)
                    {
                        bytes.write(ch);
                    }
                    responseData = bytes.toByteArray();
                    bytesReceived += responseData.length;
                    bytes.reset();
                    bytes.close();
                }
                guard.reset();

                // Both spellings of the no-avatar reply are checked; continue jumps to the
                // guard.isPending() test, not to the top of the loop.
                if (new String(responseData).equals("-1") || new String(responseData).equals("{\"r\":-1}"))
                {
                    // Image does not exist, continue
                    item.icon = null;
                    item.hasAvatar = false;
                    continue;
                }

                // If the cache is too large, drop the oldest entry
                if (AppStore.cachedAvatars.size() > Layout.maxCachedAvatars)
                {
                    // The account's own avatar keeps its icon and data even when its cache entry
                    // is evicted.
                    if (((MapObject)AppStore.cachedAvatars.elementAt(0)).id != AppStore.account.id)
                    {
                        ((MapObject)AppStore.cachedAvatars.elementAt(0)).icon = null;
                        ((MapObject)AppStore.cachedAvatars.elementAt(0)).avatarData = null;
                    }
                    // Only one entry is dropped per download, so with a limit of 20 the size goes
                    // 21, 20, then 21 again after the add.
                    AppStore.cachedAvatars.removeElementAt(0);
                    System.gc();
                }

                // Attempt to create Image and attach it and its raw data
                try
                {
                    if (!cancelled) item.icon = Image.createImage(responseData, 0, responseData.length);
                }
                catch (IllegalArgumentException e)
                {
                    // broken or truncated image data
                    item.hasAvatar = false;
                    item.icon = null;
                    item.pending = false;
                    continue;
                }

                // Stamping the avatar time marks the icon as current.
                item.iconTime = item.avatarTime;

                // Raw bytes are kept only for types 0 and 1.
                if (!cancelled && (item.type == 1 || item.type == 0)) item.avatarData = responseData;

                // A type-0 object that is not the account instance itself passes its picture on to
                // the account.
                if (item.type == 0 && item != AppStore.account)
                {
                    if (!cancelled) AppStore.account.icon = item.icon;
                    AppStore.account.avatarData = item.avatarData;
                }

                AppStore.cachedAvatars.addElement(item);
                screen.refreshScreens();
            }
            catch (SecurityException e)
            {
                // When the connection is refused, the thread stops; the finally block still runs,
                // but the code after the loop does not.
                screen.showAlertKind(Resources.connectionDeniedText, Resources.errorTitle, (short)10, false);
                return;
            }
            catch (Exception e)
            {
                guard.waitForRetry(); // Retry request
            }
            finally
            {
                // Counters are added even for failed attempts, using whatever was counted before
                // the failure.
                AppStore.bytesReceived += bytesReceived;
                AppStore.bytesSent += bytesSent;
                AppStore.bytesTotal += bytesReceived + bytesSent;

                if (in != null)
                    try { in.close(); } catch (IOException e) {}
                if (out != null)
                    try { out.close(); } catch (IOException e) {}
                if (conn != null)
                    try { conn.close(); } catch (IOException e) {}
            }
        }
        while (guard.isPending());

        // OK, we are finished
        item.pending = false;
        // Enable again
        screen.clearStatus(Resources.loadingIndicator, true);
        AppStore.avatarDownloads--;

        // Lets the screen start downloads that were waiting.
        screen.startPendingLoads();
    }
}
