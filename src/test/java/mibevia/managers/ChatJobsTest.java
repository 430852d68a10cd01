/*
 * Runs the chat jobs end to end inside one program: each test gets a fresh ConnManager and a chat
 * server started on a free local port, then opens chat clients against it and works them through
 * their buttons, fields and menus. edt runs a step on the event thread and returns its value;
 * results that depend on a server reply are polled with waitFor. Clicks whose outcome is a dialog
 * or message box are made with later and read back with dialog or message. stopAll stops every
 * connected client and server manager and disposes the program after each test.
 */
package mibevia.managers;

import static mibevia.managers.Gui.click;
import static mibevia.managers.Gui.dialog;
import static mibevia.managers.Gui.edt;
import static mibevia.managers.Gui.find;
import static mibevia.managers.Gui.findAll;
import static mibevia.managers.Gui.later;
import static mibevia.managers.Gui.message;
import static mibevia.managers.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mibevia.consts.EnvConst;
import mibevia.enums.ChatServerRight;
import mibevia.enums.NavType;
import mibevia.managers.components.TabItemRenderer;
import mibevia.messages.ChannelMsg;
import mibevia.messages.CredentialMsg;
import mibevia.ui.entities.ConnType;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.panels.ChatPanel;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;

/**
 * Chat jobs J5 to J17: a chat server of the program on a free port of 127.0.0.1 and its chat
 * clients, driven by the calls their buttons and menus make.
 */
class ChatJobsTest {
	ConnManager cm;
	ChatUserServerManager server;
	int port;

	@BeforeEach
	void startServer() {
		cm = Gui.newProgram();
		port = Gui.freePort();
		server = newChatServer(port);
		// Returns only once the server worker reports connected, so a test can connect a client
		// straight away.
		startServer(server);
	}

	@AfterEach
	void stopAll() {
		edt(() -> {
			// A copy is walked so the loop is not affected if stopping a client changes
			// cm.chatClients.
			for (ChatClientManager ccm : new ArrayList<ChatClientManager>(cm.chatClients)) {
				if (ccm.isConnected())
					((JButton) ccm.stopItem).doClick();
			}
			for (AbstractManager man : cm.connStatuses.keySet()) {
				// Only server managers still connected are disconnected; clients were stopped
				// above.
				if (man instanceof AbstractServerManager && man.isConnected())
					man.handleDisconnect();
			}
			cm.dispose();
		});
	}

	ChatUserServerManager newChatServer(int port) {
		return Gui.chatServer(cm, port);
	}

	void startServer(ChatUserServerManager manager) {
		edt(() -> ((JButton) manager.startItem).doClick());
		waitFor("server started", () -> manager.serverWorker.isConnected);
	}

	/** Ticks the given rights of a server user and applies them. */
	void setRights(AbstractServerManager manager, String username, String... rights) {
		edt(() -> {
			// The rights panel applies to the user selected here, so the selection has to come
			// before the boxes are ticked.
			manager.userSelect.setSelectedItem(username);
			for (JCheckBox box : manager.rightChks.values())
				box.setSelected(Arrays.asList(rights).contains(box.getText()));
			// The apply button has no text; it is found as the empty-text button that is neither
			// the start nor the stop item.
			find(manager.getContentPane(), JButton.class, b -> b.getText().isEmpty() && b != manager.startItem
					&& b != manager.stopItem).doClick();
		});
	}

	ChatClientManager openClient(String nick, String user, String password) {
		return edt(() -> {
			// The newest client frame is the last entry of cm.chatClients.
			cm.addChatClientFrame(Gui.site(nick + " site", port, user, password, nick));
			return cm.chatClients.get(cm.chatClients.size() - 1);
		});
	}

	ChatClientManager connect(String nick) {
		ChatClientManager ccm = openClient(nick, "Guest", "Guest");
		edt(() -> ((JButton) ccm.startItem).doClick());
		// Asserted without a wait: the connection is expected to be up as soon as the click
		// returns.
		assertTrue(edt(() -> ccm.isConnected()));
		return ccm;
	}

