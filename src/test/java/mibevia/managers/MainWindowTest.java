/*
 * Tests the main window end to end through the Gui helpers, touching Swing only inside edt calls.
 * Each test starts a program with no saved state, drives it by invoking actions and clicking
 * buttons, and where persistence matters starts a second program that reads what the first wrote
 * to the working directory. Every program started goes into programs, so closePrograms can
 * disconnect and dispose it after each test. Actions that open a modal dialog go through later and
 * the dialog is then found by title, because a blocking edt call would not return while the dialog
 * is open.
 */
package mibevia.managers;

import static mibevia.managers.Gui.click;
import static mibevia.managers.Gui.dialog;
import static mibevia.managers.Gui.edt;
import static mibevia.managers.Gui.find;
import static mibevia.managers.Gui.findAll;
import static mibevia.managers.Gui.later;
import static mibevia.managers.Gui.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mibevia.actions.AddChatServerAction;
import mibevia.actions.AddFileServerAction;
import mibevia.actions.ChatSiteManagerAction;
import mibevia.actions.FileSiteManagerAction;
import mibevia.enums.NavType;
import mibevia.ui.dialogs.SiteManager;
import mibevia.ui.entities.FavRoomInfo;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.SecuredFileResource;

/**
 * The main window, its navigation menus, the site managers, the favourites and the state saved
 * in the working directory: J1 to J4 and J14.
 */
class MainWindowTest {
	/**
	 * JUnit gives each test its own directory; only the share folder of j01 lives here, while the
	 * saved state files stay in the working directory.
	 */
	@TempDir
	Path tmp;
	/**
	 * Holds both fresh and restarted programs, including ones a test never disposes itself, so
	 * teardown reaches all of them.
	 */
	List<ConnManager> programs = new ArrayList<ConnManager>();

	@AfterEach
	void closePrograms() {
		// Only managers that report a connection get their disconnect action before the window is
		// disposed.
		edt(() -> {
			for (ConnManager cm : programs) {
				for (AbstractManager man : cm.connStatuses.keySet())
					if (man.isConnected())
						man.getDisconnectAction().actionPerformed(null);
				cm.dispose();
			}
		});
	}

	/**
	 * Gui.newProgram deletes the saved state files first, so each test starts from empty lists of
	 * sites, servers and favourites.
	 */
	ConnManager newProgram() {
		ConnManager cm = Gui.newProgram();
		programs.add(cm);
		return cm;
	}

	/**
	 * Unlike newProgram it deletes nothing, so it sees whatever the earlier program of the same
	 * test saved.
	 */
	ConnManager restart() {
		ConnManager cm = Gui.startProgram();
		programs.add(cm);
		return cm;
	}

	static SiteManager siteManager(ConnManager cm, boolean chat) {
		return edt(() -> {
			if (chat)
				new ChatSiteManagerAction(cm).actionPerformed(null);
			else
				new FileSiteManagerAction(cm).actionPerformed(null);
			// Takes the newest popup, so this depends on the action adding its dialog to the end
			// of cm.popups.
			return (SiteManager) cm.popups.lastElement();
		});
	}

	/** Fills the site form: group, name, host, port, username, password, nick. */
	static void fill(SiteManager sm, String... values) {
		// Value i goes into the i-th text field in depth-first component order, so fewer values
		// leave later fields as they were: fill(sm, "Home") changes only the group.
		edt(() -> {
			List<JTextField> fields = findAll(sm, JTextField.class);
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
		});
	}

	static void addSite(SiteManager sm, String group, String name, int port) {
		// Every site gets Guest/Guest and a nick built from its name, so "lounge" gets
		// "lounge-nick".
		fill(sm, group, name, "127.0.0.1", Integer.toString(port), "Guest", "Guest", name + "-nick");
		click(sm, "Add");
	}

	static void select(SiteManager sm, SiteInfo root, String group, String name) {
		edt(() -> {
			// The path root, group, site matches the tree's levels; if no site has the name, the
			// selection is left unchanged.
			SiteInfo g = root.getGroupByName(group);
			for (SiteInfo site : g.getSites())
				if (site.getName().equals(name))
					find(sm, JTree.class).setSelectionPath(new TreePath(new Object[] { root, g, site }));
		});
	}

