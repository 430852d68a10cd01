/*
 * Shows a modal dialog where the user enters a room search term, a minimum and maximum user count
 * and whether to include topics. The Search button sends these as a SEARCH_ROOMS channel message
 * over the chat client's connection. It only writes the request; rows appear when setRoomStatsList
 * is called with results. That method refills the Vector shared with the table model and repaints
 * the table. Double-clicking a row opens a room tab for that room's name through the same chat
 * client manager and site.
 */
package mibevia.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

import mibevia.enums.ChatServerRight;
import mibevia.managers.ChatClientManager;
import mibevia.managers.ConnManager;
import mibevia.messages.ChannelMsg;
import mibevia.messages.ChatRoomSearchMsg;
import mibevia.messages.ChatRoomStats;
import mibevia.ui.entities.SiteInfo;

public class ChatRoomSearchDialog extends JDialog {
	ConnManager parent;
	ChatClientManager ccm;
	CustModel model;
	Vector data;
	
	SiteInfo site;
	JLabel searchLabel;
	JLabel minUsersLabel;
	JLabel maxUsersLabel;
	JLabel topicCbLabel;
	JTextField searchText; 
	JComboBox minUsersBox;
	JComboBox maxUsersBox;
	JTable searchResults;
	JPanel srcInputPanel;
	JCheckBox includeTopic;
	JButton runSearchBtn;
	
