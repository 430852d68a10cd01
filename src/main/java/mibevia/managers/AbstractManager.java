/*
 * Base internal window for the program's managers. It holds a name, a ConnManager, a SocketChannel
 * and a tier type, and leaves the connect and disconnect listeners and the disconnect handling to
 * subclasses. The constructor fixes the tier type, while setters can replace the name, the manager
 * and the channel.
 */
package mibevia.managers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.nio.channels.SocketChannel;

import javax.swing.JInternalFrame;

import mibevia.interfaces.hasName;

public abstract class AbstractManager extends JInternalFrame  implements hasName, hasConnectionStatus {

	String name;
	ConnManager cm;
	/**
	 * Null until setClient is called; nothing in this class opens or closes the channel.
	 */
	SocketChannel client;
	int tierType;
	Component startItem;
	Component stopItem;
	Component searchItem;
	
	/**
	 * The frame title is taken from name only here, so a later setObjName changes the field but
	 * not the shown title.
	 */
	public AbstractManager(final String name, final int tierType, final ConnManager cm) {
		super(name, // title
				  true, // resizable
				  true, // closable
				  true ); // maximizable
		this.name= name;
		this.cm= cm;
		this.tierType= tierType;
	}
		
	/**
	 * Returns a connection action for the button element.
	 */
	public abstract ActionListener getConnectionAction();
	
	/**
	 * Returns a disconnect action for the button element.
	 */
	public abstract ActionListener getDisconnectAction();
	
	public ConnManager getCm() {
		return cm;
	}
	
	public void setCm(final ConnManager cm) {
		this.cm= cm;
	}
	
	public SocketChannel getClient() {
		return client;
	}
	
	public void setClient(final SocketChannel client) {
		this.client= client;
	}
	
	public String getObjName() {
		return name;
	}
	
	public void setObjName(final String name) {
		this.name= name;
	}
	
	public int getTierType() {
		return tierType;
	}
	
	/**
	 * Performs necessary actions on disconnect
	 */
	public abstract void handleDisconnect();
}
