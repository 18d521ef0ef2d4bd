package unnamed;

import java.util.Hashtable;

final class PicAvatarThread
extends Thread {
    private final MainCanvas owner;

    PicAvatarThread(MainCanvas mainCanvas) {
        this.owner = mainCanvas;
    }

    public final void run() {
        if (this.owner.subScreen != null && this.owner.nextScreenId == 101) {
            PhotoSession photoSession = ((TabbedMenuScreen)this.owner.subScreen).getActiveItem();
            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("Type", StringTables.locationTypes[photoSession.currentObject.type == 0 ? 0 : 1]);
            Analytics.logEvent("PicAsAvatar", table);
            this.owner.setStatus(Resources.uploadingText, false, false);
            int result = photoSession.reversed ? ServerApi.setAvatar(photoSession.currentObject, photoSession.currentObject.pics[photoSession.photoIndex - 1]) : ServerApi.setAvatar(photoSession.currentObject, photoSession.currentObject.pics[photoSession.photoIndex]);
            if (result == 0) {
                this.owner.setStatus(Resources.uploadDoneText, true, false);
            } else if (result == 1) {
                this.owner.setStatus(Resources.uploadDuplicateText, true, false);
            } else {
                this.owner.setStatus(Resources.uploadFailedText, true, false);
            }
        }
    }
}
