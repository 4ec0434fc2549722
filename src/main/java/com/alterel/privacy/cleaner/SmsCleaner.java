/*
 * Reads every message from the SMS content provider, newest first, and groups the messages per
 * thread. Each group is then named through an AddressResolver, and visibleKeys is built for the
 * current show type. The UI moves through groups with the current group id and marks selections.
 * deleteChecked, run by the SmsCleanTask that startCleanTask creates, then removes either the
 * checked messages of the open group or whole checked visible conversations. cancelled stops both
 * the load loop and the delete loop.
 */
package com.alterel.privacy.cleaner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alterel.logging.AppLog;
import com.alterel.logging.base.check.ContactProvider;
import com.alterel.logging.feature.FeatureSwitch;
import com.alterel.logging.base.check.RegionChecker;
import com.alterel.config.CleanConfigPrefs;
import com.alterel.privacy.cleaner.mode.AbstractCleaner;
import com.alterel.privacy.scanitem.BasePrivacyInfo;
import com.alterel.privacy.scanitem.SmsInfo;
import com.alterel.scan.callback.AddressResolver;
import com.alterel.scan.callback.CleanProgressListener;
import com.drarivik.cleaner.bean.SmsGroup;
import com.drarivik.cleaner.bean.SmsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups messages from the SMS provider by their thread (conversation) id, keeps the group keys
 * in first-seen order plus a filtered visible list, and deletes single messages or whole
 * conversations.
 */
public class SmsCleaner extends AbstractCleaner {
	/**
	 * Filters groups by their resolved number: all groups, those with a non-empty number, or those
	 * whose number is empty.
	 */
	public enum SMS_GROUP_SHOW_TYPE { 
		SHOW_TYPE_ALL,
		SHOW_TYPE_CONTACTS,
		SHOW_TYPE_UNKNOWN,
	}

	Context                     context = null;
	private Map                smsGroups = null;           //群组集合
	private List               groupKeys = null;           //全部群组序号
	private List               visibleKeys = null;         //显示群组序号
	/**
	 * Key of the group open in detail view; -1 means none is open.
	 */
	private int                currentGroupId = -1;
	
	SmsCleanTask               cleanTask = null;
	/**
	 * Checked between rows in loadSmsFromProvider and between deletions in deleteChecked; scan and
	 * startCleanTask reset it first.
	 */
	volatile boolean           cancelled = false;
	/**
	 * Guards the check-and-create of cleanTask in startCleanTask.
	 */
	Object                     lock = new Object();
	
	SMS_GROUP_SHOW_TYPE        showType = SMS_GROUP_SHOW_TYPE.SHOW_TYPE_ALL;
	
	public SmsCleaner(Context context) {
    	super(CLEANER_TYPE.SMS_CLEANER);
		this.context = context;
		this.smsGroups = new HashMap();
    	this.groupKeys = new ArrayList();
    	this.visibleKeys = new ArrayList();
	}
	
    @Override
    public int getTotalSize() { 
    	return 0;
    }
    
    @Override
    public int getScannedCount() { 
    	return 1;
    }
    
    @Override
    public int getSelectedSize() {
    	return 0;
    }
    
    /**
     * Sums messages over all groups, hidden ones included.
     */
    @Override
    public int getItemCount() { 
    	int count = 0;
    	for(int i=0; i<groupKeys.size(); i++) {
    		SmsGroup group = (SmsGroup)smsGroups.get(groupKeys.get(i));
    		if (group != null) {
    			count += group.getItemCount();
    		}
    	}
    	return count;
    }
    
    @Override
    public int getCleanedSize() { 
    	return 0;
    }
    
    @Override
    public void stopScan() {
    	cancelled = true;
    }
    
	@Override
	protected void clean() {
		
	}

