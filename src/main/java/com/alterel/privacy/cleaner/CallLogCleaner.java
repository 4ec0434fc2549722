/*
 * Reads the device call log through the content resolver, groups its rows by phone number, lets a
 * UI filter and select those groups, and deletes the selected numbers' calls. readCallLog fills
 * groupMap and allNumbers, then rebuilds visibleNumbers from the current show type, so the
 * index-based getters and selection methods see nothing until a read has run. scan(Context,
 * listener) starts at most one CallLogCleanTask while cleanTask is set, and deleteChecked removes
 * selected rows while reporting to a CleanProgressListener. The volatile cancelled flag is shared
 * by reading and deleting: cancel() and stopScan() set it, and both scan paths clear it.
 */
package com.alterel.privacy.cleaner;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.text.TextUtils;

import com.alterel.logging.AppLog;
import com.alterel.logging.base.check.RegionChecker;
import com.alterel.privacy.cleaner.mode.AbstractCleaner;
import com.alterel.privacy.scanitem.BasePrivacyInfo.INFO_TYPE;
import com.alterel.privacy.scanitem.CallLogInfo;
import com.alterel.scan.callback.AddressResolver;
import com.alterel.scan.callback.CleanProgressListener;
import com.drarivik.cleaner.bean.CallLogGroup;
import com.drarivik.cleaner.bean.CallLogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Clean call logs
 */
public class CallLogCleaner extends AbstractCleaner {

	/**
	 * SHOW_TYPE_CONTACTS keeps groups whose getNumber() is non-empty, SHOW_TYPE_UNKNOWN keeps the
	 * rest, and SHOW_TYPE_ALL keeps every group.
	 */
	public static enum CALL_LOG_SHOW_TYPE {
		SHOW_TYPE_ALL, SHOW_TYPE_CONTACTS, SHOW_TYPE_UNKNOWN
	}

	// all calllog items
	private Map groupMap;
	/**
	 * Each groupMap key is added here once, on first sight, in the query's date-descending order,
	 * so the number of the newest call comes first; visibleNumbers is the subset picked by
	 * showType and is what the index-based getters read.
	 */
	private List allNumbers = null;// list of valid numbers
	private List visibleNumbers = null;// list of numbers to show
	CallLogCleanTask cleanTask = null;
	volatile boolean cancelled = false;
	Object lock = new Object();
	CALL_LOG_SHOW_TYPE showType = CALL_LOG_SHOW_TYPE.SHOW_TYPE_ALL;
	Context context;

	public CallLogCleaner(Context context) {
		super(AbstractCleaner.CLEANER_TYPE.CALLLOG_CLEANER);
		this.context = context;
		groupMap = new HashMap();
		allNumbers = new ArrayList();
		visibleNumbers = new ArrayList();
	}

	/**
	 * Groups by item.getName(), which readCallLog fills from the NUMBER column. A new group takes
	 * the item's fields crosswise: the date string into name, the time into location, the cached
	 * name into number and the phone number into label. Later items only join the group, and they
	 * can fill an empty number. Example: a first row with no cached name and a second with "Ann"
	 * for the same number leave the group's number as "Ann".
	 */
	private void addItem(CallLogItem item) {
		if (groupMap.containsKey(item.getName())) {// if the number exists in
			// group

			CallLogGroup group = (CallLogGroup) groupMap
					.get(item.getName());
			group.addItem(item);
			if (group.getNumber().equals("")  && !item.getNumber().equals("")) {
				// if the currently group name is empty, but the new item name
				// has value
				group.setNumber(item.getNumber());
			}

		} else {
			CallLogGroup group = new CallLogGroup();
			group.addItem(item);
			group.setName(item.getLocation());
			group.setLocation(item.getLabel());
			group.setNumber(item.getNumber());
			group.setLabel(item.getName());
			groupMap.put(item.getName(), group);

			allNumbers.add(item.getName());
		}
	}

	/**
	 * Returns null for an index outside visibleNumbers, for example -1 or size().
	 */
	public CallLogGroup getGroupAt(int index) {
		if (index < visibleNumbers.size() && index >= 0) {
			return (CallLogGroup) groupMap.get(visibleNumbers.get(index));
		} else {
			return null;
		}
	}

