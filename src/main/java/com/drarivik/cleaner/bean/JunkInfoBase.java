/*
 * Common base for cleaner junk entries: checked, visible and size state, a kind fixed by the
 * subclass constructor, and priority, order and depth fields. compareTo casts its argument and
 * hands it to the subclass's compareItem, so sorting a list uses that subclass's rule. Both
 * subclasses shown cast the argument to their own type, so a list being sorted should hold only
 * one of them.
 */
package com.drarivik.cleaner.bean;

public abstract class JunkInfoBase implements Comparable{
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;
	protected boolean checked = false;
	protected boolean visible = true; 
	protected boolean sizeKnown = false;
	/**
	 * Only setSize sets sizeKnown; subclass code that assigns size directly must set sizeKnown
	 * itself.
	 */
	protected long size = 0L;
	
	private boolean flagged = false;
	/**
	 * -1 marks priority, order and depth as unset.
	 */
	private int priority = -1;
	private int order = -1;
	private int depth = -1;
	private FileType fileType = FileType.Unknown;
	
	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException for an argument that is not a JunkInfoBase.
		return compareItem((JunkInfoBase)another);
	}
	
	public abstract int compareItem(JunkInfoBase another);
	
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
	
	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return depth;
	}
	
	public boolean isFlagged() {
		return flagged;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	private int kind;

	public JunkInfoBase(int kind) {
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public long getSize() {
		return size;
	}
	
	public void setSize(long size){
		sizeKnown = true;
		this.size = size;
	}
	
	public boolean isSizeKnown() {
		return sizeKnown;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public FileType getFileType() {
		return fileType;
	}

	public abstract String getTitle();

}
