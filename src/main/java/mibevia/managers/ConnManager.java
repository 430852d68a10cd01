/*
 * Builds the main desktop window that hosts the client, server, site-manager and room frames. It
 * keeps a menu bar that groups the open client and server managers by nav type, and saves and
 * restores sites, servers and favourite rooms. Construction fills the rights tables and builds the
 * menus and desktop. Then deserialize reopens a manager frame for each stored server, and
 * reloadNavList draws the bar. Client and server frames go through addNavItem, which records their
 * connect/disconnect controls in connStatuses and redraws the menus. Closing a manager goes
 * through removeManagerFrame, which also rewrites every data file.
 */
package mibevia.managers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;

import mibevia.actions.AddChatServerAction;
import mibevia.actions.AddFileServerAction;
import mibevia.actions.ChatSiteManagerAction;
import mibevia.actions.FileSiteManagerAction;
import mibevia.consts.EnvConst;
import mibevia.enums.ChatServerRight;
import mibevia.enums.FileServerRight;
import mibevia.enums.NavType;
import mibevia.messages.AdvertItem;
import mibevia.ui.components.ConnMenu;
import mibevia.ui.dialogs.ChatFileAdvertDialog;
import mibevia.ui.dialogs.SiteManager;
import mibevia.ui.entities.AddressBanInfo;
import mibevia.ui.entities.ConnType;
import mibevia.ui.entities.FavRoomInfo;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.panels.ChatPanel;
import mibevia.ui.workers.user.SecuredFileResource;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;

