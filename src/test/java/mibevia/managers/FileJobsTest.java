/*
 * Runs a file server and file clients inside one program instance and drives them the way a user
 * would, through button clicks, menu items and double-clicks on table rows. Before each test, a
 * server is built with two shares in a temporary folder: music has list, download, upload and
 * create-dir rights, and docs has list only. The server is then started on a port from
 * Gui.freePort. The helpers chain together: a client is opened and connected, both panes are
 * pointed at folders, rows are queued, and the queue is processed. Server and client answer
 * asynchronously, so checks poll the table models with waitFor or wait a fixed time before
 * asserting. Teardown stops connected clients before the server, then disposes the program.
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
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mibevia.enums.ChannelSubCodeType;
import mibevia.enums.FileServerRight;
import mibevia.enums.NavType;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.BaseResource;
import mibevia.ui.workers.user.NamedResource;
import mibevia.ui.workers.user.SecuredFileResource;

/**
 * File jobs J18 to J26: a file server of the program with shares in temporary folders, on free
 * ports of 127.0.0.1, and a file client connected to it, driven by the calls their buttons and
 * menus make.
 */
class FileJobsTest {
	/**
	 * JUnit gives each test a fresh directory, so shares, downloads and uploads never carry over
	 * between tests.
	 */
	@TempDir
	Path tmp;
	Path music;
	Path docs;
	Path local;
	/**
	 * A new program instance for each test, so cm.fileClients starts empty and index 0 is the
	 * first client a test adds.
	 */
	ConnManager cm;
	FileResourceServerManager files;
	/**
	 * The server's listening port; every client site is built with it.
	 */
	int port;

	/**
	 * Order matters here. The transfer range fields are filled before start, giving six ports from
	 * rangeStart to rangeStart + 5. Rights are set after both shares exist, because setRights
	 * finds the table row by share name.
	 */
	@BeforeEach
	void startServer() throws IOException {
		music = Files.createDirectories(tmp.resolve("music"));
		Files.write(music.resolve("a.txt"), "alpha".getBytes());
		Files.write(music.resolve("b.bin"), new byte[] { 0, 1, 2, 3, (byte) 200 });
		Files.write(Files.createDirectories(music.resolve("sub")).resolve("c.txt"), "gamma".getBytes());
		Files.write(Files.createDirectories(music.resolve("movies")).resolve("film1.avi"), "reel".getBytes());
		docs = Files.createDirectories(tmp.resolve("docs"));
		Files.write(docs.resolve("d.txt"), "delta".getBytes());
		local = Files.createDirectories(tmp.resolve("local"));

		cm = Gui.newProgram();
		port = Gui.freePort();
		int rangeStart = Gui.freePort();
		files = Gui.fileServer(cm, port);
		edt(() -> {
			files.startPortField.setText(Integer.toString(rangeStart));
			files.endPortField.setText(Integer.toString(rangeStart + 5));
		});
		addShare("music", music);
		addShare("docs", docs);
		setRights("music", "List", "Download", "Upload", "Create Dir");
		setRights("docs", "List");
		start();
	}

	/**
	 * Only connected clients are stopped, and this happens while the server is still up; after
	 * that the server drops its connections and the program is disposed.
	 */
	@AfterEach
	void stopAll() {
		edt(() -> {
			for (FileClientManager fcm : cm.fileClients)
				if (fcm.isConnected())
					((JButton) fcm.stopItem).doClick();
			files.handleDisconnect();
			cm.dispose();
		});
	}

	/**
	 * The click alone does not hold the test back; the wait keeps later steps from running until
	 * serverWorker reports isConnected.
	 */
	void start() {
		edt(() -> ((JButton) files.startItem).doClick());
		waitFor("file server started", () -> files.serverWorker.isConnected);
	}

	/**
	 * The click goes through later rather than edt so this thread can go on to find the dialog.
	 * The first text field takes the share name and the second the folder path. The dialog is
	 * closed after Add.
	 */
	void addShare(String name, Path dir) {
		later(() -> files.addShare.doClick());
		JDialog share = dialog("Add Share Dialog");
		edt(() -> {
			List<JTextField> fields = findAll(share, JTextField.class);
			fields.get(0).setText(name);
			fields.get(1).setText(dir.toString());
		});
		click(share, "Add");
		Gui.close(share);
	}

