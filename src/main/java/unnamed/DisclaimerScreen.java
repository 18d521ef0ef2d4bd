/*
 * Shows the fixed disclaimer text in a BuddyListForm and uses a static accepted flag to choose
 * between accept/reject keys and the privacy key labels. When not yet accepted, the left key opens
 * screen 103 and hiding the screen calls exit; once accepted, the left key only resets the flag.
 */
package unnamed;

/**
 * Displays disclaimer text.
 */
public final class DisclaimerScreen extends BuddyListForm {

    /**
     * Shared by all instances; read at construction to pick the soft-key labels.
     */
    public static boolean accepted = false;

    public DisclaimerScreen(MainCanvas controller) {
        super(controller, Resources.disclaimerTitle,
            "Your use of Nulaz will be on an as is basis (i.e. as it functions) and does not entail any form of guarantee. The use of Nulaz will be entirely at your own risk. You shall be responsible for your own behaviour.  <br> You hereby acknowledge that all rights (including all intellectual property rights) of Nulaz vest exclusively in Example Software Ltd. <br> Example Software Ltd and its partners shall not be responsible for any damage caused while using, or as a result of using, Nulaz. You hereby indemnify Example Software Ltd and its suppliers against all third party claims that arise from, or relate to, your use of Nulaz. <br> Your relationship with Example Software Ltd shall be exclusively governed by Dutch law. All disputes between you and Example Software Ltd shall (with the exception of all and any non-Dutch judicial institutions designated on the basis of local, provincial, national and/or international jurisdictional laws and regulations) be exclusively submitted to the relevant court holding jurisdiction in Amsterdam, the Netherlands. Example Software Ltd however reserves the right to bring interim relief proceedings in any country. <br> Nulaz is continuously being developed. Nulaz may be adapted or improved without prior notice. We recommend to always use the latest release. <br> The locations of users and information provided by Nulaz may not be accurate.",
            true);

        if (accepted) {
            // Once accepted, the privacy labels are shown instead of the accept and reject keys.
            labels = Resources.privacyLabels;
        } else {
            labels = Resources.acceptRejectKeys;
        }
    }

    public final void onLeftSoftKey() {
        app.closeAlert();
        // After acceptance the left key only clears the flag, so the next construction shows
        // accept and reject again; otherwise it opens screen 103.
        if (accepted) {
            accepted = false;
        } else {
            app.switchScreen((short) 103);
        }
    }

    public final void onHide() {
        // Hiding the screen without acceptance ends the application through the exit call.
        if (!accepted) {
            app.nulaz.exit();
        }
    }
}
