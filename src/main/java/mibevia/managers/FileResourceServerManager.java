/*
 * Swing internal frame that configures and runs a secured file-sharing server. It edits the
 * server's name, listening port and port range, the per-user credentials, the per-user shares with
 * bitmask permissions, and the saved search paths of each share. A FileServerWorker, started and
 * stopped from the toolbar, does the network work and is handed two bounded message queues. Edits
 * act directly on the SecuredFileResource and its credential and resource objects, and the Apply
 * button persists them through the connection manager's serialize. The three table models wrap
 * lists shared with this class, so code that changes those lists must fire the matching table
 * event afterwards.
 */
package mibevia.managers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import mibevia.consts.EnvConst;
import mibevia.enums.NavType;
import mibevia.messages.FileStatusMsg;
import mibevia.messages.FileTransferMsg;
import mibevia.ui.dialogs.FileShareDialog;
import mibevia.ui.dialogs.SpringUtilities;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.SearchInfoCache;
import mibevia.ui.workers.FileServerWorker;
import mibevia.ui.workers.user.BaseResource;
import mibevia.ui.workers.user.NamedResource;
import mibevia.ui.workers.user.SecuredFileResource;
import mibevia.ui.workers.user.UserBaseResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;

public class FileResourceServerManager extends AbstractServerManager {
	/**
	 * Holds this instance so the anonymous listeners below can pass the outer manager to other
	 * objects and call it.
	 */
	FileResourceServerManager manager;
	FileServerWorker serverWorker;
	/**
	 * Kept only so it can be handed to each new FileServerWorker in runSecuredServerWorker.
	 */
	List<Integer> defaultCodes;
	Vector searchData;
	SearchTableModel searchModel;
	JTable searchTable;
	
	/**
	 * Bounded queues of capacity 10, created once and passed to every worker this manager starts,
	 * so they outlive any single worker.
	 */
	ArrayBlockingQueue<FileTransferMsg> fileMessages = new ArrayBlockingQueue<FileTransferMsg>(10);
	ArrayBlockingQueue<FileStatusMsg> statusMessages = new ArrayBlockingQueue<FileStatusMsg>(10);
	
	JPanel resourcesPanel;
	JLabel nameLabel, portLabel, startPortLabel, endPortLabel,
	sharesLabel;
	JTextField nameField, portField, startPortField, endPortField;
	JButton applyCred, addShare, removeShare;
	ResourcesModel resourcesModel;
	public JTable resourceTable;
	Vector resourcesData;
	
	public ActivityModel activityModel;
	public JTable activityTable;
	Vector activityData;
	
	JComboBox shareSelect, userSelect2;
	JPopupMenu activityContextMenu;
	/**
	 * Set while iterating selector keys in handleBanDisconnect; it holds the last key visited.
	 */
	SelectionKey curKey;
	Map<String, List<BaseResource>> userResourceMap = new HashMap<>();