	/**
	 * Every right checkbox is set to whether its label appears in rights, so any right not listed
	 * is cleared. For example, setRights("music", "List", "Download", "Upload") removes Create
	 * Dir. applyCred stores the boxes for the selected share row.
	 */
	void setRights(String share, String... rights) {
		edt(() -> {
			int row = files.getPermissionRow(share);
			files.resourceTable.setRowSelectionInterval(row, row);
			for (JCheckBox box : files.rightChks.values())
				box.setSelected(Arrays.asList(rights).contains(box.getText()));
			files.applyCred.doClick();
		});
	}

	/**
	 * addFileClientFrame appends the new client, so the last element of cm.fileClients is the one
	 * just made. It is not connected yet.
	 */
	FileClientManager open(String user, String password) {
		return edt(() -> {
			cm.addFileClientFrame(Gui.site("files", port, user, password, "fc"));
			return cm.fileClients.get(cm.fileClients.size() - 1);
		});
	}

	/**
	 * Always logs in as fred with password ftp. It returns once the root listing holds Parent Dir
	 * and both shares.
	 */
	FileClientManager connect() {
		FileClientManager fcm = open("fred", "ftp");
		edt(() -> ((JButton) fcm.startItem).doClick());
		waitFor("shares listed", () -> names(fcm.remotemodel).containsAll(Arrays.asList("Parent Dir", "music", "docs")));
		return fcm;
	}

	/**
	 * Collects the row names of a listing model in display order; the remote root listing gives,
	 * for example, Parent Dir, music, docs.
	 */
	static List<String> names(FileClientManager.FileTableCustModel model) {
		List<String> names = new ArrayList<String>();
		for (NamedResource rec : model.data)
			names.add(rec.getName());
		return names;
	}

	/** Double-clicks the named row of a listing. */
	static void open(JTable listing, String name) {
		// If several rows match, the last one wins. The synthetic event is a MOUSE_CLICKED with
		// click count 2 and button 1 at (5, 5), which the listing treats as opening the selected
		// row.
		edt(() -> {
			int row = -1;
			for (int i = 0; i < listing.getRowCount(); i++)
				if (((NamedResource) listing.getValueAt(i, 0)).getName().equals(name))
					row = i;
			listing.setRowSelectionInterval(row, row);
			listing.dispatchEvent(new MouseEvent(listing, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					5, 5, 2, false, MouseEvent.BUTTON1));
		});
	}

	/**
	 * containsAll lets extra rows pass, so only the expected names need to appear.
	 */
	static void openRemote(FileClientManager fcm, String name, String... expected) {
		open(fcm.remoteListing, name);
		waitFor("listing of " + name, () -> names(fcm.remotemodel).containsAll(Arrays.asList(expected)));
	}

	/** Walks the local pane from the file system roots down to dir. */
	static void openLocal(FileClientManager fcm, Path dir) {
		open(fcm.localListing, "");
		for (Path part : dir) {
			open(fcm.localListing, part.toString());
		}
		assertEquals(dir.toString(), edt(() -> fcm.curLocalPath));
	}

	static void choose(JPopupMenu menu, String text) {
		edt(() -> find(menu, JMenuItem.class, i -> i.getText().equals(text)).doClick());
	}

	/**
	 * Selects the last row whose name matches; with no match the selection stays as it was.
	 */
	static void select(JTable listing, String name) {
		edt(() -> {
			for (int i = 0; i < listing.getRowCount(); i++)
				if (((NamedResource) listing.getValueAt(i, 0)).getName().equals(name))
					listing.setRowSelectionInterval(i, i);
		});
	}

	/**
	 * Each name becomes its own queue row, so download(fcm, "a.txt", "b.bin", "sub") queues three
	 * entries.
	 */
	static void download(FileClientManager fcm, String... names) {
		for (String name : names) {
			select(fcm.remoteListing, name);
			choose(fcm.remoteContextMenu, "Add To Queue");
		}
	}

	static void upload(FileClientManager fcm, String... names) {
		for (String name : names) {
			select(fcm.localListing, name);
			choose(fcm.localContextMenu, "Upload");
		}
	}

