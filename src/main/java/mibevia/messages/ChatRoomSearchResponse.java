/*
 * Carries room search results as a list of ChatRoomStats, written as each entry's name:topic:count
 * joined by ";" and parsed back the same way.
 */
package mibevia.messages;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomSearchResponse {
	public List<ChatRoomStats> stats = new ArrayList<ChatRoomStats>();
	
	/**
	 * Entries that do not split into exactly three colon parts are skipped, so a room whose name
	 * or topic holds ":" is dropped. A non-numeric count throws NumberFormatException, and an
	 * empty input gives an empty list.
	 */
	public ChatRoomSearchResponse(String input) {
		String[] strarry = input.split(";");
		for (String statstr : strarry) {
			String[] datastr = statstr.split(":");
			if (datastr.length == 3) {
				String roomName = datastr[0];
				String roomTopic = datastr[1];
				int usercount = Integer.parseInt(datastr[2]);
				stats.add(new ChatRoomStats(roomName, roomTopic, usercount));
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (ChatRoomStats stat : stats) {
			if (isFirst)
				isFirst = false;
			else
				sb.append(";");
			sb.append(stat.toString());
		}
		return sb.toString();
	}
	
	public ChatRoomSearchResponse(List<ChatRoomStats> stats) {
		this.stats = stats;
	}

	public List<ChatRoomStats> getStats() {
		return stats;
	}

	public void setStats(List<ChatRoomStats> stats) {
		this.stats = stats;
	}
}
