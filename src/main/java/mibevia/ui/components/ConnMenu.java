/*
 * Builds the menu for one manager. It has an item that brings the manager to the front, connect
 * and disconnect items wired to actions the manager supplies, and a close item that runs the
 * manager's default close action. The labels and icons of the middle two items depend on the tier
 * type, and their enabled state mirrors the connection state read at construction.
 */
package mibevia.ui.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import mibevia.consts.EnvConst;
import mibevia.enums.TierType;
import mibevia.managers.AbstractManager;

public class ConnMenu extends JMenu {

	AbstractManager manager;

	JMenuItem openItem;
	JMenuItem connItem;
	JMenuItem disConnItem;
	JMenuItem closeClientItem;

	public ConnMenu(AbstractManager manager) {
		super(manager.getObjName());
		this.manager = manager;
		openItem = new JMenuItem("Open", new ImageIcon(EnvConst.IMG_PATH
				+ "application_form.png"));
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				manager.moveToFront();
			}
		});
		// Only the CLIENT and SERVER tiers create the connect and disconnect items; both tiers
		// bind them to the same two manager actions and differ only in label and icon.
		if (manager.getTierType() == TierType.CLIENT) {
			connItem = new JMenuItem("Connect", new ImageIcon(EnvConst.IMG_PATH
					+ "connect.png"));
			connItem.addActionListener(manager.getConnectionAction());

			disConnItem = new JMenuItem("Disconnect", new ImageIcon(
					EnvConst.IMG_PATH + "disconnect.png"));
			disConnItem.addActionListener(manager.getDisconnectAction());
		} else if (manager.getTierType() == TierType.SERVER) {
			connItem = new JMenuItem("Start", new ImageIcon(EnvConst.IMG_PATH
					+ "server_go.png"));
			connItem.addActionListener(manager.getConnectionAction());

			disConnItem = new JMenuItem("Stop", new ImageIcon(EnvConst.IMG_PATH
					+ "server_stop.png"));
			disConnItem.addActionListener(manager.getDisconnectAction());
		}

		closeClientItem = new JMenuItem("Close", new ImageIcon(
				EnvConst.IMG_PATH + "cancel.png"));
		closeClientItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				manager.doDefaultCloseAction();
			}
		});

		// disable items based on manager status
		if (manager.isConnected()) {
			// The connection state is read only once here; later connects or disconnects leave
			// these flags as they are unless a caller updates the items through the getters.
			connItem.setEnabled(false);
			disConnItem.setEnabled(true);
		} else {
			connItem.setEnabled(true);
			disConnItem.setEnabled(false);
		}

		this.add(openItem);
		this.add(connItem);
		this.add(disConnItem);
		this.add(closeClientItem);
	}

	public JMenuItem getConnItem() {
		return connItem;
	}

	public void setConnItem(JMenuItem connItem) {
		// Replacing the field does not swap the item already added to the menu, so the menu keeps
		// showing the old one.
		this.connItem = connItem;
	}

	public JMenuItem getDisConnItem() {
		return disConnItem;
	}

	public void setDisConnItem(JMenuItem disConnItem) {
		this.disConnItem = disConnItem;
	}
}
