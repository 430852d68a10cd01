/*
 * Serves a file site's control channel: each ChannelMsg from a connected user is checked against
 * that user's rights on the named resource, then turned into a listing, a search reply, a new
 * directory, or a download or upload entry on the shared fileMessages queue. When a login
 * succeeds, sendUserValidReply reserves a port from the configured range and starts a
 * FileServerTransferWorker on it with the same two queues, keeping it in workers under the user.
 * handleDisconnect later cancels that worker and frees its port. Replies go to every selector key
 * whose attached user has the reply's destination nickname. Paths built from client input pass
 * isInsideResource before they are used.
 */
package mibevia.ui.workers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Pattern;

import mibevia.consts.FailureType;
import mibevia.enums.ChannelSubCodeType;
import mibevia.enums.FileServerRight;
import mibevia.enums.TransferType;
import mibevia.managers.ConnManager;
import mibevia.managers.FileResourceServerManager;
import mibevia.messages.ChannelMsg;
import mibevia.messages.FileBrowseMsg;
import mibevia.messages.FileStatusMsg;
import mibevia.messages.FileTransferMsg;
import mibevia.ui.entities.ConnType;
import mibevia.ui.entities.SearchInfoCache;
import mibevia.ui.workers.user.BaseResource;
import mibevia.ui.workers.user.NamedResource;
import mibevia.ui.workers.user.SecuredFileResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;
import mibevia.utils.file.FileBrowse;
import mibevia.utils.file.FileSearch;

public class FileServerWorker extends SecuredChannelMsgServerWorker{
	/**
	 * Transfer requests for downloads and uploads; the same queue object is handed to every
	 * transfer worker this class starts.
	 */
	ArrayBlockingQueue<FileTransferMsg> fileMessages;
	ArrayBlockingQueue<FileStatusMsg> statusMessages;
	/**
	 * One transfer worker per logged-in user, added in sendUserValidReply and removed by
	 * handleDisconnect(user).
	 */
	Map<UserInfo, FileServerTransferWorker> workers;
	
	int portStart;
	int portEnd;
	
	public FileServerWorker(ConnManager cm, FileResourceServerManager manager, SecuredFileResource serverObj, List<Integer> defaultCodes, ArrayBlockingQueue<FileTransferMsg> fileMessages, ArrayBlockingQueue<FileStatusMsg> statusMessages) {
		super(cm, manager, serverObj);
		this.defaultCodes = defaultCodes;
		workers = new HashMap<UserInfo, FileServerTransferWorker>();
		this.fileMessages = fileMessages;
		this.statusMessages = statusMessages;
		this.isServer = true;
		
	}
	
