package mibevia.messages;

/**
 * One queued transfer: its type (TransferType), the file name, the local folder it is read from
 * or written to, and the length to move.
 */
public class FileTransferMsg {
	int transferType;
	String file;
	String path;
	long offset;
	long fileLen;
	String remotePath;
	
	public FileTransferMsg(int transferType, String file, String path, long offset, long fileLen, String remotePath) {
		this.transferType = transferType;
		this.file = file;
		this.path = path;
		this.offset = offset;
		this.fileLen = fileLen;
		this.remotePath = remotePath;
	}

	public int getTransferType() {
		return transferType;
	}

	public String getFile() {
		return file;
	}

	public String getPath() {
		return path;
	}

	public long getFileLen() {
		return fileLen;
	}
}
