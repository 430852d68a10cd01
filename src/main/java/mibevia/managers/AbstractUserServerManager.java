package mibevia.managers;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import mibevia.ui.dialogs.SpringUtilities;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;

/**
 * 
 * Defines the server manager with User Card and user panel include.
 * 
 * 
 */

public abstract class AbstractUserServerManager extends AbstractServerManager {

	/**
	 * Constructor
	 */
	public AbstractUserServerManager(final String name, final SecuredResource server, 
			final ConnManager cm, final SiteInfo site, final Map<String, Integer> rights,
			final List<UserCredential> credentials, final List<AddressBanInfo> bans,
			final boolean isRoom) {
		// The file flag is always false here. userSelect exists only once the super constructor
		// returns, because createUserCard runs inside it.
		super(name, server, cm, site, rights, credentials, bans, isRoom, false);
		userSelect.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// read the selected username from the combo select box
				final String username= (String) userSelect.getSelectedItem();
				// get the data associated with the current user
				final UserCredential cred= server.getCredByName(username);
				// An unknown or null selection leaves the fields and checkboxes as they were.
				if(cred != null) {
					usernameField.setText(cred.getUsername());
					passwordField.setText(cred.getPassword());
					// set rights checkboxes to the value of the permissions of the
					//   user/permission read process. for each JCheckBox entry read the
					//   associated permission value here. Since we have already generated
					//   the card, we can walk all of the check boxes
					for(final Iterator<Map.Entry<String, JCheckBox>> iter= 
							rightChks.entrySet().iterator(); iter.hasNext();) {
						final Map.Entry<String, JCheckBox> entry= iter.next();
						// iterate building the values using the bitflags. When the
						//   item is matched, perform a set operation
						final Integer permissionValue= rights.get(entry.getKey());
						boolean setVal= false;
						// A box is checked only if every bit of the right is set in the
						// permissions. For example, right 4 with permissions 6 gives 6&4=4, so it
						// is checked, while permissions 3 give 0, so it is not. A right valued 0
						// is always checked.
						if(permissionValue.equals(permissionValue.intValue() & 
								cred.getPermissions().intValue()))
							setVal= true;
						// done, set selection to indicate those that are selected
						entry.getValue().setSelected(setVal);
					}
				}
			}
		});
	}
		
	/**
	 * Creates the user card sub-panel of the general manager pane.
	 */
	@Override
	public JPanel createUserCard() {
		// This runs during the superclass constructor and relies on credentials and rights already
		// being assigned there.
		final JPanel usersPanel= new JPanel(new GridBagLayout());
		final GridBagConstraints c= new GridBagConstraints();
		final JPanel formPanel= new JPanel(new SpringLayout());
		final JPanel rightsPanel= new JPanel(new SpringLayout());
		
		// We have the usernames locally, now I can generate the combo box
		final List<String> usernames= new ArrayList<String>();
		for(final Iterator<UserCredential> iter= credentials.iterator(); iter.hasNext(); ) {
			final UserCredential user= iter.next();
			usernames.add(user.getUsername());
		}
		
		userSelLabel= new JLabel("Users ", JLabel.TRAILING);
		formPanel.add(userSelLabel);
		// The combo starts with the first username selected, if there is one. The action listener
		// is attached later, so no fields are filled at this point.
		userSelect= new JComboBox(usernames.toArray());
		formPanel.add(userSelect);
		
		usernameLabel= new JLabel("Username: ", JLabel.TRAILING);
		formPanel.add(usernameLabel);
		
		usernameField= new JTextField(10);
		usernameField.setMinimumSize(new Dimension(200, 24));
		usernameLabel.setLabelFor(usernameField);
		formPanel.add(usernameField);
		
		passwordLabel= new JLabel("Password: ", JLabel.TRAILING);
		formPanel.add(passwordLabel);
		
		passwordField= new JTextField(10);
		passwordField.setMinimumSize(new Dimension(200, 24));
		passwordLabel.setLabelFor(passwordField);
		formPanel.add(passwordField);
		
		// create check boxes for the current set of permissions. By default these
		//   are all unchecked
		for(final Iterator<Map.Entry<String, Integer>> iter= rights.entrySet().iterator();
				iter.hasNext(); ) {
			final Map.Entry<String, Integer> entry= iter.next();
			final JCheckBox tempCb= new JCheckBox(entry.getKey());
			rightsPanel.add(tempCb);
			// Keys match rights exactly, which the user-select listener and getCheckedRights
			// depend on.
			rightChks.put(entry.getKey(), tempCb);
		}

		// Three rows by two columns matches the six label and field components added above.
		SpringUtilities.makeCompactGrid(formPanel, 
				3, 2,	// rows, cols
				6, 6,	// initX, initY
				6, 6); 	// xpad, ypad
		// Both branches lay out 4 rows by 2 columns, sized for eight rights entries.
		if(isRoom)
			SpringUtilities.makeCompactGrid(rightsPanel, 
					4, 2,	// rows, cols
					6, 6,	// initX, initY
					6, 6); 	// xpad, ypad
		else
			SpringUtilities.makeCompactGrid(rightsPanel, 
					4, 2,	// rows, cols
					6, 6,	// initX, initY
					6, 6); 	// xpad, ypad
		
		c.gridx= 0;
		c.gridy= 0;
		c.weightx= 0;
		c.weighty= 0;
		c.fill= GridBagConstraints.HORIZONTAL;
		usersPanel.add(formPanel, c);
		c.gridx= 0;
		c.gridy= 1;
		c.weightx= 0;
		c.weighty= 0;
		c.fill= GridBagConstraints.HORIZONTAL;
		usersPanel.add(rightsPanel, c);
		c.gridx= 0;
		c.gridy= 2;
		c.weightx= 0;
		c.weighty= 0;
		c.fill= GridBagConstraints.BOTH;
		usersPanel.add(new JPanel(), c);
		
		return usersPanel;
	}
}
