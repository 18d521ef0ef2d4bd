/*
 * Represents a list entry saved in a RecordStore as id, slot index, title and subtitle, and
 * mirrors it as a node in the menu of its slot. One constructor builds the item from values, and
 * the other reads a record back in the same field order that save writes, so those two orders must
 * stay in step. Both constructors register the item in AppStore.feedMenus, and a slot menu that
 * already holds a node with the same id is left untouched.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class PersistentListItem extends MapObject {
	public Integer itemId;
	public int slotIndex = 0;
	public String subtitle = null;

	public PersistentListItem(Integer id, final int slot, final String title, final String subtitle) {
		super(id, title, 5);
		this.itemId = id;
		this.slotIndex = slot;
		this.name = title;
		this.subtitle = subtitle;
		this.hasAvatar = true;
		this.registerInSlot();
	}

	/**
	 * Read errors are swallowed, and registration still runs with whatever fields were read.
	 */
	public PersistentListItem(final RecordStore store, final int record) {
		try {
			byte[] buf = store.getRecord(record);
			ByteArrayInputStream bin = new ByteArrayInputStream(buf);
			DataInputStream din = new DataInputStream(bin);
			this.itemId = new Integer(din.readInt());
			this.slotIndex = din.readInt();
			this.name = din.readUTF();
			this.subtitle = din.readUTF();
			this.hasAvatar = true;
		} catch(Exception e){
		}
		this.registerInSlot();
		// Assigned after registerInSlot, because registration resets recordId to -1 whenever it
		// adds a node.
		this.recordId = record;
	}

	public final void save(final RecordStore store) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		try {
			dout.writeInt(this.itemId.intValue());
			dout.writeInt(this.slotIndex);
			dout.writeUTF(this.name);
			dout.writeUTF(this.subtitle);
			dout.flush();
			// The current recordId is passed in, and the value writeRecord returns replaces it.
			this.recordId = AppStore.writeRecord(store, bout.toByteArray(), bout.size(), this.recordId);
		} catch(Exception e){
		}
	}

	// Adds a node for this item to its slot's menu unless one with the same id is already there.
	private void registerInSlot() {
		OptionNode node, menu = AppStore.feedMenus[this.slotIndex];
		Vector children;
		// Items are added only when the slot menu has a children vector. Duplicates are found by
		// comparing itemId with each child's tag.
		if((children = menu.children) != null){
			if(!children.isEmpty()){
				for(int i = children.size() - 1; i >= 0; --i){
					OptionNode existing = (OptionNode)children.elementAt(i);
					if(this.itemId.equals(existing.tag)){
						return;
					}
				}
			}
			this.recordId = -1;
			// A new node collapses the slot menu and resets recordId.
			AppStore.feedMenus[this.slotIndex].expanded = false;
			// A colour image stored under the item id takes priority over the slot's default pin
			// image.
			if(Images.colorImages.containsKey(this.itemId)){
				node = new OptionNode(this.name, (Image)Images.colorImages.get(this.itemId), 5, this.slotIndex);
			} else {
				node = new OptionNode(this.name, Images.locationPins[this.slotIndex], 5, this.slotIndex);
			}
			node.tag = this.itemId;
			menu.addChild(node);
		}
	}
}
