/*
 * Holds a room search request (search text, user-count bounds and a topic flag) and converts it to
 * and from the string search:min:max:flag.
 */
package mibevia.messages;

public class ChatRoomSearchMsg {
	String search;
	int minUsers;
	int maxUsers;
	boolean isTopic;
	
	public ChatRoomSearchMsg(String search, int min, int max, boolean isTopic) {
		this.search = search;		
		this.maxUsers = max;
		this.minUsers = min;
		this.isTopic = isTopic;
	}
	
	/**
	 * Fields are set only when the input splits into exactly four parts; otherwise search stays
	 * null and the counts stay zero. A search text containing ":" gives five or more parts, as in
	 * "a:b:1:5:true", so the request comes back empty.
	 */
	public ChatRoomSearchMsg(String input) {
		String strarry[] = input.split(":");
		if (strarry.length == 4) {
			search = strarry[0];
			minUsers = Integer.parseInt(strarry[1]);
			maxUsers = Integer.parseInt(strarry[2]);
			isTopic = Boolean.parseBoolean(strarry[3]);
		}
	}
	
	@Override
	public String toString() {
		return search + ":" + minUsers + ":" + maxUsers + ":" + isTopic;
	}
	
	public String getSearch() {
		return search;
	}
	public void setSearch(String search) {
		this.search = search;
	}
	public int getMinUsers() {
		return minUsers;
	}
	public void setMinUsers(int minUsers) {
		this.minUsers = minUsers;
	}
	public int getMaxUsers() {
		return maxUsers;
	}
	public void setMaxUsers(int maxUsers) {
		this.maxUsers = maxUsers;
	}
	public boolean isTopic() {
		return isTopic;
	}
	public void setTopic(boolean isTopic) {
		this.isTopic = isTopic;
	}
}