	/**
	 * The queue counts as done only when its model is empty.
	 */
	static void processQueue(FileClientManager fcm) {
		edt(() -> fcm.proccessQueue.doClick());
		waitFor("queue done", () -> fcm.queueModel.getRowCount() == 0);
	}

	/**
	 * Decodes with the platform default charset; the test files hold ASCII text only.
	 */
	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file));
	}

	@Test
	void j18ConfigureKeptAcrossRestart() throws IOException {
		// The shares land in rows 0 to 4 as music, docs, extra, gone, more. All three new ones
		// point at the same folder.
		Path extra = Files.createDirectories(tmp.resolve("extra"));
		addShare("extra", extra);
		addShare("gone", extra);
		addShare("more", extra);
		edt(() -> {
			// A new share is left selected, so the selected row is the last one added.
			assertEquals("more", files.resourceTable.getValueAt(files.resourceTable.getSelectedRow(), 0));
			files.nameField.setText("Depot");
			files.startPortField.setText("40100");
			files.endPortField.setText("40110");
			// Row 3 is gone, the only share removed before the settings are read back.
			files.resourceTable.setRowSelectionInterval(3, 3);
			files.removeShare.doClick();
		});
		setRights("extra", "List", "Append", "Delete");

		// A second program instance loads what the first one saved, so each assertion checks
		// stored settings, not the open window.
		ConnManager reread = Gui.startProgram();
		SecuredFileResource saved = reread.fileServers.get(0);
		assertEquals(Arrays.asList("Depot", port, 40100, 40110),
				Arrays.asList(saved.getName(), saved.getPort(), saved.getPortRangeStart(), saved.getPortRangeEnd()));
		assertEquals(Arrays.asList("music", "docs", "extra", "more"), saved.getAvailableResourceNames("fred"));
		// Rights are bit flags; the saved value must be the OR of exactly the three boxes left
		// checked.
		assertEquals(FileServerRight.LIST | FileServerRight.APPEND | FileServerRight.DELETE,
				((BaseResource) saved.getAvailableResourceByName("fred", "extra")).getRight().intValue());
		edt(() -> reread.dispose());
	}

	@Test
	void j19StartStopActivityAndBans() {
		FileClientManager fcm = connect();
		openRemote(fcm, "music", "a.txt");
		// Opening music shows up in the server's activity table as user, host and current path in
		// columns 0 to 2.
		waitFor("activity shows the path", () -> "music".equals(files.activityTable.getValueAt(0, 2)));
		assertEquals(Arrays.asList("fred", "127.0.0.1"),
				edt(() -> Arrays.asList(files.activityTable.getValueAt(0, 0), files.activityTable.getValueAt(0, 1))));

		edt(() -> ((JButton) fcm.stopItem).doClick());
		edt(() -> ((JButton) files.stopItem).doClick());
		FileClientManager again = open("fred", "ftp");
		// later is used because the click ends in a message dialog that message() reads and
		// closes.
		later(() -> ((JButton) again.startItem).doClick());
		assertEquals("Connection error.", message());
		start();
		edt(() -> ((JButton) again.startItem).doClick());
		assertTrue(edt(() -> again.isConnected()));

		// Banning from the activity row drops that session, so the table empties and the same
		// user's next login is refused. The text of that refusal is not checked.
		edt(() -> {
			files.activityTable.setRowSelectionInterval(0, 0);
			find(files.activityContextMenu, JMenuItem.class, i -> i.getText().equals("Add to Ban")).doClick();
		});
		assertEquals(0, edt(() -> files.activityTable.getRowCount()));
		FileClientManager banned = open("fred", "ftp");
		later(() -> ((JButton) banned.startItem).doClick());
		message();
		assertFalse(edt(() -> banned.isConnected()));
	}

	@Test
	void banFromActivityDropsOnlyTheBannedUser() {
		// This client connects from a different host, which puts it in activity row 0 ahead of the
		// local client.
		SiteInfo away = Gui.awaySite("away", port, "fred", "ftp", "fa");
		FileClientManager other = edt(() -> {
			cm.addFileClientFrame(away);
			((JButton) cm.fileClients.get(0).startItem).doClick();
			return cm.fileClients.get(0);
		});
		waitFor("away connected", () -> names(other.remotemodel).contains("music"));
		FileClientManager fcm = connect();
		openRemote(fcm, "music", "a.txt");

		edt(() -> {
			files.activityTable.setRowSelectionInterval(0, 0);
			assertEquals(away.host, files.activityTable.getValueAt(0, 1));
			find(files.activityContextMenu, JMenuItem.class, i -> i.getText().equals("Add to Ban")).doClick();
		});
		// Exactly one row must remain: the local client. Opening sub afterwards shows its session
		// still works.
		waitFor("away dropped", () -> files.activityTable.getRowCount() == 1);
		openRemote(fcm, "sub", "c.txt");
	}

	@Test
	void j20SearchPathsTypedBrowsedAndRemoved() {
		Path movies = music.resolve("movies");
		// The search panel only appears once the Searches category is chosen. The third combo box
		// picks the share the search path belongs to.
		edt(() -> files.categoryList.setSelectedValue("Searches", false));
		JTextField path = edt(() -> find(files.searchPanel, JTextField.class));
		JTable searches = edt(() -> find(files.searchPanel, JTable.class));
		edt(() -> findAll(files.searchPanel, JComboBox.class).get(2).setSelectedItem("music"));

		later(() -> find(files.searchPanel, JButton.class, b -> "Browse".equals(b.getText())).doClick());
		// The Browse folder chooser comes up under the same dialog title as the share dialog, and
		// approving it fills the path field.
		JDialog chooser = dialog("Add Share Dialog");
		edt(() -> {
			JFileChooser fc = find(chooser, JFileChooser.class);
			fc.setSelectedFile(movies.toFile());
			fc.approveSelection();
		});
		waitFor("browsed path", () -> path.getText().equals(movies.toString()));
		click(files.searchPanel, "Add");
		edt(() -> path.setText(music.resolve("sub").toString()));
		click(files.searchPanel, "Add");
		assertEquals(2, edt(() -> searches.getRowCount()));

		BaseResource share = (BaseResource) files.server.getAvailableResourceByName("fred", "music");
		edt(() -> {
			searches.setRowSelectionInterval(1, 1);
			find(files.searchPanel, JButton.class, b -> "Remove".equals(b.getText())).doClick();
			// The table is rebuilt from the server state, so the row count below reflects what the
			// share really keeps.
			files.reloadSearchTable();
		});
		assertEquals(1, edt(() -> searches.getRowCount()));
		// The entry at row 1 (the sub path) is removed, so only the browsed movies path is left on
		// the share.
		assertEquals(Arrays.asList(movies.toString()), Arrays.asList(share.getSearches().get(0).getPath()));
		assertEquals(1, share.getSearches().size());
	}

	@Test
	void j21ConnectDisconnectAndRefusal() {
		FileClientManager fcm = connect();
		edt(() -> ((JButton) fcm.stopItem).doClick());
		assertFalse(edt(() -> fcm.isConnected()));
		edt(() -> ((JButton) fcm.startItem).doClick());
		waitFor("shares listed again", () -> names(fcm.remotemodel).contains("docs"));

		// Same user with a wrong password: the login is refused with a credential message.
		FileClientManager wrong = open("fred", "nope");
		later(() -> ((JButton) wrong.startItem).doClick());
		assertEquals("Invalid Credentials", message());

		// A second session for a user who is already logged in is refused by nickname.
		FileClientManager twin = open("fred", "ftp");
		later(() -> ((JButton) twin.startItem).doClick());
		assertEquals("Nickname already in use.", message());
	}

	@Test
	void aLoginWithNoFreeTransferPortIsRefused() {
		edt(() -> {
			// Narrows the transfer range to two ports, start and start + 1, and applies it before
			// any client connects.
			files.endPortField.setText(Integer.toString(Integer.parseInt(files.startPortField.getText()) + 1));
			files.applyCred.doClick();
		});
		FileClientManager fcm = connect();
		FileClientManager second = edt(() -> {
			cm.addFileClientFrame(Gui.site("files", port, "fred", "ftp", "fd"));
			return cm.fileClients.get(cm.fileClients.size() - 1);
		});
		later(() -> ((JButton) second.startItem).doClick());
		// The refused second login must leave the first session usable, as the listing of music
		// shows.
		assertEquals("No free transfer port.", message());
		openRemote(fcm, "music", "a.txt");
	}

	@Test
	void connectingAgainAndAgainKeepsWorking() {
		// Twelve connect and stop rounds, each with a new client window. Every round must still
		// reach the shares listing.
		for (int i = 0; i < 12; i++) {
			FileClientManager fcm = connect();
			edt(() -> ((JButton) fcm.stopItem).doClick());
		}
	}

	@Test
	void j22BrowseRemoteAndLocal() {
		// A share name with a space and parentheses must still open, and it lists the docs folder.
		addShare("tunes (old)", docs);
		setRights("tunes (old)", "List");
		FileClientManager fcm = connect();
		openRemote(fcm, "tunes (old)", "d.txt");
		openRemote(fcm, "Parent Dir", "music");
		openRemote(fcm, "music", "a.txt", "b.bin", "sub", "movies");
		openRemote(fcm, "sub", "c.txt");
		// From inside a share, Parent Dir returns to the share's top folder; from there another
		// Parent Dir goes back to the share list.
		openRemote(fcm, "Parent Dir", "a.txt");
		openRemote(fcm, "Parent Dir", "docs");

		// The parent of local is the test's temporary folder, which holds music, docs and local.
		openLocal(fcm, local.getParent());
		assertTrue(edt(() -> names(fcm.localmodel)).containsAll(Arrays.asList("Parent Dir", "music", "docs", "local")));
	}

	@Test
	void j23DownloadFilesAndAFolder() throws IOException {
		Files.write(music.resolve("film-notes.txt"), "notes".getBytes());
		FileClientManager fcm = connect();
		openLocal(fcm, local);
		openRemote(fcm, "docs", "d.txt");
		// docs grants List but not Download, so nothing arrives locally.
		download(fcm, "d.txt");
		processQueue(fcm);
		assertFalse(local.resolve("d.txt").toFile().exists());

		openRemote(fcm, "Parent Dir", "music");
		openRemote(fcm, "music", "a.txt");
		// A folder queued with files brings its contents too. The wait checks the nested c.txt for
		// 5 bytes, the length of gamma.
		download(fcm, "a.txt", "b.bin", "sub");
		processQueue(fcm);
		waitFor("files arrived", () -> local.resolve("sub/c.txt").toFile().length() == 5
				&& fcm.queueModel.getRowCount() == 0);
		assertEquals("alpha", read(local.resolve("a.txt")));
		// b.bin includes a byte above 127, so a byte-for-byte comparison checks the binary
		// content.
		assertTrue(Arrays.equals(Files.readAllBytes(music.resolve("b.bin")), Files.readAllBytes(local.resolve("b.bin"))));
		assertEquals("gamma", read(local.resolve("sub/c.txt")));

		// a file already here is skipped, and the next one still gets only its own bytes
		download(fcm, "a.txt");
		processQueue(fcm);
		// after the folder, a file comes from the folders the panes still show
		download(fcm, "film-notes.txt");
		processQueue(fcm);
		assertEquals("notes", read(local.resolve("film-notes.txt")));
	}

	@Test
	void aDownloadThatCannotBeWrittenSaysSo() throws IOException {
		// The local pane is pointed at this folder, and the folder is deleted before the download,
		// so writing a.txt must fail and report it.
		Path gone = Files.createDirectories(tmp.resolve("gone"));
		FileClientManager fcm = connect();
		openLocal(fcm, gone);
		Files.delete(gone);
		openRemote(fcm, "music", "a.txt");
		download(fcm, "a.txt");
		// The click runs without processQueue because message() must catch the error dialog rather
		// than wait for an empty queue.
		edt(() -> fcm.proccessQueue.doClick());
		assertEquals("Error receiving a.txt", message());
	}

	@Test
	void j23DownloadAWholeShareFromTheRoot() throws IOException {
		FileClientManager fcm = connect();
		openLocal(fcm, local);
		// From the root listing a whole share can be queued; it arrives as local/music with its
		// subfolders. film1.avi holds reel, 4 bytes.
		download(fcm, "music");
		processQueue(fcm);
		waitFor("share arrived", () -> local.resolve("music/movies/film1.avi").toFile().length() == 4
				&& local.resolve("music/sub/c.txt").toFile().length() == 5);
		assertEquals("gamma", read(local.resolve("music/sub/c.txt")));
	}

	@Test
	void j24UploadAFileAndAFolder() throws IOException {
		Path source = Files.createDirectories(tmp.resolve("source"));
		Files.write(source.resolve("up.txt"), "upward".getBytes());
		Files.write(Files.createDirectories(source.resolve("updir")).resolve("inner.txt"), "inside".getBytes());
		FileClientManager fcm = connect();
		openLocal(fcm, source);
		// docs lacks Upload, so up.txt must not appear there.
		openRemote(fcm, "docs", "d.txt");
		upload(fcm, "up.txt");
		processQueue(fcm);
		assertFalse(docs.resolve("up.txt").toFile().exists());

		openRemote(fcm, "Parent Dir", "music");
		openRemote(fcm, "music", "a.txt");
		upload(fcm, "up.txt", "updir");
		processQueue(fcm);
		// music has Upload and Create Dir, so the file and the folder with its inner file arrive,
		// each 6 bytes.
		waitFor("uploads arrived", () -> music.resolve("up.txt").toFile().length() == 6
				&& music.resolve("updir/inner.txt").toFile().length() == 6);
		assertEquals("inside", read(music.resolve("updir/inner.txt")));
	}

	@Test
	void j25RemoveFromQueue() {
		FileClientManager fcm = connect();
		openRemote(fcm, "music", "a.txt");
		download(fcm, "a.txt", "b.bin");
		edt(() -> {
			fcm.queueTable.setRowSelectionInterval(0, 0);
			find(fcm.queueContextMenu, JMenuItem.class, i -> i.getText().equals("Remove from Queue")).doClick();
		});
		// After removing the selected row 0, the single remaining row must show a.txt.
		assertEquals(Arrays.asList("a.txt"), edt(() -> Arrays.asList(fcm.queueModel.getValueAt(0, 0))));
		assertEquals(1, edt(() -> fcm.queueModel.getRowCount()));
	}

	/**
	 * The search button opens a dialog, hence later. The text and media type are set before
	 * Search, and the dialog is returned still open so results can be read.
	 */
	JDialog search(FileClientManager fcm, String text, String mediaType) {
		later(() -> ((JButton) fcm.searchItem).doClick());
		JDialog dialog = dialog("File Search");
		edt(() -> {
			find(dialog, JTextField.class).setText(text);
			find(dialog, JComboBox.class).setSelectedItem(mediaType);
		});
		click(dialog, "Search");
		return dialog;
	}

	/**
	 * The first combo box sets the media type and the third the share. The path is typed directly,
	 * with no Browse.
	 */
	void addMoviesSearch() {
		edt(() -> {
			files.categoryList.setSelectedValue("Searches", false);
			findAll(files.searchPanel, JComboBox.class).get(0).setSelectedItem("Movies");
			findAll(files.searchPanel, JComboBox.class).get(2).setSelectedItem("music");
			find(files.searchPanel, JTextField.class).setText(music.resolve("movies").toString());
			find(files.searchPanel, JButton.class, b -> "Add".equals(b.getText())).doClick();
		});
	}

	@Test
	void j26SearchAndDownloadAResult() throws IOException {
		// deeper than the server's search depth
		Files.write(Files.createDirectories(music.resolve("movies/a/b")).resolve("film2.avi"), "deep".getBytes());
		// Only the movies folder is searched for the Movies type, so film1.avi is the single
		// expected hit.
		addMoviesSearch();
		FileClientManager fcm = connect();
		openLocal(fcm, local);

		JDialog found = search(fcm, "film", "Movies");
		JTable results = find(found, JTable.class);
		waitFor("film found", () -> results.getRowCount() == 1);
		edt(() -> {
			results.setRowSelectionInterval(0, 0);
			find(results.getComponentPopupMenu(), JMenuItem.class, i -> i.getText().equals("Add To Queue")).doClick();
		});
		Gui.close(found);
		processQueue(fcm);
		waitFor("film downloaded", () -> local.resolve("film1.avi").toFile().length() == 4);

		// The same text under the Music type must find nothing. A fixed pause stands in for a
		// result that never comes.
		JDialog music = search(fcm, "film", "Music");
		Gui.sleep(500);
		assertEquals(0, edt(() -> find(music, JTable.class).getRowCount()));
		Gui.close(music);
	}

	@Test
	void eachSearchShowsOnlyItsOwnResults() {
		addMoviesSearch();
		// Reusing the dialog for a second search must replace the earlier hit, not add to it.
		JDialog found = search(connect(), "film", "Movies");
		JTable results = find(found, JTable.class);
		waitFor("film found", () -> results.getRowCount() == 1);
		edt(() -> find(found, JTextField.class).setText("zzz"));
		click(found, "Search");
		Gui.sleep(500);
		assertEquals(0, edt(() -> results.getRowCount()));
	}

	@Test
	void sharesWithoutListAndPathsLeavingAShareGetNoListing() throws IOException {
		// The private share gets no rights set, so it has no List right.
		addShare("private", music);
		FileClientManager fcm = connect();
		openRemote(fcm, "docs", "d.txt");
		edt(() -> {
			// Path requests are sent straight from the client, not through the panes. Neither the
			// unlisted share nor a path climbing out of music may replace the docs listing shown.
			fcm.sendPathRequest("private", ChannelSubCodeType.LIST_TO_REMOTE);
			fcm.sendPathRequest("music" + File.separator + "..", ChannelSubCodeType.LIST_TO_REMOTE);
		});
		Gui.sleep(700);
		assertEquals(Arrays.asList("Parent Dir", "d.txt"), edt(() -> names(fcm.remotemodel)));
	}

	@Test
	void refusedUploadsLeaveLaterTransfersWhole() throws IOException {
		Path source = Files.createDirectories(tmp.resolve("source"));
		Files.write(source.resolve("a.txt"), "overwrite".getBytes());
		Files.write(source.resolve("new.txt"), "fresh".getBytes());
		Files.write(Files.createDirectories(source.resolve("updir")).resolve("inner.txt"), "inside".getBytes());
		FileClientManager fcm = connect();
		openRemote(fcm, "music", "a.txt");
		openLocal(fcm, source);
		// a.txt already exists on the server, so this upload is refused and the original alpha
		// stays.
		upload(fcm, "a.txt");
		processQueue(fcm);
		Gui.sleep(500);
		assertEquals("alpha", read(music.resolve("a.txt")));

		// A refused upload must not disturb the next one: new.txt arrives as exactly 5 bytes,
		// fresh.
		upload(fcm, "new.txt");
		processQueue(fcm);
		waitFor("new.txt arrived", () -> music.resolve("new.txt").toFile().length() == 5);
		assertEquals("fresh", read(music.resolve("new.txt")));

		// without Create Dir the folder is not made, and the next transfer is still served
		setRights("music", "List", "Download", "Upload");
		upload(fcm, "updir");
		processQueue(fcm);
		assertFalse(music.resolve("updir").toFile().exists());
		openRemote(fcm, "Parent Dir", "a.txt");
		download(fcm, "a.txt");
		processQueue(fcm);
		// The download after the refused folder upload must arrive with the share's own bytes,
		// alpha, in source/updir.
		assertEquals("alpha", read(source.resolve("updir/a.txt")));
	}

	@Test
	void listingLongerThanOneReadArrivesWhole() throws IOException {
		Path many = Files.createDirectories(music.resolve("many"));
		// 150 files named with zero-padded numbers 000 to 149, so track-number-149.ogg is the last
		// one.
		for (int i = 0; i < 150; i++)
			Files.write(many.resolve(String.format("track-number-%03d.ogg", i)), new byte[] { 1 });
		FileClientManager fcm = connect();
		openRemote(fcm, "music", "many");
		openRemote(fcm, "many", "track-number-149.ogg");
		// 150 files plus the Parent Dir row give 151 rows, which shows every entry of the long
		// listing arrived.
		assertEquals(151, edt(() -> fcm.remotemodel.getRowCount()));
	}
}