	/**
	 * Rights are checked before the code is dispatched, and each reply is collected in outmsgs and
	 * written out at the end; validateMsgCode can throw UserException before anything else runs.
	 */
	public void HandleServerMessage(UserInfo user,ChannelMsg msg) throws UserException{
		Integer msgcode = msg.getCode();
		validateMsgCode(msgcode);
	
		String resourceName;
		String selPath;
		List<ChannelMsg> outmsgs;
		boolean isValid;
		
		if (msg.getCode() == FileServerRight.DISCONNECT){
			handleDisconnect(user);
		}
		
		String msgrecname = msg.getSecuredResourceName();
		List<String> pathArry = new ArrayList<String>();
		
		// The first path element names the resource, and selPath rejoins all elements with the
		// platform separator, e.g. elements [Music, rock] give resource "Music" and selPath
		// "Music/rock" on Unix.
		if (!isRootPath(msgrecname)){
			pathArry = getPathArray(msgrecname);
			resourceName = pathArry.get(0).trim();
			selPath = String.join(File.separator, pathArry);
		}else{
			// For the root, the resource name and selPath are both the separator, and the path
			// array holds one empty element.
			resourceName = File.separator;
			selPath = File.separator;
			pathArry.add("");
		}
		
		outmsgs = new ArrayList<ChannelMsg>();
		isValid = true;
		
		// Rights are checked only for a named resource, so a root request keeps isValid true here.
		if (!isRootPath(msgrecname)){
			if(!validateResourceUser(msgcode,resourceName,user)){
				isValid = false;
			}
		}
		
		// For ACCESS_CHECK the right to test arrives as a number in the username field, not as the
		// message code; a non-numeric value makes parseInt throw NumberFormatException. The reply
		// body is "1" for allowed and "0" for refused.
		if (msgcode == FileServerRight.ACCESS_CHECK){
			isValid = validateResourceUser(Integer.parseInt(msg.getUsername()),resourceName,user);
			if (isValid){
				outmsgs.add(new ChannelMsg(FileServerRight.ACCESS_CHECK,resourceName,user.getNickName(),user.getNickName(),"1"));
			}else{
				outmsgs.add(new ChannelMsg(FileServerRight.ACCESS_CHECK,resourceName,user.getNickName(),user.getNickName(),"0"));
			}
		}else if (msgcode == FileServerRight.DOWNLOAD || msgcode == FileServerRight.UPLOAD){
			// A download or upload on a resource the user has no right to ends that user's
			// session.
			if (isValid == false){
				handleDisconnect(user);
			}
		}
		
		// FILE_SEARCH runs even when isValid is false; its results come only from the entries
		// getAvailableResources returns for this user.
		if (isValid || msgcode == FileServerRight.FILE_SEARCH){
			
			switch(msgcode){
			case FileServerRight.LIST:
				//Standard listing take a path returns resources or folders
				if (isRootPath(selPath)){
					List<NamedResource> validResources = serverObj.getAvailableResources(user.getUsername());
					outmsgs.add(new ChannelMsg(FileServerRight.LIST,msg.getSubcode(),selPath,user.getNickName(),user.getNickName(),new FileBrowseMsg(msg.getSubcode() == ChannelSubCodeType.LIST_TO_QUEUE ? TransferType.DOWNLOAD : 0,selPath,validResources).toString()));
				}else{
					BaseResource resourceFound = serverObj.findResource(resourceName,user.getUsername());
					// Removes the first literal match of the resource name, e.g. location
					// /srv/music with selPath "Music/rock" gives "/srv/music//rock"; Pattern.quote
					// keeps characters such as "." or "(" in the name from acting as regex syntax.
					String listPath = resourceFound.getLocation() + File.separator + selPath.replaceFirst(Pattern.quote(resourceName),"");
					// A path resolving outside the resource sends no reply, and the break also
					// skips the activity update below.
					if (!isInsideResource(resourceFound.getLocation(), new File(listPath))){
						break;
					}
					outmsgs.add(new ChannelMsg(FileServerRight.LIST,msg.getSubcode(),resourceName,user.getNickName(),user.getNickName(),new FileBrowseMsg(TransferType.DOWNLOAD,selPath,new FileBrowse(msg.getSubcode() == ChannelSubCodeType.LIST_TO_QUEUE ? TransferType.DOWNLOAD : 0,listPath).getFiles()).toString()));
				}	
				((FileResourceServerManager)manager).activityModel.updateRemotePath(user, selPath, 0, 2);
				break;
			case FileServerRight.DOWNLOAD:
				//Automatically forward to file queue
				List<String> pathArryTemp = getPathArray(msgrecname);
				BaseResource resourceFound = serverObj.findResource(resourceName,user.getUsername());
				String fileName = (new NamedResource(msg.getMessage())).getName();
				List<String> strsArry = new ArrayList<String>();
				strsArry.add(resourceFound.getLocation());
				for (int i=0;i<pathArryTemp.size();i++){
					if (i != 0){
						strsArry.add(pathArryTemp.get(i));
					}
				}
				
				File selFile = new File(String.join(File.separator, strsArry) + File.separator + fileName);
				
				// Both the directory and the file must resolve inside the resource, and the file
				// must exist as a regular file; otherwise nothing is queued and no reply is sent.
				if (isInsideResource(resourceFound.getLocation(), new File(String.join(File.separator, strsArry)))
						&& isInsideResource(resourceFound.getLocation(), selFile)
						&& selFile.exists() && selFile.isFile()){
					fileMessages.add(new FileTransferMsg(TransferType.DOWNLOAD,fileName,String.join(File.separator, strsArry),0,selFile.length(),""));
				}
				break;
			case FileServerRight.UPLOAD:
				//Automatically forward to file queue
				List<String> pathArryTemp2 = getPathArray(msgrecname);
				
				BaseResource resourceFound2 = serverObj.findResource(resourceName,user.getUsername());
				NamedResource newrec2 = new NamedResource(msg.getMessage());
				String fileName2 = (new NamedResource(msg.getMessage())).getName();
				List<String> strsArry2 = new ArrayList<String>();
				strsArry2.add(resourceFound2.getLocation());
				// Builds the target directory the same way as for a download.
				for (int i=0;i<pathArryTemp2.size();i++){
					if (i != 0){
						strsArry2.add(pathArryTemp2.get(i));
					}
				}
				File selFile2 = new File(String.join(File.separator, strsArry2) + File.separator + fileName2);
				// An upload is queued only when the target does not exist yet. The expected size
				// comes from the client's message. The client sends the bytes either way, so a
				// refused upload is queued with no name, for the transfer worker to drop them.
				if (isInsideResource(resourceFound2.getLocation(), new File(String.join(File.separator, strsArry2)))
						&& isInsideResource(resourceFound2.getLocation(), selFile2)
						&& !selFile2.exists() && !selFile2.isFile()){
					fileMessages.add(new FileTransferMsg(TransferType.UPLOAD,fileName2,String.join(File.separator, strsArry2),0,newrec2.getSize(),""));
				}else{
					fileMessages.add(new FileTransferMsg(TransferType.UPLOAD,"",resourceFound2.getLocation(),0,newrec2.getSize(),""));
				}
				break;
			case FileServerRight.CREATE_DIR:
				BaseResource resourceFound3 = serverObj.findResource(resourceName,user.getUsername());
				// The directory path is built like a listing path; mkdir creates only the last
				// level, so a missing parent leaves nothing created and sends no reply.
				File afile = new File(resourceFound3.getLocation() + File.separator + selPath.replaceFirst(Pattern.quote(resourceName),""));
				if (isInsideResource(resourceFound3.getLocation(), afile) && !afile.exists()){
					afile.mkdir(); 
				}
				break;
			case FileServerRight.FILE_SEARCH:
				// Here the secured resource name field carries a number for getAvailableResources;
				// each returned cache entry is searched under its share with the message text as
				// the query, and every hit goes into a single reply.
				List<SearchInfoCache> ret = serverObj.getAvailableResources(user.getUsername(),Integer.parseInt(msg.getSecuredResourceName()));
				List<NamedResource> resources = new ArrayList<NamedResource>();
				if (ret != null && ret.size() > 0){
					for(SearchInfoCache item : ret){
						BaseResource shareRes = (BaseResource)serverObj.getAvailableResourceByName(user.getUsername(),item.getShare());
						FileSearch searcher = new FileSearch(item.getPath(),msg.getMessage(),1,shareRes);
						searcher.runSearch();
						resources.addAll(searcher.getFiles());
					}
				}
				// The reply is sent even when no files were found.
				outmsgs.add(new ChannelMsg(FileServerRight.FILE_SEARCH,msg.getSecuredResourceName(),user.getNickName(),user.getNickName(),new FileBrowseMsg(resources).toStringWithRemote()));
				break;
			}
		}
		// Each reply goes to every valid socket key whose attached user has the destination
		// nickname. The inner write loop repeats because a channel write may send only part of the
		// buffer. A failed write disconnects that user and closes the channel, and the other keys
		// are still tried. rewind resets the buffer before any further key is written.
		while (outmsgs.size()>0){
			ChannelMsg outmsg = outmsgs.get(0);
			for (SelectionKey key : selector.keys()){
				if (key.isValid() && key.channel() instanceof SocketChannel){
					SocketChannel sch = (SocketChannel) key.channel();
					UserInfo user2 = (UserInfo) key.attachment();
					if (user2.getNickName().equals(outmsg.getDestUser())){
						ByteBuffer msgBuf = ByteBuffer.wrap(outmsg.getBytes());
						try {
							while (msgBuf.hasRemaining())
								sch.write(msgBuf);
						} catch (IOException e) {
							UserInfo discUser = serverObj.getUserInfoByName(outmsg.getDestUser());
							handleDisconnect(discUser);
							try {
								key.channel().close();
							} catch (IOException e1) {
							}
						}
						msgBuf.rewind();
					}
				}
			}
			outmsgs.remove(0);
		}
		
	}
	
