/*
 * Holds shared static settings: sizes and limits, parallel per-field arrays for three forms, and
 * the screen ids a wizard walks through.
 */
package unnamed;

public final class GameConstants
{
    public static int width = 140;
    public static int commentMaxLength = 128;
    public static int photoCommentCount = 7;
    /**
     * Each constraints array lines up by index with the sizes array after it, so each pair must
     * keep the same length.
     */
    public static final int registerFieldConstraints[] = {
        0, 65536, 65536
    };
    public static final int registerFieldSizes[] = {
        15, 12, 12
    };
    public static final int addressFieldConstraints[] = {
        0, 0, 0, 0
    };
    public static final int addressFieldSizes[] = {
        70, 15, 70, 60
    };
    public static final int locationFieldConstraints[] = {
        0, 0
    };
    public static final int locationFieldSizes[] = {
        20, 160
    };
    /**
     * GpsFrequencyItem.onHide reads this by AppStore.wizardStep to pick the next screen.
     */
    public static final short wizardScreens[] = {
        311, 316, 312, 112, 215, 216, 212, 218
    };
    public static int stateA = 0;
    public static int stateB = 0;
    public static int levelA = 1;
    public static int levelB = 2;
    public static int maxDelay = 1500;
    public static final int advertSizes[];

    static
    {
        advertSizes = (new int[]{
            120, 20, 168, 28, 216, 36, 300, 50, 320, 53
        });
    }
}
