/*
 * Swing action shown as a connect icon that keeps the ConnManager passed to its constructor.
 */
package mibevia.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import mibevia.consts.EnvConst;
import mibevia.managers.ConnManager;

@SuppressWarnings("serial")
public class ConnectAction extends AbstractAction {
    ConnManager manager;

    public ConnectAction(ConnManager _manager) {
        // An empty name leaves only the icon visible on buttons built from this action.
        super("", new ImageIcon(EnvConst.IMG_PATH + "connect.png"));
        this.manager = _manager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
