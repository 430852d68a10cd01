/*
 * Processes chat-room requests on the server side of a selector-driven connection. publishMsg
 * passes each incoming ChannelMsg to HandleServerMessage along with the sender's UserInfo, which
 * it takes from the selection key attachment. HandleServerMessage checks the code's permission bit
 * against the sender's server and room credentials, then changes rooms, credentials, bans or ads
 * and queues replies in the shared outmsgs list. deliver writes each queued message to every
 * socket key whose attached user has the destination nickname. A disconnect, whether requested or
 * caused by a failed write, queues EXIT_ROOM notices for room peers and delivers them after the
 * user is removed.
 */
package mibevia.ui.workers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mibevia.enums.ChatServerRight;
import mibevia.enums.ChatUserType;
import mibevia.enums.UserInfoType;
import mibevia.managers.ChatUserServerManager;
import mibevia.managers.ConnManager;
import mibevia.messages.AdvertItem;
import mibevia.messages.ChannelMsg;
import mibevia.messages.ChatRoomSearchMsg;
import mibevia.messages.ChatRoomSearchResponse;
import mibevia.messages.ChatRoomStats;
import mibevia.messages.CredentialMsg;
import mibevia.messages.RoomActionItem;
import mibevia.messages.RoomInfoMsg;
import mibevia.messages.UserBaseItem;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.ConnType;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserBaseResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;
import mibevia.ui.workers.user.UserListItem;

/**
 * Server-side worker for chat rooms. Handles room messages from connected users and relays the results to the users they are addressed to.
 */
public class ChatServerWorker extends SecuredChannelMsgServerWorker
{

	/**
	 * Used to persist state through serialize after a room is created or its settings change.
	 */
	ConnManager cm;
	/**
	 * Root resource: rooms are its child resources, and it also holds the connected users, server
	 * credentials and address bans.
	 */
	SecuredResource serverObj;
	/**
	 * Maps an action name to its permission bit; GET_USER_AD lists an entry only when the
	 * requester holds that bit.
	 */
	Map<String, Integer> roomActionCodes;
	/**
	 * Replaced with a new list at the start of each HandleServerMessage call and emptied by
	 * deliver.
	 */
	List<ChannelMsg> outmsgs;

	/**
	 * defaultCodes holds the message codes that skip the permission check in HandleServerMessage.
	 */
	public ChatServerWorker(ConnManager cm, ChatUserServerManager manager, SecuredResource server, List<Integer> defaultCodes, Map<String, Integer> roomActionCodes)
	{
		super(cm, manager, server);
		this.serverObj = server;
		this.defaultCodes = defaultCodes;
		this.roomActionCodes = roomActionCodes;
		this.cm = cm;
		isServer = true;
	}

