/*
 * Keeps the access state for a server or room: the credentials allowed in, the users currently
 * logged in, the address bans, and the per-user entries that hold each user's shared resources. A
 * login is checked by validateUser or validatePrincipal against the stored credentials, and
 * loginUser then records a UserInfo tagged with this resource's port. removeUserFromRoom treats
 * entries of serverResources as rooms and matches them by name against the rooms in a user's
 * roomCreds. Resource lookups first find a user's entry by its principal's username, then search
 * that entry's resources by name.
 */
package mibevia.ui.workers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mibevia.enums.ChatServerRight;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.SearchInfoCache;

public class SecuredResource extends UserBaseResource implements Serializable {

    /**
     * Copied into every UserInfo created by loginUser; only the description/port constructor and
     * setPort set it, otherwise it stays 0.
     */
    int port;
    String description;
    /**
     * Set true only by the constructor that takes a principal credential.
     */
    boolean isRoom = false;
    boolean allowGuest = true;
    /**
     * Scanned in list order by validateUser and getCredByName, so when usernames repeat only the
     * first entry counts.
     */
    public List<UserCredential> credentials = new ArrayList();
    /**
     * Transient, so after deserialization this is null rather than an empty list; loginUser,
     * getUserInfoByName and nickNameExists allow for that.
     */
    transient List<UserInfo> userInfos = new ArrayList();
    /**
     * Holds per-user entries that findUserBaseRes locates by principal username, and also the room
     * objects that removeUserFromRoom locates by name; removeUserFromRoom casts every entry to
     * SecuredResource.
     */
    public List<UserBaseResource> serverResources = new ArrayList();
    public List<AddressBanInfo> bansList = new ArrayList();
    public SecuredResource parent;

    public List<AddressBanInfo> getBansList() {
        return bansList;
    }

    public void setBansList(List<AddressBanInfo> bansList) {
        this.bansList = bansList;
    }

    public void addBan(AddressBanInfo ban) {
        this.bansList.add(ban);
    }

    public void removeBan(AddressBanInfo ban) {
        this.bansList.remove(ban);
    }

