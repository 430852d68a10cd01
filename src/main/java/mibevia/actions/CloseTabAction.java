package mibevia.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

import mibevia.managers.ChatClientManager;

/**
 *
 * Action to leave a room.
 *
 *
 */

@SuppressWarnings("serial")
public class CloseTabAction extends AbstractAction {
    ChatClientManager ccm;  // Instance of the ChatClientManager responsible
    JTabbedPane tabPane;

    /**
     * Action used for leaving the room.
     * @param _ccm Instance of ChatClientManager responsible for this room.
     * @param tabPane Tab pane holding the chat room.
     */
    public CloseTabAction(ChatClientManager _ccm, JTabbedPane tabPane) {
        this.ccm = _ccm;
        this.tabPane = tabPane;
    }

    /**
     * Leaving the room means sending a room exit through the ChatClientManager that owns this
     * room; this method does nothing else. The room is the one named by the tab header that
     * holds the clicked button.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ccm.sendRoomExit(((Component) e.getSource()).getParent().getName());
    }
}