	/**
	 * Handles a chat server message: checks the user's rights, performs the requested room action and sends the resulting messages to their destination users.
	 * 
	 * @param user
	 *            Userinfo associated with this connection.
	 * @param msg
	 *            Incoming ChatMsg message.
	 * @throws UserException 
	 */
	@Override
	public void HandleServerMessage(UserInfo user, ChannelMsg msg) throws UserException
	{
		Integer msgcode = msg.getCode();
		outmsgs = new ArrayList<ChannelMsg>();
		boolean isowner = false;
		
		// Processing carries on after handleDisconnect, so a disconnect code still goes through
		// the checks below.
		if(msgcode == ChatServerRight.DISCONNECT) {
			handleDisconnect(user);
		}
		// Only codes that are a single power of two are handled.
		boolean isSingleCode = false;
		// The loop tests 1, 2, 4 and so on up to 524288, since the next doubling, 1048576, exceeds
		// the bound. For example, code 16 passes, while code 12 (8 + 4) matches no step and is
		// dropped.
		for (int i=1;i<=1000000;i*=2){
			if(msgcode.equals(i)){
				isSingleCode = true;
				break;
			}
		}
		if(!(isSingleCode)) return;
		if(!(isSingleCode)) return;
		// Null means no room has that name yet; a JOIN_ROOM with a null room creates the room
		// further down.
		SecuredResource selroom = (SecuredResource) serverObj.getSrvrResourceByName(msg.getSecuredResourceName());
		// An existing room can only be joined by a nickname that is not already in it, and the
		// credentials come from the message body.
		if(msgcode == ChatServerRight.JOIN_ROOM && (selroom!=null) && (selroom.getUserInfoByName(user.getNickName())==null)) {
			CredentialMsg roomCreds = new CredentialMsg(msg.getMessage());
			// Accepted if the credentials match the room principal or validateUser finds a
			// matching room credential.
			if(selroom.validatePrincipal(roomCreds.getUsername(), roomCreds.getPassword()) || (selroom.validateUser(roomCreds.getUsername(), roomCreds.getPassword()) != null)) {
				UserInfo selNewUser = selroom.loginUser(roomCreds.getUsername(), roomCreds.getPassword(), user.getNickName(), client.socket().getInetAddress().getHostAddress(), true);
				user.addRoomCred(msg.getSecuredResourceName(), roomCreds.getUsername());
				// Confirms the join to the joining user before any peer notices are queued.
				outmsgs.add(new ChannelMsg(ChatServerRight.JOIN_ROOM, msg.getSecuredResourceName(), user.getNickName(), user.getNickName(), ""));
				if(selroom.getUserInfos().size() > 1) {
					// For each other member, one notice tells that member about the newcomer and
					// one tells the newcomer about that member. With three others already present,
					// this queues six messages plus the confirmation.
					for(UserInfo iteruser : selroom.getUserInfos()) {
						if(iteruser.getNickName().equals(selNewUser.getNickName()))
							continue;
						outmsgs.add(new ChannelMsg(ChatServerRight.JOIN_ROOM, msg.getSecuredResourceName(), iteruser.getNickName(), selNewUser.getNickName(), ""));
						outmsgs.add(new ChannelMsg(ChatServerRight.JOIN_ROOM, msg.getSecuredResourceName(), selNewUser.getNickName(), iteruser.getNickName(), ""));
					}
				}
				// Lets the room-permission part of the check below pass even if the room
				// credential lacks the bit; the server-credential part still applies.
				isowner = true;
				((ChatUserServerManager)manager).activityModel.updateRooms(user.getRoomsstr(), 0, 3);
			}
		}
		// A bit is held when code & permissions equals the code. For example, code 4 with
		// permissions 6 gives 4 and passes, while permissions 3 gives 0 and fails. The request is
		// rejected if the server credential lacks the bit, or if the room exists, its credential
		// lacks the bit and the sender has not just joined. Codes in defaultCodes skip the check.
		if (!(defaultCodes.contains(msgcode)) && (!(msgcode.equals(msgcode & (serverObj.getCredByName(user.getUsername())).getPermissions())) || 
				(((selroom != null) &&  
				(!(msgcode.equals(msgcode & ((selroom.getCredByName(user.getRoomCredName(msg.getSecuredResourceName()))).getPermissions()))))) && 
				(!isowner)))
				) {
			return;
		}
		else {
			// An unknown room name on JOIN_ROOM creates the room. The sender's credentials become
			// its principal, with the listed rights added into one permission mask, and a guest
			// credential is also added.
			if	((msgcode==ChatServerRight.JOIN_ROOM) && (selroom==null)) {
				CredentialMsg roomCreds = new CredentialMsg(msg.getMessage());
				SecuredResource newroom = new SecuredResource(msg.getSecuredResourceName(), "Default Room Topic", new UserCredential(roomCreds.getUsername(), roomCreds.getPassword(), (ChatServerRight.CONNECT + ChatServerRight.CREATE_ROOM + ChatServerRight.JOIN_ROOM + ChatServerRight.CHAT + ChatServerRight.MANAGE_GET_AD + ChatServerRight.MANAGE_SET_AD + ChatServerRight.KICK + ChatServerRight.BAN)));
				newroom.setParent(serverObj.parent);
				newroom.loginUser(roomCreds.getUsername(), roomCreds.getPassword(), user.getNickName(), client.socket().getInetAddress().getHostAddress(), true);
				newroom.addGuestCred();
				serverObj.addResource(newroom);
				user.addRoomCred(msg.getSecuredResourceName(), roomCreds.getUsername());
				outmsgs.add(new ChannelMsg(ChatServerRight.JOIN_ROOM, msg.getSecuredResourceName(), user.getNickName(), user.getNickName(), ""));
				// The creator immediately receives the room's topic, credentials and bans so it
				// can manage them.
				outmsgs.add(new ChannelMsg(ChatServerRight.ROOM_SETTINGS, msg.getSecuredResourceName(), newroom.getDescription(), user.getNickName(), new RoomInfoMsg(newroom.getCredentials(), newroom.getBansList()).toString()));
				((ChatUserServerManager)manager).activityModel.updateRooms(user.getRoomsstr(), 0, 3);
				((ChatUserServerManager)manager).roomsModel.addRoomData(newroom);
				cm.serialize();
			}
			else if (selroom != null || msgcode == ChatServerRight.SEARCH_ROOMS) {
				switch(msgcode) {


					// chat message to everyone in the room
					case ChatServerRight.CHAT : {
						for(UserInfo roomuser : selroom.getUserInfos()) {
							outmsgs.add(new ChannelMsg(ChatServerRight.CHAT, msg.getSecuredResourceName(), user.getNickName(), roomuser.getNickName(), msg.getMessage()));
						}
						break;
					}

					// leave the room
					case ChatServerRight.EXIT_ROOM : {
						for(UserInfo roomuser : selroom.getUserInfos()) {
							outmsgs.add(new ChannelMsg(ChatServerRight.EXIT_ROOM, msg.getSecuredResourceName(), user.getNickName(), roomuser.getNickName(), ""));
						}
						selroom.removeUserInfo(user);
						user.removeRoomCred(selroom.getName());
						((ChatUserServerManager)manager).activityModel.updateRooms(user.getRoomsstr(), 0, 3);
						break;
					}



					// send the user's own ads back to them
					case ChatServerRight.MANAGE_GET_AD : {							
						UserInfo roomUserInfo = selroom.getUserInfoByName(user.getNickName());							
						List<AdvertItem> userads = roomUserInfo.getAdByName(msg.getSecuredResourceName());
						UserBaseItem adsman = new UserBaseItem();
						if(userads != null) {
							for(AdvertItem curad : userads) {
								adsman.addAd(curad);
							}
						}
						outmsgs.add(new ChannelMsg(ChatServerRight.MANAGE_GET_AD, msg.getSecuredResourceName(), user.getNickName(), user.getNickName(), adsman.toString()));							
						break;
					}



					// store the user's ads and announce the user's type to the room
					case ChatServerRight.MANAGE_SET_AD : {
						UserInfo seluser = selroom.getUserInfoByName(user.getNickName());
						seluser.setAds(selroom.getName(), new UserBaseItem(msg.getMessage()).getAds());
						Integer userType = ChatUserType.REGULAR;
						if(seluser.getAdByName(selroom.getName()).size() > 0) {
							userType = ChatUserType.FILE;
						}
						for(UserInfo roomuser : selroom.getUserInfos()) {
							outmsgs.add(new ChannelMsg(ChatServerRight.ADVERTISE, msg.getSecuredResourceName(), user.getNickName(), roomuser.getNickName(), new UserListItem(userType, user.getNickName()).toString()));
						}
						break;
					}



					// set the room topic, credentials and bans
					case ChatServerRight.ROOM_SETTINGS : {
						String roomCredName = user.getRoomCredName(selroom.getName());
						// The topic comes from the destUser field and is set before the principal
						// check, so it changes even when the credentials and bans are left alone.
						selroom.setDescription(msg.getDestUser());
						UserCredential roomCreds = selroom.getCredByName(roomCredName);
						// Only the room principal may replace the credential list and the bans.
						if(selroom.validatePrincipal(roomCreds.getUsername(), roomCreds.getPassword())) {
							RoomInfoMsg roominfo = new RoomInfoMsg(msg.getMessage());
							boolean hasPrincipal = false;
							List<UserCredential> creds = roominfo.getCredentials();
							// Keeps the principal in the room: if the submitted list lacks the
							// principal's username, the current principal credential is appended.
							for(UserCredential cred : creds) {
								if(cred.getUsername().equals(selroom.getPrinicipal().getUsername())) {
									hasPrincipal = true;
								}
							}
							if(!hasPrincipal) {
								creds.add(selroom.getPrinicipal());
							}
							List<AddressBanInfo> bans = roominfo.getBans();
							selroom.setCredentials(creds);
							selroom.setBansList(bans);
							cm.serialize();
						}
						break;
					}

					// send the room settings to the room principal
					case ChatServerRight.GET_ROOM_SETTINGS : {
						String roomCredName = user.getRoomCredName(selroom.getName());
						UserCredential roomCreds = selroom.getCredByName(roomCredName);
						if(selroom.validatePrincipal(roomCreds.getUsername(), roomCreds.getPassword())) {
							outmsgs.add(new ChannelMsg(ChatServerRight.ROOM_SETTINGS, msg.getSecuredResourceName(), selroom.getDescription(), user.getNickName(), new RoomInfoMsg(selroom.getCredentials(), selroom.getBansList()).toString()));
						}
						break;
					}	




					// kick a user from the room
					case ChatServerRight.KICK : {
						// The target is looked up server-wide by the message's username field; an
						// unknown target ends the case with nothing queued.
						UserInfo selUser = serverObj.getUserInfoByName(msg.getUsername());
						if(selUser == null)
							break;
						selroom.removeUserInfo(selUser);
						selUser.removeRoomCred(selroom.getName());
						// The kicked user gets KICK, and the remaining members get EXIT_ROOM; the
						// kicked user was already removed and is not among them.
						outmsgs.add(new ChannelMsg(ChatServerRight.KICK, msg.getSecuredResourceName(), msg.getUsername(), msg.getUsername(), ""));
						for(UserInfo iteruser : selroom.getUserInfos()) {
							outmsgs.add(new ChannelMsg(ChatServerRight.EXIT_ROOM, msg.getSecuredResourceName(), msg.getUsername(), iteruser.getNickName(), ""));
						}
						break;
					}	

					// ban a user's address and kick them from the room
					case ChatServerRight.BAN : {
						UserInfo selUser = serverObj.getUserInfoByName(msg.getUsername());
						if(selUser == null)
							break;
						serverObj.addBan(new AddressBanInfo(selUser.getIpaddress(), "because I said so!"));
						selroom.removeUserInfo(selUser);
						selUser.removeRoomCred(selroom.getName());
						outmsgs.add(new ChannelMsg(ChatServerRight.KICK, msg.getSecuredResourceName(), msg.getUsername(), msg.getUsername(), ""));
						for(UserInfo iteruser : selroom.getUserInfos()) {
							outmsgs.add(new ChannelMsg(ChatServerRight.EXIT_ROOM, msg.getSecuredResourceName(), msg.getUsername(), iteruser.getNickName(), ""));
						}
						break;
					}




					// send another user's room actions and ads
					case ChatServerRight.GET_USER_AD : {		
						UserInfo roomUserInfo = selroom.getUserInfoByName(msg.getUsername());							
						if(roomUserInfo == null)
							break;
						selroom.getCredByName(roomUserInfo.getRoomCredName(selroom.getName()));								
						UserBaseItem useitems = new UserBaseItem();

						/*
						 * This should only show up if permitted:
						 */
						for(Map.Entry<String, Integer> roomcode : roomActionCodes.entrySet()) {
							// An action is listed only when its bit is held by both the
							// requester's server credential and the requester's room credential.
							if((roomcode.getValue().equals(roomcode.getValue() & (serverObj.getCredByName(user.getUsername())).getPermissions()) && 
									(roomcode.getValue().equals(roomcode.getValue() & ((selroom.getCredByName(user.getRoomCredName(msg.getSecuredResourceName()))).getPermissions()))))) {
								useitems.addAd(
										new RoomActionItem(
												UserInfoType.ROOM_ACTION,roomcode.getValue(),roomcode.getKey(),msg.getUsername()
												));
							}
						}
						List<AdvertItem> adlist = roomUserInfo.getAdByName(msg.getSecuredResourceName());
						if(adlist!=null) {
							for(AdvertItem aditem : adlist) {
								useitems.addAd(aditem);
							}
						}
						// The reply goes to the requester and names the inspected user as its
						// source, with the allowed actions first and that user's ads after them.
						outmsgs.add(new ChannelMsg(ChatServerRight.GET_USER_AD, msg.getSecuredResourceName(), msg.getUsername(), user.getNickName(), useitems.toString()));
						break;
					}	


					// search the rooms by name or topic and user count
					case ChatServerRight.SEARCH_ROOMS : {
						List<ChatRoomStats> ret = new ArrayList<ChatRoomStats>();
						ChatRoomSearchMsg search = new ChatRoomSearchMsg(msg.getMessage());
						List<UserBaseResource> rooms = serverObj.getServerResources();
						for(UserBaseResource iterRoom : rooms) {
							final SecuredResource curRoom = (SecuredResource)iterRoom;						
							// A room matches if its name contains the search text, or, when topic
							// search is on, if its topic does.
							if((((curRoom.getName()).contains(search.getSearch())) || (((search.isTopic()) && (curRoom.getDescription()).contains(search.getSearch()))))){
								// The user count must fall between the minimum and the maximum,
								// both inclusive. For example, with min 1 and max 5, a room with 3
								// users is listed and one with 6 is not. A room with no user list
								// matches only when the minimum is 0 and is reported with 0 users.
								if(((curRoom.getUserInfos()==null && search.getMinUsers() == 0) || ((curRoom.getUserInfos()!=null) && (curRoom.getUserInfos().size() >= search.getMinUsers()) && (curRoom.getUserInfos().size()<=search.getMaxUsers())))){
									if(curRoom.getUserInfos()==null) {
										ret.add(new ChatRoomStats(curRoom.getName(), curRoom.getDescription(), 0));
									} else {
										ret.add(new ChatRoomStats(curRoom.getName(), curRoom.getDescription(), curRoom.getUserInfos().size()));
									}
								}
							}
						}	
						outmsgs.add(new ChannelMsg(ChatServerRight.SEARCH_ROOMS, msg.getSecuredResourceName(), user.getNickName(), user.getNickName(), new ChatRoomSearchResponse(ret).toString()));
						break;
					}

					// A JOIN_ROOM into an existing room ends here; its messages were queued before
					// the switch.
					default : {
						break;
					}
				}
			}
		}
		// Reached for every request that passed the permission check, even when nothing was
		// queued.
		deliver(outmsgs);
	}

