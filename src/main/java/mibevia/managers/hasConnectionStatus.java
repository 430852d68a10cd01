/*
 * Declares one connection-state query, isConnected, for implementing classes.
 */
package mibevia.managers;

public abstract interface hasConnectionStatus
{abstract boolean isConnected();}