public class ConnManager extends JFrame {

//Variables declaration

JLayeredPane desktop;
JPanel mainDisplay;

/**
 * Root of a site tree. It is handed to its SiteManager, saved by serialize, and replaced by a
 * fresh "Root" SiteInfo when no saved copy loads.
 */
public SiteInfo chatSiteGroups;
public SiteInfo fileSiteGroups;

/**
 * Saved server definitions. deserialize opens one manager frame per entry, and removeNavItem drops
 * the entry that is the very object held by a closed manager.
 */
public List<SecuredResource> chatServers = new ArrayList<SecuredResource>();
public List<SecuredFileResource> fileServers = new ArrayList<SecuredFileResource>();

/**
 * For each manager, the start/stop component pairs to toggle together. addNavItem seeds the
 * manager's own items, and reloadNavList appends the pair from each menu entry it builds.
 */
public Map<AbstractManager,List<StatusItems>> connStatuses = new HashMap<AbstractManager,List<StatusItems>>();

/**
 * Open managers grouped by NavType code. A key exists only while its list is non-empty, and each
 * key becomes one top-level menu.
 */
public Map<Integer,List<AbstractManager>> navMenus = new HashMap<Integer,List<AbstractManager>>();

public List<ChatClientManager> chatClients = new ArrayList<ChatClientManager>();
public List<FileClientManager> fileClients = new ArrayList<FileClientManager>();

/**
 * Internal frames opened here. removeManagerFrame takes a manager out again.
 */
Vector popups = new Vector();

/**
 * Label-to-right-code tables passed by reference to manager frames. serverRights and roomRights
 * hold the same eight entries.
 */
Map<String,Integer> serverRights = new HashMap<String,Integer>();

Map<String,Integer> roomRights = new HashMap<String,Integer>();

Map<String,Integer> fileRights = new HashMap<String,Integer>();

Map<String,Integer> roomActionRights = new HashMap<String,Integer>();

/**
 * Top-level menu titles per NavType code, read by reloadNavList.
 */
Map<Integer,String> navTypeNameMap = new HashMap<Integer,String>();

/**
 * Extra right codes handed to server manager frames alongside the label tables.
 */
List<Integer> defaultChatCodes = new ArrayList<Integer>();
List<Integer> defaultFileCodes = new ArrayList<Integer>();

List<FavRoomInfo> favoriteRooms=new ArrayList<FavRoomInfo>();

JMenu navSplash;

JMenuBar navMenuBar;

/**
 * Menu currently being filled by reloadNavList. The managers of the current key are added to it.
 */
JMenu tempmenu=null;

/**
 * Opens a maximised chat client for the site and registers it under CHAT_CLIENT so it gets a nav
 * menu entry. The shared favoriteRooms list is handed to it.
 */
public void addChatClientFrame(SiteInfo site) {
    ChatClientManager ccm = new ChatClientManager(site,this,favoriteRooms);
    desktop.add(ccm, new Integer(1));
    ccm.setIconifiable(true);
    ccm.setVisible(true);
    try {
        // If a listener vetoes maximising, the trace is printed and the frame keeps its current
        // size.
        ccm.setMaximum(true);
    } catch (java.beans.PropertyVetoException e) {
    e.printStackTrace();
 }
    popups.addElement(ccm);
    chatClients.add(ccm);
    addNavItem(NavType.CHAT_CLIENT,ccm);
}

/**
 * removeNavItem runs first, which unregisters the manager and saves the data files. Only then is
 * the frame hidden and taken off the desktop.
 */
public void removeManagerFrame(Integer navTypeSel, AbstractManager manager) {
    removeNavItem(navTypeSel,manager);
    manager.setVisible(false);
    desktop.remove(manager);
    popups.removeElement(manager);
}

public void addFileClientFrame(SiteInfo site) {
    FileClientManager fcm = new FileClientManager(this,site);
    desktop.add(fcm, new Integer(1));
    fcm.setIconifiable(true);
    fcm.setVisible(true);
    try {
        fcm.setMaximum(true);
    } catch (PropertyVetoException e) {
    e.printStackTrace();
    }
    popups.addElement(fcm);
    fileClients.add(fcm);
    addNavItem(NavType.FILE_CLIENT,fcm);
}

/**
 * Only servers created now get a guest credential; deserialize passes false for reloaded ones. The
 * frame shares the rights tables and receives the server's own credential and ban lists.
 */
public void addChatServerManFrame(SecuredResource server, boolean isnew) {
    if (isnew)
        {server.addGuestCred();}
    ChatUserServerManager sf = new ChatUserServerManager(server.getName(),server,this,serverRights,server.getCredentials(),server.getBansList(),defaultChatCodes,roomActionRights);
    desktop.add(sf, new Integer(1));
    sf.setVisible(true);
    sf.setIconifiable(true);
    sf.toFront();
    try {
        sf.setMaximum(true);
    } catch (java.beans.PropertyVetoException e) {
    e.printStackTrace();
    }
    popups.addElement(sf);
    addNavItem(NavType.CHAT_SERVER,sf);
}

public void addFileServerManFrame(SecuredFileResource server) {
    FileResourceServerManager sf = new FileResourceServerManager(server.getName(),server,this,fileRights,server.getCredentials(),server.getBansList(),defaultFileCodes);
    desktop.add(sf, new Integer(1));
    sf.setVisible(true);
    sf.setIconifiable(true);
    sf.toFront();
    try {
        sf.setMaximum(true);
    } catch (java.beans.PropertyVetoException e) {
    e.printStackTrace();
    }
    popups.addElement(sf);
    addNavItem(NavType.FILE_SERVER,sf);
}

/**
 * Site manager frames are not registered in navMenus, so they get no nav menu entry or status
 * controls.
 */
public void addChatSiteManFrame() {
    SiteManager sm = new SiteManager(this,"Chat Site Manager",ConnType.CHAT_SITE,chatSiteGroups);
    desktop.add(sm, new Integer(1));
    sm.setVisible(true);
    sm.setIconifiable(true);
    sm.toFront();
    popups.addElement(sm);
}

public void addFileSiteManFrame() {
    SiteManager sm = new SiteManager(this,"File Site Manager",ConnType.FILE_SITE,fileSiteGroups);
    desktop.add(sm, new Integer(1));
    sm.setVisible(true);
    sm.setIconifiable(true);
    sm.toFront();
    popups.addElement(sm);
}

public void addRoomManFrame(SecuredResource room, ChatClientManager ccm, List<UserCredential> creds, List<AddressBanInfo> bans, SiteInfo site) {
    ChatRoomUserManager rf = new ChatRoomUserManager(room,this,ccm,roomRights,creds,bans,site);
    // Selects the first user entry before the frame is shown.
    rf.userSelect.setSelectedIndex(0);
    desktop.add(rf, new Integer(1));
    rf.setVisible(true);
    rf.setIconifiable(true);
    rf.toFront();
    popups.addElement(rf);

}

/**
 * The dialog is only constructed here. It is not added to the desktop or to popups, and roomName
 * is not passed on.
 */
public void addUserAdManFrame(String roomName, ChatClientManager ccm, ChatPanel room, List<AdvertItem> ads) {
    new ChatFileAdvertDialog(this,ccm,room,ads);
}

public List<FavRoomInfo> getFavoriteRooms(){return favoriteRooms;}

/**
 * Linear scan that returns the first room whose name equals roomname. It returns null when none
 * match, including for a null name.
 */
public FavRoomInfo getFavoriteRoomByName(String roomname){
    for (FavRoomInfo favRoom : favoriteRooms)
        {if (favRoom.getRoomname().equals(roomname))
            {return favRoom;}}
    return null;}

/**
 * Order matters: navMenuBar and navSplash must exist before deserialize. Each reopened server
 * frame goes through addNavItem, which redraws the menu bar.
 */
public ConnManager() {
    super("Lilypad Chat Desktop");
    this.setIconImage(new ImageIcon(EnvConst.IMG_PATH+"Lilypad.png").getImage());
    initRightsArrays();
    navTypeNameMap.put(NavType.ROOT_ITEM,"Home");
    navTypeNameMap.put(NavType.CHAT_CLIENT,"Chat Client");
    navTypeNameMap.put(NavType.FILE_CLIENT,"File Client");
    navTypeNameMap.put(NavType.CHAT_SERVER,"Chat Server");
    navTypeNameMap.put(NavType.FILE_SERVER,"File Server");
    this.setSize(900, 800);
    // Closing the main window ends the process.
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    Container contentPane = getContentPane();
    navSplash=new JMenu("Main");
    navMenuBar = new JMenuBar();
    JMenu clientMenu = new JMenu("Create Client");
    JMenuItem chatClientItem = new JMenuItem(new ChatSiteManagerAction(this));
    JMenuItem fileClientItem = new JMenuItem(new FileSiteManagerAction(this));
    clientMenu.add(chatClientItem);
    clientMenu.add(fileClientItem);
    JMenu serverMenu = new JMenu("Create Server");
    JMenuItem chatServerItem = new JMenuItem(new AddChatServerAction(this));
    JMenuItem fileServerItem = new JMenuItem(new AddFileServerAction(this));
    serverMenu.add(chatServerItem);
    serverMenu.add(fileServerItem);
    navSplash.add(clientMenu);
    navSplash.add(serverMenu);
    Dimension pSize = new Dimension(200, 100);
    Dimension mSize = new Dimension(100, 100);
    desktop = new JDesktopPane();
    desktop.setBackground(Color.GRAY);
    desktop.setOpaque(true);
    desktop.setPreferredSize(pSize);
    desktop.setMinimumSize(mSize);
    setJMenuBar(navMenuBar);
    contentPane.add(desktop, BorderLayout.CENTER);
    deserialize();
    reloadNavList();
}

/**
 * Fills the four label-to-code tables and the two default code lists once. The constructor runs
 * this before deserialize builds any server frame that receives these collections.
 */
private void initRightsArrays() {
        serverRights.put("Connect",ChatServerRight.CONNECT);
        serverRights.put("Create Room",ChatServerRight.CREATE_ROOM);
        serverRights.put("Join Room",ChatServerRight.JOIN_ROOM);
        serverRights.put("Chat",ChatServerRight.CHAT);
        serverRights.put("File",ChatServerRight.MANAGE_GET_AD);
        serverRights.put("Set File",ChatServerRight.MANAGE_SET_AD);
        serverRights.put("Kick",ChatServerRight.KICK);
        serverRights.put("Ban",ChatServerRight.BAN);
        roomRights.put("Connect",ChatServerRight.CONNECT);
        roomRights.put("Create Room",ChatServerRight.CREATE_ROOM);
        roomRights.put("Join Room",ChatServerRight.JOIN_ROOM);
        roomRights.put("Chat",ChatServerRight.CHAT);
        roomRights.put("File",ChatServerRight.MANAGE_GET_AD);
        roomRights.put("Set File",ChatServerRight.MANAGE_SET_AD);
        roomRights.put("Kick",ChatServerRight.KICK);
        roomRights.put("Ban",ChatServerRight.BAN);
        fileRights.put("List",FileServerRight.LIST);
        fileRights.put("Download",FileServerRight.DOWNLOAD);
        fileRights.put("Upload",FileServerRight.UPLOAD);
        fileRights.put("Append",FileServerRight.APPEND);
        fileRights.put("Create Dir",FileServerRight.CREATE_DIR);
        fileRights.put("Delete",FileServerRight.DELETE);
        roomActionRights.put("Kick",ChatServerRight.KICK);
        roomActionRights.put("Ban",ChatServerRight.BAN);
        defaultChatCodes.add(ChatServerRight.ROOM_SETTINGS);
        defaultChatCodes.add(ChatServerRight.GET_ROOM_SETTINGS);
        defaultChatCodes.add(ChatServerRight.EXIT_ROOM);
        defaultChatCodes.add(ChatServerRight.SEARCH_ROOMS);
        defaultChatCodes.add(ChatServerRight.DISCONNECT);
        defaultChatCodes.add(ChatServerRight.GET_USER_AD);
        defaultFileCodes.add(FileServerRight.ACCESS_CHECK);
        defaultFileCodes.add(FileServerRight.FILE_SEARCH);}

/**
 * Writes five object files into the working directory, one per field, in a fixed order. The first
 * IOException skips every remaining write and is discarded.
 */
public void serialize() {
        try
        {FileOutputStream fileOut =
        new FileOutputStream("."+File.separator+"chatsitedata.dat");
        ObjectOutputStream out = new ObjectOutputStream(fileOut);
        out.writeObject(chatSiteGroups);
        out.close();
        fileOut.close();
        fileOut =
        new FileOutputStream("."+File.separator+"filesitedata.dat");
        out = new ObjectOutputStream(fileOut);
        out.writeObject(fileSiteGroups);
        out.close();
        fileOut.close();
        fileOut =
        new FileOutputStream("."+File.separator+"chatserverdata.dat");
        out = new ObjectOutputStream(fileOut);
        out.writeObject(chatServers);
        out.close();
        fileOut.close();
        fileOut =
        new FileOutputStream("."+File.separator+"fileserverdata.dat");
        out = new ObjectOutputStream(fileOut);
        out.writeObject(fileServers);
        out.close();
        fileOut.close();
        fileOut =
        new FileOutputStream("."+File.separator+"generaldata.dat");
        out = new ObjectOutputStream(fileOut);
        out.writeObject(favoriteRooms);
        out.close();
        fileOut.close();}
        catch(IOException ignored){}}

/**
 * Each file is read independently. A missing, unreadable or incompatible file leaves the field
 * unchanged, and a field that is still null then gets a default.
 */
public void deserialize() {
        try (ObjectInputStream in =
        new ObjectInputStream(
        new FileInputStream("."+File.separator+"chatsitedata.dat")))
        {chatSiteGroups=(SiteInfo)in.readObject();}
        catch(IOException | ClassNotFoundException ignored){}
        if (chatSiteGroups==null)
        {chatSiteGroups=new SiteInfo(new UserInfo(),"Root","Root","","",0,false,true);}
        try (ObjectInputStream in =
        new ObjectInputStream(
        new FileInputStream("."+File.separator+"filesitedata.dat")))
        {fileSiteGroups=(SiteInfo)in.readObject();}
        catch(IOException | ClassNotFoundException ignored)
        {}
        if (fileSiteGroups==null)
        {fileSiteGroups=new SiteInfo(new UserInfo(),"Root","Root","","",0,false,true);}
        try (ObjectInputStream in =
        new ObjectInputStream(new FileInputStream("."+File.separator+"chatserverdata.dat")))
        {chatServers=(List<SecuredResource>)in.readObject();
         // Frames are opened while the stream is still open. Each one goes through addNavItem and
         // redraws the menus.
         for (SecuredResource tempServer : chatServers)
            {addChatServerManFrame(tempServer,false);}}
        catch(IOException | ClassNotFoundException ignored){}
        if (chatServers==null)
        {chatServers=new ArrayList<SecuredResource>();}
        try (ObjectInputStream in =
        new ObjectInputStream(new FileInputStream("."+File.separator+"fileserverdata.dat")))
        {fileServers=(List<SecuredFileResource>)in.readObject();
        for (SecuredFileResource tempServer : fileServers)
            {addFileServerManFrame(tempServer);}}
        catch(IOException | ClassNotFoundException ignored){}
        if (fileServers==null)
        {fileServers=new ArrayList<SecuredFileResource>();}
        try (ObjectInputStream in =
        new ObjectInputStream(new FileInputStream("."+File.separator+"generaldata.dat")))
        {favoriteRooms=(List<FavRoomInfo>)in.readObject();}
        catch(IOException | ClassNotFoundException ignored){}
        if (favoriteRooms==null)
        {favoriteRooms=new ArrayList<FavRoomInfo>();}}

/**
 * Rebuilds the menu bar from scratch: "Main" first, then one menu per navMenus key with a ConnMenu
 * per manager. Map keys are unique, so each key gets exactly one menu, in HashMap iteration order
 * rather than NavType order.
 */
void reloadNavList()
    {List<Integer> foundItems=new ArrayList<Integer>();
     navMenuBar.removeAll();
     navSplash.setIcon(new ImageIcon(EnvConst.IMG_PATH+"Home.png"));
     navMenuBar.add(navSplash);
     for (Map.Entry<Integer,List<AbstractManager>> entry : navMenus.entrySet())
        {if (!foundItems.contains(entry.getKey()))
            {foundItems.add(entry.getKey());
             tempmenu=new JMenu(navTypeNameMap.get(entry.getKey()));
                // A key with no case gets a menu with no icon.
                switch(entry.getKey())
                {case NavType.CHAT_CLIENT:
                        {tempmenu.setIcon(new ImageIcon(EnvConst.IMG_PATH+"user_comment.png"));
                         break;}
                 case NavType.FILE_CLIENT:
                        {tempmenu.setIcon(new ImageIcon(EnvConst.IMG_PATH+"folder_user.png"));
                         break;}
                 case NavType.CHAT_SERVER:
                        {tempmenu.setIcon(new ImageIcon(EnvConst.IMG_PATH+"server_go.png"));
                         break;}
                 case NavType.FILE_SERVER:
                        {tempmenu.setIcon(new ImageIcon(EnvConst.IMG_PATH+"server_compressed.png"));
                         break;}}
             navMenuBar.add(tempmenu);}
         // Every key creates a menu just above, so this holds for every entry.
         if (tempmenu!=null)
            {Iterator<AbstractManager> iterman=entry.getValue().iterator();
                while (iterman.hasNext())
                    {AbstractManager man=iterman.next();
                     ConnMenu tempMenu=new ConnMenu(man);
                     tempmenu.add(tempMenu);
                     // Needs a connStatuses entry for each listed manager; addNavItem and
                     // removeNavItem update both maps together. The new pair lets
                     // updateConnStatuses toggle the freshly built menu items too.
                     connStatuses.get(man).add(new StatusItems(tempMenu.getConnItem(), tempMenu.getDisConnItem()));}}}
     // Refreshes the bar after removeAll and the re-adds.
     navMenuBar.updateUI();}

/**
 * Pairs a start and stop component so that they show opposite enabled states.
 */
public class StatusItems
{   public Component start;
    public Component stop;

