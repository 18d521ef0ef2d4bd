/*
 * Downloads an image for the current screen width on a background thread by posting the session
 * id, the width and a fixed version string to a service. The image and the link from the X-Link
 * response header are then stored for the menu screen, and traffic counters in AppStore are
 * updated along the way. A security refusal shows an error alert, while any other failure,
 * including a non-200 status, switches the host to a fixed screen.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageDownloader implements Runnable {
	private MainCanvas host;

	public ImageDownloader(final MainCanvas host) {
		this.host = host;
	}

	public final void run() {
		HttpConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			String url = "https://www.app.example/v05/utils/desk_img";
			String query = "PHPSESSID=" + AppStore.sessionId + "&w=" + Layout.screenWidth + "&v=" + "0.5_No_320x240";

			conn = (HttpConnection)Connector.open(url);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			(out = conn.openOutputStream()).write(query.getBytes());
			out.close();
			int statusCode = conn.getResponseCode();
			// The counters record the URL length as the request size, not the length of the posted
			// body.
			int requestLength = url.length();
			AppStore.bytesSent += requestLength;
			AppStore.bytesTotal += requestLength;
			int length;
			if(statusCode != 200) {
				throw new Exception();
			}

			in = conn.openInputStream();
			// Only a response with a known positive length is read. With an unknown length,
			// nothing is stored and no error is raised.
			if((length = (int)conn.getLength()) > 0) {
				int total = 0;
				AppStore.bytesReceived += length;
				AppStore.bytesTotal += length;
				int bytesRead = 0;
				byte[] buf = new byte[length];

				// read can return fewer bytes than requested, so the loop repeats until the buffer
				// is full or the stream reports its end.
				while(total != length && bytesRead != -1) {
					bytesRead = in.read(buf, total, length - total);
					total += bytesRead;
				}

				String linkHeader;
				try {
					linkHeader = conn.getHeaderField("X-Link");
				} catch(Exception e) {
					linkHeader = null;
				}
				MenuScreen.bookmarkUrl = linkHeader;

				Image downloaded = Image.createImage(buf, 0, buf.length);

				Images.bookmarkImage = downloaded;
				// The flag is set only after the image and link have been stored.
				MenuScreen.bookmarkLoaded = true;
			}
		} catch(SecurityException se) {
			this.host.showAlert(Resources.errorMessage, Resources.errorTitle);
		} catch(Exception e) {
			this.host.switchScreen((short)213);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException ignore){
				}
			}
			if(out != null) {
				try {
					out.close();
				} catch(IOException ignore){
				}
			}
			if(conn != null) {
				try {
					conn.close();
				} catch(IOException ignore){
				}
			}
		}
	}
}
