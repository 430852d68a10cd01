/*
 * Shows a modal dialog for editing a list of file advertisements and sending it to a chat room.
 * The server and user boxes are filled from the connection manager's file servers and from the
 * chosen server's credentials. Add and Apply turn the chosen credential, the chat site's host and
 * the server's port into an AdvertItem. Remove drops one, and every change is mirrored into the
 * JList through reloadData. Submit packs all advertisements into one channel message with the
 * set-advert right and writes it through the chat client.
 */
package mibevia.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import mibevia.enums.ChatServerRight;
import mibevia.managers.ChatClientManager;
import mibevia.managers.ConnManager;
import mibevia.messages.AdvertItem;
import mibevia.messages.ChannelMsg;
import mibevia.messages.UserBaseItem;
import mibevia.ui.panels.ChatPanel;
import mibevia.ui.workers.user.SecuredFileResource;
import mibevia.ui.workers.user.UserCredential;

public class ChatFileAdvertDialog extends JDialog{
	JPanel mainPanel;
	
	JPanel inputPanel;
	JPanel fieldsPanel;
	JPanel buttonPanel;
	JLabel serverLbl;
	JLabel userLbl;
	JComboBox serverSelect;
	JComboBox userSelect;
	JButton addBtn;
	JButton removeBtn;
	JButton applyBtn;
	JButton submitBtn;
	
	JList adList;

	ConnManager cm;
	ChatClientManager ccm;
	List<AdvertItem> popupmsgs;
	ChatPanel room;
	
	Vector data;
	ListModel model;
	
