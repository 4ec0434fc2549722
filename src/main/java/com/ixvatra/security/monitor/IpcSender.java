/*
 * Sends one event with its target and data, returning an int.
 */
package com.ixvatra.security.monitor;

public interface IpcSender
{
	public int send(int eventId, Object target, Object data);
}