	ChatPanel join(ChatClientManager ccm, String room, String user, String password) {
		// user and password are the room's credentials, not the login's; the new tab is the last
		// of ccm.rooms.
		edt(() -> ccm.addRoomTab(room, user, password, ccm.getSite()));
		ChatPanel panel = edt(() -> ccm.rooms.get(ccm.rooms.size() - 1));
		// The own nickname shows only after the server's JOIN_ROOM reply comes back, hence the
		// wait.
		waitFor(ccm.getSite().getNickname() + " in " + room, () -> members(panel).contains(ccm.getSite().getNickname()));
		return panel;
	}

	static List<String> members(ChatPanel panel) {
		ListModel<?> model = find(panel, JList.class).getModel();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < model.getSize(); i++)
			names.add(String.valueOf(model.getElementAt(i)));
		return names;
	}

	static String shownMember(ChatPanel panel, String nick) {
		JList list = find(panel, JList.class);
		int idx = members(panel).indexOf(nick);
		// Renders the cell to read what the user sees, which includes the " (file)" mark that the
		// model lacks.
		Component cell = list.getCellRenderer().getListCellRendererComponent(list, nick, idx, false, false);
		return ((javax.swing.JLabel) cell).getText();
	}

	static String conversation(ChatPanel panel) {
		return find(panel, JTextArea.class).getText();
	}

	void send(ChatPanel panel, String line) {
		edt(() -> {
			find(panel, JTextField.class).setText(line);
			find(panel, JButton.class, b -> "Send".equals(b.getText())).doClick();
		});
	}

	ChatRoomUserManager roomManager(int count) {
		// count is 1-based: roomManager(2) waits for a second room manager window and returns it.
		waitFor("room manager", () -> roomManagers().size() >= count);
		return edt(() -> roomManagers().get(count - 1));
	}

	List<ChatRoomUserManager> roomManagers() {
		List<ChatRoomUserManager> found = new ArrayList<ChatRoomUserManager>();
		// Walks cm.popups in its own order, so the count-th manager found is the count-th one
		// listed there.
		for (Object frame : cm.popups)
			if (frame instanceof ChatRoomUserManager)
				found.add((ChatRoomUserManager) frame);
		return found;
	}

	/** Right-clicks a member and returns the texts of the menu that comes back. */
	JPopupMenu memberItems(ChatPanel panel, String nick) {
		edt(() -> {
			// Old popups are hidden first, so shownPopup cannot return a menu from an earlier
			// right-click.
			for (Window w : Window.getWindows())
				for (JPopupMenu old : findAll(w, JPopupMenu.class))
					old.setVisible(false);
			JList list = find(panel, JList.class);
			Point at = list.indexToLocation(members(panel).indexOf(nick));
			// A synthetic right-button press 2 pixels inside the member's cell goes through
			// ChatPanel's listener like a real click.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, at.x + 2, at.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		// The menu comes from the server's reply to GET_USER_AD, so its showing is polled.
		waitFor("member items", () -> shownPopup() != null);
		return edt(() -> shownPopup());
	}

	static JPopupMenu shownPopup() {
		for (Window w : Window.getWindows())
			for (JPopupMenu menu : findAll(w, JPopupMenu.class))
				if (menu.isShowing())
					return menu;
		return null;
	}

	static List<String> texts(JPopupMenu menu) {
		List<String> texts = new ArrayList<String>();
		for (JMenuItem item : findAll(menu, JMenuItem.class))
			texts.add(item.getText());
		return texts;
	}

	static void choose(JPopupMenu menu, String text) {
		// Matches by prefix, so "File server" picks the advert entry whatever host, port and user
		// follow.
		edt(() -> find(menu, JMenuItem.class, i -> i.getText().startsWith(text)).doClick());
	}

	@Test
	void j05ConfigureServerKeptAcrossRestart() {
		edt(() -> {
			server.nameField.setText("Lobby");
			server.usernameField.setText("bob");
			server.passwordField.setText("pw");
			server.addCred.doClick();
		});
		setRights(server, "bob", "Connect", "Join Room", "Chat");
		edt(() -> {
			server.usernameField.setText("carol");
			server.passwordField.setText("pw");
			server.addCred.doClick();
			server.removeCred.doClick();
		});

		// A second program instance, whose chat server list must hold what the first one kept.
		ConnManager reread = Gui.startProgram();
		SecuredResource saved = reread.chatServers.get(0);
		assertEquals("Lobby", saved.getName());
		assertEquals(port, saved.getPort());
		assertEquals(Arrays.asList("Guest", "bob"), edt(() -> ((ChatUserServerManager) reread.navMenus
				.get(NavType.CHAT_SERVER).get(0)).getUsernames()));
		// The saved permissions must equal exactly the OR of the three ticked rights.
		assertEquals(ChatServerRight.CONNECT | ChatServerRight.JOIN_ROOM | ChatServerRight.CHAT,
				saved.getCredByName("bob").getPermissions().intValue());
		edt(() -> reread.dispose());
	}

	@Test
	void j05AppliedUserCanBeRemoved() {
		edt(() -> {
			server.usernameField.setText("dave");
			server.passwordField.setText("pw");
			server.addCred.doClick();
		});
		setRights(server, "dave", "Connect", "Join Room");
		edt(() -> server.removeCred.doClick());

		assertEquals(Arrays.asList("Guest"), edt(() -> server.getUsernames()));
		ChatClientManager ccm = openClient("dave", "dave", "pw");
		later(() -> ((JButton) ccm.startItem).doClick());
		assertEquals("Invalid Credentials", message());
	}

	@Test
	void j06StartStopAndPortInUse() {
		edt(() -> ((JButton) server.stopItem).doClick());
		ChatClientManager ccm = openClient("ann", "Guest", "Guest");
		later(() -> ((JButton) ccm.startItem).doClick());
		assertEquals("Problem Connecting", message());

		startServer(server);
		edt(() -> ((JButton) ccm.startItem).doClick());
		assertTrue(edt(() -> ccm.isConnected()));

		ChatUserServerManager second = newChatServer(port);
		edt(() -> ((JButton) second.startItem).doClick());
		assertEquals("Error starting server!", message());
	}

	@Test
	void j07ActivityAndBans() {
		ChatClientManager ann = connect("ann");
		join(ann, "lobby", "ann", "pw");
		ChatClientManager ben = connect("ben");
		connect("cy");
		// Three logged-in users give three activity rows; stopping one leaves two.
		waitFor("three users listed", () -> server.activityTable.getRowCount() == 3);
		edt(() -> ((JButton) ben.stopItem).doClick());
		waitFor("ben gone", () -> server.activityTable.getRowCount() == 2);
		assertEquals(Arrays.asList("Guest", "ann", "127.0.0.1", "lobby", "cy"), edt(() -> Arrays.asList(
				server.activityModel.getValueAt(0, 0), server.activityModel.getValueAt(0, 1),
				server.activityModel.getValueAt(0, 2), server.activityModel.getValueAt(0, 3),
				server.activityModel.getValueAt(1, 1))));

		edt(() -> {
			server.activityTable.setRowSelectionInterval(0, 0);
			find(server.activityContextMenu, JMenuItem.class, i -> i.getText().equals("Add to Ban")).doClick();
		});
		waitFor("banned users dropped", () -> server.activityTable.getRowCount() == 0);
		assertEquals("127.0.0.1", edt(() -> server.bansTable.getValueAt(0, 0)));
		ChatClientManager refused = openClient("cid", "Guest", "Guest");
		later(() -> ((JButton) refused.startItem).doClick());
		// A new client from the banned address is refused until the ban row is removed below.
		assertEquals("Problem Connecting", message());

		edt(() -> {
			server.bansTable.setRowSelectionInterval(0, 0);
			server.removeBan.doClick();
			((JButton) refused.startItem).doClick();
		});
		assertTrue(edt(() -> refused.isConnected()));
	}

	@Test
	void banFromActivityDropsOnlyTheBannedUser() {
		SiteInfo catSite = Gui.awaySite("cat site", port, "Guest", "Guest", "cat");
		ChatClientManager cat = edt(() -> {
			cm.addChatClientFrame(catSite);
			ChatClientManager c = cm.chatClients.get(cm.chatClients.size() - 1);
			((JButton) c.startItem).doClick();
			return c;
		});
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		join(cat, "lobby", "Guest", "Guest");
		ChatPanel benRoom = join(ben, "lobby", "Guest", "Guest");
		send(annRoom, "before");
		waitFor("ben hears ann", () -> conversation(benRoom).contains("ann: before"));

		edt(() -> {
			server.activityTable.setRowSelectionInterval(0, 0);
			assertEquals("cat", server.activityModel.getValueAt(0, 1));
			find(server.activityContextMenu, JMenuItem.class, i -> i.getText().equals("Add to Ban")).doClick();
		});
		// Only cat's row goes, two rows stay, and ann's later line still reaches ben.
		waitFor("cat dropped", () -> server.activityTable.getRowCount() == 2);
		send(annRoom, "after");
		waitFor("ben still hears ann", () -> conversation(benRoom).contains("ann: after"));
	}

	@Test
	void aClosedClientWindowLeavesItsRooms() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		join(ben, "lobby", "Guest", "Guest");
		waitFor("ben listed", () -> members(annRoom).contains("ben"));

		// Closing the client window must take ben out of the room for the other members.
		edt(() -> ben.doDefaultCloseAction());
		waitFor("ben gone from ann's room", () -> members(annRoom).equals(Arrays.asList("ann")));
	}

	@Test
	void j08RemoveRoomKicksItsUsers() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		join(ann, "lobby", "ann", "pw");
		join(ben, "lobby", "Guest", "Guest");
		// The rooms table shows the room with its user count, here 2.
		assertEquals(Arrays.asList("lobby", 2), edt(() -> Arrays.asList(server.roomsTable.getValueAt(0, 0),
				server.roomsTable.getValueAt(0, 1))));

		edt(() -> {
			server.roomsTable.setRowSelectionInterval(0, 0);
			find(server.roomsContextMenu, JMenuItem.class, i -> i.getText().equals("Remove Room")).doClick();
		});
		// Removing the room closes the tab in every client in it and the server no longer finds it
		// by name.
		waitFor("tabs closed", () -> ann.tabbedPane.getTabCount() == 0 && ben.tabbedPane.getTabCount() == 0);
		assertEquals(0, edt(() -> server.roomsTable.getRowCount()));
		assertNull(server.server.getSrvrResourceByName("lobby"));
	}

	@Test
	void j09RefusedLoginsSayWhy() {
		ChatClientManager ann = connect("ann");

		ChatClientManager wrongPassword = openClient("bea", "Guest", "nope");
		later(() -> ((JButton) wrongPassword.startItem).doClick());
		assertEquals("Invalid Credentials", message());

		ChatClientManager sameNick = openClient("ann", "Guest", "Guest");
		later(() -> ((JButton) sameNick.startItem).doClick());
		assertEquals("Nickname already in use.", message());

		int filePort = newFileServerWithUser();
		FileResourceServerManager files = edt(() -> (FileResourceServerManager) cm.navMenus.get(NavType.FILE_SERVER).get(0));
		edt(() -> ((JButton) files.startItem).doClick());
		waitFor("file server started", () -> files.serverWorker != null && files.serverWorker.isConnected);
		ChatClientManager wrongService = edt(() -> {
			// Pointed at the file server's port, so the server answers with the service-type
			// message.
			cm.addChatClientFrame(Gui.site("files", filePort, "Guest", "Guest", "cat"));
			return cm.chatClients.get(cm.chatClients.size() - 1);
		});
		later(() -> ((JButton) wrongService.startItem).doClick());
		assertEquals("Incorrect LilyadChat Service Type", message());

		// After the refused attempts, ann can still stop and reconnect.
		edt(() -> ((JButton) ann.stopItem).doClick());
		assertFalse(edt(() -> ann.isConnected()));
		edt(() -> ((JButton) ann.startItem).doClick());
		assertTrue(edt(() -> ann.isConnected()));
	}

	@Test
	void j09WrongVersionIsRefused() throws Exception {
		try (Socket raw = new Socket("127.0.0.1", port)) {
			// A login whose first field is "0.9" instead of EnvConst.LPDC_VERSION.
			raw.getOutputStream().write(("0.9:" + ConnType.CHAT_SITE + ":Guest:Guest:old").getBytes());
			byte[] reply = new byte[7];
			int n = raw.getInputStream().read(reply);
			// The whole reply must be "1"; an accepted login gets '0' as its first byte, as the
			// last test checks.
			assertEquals("1", new String(reply, 0, n));
		}
	}

	@Test
	void j10JoinThroughFavoritesAndSearch() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		later(() -> ann.favoritesBtn.doClick());
		JDialog favorites = dialog("Favorites");
		edt(() -> {
			List<JTextField> fields = findAll(favorites, JTextField.class);
			fields.get(0).setText("lobby");
			fields.get(1).setText("ann");
			fields.get(2).setText("secret");
		});
		click(favorites, "Join");
		Gui.close(favorites);
		ChatPanel annRoom = edt(() -> ann.rooms.get(0));
		waitFor("ann listed", () -> members(annRoom).contains("ann"));
		UserCredential owner = ((SecuredResource) server.server.getSrvrResourceByName("lobby")).getPrinicipal();
		assertEquals("ann:secret", owner.getUsername() + ":" + owner.getPassword());

		JDialog search = searchRooms(ben, "lob", "0", "5", false);
		JTable results = find(search, JTable.class);
		waitFor("lobby found", () -> results.getRowCount() == 1);
		edt(() -> {
			results.setRowSelectionInterval(0, 0);
			// A double click on the selected result row joins that room.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					5, 5, 2, false, MouseEvent.BUTTON1));
		});
		Gui.close(search);
		ChatPanel benRoom = edt(() -> ben.rooms.get(0));
		// Each member list must hold both nicknames.
		waitFor("both listed to both", () -> members(annRoom).containsAll(Arrays.asList("ann", "ben"))
				&& members(benRoom).containsAll(Arrays.asList("ann", "ben")));
	}

	JDialog searchRooms(ChatClientManager ccm, String text, String min, String max, boolean topic) {
		later(() -> find(ccm, JButton.class, b -> "Search".equals(b.getText())).doClick());
		JDialog search = dialog("Search Rooms In");
		edt(() -> {
			// The name field is the text field that is not a combo box's editor.
			find(search, JTextField.class, f -> !(f.getParent() instanceof JComboBox)).setText(text);
			// typed into the boxes, as a user does, without Enter
			List<JComboBox> bounds = findAll(search, JComboBox.class);
			((JTextField) bounds.get(0).getEditor().getEditorComponent()).setText(min);
			((JTextField) bounds.get(1).getEditor().getEditorComponent()).setText(max);
			find(search, JCheckBox.class).setSelected(topic);
			find(search, JButton.class, b -> "Search".equals(b.getText())).doClick();
		});
		return search;
	}

	@Test
	void j11LinesReachEveryMember() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		ChatPanel benRoom = join(ben, "lobby", "Guest", "Guest");
		send(annRoom, "hello ben");
		send(benRoom, "hi ann");
		send(annRoom, "how are you?");
		send(benRoom, "fine: thanks");
		String all = "ann: hello ben\nben: hi ann\nann: how are you?\nben: fine: thanks\n";
		waitFor("four lines", () -> conversation(annRoom).equals(all) && conversation(benRoom).equals(all));
	}

	@Test
	void j12LeaveWithTheTabsX() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		join(ben, "lobby", "Guest", "Guest");
		waitFor("ben listed", () -> members(annRoom).contains("ben"));

		// The "x" on ben's tab leaves the room: the tab and its ChatPanel go, and ann's list drops
		// ben.
		click(ben.tabbedPane, "x");
		waitFor("ben's tab closed", () -> ben.tabbedPane.getTabCount() == 0 && ben.rooms.isEmpty());
		waitFor("ben gone from ann's room", () -> members(annRoom).equals(Arrays.asList("ann")));
	}

	@Test
	void theXOfAnUnselectedTabLeavesItsOwnRoom() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		join(ann, "lobby", "ann", "pw");
		join(ann, "side", "ann", "pw");
		ChatPanel benLobby = join(ben, "lobby", "Guest", "Guest");
		ChatPanel benSide = join(ben, "side", "Guest", "Guest");
		waitFor("ann listed", () -> members(benLobby).contains("ann") && members(benSide).contains("ann"));

		edt(() -> {
			ann.tabbedPane.setSelectedIndex(1);
			find(find(ann.tabbedPane, TabItemRenderer.class, t -> t.getName().equals("lobby")), JButton.class).doClick();
		});
		waitFor("ann gone from lobby", () -> members(benLobby).equals(Arrays.asList("ben")));
		assertEquals(Arrays.asList("side"), edt(() -> Arrays.asList(ann.tabbedPane.getTitleAt(0))));
		assertEquals(1, edt(() -> ann.tabbedPane.getTabCount()));
		assertTrue(edt(() -> members(benSide)).contains("ann"));
	}

	@Test
	void j13SearchByNameTopicAndUserCount() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		join(ann, "music", "ann", "pw");
		join(ben, "music", "Guest", "Guest");
		join(ann, "films", "ann", "pw");

		JDialog search = searchRooms(ben, "mus", "0", "9", false);
		JTable results = find(search, JTable.class);
		waitFor("music found", () -> results.getRowCount() == 1);
		assertEquals(Arrays.asList("music", "Default Room Topic", 2), edt(() -> Arrays.asList(
				results.getValueAt(0, 0), results.getValueAt(0, 1), results.getValueAt(0, 2))));
		Gui.close(search);

		search = searchRooms(ben, "Default", "0", "9", true);
		JTable byTopic = find(search, JTable.class);
		waitFor("both by topic", () -> byTopic.getRowCount() == 2);
		Gui.close(search);

		search = searchRooms(ben, "", "2", "9", false);
		JTable byCount = find(search, JTable.class);
		waitFor("only the room with two users", () -> byCount.getRowCount() == 1 && "music".equals(byCount.getValueAt(0, 0)));
		Gui.close(search);

		later(() -> find(ben, JButton.class, b -> "Search".equals(b.getText())).doClick());
		JDialog empty = dialog("Search Rooms In");
		edt(() -> ((JTextField) findAll(empty, JComboBox.class).get(0).getEditor().getEditorComponent()).setText(""));
		later(() -> find(empty, JButton.class, b -> "Search".equals(b.getText())).doClick());
		// An empty minimum field gives this message instead of a search.
		assertEquals("Min and max users must be numbers.", message());
	}

	@Test
	void j15ManageRoomKeepsSettings() {
		ChatClientManager ann = connect("ann");
		join(ann, "lobby", "ann", "pw");
		ChatRoomUserManager made = roomManager(1);
		assertEquals("Default Room Topic", edt(() -> made.topicField.getText()));

		edt(() -> {
			made.topicField.setText("Jazz only");
			made.usernameField.setText("dj");
			made.passwordField.setText("mix");
			made.addCred.doClick();
			for (JCheckBox box : made.rightChks.values())
				box.setSelected(box.getText().equals("Chat") || box.getText().equals("Join Room"));
			made.ipAddrText.setText("10.1.2.3");
			// The reason contains ':' and must come back unchanged.
			made.reasonText.setText("spam: links");
			made.addBan.doClick();
			// The apply button is the only button with empty text in the manager.
			find(made.getContentPane(), JButton.class, b -> b.getText().isEmpty()).doClick();
		});

		SecuredResource room = (SecuredResource) server.server.getSrvrResourceByName("lobby");
		waitFor("settings kept", () -> "Jazz only".equals(room.getDescription()) && room.getCredByName("dj") != null);
		edt(() -> ann.manageRoomBtn.doClick());
		ChatRoomUserManager again = roomManager(2);
		assertEquals("Jazz only", edt(() -> again.topicField.getText()));
		// dj's rights must be the OR of the two ticked boxes.
		assertEquals(ChatServerRight.CHAT | ChatServerRight.JOIN_ROOM,
				edt(() -> again.server.getCredByName("dj").getPermissions().intValue()));
		assertEquals(Arrays.asList("10.1.2.3", "spam: links"),
				edt(() -> Arrays.asList(again.bansTable.getValueAt(0, 0), again.bansTable.getValueAt(0, 1))));

		edt(() -> ((JButton) ann.stopItem).doClick());
		later(() -> find(again.getContentPane(), JButton.class, b -> b.getText().isEmpty()).doClick());
		// Applying after the client is stopped gives this message.
		assertEquals("Room settings were not sent.", message());
	}

	void advertise(ChatClientManager ccm) {
		// Adds one advert with the dialog's defaults and submits it.
		later(() -> ccm.advertBtn.doClick());
		JDialog adverts = dialog("File Advertisement");
		click(adverts, "Add");
		click(adverts, "Submit");
		Gui.close(adverts);
	}

	/**
	 * Only creates a file server on a free port; j09 starts it itself, the advert tests do not.
	 */
	int newFileServerWithUser() {
		int filePort = Gui.freePort();
		Gui.fileServer(cm, filePort);
		return filePort;
	}

	@Test
	void j16AdvertMarksTheSenderAsFileUser() {
		int filePort = newFileServerWithUser();
		edt(() -> {
			FileResourceServerManager files = (FileResourceServerManager) cm.navMenus.get(NavType.FILE_SERVER).get(0);
			files.usernameField.setText("gina");
			files.passwordField.setText("gpw");
			files.addCred.doClick();
		});
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		join(ben, "lobby", "Guest", "Guest");
		waitFor("ben listed", () -> members(annRoom).contains("ben"));

		later(() -> ben.advertBtn.doClick());
		JDialog adverts = dialog("File Advertisement");
		JList ads = find(adverts, JList.class);
		click(adverts, "Add");
		edt(() -> {
			findAll(adverts, JComboBox.class).get(1).setSelectedItem("gina");
			ads.setSelectedIndex(0);
		});
		click(adverts, "Apply");
		click(adverts, "Add");
		edt(() -> ads.setSelectedIndex(1));
		click(adverts, "Remove");
		assertEquals(1, edt(() -> ads.getModel().getSize()));
		click(adverts, "Submit");
		Gui.close(adverts);

		waitFor("ben marked", () -> shownMember(annRoom, "ben").equals("ben (file)"));
		assertEquals("ann", edt(() -> shownMember(annRoom, "ann")));
		SecuredResource room = (SecuredResource) server.server.getSrvrResourceByName("lobby");
		// The server keeps ben's advert for lobby in AdvertItem's form: type, username, password,
		// host and port joined by ':'.
		assertEquals("3:gina:gpw:127.0.0.1:" + filePort, room.getUserInfoByName("ben").getAdByName("lobby").get(0).toString());
	}

	@Test
	void j17KickAndAdvertFromAMembersItems() {
		// Guest is given every right listed, Kick and Ban included, so ann's member items offer
		// them.
		setRights(server, "Guest", "Connect", "Create Room", "Join Room", "Chat", "File", "Set File", "Kick", "Ban");
		int filePort = newFileServerWithUser();
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		join(ben, "lobby", "Guest", "Guest");
		advertise(ben);
		waitFor("ben marked", () -> shownMember(annRoom, "ben").equals("ben (file)"));

		JPopupMenu items = memberItems(annRoom, "ben");
		List<String> texts = edt(() -> texts(items));
		assertTrue(texts.containsAll(Arrays.asList("Kick", "Ban", "File server 127.0.0.1:" + filePort + " (fred)")), texts.toString());

		choose(items, "File server");
		// Choosing the advert opens exactly one file client, on the advertised port.
		assertEquals(1, edt(() -> cm.fileClients.size()));
		assertEquals(filePort, edt(() -> cm.fileClients.get(0).site.getPort()));

		choose(memberItems(annRoom, "ben"), "Kick");
		// The kick closes ben's tab and ann's list becomes ann alone.
		waitFor("ben kicked", () -> ben.tabbedPane.getTabCount() == 0 && members(annRoom).equals(Arrays.asList("ann")));
	}

	@Test
	void guestWithoutKickCannotKick() throws Exception {
		int filePort = newFileServerWithUser();
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		ChatPanel benRoom = join(ben, "lobby", "Guest", "Guest");
		advertise(ben);
		waitFor("ben marked", () -> shownMember(annRoom, "ben").equals("ben (file)"));

		JPopupMenu items = memberItems(annRoom, "ben");
		assertEquals(Arrays.asList("File server 127.0.0.1:" + filePort + " (fred)"), edt(() -> texts(items)));
		edt(() -> ann.getClient().write(java.nio.ByteBuffer.wrap(
				new ChannelMsg(ChatServerRight.KICK, "lobby", "ben", "ann", "").getBytes())));
		send(annRoom, "still here?");
		waitFor("ben still in the room", () -> conversation(benRoom).contains("ann: still here?"));
		assertEquals(1, edt(() -> ben.tabbedPane.getTabCount()));
	}

	@Test
	void wrongRoomPasswordLeavesTheServerServing() {
		ChatClientManager ann = connect("ann");
		ChatClientManager ben = connect("ben");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		// A wrong room password must not stop the server: ann's later line still comes back, ben
		// is not listed, and ben's tab stays empty.
		edt(() -> ben.addRoomTab("lobby", "ann", "wrong", ben.getSite()));
		send(annRoom, "anyone?");
		waitFor("server still answers", () -> conversation(annRoom).contains("ann: anyone?"));
		assertEquals(Arrays.asList("ann"), edt(() -> members(annRoom)));
		assertTrue(edt(() -> members(ben.rooms.get(0))).isEmpty());
	}

	@Test
	void messagesSplitJoinedAndLongerThanTheBufferArriveWhole() throws Exception {
		ChatClientManager ann = connect("ann");
		ChatPanel annRoom = join(ann, "lobby", "ann", "pw");
		try (Socket raw = new Socket("127.0.0.1", port)) {
			OutputStream out = raw.getOutputStream();
			InputStream in = raw.getInputStream();
			// Logs in over a plain socket with the current version; the first byte of the reply
			// must be '0'.
			out.write((EnvConst.LPDC_VERSION + ":" + ConnType.CHAT_SITE + ":Guest:Guest:raw").getBytes());
			assertEquals((int) '0', in.read());
			byte[] joinMsg = new ChannelMsg(ChatServerRight.JOIN_ROOM, "lobby", "raw", "raw",
					new CredentialMsg("Guest", "Guest").toString()).getBytes();
			// Sends the join in two writes 300 ms apart, so the server first reads only the first
			// 9 bytes of the frame and must keep them until the rest comes.
			out.write(Arrays.copyOfRange(joinMsg, 0, 9));
			out.flush();
			Gui.sleep(300);
			out.write(Arrays.copyOfRange(joinMsg, 9, joinMsg.length));
			waitFor("raw joined", () -> members(annRoom).contains("raw"));

			char[] filler = new char[3000];
			Arrays.fill(filler, 'z');
			String longLine = new String(filler);
			byte[] one = new ChannelMsg(ChatServerRight.CHAT, "lobby", "raw", "raw", "first").getBytes();
			byte[] two = new ChannelMsg(ChatServerRight.CHAT, "lobby", "raw", "raw", longLine).getBytes();
			// Two chat messages in one write, the second with a 3000-character line; once that
			// exceeds the receive buffer, runReceiver must grow the buffer before the line arrives
			// whole.
			byte[] both = Arrays.copyOf(one, one.length + two.length);
			System.arraycopy(two, 0, both, one.length, two.length);
			out.write(both);
			waitFor("both lines", () -> conversation(annRoom).equals("raw: first\nraw: " + longLine + "\n"));
		}
	}
}
