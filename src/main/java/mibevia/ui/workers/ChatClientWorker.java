/*
 * Runs on the background receiver inherited from AbstractClientWorker; process receives batches of
 * decoded ChannelMsg on the event thread and dispatches on each message's code. Most messages are
 * looked up by room name among the open ChatPanel list and dropped when no tab matches, while a
 * room-search reply goes to the search dialog regardless. Replies about rooms and members become
 * ChatPanel calls or new windows through ConnManager, and a member-items reply becomes a popup
 * whose entries write follow-up messages on the client's channel or open a file client.
 */
package mibevia.ui.workers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mibevia.enums.ChatServerRight;
import mibevia.managers.ChatClientManager;
import mibevia.managers.ConnManager;
import mibevia.messages.AdvertItem;
import mibevia.messages.ChannelMsg;
import mibevia.messages.ChatRoomSearchResponse;
import mibevia.messages.RoomActionItem;
import mibevia.messages.RoomInfoMsg;
import mibevia.messages.UserBaseItem;
import mibevia.messages.UserInfoMsg;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.panels.ChatPanel;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserListItem;

/**
 * Chat client side: routes each message from the chat server to the room tab it names.
 */
public class ChatClientWorker extends AbstractClientWorker {
	ChatClientManager ccm;
	/**
	 * The open room tabs, shared with whoever adds and closes tabs; getRoom searches it on each
	 * message.
	 */
	List<ChatPanel> rooms;
	
	public ChatClientWorker(ConnManager cm, ChatClientManager ccm, SocketChannel client, List<ChatPanel> rooms, SiteInfo site) {
		super(cm, ccm, client, site);
		this.ccm = ccm;
		this.rooms = rooms;
	}
	
	/**
	 * Receives the messages published by the receiver since the last call, in arrival order, on
	 * the event thread.
	 */
	@Override
	protected void process(List<ChannelMsg> messageList) {
		for (ChannelMsg message : messageList) {
			String roomname = message.getSecuredResourceName();
			ChatPanel panel = getRoom(roomname);
			int code = message.getCode();
			
			// Handled before the tab lookup because a search reply does not need an open tab.
			if (code == ChatServerRight.SEARCH_ROOMS) {
				ccm.getChatroomSearchDlg().setRoomStatsList(new ChatRoomSearchResponse(message.getMessage()).getStats());
			}
			// every other message is about a room tab that is open
			if (panel == null)
				continue;
			
			if (code == ChatServerRight.JOIN_ROOM) {
				panel.addMember(message.getUsername());
			} else if (code == ChatServerRight.CHAT) {
				// Text after the first ':' of the body is kept whole, so "fine: thanks" shows as
				// "ben: fine: thanks".
				panel.addLine(message.getUsername() + ": " + message.getMessage());
			} else if (code == ChatServerRight.EXIT_ROOM) {
				// An exit naming this user's own nickname closes the tab; any other nickname just
				// leaves the member list.
				if (message.getUsername().equals(getNickName()))
					ccm.closeRoomTab(roomname);
				else
					panel.removeMember(message.getUsername());
			} else if (code == ChatServerRight.KICK) {
				ccm.closeRoomTab(roomname);
			} else if (code == ChatServerRight.ROOM_SETTINGS) {
				// the room manager edits these lists through the room and sends them back
				RoomInfoMsg info = new RoomInfoMsg(message.getMessage());
				// The topic travels in the message's username slot and becomes the room's
				// description.
				SecuredResource room = new SecuredResource(roomname);
				room.setDescription(message.getUsername());
				room.setCredentials(info.getCredentials());
				room.setBansList(info.getBans());
				cm.addRoomManFrame(room, ccm, info.getCredentials(), info.getBans(), site);
			} else if (code == ChatServerRight.MANAGE_GET_AD) {
				cm.addUserAdManFrame(roomname, ccm, panel, new UserBaseItem(message.getMessage()).getAds());
			} else if (code == ChatServerRight.ADVERTISE) {
				// Any user type other than file clears the member's mark in setMemberType.
				UserListItem item = new UserListItem(message.getMessage());
				panel.setMemberType(item.getUsername(), item.getUserType());
			} else if (code == ChatServerRight.GET_USER_AD) {
				// The menu opens at the point of the right-click that asked for it, and only if
				// that tab is showing.
				panel.showMemberItems(createItemsMenu(roomname, new UserBaseItem(message.getMessage()).getItems()));
			}
		}
	}
	
	/**
	 * A room action sends its code about the member; an advert opens a file client on its server.
	 */
	JPopupMenu createItemsMenu(final String roomname, List<UserInfoMsg> items) {
		JPopupMenu menu = new JPopupMenu();
		for (final UserInfoMsg item : items) {
			JMenuItem menuItem = new JMenuItem(item.getDisplayName());
			menuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (item instanceof RoomActionItem) {
						RoomActionItem action = (RoomActionItem) item;
						// Sends the action's own code about the member the action names, with this
						// user's nickname as sender.
						byte[] bytes = new ChannelMsg(action.getCode(), roomname, action.getUser(), getNickName(), "").getBytes();
						try {
							ccm.getClient().write(ByteBuffer.wrap(bytes));
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					} else if (item instanceof AdvertItem) {
						// The advert's toString form, type:username:password:host:port, is handed
						// to SiteInfo to build the file client's site.
						cm.addFileClientFrame(new SiteInfo(item.toString()));
					}
				}
			});
			menu.add(menuItem);
		}
		return menu;
	}
	
	/**
	 * Returns the first tab with that name, or null when none is open.
	 */
	ChatPanel getRoom(String roomname) {
		for (ChatPanel panel : rooms) {
			if (panel.getName().equals(roomname))
				return panel;
		}
		return null;
	}
	
	String getNickName() {
		return site.getUser().getNickName();
	}

	@Override
	public void handleDisconnect() {
	}
}