	public ChatRoomSearchDialog(ConnManager parent, final ChatClientManager ccm, String title, final SiteInfo site) {
		super(parent, title, true);
		
		// When a parent frame is given, the dialog is placed a quarter of the parent's size in
		// from its top-left corner. A parent at (100, 50) sized 800 by 600 puts the dialog at
		// (300, 200). Without a parent the default location is kept.
		if (parent != null) {
			Dimension parentSize = parent.getSize(); 
			Point p = parent.getLocation(); 
			setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
		}
		
		this.ccm = ccm;
		this.site = site;
		
		srcInputPanel = new JPanel(new SpringLayout());
		
		searchLabel = new JLabel("Search:");
		srcInputPanel.add(searchLabel);
		
		searchText = new JTextField();
		searchText.setPreferredSize(new Dimension(100, 24));
		srcInputPanel.add(searchText);
		
		minUsersLabel = new JLabel("Min Users:");
		srcInputPanel.add(minUsersLabel);
		
		minUsersBox = new JComboBox();
		minUsersBox.setEditable(true);
		minUsersBox.setPreferredSize(new Dimension(54, 24));
		srcInputPanel.add(minUsersBox);
		
		maxUsersLabel = new JLabel("Max Users:");
		srcInputPanel.add(maxUsersLabel);
		
		maxUsersBox = new JComboBox();
		maxUsersBox.setEditable(true);
		maxUsersBox.setPreferredSize(new Dimension(54, 24));
		srcInputPanel.add(maxUsersBox);
		
		topicCbLabel = new JLabel("Include Topic:");
		srcInputPanel.add(topicCbLabel);
		
		includeTopic = new JCheckBox();
		srcInputPanel.add(includeTopic);
		
		// Search
		runSearchBtn = new JButton("Search");
		runSearchBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				try {					
					// Both user-count boxes are editable and start empty, so the text they show must
					// parse as an int, typed or picked. An empty box fails to parse. The exception
					// is caught below, so no message is written and the user is told why.
					byte[] message = new ChannelMsg(ChatServerRight.SEARCH_ROOMS, "", ccm.getSite().getNickname(), ccm.getSite().getNickname(), new ChatRoomSearchMsg(searchText.getText(), Integer.parseInt(String.valueOf(minUsersBox.getEditor().getItem())), Integer.parseInt(String.valueOf(maxUsersBox.getEditor().getItem())), includeTopic.isSelected()).toString()).getBytes();  
					// The whole encoded message is wrapped as-is and handed to the client's write
					// in one call. Any other failure while building or writing it lands in the
					// general catch and is reported as a connection problem.
					ByteBuffer buffer = ByteBuffer.wrap(message);
					
					ccm.getClient().write(buffer);
				} catch (NumberFormatException e) {
					JOptionPane.showMessageDialog(null, "Min and max users must be numbers.");
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Problem Connecting");
				}
			}
		});
		srcInputPanel.add(runSearchBtn);
		
		// Nine cells in one row match the nine components added above: four label and input pairs
		// followed by the Search button. Adding or removing a control means changing the column
		// count here.
		SpringUtilities.makeCompactGrid(srcInputPanel, //parent
                1, 9, //rows, cols
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(srcInputPanel, BorderLayout.NORTH);

		// This Vector is the same object the table model reads, so setRoomStatsList can change the
		// rows by editing it and then notifying the model.
		data = new Vector(10,10);
		model = new CustModel(data);
		searchResults = new JTable(model);
		
		searchResults.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// Only double clicks on a selected row act. The view row is converted to a model
				// row before the stats entry is looked up.
				if (me.getClickCount() == 2 && searchResults.getSelectedRow() >= 0) {
					int row = searchResults.convertRowIndexToModel(searchResults.getSelectedRow());
					CustModel tempModel = (CustModel) searchResults.getModel(); 					
					String roomname = tempModel.getObjectAtRow(row).getRoomName();
					
					// The room tab is opened with the literal "Guest" for both middle arguments
					// and with the site given to the constructor.
					ccm.addRoomTab(roomname, "Guest", "Guest", site);					
				}
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseReleased(MouseEvent e) {
			}
		});		
		mainPanel.add(searchResults);

		getContentPane().add(mainPanel);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack(); 
	}
	
	/**
	 * Replaces every row with the given list, in list order; an empty list leaves the table empty.
	 * The model is told that all data changed, and the dialog is re-packed so its size follows the
	 * new rows.
	 */
	public void setRoomStatsList(List<ChatRoomStats> stats) {
		data.clear();
		for(ChatRoomStats res: stats) {
			data.add(res);
		}
		
		model.fireTableDataChanged();
		pack(); 
	}
	
	/**
	 * Table model over the shared Vector of ChatRoomStats, with three columns read from each
	 * entry's room name, topic and user count.
	 */
	class CustModel extends AbstractTableModel {
		public Vector data;
		private String [] columnNames = {"Room Name", "Topic", "# Users"};
        public Class [] columnTypes   = {String.class, String.class, Integer.class};

        public CustModel(Vector data) { this.data = data; }

        public int getColumnCount() { return columnNames.length; }
        public int getRowCount() { return data.size(); }

        /**
         * Writes an edited cell back to its entry. The user-count column expects the value as a
         * String and parses it, so a non-numeric value throws NumberFormatException. Unknown
         * columns are ignored.
         */
        public void setValueAt(Object val, int row, int col) {
        	ChatRoomStats res = (ChatRoomStats) data.elementAt(row);
        	
            switch (col) {
                case 0: res.setRoomName((String)val); break;
                case 1: res.setRoomTopic((String)val); break;
                case 2: res.setNumUsers(Integer.parseInt((String)val)); break;
                default: break;
            }
        }

        public String getColumnName(int col) { return columnNames[col]; }
        
        public Class getColumnClass(int col) {
            return columnTypes[col];
        }

        /**
         * Returns null for a negative row or for a column past the third.
         */
        public Object getValueAt(int row, int col) {
        	if (row >= 0) {
	        	ChatRoomStats res = ((ChatRoomStats) data.
	                    elementAt(row));
	
	            switch (col) {
	                case 0: return res.getRoomName();
	                case 1: return res.getRoomTopic();
	                case 2: return res.getNumUsers();
	                default: break;
	            }
        	}
            
            return null;
        }
        
        public ChatRoomStats getObjectAtRow(int row) {
        	return (ChatRoomStats) data.get(row);
        }
	}
}
