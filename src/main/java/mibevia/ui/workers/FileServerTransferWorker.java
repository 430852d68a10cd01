package mibevia.ui.workers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import mibevia.consts.NetworkConsts;
import mibevia.enums.FileStatusMsgType;
import mibevia.enums.TransferType;
import mibevia.managers.ConnManager;
import mibevia.managers.FileResourceServerManager;
import mibevia.messages.ChannelMsg;
import mibevia.messages.FileStatusMsg;
import mibevia.messages.FileTransferMsg;
import mibevia.ui.entities.ConnType;
import mibevia.ui.workers.user.NamedResource;
import mibevia.ui.workers.user.SecuredFileResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;

/**
 * Server-side transfer worker. After login it switches the socket to blocking mode and serves
 * requests. DOWNLOAD sends a file to the client and UPLOAD receives one.
 */
public class FileServerTransferWorker extends SecuredServerWorker<FileStatusMsg> {
	UserCredential user;
	DataInputStream dis;
	DataOutputStream dos;
	String path;
	NamedResource rec;
	File afile;
	Long prevSize;
	Long curSize;
	Date prevTime;
	Long fileLen;		// used to track length of current file transfer
	public Boolean valid = true;
	FileResourceServerManager fsm;
	UserInfo loggedInUser;
	ArrayBlockingQueue<FileTransferMsg> fileMessages;		// queue for file messages
	ArrayBlockingQueue<FileStatusMsg> statusMessages;		// queue for file status msg's
	
	public FileServerTransferWorker(ConnManager cm, FileResourceServerManager manager, SecuredFileResource serverObj,
			ArrayBlockingQueue<FileTransferMsg> fileMessages, ArrayBlockingQueue<FileStatusMsg> statusMessages, 
			UserInfo loggedInUser){
		super(cm, manager, serverObj);
		fsm = manager;
		this.fileMessages = fileMessages;
		this.loggedInUser = loggedInUser;
	}
	
	@Override
	public void handleSecuredRead(){
		// not used in this server worker
	}
	
	public void startTransListener(){
		try{
			while(true){
				if(!valid)
					return;
				
				FileTransferMsg msg = fileMessages.take();
				// take() has already removed the head. This call also removes one further element
				// equal to msg, if one is queued.
				fileMessages.remove(msg);
				// transfer buffer
				ByteBuffer buffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
				RandomAccessFile raf = null;
				
				// A failed transfer ends only itself; the file is closed either way.
				try{
				switch(msg.getTransferType()){
					case TransferType.DOWNLOAD:
						afile = new File(msg.getPath() + File.separator + msg.getFile());
						// A file is sent only if it is an existing regular file inside the shared
						// folder.
						if(isWithinFolder(msg.getPath(), afile) && afile.isFile() && afile.exists()){
							// setup channel from disk, valid to read
							raf = new RandomAccessFile(afile, "r");
							fileLen = afile.length();
							int numRead = 0;
							Long totalRead = 0L;
							Date prevTime = new Date();
							FileChannel fileChannel = raf.getChannel();
							// The loop ends when the file read returns 0 or -1, or when valid is
							// cleared.
							while(valid && (numRead = fileChannel.read(buffer)) > 0){
								buffer.flip();
								client.write(buffer);
								buffer.clear();
								
								totalRead += numRead;
								
								// throttle status updates to 1 per second
								Date curTime = new Date();
								if(prevTime.getTime() + 1000 < curTime.getTime()){
									// update progress bar
									prevTime = new Date();
									publish(new FileStatusMsg(FileStatusMsgType.UPDATE_STATS, totalRead, fileLen));
								}
							}
							raf.close();
						}
						break;
					case TransferType.UPLOAD:
						// only write if the file does not already exist
						afile = new File(msg.getPath() + File.separator + msg.getFile());
						// A file is written only if nothing exists at the path and the path stays
						// inside the folder.
						if(isWithinFolder(msg.getPath(), afile) && !afile.isFile() && !afile.exists()){
							// setup IO channel for output file
							raf = new RandomAccessFile(afile, "rw");
							FileChannel fileChannel = raf.getChannel();
							// This local variable shadows the field and uses the length announced
							// by the client.
							Long fileLen = msg.getFileLen();
							int numRead = 0;
							Long totalRead = 0L;
							Date prevTime = new Date();
							while(valid && (numRead = client.read(buffer)) != -1){
								buffer.flip();
								fileChannel.write(buffer);
								buffer.clear();
								
								totalRead += numRead;
								
								// throttle status updates to 1 per second
								Date curTime = new Date();
								if(prevTime.getTime() + 1000 < curTime.getTime()){
									// update progress bar
									prevTime = new Date();
									publish(new FileStatusMsg(FileStatusMsgType.UPDATE_STATS, totalRead, fileLen));
								}
								
								// stop, when no remaining bytes
								if(totalRead >= fileLen)
									break;
							}
							raf.close();
						}else{
							// A refused upload's bytes are read and dropped, so the next transfer
							// starts at its own first byte.
							long left = msg.getFileLen();
							while(valid && left > 0){
								buffer.clear();
								buffer.limit((int)Math.min(buffer.capacity(), left));
								int numRead = client.read(buffer);
								if(numRead == -1)
									break;
								left -= numRead;
							}
						}
				}
				}
				catch(IOException e){}
				finally{
					if(raf != null)
						raf.close();
				}
			}
		}
		catch(FileNotFoundException fe){}
		catch(IOException e){
		} catch (InterruptedException e) {
		}
	}
	
