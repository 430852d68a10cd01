/*
 * Keeps a client channel alive: until stopThread is called, the thread sleeps for
 * KEEPALIVE_TIMEOUT and then writes a NO_OP ChannelMsg if the channel is connected.
 */
package mibevia.ui.workers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import mibevia.consts.NetworkConsts;
import mibevia.enums.ChatServerRight;
import mibevia.messages.ChannelMsg;

public class IdleRefreshThread extends Thread{
	/**
	 * volatile so that a stopThread call from another thread is seen by the loop; it takes effect
	 * only after the current sleep ends.
	 */
	volatile boolean stop;
	SocketChannel client;
	
	public IdleRefreshThread(SocketChannel client,boolean stop){
		this.client = client;
		this.stop = stop;
	}
	
	public void run(){
		while(stop == false){
			try {
				Thread.sleep(NetworkConsts.KEEPALIVE_TIMEOUT);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			byte[] message = new ChannelMsg(ChatServerRight.NO_OP,"","","","").getBytes();
			ByteBuffer buffer = ByteBuffer.wrap(message);
			try {
				if (client != null && client.isConnected()){
					client.write(buffer);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopThread(){
		stop = true;
	}
}
