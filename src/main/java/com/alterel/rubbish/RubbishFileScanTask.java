/*
 * Scans external storage for junk in two passes started by runWith: app leftovers (media caches
 * found through MediaStore, then residual folders matched by cloud rules) and temp files (a fixed
 * thumbnail directory plus empty folders). Bits in mScanMask choose which passes run and whether
 * sizes are measured. Findings are MediaJunkInfo items sent through listener.onProgress with
 * numeric codes. Residual matches come back from the cloud scanner through mResidualListener and
 * are staged in mMatchedItems and mUnsureItems, both guarded by the mUnsureItems monitor. They are
 * then flushed through handleResult and addResult into mScannedItems, and finishScan must run
 * after each cloud scan to drain the staging maps and drop the scanner. The empty-folder search
 * queries MediaStore, checks each candidate on disk, climbs parent levels in
 * filterAncestorFolders, and reports merged top folders from cleanSubFolders.
 */
package com.alterel.rubbish;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.cleancloud.CleanCloud;
import com.alterel.cleancloud.CloudDatabase;
import com.alterel.cleancloud.ScanResultItem;
import com.alterel.cleancloud.ScanStats;
import com.alterel.cleancloud.ScanStatsCache;
import com.alterel.common.PackageUtils;
import com.alterel.common.ResidualConfig;
import com.alterel.common.StorageUtils;
import com.alterel.config.AppConfig;
import com.alterel.filter.FilterManager;
import com.alterel.logging.JunkFolderConfig;
import com.alterel.logging.feature.FeatureSwitch;
import com.alterel.logging.path.resolve.PathResolver;
import com.alterel.logging.path.util.PathUtil;
import com.alterel.rubbish.residual.ResidualSwitch;
import com.alterel.util.CleanerDatabase;
import com.alterel.util.CustomPathFilter;
import com.alterel.util.DebugLog;
import com.alterel.util.DirContent;
import com.alterel.util.DirLister;
import com.alterel.util.FileSizeCalculator;
import com.alterel.util.FileUtil;
import com.alterel.util.IProgressCtrl;
import com.alterel.util.NameList;
import com.alterel.util.ScanTimeoutControl;
import com.alterel.util.TimedQueryHelper;
import com.drarivik.cleaner.bean.MediaJunkInfo;
import com.drarivik.cleaner.plugin.CleanerPluginManager;
import com.ixvatra.security.MoSecurityApplication;
import com.ixvatra.security.update.FileReplacer;
import com.ixvatra.security.update.StringDecoder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 垃圾文件扫描任务，扫描应用残留、临时文件和空目录.
 */
public class RubbishFileScanTask extends AbstractScanTask implements PathFilter {
	
	/**
	 * Returned by getName as the task's name.
	 */
	public static final String TAG = "RubbishFileScanTask";
	
	/**
	 * Bits of mScanMask. Each constant is a distinct bit tested with a bitwise AND, so several can
	 * be combined in one mask.
	 */
	public static final int MEASURE_SIZES = 0x0001;
	public static final int SCAN_EMPTY_FOLDERS = 0x0002;
	/**
	 * When set, filterItems walks the items that finishScan passes it. When clear, filterItems
	 * returns at once.
	 */
	public static final int FLAG_4 = 0x0004;

	public static final int SCAN_TEMP_FILES = 0x0008;
	public static final int FLAG_16 = 0x0010;
	public static final int ITEM_FOUND_ONLY = 0x0020;
	public static final int MEASURE_CHECKED = 0x0040;
	public static final int MEASURE_UNCHECKED = 0x0080;
	public static final int FLAG_256 = 0x0100;
	public static final int SECOND_STORAGE = 0x0200;
	public static final int SCAN_APP_LEFTOVERS = 0x0400;
	public static final int FLAG_2048 = 0x0800;
	public static final int FLAG_4096 = 0x1000;
	public static final int FLAG_8192 = 0x2000;
	public static final int FLAG_16384 = 1<<14;
	public static final int FLAG_32768 = 1<<15;
	public static final int SCAN_SYSTEM_THUMBNAILS = 1<<16;     //多媒体文件缓存（包括缩略图）
	
	/**
	 * Values passed to MediaJunkInfo.setJunkType. Both temp-file items and the empty-folder item
	 * use SUBTYPE_1, while residual and media items use 0.
	 */
	public static final int SUBTYPE_1 = 0x0001;
	public static final int SUBTYPE_2 = 0x0002;
	public static final int SUBTYPE_3 = 0x0003;
	public static final int SUBTYPE_4 = 0x0004;
	public static final int SUBTYPE_5 = 0x0005;
	public static final int SUBTYPE_6 = 0x0006;
	public static final int SUBTYPE_7 = 0x0007;

	/**
	 * Named codes for the first argument of listener.onProgress. Code 8 follows every path that
	 * accepts() passes, and code 9 ends the temp-file pass. The other codes used in this class are
	 * written as literal numbers.
	 */
	public static final int PROGRESS_ITEM_FOUND = 8;
    public static final int PROGRESS_ITEM_SCANNED = 9; 
    public static final int PROGRESS_ITEM_STEP = 10;   
    public static final int PROGRESS_ITEM_DONE = 11;
    public static final int PROGRESS_SCAN_END = 12;
    
    
    /**
     * -1 has every bit set, so without a setScanMask call every pass runs and every measuring bit
     * is on.
     */
    int mScanMask = -1;
    
    /**
     * A phase of the empty-folder search that takes longer than these 5000 ms is written to the
     * trace log.
     */
    private static long SLOW_TRACE_THRESHOLD_MS = 5 * 1000;
	
	public final static String CLOUD_RULE_KEY = "cc_r";

    /**
     * 30 seconds, passed to getPendingCount in finishScan, which is called inside the log message
     * there.
     */
    private final static int CLOUD_WAIT_MS = 30 * 1000;

	/**
	 * scanEmptyFolders uses this value as the PathQueue depth limit, and mScanDepth starts one
	 * below it, at 3.
	 */
	private final static int DEFAULT_SCAN_DEPTH = 4;

	/**
	 * Set to false by scanFiles. The first processCloudResults batch after that adds the scanner's
	 * statistics results to the collector once, then sets it to true.
	 */
	private boolean mPrepared;

	/**
	 * Created together with mCloudScanner in prepareCloudScan. It keeps the control, root path and
	 * storage flag of that first call until finishScan clears the scanner.
	 */
	private ResidualScanListener mResidualListener;

	FileUtil mFileUtil = FileUtil.getInstance();

	/**
	 * The custom path list used by matchesFilter, anyPathMatches and matchesRegex.
	 */
	CustomPathFilter mPathFilter = new CustomPathFilter();

	/** @see #setScanDepth(int) */
	private int mScanDepth = DEFAULT_SCAN_DEPTH - 1;

	/** 已经扫出的残留文件. */
	private List mScannedItems = new ArrayList();

	/**
	 * True only when scanResidualFiles could not load a cleaner config. scanIfEnabled skips
	 * scanFiles when it is false.
	 */
	private volatile boolean mDoScan = true;

	/**
	 * Running progress total sent with code 4. It is reset to 0 per residual scan, grows by the
	 * child count in scanFiles and by the batch size in reportFound.
	 */
	private volatile int mProgressCount = 0;

	/** @see #setSafeOnly(boolean) **/
	private boolean mSafeOnly = true;

	/**
	 * Obtained lazily in prepareCloudScan and set back to null by finishScan, so each storage root
	 * after a finishScan gets a fresh scanner.
	 */
	private CloudDatabase mCloudScanner = null;

	private ItemProvider mItemProvider = new ItemProvider(this);

	/**
	 * Collects statistics about the residual scan. The constructor gives it a NameResolver bound
	 * to this task.
	 */
	private ScanStatsCache mResultCollector = new ScanStatsCache();

	/**
	 * Both staging maps are ordered by PathLengthComparator and are only touched while holding the
	 * mUnsureItems monitor, even mMatchedItems.
	 */
	private TreeMap mMatchedItems = new TreeMap(new PathLengthComparator());

	/**
	 * Holds results that wait for a second cloud query. processCloudResults moves an entry to
	 * mMatchedItems when a later result for the same path is installed and titled, and finishScan
	 * flushes whatever is left.
	 */
	private TreeMap mUnsureItems = new TreeMap( new PathLengthComparator());

	/**
	 * handleResult drops any full path that is a key here, after it has been recorded in the
	 * collector.
	 */
	private TreeMap mIgnoredPaths = new TreeMap(new PathLengthComparator());

	/**
	 * Soft reference to the primary storage's subdirectory names from loadDirList, so the garbage
	 * collector may clear it and force a reload. It is not keyed by path: once filled, loadDirList
	 * returns it for any path.
	 */
	private SoftReference mCachedDirs = null;
    
    private long mFirstResultTime = 0;

	/**
	 * indexOfDir searches this array, so it must be non-null and sorted before that method is
	 * called.
	 */
	private String[] mSortedDirs = null;
	
    /**
     * External storage root, normalized and then resolved. filterEmptyFolder tests candidate paths
     * against it as a prefix.
     */
    final String mExternalPath;
	
	/**
	 * Computes the external root once, so filterEmptyFolder compares against a fixed prefix for
	 * the whole life of the task.
	 */
	public RubbishFileScanTask(){
	    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	    path = FileReplacer.normalizeDir(path);
	    path = PathResolver.resolve(path);
        mExternalPath = path;
		mResultCollector.setResolver(new NameResolver(this));
	}
    
    public void setScanMask(int scanMask) {
        mScanMask = scanMask;
    }
    
    public int getScanMask() {
        return mScanMask;
    }
	
