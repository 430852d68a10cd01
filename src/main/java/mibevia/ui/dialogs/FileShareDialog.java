/*
 * Builds and immediately shows a modal dialog for adding a shared folder to a user's resources on
 * the file resource server. The user supplies a share name and a directory path. Because the
 * dialog is modal and made visible at the end of the constructor, the constructor does not return
 * until the dialog closes. The Add button creates a folder resource and attaches it to that user's
 * resource entry. It then refreshes the manager's resource list for the user and selects the new
 * row by name.
 */
package mibevia.ui.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import mibevia.enums.ResourceType;
import mibevia.managers.ConnManager;
import mibevia.managers.FileResourceServerManager;
import mibevia.ui.workers.user.BaseResource;
import mibevia.ui.workers.user.UserBaseResource;
import mibevia.ui.workers.user.UserCredential;

public class FileShareDialog extends JDialog {
	ConnManager parent;
	FileResourceServerManager manager;
	UserCredential cred;
	
	JLabel nameLabel;
	JLabel pathLabel;
	
	JTextField nameField;
	JTextField pathField;
	
	JButton browseButton;
	JButton addButton;
	
	public FileShareDialog(ConnManager parent, final FileResourceServerManager manager, String title, final UserCredential cred) {
		super(parent, title, true);
		this.cred = cred;
		this.parent = parent;
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		JPanel fieldsPanel = new JPanel(new SpringLayout());
		
		nameLabel = new JLabel("Name: ", JLabel.TRAILING);
		fieldsPanel.add(nameLabel);
		
		nameField = new JTextField(0);
		nameField.setMinimumSize(new Dimension(200,24));
		fieldsPanel.add(nameField);		
		// An empty filler panel takes the third cell of the name row, so the 2 by 3 grid lines up
		// with the path row's Browse button.
		fieldsPanel.add(new JPanel());
		
		pathLabel = new JLabel("Path: ", JLabel.TRAILING);
		fieldsPanel.add(pathLabel);
		
		pathField = new JTextField(60);
		pathField.setMinimumSize(new Dimension(200,24));
		pathLabel.setLabelFor(pathField);
		fieldsPanel.add(pathField);
		
		browseButton = new JButton("Browse");
		browseButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ev) {
            	// The chooser starts in the working directory and accepts only directories, with
            	// the all-files filter removed.
            	JFileChooser chooser = new JFileChooser(); 
            	chooser.setCurrentDirectory(new File(".")); 
            	chooser.setDialogTitle("Add Share Dialog");
            	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); 
            	chooser.setAcceptAllFileFilterUsed(false);    
            	if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) { 
            		// use the chosen directory, falling back to the current one when nothing was picked
            		File selected = chooser.getSelectedFile();
            		pathField.setText((selected != null ? selected : chooser.getCurrentDirectory()).getPath());
            	}             		
            }
		});
		fieldsPanel.add(browseButton);
		
		SpringUtilities.makeCompactGrid(fieldsPanel, 
				2, 3, 
				6, 6, 
				6, 6); 
		
		JPanel buttonsPanel = new JPanel(new SpringLayout());
		addButton = new JButton("Add");		
		
		addButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent ev) {
            	// The new share is a folder with rights set to 0. Its name and path are taken
            	// straight from the two text fields.
            	BaseResource res = new BaseResource(nameField.getText(), ResourceType.FOLDER, pathField.getText());
            	res.setRights(0);
            	// Reuses the user's existing resource entry so the share joins that user's list. A
            	// new entry is created and listed only when none is found. The principal is set
            	// again either way.
            	UserBaseResource ubr = manager.server.findUserBaseRes(cred.getUsername());
            	if(ubr==null) {
            		ubr = new UserBaseResource(cred.getUsername());
            	}
            	ubr.setPrinicipal(cred);
            	ubr.addResource(res);
            	// The entry is added to the server's list only when it is not already there, so a
            	// reused entry is not listed twice.
            	if(!manager.server.getServerResources().contains(ubr))
            		manager.server.addResource(ubr);
            	// After the refresh, the row whose name matches the name field is looked up and
            	// selected in the manager's resource table.
            	manager.refreshResourceList(cred.getUsername());
            	int idx = manager.getPermissionRow(nameField.getText());
            	manager.resourceTable.setRowSelectionInterval(idx, idx);	
            }
		});
		buttonsPanel.add(addButton);
		SpringUtilities.makeCompactGrid(buttonsPanel, 
				1, 1, 
				6, 6, 
				6, 6); 		
		
		// The grid bag places the fields on row 0 and the Add button on row 1, both stretched
		// horizontally and given no extra weight.
		c.gridx = 0; 
		c.gridy = 0; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(fieldsPanel, c);
		
		c.gridx = 0; 
		c.gridy = 1; 
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(buttonsPanel, c);
		
		getContentPane().add(mainPanel);	
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE); 
		pack();
		setVisible(true); 
	}
}
