/*
 * A transparent Swing panel that serves as a tab header. It lays out the tab's name as a label
 * beside a borderless "x" button, in one SpringLayout row. The button is wired to a CloseTabAction
 * built from the chat client manager and the tabbed pane.
 */
package mibevia.managers.components;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;

import mibevia.actions.CloseTabAction;
import mibevia.managers.ChatClientManager;
import mibevia.ui.dialogs.SpringUtilities;

public class TabItemRenderer extends JPanel {
	ChatClientManager ccm;
	JTabbedPane parent;
	String name;
	
    public TabItemRenderer(ChatClientManager ccm, JTabbedPane parent, String name) {
        super(new SpringLayout());
        setOpaque(false);
        this.ccm = ccm;
        this.parent = parent;
    	this.name = name;
    	
    	JLabel label = new JLabel(name);
    	label.setOpaque(false);
    	JButton closeButton = new JButton("x");
    	closeButton.setBorderPainted(false);
    	closeButton.setContentAreaFilled(false);
    	closeButton.setFocusPainted(false);
    	closeButton.setOpaque(false);
    	CloseTabAction cta = new CloseTabAction(ccm, parent);
    	closeButton.addActionListener(cta);
    	
    	add(label);
    	add(closeButton);
    	// The 1-by-2 grid matches the two children added just above, with 3-pixel margins and
    	// 3-pixel gaps between cells.
    	SpringUtilities.makeCompactGrid(this,
                1, 2, //rows, cols
                3, 3,        //initX, initY
                3, 3);       //xPad, yPad
    	
    }
	
    /**
     * Returns the tab name given at construction, not a component name set through
     * Component.setName.
     */
    @Override
    public String getName() {
    	return name;
    }
}