	public ChatFileAdvertDialog(ConnManager cm,
			ChatClientManager ccm,
			ChatPanel room,
			List<AdvertItem> popupmsgs) {
		super(cm, "File Advertisement", true);
		this.cm = cm;
		this.popupmsgs = popupmsgs;
		this.room = room;
		
		data = new Vector(10,10);
		model = new ListModel(data);
		
		fieldsPanel = new JPanel(new BorderLayout());
				
		inputPanel = new JPanel(new SpringLayout());
				
		serverLbl = new JLabel("Server:");
		inputPanel.add(serverLbl);
		
		serverSelect = new JComboBox();
		// Refills the user box whenever the server box fires an action, so the listed users belong
		// to the selected server.
		serverSelect.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				reloadUsers();
			}
			
		});
		inputPanel.add(serverSelect);
		
		userLbl = new JLabel("User:");
		inputPanel.add(userLbl);
		
		userSelect = new JComboBox();
		inputPanel.add(userSelect);
		
		SpringUtilities.makeCompactGrid(inputPanel, 2, 2, 6, 6, 6, 6);
		
		buttonPanel = new JPanel(new SpringLayout());
		
		addBtn = new JButton("Add");
		addBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Both boxes need a selection and both lookups by name must succeed; otherwise the
				// click does nothing.
				int idx = serverSelect.getSelectedIndex();
				int idx2 = userSelect.getSelectedIndex();
				if(idx >= 0 && idx2 >= 0){
					SecuredFileResource selrec = cm.getFileServerByName((String)serverSelect.getItemAt(idx));
					if(selrec != null){
						UserCredential seluser = selrec.getCredByName((String)userSelect.getItemAt(idx2));
						if(seluser != null){
							// The new advertisement is appended to the caller's list, which
							// reloadData then copies into the model.
							popupmsgs.add(new AdvertItem(seluser.getUsername(),
									seluser.getPassword(),
									ccm.getSite().getHost(),
									selrec.getPort()));
							reloadData();
						}
					}
				}
			}			
		});		
		buttonPanel.add(addBtn);
		
		removeBtn = new JButton("Remove");
		removeBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				int idx = adList.getSelectedIndex();
				// Row indexes match positions in popupmsgs because reloadData copies the list in
				// order; getObjectAtRow returns the item itself rather than its shown name.
				AdvertItem ad = idx >= 0 ? (AdvertItem)model.getObjectAtRow(idx) : null;
				if(ad != null){
					popupmsgs.remove(ad);
					reloadData();
				}
			}
			
		});
		buttonPanel.add(removeBtn);
		
		applyBtn = new JButton("Apply");
		applyBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				int row = adList.getSelectedIndex();
				if(row >= 0){
					// The item is changed in place, so popupmsgs sees the change without being
					// touched directly.
					AdvertItem ad = (AdvertItem)model.getObjectAtRow(row);
					int idx = serverSelect.getSelectedIndex();
					int idx2 = userSelect.getSelectedIndex();
					if(idx >= 0 && idx2 >= 0){
						SecuredFileResource selrec = cm.getFileServerByName((String)serverSelect.getItemAt(idx));
						if(selrec != null){
							UserCredential seluser = selrec.getCredByName((String)userSelect.getItemAt(idx2));
							if(seluser != null){
								ad.setUsername(seluser.getUsername());
								ad.setPassword(seluser.getPassword());
								ad.setHost(ccm.getSite().getHost());
								ad.setPort(selrec.getPort());
								reloadData();
							}
						}
					}					
				}
			}
			
		});
		buttonPanel.add(applyBtn);
		
		submitBtn = new JButton("Submit");
		submitBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try{
					// Every advertisement goes into one UserBaseItem whose string form becomes the
					// message body; an empty list still sends a message.
					UserBaseItem items = new UserBaseItem();
					for(AdvertItem ad : popupmsgs){
						items.addAd(ad);
					}
					byte[] message = new ChannelMsg(ChatServerRight.MANAGE_SET_AD,
							room.getName(),
							ccm.getSite().getNickname(),
							"",
							items.toString()).getBytes();
					ByteBuffer buffer = ByteBuffer.wrap(message);
					ccm.getClient().write(buffer);					
				}catch (Exception ex){
					JOptionPane.showMessageDialog(null, "Adverts were not sent.");
				}
			}
		});
		
		buttonPanel.add(submitBtn);
		SpringUtilities.makeCompactGrid(buttonPanel, 1, 4, 6, 6, 6, 6);
		
		fieldsPanel.add(inputPanel,BorderLayout.NORTH);
		fieldsPanel.add(buttonPanel);
		
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(fieldsPanel,BorderLayout.NORTH);
		
		adList = new JList(model);
		mainPanel.add(adList);
		
		getContentPane().add(mainPanel);
		// Called only after both boxes exist, because filling the server box can fire its
		// listener, which clears and refills the user box.
		reloadServers();
		reloadData();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
	
	/**
	 * Rebuilds the model from popupmsgs and resizes the dialog to fit the list.
	 */
	public void reloadData(){
		model.clearData();
		for(Object obj : popupmsgs){
			model.addItem((AdvertItem)obj);
		}
		model.refresh();
		pack();
	}
	
	public void reloadServers(){
		serverSelect.removeAllItems();
		userSelect.removeAllItems();
		// The user box is cleared as well, so it stays empty until a server selection triggers
		// reloadUsers.
		for(SecuredFileResource rec : cm.fileServers){
			serverSelect.addItem(rec.getName());
		}
	}
	
	public void reloadUsers(){
		userSelect.removeAllItems();
		int idx = serverSelect.getSelectedIndex();
		if(idx >= 0){
			SecuredFileResource rec = cm.getFileServerByName((String)serverSelect.getItemAt(idx));
			if(rec != null){
				for(UserCredential cred : rec.getCredentials()){
					userSelect.addItem(cred.getUsername());
				}				
			}
		}
	}

	/**
	 * A list model over a Vector of AdvertItems: the JList sees each item's display name, while
	 * getObjectAtRow hands back the item itself.
	 */
	public class ListModel extends AbstractListModel{
		Vector data;

	    public ListModel(Vector data) {
	    	this.data = data;	    	
	    }
		
		public Object getElementAt(int index) {
			return ((AdvertItem)data.get(index)).getDisplayName();
		}

		public int getSize() {
			return data.size();
		}
		
		public void clearData(){
			int len = data.size();
			data.clear();
			fireIntervalRemoved(this, 0, len);			
		}
		
		public Object getObjectAtRow(int idx){
			return data.get(idx);
		}
		
		/**
		 * Fires no event, so callers must call refresh after adding, as reloadData does.
		 */
		public void addItem(Object item){
			data.add(item);
		}
		
		public void refresh(){
			this.fireContentsChanged(this, 0, this.getSize());
		}
	}
}
