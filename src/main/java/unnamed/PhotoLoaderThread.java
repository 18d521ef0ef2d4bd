package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the large picture of the photo under PhotoSession's cursor and the comments on it, then
 * ends the session's loading state and repaints.
 */
final class PhotoLoaderThread extends Thread {
    private final PhotoSession session;

    PhotoLoaderThread(PhotoSession session) {
        this.session = session;
    }

    public final void run() {
        try {
            MapObject item = session.item;
            // with the header cell the photo under the cursor is one further back in pics
            int photoId = item.pics[session.cursor - (session.hasHeaderCell ? 1 : 0)];
            Image image = ServerApi.getPhoto(item, photoId, Layout.viewWidth);
            // Without an image the session keeps its previous photo, comments and picture; only
            // the loading state ends.
            if (image != null) {
                session.photoId = photoId;
                PhotoSession.setRawJson(session, HttpClient.postText("https://www.app.example/v05/settings/get_comments",
                        "PHPSESSID=" + AppStore.sessionId + "&pi=" + photoId + "&st=0&am=" + GameConstants.photoCommentCount, true));
                session.pageImage = image;
                // the picture starts at the top again, as PhotoSession.initScreen places it
                session.imageY = session.clipTop + (Layout.pageRows * session.rowStep);
                session.loadMessages();
            }
        } catch (Exception e) {
        }
        // Also cleared after an exception, so the session leaves its loading state either way.
        session.loading = false;
        session.controller.repaint();
    }
}
