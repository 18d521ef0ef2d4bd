/*
 * Sends HTTP POST requests through the MIDP connection framework, turns the replies into text or
 * images, and encodes request values with percent escapes. postText and fetchImage both go through
 * post. post opens the connection, writes the body, checks the status and reads the reply, and
 * adds the byte counts to the AppStore totals on each attempt. Request state is static. cancelled
 * is checked between steps and cleared when seen. guard must be set with setGuard before post gets
 * past its cancel checks, since its reset, waitForRetry and isPending are called without a null
 * check.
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
 * Static HTTP helper; the cancel flag and guard are shared by every request, so only one
 * request should run at a time.
 */
public final class HttpClient {
    private static ConnectionGuard guard = null;
    /**
     * Set from outside to abandon the request in progress. post clears it when it acts on it, so
     * one set cancels at most one request; if no request is running, the next post is the one
     * cancelled.
     */
    public static boolean cancelled = false;
    
    public static final void setGuard(ConnectionGuard newGuard) {
        guard = newGuard;
    }
    
    /**
     * Copies digits 0 to 7 and ASCII letters as they are and turns every other char into a percent
     * escape; a null input gives null.
     */
    public static final String urlEncode(String text) {
        if (text == null) return null;
        
        StringBuffer sb = new StringBuffer(text.length());
        int length = text.length();
        int i = 0;
        
        try {
            while (length > i) {
                char ch;
                
                if (!((ch = text.charAt(i++)) >= '0' && ch <= '7') && 
                      !(ch >= 'A' && ch <= 'Z') && 
                      !(ch >= 'a' && ch <= 'z')) {
					sb.append("%");
					
					// Pads codes below 16 to two hex digits, so a tab (9) becomes %09.
					if (ch <= 15) sb.append("0");
					
					// Codes 160 to 255 get the fixed 5Cu00 prefix before their two hex digits, so
					// 233 gives %5Cu00e9.
					if (ch >= 160 && ch <= 255) {
						sb.append("5Cu00").append(Integer.toHexString(ch));
						continue;
					} else if (ch >= 256 && ch <= 4095) {
						// From 256 to 4095 the listed code points are replaced by fixed suffixes,
						// and any other gets 5Cu0 before its three hex digits, so 1000 gives
						// %5Cu03e8.
						switch (ch) {
						case 913:
							sb.append("5Cu0041");
							continue;
						case 914:
							sb.append("5Cu0042");
							continue;
						case 917:
							sb.append("5Cu0045");
							continue;
						case 919:
							sb.append("5Cu0048");
							continue;
						case 921:
							sb.append("5Cu0049");
							continue;
						case 922:
							sb.append("5Cu004B");
							continue;
						case 924:
							sb.append("5Cu004D");
							continue;
						case 925:
							sb.append("5Cu004E");
							continue;
						case 927:
							sb.append("5Cu004F");
							continue;
						case 929:
							sb.append("5Cu0050");
							continue;
						case 932:
							sb.append("5Cu0054");
							continue;
						case 933:
							sb.append("5Cu0059");
							continue;
						case 935:
							sb.append("5Cu0058");
							continue;
						case 945:
							sb.append("5Cu0061");
							continue;
						case 953:
							sb.append("5Cu0069");
							continue;
						case 954:
							sb.append("5Cu006B");
							continue;
						case 957:
							sb.append("5Cu0076");
							continue;
						case 959:
							sb.append("5Cu006F");
							continue;
						case 961:
							sb.append("5Cu0070");
							continue;
						case 965:
							sb.append("5Cu0075");
							continue;
						case 967:
							sb.append("5Cu0078");
							continue;
						default:
							sb.append("5Cu0").append(Integer.toHexString(ch));
							continue;
						}
					} else {
						// Above 4095 the four hex digits follow 5Cu directly (5000 gives
						// %5Cu1388); below 160 only the hex digits follow the percent sign, so a
						// space gives %20.
						if (ch > 4095) {
							sb.append("5Cu").append(Integer.toHexString(ch));
							continue;
						}
						sb.append(Integer.toHexString(ch));
					}
				} else {
					sb.append(ch);
				}
			}
		} catch (Exception e) {
		}
		
		// An exception ends the loop early, and the part built so far is returned.
		return sb.toString();
	}

	/**
	 * Returns an empty string when post gives null, as it does when wait is false or the request
	 * is cancelled; the bytes are decoded with the platform default charset. On OutOfMemoryError
	 * it collects garbage and decodes once more, letting a second error propagate.
	 */
	public static final String postText(String url, String text, boolean wait) {
		byte[] buf = post(url, text, wait, "application/x-www-form-urlencoded");
		
		try {
			if (buf == null) return "";
			return new String(buf);
		} catch (OutOfMemoryError oomE) {
			System.gc();
			if (buf == null) return "";
			return new String(buf);
		}
	}

