package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Node of a collapsible checkbox tree. checkState is TRUE, FALSE, or null for a partly checked
 * parent. rowNumber is valid only after assignRows has run from the root.
 */
public final class OptionNode {
   private String label;
   public OptionNode parent;
   public Vector children;
   public boolean expanded = true;
   public Boolean checkState = Boolean.TRUE;
   public boolean highlighted;
   private int indexInParent;
   public int rowNumber;
   private Image icon;
   public Image badge;
   private int stateX;
   private int stateY;
   public Integer tag;
   public boolean selectable = true;

   public OptionNode(String label, Image icon, int stateX, int stateY) {
      this.label = label;
      this.children = new Vector();
      this.icon = icon;
      this.stateX = stateX;
      this.stateY = stateY;
   }

   public OptionNode(String label, Image icon, Image badge, int stateX, int stateY) {
      this.label = label;
      this.children = new Vector();
      this.icon = icon;
      this.badge = badge;
      // stateX is fixed to 3 here, and the stateX argument is ignored.
      this.stateX = 3;
      this.stateY = stateY;
   }

   public final void addChild(OptionNode node) {
      this.children.addElement(node);
      // indexInParent is only correct while children are appended and never removed; it is also
      // the AppStore key for leaves.
      node.indexInParent = this.children.size() - 1;
      node.parent = this;
   }

   public final boolean hasChildren() {
      if(this.children != null && !this.children.isEmpty()) {
         return true;
      }

      return false;
   }

   /**
    * Numbers the visible nodes in pre-order and returns the next free row. Children of collapsed
    * nodes keep stale numbers.
    */
   public final int assignRows(int row) {
      this.rowNumber = row;
      ++row;
      if(this.children != null && this.expanded) {
         for(int i = 0; i < this.children.size(); ++i) {
            row = ((OptionNode)this.children.elementAt(i)).assignRows(row);
         }
      }

      return row;
   }

   public final OptionNode lastVisibleDescendant() {
      if(this.children != null && this.children.size() > 0 && this.expanded) {
         return ((OptionNode)this.children.lastElement()).lastVisibleDescendant();
      }

      return this;
   }

   /**
    * Each child scores 2 for checked and 1 for mixed. The parent is FALSE at 0, TRUE when every
    * child scores 2, and null otherwise. For example, 3 children that are TRUE, null and FALSE
    * score 3, which is neither 0 nor 6, so the parent is null.
    */
   public final Boolean updateCheckState() {
      if(this.hasChildren()) {
         int score = 0;

         for(int i = 0; i < this.children.size(); ++i) {
            Boolean state;
            // Identity comparison works because states are only ever Boolean.TRUE, Boolean.FALSE
            // or null.
            if((state = ((OptionNode)this.children.elementAt(i)).updateCheckState()) == Boolean.TRUE) {
               score += 2;
            } else if(state == null) {
               ++score;
            }
         }

         if(score == 0) {
            return this.checkState = Boolean.FALSE;
         } else if(score == this.children.size() << 1) {
            return this.checkState = Boolean.TRUE;
         } else {
            this.checkState = null;
            return null;
         }
      } else {
         this.checkState = AppStore.isFilterChecked(this.stateX, this.stateY, this.indexInParent)?Boolean.TRUE:Boolean.FALSE;
         return this.checkState;
      }
   }

   public final void setChecked(boolean checked) {
      this.checkState = checked?Boolean.TRUE:Boolean.FALSE;
      if(this.hasChildren()) {
         // Index -1 marks the whole group in AppStore before each leaf is set.
         AppStore.setFilterChecked(this.stateX, this.stateY, -1, checked);

         for(int i = 0; i < this.children.size(); ++i) {
            ((OptionNode)this.children.elementAt(i)).setChecked(checked);
         }
      } else {
         AppStore.setFilterChecked(this.stateX, this.stateY, this.indexInParent, checked);
      }

   }

   public final OptionNode findByRow(int row) {
      if(this.rowNumber == row) {
         return this;
      } else {
         if(this.hasChildren()) {
            OptionNode found;
            // Searches the children in reverse and may also match hidden children that kept an old
            // rowNumber.
            for(int i = this.children.size() - 1; i >= 0; --i) {
               if(((OptionNode)this.children.elementAt(i)).rowNumber == row) {
                  return (OptionNode)this.children.elementAt(i);
               }

               if((found = ((OptionNode)this.children.elementAt(i)).findByRow(row)) != null) {
                  return found;
               }
            }
         }

         return null;
      }
   }

