package mibevia.actions;

import java.awt.event.ActionEvent;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import mibevia.enums.ChatServerRight;
import mibevia.managers.ChatClientManager;
import mibevia.messages.ChannelMsg;
import mibevia.messages.RoomInfoMsg;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;

/**
 *
 * Action used to send the credentials and bans of a room to the chat server.
 *
 *
 */

@SuppressWarnings("serial")
public class ApplyRoomSettings extends AbstractAction {

    ChatClientManager ccm;
    SecuredResource parent;
    SiteInfo siteInfo;
    String roomName;
    List<UserCredential> creds;

    /**
     * Creates the action that applies the settings of a room.
     *
     * @param _ccm Instance used for the room settings.
     * @param siteInfo Instance of client's site information
     * @param similarSite Room whose name, credentials and bans are sent.
     */
    public ApplyRoomSettings(ChatClientManager _ccm, SiteInfo siteInfo, SecuredResource similarSite) {
        super("Apply");
        this.ccm = _ccm;
        this.siteInfo = siteInfo;
        roomName = similarSite.getName();
        parent = similarSite;
    }

    /**
     * Sends one ROOM_SETTINGS channel message for this room, carrying its current credentials and
     * bans as a RoomInfoMsg string.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        SocketChannel client = ccm.getClient();
        // Any exception while building or writing the message is caught here, so it never reaches
        // the Swing event thread; the user is told the settings were not sent.
        try {
            // The room name is fixed when the action is built, but credentials and bans are read
            // from parent at click time, so edits made after construction are sent.
            byte[] message = (new ChannelMsg(ChatServerRight.ROOM_SETTINGS,roomName, siteInfo.getNickname(), "", new RoomInfoMsg(parent.getCredentials(),parent.getBansList()).toString())).getBytes();

            ByteBuffer buffer = ByteBuffer.wrap(message);
                client.write(buffer);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Room settings were not sent.");
        }
    }
}
