/*
 * Builds the room-settings dialog for one room, using rights, users and bans passed on to the
 * inherited user-server manager. Its only action is the toolbar's apply button. That button copies
 * the checked rights onto the selected user's credential. It then writes a ROOM_SETTINGS message
 * over the ChatClientManager's socket, carrying the topic text and a RoomInfoMsg of the credential
 * and ban lists. The general panel shows the name and topic, prefilled from the inherited server
 * resource. The connection hooks and the other panel factories do nothing or return null, and
 * isConnected always reports true.
 */
package mibevia.managers;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;

import mibevia.consts.EnvConst;
import mibevia.enums.ChatServerRight;
import mibevia.messages.ChannelMsg;
import mibevia.messages.RoomInfoMsg;
import mibevia.ui.dialogs.SpringUtilities;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;

public class ChatRoomUserManager extends AbstractUserServerManager {	
	ConnManager cm;
	ChatClientManager ccm;
	SecuredResource room;

	JLabel nameLabel;
	JLabel topicLabel;
	JTextField nameField;
	JTextField topicField;

	public ChatRoomUserManager(SecuredResource room, 
			ConnManager cm, ChatClientManager ccm, Map<String, Integer> _rights, List<UserCredential> _users, List<AddressBanInfo> _bans, SiteInfo _site) {
		super("Manage Room: " + room.getName(), room, cm, _site, _rights, _users, _bans, true);	

		setPreferredSize(new Dimension(600,600));

		this.cm = cm;
		this.ccm = ccm;
		this.room = room;
		// Stores _rights again after the superclass constructor has already received it.
		this.rights = _rights;

		// pack runs after setPreferredSize, so the dialog opens at 600x600.
		pack();
	}	

	@Override
	public JToolBar createToolbar() {
		JToolBar tb = new JToolBar();

		JButton apply = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "server_edit.png" ) );		
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg) {
				try {
					String selcred = (String)userSelect.getSelectedItem();

					if (userSelect.getSelectedIndex() >= 0) {
						UserCredential cred = server.getCredByName(selcred);						
						cred.setPermissions(makePermission(getCheckedRights()));
					}

					// The room is identified by room.getName(), and the topic field fills the
					// fourth slot. Text typed in nameField is not sent.
					byte[] message = new ChannelMsg(ChatServerRight.ROOM_SETTINGS, room.getName(), site.getNickname(), topicField.getText(),
							new RoomInfoMsg(credentials, bans).toString()).getBytes();  
					ByteBuffer buffer = ByteBuffer.wrap(message);
					ccm.getClient().write(buffer);

				} catch(Exception ex) {
					JOptionPane.showMessageDialog(null, "Room settings were not sent.");
				}
			}
		});
		tb.add(apply);

		return tb;
	}

	@Override
	public JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		JPanel formPanel = new JPanel(new SpringLayout());

		nameLabel = new JLabel("Room Name: ", JLabel.TRAILING);
		formPanel.add(nameLabel);
		nameField = new JTextField(10);		
		nameField.setMinimumSize(new Dimension(200, 24));
		nameLabel.setLabelFor(nameField);
		formPanel.add(nameField);		
		nameField.setText(server.getName());

		topicLabel = new JLabel("Room Topic: ", JLabel.TRAILING);
		formPanel.add(topicLabel);
		topicField = new JTextField(10);		
		topicField.setMinimumSize(new Dimension(200, 24));
		topicLabel.setLabelFor(topicField);
		formPanel.add(topicField);
		topicField.setText(server.getDescription());

		// Arranges the two label and field pairs in a 2x2 grid, with 6-pixel initial offsets and
		// 6-pixel padding.
		SpringUtilities.makeCompactGrid(formPanel, 2, 2, 6,6, 6, 6);


		c.gridx= 0;
		c.gridy= 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		generalPanel.add(formPanel, c);

		c.gridx= 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// This empty filler panel has weighty 1.0, so it takes all the extra height and keeps the
		// form at the top.
		generalPanel.add(new JPanel(), c);

		return generalPanel;
	}

	/**
	 * Returns no listener because the dialog reuses the ChatClientManager's channel instead of
	 * opening its own.
	 */
	@Override
	public ActionListener getConnectionAction() {
		return null;
	}

	@Override
	public void handleDisconnect() {

	}

	@Override
	public void handleBanDisconnect() {

	}

	@Override
	public ActionListener getDisconnectAction() {
		return null;
	}

	@Override
	public boolean isConnected() {
		// Always true, since the dialog's state follows the owning chat connection.
		return true;
	}

	@Override
	public JPanel createActivityPane() {
		return null;
	}
	@Override
	public JPanel createSearchPane() {
		return null;
	}

	@Override
	public void refreshUserListings() {

	}

	@Override
	public void refreshResourceList(String selname) {

	}

	@Override
	public JPanel createRoomsPanel() {
		return null;
	}
}