	/**
	 * 设置扫描路径的深度.
	 * 
	 * @param scanDepth
	 *          扫描深度，0表示只能扫根目录.
	 */
	public void setScanDepth(int scanDepth) {
		mScanDepth = scanDepth;
	}

	/**
	 * 获得当前的扫描深度.
	 * 
	 * @return 扫描深度.
	 * @see #setScanDepth(int)
	 */
	public int getScanDepth() {
		return mScanDepth;
	}


	/**
	 * The body is empty, so calls have no effect on the scan.
	 */
	public void setReserved(boolean val) {
	}

	public void setReservedByte(byte val) {
	}

	public void reset() {
	}

	/**
	 * The value is passed to mResultCollector.setRemoteFlag by each prepareCloudScan, so it must
	 * be set before the scan starts.
	 */
	public void setSafeOnly(boolean safeOnly) {
		mSafeOnly = safeOnly;
	}

	public ScanStatsCache getResultCollector() {
		return mResultCollector;
	}
	
	/**
	 * Runs the leftover pass only when the SCAN_APP_LEFTOVERS bit is set. The empty finally adds
	 * no cleanup.
	 */
	private void scanInternAppLeftovers(ScanControl control){
	    Log.d("RubbishFileScanTask", "scanInternAppLeftOver");
	    boolean scanAppLeftOver = (mScanMask & SCAN_APP_LEFTOVERS) != 0;
        if (scanAppLeftOver) {
        	try{
        		scanAppLeftovers(control);
        	}finally{
        		
        	}
        }
	}
	
    /**
     * 临时文件
     * 
     * @param control
     *            控制扫描线程的“终止”和“暂停”操作的封装对象.
     * 
     */
    private void scanInternTempFile(ScanControl control) {
        Log.d("RubbishFileScanTask", "scanInternTempFile");
        boolean scanTempFile = (mScanMask & SCAN_TEMP_FILES) != 0;
        if (scanTempFile) {
        	DebugLog.trace("RFST","temp S.");
        	try{
        		scanTempFile(control);
        	}finally{
        	}
        	DebugLog.trace("RFST","temp E.");
        }
    }

	/** {@inheritDoc} */
	@Override
	public boolean runWith(ScanControl control){
		
		try{
			//非常规垃圾清理，包括残留，临时，目录空
			if(control != null && control.isStopped()){
				return true;
			}

			scanInternAppLeftovers(control);
			
			if(control != null && control.isStopped()){
				return true;
			}
			
			scanInternTempFile(control);
			
		}finally{
        	// The finally block always sends code 2. The second argument is 1 only when the
        	// control's state is STATE_CANCELLED, and 0 otherwise, including when control is null.
        	if(listener != null)
        		listener.onProgress(2, ((control != null && ScanControl.STATE_CANCELLED == control.getState()) ? 1 : 0), 0, null);
		}


		return true;
	}

	/**
	 * 判断路径是否满足扫描的条件.
	 * 
	 * @param path
	 *          路径.
	 * @return 满足扫描条件的路径返回true.
	 */
	@Override
	public boolean accepts(String path) {
		if (TextUtils.isEmpty(path)) {
            return false;
        }
		return true;
	}

    public void filterItems(List filterItems, ScanControl control) {
        // The mask is read before the null check. Null or empty lists return without work.
        final boolean imageMask = (mScanMask & FLAG_4) != 0;
        if (filterItems == null || filterItems.isEmpty()) return;
        if (imageMask) {
            // The cast requires a list that holds only MediaJunkInfo. finishScan passes
            // mScannedItems, which addResult fills with such items.
            for (MediaJunkInfo info : ((List<MediaJunkInfo>)filterItems)) {
                if (control != null && control.isStopped()) return;
                if (info == null) continue;
                
                List items = info.getPathList();
                // getPathList must not be null. An item with neither a path list nor a single path
                // is skipped.
                if (items.isEmpty() && info.getPath() == null) continue;
                
                for (String fname : (List<String>) info.getPathList()) {

                }
                
            }
        }
    }
    
    /**
     * Finds path among mSortedDirs starting at offset. A hit returns the index; a miss returns
     * ~insertionPoint, which is the same encoding Arrays.binarySearch uses on API 9 and above.
     * Below API 9 it scans linearly, comparing against the path with its slash trimmed.
     */
    @SuppressLint("NewApi")
    private int indexOfDir(String[] cntx, int offset, String path) {
    	assert cntx != null;
    	assert offset >= 0;
    	assert !TextUtils.isEmpty(path);
    	if(Build.VERSION.SDK_INT < 9){
	    	String replaced;
	    	replaced = FileReplacer.trimSlash(path);
	    	for(int i = offset;i < mSortedDirs.length;i ++){
	    		
	    		if(mSortedDirs[i].startsWith(replaced)){
	    			
	    			// For path "/a", an entry such as "/ab/" shares the prefix but is a different
	    			// directory, so the scan moves on to the next entry.
	    			if(!mSortedDirs[i].startsWith("/", replaced.length())){
					//是不同目录
					offset ++;
					continue;					
				}
	    			
	    			// An entry exactly one character longer than the trimmed path is the path plus
	    			// "/", so it is a hit. Example: "/a" against "/a/" returns i. A longer entry
	    			// such as "/a/x/" returns ~i, which is -1 when i is 0.
	    			int bytes = mSortedDirs[i].length();
	    			if(bytes == replaced.length() + 1){
	    				offset = i;
	    			}else{
	    				offset = ~i;
	    			}
	    			return offset;
	    		}else{
	    			// The first entry that does not start with the path marks the insertion point.
	    			offset = ~i;
	    			return offset;
	    		}
	    		
	    	}
	    	offset = ~mSortedDirs.length;
	    	return offset;
    	}else{
    	    return Arrays.binarySearch(mSortedDirs, offset, mSortedDirs.length, FileReplacer.normalizeDir(path));
    	}
    }
	/**
	 * 临时文件
	 * 
	 * @param control
	 *            控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * 
	 */
	private void scanTempFile(ScanControl control) {
        Log.d("RubbishFileScanTask", "scanTempFile");
        
		if(control != null && control.isStopped()){
			return;
		}
		
		Context context = MoSecurityApplication.getInstance();
		
		Queue dirs = createJunkQueue(context);
		if (dirs == null) return;
		
		int junkEntryCount = 50;
		int extraCount = dirs.size();
		final int totalCount = junkEntryCount + extraCount;

		if(listener != null){
			listener.onProgress(3, 1, 0, null);
			listener.onProgress(4, 1, totalCount * 4, null);
		}
		
		List result = new ArrayList();
        if (dirs != null && !dirs.isEmpty()) {
			String base = Environment.getExternalStorageDirectory().toString();
			// The first entry is polled before the loop. Each pass polls the next entry at its
			// end, and the loop ends when poll returns null.
			JunkDirEntry currdir = (JunkDirEntry) dirs.poll();
			while(control == null || !control.isStopped()){
				String scanpath = base + currdir.path;
				if(listener != null){
					listener.onProgress(1, 0, 0, currdir.path);
				}
				
				boolean reportItem = false;
				File file = new File(scanpath);
				if(file.exists()){
					if(accepts(scanpath)){
						reportItem = true;
						if(listener != null){
							listener.onProgress(PROGRESS_ITEM_FOUND, 0, 0, scanpath);
						}
						// This branch must poll and send its own step, because the continue skips
						// the poll at the bottom of the loop. Found paths are then only announced,
						// never measured.
						if((mScanMask & ITEM_FOUND_ONLY) != 0){
							currdir = (JunkDirEntry) dirs.poll();
							if(listener != null){
								listener.onProgress(5, 1, 0, null);
							}
							if(currdir == null){
								break;
							}
							continue;
						}
					}

					// Slots as used below: [0] bytes, [1] folder count, [2] file count. They stay
					// zero when no measuring happens.
					long[] mixedSize = new long[]{0L, 0L, 0L};

					boolean needScanFiles = (mScanMask & MEASURE_SIZES) != 0;
					// && binds tighter than ||, so measuring needs MEASURE_SIZES plus a match
					// between the entry's checked flag and the mask. Example: with
					// MEASURE_SIZES|MEASURE_CHECKED and an unchecked entry, the result is false.
					needScanFiles = needScanFiles 
						&& ( ((mScanMask & MEASURE_CHECKED) != 0) && currdir.checked || ((mScanMask & MEASURE_UNCHECKED) != 0) && !currdir.checked);
					if(needScanFiles){
						final long timeout = 60 * 1000L;
						// Wraps the caller's control with a 60-second limit for this directory.
						ScanTimeoutControl scanControl = new ScanTimeoutControl(control, timeout, 32);
						FileSizeCalculator.calcSize(file, mixedSize, scanControl);
                        
					}
					
					if(control != null && control.isStopped()){
						break;
					}
					
					// An unmeasured entry is always reported. A measured entry is reported only
					// when it holds more than 0 bytes, so an empty directory is dropped.
					if(mixedSize[0] > 0 || !needScanFiles){
						MediaJunkInfo pathItem = new MediaJunkInfo();
						pathItem.setPath(scanpath);                        
						pathItem.setTitle(context.getResources().getString(currdir.nameRes));
                        // Size is set only after measuring. The folder and file counts are set
                        // either way and stay 0 when nothing was measured.
                        if(needScanFiles){
    					        pathItem.setSize(mixedSize[0]);
                        }
						pathItem.setFolderCount(mixedSize[1]);
						pathItem.setFileCount(mixedSize[2]);
						pathItem.setDescription(context.getResources().getString(currdir.nameRes));      
						pathItem.setChecked(currdir.checked);
						pathItem.setJunkType(SUBTYPE_1);
						// reportItem is true only when accepts() passed, and it marks the item as
						// filtered.
						if(reportItem){
							pathItem.setFiltered(true);
						}
						
						result.add(pathItem);

						if(listener != null){
							listener.onProgress(6, 1, 0, pathItem);
						}
					}

				}

				currdir = (JunkDirEntry) dirs.poll();
				if(listener != null){
					listener.onProgress(5, 1, 0, null);
				}
				

				if(currdir == null){
					break;
				}
				
			}
		}
        
		Log.d("RubbishFileScanTask", "thumbnailList:" + result.size());
		
		// JunkFilter rules are reloaded first, so that filterEmptyFolder sees current rules. API
		// 11 and above uses the MediaStore search; older versions walk directories.
		boolean scanEmptyFolder = (mScanMask & SCAN_EMPTY_FOLDERS) != 0;
		if(scanEmptyFolder){
        	try{
        		JunkFilter.getInstance().reload();
        		if(Build.VERSION.SDK_INT >= 11){
        			scanEmptyFoldersByMediaStore(control, context, result);
        		}else{
        			scanEmptyFolders(control, context, result);
        		}
        	}finally{
        		
        	}
		}
		
		// Code 9 is sent even after a stop.
		if(listener != null){
			listener.onProgress(PROGRESS_ITEM_SCANNED, 1, 0, null);
		}
		
	}
	
