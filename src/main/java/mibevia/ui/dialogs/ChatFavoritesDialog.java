/*
 * Shows a modal dialog for managing favorite chat rooms, each holding a room name, username and
 * password. Selecting an entry copies its values into the three text fields. Add, Apply and Remove
 * change the list passed in by the caller, rebuild the JList from it and ask the parent to
 * serialize it. Join opens a room tab through the chat manager using whatever the fields hold.
 * Because the dialog is modal and shown at the end of the constructor, the constructor returns
 * only after the dialog is closed.
 */
package mibevia.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mibevia.managers.ChatClientManager;
import mibevia.managers.ConnManager;
import mibevia.ui.entities.FavRoomInfo;
import mibevia.ui.entities.SiteInfo;

public class ChatFavoritesDialog extends JDialog {

	ConnManager parent;
	ChatClientManager manager;
	SiteInfo site;

	List<FavRoomInfo> favRooms;

	JLabel roomNameLabel;
	JTextField roomNameText;

	JLabel usernameLabel;
	JTextField usernameText;

	JLabel passswordLabel;
	JTextField passwordText;

	JButton joinButton;
	JButton addButton;
	JButton removeButton;
	JButton applyButton;

	JList favRoomListing;

	public ChatFavoritesDialog(final SiteInfo site, ConnManager parent,
			ChatClientManager cm, String title, List<FavRoomInfo> favRooms) {
		super(parent, title, true);
		this.parent = parent;
		manager = cm;
		this.favRooms = favRooms;

		// Offsets the dialog from the parent's top-left corner by a quarter of the parent's size:
		// a parent at (100, 50) sized 800 by 600 puts the dialog at (300, 200).
		if (parent != null) {
			Dimension parentSize = parent.getSize();
			Point p = parent.getLocation();
			setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
		}

		JPanel formPanel = new JPanel(new SpringLayout());

		roomNameLabel = new JLabel("Room Name: ", JLabel.TRAILING);
		formPanel.add(roomNameLabel);
		roomNameText = new JTextField(10);
		roomNameText.setMinimumSize(new Dimension(200, 24));
		roomNameLabel.setLabelFor(roomNameText);
		formPanel.add(roomNameText);

		usernameLabel = new JLabel("Username: ", JLabel.TRAILING);
		formPanel.add(usernameLabel);
		usernameText = new JTextField(10);
		usernameText.setMinimumSize(new Dimension(200, 24));
		usernameLabel.setLabelFor(usernameText);
		formPanel.add(usernameText);

		passswordLabel = new JLabel("Password: ", JLabel.TRAILING);
		formPanel.add(passswordLabel);
		passwordText = new JTextField(10);
		passwordText.setMinimumSize(new Dimension(200, 24));
		passswordLabel.setLabelFor(passwordText);
		formPanel.add(passwordText);

		// Lay out the panel. (SpringUtilities creates
		// rows x cols,x pad, y pad, x margin, y margin)
		SpringUtilities.makeCompactGrid(formPanel, 3, 2, 6, 6, 6, 6);

		addButton = new JButton("Add");
		removeButton = new JButton("Remove");
		joinButton = new JButton("Join");
		applyButton = new JButton("Apply");

		JPanel buttonPanel = new JPanel(new SpringLayout());
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(joinButton);
		buttonPanel.add(applyButton);
		// One row of four cells, holding the buttons in the order they were added.
		SpringUtilities.makeCompactGrid(buttonPanel, 1, 4, 6, 6, 6, 6);

		// The JList gets a snapshot array, not the list itself, so every change to favRooms below
		// is followed by setListData to make it visible.
		favRoomListing = new JList<>(favRooms.toArray());

		JPanel roomListPanel = new JPanel(new BorderLayout());
		roomListPanel.add(favRoomListing, BorderLayout.CENTER);

		JPanel inputPanel = new JPanel(new BorderLayout());
		inputPanel.add(formPanel, BorderLayout.NORTH);
		inputPanel.add(buttonPanel, BorderLayout.SOUTH);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(inputPanel, BorderLayout.NORTH);
		mainPanel.add(roomListPanel);
		getContentPane().add(mainPanel);

		// add listeners
		joinButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the field contents rather than the selected entry, so unsaved edits in the
				// fields are what get joined.
				manager.addRoomTab(roomNameText.getText(),
						usernameText.getText(), passwordText.getText(),
						site);
			}
		});

		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Edits the selected object in place; it is an element of favRooms, so the change
				// is what gets serialized.
				FavRoomInfo selroom = (FavRoomInfo) favRoomListing
						.getSelectedValue();
				if (selroom != null) {
					selroom.setUsername(usernameText.getText());
					selroom.setPassword(passwordText.getText());
					selroom.setRoomname(roomNameText.getText());
					// setListData installs a new model, which also clears the current selection.
					favRoomListing.setListData(favRooms.toArray());
					parent.serialize();
				}
			}
		});

		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A new entry is appended even if one with the same room name already exists.
				favRooms.add(new FavRoomInfo(roomNameText.getText(),
						usernameText.getText(), passwordText.getText()));
				favRoomListing.setListData(favRooms.toArray());
				parent.serialize();
				pack();
			}
		});

		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// With nothing selected the value is null, and the list is still rebuilt and
				// serialized.
				favRooms.remove(favRoomListing.getSelectedValue());

				favRoomListing.setListData(favRooms.toArray());
				parent.serialize();
			}
		});

		favRoomListing.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				// Skips the null value reported when the selection is cleared, for instance after
				// setListData.
				if (favRoomListing.getSelectedValue() != null) {
					FavRoomInfo selFavInfo = (FavRoomInfo) favRoomListing
							.getSelectedValue();
					roomNameText.setText(selFavInfo.getRoomname());
					usernameText.setText(selFavInfo.getUsername());
					passwordText.setText(selFavInfo.getPassword());
				}
			}
		});

		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (favRoomListing.getSelectedValue() != null) {
					// This second Apply listener finds the entry through the parent by the
					// selected entry's room name and overwrites that record; if the parent has
					// none by that name, nothing is changed or saved.
					FavRoomInfo selFavInfo = parent
							.getFavoriteRoomByName(((FavRoomInfo) favRoomListing
									.getSelectedValue()).getRoomname());
					if (selFavInfo != null) {
						selFavInfo.setRoomname(roomNameText.getText());
						selFavInfo.setUsername(usernameText.getText());
						selFavInfo.setPassword(passwordText.getText());
						favRoomListing.setListData(favRooms.toArray());
						parent.serialize();
					}
				}
			}
		});

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
}
