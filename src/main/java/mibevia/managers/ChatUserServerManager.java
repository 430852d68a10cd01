/*
 * Runs a Swing internal frame that configures one chat server resource and starts or stops a
 * ChatServerWorker for it. The toolbar saves the name, port and selected credential back into the
 * server and persists them through cm.serialize(). The start and stop buttons and the
 * frame-closing listener all work through the single serverWorker field. Two inner table models
 * show the connected users and the rooms, and both read straight from the server's objects. The
 * constructor relies on roomsModel already existing, and in this class only createRoomsPanel
 * assigns it.
 */
package mibevia.managers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.AbstractTableModel;

import mibevia.consts.EnvConst;
import mibevia.enums.NavType;
import mibevia.ui.dialogs.SpringUtilities;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.workers.ChatServerWorker;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserBaseResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;

public class ChatUserServerManager extends AbstractUserServerManager {
	
	/**
	 * Null whenever the server is stopped; isConnected() and the start, stop and room-removal
	 * actions all test this field.
	 */
	ChatServerWorker serverWorker;
	
	JLabel nameLabel;
	JLabel portLabel;
	JTextField nameField;
	JTextField portField;
	
	/**
	 * Passed unchanged, together with roomActionCodes, to every new ChatServerWorker created by
	 * runChannelServerWorker.
	 */
	List<Integer> defaultCodes;
	Map<String, Integer> roomActionCodes;
	
	public ActivityModel activityModel;
	public JTable activityTable;
	/**
	 * Backing Vector that activityModel wraps directly, so its elements are the UserInfo rows
	 * shown in activityTable.
	 */
	Vector activityData;
	JPopupMenu activityContextMenu;

	JPopupMenu roomsContextMenu;
	Vector roomsData;
	public RoomsModel roomsModel;
	JTable roomsTable;
	JButton applyCred;
    /**
     * Left holding the last selector key visited by handleBanDisconnect.
     */
    SelectionKey curKey;
    
	
	public ChatUserServerManager(String name, SecuredResource server, 
			ConnManager cm, Map<String, Integer> rights, 
			List<UserCredential> credentials, List<AddressBanInfo> bans, 
			List<Integer> defaultCodes, Map<String, Integer> roomActionCodes) {
		// Because roomsModel and the other UI fields have no initializers, whatever values are set
		// while super(...) runs survive after it returns; adding an initializer to them would
		// reset them here.
		super(name, server, cm, null, rights, credentials, bans, false);
		
		userSelect.setSelectedIndex(0);
		this.defaultCodes = defaultCodes;
		this.roomActionCodes = roomActionCodes;
		
		//fill the rooms table from the server's resources
		for (UserBaseResource rec : server.serverResources) {
			roomsModel.addRoomData((SecuredResource) rec);
		}
		
		InternalFrameListener listener = new InternalFrameListener() {
			
			public void internalFrameOpened(InternalFrameEvent arg0) {
				
			}
			public void internalFrameIconified(InternalFrameEvent arg0) {
				
			}
			public void internalFrameDeiconified(InternalFrameEvent arg0) {
				
			}
			public void internalFrameDeactivated(InternalFrameEvent arg0) {
				
			}
			// Stops the worker and clears user lists before the frame is removed from cm's
			// registry, so a closed frame leaves no running server behind.
			public void internalFrameClosing(InternalFrameEvent arg0) {
				//shut the server down and unregister this frame
				handleDisconnect();
				cm.removeManagerFrame(NavType.CHAT_SERVER, ChatUserServerManager.this);
			}
			public void internalFrameClosed(InternalFrameEvent arg0) {
				
			}
			public void internalFrameActivated(InternalFrameEvent arg0) {
				
			}
		};
			
		addInternalFrameListener(listener);
	}
	
