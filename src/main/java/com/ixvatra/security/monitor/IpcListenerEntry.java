/*
 * Pairs an IpcSender with the event type it should be sent.
 */
package com.ixvatra.security.monitor;

class IpcListenerEntry
{
	public IpcSender listener;
	public int eventType;

	public IpcListenerEntry(IpcSender listener, int eventType)
	{
		this.eventType = eventType;
		this.listener = listener;
	}
}
