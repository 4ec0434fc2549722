/*
 * Describes one media or junk-file entry from a cleaner scan: path, display name, two dates, an
 * identity string, category and group codes, and a list of extra path strings. A second set of
 * junk-scan methods reuses those same fields under other names, so both sets read and write one
 * state. Equality and hashing depend only on identity, and ordering only on size, largest first.
 * getFile decides by category whether the path is handed out as a File.
 */
package com.drarivik.cleaner.bean;

import android.widget.ImageView;

import com.ixvatra.security.update.FileReplacer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaJunkInfo  extends JunkInfoBase{

	public static final int TYPE_FIRST = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;
	public static final int TYPE_FOURTH = 3;
	
	public static final int CODE_ZERO = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final int CODE_FIVE = 5;
	public static final int CODE_SIX = 6;
	
	/**
	 * Compared against the CODE_ constants in getFile and isCameraPhoto, though it starts at
	 * TYPE_FIRST; both values are 0.
	 */
	private int category = TYPE_FIRST;
	private int group = CODE_ZERO;
	
	private ImageView thumbnail;
	private String filePath;
	private String displayName;
	private long dateAdded = 0;     // 添加日期
	private long dateModified = 0;  // 图片修改日期
	private String identity;
	private int mediaKind;
	
	private String summary = "";
	
	/**
	 * Returned directly by getItems and getPathList, so callers that modify the returned list
	 * change this entry.
	 */
	private List items = new ArrayList();
	
	private boolean scanned = false;

	private boolean filtered = false;
	private String packageName;
	private int signId;

	public MediaJunkInfo() {
		super(KIND_ZERO);
	}

	/**
	 * Copies items into this entry's own new list, so later adds do not affect other, but the
	 * elements and the thumbnail view are shared. The base-class flagged, priority, order, depth
	 * and fileType are not copied and keep their defaults, and kind is KIND_ZERO.
	 */
	public MediaJunkInfo(MediaJunkInfo other) {
		super(KIND_ZERO);
		this.category = other.category;
		this.mediaKind = other.mediaKind;
		this.group = other.group;
		this.thumbnail = other.thumbnail;
		this.filePath = other.filePath;
		this.displayName = other.displayName;
		this.identity = other.identity;
		
		this.sizeKnown = other.sizeKnown;
		this.size = other.size;
		this.visible = other.visible;
		this.checked = other.checked;
		this.dateAdded = other.dateAdded;
		this.dateModified = other.dateModified;
		this.summary = other.summary;
		items.addAll(other.items);
		this.scanned = other.scanned;
		this.filtered = other.filtered;
		this.packageName = other.packageName;
		this.signId = other.signId;
	}

	public void setCategory(int v) {
		this.category = v;
	}
	
	public int getCategory(){
		return category;
	}
	
	public void setMediaKind(int v) {
		this.mediaKind = v;
	}

	public int getMediaKind() {
		return mediaKind;
	}

	public void addItem(String item) {
		items.add(item);
	}
	
	public List getItems(){
		return items;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	@Override
	public String getTitle(){
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary){
		// Null is stored as an empty string, so getSummary never returns null.
		this.summary = (summary == null ? "" : summary);
	}

	public String getIdentity() {
		return identity;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateModified(long dataModified) {
		this.dateModified = dataModified;
	}

	public long getDateModified() {
		return dateModified;
	}
	
	@Override
	public int hashCode() {
		// Built from identity alone to match equals; a null identity gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((identity == null) ? 0 : identity.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Two entries with the same identity are equal whatever their paths or sizes.
		// setDescription also writes identity, so changing it while the entry is a HashSet element
		// or HashMap key leaves it in the wrong bucket.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MediaJunkInfo other = (MediaJunkInfo) obj;
		if (identity == null) {
			if (other.identity != null)
				return false;
		} else if (!identity.equals(other.identity))
			return false;
		return true;
	}
	
	public void setIdentity(String id) {
		this.identity = id;
	}
	
	public ImageView getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(ImageView thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}
	
	public void setGroup(int g){
		this.group = g;
	}
	
	public int getGroup(){
		return group;
	}

	@Override
	public int compareItem(JunkInfoBase another) {
		// The larger size sorts first: 20 against 10 returns -1. another must be a MediaJunkInfo,
		// since it is cast without a check.
		return (this.size > ((MediaJunkInfo)another).size) ? -1 : (
				this.size < ((MediaJunkInfo)another).size ? 1 : 0);
	}
	
	public File getFile(){
		if(null == this.filePath){
			return null;
		}
		
		File file = FileReplacer.toFile(this.filePath);
		if (null == file) {
			return null;
		}
		
		// Categories 0, 1 and 6 never yield a File, even with a valid path. The default category 0
		// is among them, so setCategory must be given another value before a file is returned.
		if ((category == CODE_ZERO 
				|| category == CODE_ONE 
				|| category == CODE_SIX)) {
			return null;
		}
		
		return file;
	}
	
	// camera photo: media kind 3, category 4, stored under dcim/camera
	public boolean isCameraPhoto(){
		// toLowerCase makes the folder match case-insensitive, so /storage/DCIM/Camera/a.jpg
		// qualifies. The null check on the path comes first, so toLowerCase is never called on
		// null.
		return ( 
			    (3 == getMediaKind()) 
			&&  (CODE_FOUR == getCategory()) 
		    && (getFilePath() != null) 
		    && (getFilePath().toLowerCase().contains("dcim/camera")) 
		    );
	}
	
	public boolean isScanned(){
		return scanned;
	}
	
	public void markScanned(){
		scanned = true;
	}

	// The junk scan's names for the fields above: path is filePath, title displayName, description
	// identity, file count dateAdded, folder count dateModified, path list items, junk type mediaKind.
	public void setPath(String path) { setFilePath(path); }
	public String getPath() { return getFilePath(); }
	public void setTitle(String title) { setDisplayName(title); }
	public void setDescription(String desc) { setIdentity(desc); }
	public void setFileCount(long count) { setDateAdded(count); }
	public long getFileCount() { return getDateAdded(); }
	public void setFolderCount(long count) { setDateModified(count); }
	public long getFolderCount() { return getDateModified(); }
	public void addPath(String path) { addItem(path); }
	public List getPathList() { return getItems(); }
	public void setJunkType(int type) { setMediaKind(type); }

	public void setFiltered(boolean filtered) { this.filtered = filtered; }
	public void setPackageName(String name) { this.packageName = name; }
	public String getPackageName() { return packageName; }
	public void setSignId(int id) { this.signId = id; }
};