	private static boolean isWithinFolder(String folder, File target) throws IOException {
		String base = new File(folder + File.separator).getCanonicalPath();
		if(!base.endsWith(File.separator))
			base += File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
	
	@Override
	public void HandleServerMessage(UserInfo user, ChannelMsg msg){
	}

	@Override
	public void sendUserValidReply(int failureType, UserInfo userInfo) {
		// switch to blocking mode and start transferring
		if(failureType == 0){
			try {
				// A channel registered with a selector cannot be switched to blocking mode, so the
				// key is cancelled first.
				key.cancel();
				client.configureBlocking(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// This blocks the calling thread until the listener returns.
			startTransListener();
		}
	}

	@Override
	public void handleDisconnect() {
		try {
			serverChannel.close();
			// frees the transfer port now: this worker selects no more
			selector.close();
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes every channel registered on the selector, reusing the shared key field as the loop
	 * variable.
	 */
	private void disconnectServer() {
		if(selector != null){
			Set<SelectionKey> allKeys= selector.keys();
			Iterator<SelectionKey> iterator = allKeys.iterator();
			// close every registered channel
			while (iterator.hasNext()) {
		        key = iterator.next();
		        try {
					key.channel().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void publishMsg(ChannelMsg message) {
		// not used in this type of worker
	}

	@Override
	public void handleDisconnect(UserInfo user) {
		try {
			key.channel().close();
			key.cancel();
		} catch (IOException e) {
			
		}
		// The user is removed even if closing the channel failed.
		serverObj.removeUserInfo(user);
	}

	@Override
	public void addUser(UserInfo user) {
	}

	@Override
	public Integer getServiceType() {
		return ConnType.TRANSFER_SITE;
	}

	@Override
	protected void process(List<FileStatusMsg> statusMsgList){
		for(FileStatusMsg msg : statusMsgList){
			if(msg.getMsgType() == FileStatusMsgType.UPDATE_STATS){
				if(msg.getFileSize() != 0){
					Long progressAmount = (msg.getCurSize() * 100) / msg.getFileSize();
					fsm.activityModel.updateProgress(loggedInUser, progressAmount.intValue(), 0, 3);
				}
			}
		}
	}

	@Override
	public UserCredential validateUser(String nickname, String username, String password) {
		// The nickname is ignored, and only the username and password are checked.
		return serverObj.validateUser(username, password);
	}

	@Override
	public boolean validateNickName(String nickname) {
		return true;
	}

}
