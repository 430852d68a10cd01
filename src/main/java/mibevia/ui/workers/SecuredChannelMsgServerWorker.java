/*
 * Base for secured servers whose messages are ChannelMsg objects: each message is passed to
 * HandleServerMessage along with the user attached to the current key. disconnectServer cancels
 * and closes every channel registered with the selector, then stops the timeout thread.
 */
package mibevia.ui.workers;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.util.Iterator;
import java.util.Set;

import mibevia.managers.AbstractManager;
import mibevia.managers.ConnManager;
import mibevia.messages.ChannelMsg;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserInfo;

public abstract class SecuredChannelMsgServerWorker extends SecuredServerWorker<ChannelMsg> {

	public SecuredChannelMsgServerWorker(ConnManager cm, AbstractManager manager, SecuredResource serverObj)
	{
		super(cm, manager, serverObj);
	}

	public void publish(ChannelMsg message) throws UserException {
		UserInfo user = (UserInfo) key.attachment();
		HandleServerMessage(user,message);
	}
	
	public void disconnectServer(){
		if (selector != null){
			Set<SelectionKey> allKeys = selector.keys();
			for (Iterator<SelectionKey> i = allKeys.iterator(); i.hasNext(); ) {
		     	// Each key is stored in the shared key field, so after the loop that field holds
		     	// the last key visited.
		     	key = i.next();
				try {
					key.cancel();
					key.channel().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			stopTimeoutThread();
		}
	}
}
