package mibevia.ui.workers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import mibevia.consts.EnvConst;
import mibevia.consts.FailureType;
import mibevia.consts.NetworkConsts;
import mibevia.managers.AbstractManager;
import mibevia.managers.ConnManager;
import mibevia.messages.ChannelMsg;
import mibevia.ui.workers.user.BaseResource;
import mibevia.ui.workers.user.SecuredResource;
import mibevia.ui.workers.user.UserCredential;
import mibevia.ui.workers.user.UserInfo;
import mibevia.utils.file.FilePath;

import org.springframework.util.StringUtils;

//this class is for generic server for abstracting stuff from channel based connections like
//file and messaging
public abstract class SecuredServerWorker<T> extends AbstractReceiverWorker<T> {
	ConnManager cm;
	SecuredResource serverObj;
	List<Integer> defaultCodes;
	TimeoutThread timeOutChecker;
	public ServerSocketChannel serverChannel;

	Set<SelectionKey> readKeys;
	Iterator<SelectionKey> iterator;
	ByteBuffer output;

	public SecuredServerWorker(ConnManager cm, AbstractManager manager,
			SecuredResource serverObj) {
		this.cm = cm;
		this.manager = manager;
		this.serverObj = serverObj;
	}

	@Override
	protected Integer doInBackground() {
		int port = serverObj.getPort();
		// initialize listofusers
		serverObj.setUserInfos(new ArrayList<UserInfo>());
		output = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);

		try {
			serverChannel = ServerSocketChannel.open();
			ServerSocket ss = serverChannel.socket();
			InetSocketAddress address = new InetSocketAddress(port);
			ss.bind(address);
			serverChannel.configureBlocking(false);
			selector = Selector.open();
			serverChannel.register(selector, SelectionKey.OP_ACCEPT);
			isConnected = true;
			cm.updateConnStatuses(manager, true);
			timeOutChecker = new TimeoutThread(selector, false);
			timeOutChecker.start();
		} catch (IOException ex) {
			if (serverChannel != null) {
				try {
					serverChannel.close();
				} catch (IOException cex) {
				}
			}
			isConnected = false;
			cm.updateConnStatuses(manager, false);
			JOptionPane.showMessageDialog(null, "Error starting server!");
			return null;
		}