	@Override
	public void scan() {
		cancelled = false;
		if (listener != null) {
			listener.onScanStart(getCleanerType());
		}
		// Outside the CN build no messages are read. A single SmsInfo without a message count is
		// reported; when FeatureSwitch is on, this happens only if ContactProvider.query(null) is
		// non-null. The scan then finishes. With no listener, nothing is reported at all.
		if (!RegionChecker.isCnVersion()) {
			AppLog.log("GetSms-is not cn version,pass ");
			if (listener != null) {
				SmsInfo info = new SmsInfo(context);
				if (FeatureSwitch.isEnabled()) {
					if (null != ContactProvider.query(null)) {
						listener.onItemFound(AbstractCleaner.CLEANER_TYPE.SMS_CLEANER, info);
					}
				} else {
					listener.onItemFound(AbstractCleaner.CLEANER_TYPE.SMS_CLEANER, info);
				}
				listener.onScanFinish(getCleanerType());
			}
			return;
		}
		loadSmsFromProvider(new SmsNameResolver(this));
	}
	
	/**
	 * 拉取短信数据
	 * @param addrResolver
	 */
	public void loadSmsFromProvider(AddressResolver addrResolver) {
    	clearAll(); //先重置所有信息
    	ContentResolver resolver = context.getContentResolver();
    	// A missing resolver returns with the groups already cleared and without calling
    	// onScanFinish.
    	if(resolver==null) {
    		return;
    	}
	    String[] projection = new String[] {"_id", "thread_id", "address",  
	        "body", "date", "type"};
	    Uri uri = Uri.parse("content://sms/");

	    int count = 0;
	    int non_address_count = 0;
	    Cursor cursor = null;
	    int idIndex    = -1;
	    int threadIdIndex = -1;
	    int addressIndex = -1;
	    int bodyIndex  = -1;
	    int dateIndex  = -1;
	    int typeIndex  = -1;
		SimpleDateFormat simpleDateFormat = null;
		
	    try {
		    // Sorted newest first, so groupKeys ends up ordered by each thread's latest message.
		    cursor = resolver.query(uri, projection, null, null, "date desc");   
		    if(cursor!=null && cursor.moveToFirst()) {
		    	AppLog.log("GetSMS-query-count-" + Integer.toString(cursor.getCount()));
		    	idIndex = cursor.getColumnIndex("_id");
		    	threadIdIndex = cursor.getColumnIndex("thread_id");
			    addressIndex = cursor.getColumnIndex("address");  
			    bodyIndex    = cursor.getColumnIndex("body");
			    dateIndex    = cursor.getColumnIndex("date");
			    typeIndex    = cursor.getColumnIndex("type");
			    
		    	// One summary item carrying the total row count is reported before any single
		    	// message.
		    	SmsInfo info = new SmsInfo(context);
		    	info.setCount(cursor.getCount());
		    	if (listener != null) {
		    		listener.onItemFound(CLEANER_TYPE.SMS_CLEANER, info);
		    	}
			    do {  
			    	SmsItem item = new SmsItem(BasePrivacyInfo.INFO_TYPE.SMS_INFO);
			    	item.setId(cursor.getInt(idIndex));
			    	item.setThreadId(cursor.getInt(threadIdIndex));
			        if (cursor.getString(addressIndex) != null)
			        	item.setAddress(cursor.getString(addressIndex));
			        if (cursor.getString(bodyIndex)   != null)
			        	item.setBody(cursor.getString(bodyIndex));		        
			        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			        // The date column is epoch milliseconds stored as text; for example, 0 formats
			        // as 1970-01-01 00:00:00 in UTC. A non-numeric value throws and ends the loop
			        // through the catch below.
			        item.setDate(simpleDateFormat.format(new Date(Long.parseLong(cursor.getString(dateIndex)))));
			        item.setType(cursor.getInt(typeIndex));
			        
			        // Checked after the row is read, so the row seen at cancellation is neither
			        // grouped nor reported.
			        if (cancelled) { //已标记取消扫描
			        	break;
			        }
			        
			        //放入对应群组
			        addItem(item);
			        
			        if (listener != null) {
			        	listener.onItemFound(CLEANER_TYPE.SMS_CLEANER, item);
			        }
			        
			    } while(cursor.moveToNext()); 
		    } else {
		    	AppLog.log("GetSMS-query-count-" + Integer.toString(0));
		    }
		    
		 } catch(Exception e) {
			// A failure keeps the groups built so far; naming, the visible list and onScanFinish
			// still run.
			e.printStackTrace();
			AppLog.log("GetSMS-error-" + e.getMessage());
		 } finally {
			 if (cursor != null) {
				 try {
					 cursor.close();
				 } catch (Exception e) {
				     e.printStackTrace();
				 } catch (Error e) {
				     e.printStackTrace();
				 }
			 }
		 }
	    
	    //获取所有群组名称
		String groupName = null;
	    for(int i = 0; i<groupKeys.size(); i++) {
	    	SmsGroup group = getGroup((Integer)groupKeys.get(i));
	    	// If the resolver returns null, the group's number is left unchanged. An empty result
	    	// counts the group's messages as having no known name.
	    	groupName = addrResolver.resolve(group.getName(), true); //获取名字
	    	if(groupName!=null) {
	    		if (TextUtils.isEmpty(groupName)) {
	    			non_address_count += group.getItemCount();
	    		} else {
	    			count += group.getItemCount();
	    		}
	    		//设置地址
	    		group.setNumber(groupName);
	    	}
	    }
	    
	    // Shows the groups of the current show type, which setShowType rebuilds for a type it
	    // was not set to.
	    SMS_GROUP_SHOW_TYPE type = showType;
	    showType = null;
	    setShowType(type);
	    
	    //扫描完成，回调
	    if (listener != null) {
    		listener.onScanFinish(getCleanerType());
    	}
	    
	    AppLog.log("GetSMS-Completed");
	    return;
	}
	
