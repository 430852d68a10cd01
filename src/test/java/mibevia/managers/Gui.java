package mibevia.managers;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mibevia.actions.AddChatServerAction;
import mibevia.actions.AddFileServerAction;
import mibevia.enums.NavType;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.UserInfo;

/**
 * Drives the program's windows from a test: runs code on the event thread, waits for results
 * and finds components and dialogs the way a user sees them.
 */
final class Gui {
	static final String[] DAT_FILES = { "chatsitedata.dat", "filesitedata.dat", "chatserverdata.dat",
			"fileserverdata.dat", "generaldata.dat" };

	private Gui() {
	}

	/** A fresh program in the working directory, with no saved state. */
	static ConnManager newProgram() {
		for (String name : DAT_FILES) {
			new File(name).delete();
		}
		return startProgram();
	}

	/** A program that reads what is saved in the working directory. */
	static ConnManager startProgram() {
		return edt(() -> {
			ConnManager cm = new ConnManager();
			cm.setVisible(true);
			return cm;
		});
	}

	static void edt(Runnable r) {
		edt(() -> {
			r.run();
			return null;
		});
	}

	static <T> T edt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		if (failure.get() != null)
			throw new AssertionError(failure.get());
		return result.get();
	}

	/** Runs on the event thread without waiting: for actions that open a modal dialog. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (edt(condition))
				return;
			sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Component> List<T> findAll(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		for (T c : findAll(root, type)) {
			if (match.test(c))
				return c;
		}
		throw new AssertionError("no " + type.getSimpleName() + " found");
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		return find(root, type, c -> true);
	}

	static void click(Container root, String text) {
		edt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	/** Waits for a showing dialog whose title starts with the given text. */
	static JDialog dialog(String title) {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(title)) {
					found.set((JDialog) w);
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** Waits for a message box, closes it and returns what it said. */
	static String message() {
		JDialog box = dialog("Message");
		return edt(() -> {
			String text = String.valueOf(find(box, JOptionPane.class).getMessage());
			box.dispose();
			return text;
		});
	}

	static void close(JDialog dialog) {
		edt(() -> dialog.dispose());
	}

	static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Main > Create Server > Chat, with the port applied. */
	static ChatUserServerManager chatServer(ConnManager cm, int port) {
		return edt(() -> {
			new AddChatServerAction(cm).actionPerformed(null);
			List<AbstractManager> servers = cm.navMenus.get(NavType.CHAT_SERVER);
			ChatUserServerManager created = (ChatUserServerManager) servers.get(servers.size() - 1);
			created.portField.setText(Integer.toString(port));
			created.applyCred.doClick();
			return created;
		});
	}

	/** Main > Create Server > File, with the port applied and a user fred/ftp. */
	static FileResourceServerManager fileServer(ConnManager cm, int port) {
		return edt(() -> {
			new AddFileServerAction(cm).actionPerformed(null);
			FileResourceServerManager created = (FileResourceServerManager) cm.navMenus.get(NavType.FILE_SERVER).get(0);
			created.portField.setText(Integer.toString(port));
			created.applyCred.doClick();
			created.usernameField.setText("fred");
			created.passwordField.setText("ftp");
			created.addCred.doClick();
			return created;
		});
	}

	/** A site on this machine, as the site manager makes it. */
	static SiteInfo site(String name, int port, String user, String password, String nick) {
		return new SiteInfo(new UserInfo(user, password, nick, "", port, false), "Local", name, nick,
				"127.0.0.1", port, false, false);
	}

	/** A site on this machine's first address other than loopback, so a server sees a second host. */
	static SiteInfo awaySite(String name, int port, String user, String password, String nick) {
		SiteInfo site = site(name, port, user, password, nick);
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress address : Collections.list(face.getInetAddresses()))
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						site.host = address.getHostAddress();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		if (site.host.equals("127.0.0.1"))
			throw new AssertionError("no address besides loopback");
		return site;
	}
}
