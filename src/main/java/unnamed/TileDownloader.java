package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * TileDownloader runs a thread which downloads the images of an array of map tiles.
 */
public final class TileDownloader extends Thread {
      
    /**
     * Array of tiles to download
     */
    public Tile[] tiles;
    
    /**
     * True whiles thread is running
     */
    private volatile boolean running;
    
    /**
     * Count of tiles in array
     */
    public int tileCount;
    
    /**
     * Number of tiles that were already loaded
     */
    private int skippedCount;
    
    /**
     * Http connection to download tile from
     */
    private HttpConnection connection;
    
    /**
     * Data input stream from request response
     */
    private InputStream input;
    
    /**
     * Data output stream to send the POST request to
     */
    private OutputStream output;
    
    /** 
     * Notified when the download has finished
     */
    private ConnectionGuard callback;
   
    /** 
     * Screen that shows the download status and errors
     */
    private MainCanvas controller; 
    
    /**
     * Constructor stores the screens and the tiles to download.
     *
     * @param controller Screen that shows status and errors
     * @param callback Notified when the download has finished
     * @param tiles Array of tiles to download
     * @param tileCount Count of tiles to download
     */
    public TileDownloader(MainCanvas controller, 
                          ConnectionGuard callback,
                          Tile[] tiles,
                          int tileCount) {
        this.running = true;
        this.skippedCount = 0;
        
        this.controller = controller;
        this.callback   = callback;
        this.tiles = tiles;
        this.tileCount = tileCount;
    }
    