	/**
	 * get the number of all visible items
	 */
	public int getTotalCount() {
		// Sums item counts over visible groups only, while getItemCount sums over all groups.
		int count = 0;
		for (int i = 0; i < visibleNumbers.size(); i++) {
			CallLogGroup group = (CallLogGroup) groupMap
					.get(visibleNumbers.get(i));
			count += group.getItemCount();
		}

		return count;
	}

	/**
	 * Counts all groups, whatever the show type.
	 */
	public int getGroupCount() {
		return allNumbers.size();
	}

	/**
	 * get the number of visible groups
	 */
	public int getVisibleGroupCount() {
		return visibleNumbers.size();
	}

	/**
	 * remove a group
	 * 
	 * @param number
	 */
	public void removeNumber(String number) {
		// Each key appears at most once in each list because addItem appends only for a new key,
		// so stopping at the first match removes it fully.
		for (int i = 0; i < visibleNumbers.size(); i++) {
			if (number.equals(visibleNumbers.get(i))) {
				visibleNumbers.remove(i);

				break;
			}
		}

		for (int i = 0; i < allNumbers.size(); i++) {
			if (number.equals(allNumbers.get(i))) {
				allNumbers.remove(i);

				break;
			}
		}
		if (groupMap.containsKey(number)) {
			groupMap.remove(number);
		}
	}

	/**
	 * set the show type of call logs
	 * 
	 * @param type
	 * @return if set type successfully
	 */
	public boolean setShowType(CALL_LOG_SHOW_TYPE type) {
		// Returns false and leaves visibleNumbers as it is when type equals the current one;
		// readCallLog sets showType to null first so that this call always rebuilds.
		boolean result = false;
		if (showType != type) {
			showType = type;

			visibleNumbers.clear();
			switch (type) {
			case SHOW_TYPE_ALL: {

				visibleNumbers.addAll(allNumbers);
				break;
			}
			case SHOW_TYPE_CONTACTS: {

				for (int i = 0; i < allNumbers.size(); i++) {
					CallLogGroup group = (CallLogGroup) groupMap
							.get(allNumbers.get(i));
					// getNumber() here holds the cached contact name, or a name filled in by
					// readCallLog's resolver step.
					if (!group.getNumber().equals("")) {// if has a name
						visibleNumbers.add(allNumbers.get(i));
					}
				}

				break;
			}

			case SHOW_TYPE_UNKNOWN: {
				for (int i = 0; i < allNumbers.size(); i++) {
					CallLogGroup group = (CallLogGroup) groupMap
							.get(allNumbers.get(i));
					if (group.getNumber().equals("")) {// if has no name
						visibleNumbers.add(allNumbers.get(i));
					}
				}
				break;
			}
			default:
				break;
			}
			result = true;
		}

		return result;
	}

	public CALL_LOG_SHOW_TYPE getShowType() {
		return showType;
	}

