/*
 * Swing action labeled "File" that, on each click, creates a file server resource with placeholder
 * name and message and three port numbers. It adds the resource to the manager's fileServers list
 * and then opens its management frame.
 */
package mibevia.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import mibevia.consts.EnvConst;
import mibevia.managers.ConnManager;
import mibevia.ui.workers.user.SecuredFileResource;

@SuppressWarnings("serial")
public class AddFileServerAction extends AbstractAction {
    ConnManager manager;

    public AddFileServerAction(ConnManager _manager) {
        super("File", new ImageIcon(EnvConst.IMG_PATH + "server_compressed.png"));
        this.manager = _manager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SecuredFileResource server = new SecuredFileResource("Site Name", "Default File Server Message", 80, 81, 90);
        // The resource is registered in the list before the frame opens, so the list already holds
        // it while the frame is shown.
        manager.fileServers.add(server);
        manager.addFileServerManFrame(server);
    }
}