	/**
	 * Flattens groups in order into strings such as "home/one@1001", so one assertion checks
	 * grouping, names, ports and order.
	 */
	static List<String> tree(SiteInfo root) {
		List<String> shown = new ArrayList<String>();
		for (SiteInfo group : root.getGroups())
			for (SiteInfo site : group.getSites())
				shown.add(group.getName() + "/" + site.getName() + "@" + site.getPort());
		return shown;
	}

	/**
	 * Finds the top-level menu by its text, then the submenu named after one manager; returns null
	 * when no top-level menu has that text.
	 */
	static JMenu navMenu(ConnManager cm, String type, String name) {
		return edt(() -> {
			for (int i = 0; i < cm.navMenuBar.getMenuCount(); i++) {
				JMenu menu = cm.navMenuBar.getMenu(i);
				if (menu.getText().equals(type))
					return find(menu.getPopupMenu(), JMenu.class, m -> m.getText().equals(name));
			}
			return null;
		});
	}

	static JMenuItem item(JMenu menu, String text) {
		// Does not switch threads itself, so callers invoke it inside edt.
		return find(menu.getPopupMenu(), JMenuItem.class, i -> i.getText().equals(text));
	}

	/**
	 * Disabled items are left out, so a list such as Open, Start, Close both names the enabled
	 * items and implies that Stop is disabled.
	 */
	static List<String> enabled(JMenu menu) {
		return edt(() -> {
			List<String> on = new ArrayList<String>();
			for (JMenuItem i : findAll(menu.getPopupMenu(), JMenuItem.class))
				if (i.isEnabled())
					on.add(i.getText());
			return on;
		});
	}

	@Test
	void j01SavedStateComesBack() throws IOException {
		Path shared = Files.createDirectories(tmp.resolve("shared"));
		ConnManager cm = newProgram();
		edt(() -> {
			assertEquals("Main", cm.navMenuBar.getMenu(0).getText());
			new AddChatServerAction(cm).actionPerformed(null);
			ChatUserServerManager chat = (ChatUserServerManager) cm.navMenus.get(NavType.CHAT_SERVER).get(0);
			chat.nameField.setText("Chatty");
			chat.portField.setText("4501");
			chat.applyCred.doClick();
			new AddFileServerAction(cm).actionPerformed(null);
			FileResourceServerManager files = (FileResourceServerManager) cm.navMenus.get(NavType.FILE_SERVER).get(0);
			files.nameField.setText("Filey");
			files.applyCred.doClick();
			files.usernameField.setText("fred");
			files.passwordField.setText("ftp");
			files.addCred.doClick();
		});
		FileResourceServerManager files = edt(() -> (FileResourceServerManager) cm.navMenus.get(NavType.FILE_SERVER).get(0));
		// addShare opens a modal dialog, so it runs through later and the dialog is then awaited
		// by title.
		later(() -> files.addShare.doClick());
		JDialog share = dialog("Add Share Dialog");
		edt(() -> {
			// The share dialog's first text field takes the share name and the second the folder
			// path.
			findAll(share, JTextField.class).get(0).setText("stuff");
			findAll(share, JTextField.class).get(1).setText(shared.toString());
		});
		click(share, "Add");
		Gui.close(share);

		SiteManager chatSites = siteManager(cm, true);
		addSite(chatSites, "home", "lounge", 4501);
		addSite(chatSites, "work", "office", 4502);
		SiteManager fileSites = siteManager(cm, false);
		addSite(fileSites, "home", "attic", 4601);

		ChatClientManager client = edt(() -> {
			// The first site of group "home" is "lounge", so the favourites below are added
			// through that client.
			cm.addChatClientFrame(cm.chatSiteGroups.getGroupByName("home").getSites().get(0));
			return cm.chatClients.get(0);
		});
		later(() -> client.favoritesBtn.doClick());
		JDialog favorites = dialog("Favorites");
		for (String room : new String[] { "jazz", "blues" }) {
			edt(() -> findAll(favorites, JTextField.class).get(0).setText(room));
			click(favorites, "Add");
		}
		Gui.close(favorites);
		// The first program's window is disposed before a second program reads the same files.
		edt(() -> cm.dispose());

		ConnManager again = restart();
		assertEquals(Arrays.asList("home/lounge@4501", "work/office@4502"), tree(again.chatSiteGroups));
		assertEquals(Arrays.asList("home/attic@4601"), tree(again.fileSiteGroups));
		assertEquals("Chatty:4501", again.chatServers.get(0).getName() + ":" + again.chatServers.get(0).getPort());
		SecuredFileResource fileServer = again.fileServers.get(0);
		assertEquals("Filey", fileServer.getName());
		// The share added above must come back as available to user fred.
		assertEquals(Arrays.asList("stuff"), fileServer.getAvailableResourceNames("fred"));
		assertEquals("[jazz, blues]", again.getFavoriteRooms().toString());
		assertTrue(edt(() -> again.navMenus.get(NavType.CHAT_SERVER).get(0).isVisible()
				&& again.navMenus.get(NavType.FILE_SERVER).get(0).isVisible()));
		assertEquals("Chatty", navMenu(again, "Chat Server", "Chatty").getText());
	}

