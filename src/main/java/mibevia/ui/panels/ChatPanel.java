/*
 * Builds the tab's widgets once in the constructor and afterwards changes only through calls from
 * outside: ChatClientWorker feeds it lines, members and file marks as server messages arrive,
 * while the tab's own listeners write CHAT and GET_USER_AD messages straight to the chat client's
 * channel. A right-click stores its point and sends a request; the popup is shown later, when the
 * reply comes, at that stored point. fileUsers sits beside the list model and is only read by the
 * renderer, so a mark changes the text shown but never the model's values.
 */
package mibevia.ui.panels;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import mibevia.enums.ChatServerRight;
import mibevia.enums.ChatUserType;
import mibevia.managers.ChatClientManager;
import mibevia.managers.ConnManager;
import mibevia.messages.ChannelMsg;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.UserCredential;

/**
 * One room tab: the conversation, the room's members (file users marked) and a line to send.
 * Right-clicking a member asks the server for that member's items.
 */
public class ChatPanel extends JPanel {
	String roomname;
	SiteInfo site;
	UserCredential cred;
	ConnManager cm;
	ChatClientManager ccm;

	JTextArea conversation;
	DefaultListModel<String> members = new DefaultListModel<String>();
	JList<String> memberList;
	/**
	 * Nicknames shown with " (file)"; setMemberType fills it and removeMember clears the entry.
	 */
	Set<String> fileUsers = new HashSet<String>();
	/**
	 * Point of the last right-click on a member, kept because the popup for it only arrives with
	 * the server's reply.
	 */
	Point lastClick = new Point();
	JTextField outText;
	JButton sendButton;

	public ChatPanel(String roomname, SiteInfo site, UserCredential cred, ConnManager cm, ChatClientManager ccm) {
		super(new BorderLayout());
		this.roomname = roomname;
		this.site = site;
		this.cred = cred;
		this.cm = cm;
		this.ccm = ccm;

		conversation = new JTextArea();
		conversation.setEditable(false);
		conversation.setLineWrap(true);

		memberList = new JList<String>(members);
		memberList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The model keeps the plain nickname; only the displayed text gets the suffix,
				// e.g. "ben" in fileUsers renders as "ben (file)". Passing the text to super keeps
				// the usual selection colours.
				String text = fileUsers.contains(value) ? value + " (file)" : (String) value;
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		memberList.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!SwingUtilities.isRightMouseButton(e))
					return;
				// locationToIndex gives -1 for an empty list; for a point below the last cell it
				// gives the nearest cell, so that member is asked about.
				int idx = memberList.locationToIndex(e.getPoint());
				if (idx >= 0) {
					memberList.setSelectedIndex(idx);
					lastClick = e.getPoint();
					// The request names the clicked member and this user's nickname; the reply
					// reaches ChatClientWorker as GET_USER_AD and comes back here through
					// showMemberItems.
					send(new ChannelMsg(ChatServerRight.GET_USER_AD, roomname, members.get(idx), getNickName(), ""));
				}
			}
		});

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(conversation), new JScrollPane(memberList));
		// Gives 80% of any extra width to the conversation and 20% to the member list.
		split.setResizeWeight(0.8);
		add(split);

		outText = new JTextField();
		sendButton = new JButton("Send");
		ActionListener sendAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The line is not added to the conversation here; it appears when the CHAT message
				// for this room comes back through ChatClientWorker. Empty text is sent as well.
				send(new ChannelMsg(ChatServerRight.CHAT, roomname, getNickName(), getNickName(), outText.getText()));
				// Cleared even when the write fails, since send only prints the error.
				outText.setText("");
			}
		};
		outText.addActionListener(sendAction);
		sendButton.addActionListener(sendAction);
		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(outText);
		outPanel.add(sendButton, BorderLayout.EAST);
		add(outPanel, BorderLayout.SOUTH);
	}

	/**
	 * ChatClientWorker finds a tab by comparing this value with the room name in each message, so
	 * it must stay the room name.
	 */
	@Override
	public String getName() {
		return roomname;
	}

	public void addLine(String line) {
		conversation.append(line + "\n");
	}

	public void addMember(String nickname) {
		// Repeated JOIN_ROOM messages for the same nickname leave a single entry.
		if (!members.contains(nickname))
			members.addElement(nickname);
	}

	public void removeMember(String nickname) {
		members.removeElement(nickname);
		// Also drops the file mark, so a member who leaves and joins again starts unmarked.
		fileUsers.remove(nickname);
	}

	public void setMemberType(String nickname, int userType) {
		if (userType == ChatUserType.FILE)
			fileUsers.add(nickname);
		else
			fileUsers.remove(nickname);
		// The list model is unchanged, so the list is repainted to show the new text.
		memberList.repaint();
	}

	/**
	 * Shows the member's items where the member was last right-clicked.
	 */
	public void showMemberItems(JPopupMenu menu) {
		// When the tab is not on screen, e.g. another room tab is selected, the menu is not shown
		// at all.
		if (memberList.isShowing())
			menu.show(memberList, lastClick.x, lastClick.y);
	}

	String getNickName() {
		return site.getUser().getNickName();
	}

	void send(ChannelMsg message) {
		try {
			// Any IOException from the write is only printed; the caller is not told.
			ccm.getClient().write(ByteBuffer.wrap(message.getBytes()));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
