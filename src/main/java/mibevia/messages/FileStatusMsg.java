/*
 * Plain holder for a transfer status: an int message type plus optional current and total sizes.
 */
package mibevia.messages;

public class FileStatusMsg {
	int msgType;
	/**
	 * The boxed sizes stay null under the one-argument constructor, so callers must check them
	 * before unboxing.
	 */
	Long fileSize;
	Long curSize;
	
	public FileStatusMsg(int msgType) {
		this.msgType = msgType;
	}
	
	public FileStatusMsg(int msgType, Long curSize, Long fileSize) {
		this(msgType);
		this.curSize = curSize;
		this.fileSize = fileSize;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public Long getCurSize() {
		return curSize;
	}

	public void setCurSize(Long curSize) {
		this.curSize = curSize;
	}
	
	
}
