/*
 * Swing action labeled "Chat" with a chat icon that asks the shared ConnManager to open its chat
 * site manager frame; it holds no state except that manager reference.
 */
package mibevia.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import mibevia.consts.EnvConst;
import mibevia.managers.ConnManager;

@SuppressWarnings("serial")
public class ChatSiteManagerAction extends AbstractAction {
    ConnManager manager;

    public ChatSiteManagerAction(ConnManager _manager) {
        super("Chat", new ImageIcon(EnvConst.IMG_PATH + "Chat.png"));
        this.manager = _manager;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        manager.addChatSiteManFrame();
    }
}