	/**
	 * 清空所有堆栈
	 */
	public void clearAll() {
		this.smsGroups.clear();
		this.groupKeys.clear();
		this.visibleKeys.clear();
	}
	
	public void setCurrentGroupId(int groupId) {
		this.currentGroupId = groupId;
	}
	
	public void resetCurrentGroupId() {
		this.currentGroupId = -1;
	}
	
	public int  getCurrentGroupId() {
		return this.currentGroupId;
	}
	
	/**
	 * The first item with a given key creates the group and appends the key to groupKeys, so keys
	 * are unique and in first-seen order. The key is the thread id; the group is named by the
	 * address, and an empty name is filled from the first later item with a non-empty address.
	 */
	private void addItem(SmsItem item) {
		SmsGroup group = null;
	    //放入对应群组
	    if(smsGroups.containsKey(item.getThreadId())) {
	    	group = (SmsGroup)smsGroups.get(item.getThreadId());
	    	group.addItem(item);
	    	if(group.getName().equals("")&&!item.getAddress().equals("")) {
	    		group.setName(item.getAddress());
	    	}
	    } else {
	    	group = new SmsGroup(context);
	    	group.addItem(item);
	    	group.setName(item.getAddress());
	    	group.setGroupId(item.getThreadId());
	    	smsGroups.put(item.getThreadId(), group);
	    	groupKeys.add(item.getThreadId());
	    }
	}
	
	/**
	 * Touches only the in-memory open group, never the provider.
	 */
	public void removeFromCurrentGroup(int msgId) {
		SmsGroup group = getCurrentGroup();
		if(group!=null) {
			group.removeItemById(msgId);
		}
	}
	
	/**
	 * Deletes the message from the provider by id and then drops it from the open group only.
	 */
	public void deleteSms(int msgId) {
	    Uri uri = Uri.parse("content://sms/" + msgId);
	    context.getContentResolver().delete(uri, null, null);
	    removeFromCurrentGroup(msgId);
	}
	
	/**
	 * Removes the first match from visibleKeys and from groupKeys, and removes the group from
	 * smsGroups; -1 does nothing. The provider is not touched.
	 */
	public void removeGroup(Integer idx) {
		if(-1!=idx) {
			for(int i = 0; i < this.visibleKeys.size(); i++) {
				if(idx.equals(this.visibleKeys.get(i))) {
					this.visibleKeys.remove(i);
					break;
				}
			}
			for(int i=0; i<this.groupKeys.size(); i++) {
				if(idx.equals(this.groupKeys.get(i))) {
					this.groupKeys.remove(i);
					break;
				}
			}
			if(smsGroups.containsKey(idx)) {
				SmsGroup group = (SmsGroup)smsGroups.remove(idx);
				group.getItemCount();
			}
		}
	}
	
