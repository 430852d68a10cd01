/*
 * Swing action labeled "Chat" that, on each click, creates a new chat server resource with
 * placeholder name, message and port 80. It adds the resource to the manager's chatServers list
 * and then opens a management frame for it.
 */
package mibevia.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import mibevia.consts.EnvConst;
import mibevia.managers.ConnManager;
import mibevia.ui.workers.user.SecuredResource;

@SuppressWarnings("serial")
public class AddChatServerAction extends AbstractAction {
    ConnManager manager;

    public AddChatServerAction(ConnManager _manager) {
        super("Chat", new ImageIcon(EnvConst.IMG_PATH + "server_go.png"));
        this.manager = _manager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each click builds a fresh object, so repeated clicks add several entries with the same
        // placeholder name.
        SecuredResource server = new SecuredResource("Site Name","Default Message", 80);
        manager.chatServers.add(server);
        manager.addChatServerManFrame(server, true);
    }
}