	/*
	 * Deliver each queued message to the connection of its destination user.
	 */
	void deliver(List<ChannelMsg> outmsgs) {
		// Each message is checked against every selector key, so a nickname attached to several
		// connections receives each message on all of them. This relies on every valid socket key
		// carrying a UserInfo attachment.
		ChannelMsg outmsg;
		while (outmsgs.size() > 0) {
			outmsg = outmsgs.get(0);
			Set<SelectionKey> keys = selector.keys();
			for(SelectionKey key2 : keys){
				if(key2.isValid() && key2.channel() instanceof SocketChannel){

					SocketChannel sch = (SocketChannel) key2.channel();

					UserInfo user2 = (UserInfo) key2.attachment();

					if(user2.getNickName().equals(outmsg.getDestUser())) {
						ByteBuffer msgBuf=ByteBuffer.wrap(outmsg.getBytes());
						try{
							sch.write(msgBuf);
						}catch(IOException e){
							UserInfo discUser = serverObj.getUserInfoByName(outmsg.getDestUser());
							handleDisconnect(discUser); 
							//close the channel of the failed connection.
							try {
								key2.channel().close();
							} catch (IOException e1) {
							}
						}
						msgBuf.rewind();
					}
				}
			}

			// remove the outmsg from the list.
			outmsgs.remove(0);
		}
	}






