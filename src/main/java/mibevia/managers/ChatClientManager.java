/*
 * Shows one chat site in an internal frame and runs its socket connection. The Connect button
 * calls runChannelClientWorker, which opens a SocketChannel, sends a colon-joined login line and
 * reads a short numeric reply. A reply of 0 starts a ChatClientWorker that shares the channel and
 * the rooms list. addRoomTab, sendRoomExit and the toolbar handlers write ChannelMsg requests on
 * that same channel, so they need a successful connect first. Disconnect sends DISCONNECT, then
 * handleDisconnect closes the channel and clears every tab and room panel.
 */
package mibevia.managers;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import mibevia.consts.EnvConst;
import mibevia.consts.FailureType;
import mibevia.enums.ChatServerRight;
import mibevia.enums.NavType;
import mibevia.enums.TierType;
import mibevia.managers.components.TabItemRenderer;
import mibevia.messages.ChannelMsg;
import mibevia.messages.CredentialMsg;
import mibevia.ui.dialogs.ChatFavoritesDialog;
import mibevia.ui.dialogs.ChatRoomSearchDialog;
import mibevia.ui.entities.ConnType;
import mibevia.ui.entities.FavRoomInfo;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.panels.ChatPanel;
import mibevia.ui.workers.ChatClientWorker;
import mibevia.ui.workers.user.UserCredential;

import org.springframework.util.StringUtils;

public class ChatClientManager extends AbstractManager {
	
	 ChatClientWorker worker;
	 ConnManager parent;
	 /**
	  * Set to this in the constructor, so the anonymous listeners can reach getClient and pass the
	  * manager to dialogs.
	  */
	 ChatClientManager ccm;
	 List<FavRoomInfo> favorites;
	 
	 Vector popups = new Vector();
	 public JTabbedPane tabbedPane;
		
	 ActionListener connectAction; 
	
	 SocketChannel client;
	 SocketAddress address;
	 SiteInfo site;
	 /**
	  * Set to false in the constructor. It is auto-unboxed by the connect action and by
	  * isConnected().
	  */
	 Boolean isConnected;
	 /**
	  * This same list instance is handed to ChatClientWorker, so the worker sees panels added by
	  * addRoomTab and removed by removeRoom or resetFields.
	  */
	 List<ChatPanel> rooms =  new ArrayList <ChatPanel>();
	 
	 JMenuBar menubar;
	 JButton connectBtn;
	 JButton favoritesBtn;
	 JButton searchBtn;
	 JButton manageRoomBtn;
	 JButton advertBtn;
	 
	 JComboBox roomTextField;
	 JMenu searchMenu;
	 JMenu favoritesMenu;
	 JTextArea ta;
	 private JTextField outTextField;
	 private JButton sendTextBtn;
	 
	 ChatRoomSearchDialog chatroomSearchDlg;

	 public JTabbedPane getTabbedPane() {
			return tabbedPane;
		}
	public void setTabbedPane(JTabbedPane tabbedPane) {
			this.tabbedPane = tabbedPane;
		}

