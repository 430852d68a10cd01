/*
 * Presents a tree of NavTreeInfo nodes to a JTree, answering each question about a node from its
 * children list, with the root being whatever setRoot was last given.
 */
package mibevia.ui.domain;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import mibevia.ui.entities.NavTreeInfo;

public class NavTreeModel implements TreeModel {
	private EventListenerList listenerList = new EventListenerList();
	public NavTreeInfo root = null;

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	/**
	 * An index outside the children list makes List.get throw.
	 */
	public Object getChild(Object parent, int index) {
		NavTreeInfo ret = ((NavTreeInfo) parent).getChildren().get(index);

		return ret;
	}

	public int getChildCount(Object parent) {
		return ((NavTreeInfo) parent).getChildren().size();
	}

	/**
	 * Returns -1 when child is not among the parent's children, matched by equals.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return ((NavTreeInfo) parent).getChildren().indexOf(child);
	}

	public void setRoot(NavTreeInfo root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	/**
	 * A node with an empty children list is a leaf, so an empty group shows as a leaf.
	 */
	public boolean isLeaf(Object node) {
		if (((NavTreeInfo) node).getChildren().size() == 0)
			return true;

		return false;
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

}
