/*
 * Shows a modal dialog that sends a file search, made of a search type and search text, as a
 * FILE_SEARCH channel message through the file client manager. It lists the NamedResource results
 * it is later given. Each search first empties the table, and results come in through addFileData,
 * which puts them at the top of the model's list. A right-click menu on the table queues the
 * selected result as a download through the manager. The first column draws each resource's name
 * with an icon chosen by its resource type.
 */
package mibevia.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import mibevia.consts.EnvConst;
import mibevia.enums.FileServerRight;
import mibevia.enums.ResourceType;
import mibevia.enums.SearchType;
import mibevia.enums.TransferType;
import mibevia.managers.ConnManager;
import mibevia.managers.FileClientManager;
import mibevia.messages.ChannelMsg;
import mibevia.messages.ChatRoomStats;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.NamedResource;

public class FileSearchDialog extends JDialog {
	ConnManager parent;
	FileClientManager manager;
	FileTableCustModel model;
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
	
	JButton runSearchBtn;
	
	JPopupMenu remoteContextMenu;
	
	JComboBox mediaSelect;
	
	public FileSearchDialog(ConnManager parent, final FileClientManager manager, String title, final SiteInfo site) {
		super(parent, title, true);
		
		// With a parent frame, the dialog sits a quarter of the parent's size in from its top-left
		// corner. A parent at (0, 0) sized 1000 by 800 places it at (250, 200).
		if (parent != null) {
			Dimension parentSize = parent.getSize();
			Point p = parent.getLocation(); 
			setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
		}
		
		this.manager = manager;
		this.site = site;
		
		srcInputPanel = new JPanel(new SpringLayout());
		
		searchLabel = new JLabel("Search:");
		srcInputPanel.add(searchLabel);
		
		searchText = new JTextField();
		searchText.setPreferredSize(new Dimension(100, 24));
		srcInputPanel.add(searchText);
		
		// The combo box lists the names from SearchType's mapping. The search handler maps the
		// chosen name back to its integer key.
		mediaSelect = new JComboBox(SearchType.getMapping().values().toArray());
		srcInputPanel.add(mediaSelect);
		
		// Search
		runSearchBtn = new JButton("Search");
		runSearchBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The table is cleared before the request is built, so old results vanish even
				// when the send fails or no request goes out.
				model.clearData();
				try {
					int useMedia = 0;
					// Finds the key whose name equals the selected item. useMedia stays 0 when no
					// name matches, and a request is sent only when the key found is above zero.
					for(Map.Entry<Integer, String> entry : SearchType.getMapping().entrySet()) {
					    if (entry.getValue().equals(mediaSelect.getSelectedItem())) {
					    	useMedia = entry.getKey();
					    	break;
					    }
					}
					
					if (useMedia > 0) {
						// The key travels as its decimal string in the second argument, so key 2
						// becomes "2". The next two arguments are empty, and the search text goes
						// last.
						byte[] message = new ChannelMsg(
							FileServerRight.FILE_SEARCH, 
							Integer.toString(useMedia), 
							"", 
							"", 
							searchText.getText()).getBytes();  
						
						ByteBuffer buffer = ByteBuffer.wrap(message);
						manager.getClient().write(buffer);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Connection error.");
				}
			}
		});
		srcInputPanel.add(runSearchBtn);
		
		// One row of four cells: the label, the text field, the type selector and the Search
		// button.
		SpringUtilities.makeCompactGrid(srcInputPanel, //parent
                1, 4, //rows, cols
                6, 6,        //initX, initY
                6, 6);       //xPad, yPad

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(srcInputPanel, BorderLayout.NORTH);

		// This Vector backs only setRoomStatsList; the file table model keeps its own list.
		data = new Vector(10,10);
		model = new FileTableCustModel();
		searchResults = new JTable(model);
		FileCellRenderer renderer = new FileCellRenderer();

		TableColumnModel columnModel = searchResults.getColumnModel();
		// Only the first column gets the custom renderer, because its cell value is the
		// NamedResource itself rather than a string.
		columnModel.getColumn(0).setCellRenderer(renderer);

		// Construct Popup Menu
		remoteContextMenu = new JPopupMenu();

		JMenuItem addDownloadToQueue = new JMenuItem("Add To Queue");
		addDownloadToQueue.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ev) {
            	// With no row selected, getSelectedRow returns -1, which getObjectAtRow turns into
            	// null, so nothing is queued.
            	NamedResource rec = model.getObjectAtRow(searchResults.getSelectedRow());
            	if (rec != null) {
            		// The record is marked as a download and passed to the manager in a
            		// one-element list.
            		rec.setTransferType(TransferType.DOWNLOAD);
            		List<NamedResource> newrecs = new ArrayList<NamedResource>();
            		newrecs.add(rec);
            		
            		manager.addDownloadFromSearch(newrecs);
            	}
            }
		});
		
		// The menu is attached here and its item is added further down; both steps act on the same
		// menu object.
		searchResults.setComponentPopupMenu(remoteContextMenu);
		
		JScrollPane scrollPane = new JScrollPane(searchResults);
		mainPanel.add(scrollPane);

		getContentPane().add(mainPanel);
		
		remoteContextMenu.add(addDownloadToQueue);
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack(); 
	}
	
	/**
	 * Delegates to the model, which inserts the records ahead of any rows already shown.
	 */
	public void addFileData(List<NamedResource> recs) {
		model.addFileData(recs);
	}
	
	/**
	 * Fills the dialog's own Vector, then tells the file model that its data changed and re-packs
	 * the dialog; the model reads its rows from its own list.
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
	 * One label paints every cell in the first column. Each call sets its text, its icon by
	 * resource type and its colors, then returns itself.
	 */
	class FileCellRenderer extends JLabel implements TableCellRenderer {
        public FileCellRenderer() {
            // Opaque so that the background colour set for each cell is actually painted.
            setOpaque(true);
        }  	
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
     
        	NamedResource selrec = (NamedResource)value;
        	setText(selrec.getName());
                

            	if(selrec.getResourceType() == ResourceType.DRIVE)
            		setIcon(new ImageIcon(EnvConst.IMG_PATH + "drive.png")); 
        		else if(selrec.getResourceType() == ResourceType.PARENT_DIR)
        			setIcon(new ImageIcon(EnvConst.IMG_PATH + "arrow_turn_left.png"));
                else if(selrec.getResourceType() == ResourceType.FOLDER)
                	setIcon(new ImageIcon(EnvConst.IMG_PATH + "folder.png"));
                else if(selrec.getResourceType() == ResourceType.FILE)
                	setIcon(new ImageIcon(EnvConst.IMG_PATH + "Document.png")); 	

            // Colours come from the table, so a selected cell matches the table's selection
            // highlight.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }            
            
 
            return this;
        }
    }
	
	/**
	 * Table model over its own list of NamedResource rows, with a name column holding the resource
	 * and a size column.
	 */
	public class FileTableCustModel extends AbstractTableModel {
		public List<NamedResource> data;
		private String [] columnNames = {"File Name", "Size"};
        public Class [] columnTypes   = {Object.class, Long.class};

        public FileTableCustModel() { 
        	data = new ArrayList<NamedResource>();
        }
        
        /**
         * Inserts the input records at indices 0, 1, 2 and so on, so the batch lands at the top in
         * its own order. With rows [x] and input [a, b], the list becomes [a, b, x]. Only the
         * inserted range 0 to size-1 is announced, and an empty input fires nothing.
         */
        public void addFileData(List<NamedResource> input) {
        	int i=0;
        	for (NamedResource res : input) {
        		data.add(i, res);
        		i++;
        	}    
        	if (input.size() > 0)
        		fireTableRowsInserted(0,input.size() - 1);
        }

        public int getColumnCount() { 
        	return columnNames.length; 		
        }
        
        public int getRowCount() { return data.size(); }

        public void setValueAt(Object val, int row, int col) {
        	NamedResource res = data.get(row);
              
            switch (col) {
            	case 3:
            		data.set(row, res);
                	break;
           
                default: break;
            }
        }

        public String getColumnName(int col) { return columnNames[col]; }
        
        public Class getColumnClass(int col) {
            return columnTypes[col];
        }

        /**
         * Column 0 returns the NamedResource itself for the renderer and column 1 returns its
         * size; any other column or a negative row yields null.
         */
        public Object getValueAt(int row, int col) {        
        	if(row >= 0) {
	        	NamedResource res = data.get(row);
	                    
	            switch (col) {
		            case 0: return res;
		            case 1: return res.getSize();
		            default: break;
	            }
        	}
            
            return null;
        }
        
        /**
         * A negative row gives null instead of throwing, which covers the case where no row is
         * selected.
         */
        public NamedResource getObjectAtRow(int row) {
        	if(row >= 0)
        		return data.get(row);
        	return null;
        }     
        
        /**
         * Removes the first row and reports that single deletion. On an empty list, remove(0)
         * throws IndexOutOfBoundsException.
         */
        public void popFront() {
            data.remove(0);
            fireTableRowsDeleted(0,0);
        } 
        
        /**
         * Empties the list and tells the table that all data changed.
         */
        public void clearData() {
        	data.clear();
        	fireTableDataChanged();
        }
	}
}
