/*
 * Holds one room's name, topic and user count, written by toString as name:topic:count, the form
 * ChatRoomSearchResponse parses.
 */
package mibevia.messages;

public class ChatRoomStats {
	String roomName;
	String roomTopic;
	int numUsers;
	
	public ChatRoomStats(String roomName, String roomTopic, int numUsers) {
		this.roomName = roomName;
		this.roomTopic = roomTopic;
		this.numUsers = numUsers;
	}
	
	@Override
	public String toString() {
		// Neither name nor topic is escaped, so a colon in either yields more than three fields.
		return roomName + ":" + roomTopic + ":" + Integer.toString(numUsers);
	}
	
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public String getRoomTopic() {
		return roomTopic;
	}
	public void setRoomTopic(String roomTopic) {
		this.roomTopic = roomTopic;
	}
	public int getNumUsers() {
		return numUsers;
	}
	public void setNumUsers(int numUsers) {
		this.numUsers = numUsers;
	}
}
