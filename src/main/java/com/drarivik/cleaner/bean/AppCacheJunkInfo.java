/*
 * Holds one app-cache junk entry from a cleaner scan: the owning ApplicationInfo, file and item
 * counts, cache category and display texts. Description, alert info and item name start as raw
 * values. When a sourceId other than -1 is set, each is swapped on its first read for text from
 * CacheQueryManager, looked up under a table key derived from the cache category. A per-field flag
 * stops that text from being looked up again. Entries sort with zero-file entries first, then by
 * size, largest first.
 */
package com.drarivik.cleaner.bean;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.alterel.func.cache.CacheQueryManager;

import java.util.ArrayList;
import java.util.List;

public class AppCacheJunkInfo extends JunkInfoBase{

	public static final int STATE_ZERO = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_FOUR = 4;

	private ApplicationInfo appInfo;
	private int itemCount;
	private int fileCount;       // cached file number
	private int mode = STATE_ONE;

	private String itemName;

	private long cacheSize = 0;
	private int cacheCategory = 0;
	private int subCategory = 0;
	
	private int level = 0;

	/**
	 * -1 means no source is known, and the text getters then return the stored values without any
	 * lookup.
	 */
	private int sourceId = -1;

	private int rank = 0;


	private String description;
	private String alertInfo;
	/**
	 * Created lazily by the methods below, so it stays null until first needed.
	 */
	private ArrayList extraList;
	/**
	 * Each flag is set after the first lookup of its text and is never cleared, so text stored by
	 * a later setter call is returned as is.
	 */
	private boolean descResolved = false;
	private boolean alertResolved = false;
	private boolean nameResolved = false;
	
	private boolean scanned = false;

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public void setCacheSize(long size) {
		this.cacheSize = size;
	}

	public long getCacheSize() {
		return this.cacheSize;
	}

	public void setSourceId(int id) {
		this.sourceId = id;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public ArrayList getExtraList(){
		if(extraList == null){
			extraList = new ArrayList();
		}
		return extraList;
	}
	
	/**
	 * Null and empty strings are dropped; addAllExtras below does no such filtering.
	 */
	public void addExtra(String extra){
		if(!TextUtils.isEmpty(extra)){
			if(extraList == null){
				extraList = new ArrayList();
			}
			extraList.add(extra);
		}
	}
	
	/**
	 * Non-positive capacities are ignored; otherwise the list is created at that size or grown to
	 * hold it.
	 */
	public void reserveExtra(int cap){
		if(cap > 0){
			if(extraList == null){
				extraList = new ArrayList(cap);
			}else{
				extraList.ensureCapacity(cap);
			}
		}
	}
	
	public void addAllExtras(List list){
		if(list != null){
			if(extraList == null){
				extraList = new ArrayList(list.size());
			}
			extraList.addAll(list);
		}
	}
	
	// table key used to look up localized texts for this cache category
	private String getCacheKey(){
		// Categories 1, 2 and 3 map to their own tables; any other category leaves the key as
		// initialized.
		String key = "";
		if(getCacheCategory() == 1){
			key = "cache1";
		}else if(getCacheCategory() == 2){
			key = "cache2";
		}else if(getCacheCategory() == 3){
			key = "syscache";
		}
		return key;
	}

	public String getDescription() {
		if (description != null && this.sourceId != -1 && descResolved == false) {
			String k = getCacheKey();
			// The trimmed text is passed to the query and the result replaces description, so if
			// the lookup yields null, every later call returns null too.
			String cache_desc = CacheQueryManager.getInstance().queryText(k,
					"desc", sourceId, description.trim()
					,null);
			description = cache_desc;
			setDescription(description);
			descResolved = true;
		}
		return description;
	}

	public void setAlertInfo(String alertInfo) {
		this.alertInfo = alertInfo;
	}

	public String getAlertInfo() {
		if (alertInfo != null && this.sourceId != -1 && alertResolved == false){
			String k = getCacheKey();
			String cache_alert_info = CacheQueryManager.getInstance()
					.queryText(k, "alertinfo", sourceId,
							alertInfo.trim(), null);
			alertResolved = true;
			setAlertInfo(cache_alert_info);
		}
		return alertInfo;
	}

	// 判断是否有警告信息
	public boolean hasAlertInfo() {
		// Reads the field directly, so it reports the raw alert text if getAlertInfo has not
		// resolved it yet.
		return !TextUtils.isEmpty(alertInfo);
	}

	private String label;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public int getFileCount() {
		return fileCount;
	}

	@Override
	public long getSize() {
		return super.getSize();
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}


	public ApplicationInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(ApplicationInfo info) {
		this.appInfo = info;
	}

	public int getItemCount(){
		return itemCount;
	}
	
	public void setItemCount(int count){
		this.itemCount = count;
	}

	public String getPackageName() {
		return appInfo == null ? null : appInfo.packageName;
	}

	public AppCacheJunkInfo() {
		// Every cache entry is of kind KIND_ONE.
		super(KIND_ONE);
	}

	public String getItemName() {
		if (itemName != null && this.sourceId != -1 && nameResolved == false) {
			String k = getCacheKey();

			// Unlike description and alert info, the name is passed untrimmed.
			String cache_item_name = CacheQueryManager.getInstance().queryText(k,
					"itemname", sourceId, itemName
					,null);
			setItemName(cache_item_name);;
			nameResolved = true;
		}
		return itemName;
	}
	
	@Override
	public String getTitle(){
		return getItemName();
	}

	public void setItemName(String cachefolder) {
		this.itemName = cachefolder;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCategories(int cacheCategory, int subCategory) {
		this.cacheCategory = cacheCategory;
		this.subCategory = subCategory;
	}

	public int getCacheCategory() {
		return cacheCategory;
	}

	public int getSubCategory() {
		return subCategory;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	@Override
	public int compareItem(JunkInfoBase another) {
		// another must be an AppCacheJunkInfo, since it is cast without a check. Entries with zero
		// files sort before all others. Among the rest, the arguments to Long.compare are swapped
		// so the larger size comes first: this at 10 and another at 20 gives Long.compare(20, 10)
		// = 1, which places this after.
		if(another == null)
			return 0;
		if(this.getFileCount() == 0)
			return ((AppCacheJunkInfo)another).getFileCount() == 0 ? 0 : -1;
		else if(((AppCacheJunkInfo)another).getFileCount() == 0)
			return 1;
		else
		   return Long.compare(((AppCacheJunkInfo)another).size, this.size);
	}
	
	public boolean isScanned(){
		return scanned;
	}
	
	public void markScanned(){
		scanned = true;
	}
	
};
