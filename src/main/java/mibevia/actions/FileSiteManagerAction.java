/*
 * Swing action labeled "File" with a filing cabinet icon that asks the shared ConnManager to open
 * its file site manager frame; it holds no state except that manager reference.
 */
package mibevia.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import mibevia.consts.EnvConst;
import mibevia.managers.ConnManager;

@SuppressWarnings("serial")
public class FileSiteManagerAction extends AbstractAction {
    ConnManager manager;

    public FileSiteManagerAction(ConnManager _manager) {
        super("File", new ImageIcon(EnvConst.IMG_PATH + "Filing_Cabinet.png"));
        this.manager = _manager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        manager.addFileSiteManFrame();
    }
}