	/**
	 * Sends JOIN_ROOM and opens the tab at once, without waiting for a reply. If the write fails,
	 * the stack trace is printed and the tab still opens.
	 */
	public void addRoomTab(String roomname, String username, String password, SiteInfo siteInfo){
		// The nickname comes from the manager's site field, which fills both nickname slots. The
		// siteInfo parameter only reaches the ChatPanel.
		byte[] bytes = new ChannelMsg(ChatServerRight.JOIN_ROOM, roomname, site.getUser().getNickName(), site.getUser().getNickName(), new CredentialMsg(username, password).toString()).getBytes();  
		
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		try {
			client.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ChatPanel panel1 = new ChatPanel(roomname, siteInfo, new UserCredential(username, password, 0),  cm, this);
		ImageIcon icon = new ImageIcon(EnvConst.IMG_PATH + "Chat.png");
	    tabbedPane.addTab(roomname, icon, panel1, "");		
	    // indexOfTab returns the first tab with this title, so a second room with the same name
	    // would put its renderer on the earlier tab. The Manage and Advertise handlers read the
	    // room name back from this renderer.
	    tabbedPane.setTabComponentAt(tabbedPane.indexOfTab(roomname), new TabItemRenderer(this, tabbedPane, roomname));
		rooms.add(panel1);
	}
	
	@Override
	public SocketChannel getClient() {
		return client;
	}

	public ChatClientManager(SiteInfo _site, ConnManager cm, List<FavRoomInfo> favs) {
		super("Site: " + _site.getName(), TierType.CLIENT, cm);
		
		//Search dialog
		chatroomSearchDlg = new ChatRoomSearchDialog(cm, ChatClientManager.this,"Search Rooms In: " + _site.getName(), _site);
		
		isConnected = false;
		InternalFrameListener listener = new InternalFrameListener() {
	
			@Override
			public void internalFrameActivated(InternalFrameEvent arg0) {
			}
		
			@Override
			public void internalFrameClosed(InternalFrameEvent arg0) {
			}
		
			// If client.close() throws, the IOException skips removeManagerFrame, so the frame
			// stays registered with the ConnManager.
			@Override
			public void internalFrameClosing(InternalFrameEvent arg0) {
				try {
					if (client != null && client.isConnected()) {
						client.close();
					}
					cm.removeManagerFrame(NavType.CHAT_CLIENT,ChatClientManager.this);
				} catch(IOException e) {}
			}
		
			@Override
			public void internalFrameDeactivated(InternalFrameEvent arg0) {
			}
		
			@Override
			public void internalFrameDeiconified(InternalFrameEvent arg0) {
			}
		
			@Override
			public void internalFrameIconified(InternalFrameEvent arg0) {
			}
		
			@Override
			public void internalFrameOpened(InternalFrameEvent arg0) {
			}
		
		};	
		addInternalFrameListener(listener);
		name = _site.getName();
		tabbedPane = new JTabbedPane();
		parent = cm;
		favorites = favs;
		site = _site;
		ccm = this;
		setBounds(50, 50, 300, 300);
		Container contentPane = getContentPane();
		menubar = new JMenuBar();
		
		// startItem and stopItem are inherited fields, so the casts are needed to attach the
		// listeners.
		startItem = new JButton("Connect", new ImageIcon(EnvConst.IMG_PATH + "connect.png"));
	    ((JButton)startItem).addActionListener(getConnectionAction());
	    
	    menubar.add(startItem);
	    
		stopItem = new JButton("Disconnect", new ImageIcon(EnvConst.IMG_PATH + "disconnect.png"));
	    ((JButton)stopItem).addActionListener(getDisconnectAction());
	    
		menubar.add(stopItem);
		
		JButton searchBtn = new JButton("Search", new ImageIcon(EnvConst.IMG_PATH + "Search.png"));	    
		searchBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chatroomSearchDlg.setVisible(true);
			}
		});
		menubar.add(searchBtn);
		
		favoritesBtn = new JButton("Favorites", new ImageIcon(EnvConst.IMG_PATH + "Star.png"));	    
		favoritesBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click builds a new favorites dialog over the same favs list that the
				// manager holds.
				new ChatFavoritesDialog(_site, cm, ccm, "Favorites", favs);
			}
		});
		
		menubar.add(favoritesBtn);
		
		manageRoomBtn = new JButton("Manage Room", new ImageIcon(EnvConst.IMG_PATH + "cog.png"));	    
		manageRoomBtn.addActionListener(new ActionListener() {
			// Asks for the settings of the room in the selected tab. With no tab selected,
			// getSelectedIndex is -1, getTabComponentAt throws, and the empty catch means nothing
			// is sent.
			public void actionPerformed(ActionEvent ae) {
				try {
					byte[] message = new ChannelMsg(ChatServerRight.GET_ROOM_SETTINGS, 
					((TabItemRenderer)tabbedPane.getTabComponentAt(tabbedPane.getSelectedIndex())).getName(),
							_site.getNickname(), _site.getNickname(), "").getBytes();  
					ByteBuffer buffer = ByteBuffer.wrap(message);
					ccm.getClient().write(buffer);
				} catch(Exception e) {}
				
			}
		});
		
		menubar.add(manageRoomBtn);
		
		advertBtn = new JButton("Advertise", new ImageIcon(EnvConst.IMG_PATH + "folder_link.png"));
		// Works like Manage Room but sends MANAGE_GET_AD for the selected room. The same silent
		// no-op applies when no tab is selected.
		advertBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					byte[] message = new ChannelMsg(ChatServerRight.MANAGE_GET_AD, 
					((TabItemRenderer)tabbedPane.getTabComponentAt(tabbedPane.getSelectedIndex())).getName(),
							_site.getNickname(), _site.getNickname(), "").getBytes();  
					ByteBuffer buffer = ByteBuffer.wrap(message);
					ccm.getClient().write(buffer);
				} catch(Exception exc) {}
			}
		});
		menubar.add(advertBtn);
		
		JPanel mainLayout = new JPanel(new BorderLayout());
		mainLayout.add(menubar, BorderLayout.NORTH);
		mainLayout.add(tabbedPane);		
		contentPane.add(mainLayout);		
	}

	public SiteInfo getSite() {
		return site;
	}

	public void setSite(SiteInfo site) {
		this.site = site;
	}
	
	/**
	 * The handshake line is version:type:username:password:nickname. Any exception, including a
	 * failed parse of the reply, ends in the same "Problem Connecting" dialog.
	 */
	public void runChannelClientWorker() {
		try {
			address = new InetSocketAddress(site.getHost(), site.getPort());
			client = SocketChannel.open(address);
			
			byte[] bytes = new String(EnvConst.LPDC_VERSION + ":" + ConnType.CHAT_SITE + ":" + site.getUser().getUsername()+ ":" + site.getUser().getPassword()
					+ ":" + site.getUser().getNickName()).getBytes();  
			
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			try {
				client.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// The reply is capped at 7 bytes. trim() strips the unused zero bytes, because it
			// removes every char up to U+0020.
			ByteBuffer portBuff = ByteBuffer.allocate(7);
			int bytesread = 0;
			int newport = 0;
	
			// Loops past zero-byte reads until some bytes arrive. At end of stream, read returns
			// -1, the buffer stays empty, and parseInt("") throws into the generic catch.
			while ((bytesread = client.read(portBuff)) != -1)   { 
				if (bytesread > 0) break;
			}
			String validReply = new String(portBuff.array(), "UTF-8").trim();
			
			// A reply with no colon is parsed as the code. For example, "0" gives 0 and continues
			// to the worker. A reply such as "a:b" becomes FailureType.INCORRECT_SERVICE.
			if (StringUtils.countOccurrencesOf(validReply, ":") == 0) {
				newport = Integer.parseInt(validReply);
			} else {
				newport = FailureType.INCORRECT_SERVICE;
			}
			
			// Only code 0 counts as accepted. Any other code closes the channel and shows
			// FailureType.getMessage for that code.
			if (newport == 0) {
				isConnected = true;
				worker = new ChatClientWorker(parent, this, client, rooms, site);
				worker.execute();
				isConnected = true;
				cm.updateConnStatuses(this, true);
				
			} else {
				try {
					client.close();
					worker.cancel(true);
				}catch(IOException e) {}
				catch(Exception e) {}
				
				isConnected = false;
				cm.updateConnStatuses(this, false);
				String invalidMsg = FailureType.getMessage(newport);
				JOptionPane.showMessageDialog(null, invalidMsg);
			}
		} catch(IOException ex) {
			JOptionPane.showMessageDialog(null, "Problem Connecting");	
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Problem Connecting");
		}
 	}	
	
	public ChatRoomSearchDialog getChatroomSearchDlg() {
		return chatroomSearchDlg;
	}
	
	/**
	 * Only tells the server the user left. Removing the tab and the panel is left to closeRoomTab.
	 */
	public void sendRoomExit(String roomName) {
		byte[] message = new ChannelMsg(ChatServerRight.EXIT_ROOM, 
				roomName, site.getNickname(), site.getNickname(), "").getBytes();
		
		ByteBuffer buffer = ByteBuffer.wrap(message);
		try {
			client.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ActionListener getConnectionAction() {
		ActionListener acn = new ActionListener() {
			public void actionPerformed(ActionEvent e){ 
				// Ignores clicks while connected, so a second channel is never opened over a live
				// one.
				if (!isConnected)
					runChannelClientWorker();
			}
		};		
		return acn;
	}

	@Override
	public ActionListener getDisconnectAction() {
		ActionListener acn = new ActionListener() {
			public void actionPerformed(ActionEvent e){ 
				// The DISCONNECT message carries only empty fields. It is written before
				// handleDisconnect closes the channel.
				byte[] message = new ChannelMsg(ChatServerRight.DISCONNECT, "", "", "", "").getBytes();
				ByteBuffer buffer = ByteBuffer.wrap(message);
				try {
					ccm.getClient().write(buffer);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				handleDisconnect();
			}
		};		
		return acn;
	}

	@Override
	public void handleDisconnect() {
		try {
			worker.stopIdleThread();
			client.close();
		}catch(IOException e) {
			e.printStackTrace();
		}
		isConnected = false;
		cm.updateConnStatuses(this, false);
		
		resetFields();
	}
	
	public void resetFields() {
		tabbedPane.removeAll();		
		rooms.clear();		
	}

	public void closeRoomTab(String roomname) {
		// roomname must match an open tab's title. Otherwise indexOfTab gives -1 and removeTabAt
		// throws before the panel is removed.
		tabbedPane.removeTabAt(tabbedPane.indexOfTab(roomname));
	
		removeRoom(roomname);
	}
	
	public void removeRoom(String roomname) {
		// Breaking right after remove keeps the for-each iterator from hitting a
		// ConcurrentModificationException. Only the first panel with a matching name is dropped.
		for(ChatPanel cp : rooms) {
			if (cp.getName().equals(roomname)) {
				rooms.remove(cp);
				break;
			}
		}
	}

	@Override
	public boolean isConnected() {
		return isConnected;
	}	
}
