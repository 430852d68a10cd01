package mibevia.ui.workers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import mibevia.managers.AbstractManager;
import mibevia.messages.ChannelMsg;
import mibevia.ui.workers.user.UserInfo;

/**
 * Base of every socket worker. runReceiver reads what has arrived on the current channel and hands
 * on each complete message. A message is framed as ChannelMsg.getBytes writes it: the decimal byte
 * count, then that many bytes starting with ':'.
 */
public abstract class AbstractReceiverWorker<T> extends SwingWorker<Integer, T> {
	public Selector selector;
	public boolean isConnected;
	SelectionKey key;
	SocketChannel client;
	// receive buffer of a client; a server reads into the current user's own buffer
	ByteBuffer buffer;
	UserInfo curUser;
	AbstractManager manager;
	boolean isServer;

	public abstract void publishMsg(ChannelMsg message) throws UserException;

	public abstract void handleDisconnect();

	public abstract void handleDisconnect(UserInfo user);

	/**
	 * Reads once from client into the connection's buffer and publishes every complete message in
	 * it; a partial message stays in the buffer for the next read. A buffer filled by one partial
	 * message is doubled. End of stream or a read error disconnects the connection. On a server, a
	 * message whose handling throws is reported as a UserException once the rest are handled.
	 */
	public void runReceiver() throws UserException {
		ByteBuffer in = isServer ? curUser.getBuffer() : buffer;
		int numRead;
		try {
			numRead = client.read(in);
		} catch (IOException e) {
			numRead = -1;
		}
		if (numRead == -1) {
			if (isServer) {
				handleDisconnect(curUser);
			} else {
				isConnected = false;
				handleDisconnect();
			}
			return;
		}

		List<ChannelMsg> messages = new ArrayList<ChannelMsg>();
		in.flip();
		while (in.hasRemaining()) {
			int start = in.position();
			long length = 0;
			while (in.hasRemaining() && Character.isDigit(in.get(in.position()))) {
				length = length * 10 + (in.get() - '0');
			}
			if (in.position() == start && in.hasRemaining()) {
				// not a length: drop what cannot be framed
				in.position(in.limit());
				break;
			}
			if (!in.hasRemaining() || in.remaining() < length) {
				in.position(start);
				break;
			}
			byte[] body = new byte[(int) length];
			in.get(body);
			messages.add(new ChannelMsg(new String(body).substring(1)));
		}
		in.compact();
		if (!in.hasRemaining()) {
			// one message is longer than the buffer: keep its bytes and make room for the rest
			byte[] pending = new byte[in.position()];
			in.flip();
			in.get(pending);
			List<byte[]> parts = new ArrayList<byte[]>();
			parts.add(pending);
			parts.add(new byte[pending.length]);
			ByteBuffer grown = ByteBuffer.wrap(convertToOne(parts));
			grown.position(pending.length);
			if (isServer)
				curUser.setBuffer(grown);
			else
				buffer = grown;
		}

		UserException failure = null;
		for (ChannelMsg message : messages) {
			try {
				publishMsg(message);
			} catch (UserException | RuntimeException e) {
				failure = new UserException(e.toString());
			}
		}
		if (failure != null)
			throw failure;
	}

	/**
	 * Joins the byte arrays in list order.
	 */
	public byte[] convertToOne(List<byte[]> src) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		for (byte[] part : src) {
			output.write(part, 0, part.length);
		}
		return output.toByteArray();
	}
}