	/**
	 * Walks the subfolders of the configured junk folders breadth-first, up to DEFAULT_SCAN_DEPTH.
	 * Every candidate with zero files is gathered into one shared MediaJunkInfo. When size
	 * measuring is off, scanState stays at zero, so every candidate that is not filtered counts as
	 * empty.
	 */
	private void scanEmptyFolders(ScanControl control, Context context, List result){
		Log.d("RubbishFileScanTask", "scanEmptyFolders");
		assert context != null;
		assert result != null;
		
		String[] foldersToScan = getJunkDirs();
		if(control != null && control.isStopped()){
			return;
		}

		if(foldersToScan == null || foldersToScan.length <= 0){
			return;
		}
		
		boolean canScan = false;
		
        // FeatureSwitch can turn the whole walk off, and then nothing is added.
        canScan = FeatureSwitch.isEnabled(true);
        
		if (!canScan) {
			return;
		}
		
		long totalSize = 0;
		final int maxDepth = DEFAULT_SCAN_DEPTH;
		
		PathQueue pathQueue = new PathQueue(this);
		pathQueue.setPaths(foldersToScan);
		pathQueue.setMaxDepth(maxDepth);
		
		LinkedList currList = new LinkedList();
		LinkedList subList = new LinkedList();

		// One shared item collects every empty folder. oldPathItem is a copy taken before any
		// additions, used later for the change event.
		MediaJunkInfo pathItem = new MediaJunkInfo();
		pathItem.setPath(null);		
		pathItem.setTitle(context.getResources().getString(com.alterel.sdk.R.string.junk_tag_RF_EmptyFolders));
		pathItem.setFileCount(0L);
		pathItem.setSize(0L);
		pathItem.setDescription(context.getResources().getString(com.alterel.sdk.R.string.junk_tag_RF_EmptyFolders));
		pathItem.setChecked(true);
		pathItem.setJunkType(SUBTYPE_1);
		MediaJunkInfo oldPathItem = new MediaJunkInfo(pathItem);
		
		// Subfolders found in the last round are merged into the queue at the top of the loop, so
		// the walk continues while either list has entries.
		while(!pathQueue.isEmpty() || !subList.isEmpty()){
			if (!subList.isEmpty()) {
                pathQueue.addAll(subList);
                subList.clear();
            }
			if(listener != null){
				// The code 4 total is recomputed each round as twice the remaining queue size.
				listener.onProgress(4, 1, 2 * pathQueue.size(), null);
			}
			
			String currPath = pathQueue.next();
			if(currPath == null || (control != null && control.isStopped())){
				break;
			}

			if(listener != null){

				listener.onProgress(1, 0, 0, getFileName(currPath));
			}
			
			currList.clear();
			// currList receives the candidates to check in this round, and subList the folders to
			// queue for later rounds.
			FileSizeCalculator.collectSubDirs(currPath, 3, new ScanStopChecker(this,control),
					currList, subList);

			if(currList.isEmpty()){
				if(listener != null){
					listener.onProgress(5, 1, 0, null);
				}
				
				continue;
			}
			
			long[] scanState = null;
			scanState = new long[3];
			
			while(!currList.isEmpty() &&
					(control == null || !control.isStopped())){
				String path = (String) currList.poll();
				
				if(path == null){
					break;
				}
				
				if(filterEmptyFolder(path)){
				    continue;
				}
				
				// The array is reused for each candidate, so it must be reset to zero first.
				scanState[0] = 0;
				scanState[1] = 0;
				scanState[2] = 0;
				
				final long timeout = 60 * 1000L;
				if ((mScanMask & MEASURE_SIZES) != 0 && (mScanMask & MEASURE_CHECKED) != 0) {
					ScanTimeoutControl scanControl = new ScanTimeoutControl(control, timeout,32);
                    FileSizeCalculator.calcDirSize(path, 12, scanControl, scanState, null);
                }
				if(control != null && control.isStopped()){
					break;
				}
				
				// scanState[2] is the file count. Zero files makes the folder empty, and its bytes
				// still add to totalSize.
				if(0 == scanState[2]){

					totalSize += scanState[0];
					pathItem.addPath(path);
					pathItem.setFolderCount(pathItem.getFolderCount() + 1);
					// The item's size is updated only when the total is above zero, so it
					// otherwise keeps the 0 set at creation.
					if(totalSize > 0){
						pathItem.setSize(totalSize);
					}
				}
			}
			
			if(control != null && control.isStopped()){
				break;
			}
			if(listener != null){
				listener.onProgress(5, 1, 0, null);
			}
		}

		// The item is added to result, and code 7 is sent with the old and new items, only when at
		// least one folder was collected.
		List fileList = pathItem.getPathList();
		if(fileList != null && !fileList.isEmpty()){
			result.add(pathItem);

			if(listener != null){
				listener.onProgress(7, 1, 0, new ResultChangeEvent(oldPathItem, pathItem));
			}
		}
	}

	/**
	 * 扫描应用残留文件.
	 * 
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @see ScanControl
	 */
	private void scanAppLeftovers(ScanControl control) {
	    Log.d("RubbishFileScanTask", "scanAppLeftovers");
	    if(listener != null){
	        listener.onProgress(3, 0, 0, null);
	    }
        scanMediaLeftovers(control);
        boolean residualFilesOn = ResidualConfig.isEnabled(false); 
        if (residualFilesOn) {
            boolean isMounted = "mounted".equals(Environment.getExternalStorageState());
            if (isMounted) {
                scanResidualFiles(control);
            }
        }
	}
    
    /**
     * 扫描媒体残留.
     * 
     * @param control 扫描管理
     */
    private void scanMediaLeftovers(ScanControl control) {
    	if(Build.VERSION.SDK_INT >= 11){
    		Context context = MoSecurityApplication.getInstance();
    		ContentResolver resolver = context.getApplicationContext().getContentResolver();
			if (resolver != null) {
				scanAlbumThumbs(context, resolver, control);
				scanAlbumArtFiles(context, resolver, control);
			}
    	}
    }

