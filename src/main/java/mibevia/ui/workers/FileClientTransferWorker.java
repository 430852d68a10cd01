package mibevia.ui.workers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import mibevia.consts.NetworkConsts;
import mibevia.enums.FileStatusMsgType;
import mibevia.enums.TransferType;
import mibevia.managers.FileClientManager;
import mibevia.messages.FileStatusMsg;
import mibevia.messages.FileTransferMsg;

/**
 * Background worker that handles one queued transfer request at a time over the socket. Transfer
 * DOWNLOAD receives bytes into a new local file, and UPLOAD sends an existing local file.
 */
public class FileClientTransferWorker extends SwingWorker<Integer, FileStatusMsg>{
	BlockingQueue<FileTransferMsg> fileMessages;	// transfer blocking queue
	BlockingQueue<FileStatusMsg> statusMessages;	// status message queue
	SocketChannel client;
	File afile;
	Long prevSize;
	Long curSize;
	Date prevTime;
	Long fileLen;
	FileClientManager fcm;	// file client manager
	public volatile Boolean valid = true;	// used to cancel transfers if set to false
	
	public FileClientTransferWorker(SocketChannel client, FileClientManager fcm, BlockingQueue<FileTransferMsg> fileMessages,
			BlockingQueue<FileStatusMsg> statusMessages){
		this.client = client;
		this.fcm = fcm;
		this.fileMessages = fileMessages;
		this.statusMessages = statusMessages;
	}

	@Override
	protected Integer doInBackground() throws Exception {
		while(true){
			if(!valid)
				return 0;
			
			FileTransferMsg msg = fileMessages.take();
			
			// transfer buffer
			ByteBuffer buffer = ByteBuffer.allocate(NetworkConsts.BUFFER_SIZE);
			RandomAccessFile raf = null;
			
			switch(msg.getTransferType()){
				case TransferType.DOWNLOAD:
					try{
						afile = new File(msg.getPath() + File.separator + msg.getFile());
						// A file is received only if its canonical path stays inside the folder
						// and nothing exists there yet. So a name containing ".." cannot write
						// elsewhere, and an existing file is never overwritten.
						if(isWithinFolder(msg.getPath(), afile) && (!afile.isFile() || !afile.exists())){
							// receive file
							int numRead = 0;
							Long totalRead = 0L;
							// create channel to write to disk
							raf = new RandomAccessFile(afile, "rw");
							FileChannel fileChannel = raf.getChannel();
							fileLen = msg.getFileLen();
							Date prevTime = new Date();
							// The loop ends at end of stream, on cancellation, or once the
							// announced length has been read.
							while(valid && (numRead = client.read(buffer)) != -1){
								buffer.flip();
								fileChannel.write(buffer);
								buffer.clear();
								
								totalRead += numRead;
								
								// throttle status updates to 1 per second
								Date curTime = new Date();
								// Progress is published at most once per second. For example, 2048
								// of 8192 bytes sends 25 percent.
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
						}
					}
					catch(FileNotFoundException fe){
						JOptionPane.showMessageDialog(null, "Error receiving " + msg.getFile());
					}
					catch(IOException ie){
						JOptionPane.showMessageDialog(null, "Error receiving " + msg.getFile());
					}
					finally{
						if(raf != null)
							raf.close();
						// This is published from finally, so the queue advances even after an IO
						// error, which the user has been told of, or a skipped request.
						publish(new FileStatusMsg(FileStatusMsgType.TRANSFER_COMPLETE));
					}
					break;
				case TransferType.UPLOAD:
					// send file
					try{
						afile = new File(msg.getPath() + File.separator + msg.getFile());
						if(isWithinFolder(msg.getPath(), afile) && afile.isFile() && afile.exists()){
							// send file
							int numRead = 0;
							Long totalRead = 0L;
							// create channel to transfer from disk
							raf = new RandomAccessFile(afile, "r");
							fileLen = afile.length();
							Date prevTime = new Date();
							FileChannel fileChannel = raf.getChannel();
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
					}
					catch(FileNotFoundException fe){
						JOptionPane.showMessageDialog(null, "Error sending " + msg.getFile());
					}
					catch(IOException ie){
						JOptionPane.showMessageDialog(null, "Error sending " + msg.getFile());
					}
					finally{
						if(raf != null)
							raf.close();
						publish(new FileStatusMsg(FileStatusMsgType.TRANSFER_COMPLETE));
					}
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops "/srv/share"
	 * from matching "/srv/shared/x".
	 */
	private static boolean isWithinFolder(String folder, File target) throws IOException {
		String base = new File(folder + File.separator).getCanonicalPath();
		if(!base.endsWith(File.separator))
			base += File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
	
	@Override
	protected void process(List<FileStatusMsg> statusMsgList) {
		for(FileStatusMsg msg : statusMsgList){
			if(msg.getMsgType() == FileStatusMsgType.TRANSFER_COMPLETE){
				// Drop the finished head entry, then trigger processing of the next queued item.
				fcm.queueModel.popFront();
				fcm.proccessQueue.doClick();
			}
			else if(msg.getMsgType() == FileStatusMsgType.UPDATE_STATS){
				if(msg.getFileSize() != 0){
					// Multiplying before dividing keeps whole percents, e.g. 512 * 100 / 2048 =
					// 25. A zero size is skipped to avoid dividing by zero.
					Long progressAmount = (msg.getCurSize() * 100) / msg.getFileSize();
					fcm.queueModel.updateProgress(progressAmount.intValue(), 0, 3);
				}
			}
		}
	}

}
