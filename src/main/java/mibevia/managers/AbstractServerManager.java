package mibevia.managers;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import mibevia.actions.ApplyRoomSettings;
import mibevia.consts.EnvConst;
import mibevia.enums.SearchType;
import mibevia.enums.TierType;
import mibevia.managers.components.IconListRenderer;
import mibevia.ui.dialogs.SpringUtilities;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;

/**
 * 
 * Base server manager for Files Server and Chat Server managers.
 * 
 * 
 */

public abstract class AbstractServerManager extends AbstractManager {
		
	/**
	 * Our list of user credentials, either globally shared, or for our room
	 *   exclusively.
	 */
	protected List<UserCredential> credentials;
	/** Our list of banned hosts */ 
	protected List<AddressBanInfo> bans;
	/** Our associated global or room resource */
	public SecuredResource server;
	/** The table which shows the currently available bans */
	JTable bansTable;
	/** The parent connection */
	ConnManager parent;
	/** User credentials toolbar */
	JToolBar userCredToolbar;
	/** Bans manager toolbar/panel */
	JToolBar bansToolbar;
	/** The list of categories */
	JList categoryList;
	/** Label for user select combo */
	JLabel userSelLabel;
	/** The select box for user select */
	JComboBox userSelect;
	
	/** Username label */
	protected JLabel usernameLabel;
	
	/** Password label */
	protected JLabel passwordLabel;
	
	/** Username field, where the user selects his username */
	protected JTextField usernameField;
	
	/** Password field, where the user inputs his password */
	protected JTextField passwordField;
	
	/** The model driving our bans table */
	BansTableCustModel bansModel;

	/** IP Address field for user's ban */
	JTextField ipAddrText;

	/** The reason field for ban */
	JTextField reasonText;
	
	/** Map of right names and ID */
	Map<String, Integer> rights= new HashMap<String, Integer>();
	/** Map of right names and check button objects */
	Map<String, JCheckBox> rightChks= new HashMap<String, JCheckBox>();
	/** Parent list panel */
	JPanel cards;

	/** General panel */
	JPanel generalPanel;
	/** User panel */
	JPanel usersPanel;
	/** Bans panel */
	JPanel bansPanel;
	/** Activity panel */
	JPanel activityPanel;
	/** Search panel */
	JPanel searchPanel;
	/** Rooms panel */
	JPanel roomsPanel;

	/** Base manager panel */
	JPanel mainPanel;
	/** Second level content panel, right of the tool menu */
	JPanel contentPanel;
	/** Adjustable tool panel */
	JPanel toolbarPanel;

	/** Button to add credential to current resource */
	JButton addCred;
	/** Button to remove current selected credential */
	JButton removeCred;
	/** Button to "apply" username, password and permission changes */
	JButton applyCred;

	/** Button to add an address ban */
	JButton addBan;
	/** Button to remove a selected address ban */
	JButton removeBan;
	/** Button to "apply" IP/reason changes to a selected address ban */
	JButton applyBan;
	
	/** whether this is a file server */
	boolean isFile;
	/** In any case, whether this is a room server */
	boolean isRoom;
	/** The parent chat manager window */
	public ConnManager cm;
	/** Parent site info */
	protected SiteInfo site;
	
	/** apply room settings action */
	ApplyRoomSettings applyAction;
	/** The name of the server */
	String name;
	/** Our mapping of media types to what is used in the search panes default search media list */
	Map<Integer, String> mediaTypes;
	
	/**
	 * Creates the user card subcomponent of the server manager.
	 */
	public abstract JPanel createUserCard();
		
	/**
	 * Creates the toolbar shown above the category cards.
	 */
	public abstract JToolBar createToolbar();

	/** Creates the general panel of the server manager list */
	public abstract JPanel createGeneralPanel();

	/** Creates the activity panel of the server manager list */
	public abstract JPanel createActivityPane();

	/** Creates the search panel of the file server manager list */
	public abstract JPanel createSearchPane();

	/** Creates the rooms panel of the chat server manager list */
	public abstract JPanel createRoomsPanel();
	