	/**
	 * Rebuilds visibleKeys in groupKeys order only when the type changes, and returns whether it
	 * rebuilt. Example: for a group with a resolved name and one with an empty number,
	 * SHOW_TYPE_CONTACTS shows the first and SHOW_TYPE_UNKNOWN shows the second.
	 */
	public boolean setShowType(SMS_GROUP_SHOW_TYPE type) {
		if(showType!=type) {
			this.showType = type;
			this.visibleKeys.clear();
			switch(showType) {
			case SHOW_TYPE_ALL:
				visibleKeys.addAll(groupKeys);
				break;
			case SHOW_TYPE_CONTACTS:
				for (int i = 0; i < groupKeys.size(); i++) {
					SmsGroup group = (SmsGroup)smsGroups.get(groupKeys.get(i));
					if (!group.getNumber().equals("")) {
						visibleKeys.add(groupKeys.get(i));
					}
				}
				break;
			case SHOW_TYPE_UNKNOWN:
				for (int i = 0; i < groupKeys.size(); i++) {
					SmsGroup group = (SmsGroup)smsGroups.get(groupKeys.get(i));
					if (group.getNumber().equals("")) {
						visibleKeys.add(groupKeys.get(i));
					}
				}
				break;
			}
			return true;
		}
		return false;
	}
	
	public SMS_GROUP_SHOW_TYPE getShowType() {
		return this.showType;
	}
	
	public String getCurrentGroupTitle() {
		SmsGroup group = getCurrentGroup();
		return group == null ? "" : group.getDisplayTitle();
	}
	
	/**
	 * Returns null when currentGroupId is -1 or no group has that key.
	 */
	public SmsGroup getCurrentGroup() {
		return ((SmsGroup)this.smsGroups.get(currentGroupId));
	}
	
	/**
	 * Collects selected groups among the visible ones only, so hidden selected groups are left out
	 * of whole-conversation deletes.
	 */
	private List getCheckedIds() {
		List listChecked = new ArrayList();
		for (int i = 0; i < visibleKeys.size(); i++) {
			Integer key = (Integer)visibleKeys.get(i);
			SmsGroup group = (SmsGroup)smsGroups.get(key);
			if (group.isSelected()) {
				listChecked.add(key);
			}
		}
		return listChecked;
	}
	
	/**
	 * Sums messages over visible groups only, unlike getItemCount.
	 */
	public int getVisibleMessageCount() {
		int count = 0;
		for (int i = 0; i < visibleKeys.size(); i++) {
			SmsGroup group = (SmsGroup)smsGroups.get(visibleKeys.get(i));
			count += group.getItemCount();
		}
		return count;
	}
	
	public int getGroupCount() {
		return groupKeys.size();
	}
	
	public int getVisibleGroupCount() {
		return visibleKeys.size();
	}
	
	public SmsGroup getGroup(int groupId) {
		return (SmsGroup)smsGroups.get(groupId);
	}
	
	/**
	 * The position indexes visibleKeys; out of range returns null.
	 */
	public SmsGroup getVisibleGroup(int position) {
		if (position >= visibleKeys.size() || position < 0) {
			return null;
		} else {
			return (SmsGroup)smsGroups.get(visibleKeys.get(position));
		}
	}
	
	/**
	 * Covers every group, hidden ones too, unlike setVisibleChecked.
	 */
	public void setAllChecked(boolean checked) {
		for (int i = 0; i < groupKeys.size(); i++) {
			SmsGroup group = (SmsGroup)smsGroups.get(groupKeys.get(i));
			group.setSelected(checked);
		}
	}
	
	public void setVisibleChecked(boolean checked) {
		for (int i = 0; i < visibleKeys.size(); i++) {
			SmsGroup group = (SmsGroup)smsGroups.get(visibleKeys.get(i));
			group.setSelected(checked);
		}
	}
	