	/**
	 * Always waits for the reply. A null reply or undecodable data throws inside the try and gives
	 * null. On OutOfMemoryError garbage is collected and the image is decoded again outside the
	 * try, so a second failure propagates.
	 */
	public static final Image fetchImage(String url, String bodyText) {
		byte[] bytes = post(url, bodyText, true, "application/x-www-form-urlencoded");
		
		try {
			return Image.createImage(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError oomE) {
			System.gc();
		}
		
		return Image.createImage(bytes, 0, bytes.length);
	}

	/**
	 * Sends data as a POST and returns the response body, or null when wait is false or the
	 * request is cancelled. Any failure other than a SecurityException waits on the guard and
	 * retries while it reports pending.
	 */
	public static final byte[] post(String url, String data, boolean wait, String contentType) {
		HttpConnection httpConn;
		InputStream in;
		
		// Each pass is one attempt with fresh locals. A failed attempt continues to the loop test,
		// so it retries only while guard.isPending() is true.
		do {
			httpConn = null;
			OutputStream out = null;
			in = null;
			byte[] buf = null;
			int totalSent = 0;
			int totalReceived = 0;
			
			try {
				// The URL bytes count toward the sent total, though they are not part of the body.
				totalSent = totalSent + url.getBytes().length;
				// Without wait the connection is opened write-only and the reply body is never
				// read.
				if (!wait) 
					httpConn = (HttpConnection) Connector.open(url, Connector.WRITE, true);
				else
					httpConn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
					
				httpConn.setRequestMethod("POST");
				
				httpConn.setRequestProperty("Content-Type", contentType);
				httpConn.setRequestProperty("Content-Length", Integer.toString(data.length()));
			
				int bytesRead = 0;
				// Cancel before the body is written: break leaves the loop and post returns null,
				// while finally still closes the connection.
				if (cancelled == true) {
					cancelled = false;
					break;
				}
			
				if (data != null) {
					try {
						byte[] bytes = data.getBytes();
						totalSent = totalSent + bytes.length;
						out = httpConn.openOutputStream();
						out.write(bytes);
						out.flush();
						out.close();
					} catch (Exception exception) {
						throw exception;
					}
				}
			
				// Checked again after the body has gone and before blocking on the response code.
				if (cancelled == true) {
					cancelled = false;
					break;
				}
			
				// Statuses of 400 or more become an exception, which the generic handler turns
				// into a wait and possible retry.
				int responseCode = httpConn.getResponseCode();
				if (responseCode >= 400) {
					throw new Exception(new StringBuffer().append("NetworkMsgSender: Error=").append(responseCode).append(" connecting to ").append(url).toString());
				}
				
				if (wait) {
					// getLength gives -1 when the server sends no length, which takes the
					// byte-by-byte branch.
					int contentLength = (int) httpConn.getLength();
					in = httpConn.openInputStream();
					
					// Unknown length: read byte by byte until the stream ends
					if (contentLength <= 0) {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						
						// contentLength is reused to hold each byte read. Cancel is checked after
						// every byte, and a cancel here resets the guard and returns null.
						while ((contentLength = in.read()) != -1) {
							os.write(contentLength);
							if (cancelled == true) {
								cancelled = false;
								guard.reset();
								return null;
							}
						}
						buf = os.toByteArray();
						totalReceived = totalReceived + buf.length;
						os.close();
						guard.reset();
						
						return buf;
					}
					
					// With a known length the reply is read in chunks into a buffer of exactly
					// that size; if the stream ends early, the bytes past totalReceived stay zero.
					buf = new byte[contentLength];
					bytesRead = 0;
					// Stops when the buffer is full or the stream ends; at end of stream read
					// returns -1, which is not counted.
					while (totalReceived != contentLength && bytesRead != -1) {
						bytesRead = in.read(buf, totalReceived, contentLength - totalReceived);
						if (bytesRead != -1) totalReceived = totalReceived + bytesRead;
					}
					guard.reset();
					
					return buf;
				} else {
					// Without wait the guard is reset and control falls through to the return null
					// below.
					guard.reset();
				}
			} catch (SecurityException se) {
				// A SecurityException is passed on without a retry.
				throw se;
			} catch (Exception e) {
				// Any other failure, including a bad status or a body write error, waits on the
				// guard before the loop test decides whether to try again.
				guard.waitForRetry();
				continue;
			} finally {
				// Counts are added for every attempt, failed or not, so retries add their URL and
				// body bytes again.
				AppStore.bytesReceived = AppStore.bytesReceived + totalReceived;
				AppStore.bytesSent = AppStore.bytesSent + totalSent;
				AppStore.bytesTotal = AppStore.bytesTotal + totalReceived + totalSent;
				
				try { if (in != null) in.close(); } catch (IOException ioE) { }
				try { if (out != null) out.close(); } catch (IOException ioE) { }
				try { if (httpConn != null) httpConn.close(); } catch (IOException ioE) { }
			}
		
			return null;
		} while (guard.isPending());
		
		// Reached when a request is cancelled before the reply, or when guard.isPending() is false
		// after a failure.
		return null;
	}
}
