/*
 * Internal frame for editing a tree of saved sites, shown in a JTree beside a form of seven text
 * fields: groups sit under a root, and sites sit under groups. Selecting a site copies its values
 * into the form. Add, Apply and Remove read the form or the selection, change the rootItem tree in
 * place, rebuild the view with reloadSiteTree, then call manager.serialize. Open hands the
 * selected node to the manager and picks a chat or file frame from siteManType. The tree has to
 * exist before the layout and listeners are built, which is why reloadSiteTree runs early in the
 * constructor.
 */
package mibevia.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import mibevia.managers.ConnManager;
import mibevia.ui.domain.ObjectTreeModel;
import mibevia.ui.entities.ConnType;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.UserInfo;

public class SiteManager extends JInternalFrame {
	ConnManager manager;
	JTree tree;

	JLabel groupLabel;
	JLabel nameLabel;
	JLabel hostLabel;
	JLabel portLabel;
	JLabel usernameLabel;
	JLabel passwordLabel;
	JLabel nickNameLabel;

	JTextField groupField;
	JTextField nameField;
	JTextField hostField;
	JTextField portField;
	JTextField usernameField;
	JTextField passwordField;
	JTextField nickNameField;

	SiteInfo rootItem;
	/**
	 * Compared by value against ConnType.CHAT_SITE and FILE_SITE when Open is pressed; any other
	 * value makes Open do nothing.
	 */
	Integer siteManType;