    /**
     * 扫描预览缓存
     * @param control 扫描管理
     */
    @TargetApi(11)
    private void scanAlbumThumbs(Context context, ContentResolver resolver, ScanControl control) {
		assert resolver != null;
		assert context != null;
		
      	if (PackageUtils.isInstalled(context, new String(StringDecoder.decode("")))
					|| PackageUtils.isInstalled(context, new String(StringDecoder
							.decode(""))) || PackageUtils.isInstalled(context, new String(StringDecoder
							.decode("")))) {
			return;
		}
      	FilterManager af = FilterManager.getInstance();
    	if (af.isFiltered("expand_filter_table_name_stub", "1")) {
    		return;
    	}
        MediaJunkInfo pathItem = new MediaJunkInfo();
        Cursor cursor = null;
        try {
            // The size comes from the MediaStore size column, not from the file system. Only paths
            // that still exist as regular files are added.
            cursor = resolver.query(MediaStore.Files.getContentUri("external"),
					new String[] { MediaStore.Files.FileColumns.DATA,
							MediaStore.Files.FileColumns.SIZE }, 
					"format!=12289 and (_data like '%/albumart_n7mobile_%.png' or _data like '%/albumart_n7mobile_%.jpg')", 
					null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        if (listener != null) {
                            listener.onProgress(1, 0, 0, path);
                        }
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            pathItem.addPath(path);
                            pathItem.setSize(pathItem.getSize() + cursor.getLong(1));
                            pathItem.setFileCount(pathItem.getFileCount() + 1);
                            if(listener != null){
                                listener.onProgress(5, 0, 0, null);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        
            //对n7p_art的处理
            if (cursor != null) {
    			cursor.close();
    			cursor = null;
    		}
            List n7partlist = new ArrayList();
     		cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    new String[] { MediaStore.Files.FileColumns.DATA},
					"format=12289 and _data like '%/n7p_art'", null, null);
     		if (cursor != null && cursor.moveToFirst()) {
     			do {
     				n7partlist.add(cursor.getString(0));
				} while (cursor.moveToNext());
     		}
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
         	// Each listed path that exists as a directory is measured with a 60-second limit. Its
         	// bytes, folders and files are added to the item.
         	if (!n7partlist.isEmpty()) {
    			long[] scanState = new long[3];
    			Iterator iterator = n7partlist.iterator();
    			while (iterator.hasNext()) {
    				String path = (String) iterator.next();
    				File file = new File(path);
    				if (file.exists() && file.isDirectory()) {
    					scanState[0] = 0;
    					scanState[1] = 0;
    					scanState[2] = 0;
    					ScanTimeoutControl scanControl = new ScanTimeoutControl(
    							control, 1000L * 60L, 32);
    					final long begintime = scanControl.getStartTime();
    					FileSizeCalculator.calcDirSize(path, 12, scanControl, scanState, null);
                        // The path is added with the gathered counts whether or not the
                        // measurement timed out.
                        boolean scanOvertime = scanControl.isTimeout();
                        if (scanOvertime) {
                            long delta = SystemClock.uptimeMillis() - begintime;
                        }
    					pathItem.addPath(path);
    					pathItem.setSize(pathItem.getSize() + scanState[0]);
    					pathItem.setFolderCount(pathItem.getFolderCount() + scanState[1]);
    					pathItem.setFileCount(pathItem.getFileCount() + scanState[2]);
    					// The stop check comes after the add, so the directory being measured
    					// stays in the item.
    					if (control != null && control.isStopped()) {
    						break;
    					}
    				}
    			}
    		}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // The item is reported only when at least one path was collected. No title is set on it
        // here.
        if(!pathItem.getPathList().isEmpty()){
            pathItem.setJunkType(0);
            pathItem.setChecked(true);
            pathItem.setDescription(new String(StringDecoder.decode("")));             
            if(listener != null){
                listener.onProgress(6, 0, 0, pathItem);
            }
        }
    }
    
    /**
     * 扫描原始专辑缓存
     * @param control 扫描管理
     */
    @TargetApi(11)
    private void scanAlbumArtFiles(Context context, ContentResolver resolver, ScanControl control) {
		assert resolver != null;
		assert context != null;

		String message = new String(StringDecoder
				.decode(""));
		if (PackageUtils.isInstalled(context,
				message)) {
			return;
		}
       	FilterManager af = FilterManager.getInstance();
    	if (af.isFiltered("expand_filter_table_name_stub", "2")) {
    		return;
    	}
        MediaJunkInfo pathItem = new MediaJunkInfo();
        Cursor cursor = null;
        try {
        	cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                    new String[] { MediaStore.Files.FileColumns.DATA,
                            MediaStore.Files.FileColumns.SIZE },
					"format!=12289 and _data like '%/albumart.pamp'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
            	// Type, checked flag and description are set only when the query returned at least
            	// one row.
            	pathItem.setJunkType(0);
				pathItem.setChecked(true);
				pathItem.setDescription(message);
                do {
                    String path = cursor.getString(0);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            if (listener != null) {
                                listener.onProgress(1, 0, 0, path);
                            }
                            pathItem.addPath(path);
                            pathItem.setSize(pathItem.getSize() + cursor.getLong(1));
                            pathItem.setFileCount(pathItem.getFileCount() + 1);
                            if(listener != null){
                                listener.onProgress(5, 0, 0, null);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(!pathItem.getPathList().isEmpty()){
			if (listener != null) {
				listener.onProgress(
						6, 0, 0,
						pathItem);
			}
        }
    }

	/**
	 * 判断以“+”连接的组合路径中是否有满足过滤条件的路径.
	 * 
	 * @param dir
	 *          路径.
	 * @return 有路径满足过滤条件或拆分结果为空时返回true.
	 */
	private boolean matchesFilter(String dir) {
		boolean bRet = false;
		
		String []dirs = dir.split("\\+");
		if (dirs == null || 0 == dirs.length) {
			return true;
		}
		
		for (int i = 0; i < dirs.length; i++) {
			if (mPathFilter.matchesDir(dirs[i])) {
				return true;
			}
		}
		return bRet;
	}

	/**
	 * 判断组合路径的云查询结果中，是否有在自定义路径列表中的路径.
	 * 
	 * @param paths
	 *          组合路径.
	 * @return 自定义路径列表中有组合路径中的路径，或路径全为空时返回true.
	 */
	private boolean anyPathMatches(Collection paths) {
		boolean bMatches = false;
		boolean bAllNull = true;
		
		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			final String s = (String) iterator.next();
			
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			
			if (bAllNull) {
				bAllNull = false;
			}

			if (mPathFilter.matchesPath(s)) {
				bMatches = true;
				break ;
			}
		}
		
		if (bAllNull){
			bMatches = true;
		}
		return bMatches;
	}

    /**
     * Works like anyPathMatches but calls matchesRegex. An invalid pattern raises
     * IllegalArgumentException, which reaches the caller.
     */
    private boolean anyRegexMatches(Collection paths) {
        boolean bMatches = false;
        boolean bAllNull = true;

		for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
			final String s = (String) iterator.next();
			
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			
            if (bAllNull) {
                bAllNull = false;
            }

            if (matchesRegex(s)) {
                bMatches = true;
                break;
            }
        }

		if (bAllNull) {
            bMatches = true;
        }

		return bMatches;
	}

	/**
	 * Mode 2 when the SECOND_STORAGE bit is set, otherwise 1. It is passed to the result
	 * collector.
	 */
	private int getScanMode() {
        return ((mScanMask & SECOND_STORAGE) == 0) ? 1 : 2;
	}

	/**
	 * 扫描文件.
	 * 
	 * @param files
	 *          子目录列表.
	 * @param rootPath
	 *          根路径.
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @param isExternalStorage
	 *          是否为外部Storage.
	 */
	private void scanFiles(File[] files, String rootPath, ScanControl control, boolean isExternalStorage) {
		if(TextUtils.isEmpty(rootPath)){
			return;
		}

		// path的Length加上分隔符File.separator
		final int pathOffset = rootPath.length() + 1;
		final int size = files.length;
		mPrepared = false;
		// Staging maps from an earlier root are cleared under their shared lock.
		synchronized (mUnsureItems) {
			mMatchedItems.clear();
			mUnsureItems.clear();
		}
		prepareCloudScan(rootPath, control, isExternalStorage);
		
		// 总进度加上该路径下子目录个数
		mProgressCount += size;
		if(listener != null){
			listener.onProgress(4, 0, mProgressCount, null);
		}

		LinkedList paths = new LinkedList();

		for(int i = 0; i < size; i++){
			if(control != null && control.isStopped()){
				return;
			}

			File file = files[i];
			String path = file.toString();
			// 截取根目录相对应的子目录路径
			String subPath = path.substring(pathOffset, path.length());

			// Files are not submitted. Each one counts as one finished step.
			if(!file.isDirectory()){
				if(listener != null){
					listener.onProgress(5, 0, 0, null);
					listener.onProgress(1, 0, 0, subPath);
				}

				continue;
			}
			paths.add(subPath);
		}

		if(paths.isEmpty() || (control != null && control.isStopped())){
			return;
		}

		// Known paths are recorded before they are submitted, so the collector has them when
		// results arrive.
		mResultCollector.addKnownPaths(paths);
		mCloudScanner.scanWithCallback(paths, mResidualListener, true, false);
	}

    /**
     * Creates the scanner and listener only when none exists. Every call reinitializes the scanner
     * and the collector with the current locale, root path, mode, start time and remote flag.
     */
    private void prepareCloudScan(String path,
    			ScanControl control, boolean isExternalStorage) {
    	if(mCloudScanner == null){
    		mCloudScanner = CleanCloud.getDatabase();
    		mResidualListener = new ResidualScanListener(this, control, path, isExternalStorage);
    	}

        long currentTime = System.currentTimeMillis();
    	String name = LocaleHelper.getCurrentLocale();
    	mCloudScanner.initialize();
    	mCloudScanner.setItemSource(mItemProvider);
    	mCloudScanner.setLanguage(name);
    	mCloudScanner.setRootPath(path);
    	mResultCollector.setMode(getScanMode());
    	mResultCollector.setName(name);
    	mResultCollector.setStartTime(currentTime);
    	mResultCollector.setRootPath(path);
    	mResultCollector.setRemoteFlag(mSafeOnly);
    }

	/**
	 * Adds the batch size to the progress total and queues the paths as pending in the collector.
	 * With null results, only addPendingPaths runs.
	 */
	void reportFound(Collection results){
		if(results != null){
			mProgressCount += results.size();
			if(mProgressCount > 0 && listener != null){
				listener.onProgress(4, 0, mProgressCount, null);
			}
		}
		
		mResultCollector.addPendingPaths(results);
	}

	/**
	 * Filters a batch of cloud results and stages them as matched or unsure. It queries the cloud
	 * again for unsure paths, then flushes and clears the matched map. All staging happens under
	 * the mUnsureItems lock.
	 */
	void processCloudResults(Collection results, String rootPath, ScanControl control, boolean isExternalStorage){
		if(results.isEmpty()){
			return;
		}

		mResultCollector.addScanItems(results);
		
		if(!mPrepared){
			ScanStats stats = mCloudScanner.getStatistics();
			mResultCollector.addScanItems(stats.results);
			mPrepared = true;
		}

		final int rootLen = rootPath.length();
		List scanlist = null;

		for(Iterator iterator = results.iterator(); iterator.hasNext();){
			final ScanResultItem result = (ScanResultItem) iterator.next();

			if(listener != null){
				listener.onProgress(5, 0, 0, null);
				listener.onProgress(1, 0, 0, result.path);
			}

			// Only results of type 0 with rule category 2 go on.
			if(result.type != 0){
				continue;
			}

			if(2 != result.rule.category){
				continue;
			}

			// 残留文件名或正则表达式为空
			if((result.rule.excludes == null || result.rule.excludes.isEmpty()) &&
					(result.rule.patterns == null || result.rule.patterns.isEmpty())){
				continue;
			}

			// In primary mode only storageType 1 stays, since "== 0 || != 1" reduces to "!= 1". In
			// secondary mode types 0 and 1 are dropped. Example: storageType 2 is dropped on the
			// primary and kept on the secondary.
			if((mScanMask & SECOND_STORAGE) != 0){
				if(result.rule.storageType == 0 || result.rule.storageType == 1){
					continue;
				}
			} else {
				if(result.rule.storageType == 0 || result.rule.storageType != 1) {
					continue;
				}
			}

			// On external storage, a result is dropped when a custom path matches its excludes or
			// its patterns. Since matchesRegex returns true for an empty custom list, any
			// non-empty pattern list drops the result when no custom paths exist.
			if(isExternalStorage){
				if(result.rule.excludes != null && !result.rule.excludes.isEmpty()
						&& anyPathMatches(result.rule.excludes)){
					continue;
				}
				if(result.rule.patterns != null && !result.rule.patterns.isEmpty()){
					if(anyRegexMatches(result.rule.patterns)) continue;
				}
			}

			String fullPath = new StringBuilder(rootLen + 1 + result.path.length())
				.append(rootPath).append(File.separator)
				.append(result.path).toString();
			// An installed result with a title, for a path that was waiting as unsure, moves that
			// path to the matched map.
			if(result.installState == 1 && result.rule.info != null &&
					!TextUtils.isEmpty(result.rule.info.title)){
				synchronized(mUnsureItems){
					if(mUnsureItems.containsKey(fullPath)){
						mUnsureItems.remove(fullPath);
						mMatchedItems.put(fullPath, result);
						continue;
					}
				}
			}

			synchronized(mUnsureItems){
				// Uninstalled results whose rule is unsure or has no title wait in mUnsureItems,
				// and their relative paths go into a second cloud query. Everything else counts as
				// matched.
				if(result.installState != 1 &&
						result.rule.info != null && (result.rule.info.unsure || TextUtils.isEmpty(result.rule.info.title))){
					mUnsureItems.put(fullPath, result);
					if (scanlist == null) {
						scanlist = new LinkedList();
					}
					scanlist.add(result.path);
				} else {
					mMatchedItems.put(fullPath, result);
				}
			}
		}

		if(scanlist != null){
			mCloudScanner.scanWithCallback(scanlist,
		            mResidualListener,
		            false, true);
		}

		// Matched entries are flushed for every batch. Unsure entries stay until a later match or
		// until finishScan.
		synchronized (mUnsureItems) {
			flushPending(mMatchedItems, control, isExternalStorage);
			mMatchedItems.clear();
		}
	}

	/**
	 * 把满足扫描条件的暂存扫描结果中取出来，交给用户处理.
	 * 
	 * @param items
	 * 			 暂存扫描过程中满足条件的文件列表.
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @param isExternalStorage
	 *          是否为外部Storage.
	 */
	void flushPending(TreeMap items, ScanControl control, boolean isExternalStorage) {
		for(Iterator iterator = items.entrySet().iterator(); iterator.hasNext();){
			Map.Entry entry = (Map.Entry) iterator.next();
			String fullPath = (String) entry.getKey();
			ScanResultItem result = (ScanResultItem) entry.getValue();
			handleResult(fullPath, result, control, isExternalStorage);
		}
	}

	/**
	 * 处理单个扫描结果，满足条件时加入结果列表.
	 * 
	 * @param fullPath
	 *          文件的绝对路径.
	 * @param result
	 *          扫描结果项.
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @param isExternalStorage
	 *          是否为外部Storage.
	 */
	private boolean handleResult(String fullPath, ScanResultItem result, ScanControl control, boolean isExternalStorage) {
		boolean filtered = false;
		
		if(accepts(fullPath)){
			filtered = true;
			if(listener != null){
				listener.onProgress(PROGRESS_ITEM_FOUND, 0, 0, fullPath);
			}
			if((mScanMask & ITEM_FOUND_ONLY) != 0){
				return false;
			}
		}
		
		// The collector records every result that gets past the ITEM_FOUND_ONLY check, including
		// ones dropped below.
		mResultCollector.addItemResult(fullPath, result);

		if(mIgnoredPaths.containsKey(fullPath)){
			return false;
		}

		String path = null, name = null;

		if(result.rule.info == null){
			return false;
		}
		// 已在结果列表中的路径不再添加
		if(containsPath(fullPath, mScannedItems)){
			return false;
		}
		
		if(FilterManager.getInstance().isFiltered(CLOUD_RULE_KEY, String.valueOf(result.rule.ruleId))){
			return false;
		}

		int subtype = result.rule.ruleId;
		
		// The description is the first exclude path, else the first pattern, else an empty string.
		if(result.rule.excludes != null && !result.rule.excludes.isEmpty()){
			path = (String) result.rule.excludes.iterator().next();
		} else if (result.rule.patterns != null && !result.rule.patterns.isEmpty()){
			path = (String) result.rule.patterns.iterator().next();
		} else {
			path = "";
		}

		name = result.rule.info.title;
		if(name == null){
			name = "unknown";
		}

		int type = result.rule.kind;

		// 交给用户处理
		addResult(fullPath, result.rule.info.pkgName, subtype, name, path, type,
				filtered, mScannedItems, control, isExternalStorage);

		return true;
	}

	/**
	 * Drains matched items and then unsure items, applies the statistics, and releases the
	 * scanner. It then runs filterItems on mScannedItems and clears that list. It can run with a
	 * null scanner, and then only the mScannedItems step runs.
	 */
	void finishScan(ScanControl control, boolean isExternalStorage){
		if (mCloudScanner != null) {
			// getPendingCount, with its wait of up to 30 seconds, is called inside the log
			// message. Removing the log line would also remove the wait.
			Log.i("RubbishFileScanTask", "Residual Scan waitForComplete" + mCloudScanner.getPendingCount(CLOUD_WAIT_MS, true));

			synchronized (mUnsureItems) {
				flushPending(mMatchedItems, control, isExternalStorage);
				mMatchedItems.clear();

				flushPending(mUnsureItems, control, isExternalStorage);
				mUnsureItems.clear();
			}
			
			mResultCollector.applyStats(mCloudScanner.getStatistics());
			mCloudScanner.flush();
			mCloudScanner.clearCache();
			// Clearing the scanner makes the next prepareCloudScan build a new scanner and
			// listener.
			mCloudScanner = null;
		}

		synchronized (mScannedItems) {
			if (!mScannedItems.isEmpty()) {
				filterItems(mScannedItems, control);
				mScannedItems.clear();
			}
		}
		
		Log.i("RubbishFileScanTask", "Residual Scan end");
	}

	public void markPath(String path, boolean state){
		mResultCollector.setEntryFlag(path, state);
	}

	/**
	 * 执行扫描残留文件.
	 * 
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @see ScanControl
	 */
	private void scanResidualFiles(ScanControl control){
		Log.i("RubbishFileScanTask", "Residual Scan begin");
		CleanerDatabase cleanerConfig = null;

		File rootPath = Environment.getExternalStorageDirectory();
		String rootname = rootPath.getAbsolutePath();
		File[] files = listSubDirs(rootPath);

		if(files == null){
			return;
		}
		
		mProgressCount = 0;
		FileReplacer.refresh();
        if(!ResidualSwitch.getInstance().isDisabled()){
        CleanerPluginManager cleanerHelper = CleanerPluginManager.getInstance();
        try{
            cleanerConfig = cleanerHelper.loadConfig();
        }catch(Exception e){
            // 略过，不影响后续的正常扫描
        }
        }

		// A loaded config turns mDoScan off, so scanFiles is skipped on both storages.
		if ( cleanerConfig == null ) {
			mDoScan = true;
		} else {
			mDoScan = false;
		}

		try {
			scanIfEnabled(files, rootname, control, cleanerConfig, true);
			finishScan(control, true);
		    scanSecondStorage(control, cleanerConfig);
		} finally {
			if (cleanerConfig != null) {
			    try {
                    cleanerConfig.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
			}
		}
        // This finishScan lies outside the try block, so it runs only when no exception left the
        // block.
        finishScan(control, false);
	}

	private void scanIfEnabled(File[] files, String rootPath, ScanControl control, CleanerDatabase inspector, boolean isExternalStorage){
		if(mDoScan){
			scanFiles(files, rootPath, control, isExternalStorage);
		}
	}

	/**
	 * 扫描第二Storage中的残留文件.
	 * 
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @see ScanControl
	 * @param inspector
	 *          残留扫描配置.
	 */
	private void scanSecondStorage(ScanControl control, CleanerDatabase inspector){

		File rootPath = getSecondStorageDir();

		if(rootPath == null){
			return;
		}

		boolean enabled = AppConfig.getBoolean("junk_scan_flag_key", "junk_2nd_sd_alo_rubbish2",false);
		if(!enabled){
			return;
		}

		if(control != null && control.isStopped()){
			return;
		}

		String path = rootPath.getAbsolutePath();
		File[] files = listSubDirs(rootPath);

		if(files != null) scanIfEnabled(files, path, control, inspector, true);
	}
	
	/**
	 * Returns null on API 19 and above, without secondary paths, or when external storage is not
	 * mounted. Otherwise it returns the first normalized secondary root for which hasNoNewEntries
	 * gives false.
	 */
	private File getSecondStorageDir(){
		if(Build.VERSION.SDK_INT >= 19){
			return null;
		}
		StorageUtils info = new StorageUtils();
		List secStoragePaths = info.getSecondaryPaths();
		if (secStoragePaths == null || secStoragePaths.isEmpty()) {
            return null;
        }

        boolean isExternalMounted
                = "mounted".equals(Environment.getExternalStorageState());
        if (!isExternalMounted) {
            return null;
        }
        
        File externalPath = Environment.getExternalStorageDirectory();
        if (externalPath != null) {
        	String path = externalPath.getPath();
        	path = FileReplacer.normalizeDir(path);
        	String rootPath = null;
        	for (Iterator iterator = secStoragePaths.iterator();
        		iterator.hasNext();) {
        		rootPath = (String) iterator.next();
    			rootPath = FileReplacer.normalizeDir(rootPath);
    			if (!hasNoNewEntries(path, rootPath)) {
        			return new File(rootPath);
        		}
        	}
        }
        return null;
	}
	
	/**
	 * Fills the soft cache from a listing of path. The NameList is released in the finally block.
	 * An empty listing returns null and caches nothing.
	 */
	private String[] loadDirList(String path) {
		final String[] cachedDirs = mCachedDirs != null ? (String[]) mCachedDirs.get() : null;
		String[] result = null;
		if (cachedDirs != null) {
			result = cachedDirs;
		} else {
			NameList subdirs = FileSizeCalculator.listDirNames(path);
			if (subdirs == null) {
				return null;
			}
			try {
				final int size = subdirs.size();

				if (0 != size) {
					result = new String[size];
					for (int i = 0; i < size; i++) {
						result[i] = subdirs.get(i);
					}
					mCachedDirs = new SoftReference(result);
				}
			} finally {
				subdirs.release();
			}
		}
		return result;
	}

	/**
	 * 判断第二Storage是否包含主Storage中的全部目录.
	 * <p>
	 * 主Storage中有目录在第二Storage中不存在时返回false.
	 * </p>
	 * 
	 * @param primary
	 *          主Storage路径.
	 * @param secondary
	 *          第二Storage路径.
	 * @return 路径相同或第二Storage包含主Storage的全部目录时返回true；否则，返回false.
	 */
	private boolean hasNoNewEntries(String primary, String secondary) {
		assert !TextUtils.isEmpty(primary);
		assert !TextUtils.isEmpty(secondary);
		// 第一步，比较路径
		if (secondary.equals(primary)) {
			return true;
		}

		final String[] dirs = loadDirList(primary);
		// An unreadable or empty primary gives nothing to compare, and it counts as true.
		if (dirs == null || dirs.length == 0) {
			return true;
		}

		for (String name : dirs) {
			File path2 = new File(secondary, name);
			if (path2.exists()) {
				continue;
			}
			File path1 = new File(primary, name);
			if (path1.exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 往结果列表中添加一个结果元素.
	 * 
	 * @param fullPath
	 *          绝对路径.
	 * @param pkgName
	 *          残留对应的包名信息.
	 * @param subtype
	 *          云端规则编号.
	 * @param name
	 *          残留应用名.
	 * @param rulePath
	 *          残留文件所在路径.(不管是多个路径还是文件名或者正则表达式，都以path的形式表征）
	 * @param pathType
	 *          路径类型.
	 * @param processed
	 *          是否通过路径过滤.
	 * @param repo
	 *          结果缓存列表.
	 * @param control
	 *          控制扫描线程的“终止”和“暂停”操作的封装对象.
	 * @param isExternalStorage
	 *          是否为外部Storage.
	 */
	private boolean addResult(String fullPath, String pkgName, int subtype, String name, String rulePath, int pathType,
			boolean processed, List repo, ScanControl control, boolean isExternalStorage){
		
		MediaJunkInfo pathItem = new MediaJunkInfo();
		pathItem.setPath(fullPath);
		pathItem.setChecked(TextUtils.isEmpty(pkgName));

		MediaJunkInfo oldPathItem = null;
		int idx = 0;
		boolean isAdd = true;

		if(control != null && control.isStopped()){
			return false;
		}
		
		pathItem.setTitle(name);
		pathItem.setPackageName(pkgName);
		pathItem.setDescription(rulePath);
		pathItem.setJunkType(0);
		pathItem.setSignId(subtype);
		
		if(processed){
			pathItem.setFiltered(true);
		}
		pathItem.setChecked(TextUtils.isEmpty(pkgName));
		
		// repo.contains goes by MediaJunkInfo.equals. The loop then looks for the first item with
		// the same title. With no such title, the item is appended.
		synchronized (repo) {
			if(repo.contains(pathItem)){
				for(idx = 0; idx < repo.size(); idx++){
					oldPathItem = (MediaJunkInfo) repo.get(idx);
					if(pathItem.getTitle().equals(oldPathItem.getTitle())){
						// Merge example: old "X" at /a, size 10, unchecked, package p, plus new
						// "X" at /b, checked. The result has paths [/a, /b], size 10, is
						// unchecked, and keeps package p.
						if(!oldPathItem.getPathList().contains(pathItem.getPath())){
							if(oldPathItem.getPathList().isEmpty()){
								pathItem.addPath(oldPathItem.getPath());
							} else {
								pathItem.getPathList().addAll(oldPathItem.getPathList());
							}
							pathItem.addPath(pathItem.getPath());
							pathItem.setFileCount(oldPathItem.getFileCount() + pathItem.getFileCount());
							final long size = oldPathItem.getSize() + pathItem.getSize();
							if(size > 0){
								//文件大小累加逻辑
								pathItem.setSize(size);
							}

							long folders = oldPathItem.getFolderCount();
							folders += pathItem.getFolderCount();
							pathItem.setFolderCount(folders);
							
							final boolean isOldPathAlsoSys = oldPathItem.isChecked();
							final boolean isPathAlsoSys = pathItem.isChecked();
							final boolean isAlsoSys = isOldPathAlsoSys && isPathAlsoSys;
							// When the new item was checked but the merged one is not, the old
							// package name is kept.
							if (isPathAlsoSys && !isAlsoSys) {
								pathItem.setPackageName(oldPathItem.getPackageName());
							}
							pathItem.setChecked(isAlsoSys);
							
						}
						isAdd = false;
						break;
					}
				}
				if(isAdd){
					oldPathItem = null;
				}
			} else {
				idx = repo.size();
				oldPathItem = null;
			}
			if(isAdd){
				repo.add(pathItem);
				// Records the uptime of the first checked result added, only once.
				if(0L == mFirstResultTime && pathItem.isChecked()){
					mFirstResultTime = SystemClock.uptimeMillis();
				}
			} else {
				repo.set(idx, pathItem);
			}
		}
		if(isAdd){
			if(listener != null){
				listener.onProgress(
						6, 0, 0, pathItem);
			}
		} else {
			if(listener != null){
				listener.onProgress(
						7, 0, 0, new ResultChangeEvent(oldPathItem, pathItem));
			}
		}

		return false;
	}

	/**
	 * Stores the elapsed time since timer as the query time, and the flag as the cloud-only
	 * marker.
	 */
	private void updateTiming(long timer, boolean local) {
		long deltaTime = System.currentTimeMillis();
		if(mResultCollector != null){
			mResultCollector.setOriginalQueryTime(deltaTime - timer);
			mResultCollector.setCloudOnly(local);
		}
	}

	/**
	 * 判断结果列表中是否存在这样的路径.<br>
	 * <ul>
	 * <li>path与目录或文件的绝对路径相等</li>
	 * <li>path在目录或文件的路径下</li>
	 * </ul>
	 * 
	 * @param path
	 *          路径.
	 * @param entries
	 *          结果列表.
	 * @return 结果列表中存在该路径返回true.
	 */
	private boolean containsPath(String path, List entries) {
		
		if (entries == null) {
			return false;
		}

		MediaJunkInfo item;

		synchronized(entries){
			if(!entries.isEmpty()){
				for(Iterator iterator = entries.iterator(); iterator.hasNext();){
					item = (MediaJunkInfo) iterator.next();
					if(!item.getPathList().isEmpty()){
						for(Iterator inte = item.getPathList().iterator(); inte.hasNext();){
							String subPath = (String) inte.next();
							if (subPath == null) continue;
							if(path.equals(subPath) ||
									isChildOf(subPath, path)){
								
                                return true;
                            }
						}
					} else {
						if(path.equals(item.getPath()) ||
							isChildOf(item.getPath(), path)){
							
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 判断parent是否包含child.<br>
	 * parent是child的上级目录时返回true.
	 * 
	 * @param parent
	 *          .
	 * @param child
	 *          .
	 * @return child在parent目录下返回true，否则返回false.
	 */
	private boolean isChildOf(String parent, String child) {
		boolean result = true;
		
		parent = FileReplacer.normalizeDir(parent);

		if (child.length() <= parent.length()) {
			return false;
		}
		
		result = child.startsWith(parent);
		return result;
	}

	private boolean fileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Returns null for a null root, a missing root, or a root that is not a directory. Otherwise
	 * it lists the normalized path.
	 */
	private File[] listSubDirs(File rootDir){
		if(rootDir == null || !rootDir.isDirectory() ||
			!rootDir.exists()){
			return null;
		}
		String path = rootDir.getPath();
		path = FileReplacer.normalizeDir(path);
		return FileSizeCalculator.listFiles(path);
	}

	/**
	 * The pattern must match a whole custom path, not just part of it. An empty custom list gives
	 * true. An invalid pattern raises IllegalArgumentException with the pattern in the message.
	 */
	private boolean matchesRegex(String regex) {
		assert ( ! TextUtils.isEmpty(regex) );

		Pattern pattern = null;
		try {
			pattern = Pattern.compile(regex);
		} catch (PatternSyntaxException e) {
		}

		if (pattern == null) {
			throw new IllegalArgumentException(regex
					+ "\".");
		}

		Iterator iterator = mPathFilter.getPaths().iterator();
		if (!iterator.hasNext()) {
			return true;
		}

		Matcher matcher;
		for (; iterator.hasNext();) {
			matcher = pattern.matcher((String) iterator.next());

			if (matcher == null || !matcher.matches()) {
				continue;
			}

			return true;
		}

		return false;
	}
    
    /**
     * Returns the immediate subdirectories of each configured scan folder that exists as a
     * directory, not the folders themselves. It returns null when none are found. Each listing is
     * released after use.
     */
    private String[] getJunkDirs(){
		String[] dirs = null;
		
		ArrayList folders = new JunkFolderConfig().getScanFolders();
		if (folders == null) {
			return null;
		}
		
		if(folders.isEmpty()){
			return null;
		}
		
		File f;
		ArrayList paths = new ArrayList();
		for(int i = 0; i < folders.size(); i ++){
			String path = (String) folders.get(i);
			
			if(TextUtils.isEmpty(path)){
				continue;
			}
			
			f = new File(path);
			if(!f.exists() || !f.isDirectory()){
				continue;
			}
			
			DirContent children = DirLister.listDir(f.getPath());
			if(children != null){
				NameList childlist = children.getDirs();
				if(childlist != null){
					for(Iterator iterator = childlist.iterator(); iterator.hasNext(); ){
						path = (String) iterator.next();
						paths.add((new File(f, path)).getPath());
					}
					childlist.release();
				}
				children.release();
			}
			
		}
		
		if(paths.isEmpty()){
			return null;
		}
		
		dirs = new String[paths.size()];
		paths.toArray(dirs);

		return dirs;
	}
	
	/**
	 * Uses an EmptyFolderScanTask as the listener for collectEmptyFolders. When its item holds
	 * paths, the item is added to result, reported, and followed by finishScan. getPathList must
	 * not return null, since size() is called on it first.
	 */
	private void scanEmptyFoldersByMediaStore(ScanControl control, Context context, List result){
		Log.d("RubbishFileScanTask", "scanEmptyFoldersByMediaStore");
		assert context != null;
		assert result != null;
		
		if(control != null && control.isStopped()){
			return;
		}
		
		EmptyFolderScanTask empyFolderScanTask = new EmptyFolderScanTask(this, context, control);
		empyFolderScanTask.setEnabled(false);
		IProgressCtrl iStop = new StrictStopChecker(this, control);
		collectEmptyFolders(context, iStop, empyFolderScanTask);
		MediaJunkInfo emptyFolder = empyFolderScanTask.getItem();
		List items = emptyFolder.getPathList();
		Log.d("RubbishFileScanTask", "emptyFolder size is : " + items.size()  + " : ");
		if(items != null && !items.isEmpty()){
			result.add(emptyFolder);
			empyFolderScanTask.reportResult();
			finishScan(control, true);
		}

	}
	
	String toFolderInfo(String path){
		return getFileName(path);
	}

	/**
	 * The result keeps the leading separator: "/a/b" gives "/b". A path without a separator comes
	 * back whole.
	 */
	private String getFileName(String path){
		if (TextUtils.isEmpty(path)) return "";
		int pos = path.lastIndexOf(File.separatorChar);
		if(pos >= 0)
			return path.substring(pos);
		else
			return path;
	}
	
	@TargetApi(11)
	public void collectEmptyFolders(Context context, IProgressCtrl control, ScanTaskListener listener){
		Log.d("RubbishFileScanTask", "getAllEmptyFolders");
		if(context == null){
			return;
		}

		TimedQueryHelper resolver =
			new TimedQueryHelper(context.getContentResolver());
		if (resolver == null) return;

		if(control != null && control.isStop()){
			return;
		}

		long beginTime = SystemClock.uptimeMillis();

		final HashMap emptyDirs = new HashMap();

		Cursor c_emptyFolders = null;
		try{
			final String querySQL = "format = 12289 and _id not in (select distinct(parent) from files)";

            c_emptyFolders = resolver.query(
            			MediaStore.Files.getContentUri("external"),
                        new String[] { MediaStore.Files.FileColumns.DATA, },
                        querySQL,
						null,
						MediaStore.Files.FileColumns.DATA + " desc",
						control,
						11000L);
            
        	if(c_emptyFolders != null && c_emptyFolders.moveToFirst()){

        		int totalCount = 0;
        		do{

        			if(control != null && control.isStop()){
        				break;
        			}

        			String path = c_emptyFolders.getString(0);
        			if(!TextUtils.isEmpty(path)){
        				if(listener != null && listener.isSkipped(path)){
        					continue;
        				}

	        			boolean empty = false;
	        			long[] scanState = new long[]{0, 0};
	        			DirContent dirs = DirLister.listDirWithStat(path, scanState);
	        			NameList files = null;
	        			NameList subList = null;

						//检测其是否为空目录
						if(dirs != null){
							// A folder is recorded only when both its file list and its directory
							// list exist and are empty. The finally block releases every listing.
							try{
		        				files = dirs.getFiles();
		        				if(files != null && files.size() <= 0){
		        					subList = dirs.getDirs();
		        					if(subList != null && subList.size() <= 0){
		        						empty = true;	 
		        						
		        						emptyDirs.put(path, 1);
		        					}
		        				}
							}finally{
								if(files != null){
									files.release();
								}
								if(subList != null){
									subList.release();								
								}
								dirs.release();
							}
	        				
	        			}

	        			// A path whose listing failed is not recorded, but it still counts toward
	        			// progress.
	        			if(dirs != null && !empty){
	    					continue;
	        			}

	        			if(listener != null){
	        				totalCount ++;
	        				// The path is reported on every 16th counted folder, for example the
	        				// 16th and the 32nd. Each folder still adds one step.
	        				if((totalCount & 0x0F) == 0){
        					listener.onProgressPath(path);
	        				}
							listener.onProgressStep();
	        			}
        			}
        		}while(c_emptyFolders.moveToNext());
        	}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c_emptyFolders != null){
				c_emptyFolders.close();
			}
		}

		long curTime = SystemClock.uptimeMillis();
		long useTime = curTime - beginTime;
		if(useTime > SLOW_TRACE_THRESHOLD_MS){
			DebugLog.trace("TimeTrace", "EmptyFolders query usetime:" + useTime + " found:" + emptyDirs.size());
		}
		
		if(control != null && control.isStop()){
			return;
		}

		//向上查找整体为空的上级目录
		beginTime = SystemClock.uptimeMillis();
		filterAncestorFolders(emptyDirs, control, listener);
		Log.d("RubbishFileScanTask", "Filter Empty Folder : " + emptyDirs);

		curTime = SystemClock.uptimeMillis();
		useTime = curTime - beginTime;
		if(useTime > SLOW_TRACE_THRESHOLD_MS){
			DebugLog.trace("TimeTrace", "EmptyFolders getAncestor usetime:" + useTime + " found:" + emptyDirs.size());
		}
	}

	/**
	 * Merges empty folders into wholly empty parents, level by level, for up to 17 levels, and
	 * collects the final folders with counts in dirs. With no whitelist it returns before
	 * reporting anything.
	 */
	private void filterAncestorFolders(HashMap emptyDirs, IProgressCtrl control, ScanTaskListener listener){
		Log.d("RubbishFileScanTask", "getAncestorEmptyFolder");
		if(emptyDirs == null || emptyDirs.isEmpty()){
			return;
		}
		
		ArrayList whiteList = new JunkFolderConfig().getWhiteList();
		
		if(whiteList == null || whiteList.isEmpty()){
			return;
		}
		
		for(int i = 0; i < whiteList.size(); i ++){
			String path = PathUtil.removeSeparator((String) whiteList.get(i));
		    whiteList.set(i, path);
		}
		
		if(listener != null){
			listener.setProgressTotal(emptyDirs.size() * 3);
		}
		final int MAX_LEVEL = 0x10;
		int level = 0;
		
		HashMap dirs = new HashMap();
	    HashMap currDirs = null;
	    HashMap parents = null;
	    String prePeerName = null;
	    String[] names = null;
	    String currPath = null;
	    String currParent = null;
	    
	    long beginTime;
	    long endTime;
	    long useTime;
	    
	    while(level <= MAX_LEVEL){
	    	
	    	prePeerName = null;
	    	currDirs = new HashMap();
	    	parents = new HashMap();
	    	
	    	names = (String[]) emptyDirs.keySet().toArray(
	    			new String[emptyDirs.size()]);
	    	// A case-insensitive sort puts siblings next to each other, so a change of parent
	    	// marks the end of a sibling group.
	    	Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
	    	
	    	for(int i = 0; i < names.length; i ++){	
	    		currPath = names[i];
	    		assert(!TextUtils.isEmpty(currPath));
	    		
	    		if(control != null && control.isStop()){
	    			break;
	    		}
	    		//跳过白名单中的目录
	    		if(containsIgnoringCase(currPath, whiteList)){
	    			continue;
	    		}

				currParent = getParentPath(currPath);
				if(currParent == null){
					continue;
				}
				if(listener != null && (i & 0x0F) == 0){
					listener.onProgressPath(currParent);
				}

				beginTime = SystemClock.uptimeMillis();
				// When the parent changes, the previous group is settled. If the parent is wholly
				// empty, it is recorded with its children's counts plus 1; otherwise each child
				// goes into dirs with its count, plus (n − 1) when dirs already held it with n ≥
				// 1.
				if(prePeerName != null && !currParent.equals(prePeerName)){
					//尝试是否可以合并前一个父目录（<prePeerName, currDirs>)
					//note prePeerName, that is, currParent of previous round
					if(!canSkipFolder(
							prePeerName,
							emptyDirs.keySet(),
							parents.keySet(),
							dirs.keySet(),
							whiteList,
							listener)){
						int childcnt = 0;
						
						for(Iterator iterator = currDirs.keySet().iterator();iterator.hasNext();){
							String path = (String) iterator.next();
							
							childcnt = 0;
							if(dirs.get(path) != null && ((Integer) dirs.get(path)).intValue() >= 1){
								childcnt = ((Integer) dirs.get(path)).intValue() - 1;
							}
							dirs.put(path, ((Integer) currDirs.get(path)).intValue() + childcnt);
						}

						if(listener != null){
							listener.onProgressStep();
						}
					}else{
						
						int prevChild = 0;
	    				for(Iterator iterator = currDirs.keySet().iterator(); iterator.hasNext();){
	    					String dir = (String) iterator.next();
	    					prevChild += ((Integer) currDirs.get(dir)).intValue();
	    				}
	    				parents.put(prePeerName, prevChild + 1);
					}

					currDirs.clear();
				}

				// The folder joins the current sibling group with its count from this level.
				currDirs.put(currPath, emptyDirs.get(currPath));

				endTime = SystemClock.uptimeMillis();
				useTime = endTime - beginTime;
				if(useTime > SLOW_TRACE_THRESHOLD_MS){
					DebugLog.trace("TimeTrace", "EmptyFolders isEmptyFolder usetime:" + useTime + " parentPath:" + currParent);
				}
	    		
	    		if(listener != null){
	    			listener.onProgressStep();
	    		}
	    		prePeerName = currParent;
	    	}
	    
	    	// The last group is settled the same way after the loop. Example: /sd/a holding only
	    	// the empty folders x and y gives parents {/sd/a: 3}.
	    	if(!currDirs.isEmpty()){

				if(!canSkipFolder(
					prePeerName,
					emptyDirs.keySet(),
					parents.keySet(),
					dirs.keySet(),
					whiteList,
					listener)){
					for(Iterator iterator = currDirs.keySet().iterator(); iterator.hasNext();){
						String path = (String) iterator.next();
						int childcnt = 0;
						if(dirs.get(path) != null && ((Integer) dirs.get(path)).intValue() >= 1){
							childcnt = ((Integer) dirs.get(path)).intValue() - 1;
						}
						dirs.put(path, ((Integer) currDirs.get(path)).intValue() + childcnt);
					}
				}else{
		 			int childcnt = 0;
		 			for(Iterator iterator = currDirs.keySet().iterator(); iterator.hasNext();){
		 				String path = (String) iterator.next();
		 				childcnt += ((Integer) currDirs.get(path)).intValue();
		 			}
		 			parents.put(prePeerName, childcnt + 1);
					
				}
	    	}
	    	// The loop stops once no parent merged. Otherwise the merged parents become the input
	    	// of the next level.
	    	if(parents.isEmpty()){
		 		break;
		 	}
	    	level ++;
	    	if(listener != null){
	    		listener.setProgressTotal(names.length * 3);
	    	}
	    	emptyDirs = parents;
	    }

	    currDirs = new HashMap();
	    if(listener != null){
	    	listener.setProgressTotal(dirs.size() * 2);
	    }
	    
	    if(listener != null){
	    	listener.setProgressTotal(dirs.size());
	    }
	    
	    beginTime = SystemClock.uptimeMillis();
	    
		cleanSubFolders(dirs, listener, control);
		
		endTime = SystemClock.uptimeMillis();
		useTime = endTime - beginTime;
		if(useTime > SLOW_TRACE_THRESHOLD_MS){
			DebugLog.trace("TimeTrace", "EmptyFolders cleanSubFolders usetime:" + useTime + " resultPath:" + dirs.size());
		}
	}
	
	/**
	 * Walks the folders in case-insensitive order. Names that start with the current folder plus
	 * separator add their counts to it. Example: /sd/a(3), /sd/a/b(1), /sd/c(1) report /sd/a with
	 * 4 and /sd/c with 1.
	 */
	private void cleanSubFolders(HashMap dirs, ScanTaskListener listener, IProgressCtrl control){

		if(dirs != null && !dirs.isEmpty()){
			
			Set keyset = dirs.keySet();
			
			int size = dirs.size();
   		 	String[] names = (String[]) keyset.toArray(new String[size]);
   		 	Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
   		 	
   		 	String first = names[0];
   		 	HashMap tmpDirs = new HashMap();
   		 	String preFolder = null;
   		 	int totalCount = ((Integer) dirs.get(first)).intValue();
   		 	
   		 	preFolder = PathUtil.appendSeparator(first);
   		 	
   		 	for(int i = 1; i < size; i ++){

   		 		// A stop ends the walk, but the group in progress is still reported after the
   		 		// loop.
   		 		if(control != null && control.isStop()){
   		 			break;
   		 		}
   		 		
   		 		if(listener != null){
   		 			listener.onProgressStep();
   		 		}

   		 		first = names[i];
   		 		
   		 		if(first.startsWith(preFolder)){

   		 			totalCount += ((Integer) dirs.get(first)).intValue();
   		 		}else{
   		 			if(listener != null){
   		 				listener.onFolderFound(preFolder, totalCount);
   		 			}
   		 			totalCount = ((Integer) dirs.get(first)).intValue();
   		 			preFolder = PathUtil.appendSeparator(first);
   		 		}
	   		}
	
	   		if(listener != null){
	   			listener.onFolderFound(preFolder, totalCount);
	   		}
   		 	
		}
	}

	/**
	 * Returns false for a whitelisted path, a null listener, or a path the listener skips.
	 * Otherwise it asks isFolderEmpty.
	 */
	private boolean canSkipFolder(String path, Set parents, Set pathSet1, Set pathSet2, List whiteList, ScanTaskListener listener){
		
		if(containsIgnoringCase(path, whiteList)){
			
			return false;			
		}else if(listener == null || listener.isSkipped(path)){

			return false;
		}
		return isFolderEmpty(path, parents, pathSet1, pathSet2);
	}

	/**
	 * Callers pass the current level's empty folders, the merged parents and the final dirs, in
	 * that order. A path already in the last two sets is treated as empty. Otherwise every listed
	 * child must appear in one of the three sets.
	 */
	private boolean isFolderEmpty(String path, Set parents, Set pathSet1, Set pathSet2){
		assert !TextUtils.isEmpty(path);
		assert parents != null;
		assert pathSet1 != null;
		assert pathSet2 != null;
		
		if(pathSet1.contains(path) || pathSet2.contains(path)){
			return true;
		}

		String[]  dirName = null;
		long[] scanState = new long[]{0, 0};
		
		NameList sdCardFile = DirLister.listDirWithStat(path, scanState);
		
		if(sdCardFile != null){
			try{
				int count = sdCardFile.size();
				dirName = new String[count];
				
				for(int j = 0; j < count; j ++){
					dirName[j] = sdCardFile.get(j);
				}
			}finally{
				sdCardFile.release();
			}
		}else{
			// A failed listing counts as not empty. An empty listing counts as empty.
			return false;
		}
		
		if(dirName == null){
			return false;			
		}
		
		int cnt = dirName.length;
		if(0 == cnt){
			return true;
		}

		for(int i = 0; i < cnt; i ++){
			String name = dirName[i];
			
			String pathname = PathUtil.appendSeparator(path) + name;
			if(!TextUtils.isEmpty(pathname)){
				boolean contain = true;
				if ((!parents.contains(pathname))
							&& (!pathSet1.contains(pathname))
							&& (!pathSet2.contains(pathname)))
				{
					contain = false;
				}
				
				if(contain) continue;
				return false;
				
			}
		}

		return true;		
	}
	
	/**
	 * Returns the text before the last separator: "/a/b" gives "/a", while "/a" and "a" give null.
	 */
	private String getParentPath(String currPath){
		assert !TextUtils.isEmpty(currPath);
		
		int len = currPath.lastIndexOf(File.separatorChar);
		
		return (len > 0) ? currPath.substring(0, len) : null;
	}
	
	/**
	 * Compares whole strings, ignoring case, so subfolders of a whitelisted folder do not match.
	 */
	private boolean containsIgnoringCase(String path, List list){
		assert !TextUtils.isEmpty(path);
		assert list != null && !list.isEmpty();
		
		for(Iterator iterator = list.iterator(); iterator.hasNext();){
			
			String currPath = (String) iterator.next();
			if(currPath.compareToIgnoreCase(path) == 0){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 过滤空目录.
	 * 
	 * @param path
	 *          空目录的路径.
	 * @return 需要跳过该目录时返回true.
	 */
	final boolean filterEmptyFolder(String path) {
		assert !TextUtils.isEmpty(path);
		Log.d("RubbishFileScanTask", "filterEmptyFolder");
		String resolved = PathResolver.resolve(path);
		String dir = FileReplacer.normalizeDir(resolved);
		boolean isUnderExternal = false;
		if (!TextUtils.isEmpty(mExternalPath)) {
			if (dir.startsWith(mExternalPath)) {
				isUnderExternal = true;
			}
		}
		boolean result = true;
		if (Build.VERSION.SDK_INT >= 19) {
			if (isUnderExternal) {
				result = JunkFilter.getInstance().isFiltered(JunkFilter.TYPE_EMPTY_FOLDER, dir, null);
			}
		}else {
			result = JunkFilter.getInstance().isFiltered(JunkFilter.TYPE_EMPTY_FOLDER, dir, null);
		}
		
		if(!result) {
			
			FileReplacer.trimSlash(resolved);
		}

		return result;
	}

    /**
     * The queue holds at most the thumbnail directory, and only when SCAN_SYSTEM_THUMBNAILS is
     * set. Otherwise it is empty, and scanTempFile goes straight to the empty-folder step.
     */
    private Queue createJunkQueue(Context context) {
        Queue dirs = new LinkedList();
        boolean scrSysThumbOn = (mScanMask & SCAN_SYSTEM_THUMBNAILS) != 0;
        if (scrSysThumbOn) {
            JunkDirEntry sysThumb =
                    new JunkDirEntry(this, "/DCIM/.thumbnails", com.alterel.sdk.R.string.junk_tag_RF_ImageThumbnails, false, false);
            dirs.offer(sysThumb);
        }
        return dirs;
    }
    
    @Override
    public String getName() {
        return TAG;
    }
    
}