	/**
	 * Sends failureType as its decimal digits with nothing around them; for example, 12 goes out
	 * as the two characters '1' and '2'.
	 */
	@Override
	public void sendUserValidReply(int failureType, UserInfo userInfo)
	{
		ByteBuffer buffUsePort;
		try
		{
			buffUsePort = ByteBuffer.wrap(new String(Integer.toString(failureType)).getBytes());
			client.write(buffUsePort);
		}
		catch (IOException e)
		{
			//The reply could not be sent; ignore.
		}

	}


	/**
	 * Every room named in the user's room credentials must exist, because its user list is read
	 * without a null check.
	 */
	@Override
	public void handleDisconnect(UserInfo user) {
		List<ChannelMsg> exitmsgs = new ArrayList<ChannelMsg>();
		// Each other member of each joined room is queued an EXIT_ROOM from the departing user.
		for(Map.Entry<String,String> entry : user.getRoomCreds().entrySet()) {
			SecuredResource iterRoom = (SecuredResource)serverObj.getSrvrResourceByName(entry.getKey());
			for(UserInfo iterUser : iterRoom.getUserInfos()) {
				if(!(iterUser.getNickName().equals(user.getNickName())))
					exitmsgs.add(new ChannelMsg(ChatServerRight.EXIT_ROOM, iterRoom.getName(), user.getNickName(), iterUser.getNickName(), ""));
			}
			serverObj.removeUserFromRoom(user);
		}
		// The key is closed and the user removed before the notices go out, so deliver cannot
		// write to the departing user.
		closeUserKey(user);
		((ChatUserServerManager)manager).activityModel.removeUserData(user);
		serverObj.removeUserInfo(user);
		deliver(exitmsgs);
	}
	/**
	 * Each member is sent KICK for the room. The room credential is dropped, and the activity view
	 * refreshed, only for members found on a live connection key. A room with no user list sends
	 * nothing.
	 */
	public void handleRoomRemove(String roomName) {
		SecuredResource rec = (SecuredResource)serverObj.getSrvrResourceByName(roomName);
		List<ChannelMsg> serverMsgs = new ArrayList<ChannelMsg>();
		if(rec.getUserInfos()!=null) {
			for(UserInfo userInfo : rec.getUserInfos()) {
				ChannelMsg msg = new ChannelMsg(ChatServerRight.KICK, roomName, userInfo.getNickName(), userInfo.getNickName(), "");
				serverMsgs.add(msg);
			}
			ChannelMsg outmsg;
			while (serverMsgs.size() > 0) {
				outmsg = serverMsgs.get(0);
				Set<SelectionKey> keys = selector.keys();
				for(SelectionKey key2 : keys){
					if(key2.isValid() && key2.channel() instanceof SocketChannel){
						SocketChannel sch = (SocketChannel) key2.channel();
						UserInfo user2 = (UserInfo) key2.attachment();
						if(user2.getNickName().equals(outmsg.getDestUser())) {
							ByteBuffer msgBuf=ByteBuffer.wrap(outmsg.getBytes());
							try{
								sch.write(msgBuf);
							}catch(IOException e){
								UserInfo discUser = serverObj.getUserInfoByName(outmsg.getDestUser());
								handleDisconnect(discUser);
								try {
									key2.channel().close();
								} catch (IOException e1) {
								}
							}
							// Runs even when the write failed, so a kicked member loses the room
							// credential either way.
							user2.removeRoomCred(roomName);
							msgBuf.rewind();
							((ChatUserServerManager)manager).activityModel.updateRooms(user2.getRoomsstr(), 0, 3);
						}
					}
				}
				serverMsgs.remove(0);
			}
		}
	}


