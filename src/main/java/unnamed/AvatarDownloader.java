package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class AvatarDownloader extends Thread
{
    // Downloads avatar pictures for users, locations, feeds and events.
    private String requestBody = "";
    private MapObject request;
    private boolean pending = false;
    private ConnectionGuard loader;
    private MainCanvas screen;
    private String url;
    private boolean cancelled;

    public AvatarDownloader(MainCanvas screen, ConnectionGuard guard, MapObject item, boolean fullVersion)
    {
        loader = guard;
        this.screen = screen;
        request = item;
        cancelled = false;
        if (!AppStore.loadedFromStore && AppStore.pendingSearch == null)
        {
            requestBody = null;
            return;
        }
        int size = MapObject.iconWidth;
        // Request varies slightly for each type
        if (MapObject.isBasicType(item.type))
        {
            url = "https://www.chatmap.example/v05/users/get_avatar";
            requestBody = "PHPSESSID=" + AppStore.pendingSearch +
                "&sz=" + size +
                "&ui=" + item.id;
        }
        else if (MapObject.isExtendedType(item.type))
        {
            url = "https://www.chatmap.example/v05/locations/get_avatar";
            requestBody = "PHPSESSID=" + AppStore.pendingSearch +
                "&sz=" + size +
                "&li=" + item.id;
        }
        else if (item.type == 5)
        {
            url = "https://www.chatmap.example/v05/feeds/get_avatar";
            requestBody = "PHPSESSID=" + AppStore.pendingSearch +
                "&sz=" + size +
                "&ri=" + ((PersistentListItem)item).itemId;
        }
        else if (item.type == 6)
        {
            url = "https://www.chatmap.example/v05/locations/get_event_avatar";
            requestBody = "PHPSESSID=" + AppStore.pendingSearch +
                "&sz=" + size +
                "&ei=" + item.id +
                "&li=" + ((GeoItem)item).locationId;
        }
    }

    public final void run()
    {
        if (requestBody == null)
        {
            request.pending = false;
            AppStore.scrollPos--;
            return;
        }

        do {
            screen.setStatus(Resources.loadingIndicator, false, false);
            HttpConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            int incomingValue = 0;
            int outgoingValue = 0;
            try
            {
                conn = (HttpConnection)Connector.open(url);
                conn.setRequestMethod(HttpConnection.POST);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.openOutputStream();
                String body = requestBody;
                out.write(body.toString().getBytes());
                out.flush();
                out.close();
                int rc = conn.getResponseCode();

                if (rc >= 400)
                    throw new Exception("AvatarDownloader: Error=" + rc + " downloading id=" + request.id);

                outgoingValue += url.length();
                outgoingValue += requestBody.length();

                int length = (int)conn.getLength(); // -1 if unknown
                in = conn.openInputStream();
                byte[] responseData = null;

                if (length > 0)
                {
                    responseData = new byte[length];
                    int readCount = 0;
                    while ((incomingValue != length) && (readCount != -1))
                    {
                        readCount = in.read(responseData, incomingValue, length - incomingValue);
                        if (readCount != -1) incomingValue += readCount;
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
                    incomingValue += responseData.length;
                    bytes.reset();
                    bytes.close();
                }
                loader.reset();

                if (new String(responseData).equals("-1") || new String(responseData).equals("{\"r\":-1}"))
                {
                    // Image does not exist, continue
                    request.icon = null;
                    request.hasAvatar = false;
                    continue;
                }
                byte[] data = responseData;
                AvatarDownloader self = this;

                // If the cache is too large, drop the oldest entry
                if (AppStore.pendingItems.size() > Layout.maxCachedAvatars)
                {
                    if (((MapObject)AppStore.pendingItems.elementAt(0)).id != ((Waypoint)AppStore.account).id)
                    {
                        ((MapObject)AppStore.pendingItems.elementAt(0)).icon = null;
                        ((MapObject)AppStore.pendingItems.elementAt(0)).avatarData = null;
                    }
                    AppStore.pendingItems.removeElementAt(0);
                    System.gc();
                }

                // Attempt to create Image and attach it and its raw data
                try
                {
                    if (!self.cancelled) self.request.icon = Image.createImage(data, 0, data.length);
                }
                catch (IllegalArgumentException e)
                {
                    // broken or truncated image data
                    self.request.hasAvatar = false;
                    self.request.icon = null;
                    self.request.pending = false;
                    continue;
                }

                self.request.iconTime = self.request.avatarTime;

                if (!self.cancelled && (self.request.type == 1 || self.request.type == 0)) self.request.avatarData = data;

                if (self.request.type == 0 && self.request != AppStore.account)
                {
                    if (!self.cancelled) AppStore.account.icon = self.request.icon;
                    AppStore.account.avatarData = self.request.avatarData;
                }

                AppStore.pendingItems.addElement(self.request);
                self.screen.refreshScreens();
            }
            catch (SecurityException e)
            {
                screen.showAlertKind(Resources.connectionDeniedText, Resources.errorTitle, (short)10, false);
                return;
            }
            catch (Exception e)
            {
                loader.waitForRetry(); // Retry request
            }
            finally
            {
                AppStore.unreadCount += incomingValue;
                AppStore.refreshInterval += outgoingValue;
                AppStore.version += incomingValue + outgoingValue;

                if (in != null)
                    try { in.close(); } catch (IOException e) {}
                if (out != null)
                    try { out.close(); } catch (IOException e) {}
                if (conn != null)
                    try { conn.close(); } catch (IOException e) {}
            }
        }
        while (loader.isPending());

        // OK, we are finished
        request.pending = false;
        // Enable again
        screen.clearStatus(Resources.loadingIndicator, true);
        AppStore.scrollPos--;

        screen.startPendingLoads();
    }
}