    public boolean bansContains(String ipaddress) {
        for (AddressBanInfo ban : this.bansList) {
            if (ipaddress.contains(ban.getIpAddr())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Exact, case-sensitive comparison against the nicknames of logged-in users.
     */
    public boolean nickNameExists(String nickname) {
        if (this.userInfos == null) {
            return false;
        }
        for (UserInfo auser : this.userInfos) {
            if (auser.getNickName().equals(nickname)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a credential whose username and password are both "Guest" and whose rights are the
     * bitwise OR of six ChatServerRight flags; calling it again adds a second such entry that
     * validateUser never reaches.
     */
    public void addGuestCred() {
        //Guest rights
        this.credentials.add(new UserCredential("Guest", "Guest",
                ChatServerRight.CONNECT
                | ChatServerRight.CREATE_ROOM
                | ChatServerRight.JOIN_ROOM
                | ChatServerRight.CHAT
                | ChatServerRight.MANAGE_SET_AD
                | ChatServerRight.MANAGE_GET_AD));
    }

    /**
     * Leaves port at 0 and description null; userInfos comes from its field initializer.
     */
    public SecuredResource(String name) {
        super(name);
    }

    public SecuredResource(String name, String description, int port) {
        super(name);
        this.description = description;
        this.port = port;
        userInfos = new ArrayList();
    }

    /**
     * Builds a room: the principal is both the owner checked by validatePrincipal and the only
     * initial credential, so it can also log in through validateUser.
     */
    public SecuredResource(String name, String description, UserCredential principal) {
        super(name);
        this.description = description;
        this.prinicipal = principal;
        credentials = new ArrayList();
        credentials.add(principal);
        userInfos = new ArrayList();
        isRoom = true;
    }

    public SecuredResource getParent() {
        return parent;
    }

    public void setParent(SecuredResource parent) {
        this.parent = parent;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAllowGuest() {
        return allowGuest;
    }

    public void setAllowGuest(boolean allowGuest) {
        this.allowGuest = allowGuest;
    }

    public List<UserCredential> getCredentials() {
        return credentials;
    }

    public void setCredentials(List<UserCredential> credentials) {
        this.credentials = credentials;
    }

    public void addCredential(UserCredential cred) {
        this.credentials.add(cred);
    }

    /**
     * Removes only the first credential with that username; for an unknown name getCredByName
     * gives null, and remove(null) leaves a list without null elements unchanged.
     */
    public void removeCredential(String username) {
        UserCredential tempCred = this.getCredByName(username);
        this.credentials.remove(tempCred);
    }

    public List<UserInfo> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    /**
     * Matches by nickname, not by UserInfo.equals (which compares address and port), and removes
     * every match. The index advances only when nothing was removed, because a removal shifts the
     * next element into slot i: with nicknames [a, a, b], removing a deletes index 0 twice and
     * leaves [b].
     */
    public void removeUserInfo(UserInfo userInfo) {
        int i = 0;
        while (i < this.userInfos.size()) {
            UserInfo selUser = this.userInfos.get(i);
            if (selUser.getNickName().equals(userInfo.getNickName())) {
                this.userInfos.remove(i);
                continue;
            }
            i++;
        }
    }

    /**
     * For each room the user holds a credential for, removes the user by nickname from every
     * serverResources entry with that room's name.
     */
    public void removeUserFromRoom(UserInfo userInfo) {
        for (Map.Entry<String, String> entry : userInfo.getRoomCreds().entrySet()) {
            for (UserBaseResource ubr : this.serverResources) {
                SecuredResource iterroom = (SecuredResource) ubr;
                if (entry.getKey().equals(iterroom.getName())) {
                    iterroom.removeUserInfo(userInfo);
                }
            }
        }
    }

    public UserInfo getUserInfoByName(String nickname) {
        if (this.userInfos == null) {
            return null;
        }

        for (UserInfo user : this.userInfos) {
            if (user.getNickName().equals(nickname)) {
                return user;
            }
        }

        return null;
    }

    /**
     * Returns the first credential with that exact username, or null.
     */
    public UserCredential getCredByName(String name) {
        for (UserCredential cred : this.credentials) {
            if (cred.getUsername().equals(name)) {
                return cred;
            }
        }

        return null;
    }

    public List<UserBaseResource> getServerResources() {
        return serverResources;
    }

    public void setServerResources(List<UserBaseResource> serverResources) {
        this.serverResources = serverResources;
    }

    /**
     * Counts logged-in entries with exactly the same address string; two sessions from one host
     * give 2.
     */
    public int getUserInfoConnCount(String ipaddress) {
        int count = 0;
        for (UserInfo user : this.userInfos) {
            if (user.getIpaddress().equals(ipaddress)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Stops at the first credential with that username: a wrong password returns null at once,
     * even if a later credential with the same name has the right password. Null also means an
     * unknown user, so callers cannot tell the two cases apart.
     */
    public UserCredential validateUser(String username, String password) {
        for (UserCredential cred : this.credentials) {
            if (username.equals(cred.getUsername())) {
                if (password.equals(cred.getPassword())) {
                    return cred;
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Needs a principal, set by the room constructor or setPrinicipal; both username and password
     * must match exactly.
     */
    public boolean validatePrincipal(String username, String password) {
        if (this.getPrinicipal().getUsername().equals(username)) {
            if (this.getPrinicipal().getPassword().equals(password)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The user's entry must already exist; if findUserBaseRes returns null this throws. The entry
     * is listed once.
     */
    public void addResource(String username, BaseResource resource) {
        UserBaseResource ubr = this.findUserBaseRes(username);
        ubr.addResource(resource);
        if (!this.serverResources.contains(ubr)) {
            this.addResource(ubr);
        }
    }

    /**
     * Appends without checking for duplicates; later lookups return the first matching entry.
     */
    public void addResource(UserBaseResource ubr) {
        this.serverResources.add(ubr);
    }

    /**
     * Matches entries by their own name, not by principal username as findUserBaseRes does, and
     * removes all matches, holding the index still after each removal as removeUserInfo does.
     */
    public void removeResourceByUsername(String username) {
        int i = 0;
        while (i < this.serverResources.size()) {
            UserBaseResource ubr = this.serverResources.get(i);
            if (ubr.getName().equals(username)) {
                this.serverResources.remove(i);
                continue;
            }
            i++;
        }
    }

    /**
     * First entry whose own name equals name, or null.
     */
    public UserBaseResource getSrvrResourceByName(String name) {
        for (UserBaseResource rec : this.serverResources) {
            if (rec.getName().equals(name)) {
                return rec;
            }
        }

        return null;
    }

    /**
     * Returns right after the removal, so only the first match is removed and the for-each
     * iterator is never advanced over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeSrvrResourceByName(String name) {
        for (UserBaseResource rec : this.serverResources) {
            if (rec.getName().equals(name)) {
                this.serverResources.remove(rec);
                return;
            }
        }

    }

    /**
     * Compares each scanned entry's principal username, so every entry checked before a match
     * needs a principal; returns null when none matches.
     */
    public UserBaseResource findUserBaseRes(String user) {
        for (UserBaseResource ubr : this.serverResources) {
            if (ubr.getPrinicipal().getUsername().equals(user)) {
                return ubr;
            }
        }

        return null;
    }

    /**
     * The user's entry must exist. An unknown resource name makes br null, and the removal then
     * changes nothing in a list without null elements.
     */
    public void removeResource(String user, String resName) {

        UserBaseResource nr = this.findUserBaseRes(user);
        BaseResource br = findUserBaseRes(user).getResourceByName(resName);
        nr.resources.remove(br);
    }

    /**
     * Returns null when either the user's entry or the named resource is missing.
     */
    public BaseResource findResource(String resourceName, String user) {
        UserBaseResource res = this.findUserBaseRes(user);
        if (res != null) {
            return res.getResourceByName(resourceName);
        } else {
            return null;
        }
    }

    /**
     * Uses only the first entry whose principal matches and returns a new list, which is empty
     * when nothing matches; the elements are the stored resources themselves.
     */
    public List<NamedResource> getAvailableResources(String username) {
        List<NamedResource> validResources = new ArrayList();
        for (UserBaseResource userres : this.serverResources) {
            if (userres.getPrinicipal().getUsername().equals(username)) {
                for (BaseResource baseres : userres.getResources()) {
                    validResources.add(baseres);
                }

                return validResources;
            }
        }

        return validResources;
    }

    /**
     * Flattens the searches of every resource in the user's first matching entry, keeping those
     * whose media type equals mediaType; resources with search types [1, 2] and [1] give two
     * results for mediaType 1.
     */
    public List<SearchInfoCache> getAvailableResources(String username, int mediaType) {
        List<SearchInfoCache> validSearches = new ArrayList();
        for (UserBaseResource userres : this.serverResources) {
            if (userres.getPrinicipal().getUsername().equals(username)) {
                for (BaseResource baseres : userres.getResources()) {
                    for (SearchInfoCache searchInfo : baseres.getSearches()) {
                        if (searchInfo.getMediaType() == mediaType) {
                            validSearches.add(searchInfo);
                        }
                    }
                }
                return validSearches;
            }
        }

        return validSearches;
    }

    /**
     * Returns null both when no entry matches the user and when that entry has no resource named
     * share; later entries for the same user are not searched.
     */
    public NamedResource getAvailableResourceByName(String username, String share) {
        for (UserBaseResource userres : this.serverResources) {
            if (userres.getPrinicipal().getUsername().equals(username)) {
                for (BaseResource baseres : userres.getResources()) {
                    if (baseres.getName().equals(share)) {
                        return baseres;
                    }
                }
                return null;
            }
        }

        return null;
    }

    /**
     * Same lookup as getAvailableResources, but collects only the resource names.
     */
    public List<String> getAvailableResourceNames(String username) {
        List<String> validResources = new ArrayList();
        for (UserBaseResource userres : this.serverResources) {
            if (userres.getPrinicipal().getUsername().equals(username)) {
                for (BaseResource baseres : userres.getResources()) {
                    validResources.add(baseres.getName());
                }

                return validResources;
            }
        }

        return validResources;
    }

    /**
     * Always adds a new UserInfo without consulting nickNameExists or looking for an existing
     * session, so the same user can appear more than once.
     */
    public UserInfo loginUser(String username, String password, String nickName, String ipaddress,
            boolean isConnected) {
        if (this.userInfos == null) {
            this.userInfos = new ArrayList();
        }
        UserInfo user = new UserInfo(username, password, nickName, ipaddress, this.port, isConnected);
        this.userInfos.add(user);

        return user;
    }
}
