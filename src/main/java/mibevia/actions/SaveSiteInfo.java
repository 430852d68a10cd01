/*
 * Icon-only Swing action with a disk image that, when fired, asks the shared ConnManager to
 * serialize its state.
 */
package mibevia.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import mibevia.consts.EnvConst;
import mibevia.managers.ConnManager;

@SuppressWarnings("serial")
public class SaveSiteInfo extends AbstractAction {
    ConnManager manager;

    public SaveSiteInfo(ConnManager _manager) {
        // An empty name leaves only the icon visible on buttons built from this action.
        super("", new ImageIcon(EnvConst.IMG_PATH + "disk.png"));
        this.manager = _manager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        manager.serialize();
    }
}