	public SiteManager(final ConnManager parent, String title, Integer siteManType, final SiteInfo rootItem) {
		super(title, true, // resizable
				true, // closable
				true);// maximizable

		setPreferredSize(new Dimension(400, 400));
		this.siteManType = siteManType;
		this.manager = parent;
		this.rootItem = rootItem;

		if (parent != null) {
			Dimension parentSize = parent.getSize();
			Point p = parent.getLocation();
			// Offsets the frame by a quarter of the parent's size, e.g. a parent at (10, 20) sized
			// 800x600 places it at (210, 170).
			setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
		}

		// Creates the JTree now, because it is added to the layout and given a selection listener
		// below.
		this.reloadSiteTree();

		JButton createSite = new JButton("Add");
		JButton removeSite = new JButton("Remove");
		JButton applySite = new JButton("Apply");
		JButton openSite = new JButton("Open");

		JPanel formPanel = new JPanel(new SpringLayout());
		groupLabel = new JLabel("Group: ", JLabel.TRAILING);
		formPanel.add(groupLabel);
		groupField = new JTextField(10);
		groupField.setMinimumSize(new Dimension(200, 24));
		groupLabel.setLabelFor(groupField);
		formPanel.add(groupField);

		nameLabel = new JLabel("Name: ", JLabel.TRAILING);
		formPanel.add(nameLabel);
		nameField = new JTextField(10);
		nameField.setMinimumSize(new Dimension(200, 24));
		nameLabel.setLabelFor(nameField);
		formPanel.add(nameField);

		hostLabel = new JLabel("Host: ", JLabel.TRAILING);
		formPanel.add(hostLabel);
		hostField = new JTextField(10);
		hostField.setMinimumSize(new Dimension(200, 24));
		hostLabel.setLabelFor(hostField);
		formPanel.add(hostField);

		portLabel = new JLabel("Port: ", JLabel.TRAILING);
		formPanel.add(portLabel);
		portField = new JTextField(10);
		portField.setMinimumSize(new Dimension(200, 24));
		portLabel.setLabelFor(portField);
		formPanel.add(portField);

		usernameLabel = new JLabel("Username: ", JLabel.TRAILING);
		formPanel.add(usernameLabel);
		usernameField = new JTextField(10);
		usernameField.setMinimumSize(new Dimension(200, 24));
		usernameLabel.setLabelFor(usernameField);
		formPanel.add(usernameField);

		passwordLabel = new JLabel("Password: ", JLabel.TRAILING);
		formPanel.add(passwordLabel);
		passwordField = new JTextField(10);
		passwordField.setMinimumSize(new Dimension(200, 24));
		passwordLabel.setLabelFor(passwordField);
		formPanel.add(passwordField);

		nickNameLabel = new JLabel("Nick: ", JLabel.TRAILING);
		formPanel.add(nickNameLabel);
		nickNameField = new JTextField(10);
		nickNameField.setMinimumSize(new Dimension(200, 24));
		nickNameLabel.setLabelFor(nickNameField);
		formPanel.add(nickNameField);

		// The 7 rows and 2 columns must match the seven label and field pairs added above, in that
		// order.
		SpringUtilities.makeCompactGrid(formPanel, 7, 2, 6, 6, 6, 6);

		JPanel contentPanel2 = new JPanel();
		contentPanel2.setLayout(new BorderLayout());
		contentPanel2.add(formPanel, BorderLayout.NORTH);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(tree);
		contentPanel.add(contentPanel2, BorderLayout.EAST);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 3));

		buttonPanel.add(createSite);
		buttonPanel.add(removeSite);
		buttonPanel.add(applySite);
		buttonPanel.add(openSite);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(contentPanel);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel);

		createSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Looks the group up by the typed name; if none matches, a group with that name is
				// appended under the root, so addSite below finds it.
				SiteInfo group = rootItem.getGroupByName(groupField.getText());

				if (group == null) {
					group = rootItem.createGroup(groupField.getText());
				}

				// A port that is not a whole number makes parseInt throw here, before anything is
				// added. The nick text goes to both the user and the site.
				SiteInfo site = new SiteInfo(new UserInfo(usernameField.getText(), passwordField.getText(),
						nickNameField.getText(), "", Integer.parseInt(portField.getText()), false), groupField.getText(),
						nameField.getText(), nickNameField.getText(), hostField.getText(),
						Integer.parseInt(portField.getText()), false, false);

				rootItem.addSite(groupField.getText(), site);
				reloadSiteTree();
				manager.serialize();
			}
		});

		openSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Null when nothing is selected; root and group nodes are passed on as they are.
				SiteInfo nodeInfo = (SiteInfo) tree.getLastSelectedPathComponent();

				if (siteManType.equals(ConnType.CHAT_SITE)) {
					manager.addChatClientFrame(nodeInfo);
				} else if (siteManType.equals(ConnType.FILE_SITE)) {
					manager.addFileClientFrame(nodeInfo);
				}
			}
		});

		applySite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SiteInfo nodeInfo = (SiteInfo) tree.getLastSelectedPathComponent();

				// if not root or group, just set attributes
				if (nodeInfo != null && !nodeInfo.getIsRoot() && !nodeInfo.getIsGroup()) {
					// The form values are copied into the selected node in place. A node whose
					// group changes moves into the group named in the form, created if new; an old
					// group left empty goes, as on Remove.
					SiteInfo site = new SiteInfo(new UserInfo(usernameField.getText(), passwordField.getText(),
							nickNameField.getText(), "", Integer.parseInt(portField.getText()), false),
							groupField.getText(), nameField.getText(), nickNameField.getText(), hostField.getText(),
							Integer.parseInt(portField.getText()), false, false);

					// Same lookup or creation as Add, so moving a site to a new group name makes
					// that group first.
					SiteInfo group = rootItem.getGroupByName(groupField.getText());

					if (group == null) {
						group = rootItem.createGroup(groupField.getText());
					}

					// Must read the node's current groupName, before SetValues below overwrites it
					// with the form's group.
					SiteInfo oldGroup = rootItem.getGroupByName(nodeInfo.groupName);
					// Groups are compared by identity. For example, moving a site from Home to
					// Work when Home holds only this site drops the whole Home group, then appends
					// the node to Work.
					if (oldGroup != group) {
						if (oldGroup.getSites().size() == 1) {
							rootItem.removeSite(oldGroup);
						} else {
							oldGroup.removeSite(nodeInfo);
						}
						group.getSites().add(nodeInfo);
					}

					// Copies the form values into the existing node, so its place in its group
					// list and any references to it stay valid.
					nodeInfo.SetValues(site);

					reloadSiteTree();
				}

				// Runs even when the selection is not a site, so Apply with a group selected still
				// saves.
				manager.serialize();
			}
		});

		removeSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SiteInfo nodeInfo = (SiteInfo) tree.getLastSelectedPathComponent();

				// not root or group, so remove from group
				if (nodeInfo != null && !nodeInfo.isRoot && !nodeInfo.isGroup) {
					// The group is found by the name stored on the site itself.
					SiteInfo group = rootItem.getGroupByName(nodeInfo.groupName);

					// if group has only this item, remove the group and the site from tree
					if (group.getSites().size() == 1) {
						rootItem.removeSite(group);
					}
					// otherwise, remove only the site
					else {
						group.removeSite(nodeInfo);
					}

					reloadSiteTree();
					manager.serialize();
				}
			}
		});

		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Root and group selections leave the form unchanged, so a later Add uses whatever
				// was last shown.
				SiteInfo nodeInfo = (SiteInfo) tree.getLastSelectedPathComponent();

				if (nodeInfo == null) {
					return;
				}

				if (!nodeInfo.getIsRoot() && !nodeInfo.getIsGroup()) {
					groupField.setText(nodeInfo.getGroupName());
					nameField.setText(nodeInfo.getName());
					hostField.setText(nodeInfo.getHost());
					portField.setText(Integer.toString(nodeInfo.getPort()));
					usernameField.setText(nodeInfo.getUser().getUsername());
					passwordField.setText(nodeInfo.getUser().getPassword());
					nickNameField.setText(nodeInfo.getUser().getNickName());
				}
			}
		});

		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
		// Rebuilds the model once more after the frame is shown; the selection listener stays
		// because it is attached to the JTree, not to the model.
		this.reloadSiteTree();
	}

	/**
	 * The first call makes the JTree; later calls swap in a fresh ObjectTreeModel rooted at
	 * rootItem, so changes made directly on rootItem show up. The settings below are reapplied
	 * each time.
	 */
	void reloadSiteTree() {
		if (tree == null) {
			ObjectTreeModel model = new ObjectTreeModel();
			model.setRoot(rootItem);
			tree = new JTree(model);
		} else {
			ObjectTreeModel model = new ObjectTreeModel();
			model.setRoot(rootItem);
			tree.setModel(model);
		}

		tree.setEditable(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setShowsRootHandles(true);
	}
}
