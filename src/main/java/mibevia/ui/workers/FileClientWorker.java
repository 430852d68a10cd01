package mibevia.ui.workers;

import java.nio.channels.SocketChannel;
import java.util.List;

import mibevia.enums.ChannelSubCodeType;
import mibevia.enums.FileServerRight;
import mibevia.enums.ResourceType;
import mibevia.enums.TransferType;
import mibevia.managers.ConnManager;
import mibevia.managers.FileClientManager;
import mibevia.messages.ChannelMsg;
import mibevia.messages.FileBrowseMsg;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.NamedResource;

/**
 * 
 * @category CLR_Worker
 * File Client Worker processes messages on socket from Server. Deserializes
 * message into object and then redirects it to the proper screen for further processing.
 */
public class FileClientWorker extends AbstractClientWorker {
	public ConnManager cm;
	public FileClientManager fcm;
	public SocketChannel client;
	public SiteInfo site;
	
	public FileClientWorker(ConnManager cm, FileClientManager fcm, SocketChannel client, SiteInfo site){
		super(cm, fcm, client, site);
		this.fcm = fcm;
	}
	
	@Override
	protected void process(List<ChannelMsg> messageList){
		for(ChannelMsg message : messageList){
			// A code matches when all of its bits lie within the right's mask. Branches are tested
			// in order, so a code that fits several masks is handled as LIST.
			if((message.getCode() & FileServerRight.LIST) == message.getCode()){
				switch(message.getSubcode()){
					// LIST_TO_QUEUE feeds the download queue and restarts processing. LIST_TO_REMOTE
					// refreshes the remote browser.
					case ChannelSubCodeType.LIST_TO_QUEUE:
						FileBrowseMsg msg = new FileBrowseMsg(TransferType.DOWNLOAD, message.getMessage());
						fcm.addFolderQueueData(msg.getFiles());
						fcm.proccessQueue.doClick();
						break;
					case ChannelSubCodeType.LIST_TO_REMOTE:
						List<NamedResource> temprecs = new FileBrowseMsg(TransferType.DOWNLOAD, message.getMessage()).getFiles();
						// The parent entry is inserted at index 0 so it is listed first.
						temprecs.add(0, new NamedResource("Parent Dir", ResourceType.PARENT_DIR, 0L));
						fcm.replaceRemoteData(temprecs);
				}
			}
			else if((message.getCode() & FileServerRight.ACCESS_CHECK) == message.getCode()){
				// validate if we can access server
				Integer isValid = Integer.parseInt(message.getMessage());
				if(isValid == 1)
					fcm.setCurFileValid();
				else
					fcm.removeInvalidQueue();	// remove invalid entries from the queue
					
				// Queue processing resumes whether the check passed or failed.
				fcm.proccessQueue.doClick();
			}
			else if((message.getCode() & FileServerRight.FILE_SEARCH) == message.getCode()){
				FileBrowseMsg msg = new FileBrowseMsg(message.getMessage());
				fcm.getSearchDlg().addFileData(msg.getFiles());
			}
		}
	}

	@Override
	public void handleDisconnect() {
	}
}