	public FileResourceServerManager(String objName, SecuredFileResource iserver, ConnManager icm, 
			Map<String, Integer> irights, List<UserCredential> icredentials, List<AddressBanInfo> bans, 
			List<Integer> defaultCodes) {
		// The superclass is built first. userSelect and resourceTable are used below, and
		// createUserCard is the only place in this class that assigns resourceTable, so it must
		// already have run by this point.
		super(objName, iserver, icm, null, irights, icredentials, bans, false, true);
		manager = this;
		this.defaultCodes = defaultCodes;
        final SecuredFileResource server = iserver;
        final ConnManager cm = icm;
        
        InternalFrameListener listener = new InternalFrameListener() {
            public void internalFrameClosed(InternalFrameEvent e) {
            }
            public void internalFrameActivated(InternalFrameEvent e) {
            }
            // Closing the frame stops the worker and clears connected users before the frame is
            // deregistered from the connection manager.
            public void internalFrameClosing(InternalFrameEvent e) {
            	handleDisconnect();
            	cm.removeManagerFrame(NavType.FILE_SERVER, manager);
            }
            public void internalFrameDeactivated(InternalFrameEvent e) {
            }
            public void internalFrameDeiconified(InternalFrameEvent e) {
            }
            public void internalFrameIconified(InternalFrameEvent e) {
            }
            public void internalFrameOpened(InternalFrameEvent e) {
            }
        };
        
        this.addInternalFrameListener(listener);
        
        // Choosing a user fills the credential fields from that user's stored credential, or
        // blanks them when none exists, and reloads the share table for that user.
        userSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String username = (String)userSelect.getSelectedItem();
				UserCredential cred = server.getCredByName(username);
				
				if(cred != null) {
					usernameField.setText(cred.getUsername());
					passwordField.setText(cred.getPassword());
				} else {
					usernameField.setText("");
					passwordField.setText("");
				}
				
				refreshResourceList(username);
			}
        });
        
        resourceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag selection so the checkboxes are set
				// once, for the final row.
				if(e.getValueIsAdjusting()) return;
				
				BaseResource br = null;
				if(resourceTable.getSelectedRow() >= 0) {
					String username = (String)userSelect.getSelectedItem();
					String resourcename = (String)resourceTable.getValueAt(
							resourceTable.getSelectedRow(), 0);
					UserBaseResource ubr = server.findUserBaseRes(username);
					br = ubr.getResourceByName(resourcename);
					
					// The share's rights are a bitmask, and a box is ticked when every bit of its
					// right is present. With a right value of 4 and share rights of 6, 4 & 6 = 4,
					// so the box is ticked; a right of 1 gives 1 & 6 = 0, so it is cleared.
					Integer selpermission = br.getRight();
					for (Map.Entry<String, JCheckBox> entry : rightChks.entrySet()) {
						Integer permissionValue = rights.get(entry.getKey());

						boolean setVal = false;
						if(permissionValue.equals(permissionValue & selpermission))
							setVal = true;
						entry.getValue().setSelected(setVal);
					}

				}
			}
        });
        
        addShare = new JButton("Add Share", new ImageIcon(EnvConst.IMG_PATH + "folder_wrench.png"));
        addShare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String username = (String)userSelect.getSelectedItem();
				UserCredential cred = server.getCredByName(username);
				// The dialog is built with the current user's credential; the search table is
				// reloaded afterwards so any share it added appears there.
				new FileShareDialog(cm, manager, "Add Share Dialog", cred);
				
				reloadSearchTable();
			}
        });
        userCredToolbar.add(addShare);
        
        removeShare = new JButton("Remove Share", new ImageIcon(EnvConst.IMG_PATH + "user_delete.png"));
        removeShare.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(resourceTable.getSelectedRow() >= 0) {
					String username = (String)userSelect.getSelectedItem();
					String resourcename = (String)resourceTable.getValueAt(
							resourceTable.getSelectedRow(), 0);
					
					// The share is removed on the server first, then both the search table and the
					// share table are rebuilt from the server's data.
					server.removeResource(username, resourcename);
					reloadSearchTable();
					refreshResourceList(username);
				}
			}
        });
        userCredToolbar.add(removeShare);
	}
	
	public JPanel createUserCard() {
		JPanel usersPanel = new JPanel(new GridBagLayout());
		resourcesPanel = new JPanel(new BorderLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel formPanel = new JPanel(new SpringLayout());
		JPanel rightsPanel = new JPanel(new SpringLayout());
		userSelLabel = new JLabel("Users: ", JLabel.TRAILING);
		formPanel.add(userSelLabel);
		// The list is filled from getUsernames() once, at build time.
		userSelect = new JComboBox(getUsernames().toArray());
		formPanel.add(userSelect);
		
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
		
		// The same Vector is given to ResourcesModel, so replaceData changes what the table shows
		// without creating a new model.
		resourcesData = new Vector(10, 10);
		resourcesModel = new ResourcesModel(resourcesData);
		resourceTable = new JTable(resourcesModel);
		JScrollPane jsp = new JScrollPane(resourceTable);
		jsp.setMinimumSize(new Dimension(200, 200));
		resourcesPanel.add(jsp, BorderLayout.CENTER);
		
		// One checkbox per named right, stored in rightChks under the same key as in rights; the
		// selection listener and getCheckedRights pair them by that key.
		for (Map.Entry<String, Integer> entry : rights.entrySet()) {
			JCheckBox tempCb = new JCheckBox(entry.getKey());
			rightsPanel.add(tempCb);
			rightChks.put(entry.getKey(), tempCb);
		}
		
		//Lay out the form panel.
		SpringUtilities.makeCompactGrid(formPanel,
				3, 2, //rows, cols
				6, 6,        //initX, initY
				6, 6);       //xPad, yPad
		SpringUtilities.makeCompactGrid(rightsPanel,
				3, 2, //rows, cols
				6, 6,        //initX, initY
				6, 6);       //xPad, yPad
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		usersPanel.add(formPanel, c);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		usersPanel.add(resourcesPanel, c);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		usersPanel.add(rightsPanel, c);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		usersPanel.add(new JPanel(), c);
		
		return usersPanel;
	}

	public JToolBar createToolbar() {
		JToolBar tb = new JToolBar();
		startItem = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "server_go.png"));
		((JButton)startItem).addActionListener(getConnectionAction());
		
		stopItem = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "server_stop.png"));
		((JButton)stopItem).addActionListener(getDisconnectAction());
		
		tb.add(startItem);
		tb.add(stopItem);
		
		applyCred = new JButton("", new ImageIcon(EnvConst.IMG_PATH + "accept.png"));
		// Applies the general settings, then the selected user's credential and share rights, and
		// finally serializes. Integer.parseInt throws NumberFormatException on non-numeric port
		// text; the name has already been set by then, and nothing is serialized.
		applyCred.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setObjName(nameField.getText());
				server.setName(nameField.getText());
				server.setPort(Integer.parseInt(portField.getText()));
				((SecuredFileResource)server).setPortRangeStart(Integer.parseInt(startPortField.getText()));
				((SecuredFileResource)server).setPortRangeEnd(Integer.parseInt(endPortField.getText()));
				
				((SecuredFileResource)server).resetPortRangeMap();
				
				String username = (String)userSelect.getSelectedItem();
				
				if(username != null) {
					UserCredential cred = server.getCredByName(username);

					if(cred != null) {
						cred.setUsername(usernameField.getText());
						cred.setPassword(passwordField.getText());

						// Rights are written only to the share selected in the table, as the
						// bitmask built from the ticked boxes.
						if(resourceTable.getSelectedRow() >= 0) {
							String resourcename = (String)resourceTable.getValueAt(
									resourceTable.getSelectedRow(), 0);
							UserBaseResource ubr = server.findUserBaseRes(username);

							if(ubr != null) {
								BaseResource br = ubr.getResourceByName(resourcename);
								br.setRights(makePermission(getCheckedRights()));

								// Re-reads the share list so the Permissions column shows the new
								// bitmask.
								manager.refreshResourceList(username);
							}
						}
					}
				}
				
				cm.serialize();
			}
		});
        
		tb.add(applyCred);
		return tb;
	}
	
	public JPanel createGeneralPanel() {
		JPanel generalPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel formPanel = new JPanel(new SpringLayout());
		nameLabel = new JLabel("Name: ", JLabel.TRAILING);
		formPanel.add(nameLabel);
		nameField = new JTextField(10);
		nameField.setMinimumSize(new Dimension(200, 24));
		nameLabel.setLabelFor(nameField);
		formPanel.add(nameField);
		nameField.setText(server.getName());
		
		portLabel = new JLabel("Port: ", JLabel.TRAILING);
		formPanel.add(portLabel);
		portField = new JTextField(10);
		portField.setMinimumSize(new Dimension(200, 24));
		portLabel.setLabelFor(portField);
		formPanel.add(portField);
		portField.setText(Integer.toString(server.getPort()));
		
		startPortLabel = new JLabel("Port Range Start: ", JLabel.TRAILING);
		formPanel.add(startPortLabel);
		startPortField = new JTextField(10);
		startPortField.setMinimumSize(new Dimension(200, 24));
		startPortLabel.setLabelFor(startPortField);
		formPanel.add(startPortField);
		startPortField.setText(Integer.toString(((SecuredFileResource)server).getPortRangeStart()));
		
		endPortLabel = new JLabel("Port Range End: ", JLabel.TRAILING);
		formPanel.add(endPortLabel);
		endPortField = new JTextField(10);
		endPortField.setMinimumSize(new Dimension(200, 24));
		endPortLabel.setLabelFor(endPortField);
		formPanel.add(endPortField);
		endPortField.setText(Integer.toString(((SecuredFileResource)server).getPortRangeEnd()));
		
		//Lay out the form panel.
		SpringUtilities.makeCompactGrid(formPanel,
				4, 2, //rows, cols
				6, 6,        //initX, initY
				6, 6);       //xPad, yPad
		
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		generalPanel.add(formPanel, c);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		// The empty filler panel takes all extra vertical space, which keeps the form at the top.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		generalPanel.add(new JPanel(), c);
		
		return generalPanel;
	}

	/**
	 * Builds a new worker over the current queues and settings and starts its background
	 * execution. Callers clear or cancel any previous worker first.
	 */
	public void runSecuredServerWorker() {
		serverWorker = new FileServerWorker(cm, this, (SecuredFileResource)server, defaultCodes,
				fileMessages, statusMessages);
		serverWorker.execute();
	}
	
	/**
	 * Linear scan that returns the first resource whose name equals resName, or null if none
	 * matches.
	 */
	public BaseResource getResourceByResName(List<BaseResource> selresources, 
			String resName) {
		for(BaseResource br : selresources) {
			if(br.getName().equals(resName))
				return br;
		}
		
		return null;
	}
	
	/**
	 * An unknown user leaves the share table empty, not unchanged. replaceData only swaps rows, so
	 * the table is told to redraw here.
	 */
	public void refreshResourceList(String username) {
		UserBaseResource ubr = server.findUserBaseRes(username);
		if(ubr != null)
			replaceData(ubr.getResources());
		else
			replaceData(new ArrayList<BaseResource>());
		
		resourcesModel.fireTableDataChanged();
	}
	
	/**
	 * Replaces the share choices with the names the server reports as available to this user.
	 */
	public void refreshSearchResourceList(String username) {
		List<String> recsList = server.getAvailableResourceNames(username);
		shareSelect.removeAllItems();

		for(String item : recsList)
			shareSelect.addItem(item);
	}
	
	/**
	 * Table model over the list of connected users. The list is the Vector from
	 * createActivityPane, so rows exist only while that list holds them.
	 */
	public class ActivityModel extends AbstractTableModel {
		public List<UserInfo> data;
		public List<JProgressBar> progressBars;
		private String[] columnNames = { "Username", "IP Address", "Path", "Progress" };
		public Class[] columnTypes = new Class[] {
			String.class, String.class, String.class, Integer.class
		};
		
		public ActivityModel(List<UserInfo> idata) {
			data = idata;
			progressBars = new ArrayList<JProgressBar>();
		}
		
		public void addUserData(UserInfo input) {
			data.add(input);
			// The row index is found with indexOf after the add, which is the first position equal
			// to input.
			fireTableRowsInserted(data.indexOf(input), data.indexOf(input));
		}
		
		public void removeUserData(UserInfo input) {
			// The index is read before the removal, because it can no longer be found once the
			// element is gone.
			int idx = data.indexOf(input);
			data.remove(input);
			fireTableRowsDeleted(idx, idx);
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		public int getRowCount() {
			return data.size();
		}
		
		public void setValueAt(Object value, int row, int col) {
			UserInfo res = data.get(row);
			
			switch(col) {
				case 0:
					res.setUsername((String)value);
					break;
				case 1:
					res.setIpaddress((String)value);
					break;
				case 2:
					res.setRemotePath((String)value);
					break;
				case 3:
					res.setProgress((Integer)value);
					break;
			}
		}
		
		/**
		 * The row argument is not used. The row is found again with indexOf, so the update goes to
		 * wherever the user currently sits.
		 */
		public void updateProgress(UserInfo selUser, Integer progress, int row, int col) {
			setValueAt(progress, data.indexOf(selUser), col);
			fireTableCellUpdated(data.indexOf(selUser), col);
		}
		
		public void updateRemotePath(UserInfo selUser, String path, int row, int col) {
			setValueAt(path, data.indexOf(selUser), col);
			fireTableCellUpdated(data.indexOf(selUser), col);
		}
		
		public String getColumnName(int col) {
			return columnNames[col];
		}
		public Class getColumnClass(int col) {
			return columnTypes[col];
		}
		
		public Object getValueAt(int row, int col)  {
			if(row >= 0) {
				UserInfo res = data.get(row);
				switch(col) {
					case 0:
						return res.getUsername();
					case 1:
						return res.getIpaddress();
					case 2:
						return res.getRemotePath();
					case 3:
						return res.getProgress();
				}
			}
			
			return null;
		}
		
		public UserInfo getObjectAtRow(int row) {
			return data.get(row);
		}
		
		public void clearData() {
			data.clear();
			fireTableDataChanged();
		}
	}
	
	/**
	 * Share table model over resourcesData; its rows are BaseResource objects filled in by
	 * replaceData.
	 */
	class ResourcesModel extends AbstractTableModel {
		public Vector data;
		private String[] columnNames = { "Name", "Path", "Permissions" };
		public Class[] columnTypes = new Class[] {
			String.class, String.class, Integer.class
		};
		
		public ResourcesModel(Vector idata) {
			data = idata;
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		public int getRowCount() {
			return data.size();
		}
		
		public void setValueAt(Object value, int row, int col) {
			BaseResource res = (BaseResource)data.elementAt(row);
			
			switch(col) {
				case 0:
					res.setName((String)value);
					break;
				case 1:
					res.setLocation((String)value);
					break;
				case 2:
					res.setRights((Integer)value);
					break;
			}
		}
		
		public String getColumnName(int col) {
			return columnNames[col];
		}
		public Class getColumnClass(int col) {
			return columnTypes[col];
		}
		
		public Object getValueAt(int row, int col)  {
			if(row >= 0) {
				BaseResource res = (BaseResource)data.elementAt(row);
				switch(col) {
					case 0:
						return res.getName();
					case 1:
						return res.getLocation();
					case 2:
						return res.getRight();
				}
			}
			
			return null;
		}
	}
	
	/**
	 * Finds the first row whose Name column equals name. If no row matches, it returns 0, the same
	 * value as a match in the first row.
	 */
	public int getPermissionRow(String name) {
		int rowCount = resourceTable.getRowCount();
		
		for(int i = 0; i < rowCount; i++) {
			if(resourceTable.getValueAt(i, 0).equals(name))
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Copies into the Vector shared with ResourcesModel and fires no event; refreshResourceList
	 * fires it after calling this.
	 */
	public void replaceData(List<BaseResource> input) {
		resourcesData.clear();
		for(BaseResource res : input) {
			resourcesData.add(res);
		}
	}

	public ActionListener getConnectionAction() {
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// need to instantiate the server worker in order
				// to execute the do in background method.
				if(serverWorker != null && !serverWorker.isConnected) {
					serverWorker.cancel(true);
					serverWorker = null;
				}
				
				if(serverWorker == null)
					runSecuredServerWorker();
			}
		};
		
		return action;
	}
	
	public ActionListener getDisconnectAction() {
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if(serverWorker != null)
					handleDisconnect();
			}
		};
		
		return action;
	}

	/**
	 * Asks the worker to disconnect only if it is connected, then always cancels and drops it.
	 * After that, isConnected returns false and the next start builds a new worker.
	 */
	public void handleDisconnect() {
		if(serverWorker != null) {
			if(serverWorker.isConnected) {
				serverWorker.handleDisconnect();
			}
			
			serverWorker.cancel(true);
			serverWorker = null;
		}
		
		if(server != null)
			server.setUserInfos(new ArrayList<UserInfo>());
		
		cm.updateConnStatuses(this, false);
	}
	
	public void handleBanDisconnect() {
		// disconnect every connected user whose address is now banned
		if(serverWorker != null && serverWorker.isConnected) {
			// Walks every key registered with the worker's selector. Only keys whose attachment is
			// a UserInfo are user connections; others are skipped.
			Set<SelectionKey> allKeys = serverWorker.selector.keys();
			Iterator<SelectionKey> iterator = allKeys.iterator();
			
			while(iterator.hasNext()) {
				curKey = iterator.next();
				if(curKey.attachment() instanceof UserInfo) {
					client = (SocketChannel) curKey.channel();
					// Checks the remote socket address, in its toString form, against the ban
					// list, and disconnects that single user on a match.
					if(server.bansContains(client.socket().getRemoteSocketAddress().toString()))
						serverWorker.handleDisconnect((UserInfo)curKey.attachment());
				}
			}
		}
	}
	
	/**
	 * True whenever a worker object exists, whether or not that worker reports itself connected.
	 */
	public boolean isConnected() {
		if(serverWorker == null)
			return false;
		else
			return true;
	}
	
	public JPanel createActivityPane() {
		JPanel activityPanel = new JPanel(new SpringLayout());
		activityData = new Vector(10, 10);
		// activityData is the live list behind the table, so the model's add and remove methods
		// are the way rows change.
		activityModel = new ActivityModel(activityData);
		activityTable = new JTable(activityModel);

		JMenuItem addBanItem = new JMenuItem("Add to Ban");
		addBanItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selrow = activityTable.getSelectedRow();
				
				if(selrow >= 0) {
					UserInfo selUser = activityModel.getObjectAtRow(selrow);
					// Bans the address of the user in the selected row; nothing happens when no
					// row is selected.
					addToBansList(new AddressBanInfo(selUser.getIpaddress(), "because I said so!"));
				}
			}
		});
		
		ProgressCellRenderer pcr = new ProgressCellRenderer();
		TableColumnModel tcm = activityTable.getColumnModel();
		// Column 3 holds the Integer progress, so it is drawn as a progress bar, not as a number.
		tcm.getColumn(3).setCellRenderer(pcr);
		
		activityContextMenu = new JPopupMenu();
		activityContextMenu.add(addBanItem);
		activityTable.setComponentPopupMenu(activityContextMenu);
		
		JScrollPane jsp = new JScrollPane(activityTable);
		jsp.setMinimumSize(new Dimension(200, 200));
		activityPanel.add(jsp, BorderLayout.CENTER);
		
		SpringUtilities.makeCompactGrid(activityPanel,
				1, 1,
				6, 6,
				6, 6);
		
		return activityPanel;
	}
	
	/**
	 * One bar instance, with range 0 to 100 and its value shown as text, is reused to paint every
	 * progress cell; each call sets its value and returns the same component.
	 */
	class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {
		public ProgressCellRenderer() {
			super(JProgressBar.HORIZONTAL, 0, 100);
			setOpaque(true);
			setStringPainted(true);
		}
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if(value != null)
				setValue((Integer)value);
			return this;
		}
	}
	
	/**
	 * Returns null; this manager supplies no rooms panel.
	 */
	public JPanel createRoomsPanel() {
		return null;
	}

	public JPanel createSearchPane() {
		JPanel searchPanel = new JPanel(new BorderLayout());
        JPanel allInputsPanel = new JPanel();
        allInputsPanel.setLayout(new BoxLayout(allInputsPanel, BoxLayout.Y_AXIS));
        
        JPanel inputFieldsPanel = new JPanel(new SpringLayout());
        JPanel inputFieldsPanel2 = new JPanel(new SpringLayout());
        
        JLabel mediaTypeLabel = new JLabel("Media Type:");
        final JComboBox mediaComboBox = new JComboBox(mediaTypes.values().toArray());
        inputFieldsPanel.add(mediaTypeLabel);
		inputFieldsPanel.add(mediaComboBox);
		
		JLabel userLabel = new JLabel("User:");
		userSelect2 = new JComboBox(getUsernames().toArray());
		// Each time the user changes, the share choices are refilled for that user.
		userSelect2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx = userSelect2.getSelectedIndex();
				
				if(idx >= 0)
					refreshSearchResourceList((String)userSelect2.getItemAt(idx));
			}
		});
		inputFieldsPanel.add(userLabel);
		inputFieldsPanel.add(userSelect2);
		
		JLabel shareLabel = new JLabel("Share Name:");
		shareSelect = new JComboBox();
		inputFieldsPanel.add(shareLabel);
		inputFieldsPanel.add(shareSelect);
		
		SpringUtilities.makeCompactGrid(inputFieldsPanel,
				1, 6,
				6, 6,
				6, 6);
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		allInputsPanel.add(inputFieldsPanel);
		
		JLabel pathLabel = new JLabel("Path:");
		final JTextField pathText = new JTextField();
		JButton browsePath = new JButton("Browse");
		
		browsePath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int useridx = userSelect2.getSelectedIndex();
				int shareidx = shareSelect.getSelectedIndex();
				// The chooser opens at the selected share's location if a user and a share are
				// chosen and found, otherwise at ".".
				String usepath = ".";
				
				if(useridx >= 0 && shareidx >= 0) {
					BaseResource rec = (BaseResource)server.getAvailableResourceByName((String)userSelect2.getItemAt(useridx), 
							(String)shareSelect.getItemAt(shareidx));
					if(rec != null)
						usepath = rec.getLocation();
				}
				
				JFileChooser chooser = new JFileChooser();
		        chooser.setCurrentDirectory(new File(usepath));
		        chooser.setDialogTitle("Add Share Dialog");
		        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		        chooser.setAcceptAllFileFilterUsed(false);
		        
		        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
		        	File selected = chooser.getSelectedFile();
		        	// Uses the chosen directory, or the chooser's current directory when nothing
		        	// is selected.
		        	pathText.setText((selected != null ? selected : chooser.getCurrentDirectory()).getPath());
		        } 
			}
        });
		
		searchData = new Vector(10, 10);
		searchModel = new SearchTableModel();
		searchTable = new JTable(searchModel);
		JScrollPane jsp2 = new JScrollPane(searchTable);
       
        JButton addSearchBtn = new JButton("Add");
        addSearchBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int mediaidx = mediaComboBox.getSelectedIndex();
				int useridx = userSelect2.getSelectedIndex();
				int shareidx = shareSelect.getSelectedIndex();
				
				// All three combos need a selection. The stored media type is the combo index plus
				// one, so index 0 is saved as 1, and column 0 later shows mediaTypes.get of that
				// value.
				if(mediaidx >= 0 && useridx >= 0 && shareidx >= 0) {
					BaseResource rec = (BaseResource)server.getAvailableResourceByName((String)userSelect2.getItemAt(useridx), 
							(String)shareSelect.getItemAt(shareidx));
					
					if(rec != null) {
						// Substring test of the share location against the typed path: a share at
						// "/data/music" accepts "/data/music/rock".
						if(pathText.getText().contains(rec.getLocation())) {
							SearchInfoCache searchItem = new SearchInfoCache(mediaidx + 1, pathText.getText(),
									(String)userSelect2.getItemAt(useridx), (String)shareSelect.getItemAt(shareidx));
							BaseResource brs = (BaseResource)server.getAvailableResourceByName((String)userSelect2.getItemAt(useridx), 
									(String)shareSelect.getItemAt(shareidx));
							// The search is stored on the share itself. reloadSearchTable then
							// rebuilds the table from all shares, so the table is not edited
							// directly.
							brs.getSearches().add(searchItem);
							reloadSearchTable();
						} else {
							JOptionPane.showMessageDialog(null, "Selected search path is not located in share path.");
						}
					}
				}
			}
        });
       
        JButton removeSearchBtn = new JButton("Remove");
        removeSearchBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int idx = searchTable.getSelectedRow();
				
				// The search comes off its share as well as off the table.
				if(idx >= 0) {
					SearchInfoCache search = searchModel.getObjectAtRow(idx);
					((BaseResource)server.getAvailableResourceByName(search.getUsername(), search.getShare())).getSearches().remove(search);
					searchModel.removeFileData(idx);
				}
			}
        });
        
		inputFieldsPanel2.add(pathLabel);
		inputFieldsPanel2.add(pathText);
		inputFieldsPanel2.add(browsePath);
		inputFieldsPanel2.add(addSearchBtn);
		inputFieldsPanel2.add(removeSearchBtn);
		
		SpringUtilities.makeCompactGrid(inputFieldsPanel2,
				1, 5,
				6, 6,
				6, 6);
		
		c.gridy = 1;
		allInputsPanel.add(inputFieldsPanel2);
		
		searchPanel.add(allInputsPanel, BorderLayout.NORTH);
		searchPanel.add(jsp2);
		
		// Selecting the first user fires userSelect2's listener, which fills the share choices for
		// that user.
		if(userSelect2.getItemCount() > 0)
			userSelect2.setSelectedIndex(0);
		
		reloadSearchTable();
		
		return searchPanel;
	}
	
	/**
	 * Collects every search of every share available to each user, stamping each entry with the
	 * share name and username it was found under. Removing a search depends on those stamps.
	 */
	public void reloadSearchTable() {
		List<SearchInfoCache> searchInfoData = new ArrayList<SearchInfoCache>();
		for(String username : getUsernames()) {
			for(NamedResource res : server.getAvailableResources(username)) {
				for(SearchInfoCache searchInfo : ((BaseResource)res).getSearches()) {
					searchInfo.setShare(res.getName());
					searchInfo.setUsername(username);
					searchInfoData.add(searchInfo);
				}
			}
		}
		
		reloadSearchUserListing();
		// clearData empties only the model's previous list, which is a list built here, so the
		// shares' own search lists are untouched. The new list is then handed to the model.
		searchModel.clearData();
		searchModel.addSearchData(searchInfoData);
	}
	
	public void reloadSearchUserListing() {
		// Rebuilds the user choices and clears the share choices. Selecting the first user then
		// triggers the listener that refills the shares for it.
		userSelect2.removeAllItems();
		
		for(String user : getUsernames())
			userSelect2.addItem(user);
		
		shareSelect.removeAllItems();
		
		if(userSelect2.getItemCount() > 0)
			userSelect2.setSelectedIndex(0);
	}
	
	/**
	 * Search table model. Its rows are the same SearchInfoCache objects held by the shares, so
	 * edits made through setValueAt change the stored searches.
	 */
	public class SearchTableModel extends AbstractTableModel {
		private String[] columnNames = { "Media Type", "Username", "Share Name", "Path" };
		public Class[] columnTypes = new Class[] {
			String.class, String.class, String.class, String.class
		};
		public List<SearchInfoCache> data = new ArrayList<SearchInfoCache>();
		
		public void addSearchData(List<SearchInfoCache> input) {
			// Takes the given list by reference as the model's data. Later removals through this
			// model change that list.
			data = input;
			if (data.size() > 0)
				fireTableRowsInserted(0, data.size() - 1);
		}
		
		public void addSingleFileData(SearchInfoCache input) {
			data.add(input);
			fireTableRowsInserted(0, data.size());
		}
		
		public void removeFileData(int row) {
			data.remove(row);
			fireTableRowsDeleted(row, row);
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		public int getRowCount() {
			return data.size();
		}
		
		public void setValueAt(Object value, int row, int col) {
			SearchInfoCache res = data.get(row);
			
			switch(col) {
				case 0:
					// Expects the media type as a numeric string; parseInt throws
					// NumberFormatException otherwise.
					res.setMediaType(Integer.parseInt((String)value));
					break;
				case 1:
					res.setUsername((String)value);
					break;
				case 2:
					res.setShare((String)value);
					break;
				case 3:
					res.setPath((String)value);
					break;
			}
		}
		
		public String getColumnName(int col) {
			return columnNames[col];
		}
		public Class getColumnClass(int col) {
			return columnTypes[col];
		}
		
		public Object getValueAt(int row, int col)  {
			SearchInfoCache res = null;
			
			if(row >= 0) {
				res = data.get(row);
				switch(col) {
					case 0:
						// Shows the media type's entry in mediaTypes, not the stored integer.
						return mediaTypes.get(res.getMediaType());
					case 1:
						return res.getUsername();
					case 2:
						return res.getShare();
					case 3:
						return res.getPath();
				}
			}
			
			return res;
		}
		
		public SearchInfoCache getObjectAtRow(int row) {
			return data.get(row);
		}
		
		public void clearData() {
			data.clear();
			fireTableDataChanged();
		}
	}

	/**
	 * Reloading the search table also rebuilds the user and share choices, so it covers a change
	 * in users.
	 */
	public void refreshUserListings() {
		reloadSearchTable();
	}
}
