/*
 * Node of a navigation tree, holding a type, an icon type, an optional frame and a list of
 * children; a root node points to itself. Groups are children of the root, looked up by item type.
 * createCheckedGroup returns the existing group of a type or appends a new folder group under the
 * root, so calls through it keep one group per type.
 */
package mibevia.ui.entities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;

import mibevia.enums.IconType;

public class NavTreeInfo {
	int itemType;
	int iconType;
	JInternalFrame frame;
	List<NavTreeInfo> children;
	boolean isGroup;
	boolean isRoot;
	String name;
	/**
	 * Set here only for root nodes. Group lookups and additions go through it, so other nodes need
	 * setRoot(NavTreeInfo) before those calls.
	 */
	NavTreeInfo root;

	public NavTreeInfo(int itemType, int iconType, String name, JInternalFrame frame, boolean isRoot, boolean isGroup) {
		this.itemType = itemType;
		this.iconType = iconType;
		this.name = name;
		this.frame = frame;
		this.isRoot = isRoot;
		this.isGroup = isGroup;

		if (isRoot)
			this.root = this;

		children = new ArrayList<NavTreeInfo>();
	}

	public void addChild(NavTreeInfo child) {
		this.children.add(child);
	}

	/**
	 * Only direct children of the root are searched, and the first group whose item type matches
	 * wins; no match returns null.
	 */
	public NavTreeInfo getGroupByType(int type) {
		for (NavTreeInfo child : this.root.getChildren()) {
			if (child.isGroup && child.getItemType() == type)
				return child;
		}

		return null;
	}

	public NavTreeInfo createCheckedGroup(int navType, String name) {
		NavTreeInfo navItem = this.root.getGroupByType(navType);

		if (navItem == null) {
			navItem = new NavTreeInfo(navType, IconType.FOLDER, name, null, false, true);
			this.root.addGroupItem(navItem);
		}

		return navItem;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	public void addGroupItem(NavTreeInfo item) {
		this.root.children.add(item);
	}

	public NavTreeInfo getRoot() {
		return root;
	}

	public void setRoot(NavTreeInfo root) {
		this.root = root;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public JInternalFrame getFrame() {
		return frame;
	}

	public void setFrame(JInternalFrame frame) {
		this.frame = frame;
	}

	public List<NavTreeInfo> getChildren() {
		return children;
	}

	public void removeChild(NavTreeInfo infoObj) {
		this.children.remove(infoObj);
	}

	public void setChildren(List<NavTreeInfo> children) {
		this.children = children;
	}

	public String toString() {
		return name;
	}

	public boolean isRoot() {
		return isRoot;
	}

	/**
	 * Sets the root flag, unlike the overload that sets the root reference.
	 */
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
}