	@Test
	void j02NavMenusFollowTheConnection() {
		ConnManager cm = newProgram();
		int port = Gui.freePort();
		ChatUserServerManager chat = Gui.chatServer(cm, port);
		edt(() -> {
			cm.addChatClientFrame(Gui.site("lounge", port, "Guest", "Guest", "ann"));
			cm.addFileClientFrame(Gui.site("attic", port, "fred", "ftp", "ann"));
		});
		// chatServer never sets a name, so the server's submenu is expected under the default text
		// "Site Name".
		JMenu server = navMenu(cm, "Chat Server", "Site Name");
		assertEquals(Arrays.asList("Open", "Start", "Close"), enabled(server));
		edt(() -> item(server, "Start").doClick());
		// Starting is awaited with waitFor, polling both the worker's flag and the disabled Start
		// item, so the menu check runs only after both have changed.
		waitFor("started", () -> chat.serverWorker.isConnected && !chat.startItem.isEnabled());
		assertEquals(Arrays.asList("Open", "Stop", "Close"), enabled(server));

		JMenu client = navMenu(cm, "Chat Client", "lounge");
		ChatClientManager ccm = edt(() -> cm.chatClients.get(0));
		edt(() -> item(client, "Open").doClick());
		// After Open the client frame must be at position 0 of its desktop layer, in front.
		assertEquals(0, edt(() -> cm.desktop.getPosition(ccm)));
		edt(() -> item(client, "Connect").doClick());
		// Connecting is checked straight after the click, without waitFor.
		assertTrue(edt(() -> ccm.isConnected()));
		assertEquals(Arrays.asList("Open", "Disconnect", "Close"), enabled(client));
		edt(() -> item(client, "Disconnect").doClick());
		assertFalse(edt(() -> ccm.isConnected()));
		assertEquals(Arrays.asList("Open", "Connect", "Close"), enabled(client));

		JMenu fileClient = navMenu(cm, "File Client", "attic");
		edt(() -> item(fileClient, "Close").doClick());
		edt(() -> item(client, "Close").doClick());
		// Closing the only client of each kind removes its whole navigation entry, not just the
		// submenu.
		assertFalse(edt(() -> cm.navMenus.containsKey(NavType.FILE_CLIENT) || cm.navMenus.containsKey(NavType.CHAT_CLIENT)));
		assertFalse(edt(() -> Arrays.asList(cm.desktop.getComponents()).contains(ccm)));

		edt(() -> item(server, "Stop").doClick());
		assertEquals(Arrays.asList("Open", "Start", "Close"), enabled(server));
	}

	void siteManagerJob(boolean chat) {
		ConnManager cm = newProgram();
		// The chat flag picks both the site tree and the action that opens the site manager, so
		// j03 and j04 share every step.
		SiteInfo root = chat ? cm.chatSiteGroups : cm.fileSiteGroups;
		SiteManager sm = siteManager(cm, chat);
		addSite(sm, "home", "one", 1001);
		addSite(sm, "home", "two", 1002);
		addSite(sm, "work", "three", 1003);
		assertEquals(Arrays.asList("home/one@1001", "home/two@1002", "work/three@1003"), tree(root));

		select(sm, root, "home", "two");
		// Selecting a site loads it into the form; field 1 holds the site name.
		assertEquals("two", edt(() -> findAll(sm, JTextField.class).get(1).getText()));
		// Four values rename "two" to "deux" on port 2002; username, password and nick keep their
		// values.
		fill(sm, "home", "deux", "127.0.0.1", "2002");
		click(sm, "Apply");
		select(sm, root, "home", "one");
		click(sm, "Remove");
		select(sm, root, "work", "three");
		click(sm, "Remove");
		assertEquals(Arrays.asList("home/deux@2002"), tree(root));
		assertEquals(Arrays.asList("home"), Arrays.asList(root.getGroups().get(0).getName()));
		// Removing "three", the only site of "work", also removes the group, leaving one group.
		assertEquals(1, root.getGroups().size());
		ConnManager again = restart();
		assertEquals(Arrays.asList("home/deux@2002"), tree(chat ? again.chatSiteGroups : again.fileSiteGroups));

		// Back in the first program's site manager; Open must create a client frame named after
		// the selected site.
		select(sm, root, "home", "deux");
		click(sm, "Open");
		AbstractManager opened = edt(() -> chat ? cm.chatClients.get(0) : cm.fileClients.get(0));
		assertEquals("deux", edt(() -> opened.getObjName()));
	}

