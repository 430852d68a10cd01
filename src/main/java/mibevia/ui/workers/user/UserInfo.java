/*
 * Holds one session: identity, password, nickname, client address and server port, plus the rooms
 * joined, each mapped to the credential name used there. Joining and leaving go through
 * addRoomCred and removeRoomCred, which keep roomsstr in step with roomCreds as a comma-separated
 * list of room names. The connection flag, buffer and ads are transient and are not restored by
 * deserialization. Two instances are equal when their address and port match.
 */
package mibevia.ui.workers.user;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mibevia.messages.AdvertItem;

public class UserInfo implements Serializable {

    /**
     * Maps room name to credential username; SecuredResource.removeUserFromRoom uses its keys to
     * find the rooms to leave.
     */
    Map<String, String> roomCreds;
    /**
     * Cached result of getRoomNames, refreshed only by addRoomCred and removeRoomCred.
     */
    String roomsstr;
    String nickName;
    String username;
    String password;
    String ipaddress;
    int port;
    transient boolean isConnected;
    transient ByteBuffer buffer;
    /**
     * Transient, so it is null after deserialization, whereas both regular constructors create an
     * empty map.
     */
    transient Map<String, List<AdvertItem>> ads;
    Integer progress;
    String remotePath;
    /**
     * Starts at 0 on every construction path, including the copy constructor, which does not copy
     * it.
     */
    Long lastMsg = 0L;

    /**
     * Sets the string fields to empty strings and port to 0, so equals and nickname comparisons
     * never meet null here.
     */
    public UserInfo() {
        roomCreds = new HashMap();
        ads = new HashMap();
        this.username = "";
        this.password = "";
        this.nickName = "";
        this.ipaddress = "";
        this.port = 0;
        this.isConnected = false;
    }

    public UserInfo(String username, String password, String nickName, 
                    String ipaddress, int port, boolean isConnected) {
        this.roomCreds = new HashMap();
        ads = new HashMap();
        this.username = username;
        this.password = password;
        this.nickName = nickName;
        this.ipaddress = ipaddress;
        this.port = port;
        this.isConnected = isConnected;
    }

    /**
     * Shares the roomCreds map, ads map and buffer with input rather than copying them, so room
     * changes made through either object show in both. roomsstr, progress and remotePath are not
     * copied and start null.
     */
    public UserInfo(UserInfo input) {
        this.nickName = input.getNickName();
        this.username = input.getUsername();
        this.roomCreds = input.getRoomCreds();
        this.password = input.getPassword();
        this.ipaddress = input.getIpaddress();
        this.port = input.getPort();
        this.isConnected = input.isConnected;
        this.buffer = input.getBuffer();
        this.ads = input.ads;
    }

    public Long getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(Long lastMsg) {
        this.lastMsg = lastMsg;
    }
       
    public List<AdvertItem> getAdByName(String roomname) {
        return ads.get(roomname);        
    }
    
    public void setAds(String roomname, List<AdvertItem> ads) {
        this.ads.put(roomname, ads);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Overwrites the credential name if the room is already present, then rebuilds roomsstr.
     */
    public void addRoomCred(String room, String username) {
        this.roomCreds.put(room, username);
        this.roomsstr = this.getRoomNames();
    }

    public String getRoomsstr() {
        return roomsstr;
    }

    public void setRoomsstr(String roomsstr) {
        this.roomsstr = roomsstr;
    }

    public String getRoomCredName(String room) {
        return this.roomCreds.get(room);
    }

    public Map<String, String> getRoomCreds() {
        return roomCreds;
    }

    /**
     * Joins the room names with ", ": rooms lobby and games give "lobby, games". The order follows
     * HashMap iteration and is not fixed, and no rooms give an empty string.
     */
    public String getRoomNames() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;

        for (Map.Entry<String, String> entry : this.roomCreds.entrySet()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(", ");
            }
            sb.append(entry.getKey());
        }

        return sb.toString();
    }

    /**
     * Replaces the map without rebuilding roomsstr.
     */
    public void setRoomCreds(Map<String, String> roomCreds) {
        this.roomCreds = roomCreds;
    }

    public void setRoomsListStr(String roomsstr) {
        this.roomsstr = roomsstr;
    }

    public void removeRoomCred(String room) {
        roomCreds.remove(room);
        this.roomsstr = this.getRoomNames();
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    /**
     * Identity is address plus port, not username or nickname, so two sessions with different
     * names but the same address and port are equal.
     */
    @Override
    public boolean equals(Object input) {
        if (!(input instanceof UserInfo)) {
            return false;
        }
        UserInfo user = (UserInfo) input;
        if (this.ipaddress.equals(user.ipaddress) && this.port == user.port) {
            return true;
        }

        return false;
    }
}