    public StatusItems(Component start, Component stop) {
	this.start = start;
	this.stop = stop;}

    public Component getStart() {
	return start;}

    public void setStart(Component start) {
	this.start = start;}

    public Component getStop() {
	return stop;}

    public void setStop(Component stop) {
	this.stop = stop;}

    /**
     * For example, setConnected(true) disables start and enables stop, and false does the reverse.
     */
    public void setConnected(boolean started) {
	start.setEnabled(!started);
	stop.setEnabled(started);}}

/**
 * A manager with no entry, because it was never added or was already removed, is ignored.
 */
public void updateConnStatuses(AbstractManager manager, boolean status)
    {List<StatusItems> sitems=connStatuses.get(manager);
     if (sitems!=null)
        {for (StatusItems item : sitems){item.setConnected(status);}}}

/**
 * Creates the type's list on first use and appends the manager. Any earlier status list for it is
 * replaced by one holding its own start/stop items. Stop is disabled first, so a new manager shows
 * as disconnected until updateConnStatuses says otherwise.
 */
void addNavItem(int navType, AbstractManager inputManager)
    {if (!navMenus.containsKey(navType))
        {navMenus.put(navType,new ArrayList<AbstractManager>());}
     navMenus.get(navType).add(inputManager);
     List<StatusItems> stats=new ArrayList<StatusItems>();
     inputManager.stopItem.setEnabled(false);
     stats.add(new StatusItems(inputManager.startItem,inputManager.stopItem));
     connStatuses.put(inputManager,stats);
     reloadNavList();}

/**
 * Dropping the emptied list makes that type's menu vanish on the next reload. A server manager
 * also loses its stored server, matched by identity, before the data files are rewritten.
 */
public void removeNavItem(int navType, AbstractManager inputManager)
    {if (navMenus.containsKey(navType))
        {navMenus.get(navType).remove(inputManager);
         if (navMenus.get(navType).size()==0)
            {navMenus.remove(navType);}}
     connStatuses.remove(inputManager);
     if (inputManager instanceof ChatUserServerManager)
        {ChatUserServerManager removeManager = (ChatUserServerManager)inputManager;
         for (SecuredResource curSrvrObj : chatServers)
            {if (removeManager.server == curSrvrObj)
                {chatServers.remove(curSrvrObj);
                 break;}}}
     else if (inputManager instanceof FileResourceServerManager)
        {FileResourceServerManager removeManager = (FileResourceServerManager)inputManager;
         for (SecuredResource curSrvrObj : fileServers)
            {if (removeManager.server == curSrvrObj)
                {fileServers.remove(curSrvrObj);
                 break;}}}
     reloadNavList();
     serialize();}

/**
 * Expands rows startingIndex to rowCount-1. Expanding reveals child rows, so when the count has
 * changed it recurses from the old count to the new one. For example, 3 rows growing to 5 leads to
 * a call over rows 3 and 4, and this repeats until no rows appear.
 */
private void expandAllNodes(JTree tree, int startingIndex, int rowCount)
{   for(int i = startingIndex; i < rowCount; ++i)
    {
        tree.expandRow(i);
    }

    if (tree.getRowCount() != rowCount)
    {
        expandAllNodes(tree, rowCount, tree.getRowCount());
    }
}

public List<SecuredFileResource> getFileServers() {
    return fileServers;}

public void setFileServers(List<SecuredFileResource> fileServers) {
    this.fileServers = fileServers;}

/**
 * Linear scan returning the first server whose name equals name, or null when none match.
 */
public SecuredFileResource getFileServerByName(String name) {
 for (SecuredFileResource rec : fileServers)
    {if (rec.getName().equals(name))
        {return rec;}}
 return null;}

//Main method

  public static void main(String[] args) {
    // Construction loads saved data and reopens server frames before the window is shown.
    ConnManager mgr = new ConnManager();
    mgr.setVisible(true);
  }


}
