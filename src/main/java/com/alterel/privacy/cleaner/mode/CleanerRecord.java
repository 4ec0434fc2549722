/*
 * Holds one label's tally and cleaning state, written by CleanerManager as items are found,
 * removed or updated; result starts at -1.
 */
package com.alterel.privacy.cleaner.mode;

public class CleanerRecord 
{
	public int count;
	public int status;
	public boolean visible;
	public boolean done;
	public int type;
	public int result;
	public String label;
	final CleanerManager owner;

	public CleanerRecord(CleanerManager manager)
	{
		this.owner = manager;
		this.count = 0;
		this.status = 0;
		this.visible = false;
		this.done = false;
		this.result = -1;
	}
}
