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
            Hashtable table = new Hashtable();
            table.put("Type", StringTables.locationTypes[photoSession.item.type == 0 ? 0 : 1]);
            Analytics.logEvent("PicAsAvatar", table);
            this.owner.setStatus(Resources.uploadingText, false, false);
            int result = photoSession.hasHeaderCell ? ServerApi.setAvatar(photoSession.item, photoSession.item.pics[photoSession.cursor - 1]) : ServerApi.setAvatar(photoSession.item, photoSession.item.pics[photoSession.cursor]);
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