    /**
     * Requests all tiles that are not loaded yet from the tile server
     * and stores the received image data in the tiles.
     */
    public final void run() {
        connection = null;
        input      = null;
        output     = null;
        
        System.gc();
        
        if (this.running) {
            try {
                boolean download        = false;
                StringBuffer postData   = new StringBuffer();
                // The y values go in a separate buffer and are appended after the x list, so the
                // body reads f=..&s=128&z=..&x=x1,x2&y=y1,y2 with x and y in the same tile order.
                StringBuffer coordsBuf  = new StringBuffer("&y=");
                postData.append("f=");
                // In wifi-only mode the request asks for png tiles, otherwise jpg.
                if (AppStore.highQualityTiles) {
                   postData.append("png");
                } else {
                   postData.append("jpg");
                }
                postData.append("&s=");
                postData.append(String.valueOf(128));
                postData.append("&z=");
                // The zoom of tiles[0] is sent for every tile in the request.
                postData.append(String.valueOf(tiles[0].z));

                postData.append("&x=");

                // Counts loaded tiles anywhere in the array. The read loop below skips them too,
                // so the responses line up with the tiles asked for.
                this.skippedCount = 0;
                for (int i = 0; i < this.tileCount; i++) {
                    if (!this.tiles[i].loaded) {
                        if (download) {
                            postData.append(',');
                            coordsBuf.append(',');
                        }
                        postData.append(String.valueOf(this.tiles[i].x));
                        coordsBuf.append(String.valueOf(this.tiles[i].y));
                        download = true;
                    } else {
                        this.skippedCount++;
                    }
                }

                postData.append(coordsBuf.toString());

                // Only tiles that are not loaded are requested. If all are loaded, no connection
                // is opened and the callback is still reset.
                if (download) {
                    connection = (HttpConnection)Connector.open("http://tiles.mapservice.example/mob/v02/smalltile8_simpler.php");
                    connection.setRequestMethod(HttpConnection.POST);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    output = connection.openOutputStream();
                    output.write(postData.toString().getBytes());
                    output.flush();
                    output.close();

                    int responseCode = connection.getResponseCode();

                    // A status of 400 or more throws. The generic catch below swallows it, so
                    // callback.reset() is skipped.
                    if (responseCode >= HttpConnection.HTTP_BAD_REQUEST)  {
                        throw new Exception("MapTilesDownloader: Error=" + responseCode + " downloading " + postData.toString());
                    } else {
                        // Adds the request body length plus the URL length to both counters. For
                        // example, a 40-character body adds 40 plus the URL length.
                        int tileLen = postData.length() + "http://tiles.mapservice.example/mob/v02/smalltile8_simpler.php".length();
                        AppStore.bytesSent += tileLen;
                        AppStore.bytesTotal += tileLen;
                    }

                    if (running) {
                        input = connection.openInputStream();
                        controller.setStatus(Resources.loadingStatus, false, false);
                       
                        // We only need one BAOS since we'll reset it each time
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        // Skip the tiles that were already loaded, as the request did
                        for (int i = 0; running && i < this.tileCount; i++) {
                            if (tiles[i].loaded) continue;
                            baos.reset();

                            // Read the byte array size
                            int ch;
                            // Each record is a decimal length, then '|', then that many bytes,
                            // then data up to an 'L'. End of stream leaves a partial or empty
                            // number, so parseInt throws and the download ends.
                            while (running && (byte) (ch = input.read()) != '|' && ch != -1) {
                                AppStore.bytesReceived++;
                                AppStore.bytesTotal++;
                                baos.write(ch);
                            }
                            int size = Integer.parseInt(baos.toString());
                            // A negative length is treated as a corrupt response.
                            if (size < 0) {throw new Exception();}

                            // Read the byte array as it arrives
                            baos.reset();
                            // Each data byte is checked for end of stream so a truncated record
                            // aborts instead of storing short data.
                            for (int j = 0; running && j < size; j++) {
                                int b = input.read();
                                if (b == -1) {throw new Exception();}
                                baos.write(b);
                                AppStore.bytesReceived++;
                                AppStore.bytesTotal++;
                            }
                            byte[] imageData = baos.toByteArray();

                            if (running) {
                                // Skip up to the trailing 'L' terminator
                                if (size == 0 || imageData[size - 1] != 'L') {
                                    while (running) {
                                        int b = input.read();
                                        AppStore.bytesReceived++;
                                        AppStore.bytesTotal++;
                                        if (((byte) b) == 'L') break;
                                        if (b == -1) {throw new Exception();}
                                    }
                                }

                                // Data for tiles that are no longer visible is read and discarded,
                                // which keeps the stream in step.
                                if (tiles[i].visible) {
                                    if (imageData.length > 0) {
                                        MapRenderer.computeTileBounds(tiles[i]);

                                        // Put the image bytes in the tile object.
                                        tiles[i].data = imageData;
                                        tiles[i].loaded = true;
                                        LocationService.imageCache.put(tiles[i].coordKey(), tiles[i]);
                                    } else {
                                        tiles[i].image = Images.blankMap;
                                        tiles[i].loaded   = true;
                                        LocationService.imageCache.put(tiles[i].coordKey(), tiles[i]);
                                    }
                                }
                                System.gc();

                                // Stop once no later tile is still visible
                                int j = i + 1; download = false;

                                for (; !download && j < this.tileCount; j++) {
                                    if (tiles[j].visible) download = true;
                                }
                                if (!download) this.running = false;
                            }
                        }
                    }
                }

                // Reached only when no exception was thrown.
                this.callback.reset();
            
            } catch (SecurityException e) {
                // A SecurityException from opening the connection, for example when network
                // permission is denied, is the one failure the user sees.
                controller.showAlert(Resources.networkError, Resources.okLabel);
            } catch (Exception e) {
                // Download errors are ignored.
            } finally {
            
                // Streams and the connection are closed on every path. Close errors are ignored so
                // that each later close still runs.
                if (input != null) {
                    try { input.close(); } catch (IOException ioe) {};
                    input = null;
                }   

                if (output != null) {
                    try { output.close(); } catch (IOException ioe) {};
                    output = null;
                }
            
                if (connection != null) {
                    try { connection.close(); } catch (IOException ioe) {};
                    connection = null;
                }
            
                // The loading status is cleared on success, failure and cancel.
                controller.clearStatus(Resources.loadingStatus, false);
                System.gc();
            }
        }
    }
    
    /**
     * Only clears the flag. It is checked between reads, so a read that is blocked is not
     * interrupted.
     */
    public final void cancel() {
        this.running = false;
    }
}
