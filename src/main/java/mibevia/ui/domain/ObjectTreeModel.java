package mibevia.ui.domain;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import mibevia.ui.entities.SiteInfo;

/**
 * Tree model over SiteInfo nodes: the root, its groups and their sites. A plain site has no sites
 * list and is a leaf.
 */
public class ObjectTreeModel implements TreeModel {
	private EventListenerList listenerList = new EventListenerList();
	public SiteInfo root = null;

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public Object getChild(Object parent, int index) {
		return ((SiteInfo) parent).getSites().get(index);
	}

	public int getChildCount(Object parent) {
		if (((SiteInfo) parent).getSites() == null)
			return 0;

		return ((SiteInfo) parent).getSites().size();
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (((SiteInfo) parent).getSites() == null)
			return -1;

		return ((SiteInfo) parent).getSites().indexOf(child);
	}

	public void setRoot(SiteInfo root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		return ((SiteInfo) node).getSites() == null;
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * Edits are ignored; sites change through the site manager's form.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}
}
