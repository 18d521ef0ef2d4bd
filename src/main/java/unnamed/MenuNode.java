/*
 * Tree node for a menu, holding a name, display text and icon plus a parent link and a children
 * array that the constructor leaves unset; childCount treats a null array as zero children.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuNode {
    public String name;
    public String text;
    public Image icon;
    public MenuNode parent;
    public MenuNode[] children;

    public MenuNode(String name, String text, Image icon) {
        this.name = name;
        this.text = text;
        this.icon = icon;
    }

    public final int childCount() {
        if (this.children == null) {
            return 0;
        } else {
            return this.children.length;
        }
    }
}