	@Test
	void j03ChatSiteManager() {
		siteManagerJob(true);
	}

	@Test
	void j04FileSiteManager() {
		siteManagerJob(false);
	}

	@Test
	void applyMovesASiteIntoTheGroupNamedInTheForm() {
		ConnManager cm = newProgram();
		SiteManager sm = siteManager(cm, true);
		addSite(sm, "Work", "Gamma", 1001);
		addSite(sm, "Home", "Beta2", 1002);
		select(sm, cm.chatSiteGroups, "Work", "Gamma");
		// Only the group field changes, so Apply moves Gamma from Work to Home with its port 1001
		// kept.
		fill(sm, "Home");
		click(sm, "Apply");
		assertEquals(Arrays.asList("Home/Beta2@1002", "Home/Gamma@1001"), tree(cm.chatSiteGroups));
		assertEquals(Arrays.asList("Home/Beta2@1002", "Home/Gamma@1001"), tree(restart().chatSiteGroups));

		select(sm, cm.chatSiteGroups, "Home", "Gamma");
		click(sm, "Remove");
		assertEquals(Arrays.asList("Home/Beta2@1002"), tree(cm.chatSiteGroups));
		// Work was emptied by the move, so after Gamma goes, Home alone remains.
		assertEquals(1, cm.chatSiteGroups.getGroups().size());
	}

	@Test
	void j14Favorites() {
		ConnManager cm = newProgram();
		int port = Gui.freePort();
		ChatUserServerManager chat = Gui.chatServer(cm, port);
		// The server is started through its own button rather than the navigation menu.
		edt(() -> ((JButton) chat.startItem).doClick());
		waitFor("server started", () -> chat.serverWorker.isConnected);
		ChatClientManager ccm = edt(() -> {
			cm.addChatClientFrame(Gui.site("lounge", port, "Guest", "Guest", "ann"));
			ChatClientManager c = cm.chatClients.get(0);
			((JButton) c.startItem).doClick();
			return c;
		});

		later(() -> ccm.favoritesBtn.doClick());
		JDialog favorites = dialog("Favorites");
		JList list = find(favorites, JList.class);
		List<JTextField> fields = edt(() -> findAll(favorites, JTextField.class));
		// For each room the three fields take the name, an owner such as "jazz-owner" and a
		// password.
		for (String room : new String[] { "jazz", "blues", "rock" }) {
			edt(() -> {
				fields.get(0).setText(room);
				fields.get(1).setText(room + "-owner");
				fields.get(2).setText("pw");
			});
			click(favorites, "Add");
		}
		edt(() -> {
			list.setSelectedIndex(1);
			fields.get(0).setText("soul");
		});
		click(favorites, "Apply");
		// Index 2 is "rock", so after Remove the list is jazz, soul.
		edt(() -> list.setSelectedIndex(2));
		click(favorites, "Remove");
		assertEquals("[jazz, soul]", edt(() -> shown(list.getModel())));
		edt(() -> list.setSelectedIndex(1));
		assertEquals("blues-owner", edt(() -> fields.get(1).getText()));
		click(favorites, "Join");
		Gui.close(favorites);

		// Join on "soul" must open exactly one tab, titled with the room name.
		waitFor("soul joined", () -> ccm.tabbedPane.getTabCount() == 1 && ccm.tabbedPane.getTitleAt(0).equals("soul"));
		List<FavRoomInfo> saved = restart().getFavoriteRooms();
		assertEquals("[jazz, soul]", saved.toString());
		// The owner survives saving: the second saved favourite still has "blues-owner".
		assertEquals("blues-owner", saved.get(1).getUsername());
	}

	/**
	 * Renders the model like List.toString, so rooms compare as "[jazz, soul]" through each
	 * element's toString.
	 */
	static String shown(ListModel<?> model) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < model.getSize(); i++)
			items.add(model.getElementAt(i));
		return items.toString();
	}
}
