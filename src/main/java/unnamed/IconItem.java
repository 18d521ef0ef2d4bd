package unnamed;

import javax.microedition.lcdui.Image;

/*
 * A menu row of type 13: a caption in name, an icon with an overlay drawn over it. A selected row
 * is shown greyed out.
 */
public final class IconItem extends MapObject {
    public Image baseIcon;
    public Image selectedIcon;
    public boolean selected;

    public IconItem(String caption, Image baseIcon, Image selectedIcon, boolean selected) {
        super(new Integer(0), caption, 13);
        this.baseIcon = baseIcon;
        this.selectedIcon = selectedIcon;
        this.selected = selected;
    }
}
