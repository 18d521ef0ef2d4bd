package unnamed;

import javax.microedition.lcdui.Image;

/*
 * A menu row of type 13: a caption in name, an icon with an overlay drawn over it. A disabled row
 * is shown greyed out.
 */
public final class IconItem extends MapObject {
    public Image baseIcon;
    public Image overlayIcon;
    public boolean disabled;

    public IconItem(String caption, Image baseIcon, Image overlayIcon, boolean disabled) {
        // Every row carries id 0 and type 13, so the id does not tell two rows apart.
        super(new Integer(0), caption, 13);
        this.baseIcon = baseIcon;
        this.overlayIcon = overlayIcon;
        this.disabled = disabled;
    }
}
