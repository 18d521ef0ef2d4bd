/*
 * Uploads an image for the item that was current at construction, as a multipart POST on its own
 * thread. The constructor shows a progress alert and advances the wizard step when a wizard is
 * running. When screen 101 comes next, it also takes that screen's photo page so the new photo id
 * can be added to it. uploadPhoto picks the image bytes, writes the form parts and streams the
 * image in chunks with a countdown status. It then reads a JSON reply whose "r" code chooses
 * between login, network error, retry and success. On success in upload mode 0, the photo also
 * becomes the item's avatar.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class PhotoUploader extends Thread {
    private MainCanvas controller;
    private MapObject item;
    /**
     * Counts retries for code -3 across the recursive calls of uploadPhoto, allowing three.
     */
    private int retryCount = 0;
    
    /**
     * 0 means the photo is set as the item's avatar after upload; any other value only reports the
     * upload.
     */
    public static int uploadMode = 0;
    public static int pendingCount = 0;
    public static int albumMode = 1;
    private PhotoSession session = null;
    
    public PhotoUploader(MainCanvas controller) {
        this.controller = controller;
        // Captured now, so later changes to the current item do not redirect the upload.
        this.item = AppStore.currentItem;
        
        // wizardStep is incremented before the test, and while the new step differs from
        // wizardStepCount the alert carries that wizard screen. E.g. with 3 steps, step 1 becomes
        // 2 and uses wizard screen 2, while step 2 becomes 3 and falls through to the plain
        // alerts.
        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
            controller.showAlertKind(Resources.uploadingMessage, Resources.photoUploadTitle, 
                GameConstants.wizardScreens[AppStore.wizardStep], false);
        } else if (uploadMode == 0) {
            controller.showAlert(Resources.uploadingMessage, Resources.photoUploadTitle);
        } else {
            controller.showAlert(Resources.pendingMessage, Resources.uploadTitle);
        }
        
        if (controller.subScreen != null) {
            int activeScreen = controller.nextScreenId;
            // Only when screen 101 comes next is the sub screen cast to a tabbed menu to get its
            // photo page.
            if (activeScreen == 101) {
                TabbedMenuScreen menu = (TabbedMenuScreen) controller.subScreen;
                this.session = menu.getPhotoPage();
            }
        }
    }
    
    private void uploadPhoto() {
        HttpConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        
        try {
            byte[] imageData;
            // A size entry of 0 sends the captured bytes unchanged; any other size re-encodes the
            // upload image as PNG.
            if (ZoomView.SIZES[ZoomView.sizeIndex] == 0) {
                imageData = Images.snapshotBytes;
            } else {
                imageData = ImageReader.encodePng(ZoomView.uploadImage);
            }
            
            connection = (HttpConnection) Connector.open("https://www.geoshare.example/v05/photos/upload_photo");
            connection.setRequestMethod(HttpConnection.POST);
            
            StringBuffer header = new StringBuffer();
            // Each part starts with "--" plus the boundary declared in Content-Type, which is why
            // these lines carry two more dashes than that declaration.
            header.append("-----------------------------4664151417711");
            header.append("\r\n");
            header.append("Content-Disposition: form-data; name=\"");
            
            // The id field's name follows the item type; a type matching none of the three leaves
            // the name empty.
            if (MapObject.isBasicType(item.type)) {
                header.append("ui");
            } else if (MapObject.isExtendedType(item.type)) {
                header.append("li");
            } else if (item.type == 6) {
                header.append("ei");
            }
            
            header.append("\"\r\n\r\n");
            header.append(item.id);
            header.append("\r\n");
            
            header.append("-----------------------------4664151417711");
            header.append("\r\n");
            header.append("Content-Disposition: form-data; name=\"PHPSESSID\"\r\n\r\n");
            header.append(AppStore.sessionId);
            header.append("\r\n");
            
            // Built now but written after the header, whose "ti" part is appended below, so the
            // parts go out in the order id, session, time, file.
            StringBuffer formField = new StringBuffer();
            formField.append("-----------------------------4664151417711");
            formField.append("\r\n");
            formField.append("Content-Disposition: form-data; name=\"file\"; filename=\"image.jpg\"");
            formField.append("\r\n");
            formField.append("Content-Type: image/jpeg");
            formField.append("\r\n");
            formField.append("\r\n");
            
            header.append("-----------------------------4664151417711");
            header.append("\r\n");
            header.append("Content-Disposition: form-data; name=\"ti\"\r\n\r\n");
            header.append(AppUtil.currentDateTime());
            header.append("\r\n");
            
            // The closing delimiter ends with "--" after the boundary.
            String footer = "\r\n-----------------------------4664151417711--\r\n";
            connection.setRequestProperty("Content-Type", 
                "multipart/form-data; boundary=---------------------------4664151417711");
            // String lengths are used as byte counts, which holds while each character of these
            // parts encodes to one byte.
            connection.setRequestProperty("Content-Length", 
                String.valueOf(header.length() + formField.length() + footer.length() + imageData.length));
            
            out = connection.openOutputStream();
            out.write(header.toString().getBytes());
            out.write(formField.toString().getBytes());
            
            // Send the image in 512-byte chunks, showing the bytes still to go
            int sent = 0;
            // The last chunk is cut to what remains: 1300 bytes go as 512, 512 and 276, showing
            // 788, 276 and 0 left. An empty image passes through the loop once and writes nothing.
            int chunkSize = 512;
            int total = imageData.length;
            
            do {
                if (sent + chunkSize > imageData.length) {
                    chunkSize = total - sent;
                }
                out.write(imageData, sent, chunkSize);
                sent += chunkSize;
                controller.setStatus(Resources.uploadingLabel + (total - sent), true, true);
            } while (sent < imageData.length);
            
            controller.clearStatus(Resources.uploadingLabel + "0", true);
            out.write(footer.getBytes());
            out.flush();
            out.close();
            
            int statusCode = connection.getResponseCode();
            // Error statuses become an IOException, which the outer catch turns into screen 213.
            if (statusCode >= 400) {
                throw new IOException("Http Response Code:" + statusCode);
            }
            
            in = connection.openInputStream();
            // getLength returns -1 when the length is unknown; then the body is read to the end of
            // the stream, otherwise up to exactly that many bytes.
            int contentLength = (int) connection.getLength();
            
            String responseText;
            if (contentLength <= 0) {
                StringBuffer response = new StringBuffer();
                int ch;
                while ((ch = in.read()) != -1) {
                    response.append((char) ch);
                }
                responseText = response.toString();
            } else {
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                int remaining = contentLength;
                int n;
                while (remaining > 0 && (n = in.read(buffer, 0, Math.min(buffer.length, remaining))) != -1) {
                    responseBytes.write(buffer, 0, n);
                    remaining -= n;
                }
                // Decoded with the platform's default encoding.
                responseText = new String(responseBytes.toByteArray());
            }
            
            try {
                JsonObject json = new JsonObject(responseText);
                int result = json.getInt("r");
                
                switch (result) {
                    case -1:
                        controller.switchScreen((short) 204);
                        return;
                        
                    case -2:
                        // Same wizard pattern as the constructor: while steps remain, the error is
                        // shown with the next wizard screen.
                        if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
                            controller.showAlertKind(Resources.networkErrorLabel, Resources.errorTitle, 
                                GameConstants.wizardScreens[AppStore.wizardStep], false);
                        } else {
                            controller.hideLoading();
                            controller.showAlert(Resources.networkErrorLabel, Resources.errorTitle);
                        }
                        return;
                        
                    case -3:
                        // Retries recursively on this thread; each attempt opens a new connection
                        // and runs its own finally block.
                        if (retryCount < 3) {
                            retryCount++;
                            controller.showAlert(Resources.retryMessage, Resources.errorTitle);
                            uploadPhoto();
                        } else {
                            if (AppStore.wizardRunning && ++AppStore.wizardStep != AppStore.wizardStepCount) {
                                controller.showAlertKind(Resources.retryLabel, Resources.errorTitle, 
                                    GameConstants.wizardScreens[AppStore.wizardStep], false);
                            } else {
                                controller.hideLoading();
                                controller.showAlert(Resources.retryLabel, Resources.errorTitle);
                            }
                        }
                        return;
                        
                    default:
                        // A positive result is the new photo id; it is added to the photo page
                        // and, in mode 0, set as the avatar.
                        if (result > 0) {
                            if (session != null) {
                                session.addPhoto(result);
                            }
                            
                            controller.setStatus(Resources.savedLabel, true, true);
                            
                            if (PhotoUploader.uploadMode == 0) {
                                int avatarResult = ServerApi.setAvatar(item, result);
                                // setAvatar returning 0 counts as success; the success alert is
                                // skipped while the wizard runs.
                                if (avatarResult == 0) {
                                    if (!AppStore.wizardRunning) {
                                        controller.showAlert(Resources.successMessage, Resources.photoUploadTitle);
                                    }
                                } else {
                                    controller.showAlert(Resources.failureMessage, Resources.photoUploadTitle);
                                }
                            } else {
                                controller.showAlert(Resources.uploadedMessage, Resources.uploadTitle);
                            }
                        } else {
                            // Zero, or a negative code not listed above.
                            controller.showAlert(Resources.genericError, Resources.errorTitle);
                        }
                        return;
                }
            } catch (Exception e) {
                controller.showAlert(Resources.genericError, Resources.errorTitle);
            }
        } catch (SecurityException e) {
            controller.showAlert(Resources.securityError, Resources.errorTitle);
        } catch (Exception e) {
            // Network, stream and HTTP status failures all lead to screen 213.
            controller.switchScreen((short) 213);
        } finally {
            // Each stream is closed in its own try, so one failed close does not skip the others,
            // and errors from close are ignored.
            Images.snapshotBytes = null;
            
            try {
                if (out != null) out.close();
            } catch (Exception e) {}
            
            try {
                if (in != null) in.close();
            } catch (Exception e) {}
            
            try {
                if (connection != null) connection.close();
            } catch (Exception e) {}
            
            System.gc();
        }
    }
    
    public final void run() {
        this.uploadPhoto();
    }
}