	/**
	 * On success the client gets the text "0:" and the reserved port; otherwise it gets "1:" and a
	 * failure code.
	 */
	@Override
	public void sendUserValidReply(int failureType, UserInfo userInfo){
		if (failureType == 0){
			//Assign Port and send reply
			try {
				// The scan starts at range start plus the number of connections already open from
				// this client's host address. It takes the first port in the range that reports
				// free and marks it taken until the user disconnects. With none free, the login is
				// refused.
				int tempport = ((SecuredFileResource)this.serverObj).getPortRangeStart() + this.serverObj.getUserInfoConnCount(this.client.socket().getInetAddress().getHostAddress());
				int useport = 0;
				boolean found = false;
				
				// The outer loop ends after one pass, because the scan either sets found or
				// returns.
				while (found == false){
					for (int i=tempport;i<=((SecuredFileResource)this.serverObj).getPortRangeEnd();i++)
	    			{
						if (((SecuredFileResource)this.serverObj).getPortStatus(i) == false){
							useport = i;
							((SecuredFileResource)this.serverObj).setPortStatus(i, true);
							found = true;
							break;
						}
	    			}
					if (found == false){
						client.write(ByteBuffer.wrap(new String("1:" + Integer.toString(FailureType.NO_FREE_PORT)).getBytes()));
						return;
					}
				}

				// The transfer server object listens on the chosen port and gets the same
				// resources and credentials as this server.
				SecuredFileResource transServerObj = new SecuredFileResource("Site Name","Default File Server Message", useport, ((SecuredFileResource)this.serverObj).getPortRangeStart(), ((SecuredFileResource)this.serverObj).getPortRangeEnd());
				transServerObj.setResources(this.serverObj.getResources());
				transServerObj.setCredentials(this.serverObj.getCredentials());
				transServerObj.resetPortRangeMap();
				// The transfer worker shares both queues and is stored under userInfo so that
				// handleDisconnect(user) can find it.
				FileServerTransferWorker transferWorker = new FileServerTransferWorker(cm,(FileResourceServerManager) manager,transServerObj,fileMessages,statusMessages,userInfo);
				transferWorker.execute();
				workers.put(userInfo, transferWorker);
				// The port is handed out once the transfer worker listens on it.
				while (!transferWorker.isConnected && !transferWorker.isDone()) {
					Thread.sleep(10);
				}
				// The wait also ends if the worker has already finished, so the port is sent in
				// that case too; meanwhile this thread is blocked in 10 ms steps.
				ByteBuffer buffUsePort = ByteBuffer.wrap(new String("0:" + Integer.toString(useport)).getBytes());
				client.write(buffUsePort);
			} catch (IOException e) {
			} catch (Exception e) {
			}
		}else{
			//Send error reply
			try {
				ByteBuffer buffUsePort = ByteBuffer.wrap(new String("1:" + Integer.toString(failureType)).getBytes());
				client.write(buffUsePort);
			} catch (IOException e) {
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void handleDisconnect(UserInfo user) {
		// A transfer worker registered for the user is marked invalid and told to disconnect
		// before it is cancelled.
		FileServerTransferWorker ftw = workers.get(user);
		if (ftw != null){
			ftw.valid = false;
			ftw.handleDisconnect();
			ftw.cancel(true);
			((SecuredFileResource)serverObj).setPortStatus(ftw.serverObj.getPort(), false);
			workers.remove(user);
		}
		// Runs even when no transfer worker was registered, e.g. when the login never reached port
		// assignment.
		closeUserKey(user);
		((FileResourceServerManager) manager).activityModel.removeUserData(user);
		serverObj.removeUserInfo(user);
	}
	
	@Override
	public void handleDisconnect() {
		// Every transfer worker is stopped before disconnectServer closes the channel keys and the
		// server channel is closed; workers is cleared last.
		for (Map.Entry<UserInfo, FileServerTransferWorker> entry : workers.entrySet()) {
		    FileServerTransferWorker ftw = entry.getValue();
		    ftw.valid = false;
			ftw.handleDisconnect();
			ftw.cancel(true);
		}
		
		this.disconnectServer();
		
		try {
			serverChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		workers.clear();
	}

	@Override
	public void handleSecuredRead() throws UserException {
		this.runReceiver();
		
	}

	@Override
	public void publishMsg(ChannelMsg message) throws UserException {
		// The user is the one attached to the current value of the inherited key field.
		UserInfo user = (UserInfo) key.attachment();
		HandleServerMessage(user,message);
	}

	@Override
	public void addUser(UserInfo user) {
		// Creates the user list when the server object has none yet.
		List<UserInfo> userInfos = serverObj.getUserInfos();
		if (userInfos == null){
			userInfos = new ArrayList<UserInfo>();
			serverObj.setUserInfos(userInfos);
		}
		userInfos.add(user);
		((FileResourceServerManager) manager).activityModel.addUserData(user);
	}

	@Override
	public Integer getServiceType() {
		return ConnType.FILE_SITE;
	}

	@Override
	public UserCredential validateUser(String nickname, String username, String password) {
		// The nickname is not used; only the username and password are checked.
		return serverObj.validateUser(username,password);
	}

	@Override
	public boolean validateNickName(String nickname) {
		// Replies are routed by nickname, so it must be unique.
		return !serverObj.nickNameExists(nickname);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the check. Adding a separator to the
	 * prefix stops /srv/music2 from matching a base of /srv/music. If a path cannot be resolved,
	 * the answer is false.
	 */
	private static boolean isInsideResource(String location, File target) {
		try {
			String base = new File(location).getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