	/**
	 * Constructor creates the components and associates actions to them
	 */
	public AbstractServerManager(final String name, final SecuredResource server,
			final ConnManager cm, final SiteInfo site,
			final Map<String, Integer> rights, final List<UserCredential> credentials,
			final List<AddressBanInfo> bans, final boolean isRoom, final boolean isFile) {
		// Every create method below runs inside this constructor, before any subclass field
		// initializer. Implementations may use only fields assigned here or created by an earlier
		// create method.
		super(name, TierType.SERVER, cm);
		this.isFile= isFile;
		this.name= name;
		this.isRoom= isRoom;
		this.server= server;
		this.credentials= credentials;
		this.bans= bans;
		// This replaces the empty map from the field initializer, so rights must not be null:
		// createUserCard iterates it and makePermission reads it.
		this.rights= rights;
		this.site= site;
		// This field hides AbstractManager.cm. setCm changes only the inherited field, while the
		// serialize calls in this class use this one.
		this.cm= cm;
		this.setBounds(50, 50, 340, 340);
		
		mediaTypes= SearchType.getMapping();
		// create each pane in advance
		generalPanel= createGeneralPanel();
		// credentials and rights must be assigned before this call, because the user card is built
		// from them.
		usersPanel= createUserCard();
		// server must be assigned before this call, because the bans card wraps server.bansList.
		bansPanel= createBansCard();
		activityPanel= createActivityPane();
		// All panels are built even for rooms, but only the ones named in categoryList are added
		// to cards.
		searchPanel= createSearchPane();
		// create the rooms panel for chat server NOT file
		roomsPanel= createRoomsPanel();
		// Lets assign icons to each of our panels
		Map<Object, Icon> icons= new HashMap<Object, Icon>();
		icons.put("General", new ImageIcon(EnvConst.IMG_PATH + "Globe.png"));
		icons.put("Users", new ImageIcon(EnvConst.IMG_PATH + "user.png"));
		icons.put("Bans", new ImageIcon(EnvConst.IMG_PATH + "user_delete.png"));
		icons.put("Activity", new ImageIcon(EnvConst.IMG_PATH + "transmit.png"));
		if(!isRoom) {
			// searches icon for file server, rooms icon for chat server
			if(isFile)
				icons.put("Searches", new ImageIcon(EnvConst.IMG_PATH + "folder_explore.png"));
			else
				icons.put("Rooms", new ImageIcon(EnvConst.IMG_PATH + "group.png"));
		}
		
		// These entries double as CardLayout keys, so each must match a name passed to cards.add
		// exactly.
		if(!isRoom) {
			if(isFile)
				categoryList= new JList(new Object[]{"General", "Users", "Bans", "Activity", "Searches"});
			else
				categoryList= new JList(new Object[]{"General", "Users", "Bans", "Activity", "Rooms"});
		}else {
			categoryList= new JList(new Object[]{"General", "Users", "Bans"});
		}
		
		categoryList.setCellRenderer(new IconListRenderer(icons));
		// No listener is attached yet, so this fires nothing. CardLayout shows its first added
		// card, General, which matches this index.
		categoryList.setSelectedIndex(0);
		// Insets are top, left, bottom, right, so the 34 pixels separate the list from the content
		// on its right.
		categoryList.setBorder(new EmptyBorder(6, 6, 6, 34));
		
		userCredToolbar= new JToolBar();
		addCred= new JButton("Add User", 
				new ImageIcon(EnvConst.IMG_PATH + "add.png"));
		addCred.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// create a credential from the username/password fields, with no
				//   permissions
				final UserCredential cred= new UserCredential(usernameField.getText(),
						passwordField.getText(), 0);
				// add credential to server
				server.addCredential(cred);
				// re-add the field to the combo box ONLY newly created
				userSelect.addItem(cred.getUsername());
				// Since it was added then select this one as the user in the combo
				// by default
				userSelect.setSelectedItem(cred.getUsername());
				// Room managers do not serialize after a credential change.
				if(!isRoom)
					cm.serialize();
				// Because users might be updated in the list portion of the resource pane,
				//   we need to refresh the list of user names in the resource dropdown
				refreshUserListings();
			}
		});
		
		// If nothing is selected, username is null and is passed to the server as such.
		removeCred= new JButton("Remove User", 
				new ImageIcon(EnvConst.IMG_PATH + "cancel.png"));
		removeCred.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// based on already selected user (ONLY ONE at once
				//   user, we remove it
				final String username= (String) userSelect.getSelectedItem();
				// remove from server, from list, and repopulate the select box with
				//   the new data
				server.removeCredential(username);
				// remove associated data from server
				server.removeResourceByUsername(username);
				reloadUserSelect();
				// It was a valid removal, so that means there's no picked selection
				userSelect.setSelectedIndex(-1);
				if(!isRoom)
					cm.serialize();
				// users have been removed so we re-read the available one for whom
				//   listings should exist to the user panel
				refreshUserListings();
			}
		});
		
		userCredToolbar.add(addCred);
		userCredToolbar.add(removeCred);
		
		categoryList.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(final ListSelectionEvent listSelectionEvent) {
				// Intermediate events fire while the mouse drags, so the card switches only once
				// the selection settles.
				final boolean adjust= listSelectionEvent.getValueIsAdjusting();
			    if (!adjust) {
			      final JList list = (JList) listSelectionEvent.getSource();
			      int[] selections = list.getSelectedIndices();
			      Object[] selectionValues = list.getSelectedValues();
			      // The list allows several selections. Each card is shown in turn, so the last
			      // selected one stays visible.
			      for (int i = 0, n = selections.length; i < n; i++) {
			          final CardLayout cl = (CardLayout)(cards.getLayout());
			          cl.show(cards, (String)selectionValues[i]);
			      }
			    }
			}
		});
		
		final JPanel usersMainPanel= new JPanel(new BorderLayout());
		usersMainPanel.add(userCredToolbar, BorderLayout.NORTH);
		usersMainPanel.add(usersPanel);
		
		// bans panel should be constructed here
		bansToolbar= new JToolBar();
		addBan= new JButton("Add Ban", new ImageIcon(EnvConst.IMG_PATH + "add.png"));
		addBan.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The texts are used as typed. Empty fields still add a row.
				addToBansList(new AddressBanInfo(ipAddrText.getText(), reasonText.getText()));
			}
		});
		
		bansToolbar.add(addBan);
		removeBan= new JButton("Remove Ban", 
				new ImageIcon(EnvConst.IMG_PATH + "cancel.png"));
		removeBan.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// remove the selected ban, if any
				final int idx= bansTable.getSelectedRow();
				if(idx >= 0) {
					bansModel.removeItem(idx);
					if(!isRoom)
						cm.serialize();
					// re-read the bans list
					handleBanDisconnect();
				}
			}
		});
		
		bansToolbar.add(removeBan);
		applyBan= new JButton("Apply Ban", new ImageIcon(EnvConst.IMG_PATH + "accept.png"));
		applyBan.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// set new IP/list, this toolbar is dependent on a selected entry
				final int idx= bansTable.getSelectedRow();
				if(idx >= 0) {
					final AddressBanInfo ban= bansModel.getObjectAtRow(idx);
					ban.setIpAddr(ipAddrText.getText());
					ban.setReason(reasonText.getText());
					// This calls the two-argument overload, not the TableModel cell setter, so
					// table cell edits never reach it. Storing the same object back fires a row
					// update so the table repaints.
					bansModel.setValueAt(ban, idx);
					if(!isRoom)
						cm.serialize();
					// re-read the bans list
					handleBanDisconnect();
				}
			}
		});
		
		bansToolbar.add(applyBan);
		
		final JPanel bansMainPanel= new JPanel(new BorderLayout());
		bansMainPanel.add(bansToolbar, BorderLayout.NORTH);
		bansMainPanel.add(bansPanel);
		
		cards= new JPanel(new CardLayout());
		cards.add(generalPanel, "General");
		cards.add(usersMainPanel, "Users");
		cards.add(bansMainPanel, "Bans");
		if(!isRoom) {
			cards.add(activityPanel, "Activity");
			if(isFile)
				cards.add(searchPanel, "Searches");
			else
				cards.add(roomsPanel, "Rooms");
		}
		
		contentPanel= new JPanel(new BorderLayout());
		contentPanel.add(createToolbar(), BorderLayout.NORTH);
		contentPanel.add(cards);
		mainPanel= new JPanel(new BorderLayout());
		mainPanel.add(categoryList, BorderLayout.WEST);
		mainPanel.add(contentPanel);
		this.getContentPane().add(mainPanel);

	}
	
	/**
	 * Adds a ban to the bans list and serializes it
	 *  @param addressBanInfo The data for our address ban
	 */
	public void addToBansList(final AddressBanInfo addressBanInfo) {
		// The model wraps server.bansList, so this changes that list and not the bans field.
		bansModel.addDataRow(addressBanInfo);
		if(!isRoom)
			cm.serialize();
		// re-read the bans list
		handleBanDisconnect();
	}
	
	/** Handles disconnecting users when the bans have changed. */
	public abstract void handleBanDisconnect();
	
	/** Refreshes the listings associated with each manager */
	public abstract void refreshUserListings();
	
	public abstract void refreshResourceList(String resourceName);
	
	/**
	 * Returns the name
	 */
	public String getObjName() {
		// This getter and setter override the inherited ones to use this class's own name field.
		// setObjName leaves the inherited field at its constructor value.
		return name;
	}
	
	/**
	 * Sets the name field
	 */
	public void setObjName(final String name) {
		this.name= name;
	}

	/**
	 * Adds a credential to our set of users
	 */
	public void addCredential(final UserCredential cred) {
		credentials.add(cred);
	}
	
	/**
	 * Gets the set of credentials we have
	 */
	public List<UserCredential> getCredentials() {
		return credentials;
	}
	
	/** 
	 * Returns string list of usernames
	 */
	public List<String> getUsernames() {
		// Names follow the order of the credentials list, and duplicates are kept.
		final List<String> userNames= new ArrayList<String>();
		for(final Iterator<UserCredential> iter= credentials.iterator(); iter.hasNext(); ) {
			final UserCredential user= iter.next();
			userNames.add(user.getUsername());
		}
		
		return userNames;
	}
	
	/**
	 * Returns the checked rights in list string form
	 */
	public List<String> getCheckedRights() {
		// Order follows HashMap iteration, so it is unspecified.
		final List<String> ret= new ArrayList<String>();
		for(final Iterator<Map.Entry<String, JCheckBox>> iter= rightChks.entrySet().iterator(); 
			iter.hasNext();
		) {
			final Map.Entry<String, JCheckBox> entry= iter.next();
			if(entry.getValue().isSelected()) {
				ret.add(entry.getKey());
			}
		}
		
		return ret;
	}
	
	/**
	 * Generates an integer of the permission given a slice of permission strings 
	 *   based on our inherent rights repository
	 */
	public int makePermission(final List<String> sel) {
		// Each name in sel adds the value of the matching rights entry, and unknown names add
		// nothing. For example, with read=1 and write=2, ["read","write"] gives 3. The sum equals
		// a bitwise OR only while the values are distinct bits and no name repeats.
		int ret= 0;
		
		for(final Iterator<String> iter= sel.iterator(); iter.hasNext(); ) {
			final String right= iter.next();
			for(final Iterator<Map.Entry<String, Integer>> riter= rights.entrySet().iterator(); riter.hasNext(); ) {
				final Map.Entry<String, Integer> entry= riter.next();
				if(entry.getKey().equals(right)){
					ret+= entry.getValue().intValue();
				}
			}
		}
		
		return ret;
	}
	
	/** 
	 * Repopulates the user select box with the usernames of the current credentials.
	 */
	private void reloadUserSelect() {
		// This rebuilds from the credentials list. Adding the first name to the emptied combo
		// selects it, which notifies the combo's action listeners.
		userSelect.removeAllItems();
		final List<String> usernames= new ArrayList<String>();
		for(final Iterator<UserCredential> iter= credentials.iterator(); iter.hasNext(); ) {
			final UserCredential user= iter.next();
			usernames.add(user.getUsername());
		}
		for(final Iterator<String> iter= usernames.iterator(); iter.hasNext(); ) {
			final String iterusername= iter.next();
			userSelect.addItem(iterusername);
		}
	}
	
	/**
	 * Creates the bans card of the panel
	 */
	public JPanel createBansCard() {
		JPanel bansPanel= new JPanel(new BorderLayout());
		final JPanel inputPanel= new JPanel(new SpringLayout());
		// ip address
		final JLabel ipAddrLabel= new JLabel("IP Address: ");
		inputPanel.add(ipAddrLabel);
		// text for ip address
		ipAddrText= new JTextField();
		inputPanel.add(ipAddrText);
		// reason for (address ban)
		final JLabel reasonLabel= new JLabel("Reason: ");
		inputPanel.add(reasonLabel);
		reasonText= new JTextField();
		inputPanel.add(reasonText);
		
		// Two rows by two columns matches the four components added above, in label/field order.
		SpringUtilities.makeCompactGrid(inputPanel, 2, 2, 6, 6, 6, 6);
		
		bansPanel.add(inputPanel, BorderLayout.NORTH);
		
		// The table shares server.bansList, so row changes here are changes to that list.
		bansModel= new BansTableCustModel(server.bansList);
		bansTable= new JTable(bansModel);
		// Single selection lets the toolbar actions act on one row from getSelectedRow.
		bansTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		final ListSelectionModel selectionModel= bansTable.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				// When a ban is selected in the table, fill the IP/reason fields
				//   with its values
				final int row= bansTable.getSelectedRow();
				if(row >= 0) {
					final AddressBanInfo addressBan= bansModel.getObjectAtRow(row);
					// set the fields from the selected row of the table model
					ipAddrText.setText(addressBan.getIpAddr());
					reasonText.setText(addressBan.getReason());
				}
			}
		});
		final JScrollPane jsp= new JScrollPane(bansTable);
		bansPanel.add(jsp);
		
		return bansPanel;
	}
	
	/** 
	 * Used as a model for the bans table
	 * 
	 *
	 */
	public class BansTableCustModel extends AbstractTableModel {
				
		public List<AddressBanInfo> data;
		private String[] columnNames= {"IP Address", "Reason"};
		
		@SuppressWarnings("unchecked")
		public Class[] columnTypes= {String.class, String.class};
		
		public BansTableCustModel(final List<AddressBanInfo> data) {
			this.data= data;
		}
		
		/**
		 * Returns column count
		 */
		public int getColumnCount() {
			// Column indices 0 and 1 map to the IP address and the reason in getValueAt.
			return columnNames.length;
		}

		/**
		 * Computes and returns row count
		 */
		public int getRowCount() {
			return data.size();
		}

		/**
		 * Does nothing at present.
		 * @param input The slice of data to add
		 */
		public void addBanData(final List<AddressBanInfo> input) {
			
		}
		
		/**
		 * Adds a address ban info data to our set of data
		 * @param input The IP/reason pair to add
		 */
		public void addDataRow(final AddressBanInfo input) {
			data.add(input);
			// After the add, the new row is last. For example, with 3 existing rows it has index
			// 3.
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}
		
		/**
		 * Returns value at cell row/col association
		 */
		public Object getValueAt(final int row, final int col) {
			final AddressBanInfo item= data.get(row);
			switch(col) {
			case 0: return item.getIpAddr();
			case 1: return item.getReason();
			}
			
			// Any column other than 0 or 1 yields null.
			return null;
		}
		
		/**
		 * Replaces the ban at the given row
		 */
		public void setValueAt(final Object value, final int row){
			// data.get throws for an out-of-range row. A null stored entry is left unreplaced and
			// fires no event.
			final AddressBanInfo item= data.get(row);
			if(item != null) {
				data.set(row, (AddressBanInfo) value);
				fireTableRowsUpdated(row, row);
			}
		}
		
		/**
		 * Returns data source object
		 */
		public AddressBanInfo getObjectAtRow(final int row) {
			return data.get(row);
		}
		
		/** 
		 * Returns column name
		 */
		public String getColumnName(final int col) {
			return columnNames[col];
		}
		
		/** 
		 * Returns column class
		 */
		public Class getColumnClass(final int col) {
			return columnTypes[col];
		}

		/**
		 * Removes an item from our list
		 * @param row The row in question
		 */
		public void removeItem(final int row) {
			// This removes by object, so the list's equals decides which entry goes. The event
			// still reports the given row index.
			data.remove(getObjectAtRow(row));
			fireTableRowsDeleted(row, row);
		}
	}
}