		// runs until the manager cancels the worker
		while (!isCancelled()) {
			// block to receive request from a client
			try {
				selector.select();

				iterator = selector.selectedKeys().iterator();

				while (iterator.hasNext()) {

					key = iterator.next();
					iterator.remove();
					try {
						if (key.isAcceptable()) {
							ServerSocketChannel serverChan = (ServerSocketChannel) key
									.channel();
							client = serverChan.accept();
							client.configureBlocking(false);
							SelectionKey clientKey;

							clientKey = client.register(selector,
									SelectionKey.OP_READ);
							// Allocate an byte buffer to hold incoming data
							ByteBuffer buffer = ByteBuffer
									.allocate(NetworkConsts.BUFFER_SIZE);
							// Attach the buffer to the key
							clientKey.attach(buffer);

						} else if (key.isReadable()) {
							client = (SocketChannel) key.channel();
							// check if the key is attached with a bytebuffer or
							// userinfo
							// if it is attached with bytebuffer, the client has
							// not logged in yet, so a login string is expected
							if (key.attachment() instanceof ByteBuffer) {
								// check if host part is in bans
								if (serverObj.bansContains(client.socket()
										.getRemoteSocketAddress().toString())) {
									key.cancel();
									try {
										key.channel().close();
									} catch (IOException cex) {
									}
									continue;
								}
								// get the buffer from the key
								buffer = (ByteBuffer) key.attachment();
								buffer.clear();

								// check if the string is correct format
								// version:requestcode:username:password:nickname
								StringBuilder sb = new StringBuilder();

								try {
									client.read(buffer);
								} catch (IOException ex) {
									ex.printStackTrace();
								}

								buffer.flip();
								byte[] bytes = new byte[buffer.limit()];
								buffer.get(bytes);
								sb.append(new String(bytes));

								String loginStr = sb.toString();
								// count the occurances of :
								int numItems = StringUtils.countOccurrencesOf(
										loginStr, ":");
								// check if there are 4 separators in there
								if (numItems != 4) {
									// close the stream if it not a valid stream
									key.cancel();
									try {
										key.channel().close();
									} catch (IOException cex) {
									}

								} else {

									int colon1 = loginStr.indexOf(":");
									int colon2 = loginStr.indexOf(":",
											colon1 + 1);
									int colon3 = loginStr.indexOf(":",
											colon2 + 1);
									int colon4 = loginStr.indexOf(":",
											colon3 + 1);

									// check the separator positions are plausible
									if (3 < colon2
											&& colon2 < loginStr.length() - 1) {

										String lpVersion = loginStr.substring(
												0, colon1);
										int requestType;
										try {
											requestType = Integer
													.parseInt(loginStr.substring(
															colon1 + 1, colon2));
										} catch (NumberFormatException nex) {
											// close the stream if the request
											// code is not a number
											key.cancel();
											try {
												key.channel().close();
											} catch (IOException cex) {
											}
											continue;
										}
										String username = loginStr.substring(
												colon2 + 1, colon3);
										String password = loginStr.substring(
												colon3 + 1, colon4);
										String nickname = loginStr
												.substring(colon4 + 1);

										UserCredential cred = validateUser(
												nickname, username, password);
										// get the request code and send
										// compatible reply
										if (requestType != getServiceType()) {
											sendUserValidReply(
													FailureType.INCORRECT_SERVICE,
													null);
										} else if (!lpVersion
												.equals(EnvConst.LPDC_VERSION)) {
											sendUserValidReply(
													FailureType.INCORRECT_VERSION,
													null);
										} else if (cred== null) {
											sendUserValidReply(
													FailureType.INVALID_USER,
													null);
										} else if (!validateNickName(nickname)) {
											sendUserValidReply(
													FailureType.INVALID_NICKNAME,
													null);
										} else {
											// add the validated user into
											// groupobjects
											// create a new buffer for each user
											ByteBuffer userBuffer = ByteBuffer
													.allocate(NetworkConsts.BUFFER_SIZE);
											UserInfo loginUser = new UserInfo(
													username,
													password,
													nickname,
													client.socket()
															.getInetAddress()
															.getHostAddress(),
													client.socket().getPort(), true);
											loginUser.setBuffer(userBuffer);
											addUser(loginUser);
											loginUser
													.setLastMsg(System
															.currentTimeMillis());
											// attach userinfo for key
											key.attach(loginUser);

											// do server specific stuff from
											// here
											sendUserValidReply(
													0,
													loginUser);
										}
									}
								}
							} else if (key.attachment() instanceof UserInfo) {
								// the code for handling client's messages
								curUser = (UserInfo) key.attachment();
								// reset the timeout
								curUser.setLastMsg(System.currentTimeMillis());
								// check if the remoteaddress is in bans
								// list,if
								// in, kick/disconnect it
								if (serverObj.bansContains(client.socket()
										.getRemoteSocketAddress().toString())) {
									// TODO should still clean up
									// files
									handleDisconnect((UserInfo) key
											.attachment());
								} else {
									handleSecuredRead();
								}
							}
						}
					} catch (IOException ex) {
						// cancel key
						key.cancel();
						try {
							key.channel().close();
						} catch (IOException cex) {
						}
					} catch (UserException uex) {
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				isConnected = false;
				cm.updateConnStatuses(manager, false);
				return null;
			}
		}
		return null;
	}

	public abstract void sendUserValidReply(int code, UserInfo user);

	public abstract void handleSecuredRead() throws UserException;

	public abstract void HandleServerMessage(UserInfo user, ChannelMsg chanmsg)
			throws UserException;

	@Override
	public abstract void handleDisconnect(UserInfo user);

	public abstract void addUser(UserInfo loginUser);

	public abstract Integer getServiceType();

	public abstract UserCredential validateUser(String nickname,
			String username, String password);

	public abstract boolean validateNickName(String nickname);

	@Override
	public byte[] convertToOne(List<byte[]> src) {
		int size = 0;// get the full size of the bytes to transfer
		ByteBuffer.allocate(size);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// foreach bytearray add to the tobeReadBytes array
		int offset = 0;
		for (byte[] buff : src) {
			output.write(buff, offset, buff.length - offset);
		}
		return output.toByteArray();
	}

	public boolean validateMsgCode(Integer msgcode) {
		// check for msgcode is one of the 1,2,4,....1000000
		for (int i = 1; i <= 1000000; i = i * 2) {
			if (msgcode == i) {
				return true;
			}
		}
		return false;
	}

	// group messages
	public boolean validateResourceUser(int msgcode, String resourceName,
			UserInfo username) {
		BaseResource selRes = serverObj.findResource(resourceName,
				username.getUsername());
		if (selRes != null
				&& (defaultCodes.contains(msgcode) || msgcode == (msgcode & selRes
						.getRight()))) {
			return true;
		} else {
			return false;
		}
	}

	// if the path is empty or only a separator
	// in form of /,\ it is considered empty/root folder
	public boolean isRootPath(String path) {

		if (path.trim().equals("\\") || path.trim().equals("/")
				|| path.trim().equals("")) {
			return true;
		}
		return false;
	}

	// this function split the string path into list of strings
	public List<String> getPathArray(String path) {

		String nativepath = new FilePath(new FilePath(path).replaceAllSep()
				.toString()).toString();
		// if first caracter is \ or / in case of unix, it is eliminated
		// for things like /home/user, it comes as /home/user, wrong
		// so it should be eliminated
		if (new Integer(0).equals(path.indexOf(File.separator))) {
			if (File.separator.equals("\\")) {
				nativepath = nativepath.replaceFirst("\\\\", "");
			} else {
				nativepath = nativepath.replaceFirst(File.separator, "");
			}
		}

		List<String> nativePathArray = new ArrayList<String>();
		if (nativepath.contains(File.separator)) {
			if (File.separator.equals("\\")) {
				nativePathArray = Arrays.asList(nativepath.split("\\\\"));

			} else {
				nativePathArray = Arrays.asList(nativepath.split("/"));
			}
		} else {
			nativePathArray = Arrays.asList(nativepath);
		}
		return nativePathArray;

	}

	// closes the connection that carries the given user
	public void closeUserKey(UserInfo user) {
		for (SelectionKey userKey : selector.keys()) {
			if (userKey.attachment() == user) {
				try {
					userKey.channel().close();
					userKey.cancel();
				} catch (IOException e) {
				}
			}
		}
	}

	public void stopTimeoutThread() {
		timeOutChecker.setStop(true);
	}

	public class TimeoutThread extends Thread {
		Selector selector;
		volatile boolean stop;

		public void setStop(boolean stop) {
			this.stop = stop;
		}

		public TimeoutThread(Selector selector, boolean stop) {
			this.selector = selector;
			this.stop = stop;
		}

		@Override
		public void run() {
			while (true == true && !stop) {
				try {
					Thread.sleep(NetworkConsts.KEEPALIVE_TIMEOUT);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				// loop through all keys
				for (SelectionKey selKey : selector.keys()) {
					if (selKey.isValid()
							&& selKey.channel() instanceof SocketChannel) {
						// clients that have not logged in yet carry a buffer
						if (!(selKey.attachment() instanceof UserInfo)) {
							continue;
						}
						UserInfo user = (UserInfo) selKey.attachment();
						// check if the time is up for the message of user
						if (user.getLastMsg() + NetworkConsts.MAX_TIMEOUT < System
								.currentTimeMillis()) {
							// also remove information from fm/gm
							handleDisconnect(user);
							try {
								selKey.channel().close();
							} catch (IOException cex) {
							}
						}
					}
				}
			}
		}

	}

}