	/**
	 * Looks only at visible groups, and returns true when none are visible.
	 */
	public boolean isAllChecked() {
		for (int i = 0; i < visibleKeys.size(); i++) {
			SmsGroup group = (SmsGroup)smsGroups.get(visibleKeys.get(i));
			if (!group.isSelected()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks or unchecks every message of the open group; does nothing when no group is open.
	 */
	public void setCurrentChecked(boolean checked) {
		SmsGroup group = getCurrentGroup();
		if (group != null) {
			group.setAllChecked(checked);
		}
	}
	
	/**
	 * The context argument is not used; CleanConfigPrefs is initialised from the cleaner's own
	 * context.
	 */
	public void scan(Context context, boolean wholeConversations, CleanProgressListener listener) {
		CleanConfigPrefs.init(this.context);
		startCleanTask(wholeConversations, listener);
	}
	
	private void startCleanTask(boolean wholeConversations, CleanProgressListener listener) {
		// At most one SmsCleanTask per cleaner: once cleanTask is set, later calls start nothing.
		synchronized(lock) {
			if (this.cleanTask == null) {
				// Reset before the task starts, so a cancel left over from an earlier run does not
				// stop this one and a cancel made once this one is started is kept.
				this.cancelled = false;
				this.cleanTask = new SmsCleanTask(this, wholeConversations, listener);
				this.cleanTask.start();
			}
		}
	}
	
	/**
	 * Only sets the flag. deleteChecked sees it before its next deletion and returns without
	 * writing its closing log line.
	 */
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * Counts are split by whether the group's resolved number is empty, for the closing log line
	 * only. The in-memory groups are left unchanged.
	 */
	final void deleteChecked(boolean wholeConversations, CleanProgressListener listener) {
		int non_delete_mark_count = 0;
		int delete_mark_count = 0;
		if (!wholeConversations) {
			SmsGroup group = getCurrentGroup();
			if (group == null) {
				return;
			}
			
			// Single-message mode: the checked message ids of the open group are reported one by
			// one as onDelete(id, 1) and deleted through the provider by message id.
			List checkedIds = group.getCheckedIds();
			int checked_count = checkedIds.size();
			listener.onStart(checked_count);
			
			if(TextUtils.isEmpty(group.getNumber())) {
				non_delete_mark_count += checked_count;
			} else {
				delete_mark_count += checked_count;
			}
			
			for (int i = 0; i < checked_count; i++) {
				if (cancelled) {
					return;
				}
				int itemId = ((Integer) checkedIds.get(i)).intValue();
				listener.onDelete(itemId, 1);
				//删除消息
				Uri uri = Uri.parse("content://sms/" + itemId);
				context.getContentResolver().delete(uri, null, null);
				AppLog.log("delete sms:" + Integer.toString(itemId));
			}
		} else {
			// Conversation mode: onStart gets the total message count. Example: checked groups of
			// 3 and 5 messages give onStart(8), then onDelete(thread, 3) and onDelete(thread, 5),
			// each deleting the whole thread through the conversations URI.
			List checkedIds = getCheckedIds();
			int checked_count = checkedIds.size();
			
			//计算要清理的短信数量
			int checked_item_count = 0;
			for (Integer idx : (List<Integer>)checkedIds) {
				SmsGroup group = getGroup(idx.intValue());
				if (group != null) {
					checked_item_count += group.getItemCount();
				}
			}
			listener.onStart(checked_item_count);
			
			for (int i = 0; i < checked_count; i++) {
				if (cancelled) {
					return;
				}
				SmsGroup group = getGroup(((Integer) checkedIds.get(i)).intValue());
				
				if (group == null) {
					continue;
				}
				
				int item_count = group.getItemCount();
				if(TextUtils.isEmpty(group.getNumber())) {
					non_delete_mark_count += item_count;
				} else {
					delete_mark_count += item_count;
				}
				
				int itemId = group.getGroupId();
				
				//删除消息
				listener.onDelete(itemId, item_count);
				Uri uri = Uri.parse("content://sms/conversations/" + itemId);
				// A failed conversation delete only prints its stack trace, and the loop moves on
				// to the next group.
				try {
					context.getContentResolver().delete(uri, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		AppLog.log("delete sms:&nonmarkclean=" + Integer.toString(non_delete_mark_count)
						+ "&martclean=" + Integer.toString(delete_mark_count));
	}
}