	@Override
	public void handleSecuredRead() throws UserException {
		// Reading is left to runReceiver, inherited from the superclass.
		runReceiver();	
	}


	@Override
	public void publishMsg(ChannelMsg message) throws UserException
	{
		// The sender is the UserInfo attached to the current selection key.
		UserInfo user = (UserInfo) key.attachment();
		HandleServerMessage(user, message);
	}


	/**
	 * Shuts the whole server down: disconnectServer runs first, then the listening channel is
	 * closed, and a failure to close is only printed.
	 */
	@Override
	public void handleDisconnect()
	{
		disconnectServer();
		try {
			this.serverChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void addUser(UserInfo user) {
		// The server user list is created on the first add and stored back on the server resource.
		List<UserInfo> userInfos = serverObj.getUserInfos();
		if(userInfos == null) {
			userInfos = new ArrayList<UserInfo>();
			serverObj.setUserInfos(userInfos);
		}
		userInfos.add(user);
		((ChatUserServerManager)manager).activityModel.addUserData(user);
	}


	@Override
	public Integer getServiceType()
	{
		return ConnType.CHAT_SITE;
	}


	@Override
	public UserCredential validateUser(String nickname, String username,
			String password) {
		// The nickname is not used; only the username and password are checked against the server
		// credentials.
		return (serverObj.validateUser(username, password));
	}


	@Override
	public boolean validateNickName(String nickname) {
		// True only when no connected user already has this nickname.
		if(!(serverObj.nickNameExists(nickname)))
			return true;
		else
			return false;
	}
}
