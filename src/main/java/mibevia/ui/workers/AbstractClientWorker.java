package mibevia.ui.workers;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import mibevia.consts.NetworkConsts;
import mibevia.managers.AbstractManager;
import mibevia.managers.ConnManager;
import mibevia.messages.ChannelMsg;
import mibevia.ui.entities.SiteInfo;
import mibevia.ui.workers.user.UserInfo;

/**
 * Receives a client's messages from the server until the connection ends, and hands each one to
 * process on the event thread. An IdleRefreshThread keeps the link alive meanwhile.
 */
public abstract class AbstractClientWorker extends AbstractReceiverWorker<ChannelMsg> {
	ConnManager cm;
	SiteInfo site;
	IdleRefreshThread idleThread;

	public AbstractClientWorker(ConnManager cm, AbstractManager manager, SocketChannel client, SiteInfo site) {
		this.cm = cm;
		this.manager = manager;
		this.client = client;
		this.site = site;
		this.isServer = false;
		buffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
	}

	/**
	 * A blocking channel waits in read; a non-blocking one waits in a selector.
	 */
	@Override
	protected Integer doInBackground() throws Exception {
		idleThread = new IdleRefreshThread(client, false);
		idleThread.start();
		isConnected = true;
		try {
			if (!client.isBlocking()) {
				selector = Selector.open();
				key = client.register(selector, SelectionKey.OP_READ);
			}
			while (isConnected && client.isOpen()) {
				if (selector != null) {
					selector.select();
					selector.selectedKeys().clear();
				}
				runReceiver();
			}
		} finally {
			stopIdleThread();
			if (selector != null)
				selector.close();
		}
		return 0;
	}

	@Override
	public void publishMsg(ChannelMsg message) {
		publish(message);
	}

	public void stopIdleThread() {
		if (idleThread != null)
			idleThread.stopThread();
	}

	@Override
	public void handleDisconnect(UserInfo user) {
	}
}