   public final OptionNode previousNode() {
      if(this.parent == null) {
         // From the root, moving back wraps to the last visible node.
         return this.lastVisibleDescendant();
      } else if(this.indexInParent == 0) {
         return this.parent;
      } else if(this.indexInParent > 0) {
         return this.parent.children.size() > 0 && this.parent.expanded?((OptionNode)this.parent.children.elementAt(this.indexInParent - 1)).lastVisibleDescendant():(OptionNode)this.parent.children.elementAt(this.indexInParent - 1);
      } else {
         return this;
      }
   }

   public final OptionNode nextNode() {
      return this.expanded && this.hasChildren()?(OptionNode)this.children.elementAt(0):(this.parent != null?this.parent.siblingAfter(this.indexInParent):this);
   }

   private OptionNode siblingAfter(int index) {
      // Past the last child, climbs to the next ancestor sibling; at the root it returns the root,
      // so nextNode stops at the end without wrapping.
      return (index < this.children.size() - 1?(OptionNode)this.children.elementAt(index + 1):(this.parent != null?this.parent.siblingAfter(this.indexInParent):this));
   }

   /**
    * rowY counts the rows drawn so far; only rows between firstRow and lastRow are painted and
    * counted, and the updated count is returned.
    */
   public final int paintRows(Graphics graphics, int x, int y, int level, int rowY, int firstRow, int lastRow) {
      int lineY = y + rowY * (Layout.rowHeight + 5);
      int textX;
      if(this.rowNumber >= firstRow && this.rowNumber <= lastRow) {
         ++rowY;
         if(this.highlighted) {
            graphics.setColor(0);
            graphics.fillRect(Layout.rowMargin, lineY - Layout.rowBaseline - 4, Layout.screenWidth - (Layout.rowMargin << 1), Layout.rowHeight);
         } else if((rowY & 1) == 0) {
            graphics.setColor(13421772);
            graphics.fillRect(Layout.rowMargin, lineY - Layout.rowBaseline - 4, Layout.screenWidth - (Layout.rowMargin << 1), Layout.rowHeight);
         }

         if(this.highlighted) {
            graphics.setColor(16777215);
         } else {
            graphics.setColor(3355443);
         }

         if(this.checkState == null) {
            graphics.drawImage(Images.checkboxGreyed, x, lineY + 4, 36);
         } else {
            graphics.drawImage(Images.checkbox, x, lineY + 4, 36);
         }

         // A mixed (null) state draws both the greyed box and the check mark.
         if(this.checkState != Boolean.FALSE) {
            graphics.drawImage(Images.checkboxChecked, x, lineY + 4, 36);
         }

         x += 16;
         if(this.icon != null) {
            graphics.drawImage(this.icon, x, lineY + 4, 36);
            if(this.badge != null) {
               graphics.drawImage(this.badge, x, lineY + 4, 36);
            }

            x += 16;
         }

         x += 2;
         if(this.hasChildren() && !this.expanded) {
            graphics.drawString("+ ", x, lineY, 68);
         } else {
            graphics.drawString("- ", x, lineY, 68);
         }

         textX = x + Fonts.captionFont.stringWidth("- ");
      } else {
         textX = x + (16 + Fonts.captionFont.stringWidth("- "));
         if(this.icon != null) {
            textX += 16;
         }
      }

      if(this.expanded) {
         if(this.rowNumber >= firstRow && this.rowNumber <= lastRow) {
            graphics.setFont(Fonts.captionFont);
            graphics.drawString(this.label, textX, lineY, 68);
         }

         ++level;

         for(int i = 0; i < this.children.size(); ++i) {
            // Children start 37 pixels left of this node's text, so each level indents relative to
            // its parent.
            rowY = ((OptionNode)this.children.elementAt(i)).paintRows(graphics, textX - 32 - 5, y, level, rowY, firstRow, lastRow);
         }
      } else if(this.rowNumber >= firstRow && this.rowNumber <= lastRow) {
         graphics.setFont(Fonts.plainFont);
         graphics.drawString(" " + this.label, textX, lineY, 68);
      }

      return rowY;
   }
}