	/**
	 * Deletes every call row whose number column equals num, then drops the group from both lists
	 * and the map even when the delete threw.
	 */
	public void deleteCallsByNumber(String num) {

		try {
            if (!TextUtils.isEmpty(num)) {
                // Only the length of the number is logged.
                AppLog.log("clean group call log:"+Integer.toString(num.length()));
            }
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					"number=?", new String[] { num });
		} catch (Exception e) {
			AppLog.log(e.getLocalizedMessage());
			e.printStackTrace();
		}
		removeNumber(num);
	}

	/**
	 * Order follows the HashMap key set, not allNumbers, so deletion order is not the display
	 * order.
	 */
	private List getSelectedNumbers() {

		List selectedNumbers = new ArrayList();
		Set numbers = groupMap.keySet();
		Iterator iterator = numbers.iterator();
		while (iterator.hasNext()) {
			String number = (String) iterator.next();
			CallLogGroup group = (CallLogGroup) groupMap.get(number);

			if (group.isSelected()) {
				selectedNumbers.add(number);
			}
		}

		return selectedNumbers;
	}

	private CallLogGroup getGroupByNumber(String number) {
		return (CallLogGroup) groupMap.get(number);
	}

	/**
	 * Set select flag to all groups
	 * 
	 * @param isCheck
	 */
	public void selectAll(boolean isCheck) {
		// Touches every group, including ones the current show type hides; selectVisible limits
		// this to visibleNumbers.
		for (int i = 0; i < allNumbers.size(); i++) {
			CallLogGroup group = (CallLogGroup) groupMap.get(allNumbers.get(i));
			group.setSelected(isCheck);
		}
	}

	/**
	 * Set select flag to all visible groups
	 * 
	 * @param isCheck
	 */
	public void selectVisible(boolean isCheck) {
		for (int i = 0; i < visibleNumbers.size(); i++) {
			CallLogGroup group = (CallLogGroup) groupMap
					.get(visibleNumbers.get(i));
			group.setSelected(isCheck);
		}
	}

	public boolean isAllSelected() {
		boolean result = true;
		// Returns true when visibleNumbers is empty.
		for (int i = 0; i < visibleNumbers.size(); i++) {
			CallLogGroup group = (CallLogGroup) groupMap
					.get(visibleNumbers.get(i));
			if (!group.isSelected()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Start the background task with the given progress listener
	 * 
	 * @param context
	 * @param listener
	 */
	public void scan(Context context, CleanProgressListener listener) {
		startCleanTask(listener);
	}

	private void startCleanTask(CleanProgressListener listener) {
		synchronized (lock) {
			// While cleanTask is set, further calls start nothing.
			if (cleanTask == null) {
				// Reset before the task starts, so a cancel left over from an earlier run does not
				// stop this one and a cancel made once this one is started is kept.
				cancelled = false;
				cleanTask = new CallLogCleanTask(this, listener);
				cleanTask.start();
			}
		}
	}

	/**
	 * First sums the item counts of the selected groups for onCleanStart, then deletes each
	 * number's rows in turn, calling onCleanProgress before each delete. A cancel seen between
	 * numbers returns without onCleanFinish, and a failed delete is logged while the loop goes on.
	 * Groups are not removed from the lists here.
	 */
	void deleteChecked(CleanProgressListener listener) {
		int totalCount = 0;
		List numbers = getSelectedNumbers();

		for (String number : (List<String>) numbers) {
			CallLogGroup group = getGroupByNumber(number);
			if (group != null)
				totalCount += group.getItemCount();
		}

		listener.onCleanStart(totalCount);

		int size = numbers.size();
		for (int i = 0; i < size; i++) {
			String number = (String) numbers.get(i);
			if (cancelled) {
				return;
			}

			int count = getGroupByNumber(number).getItemCount();

			listener.onCleanProgress(number, count);

			try {

                if (!TextUtils.isEmpty(number)) {
                    AppLog.log("clean call log:"+Integer.toString(number.length()));
                }
				context.getContentResolver().delete(
						CallLog.Calls.CONTENT_URI, "number=?",
						new String[] { number });
			} catch (Exception e) {
				AppLog.log(e.getLocalizedMessage());
				e.printStackTrace();
			}

		}
		listener.onCleanFinish();
	}

	public void readCallLog(AddressResolver nameResolver) {
		// Clearing all three containers keeps a repeated read from merging with the previous one.
		groupMap.clear();
		allNumbers.clear();
		visibleNumbers.clear();

		Cursor cur = null;
		try {
			String allCallLog[] = new String[] {
					BaseColumns._ID, CallLog.Calls.CACHED_NAME,
					CallLog.Calls.NUMBER, CallLog.Calls.DATE,
					CallLog.Calls.TYPE, CallLog.Calls.DURATION };

			Uri allCalls = Uri.parse("content://call_log/calls");
			ContentResolver resolver = context.getContentResolver();
			// On the brand matched here, a probe query for a logtype column decides whether rows
			// with logtype 300 are excluded; if that query throws or returns no rows, no selection
			// is applied.
			boolean isSamsung = false;
			Cursor csr = null;
			if(!Build.BRAND.toLowerCase().contains("samsung")){
				isSamsung = false;
				csr = null;
			}else{
				try{
					csr = resolver.query(allCalls, new String[]{"logtype"}, null, null, null);
					if(csr!=null && csr.getCount()>0){
						isSamsung = true;
					}
					AppLog.log("GetCallLog-isSamsung-"+(isSamsung?"true":"false"));
				}catch(Exception e){
					AppLog.log("GetCallLog-error "+e.getMessage());
				}finally {
					if(csr!=null){
						try {
							csr.close();
						}catch (Exception e){
							e.printStackTrace();
							AppLog.log("GetCallLog-error "+e.getMessage());
						} catch (Error e) {
							e.printStackTrace();
							AppLog.log("GetCallLog-error "+e.getMessage());
						}
					}
					csr =null;
				}
			}
			String selection = isSamsung? "logtype != 300":null;
			cur = resolver.query(allCalls, allCallLog, selection,  null,
					"date desc");

			// When moveToFirst fails the log is empty: no CallLogInfo is sent, yet name
			// resolution, the show-type rebuild and onScanFinish still run.
			if (cur != null && cur.moveToFirst() == true) {

				String phoneNumber;
				String time;

				int count = cur.getCount();

				AppLog.log("GetCallLog-query-count-"+Integer.toString(count));

				CallLogItem item;
				// A CallLogInfo carrying the total row count goes to the listener before any row
				// item.
				CallLogInfo info = new CallLogInfo(context);

				info.setCount(count);

				if (listener != null)
					listener.onItemFound(getCleanerType(), info);

				do {
					item = new CallLogItem(INFO_TYPE.CALL_LOG_INFO);

					// Indexes follow allCallLog: 1 cached name, 2 number, 3 date, 4 type, 5
					// duration.
					item.setCallType(cur.getInt(4));
					phoneNumber = cur.getString(1);
					item.setNumber(phoneNumber);
					item.setName(cur.getString(2));

					// DATE holds epoch milliseconds; the date part goes to location as yyyy-MM-dd
					// and the time to label with a leading space, for example " 14:05:09".
					Date callDate = new Date(Long.parseLong(cur.getString(3)));

					SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
					time = sfd.format(callDate);
					item.setLocation(time);

					sfd = new SimpleDateFormat(" HH:mm:ss");
					time = sfd.format(callDate);
					item.setLabel(time);

					item.setDuration(cur.getInt(5));
					
					// The cancel check comes after the row is built, so that row is neither
					// grouped nor reported; rows read before it stay, and the steps after the loop
					// still run.
					if (cancelled)
						break;

					addItem(item);

					if (listener != null) {
						listener.onItemFound(getCleanerType(), item);
					}

				} while (cur.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.log("GetCallLog-error "+e.getMessage());
		} finally {
			if(cur!=null){
				try {
					cur.close();
				}catch (Exception e){
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
			}
			cur = null;
		}

		// resolve contact names for groups that have none
		for (int i = 0; i < allNumbers.size(); i++) {
			CallLogGroup group = getGroupByNumber((String) allNumbers.get(i));
			if (group.getNumber().equals("")) {
				// getLabel() holds the phone number that addItem stored; a null result leaves
				// number empty, so the group stays under SHOW_TYPE_UNKNOWN.
				String contactName = nameResolver.resolve(group.getLabel(), true);

				if (contactName != null) {
					group.setNumber(contactName);
				}
			}
		}

		// visibleNumbers is filled here, by the current show type, and by setShowType, so it stays
		// empty until a scan finishes.
		CALL_LOG_SHOW_TYPE type = showType;
		showType = null;
		setShowType(type);
		if (listener != null) {
			listener.onScanFinish(getCleanerType());
		}
		AppLog.log("GetCallLog-completed");
	}

	
	/**
	 * Only raises the flag that readCallLog and deleteChecked poll between rows or numbers; a
	 * content resolver call already running is not interrupted.
	 */
	public void cancel() {
		this.cancelled = true;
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

	@Override
	public int getItemCount() {
		// Counts items over all groups regardless of show type, skipping groups whose key is null
		// or empty.
		int countDeleteItems = 0;
		for( int i = 0 ; i < allNumbers.size() ; i++ ) {
			String number = (String)allNumbers.get(i);
			if(!TextUtils.isEmpty(number)) {
				CallLogGroup group = (CallLogGroup)groupMap.get(number);
				if(group != null) {
					countDeleteItems += group.getItemCount();
				}
			}
		}
		return countDeleteItems;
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
	public void scan() {
		// Cleared here so that a cancel from an earlier scan does not stop this one.
		cancelled = false;
		if(listener != null) {
			listener.onScanStart(getCleanerType());
		}
		// When isCnVersion() returns false the call log is not read: the listener gets an empty
		// CallLogInfo followed by onScanFinish.
		if (!RegionChecker.isCnVersion()) {
			AppLog.log("GetCallLog-is not cn version,pass ");
			if(listener != null) {
				CallLogInfo info = new CallLogInfo(context);
				listener.onItemFound(getCleanerType(), info);
				listener.onScanFinish(getCleanerType());
			}
			return;
		}
		readCallLog(new CallLogNameResolver(this));
	}

	@Override
	protected void clean() {
	}

}