	@Override
	public JToolBar createToolbar() {
		JToolBar tb = new JToolBar();
		
		//create button bar
		startItem = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "server_go.png"));
		((JButton) startItem).addActionListener(getConnectionAction());
		stopItem = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "server_stop.png"));
		((JButton) stopItem).addActionListener(getDisconnectAction());
		
		tb.add(startItem);
		tb.add(stopItem);
		applyCred = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "accept.png"));
		applyCred.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A non-numeric port throws NumberFormatException here, before anything is
				// applied, and skips the name, the credential update and serialize.
				server.setPort(Integer.parseInt(portField.getText()));
				setObjName(nameField.getText());
				server.setName(nameField.getText());
				categoryList.getSelectedValues();
				String selcred = (String) userSelect.getSelectedItem();
				// The credential is updated only when a user entry is selected and the server
				// finds a credential of that name; otherwise only the port and name are saved.
				if (userSelect.getSelectedIndex() >= 0) {
					UserCredential cred = server.getCredByName(selcred);
					if (cred != null) {
						cred.setUsername(usernameField.getText());
						cred.setPassword(passwordField.getText());
						cred.setPermissions(makePermission(getCheckedRights()));
					}
				}
				// Persists the port, name and credential changes together after all of them have
				// been written into the server object.
				cm.serialize();
			}});			
		tb.add(applyCred);
		
		
		
		return tb;
	}

	@Override
	public JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JPanel formPanel = new JPanel(new SpringLayout());
		
		nameLabel = new JLabel("Name: ", SwingConstants.TRAILING );
		formPanel.add(nameLabel);
		nameField = new JTextField(10);
		nameField.setMinimumSize(new Dimension(200, 24));
		nameLabel.setLabelFor(nameField);
		formPanel.add(nameField);
		nameField.setText(server.getName());
	
		portLabel = new JLabel("Port: ", SwingConstants.TRAILING );
		formPanel.add(portLabel);
		portField = new JTextField(10);
		portField.setMinimumSize(new Dimension(200, 24));
		portLabel.setLabelFor(portField);
		formPanel.add(portField);
		portField.setText(Integer.toString((server.getPort())));
		// Lays out the two label and field pairs as 2 rows by 2 columns, with 6-pixel initial
		// offsets and 6-pixel padding.
		SpringUtilities.makeCompactGrid(formPanel, 2, 2, 6, 6, 6, 6);
		
		//add the formPanel as the top-aligned component in the panel
		c.gridx = 0;
		c.gridy = 0;
		// The form row gets weighty 0 and the empty filler panel below gets weighty 1, so all
		// extra height goes to the filler and the form stays pinned at the top.
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;	
		generalPanel.add(formPanel, c);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		generalPanel.add(new JPanel(), c);
		
		return generalPanel;
	}

	
	public void runChannelServerWorker() {

		// A fresh worker is built on every start, because a cancelled worker cannot be executed
		// again.
		serverWorker = new ChatServerWorker(cm, this, server, defaultCodes, roomActionCodes);
		serverWorker.execute();
	}
	@Override
	public ActionListener getConnectionAction() {
		return new ActionListener () {
			public void actionPerformed(ActionEvent ae) {
				// A worker that exists but never reached isConnected is cancelled and replaced. A
				// connected worker is left running, so pressing start while the server runs does
				// nothing.
				if (serverWorker != null && ! serverWorker.isConnected) {
					serverWorker.cancel(true);
					serverWorker = null; // this should allow GC to run
				}
				if (serverWorker == null) {
					runChannelServerWorker();
				}
				
			}
		};
	}

	@Override
	public ActionListener getDisconnectAction() {
		return new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (serverWorker != null) {
					handleDisconnect();
				}
			}
		};
	}
	@Override
	public void handleDisconnect() {

		// The worker's own disconnect handling runs only when it is connected, but it is always
		// cancelled and dropped so the next start builds a new one.
		if (serverWorker != null) {
			
			if (serverWorker.isConnected) {
				serverWorker.handleDisconnect();
			}
			serverWorker.cancel(true);
			serverWorker = null;
		}
		
		//clear activity tables and such
		if (server != null) {
			// Empties the user list of every room and then of the server itself, so the room user
			// counts and the activity data start from zero on the next run.
			for (UserBaseResource ubr : server.getServerResources()) {
				SecuredResource iterroom = (SecuredResource)ubr;
				iterroom.setUserInfos(new ArrayList<UserInfo>());
			}
			server.setUserInfos(new ArrayList<UserInfo>());
		}
		
		// Reports the stopped status to cm even when no worker existed.
		cm.updateConnStatuses(this, false);
	}

	@Override
	public void handleBanDisconnect() {
		if (serverWorker.isConnected) {
			
			// Walks every key registered with the worker's selector. Only keys whose attachment is
			// a UserInfo are treated as client connections; other keys are skipped.
			Set<SelectionKey> allKeys = serverWorker.selector.keys();
			Iterator<SelectionKey> iterator = allKeys.iterator();

			while (iterator.hasNext()) {
				curKey = iterator.next();
				
				
				if (curKey.attachment() instanceof UserInfo) {
					client = (SocketChannel) (curKey.channel());
					
					// The ban lookup uses the remote socket address's toString() form, so a ban
					// only matches if it is stored in that same string form.
					if (server.bansContains(client.socket().getRemoteSocketAddress().toString()) ){
						serverWorker.handleDisconnect((UserInfo) curKey.attachment());
					}
				}
			}
		}
		
	}
	
	@Override
	public boolean isConnected() {
		
		// Counts as connected as soon as a worker exists, even before the worker's own isConnected
		// flag turns true.
		return (serverWorker != null);
	}


	@Override
	public JPanel createActivityPane() {
		
		JPanel activityPanel = new JPanel(
				new SpringLayout());
		
		// Starts with a capacity of 10 elements and grows by 10 at a time.
		activityData = new Vector(10,10);

		activityModel = new ActivityModel(activityData);
		activityTable = new JTable(activityModel);
		
        JScrollPane jsp = new JScrollPane(activityTable);
		jsp.setMinimumSize(new Dimension(200, 200));

		activityPanel.add(jsp, BorderLayout.CENTER);
		
		JMenuItem addBanItem = new JMenuItem("Add to Ban");
		addBanItem.addActionListener(
				
				new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						int selrow = activityTable.getSelectedRow();
						// getSelectedRow returns -1 when no row is selected, and in that case
						// nothing is banned.
						if (selrow >= 0) {
							UserInfo selUser = activityModel.getObjectAtRow(selrow);
							// Bans by the selected user's IP address through the inherited
							// addToBansList.
							addToBansList(
									new AddressBanInfo(selUser.getIpaddress(), "because I said so!"));
						}
					}
					
				});

		activityContextMenu = new JPopupMenu();
		activityContextMenu.add(addBanItem);
		activityTable.setComponentPopupMenu(activityContextMenu);


		SpringUtilities.makeCompactGrid(activityPanel,
					1, 1, //rows, cols
					6, 6, //x-Pad, yPad
					6, 6); //x-Start, y-Start
				
		return activityPanel;
	}
	
	/**
	 * Shows one row per connected UserInfo. The add and remove methods fire row events so
	 * activityTable repaints, and every cell is read live from the UserInfo object.
	 */
	public class ActivityModel extends AbstractTableModel {
		
		public List<UserInfo> data;
		
	    private String[] columnNames = 
	    	{ "Username", "Nickname", "IP Address", "Rooms"     };
	    
	    public Class[] columnTypes = 
	    	{ String.class, String.class, String.class, String.class};

	    public ActivityModel(List<UserInfo> data) {
	        super();
	        this.data = data;
	        
	    }
	    public void addUserData(UserInfo input) {
	    	data.add(input);
	    	// indexOf returns the first equal element. If an equal UserInfo is already at row 2
	    	// and the new one lands at row 5, the event reports row 2.
	    	fireTableRowsInserted(data.indexOf(input), data.indexOf(input));
	    }
	    public void removeUserData(UserInfo input) {
	    	// The index is captured before removal because the element can no longer be found once
	    	// it has been removed.
	    	int idx = data.indexOf(input);
	    	data.remove(input);
	    	fireTableRowsDeleted(idx, idx);
	    }
	    @Override
	    public int getColumnCount() {
	        return columnNames.length;
	    }

	    public int getRowCount() {
	        return data.size();
	    }
	    
	    // sets the value of each row/col coordinate
	    public void setValueAt(Object value, int row, int col) {
	    	UserInfo res = data.get(row);
	    	switch (col) {
		    	case 0: res.setUsername((String) value); break;
		    	case 1: res.setNickName((String) value); break;
		    	case 2: res.setIpaddress((String) value); break;
		    	case 3: res.setRoomsstr((String) value); break;
	    	}
	    }
	    public void updateRooms (String value, int row, int col) {
	    	setValueAt(value, row, col);
	    	fireTableCellUpdated(row, col);
	    }
	    public String getColumnName(int col) {
	        return columnNames[col];
	    }
	    public Class getColumnClass(int col) {
	    	return columnTypes[col];
	    }
	
	    // returns the value of each row/col coordinate
	    public Object getValueAt(int row, int col) {
	    	// A negative row or an unknown column yields null. Column 3 reads getRoomNames while
	    	// setValueAt writes setRoomsstr.
	    	if (row >= 0) {
		    	UserInfo res = data.get(row);
		    	switch (col) {
			    	case 0: return res.getUsername();
			    	case 1: return res.getNickName();
			    	case 2: return res.getIpaddress();
			    	case 3: return res.getRoomNames();
		    	}
	    	}
	    	return null;
	    }
	    public UserInfo getObjectAtRow(int row) {
	    	return data.get(row);
	    }
	    public void clearData() {
	    	data.clear();
	    	fireTableDataChanged(); // tells listeners the data has changed
	    }
	}
	
	@Override
	public JPanel createRoomsPanel() {
		
		JPanel roomsPanel = new JPanel(
				new SpringLayout());
		
		roomsData = new Vector(10, 10);
		roomsModel = new RoomsModel(roomsData);
		roomsTable = new JTable(roomsModel);
		
        JScrollPane jsp = new JScrollPane(roomsTable);		
        jsp.setMinimumSize(new Dimension(200, 200));

        roomsPanel.add(jsp, BorderLayout.CENTER);
		
		JMenuItem removeRoomItem = new JMenuItem("Remove Room");
		removeRoomItem.addActionListener(
				
				new ActionListener() {

					public void actionPerformed(ActionEvent arg0) {
						int selrow = roomsTable.getSelectedRow();
						if (selrow >= 0) {
							SecuredResource selRoom = roomsModel.getObjectAtRow(selrow);
							// Connected clients are told about the removal only while the server
							// is running; the table, the server's resources and the saved file are
							// updated in either case.
							if (serverWorker != null && serverWorker.isConnected) {
								serverWorker.handleRoomRemove(selRoom.getName());
							}
							roomsModel.removeRoomData(selRoom);
							server.removeSrvrResourceByName(selRoom.getName());
							cm.serialize();
						}
					}});

		roomsContextMenu = new JPopupMenu();
		roomsContextMenu.add(removeRoomItem);
		roomsTable.setComponentPopupMenu(roomsContextMenu);


		SpringUtilities.makeCompactGrid(roomsPanel,
					1, 1, //rows, cols
					6, 6, //x-Pad, yPad
					6, 6); //x-Start, y-Start
				
		
		
		return roomsPanel;
		
	}
	
	/**
	 * Shows one row per room, with the name in column 0 and the current number of UserInfo entries
	 * in column 1, both computed on each read.
	 */
	public class RoomsModel extends AbstractTableModel {
		
		public List<SecuredResource> data;
		
	    private String[] columnNames = 
	    	{ "RoomName", "User Count"};
	    
	    public Class[] columnTypes = 
	    	{ String.class, String.class  };

	    public RoomsModel(List<SecuredResource> data) {
	        super();
	        this.data = data;
	    }
	    public void addRoomData(SecuredResource input) {
	    	data.add(input);
	    	fireTableRowsInserted(data.indexOf(input), data.indexOf(input));
	    }
	    public void removeRoomData(SecuredResource input) {
	    	int idx = data.indexOf(input);
	    	data.remove(input);
	    	fireTableRowsDeleted(idx, idx);
	    }
	    @Override
	    public int getColumnCount() {
	        return columnNames.length;
	    }

	    public int getRowCount() {
	        return data.size();
	    }
	    
	    // passes the value to setValueAt and notifies listeners of the cell change
	    public void updateRooms (String value, int row, int col) {
	    	setValueAt(value, row, col);
	    	fireTableCellUpdated(row, col);
	    }
	    public String getColumnName(int col) {
	        return columnNames[col];
	    }
	    public Class getColumnClass(int col) {
	    	return columnTypes[col];
	    }
	
	    // returns the value of each row/col coordinate
	    public Object getValueAt(int row, int col) {
	    	if (row >= 0) {
		    	SecuredResource res = data.get(row);
		    	switch (col) {
			    	case 0: return res.getName();
			    	// A room whose user list is null shows 0 instead of failing.
			    	case 1: if (res.getUserInfos() != null) {
			    				return res.getUserInfos().size();
			    			} else {
			    				return 0;
			    			}
		    	}
	    	}
	    	return null;
	    }
	    public SecuredResource getObjectAtRow(int row) {
	    	return data.get(row);
	    }
	    public void clearData() {
	    	data.clear();
	    	fireTableDataChanged(); // tells listeners the data has changed
	    }
	}
	
	//Not implemented
	@Override
	public void refreshUserListings() {
		
		
	}
	@Override
	public void refreshResourceList(String username) {
		
	}
	@Override
	public JPanel createSearchPane() {
		
		return null;
	}

}
