/*
 * Collects the statistics of one cache scan and turns them into report strings. Timing and network
 * data come in through setStartTime and applyStats, and scan results through addScanItems,
 * addItemResult and addItemType. Per-key entry fields are changed through the setEntry methods.
 * buildReportParams, buildPathParams and buildEntryRequest format what was gathered. reset clears
 * the per-scan counters and sets, and closes the ResidualStore connection, ready for the next
 * scan.
 */
package com.alterel.cleancloud;

import android.text.TextUtils;

import com.alterel.cleancloud.core.base.NetworkTypeHelper;
import com.alterel.cleancloud.core.report.EntryReport;
import com.alterel.cleancloud.core.residual.PathHash;
import com.alterel.cleancloud.core.util.DigestUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Gathers per-scan counters and per-key cache entries, and formats them as report strings.
 * Counters and path sets are guarded by this object. skippedKeys, itemResults (with the detect
 * counts), itemTypes and entries each lock on themselves, so reset() also takes the skippedKeys,
 * itemResults and itemTypes locks.
 */
public class ScanStatsCache {
   private long startTime;
   private long endTime;
   private int networkType;
   private int netQueryCount;
   private int netQueryFailedCount;
   private int oriQueryTime;
   private int queryTime;
   private int netQueryTime;
   private int localQueryUseTime;
   private int totalQueryCount;
   private int firstQueryCount;
   private int hfHitCount;
   private int hfGeneralHitCount;
   private int hfFirstHitCount;
   private int hfFirstGeneralHitCount;
   private int cacheHitCount;
   private int cacheGeneralHitCount;
   private int cacheFirstHitCount;
   private int cacheFirstGeneralHitCount;
   private int netTotalCount;
   private int netFirstCount;
   private int netHitCount;
   private int netGeneralHitCount;
   private int netFirstHitCount;
   private int netFirstGeneralHitCount;
   private int userBreak;
   private int totalDetectCount;
   private int hrDetectCount;
   private int cacheDetectCount;
   private int netDetectCount;
   private int totalPostSize;
   private int totalResponseSize;
   private boolean cloudOnly;
   private boolean hasCloudResult;
   private int scanMode;
   /**
    * Reported as mytype by buildReportParams; no method here assigns it, so it stays 1.
    */
   private int queryType = 1;
   /**
    * Set by setRemoteFlag. While true, buildReportParams adds 100 to the reported scan_type.
    */
   private boolean hashMode = true;
   /**
    * Kept without a trailing separator, so toCacheKey and processScanItem can add exactly one.
    */
   private String rootPath = "";
   private ResidualStore store = new ResidualStore();
   private HashSet skippedKeys = new HashSet<>();
   /**
    * Paths passed to addKnownPaths. processScanItem counts a hit as a first hit only when the
    * item's path, compared as given and not lowercased, is in this set.
    */
   private HashSet knownPaths = new HashSet<>();
   private HashSet pendingPaths = new HashSet<>();
   /**
    * Lowercased full paths (root, separator, item path) of scan items whose type is nonzero.
    */
   private HashSet firstPaths = new HashSet<>();
   private TreeMap itemResults = new TreeMap<>();
   private TreeMap itemTypes = new TreeMap<>();
   /**
    * residualKnown and residualUnknown map a PathHash hash to an item path, split by whether that
    * path is in knownPaths.
    */
   private HashMap residualKnown = new HashMap<>();
   private HashMap residualUnknown = new HashMap<>();
   /**
    * Map from lowercased key to CacheEntry, filled by mergeCacheEntry; the setEntry methods only
    * change keys already present.
    */
   private TreeMap entries = new TreeMap<>();

	public void setResolver(NameResolver resolver) {
	}

	public void setNetworkType(int type) {
		this.networkType = type;
	}

	public void setMode(int mode) {
		this.scanMode = mode;
	}

	public void setOriginalQueryTime(long offset) {
		this.oriQueryTime = (int)offset;
	}

	public void setName(String name) {
		if(name != null && name.length() > 0) {
		;
	}

   }

	/**
	 * queryTime is computed here only if applyStats has already set endTime; otherwise applyStats
	 * computes it. Each call also refreshes networkType.
	 */
	public void setStartTime(long start) {
		this.startTime = start;
		if(this.endTime != 0L) {
			this.queryTime = (int)(this.endTime - this.startTime);
		}

		this.setNetworkType(NetworkTypeHelper.getNetworkType());
	}

	public void setRemoteFlag(boolean isCloud) {
		this.hashMode = isCloud;
	}

	public void setNetFirstCount(int count) {
		this.netFirstCount = count;
	}

	/**
	 * Copies the scan totals, narrowing the long times to int. A cloud result sets userBreak to 1.
	 * Once startTime is set, queryTime becomes endTime minus startTime; for example, start 1000
	 * and end 1450 give 450.
	 */
	public void applyStats(ScanStats stats) {
		this.localQueryUseTime = (int)stats.localQueryUseTime;
		this.netQueryTime = (int)stats.netQueryTime;
		this.endTime = stats.endTime;
		this.netQueryCount = stats.netQueryCount;
		this.netQueryFailedCount = stats.netQueryFailedCount;
		this.totalQueryCount = stats.totalQueryCount;
		this.netTotalCount = stats.netTotalCount;
		this.hasCloudResult = stats.hasCloudResult;
		this.totalPostSize = stats.totalPostSize;
		this.totalResponseSize = stats.totalResponseSize;
		if(this.hasCloudResult && this.userBreak != 1) {
			this.userBreak = 1;
		}

		if(this.startTime != 0L) {
			this.queryTime = (int)(this.endTime - this.startTime);
		}

	}

	/**
	 * A null or empty path leaves rootPath unchanged. Example: "/sdcard/" becomes "/sdcard". Only
	 * one trailing separator is removed.
	 */
	public void setRootPath(String path) {
		if(path != null && path.length() > 0) {
			int length = path.length();
			// drop a trailing separator
			if(path.charAt(length - 1) == File.separatorChar) {
				this.rootPath = path.substring(0, length - 1);
			} else {
				this.rootPath = path;
			}
		}

	}

	/**
	 * firstQueryCount grows by the collection size even for paths already in the set. Adding [a,
	 * b] twice gives a count of 4 while the set holds 2.
	 */
	public void addKnownPaths(Collection paths) {
		if(paths != null && !paths.isEmpty()) {
			synchronized(this) {
				this.knownPaths.addAll(paths);
				this.firstQueryCount += paths.size();
			}
		}

	}

	/**
	 * Keys are stored lowercased so they match whatever the case of the input.
	 */
	public void addLowerKey(String key) {
		key = key.toLowerCase();
		synchronized(this.skippedKeys) {
			this.skippedKeys.add(key);
		}
	}

	public void addPendingPaths(Collection paths) {
		if(paths != null && !paths.isEmpty()) {
			synchronized(this) {
				this.pendingPaths.addAll(paths);
			}
		}

	}

	/**
	 * Every item of the batch is processed under this object's lock, which also guards the
	 * counters and path sets that processScanItem changes.
	 */
	public void addScanItems(Collection items) {
		if(items != null && !items.isEmpty()) {
			synchronized(this) {
				Iterator iterator = items.iterator();

				while(iterator.hasNext()) {
					this.processScanItem((ScanResultItem)iterator.next());
				}
			}
		}

	}

	/**
	 * Stores rule.children under the lowercased key and adds one to totalDetectCount. Level 1 also
	 * adds to netDetectCount, level 2 to hrDetectCount and level 3 to cacheDetectCount; any other
	 * level adds only to the total. Then it merges an entry whose resultCount is rule.children.
	 */
	public void addItemResult(String key, ScanResultItem item) {
		key = key.toLowerCase();
		synchronized(this.itemResults) {
			this.itemResults.put(key, item.rule.children);
			++this.totalDetectCount;
			switch(item.level) {
			case 1:
				++this.netDetectCount;
				break;
			case 2:
				++this.hrDetectCount;
				break;
			case 3:
				++this.cacheDetectCount;
				break;
			default:
				break;
			}
		}

		this.mergeCacheEntry(key, this.createEntry(0, this.scanMode, item.rule.children, 0));
	}

	/**
	 * Records the type under the lowercased key, then merges an entry carrying it as itemType.
	 */
	public void addItemType(String key, int type) {
		key = key.toLowerCase();
		synchronized(this.itemTypes) {
			this.itemTypes.put(key, Integer.valueOf(type));
		}

		this.mergeCacheEntry(key, this.createEntry(0, this.scanMode, 0, type));
	}

	/**
	 * Turning cloudOnly on also sets userBreak to 1; turning it off leaves userBreak as it was.
	 */
	public void setCloudOnly(boolean cloud) {
		this.cloudOnly = cloud;
		if(this.cloudOnly && this.userBreak != 1) {
			this.userBreak = 1;
		}

	}

	/**
	 * entries, rootPath, scanMode, hashMode and queryType keep their values across a reset. Every
	 * other counter, set and map is cleared, including both residual maps.
	 */
	public void reset() {
		synchronized(this) {
			this.cloudOnly = false;
			this.hasCloudResult = false;
			this.startTime = 0L;
			this.endTime = 0L;
			this.networkType = 0;
			this.netQueryCount = 0;
			this.netQueryFailedCount = 0;
			this.oriQueryTime = 0;
			this.queryTime = 0;
			this.netQueryTime = 0;
			this.localQueryUseTime = 0;
			this.totalQueryCount = 0;
			this.firstQueryCount = 0;
			this.hfHitCount = 0;
			this.hfGeneralHitCount = 0;
			this.hfFirstHitCount = 0;
			this.hfFirstGeneralHitCount = 0;
			this.cacheHitCount = 0;
			this.cacheGeneralHitCount = 0;
			this.cacheFirstHitCount = 0;
			this.cacheFirstGeneralHitCount = 0;
			this.netTotalCount = 0;
			this.netFirstCount = 0;
			this.netHitCount = 0;
			this.netGeneralHitCount = 0;
			this.netFirstHitCount = 0;
			this.netFirstGeneralHitCount = 0;
			this.userBreak = 0;
			synchronized(this.itemResults) {
				this.totalDetectCount = 0;
				this.hrDetectCount = 0;
				this.cacheDetectCount = 0;
				this.netDetectCount = 0;
				this.itemResults.clear();
			}
			this.totalPostSize = 0;
			this.totalResponseSize = 0;
			this.store.closeConnection();
			this.knownPaths.clear();
			this.pendingPaths.clear();
			this.firstPaths.clear();
			synchronized(this.itemTypes) {
				this.itemTypes.clear();
			}
			this.residualUnknown.clear();
			this.residualKnown.clear();
			synchronized(this.skippedKeys) {
				this.skippedKeys.clear();
			}
		}
	}

	/**
	 * Requires path to start with rootPath plus one separator, or substring misbehaves. Example:
	 * with root "/sdcard", "/sdcard/a/b" is encoded as "a/b".
	 */
	String toCacheKey(String path) {
		path = path.substring(this.rootPath.length() + 1);
		return encodePath(path);
	}

	// digests every path segment and joins them with '+'
	public static String encodePath(String path) {
		// A leading slash is dropped so the first segment is not empty.
		if(path.startsWith("/")) {
			path = path.substring(1);
		}

		String result;
		// An empty path gives an empty key.
		if(TextUtils.isEmpty(path)) {
			result = "";
		} else {
			// split drops trailing empty strings, so "a/" encodes as the digest of "a" alone. An
			// inner empty segment adds no digest but still adds its '+': "a//b" becomes digest(a),
			// then "++", then digest(b).
			String[] segments = path.split("/");
			StringBuilder builder = new StringBuilder();

			for(int index = 0; index < segments.length; ++index) {
				if(!TextUtils.isEmpty(segments[index])) {
					builder.append(DigestUtil.digest(segments[index]));
				}

				if(index != segments.length - 1) {
					builder.append('+');
				}
			}

			result = builder.toString();
		}

		return result;
	}

	/**
	 * Changes only an existing entry. Null or unknown keys are ignored, and the key is lowercased
	 * to match how entries are stored.
	 */
	public void updateEntryRange(String key, int start, int end) {
		if(key != null) {
			key = key.toLowerCase();
			synchronized(this.entries) {
				if(this.entries.containsKey(key)) {
					CacheEntry entry = (CacheEntry)this.entries.get(key);
					entry.rangeStart = start;
					entry.rangeEnd = end;
				}

			}
		}
	}

	/**
	 * The flag is stored as byte 1 or 0, and buildEntryRequest turns it back into a boolean.
	 */
	public void setEntryFlag(String key, boolean flag) {
		if(key != null) {
			key = key.toLowerCase();
			synchronized(this.entries) {
				if(this.entries.containsKey(key)) {
					CacheEntry entry = (CacheEntry)this.entries.get(key);
					byte value;
					if(flag) {
						value = 1;
					} else {
						value = 0;
					}

					entry.flagged = value;
				}

			}
		}
	}

	public void setEntryType(String key, int type) {
		if(key != null) {
			key = key.toLowerCase();
			synchronized(this.entries) {
				if(this.entries.containsKey(key)) {
					((CacheEntry)this.entries.get(key)).type = type;
				}

			}
		}
	}

	public void setEntryEnabled(String key, boolean enabled) {
		if(key != null) {
			key = key.toLowerCase();
			synchronized(this.entries) {
				if(this.entries.containsKey(key)) {
					CacheEntry entry = (CacheEntry)this.entries.get(key);
					byte value;
					if(enabled) {
						value = 1;
					} else {
						value = 0;
					}

					entry.enabled = value;
				}

			}
		}
	}

	/**
	 * The key is used exactly as given; callers in this class pass it lowercased. The first entry
	 * for a key is stored as is. Later merges fill only a resultCount or itemType that is still 0,
	 * so the first nonzero value wins. Example: addItemResult with 5 children, then addItemType
	 * with 3, gives resultCount 5 and itemType 3.
	 */
	public void mergeCacheEntry(String key, CacheEntry newEntry) {
		if(key != null) {
			synchronized(this.entries) {
				if(this.entries.containsKey(key)) {
					CacheEntry entry = (CacheEntry)this.entries.get(key);
					if(entry.resultCount == 0) {
						entry.resultCount = newEntry.resultCount;
					}

					if(entry.itemType == 0) {
						entry.itemType = newEntry.itemType;
					}
				} else {
					this.entries.put(key, newEntry);
				}

			}
		}
	}

	/**
	 * Copies the entry into an EntryReport with reportType 1, turning the byte flags into
	 * booleans.
	 */
	String buildEntryRequest(CacheEntry entry, long uptime) {
		EntryReport report = new EntryReport();
		report.reportType = 1;
		report.type = entry.type;
		report.resultCount = entry.resultCount;
		report.itemType = entry.itemType;
		report.enabled = entry.enabled == 1;
		report.flagged = entry.flagged == 1;
		report.scanMode = entry.scanMode;
		report.rangeStart = entry.rangeStart;
		return report.build();
	}

	/**
	 * A new entry starts disabled, unflagged and with rangeStart 0.
	 */
	CacheEntry createEntry(int type, int scanMode, int resultCount, int itemType) {
		CacheEntry entry = new CacheEntry();
		entry.type = type;
		entry.resultCount = resultCount;
		entry.scanMode = scanMode;
		entry.enabled = 0;
		entry.flagged = 0;
		entry.itemType = itemType;
		entry.rangeStart = 0;
		return entry;
	}

	/**
	 * The package counts come from the caller and everything else from fields. Example: scanMode 2
	 * with hashMode true reports scan_type=102.
	 */
	String buildReportParams(int pkgMoreCount, int pkgLessCount, int pkgSameCount, long uptime) {
		int scanType = this.scanMode;
		// hash mode is reported as the scan mode shifted by 100
		if(this.hashMode) {
			scanType += 100;
		}

		return "mytype=" + this.queryType + "&uptime2=" + uptime + "&network_type=" + this.networkType + "&netquery_cnt=" + this.netQueryCount + "&netquery_failedcnt=" + this.netQueryFailedCount + "&ori_query_time=" + this.oriQueryTime + "&query_time=" + this.queryTime + "&netquery_time=" + this.netQueryTime + "&localquery_usetime=" + this.localQueryUseTime + "&total_querycnt=" + this.totalQueryCount + "&first_querycnt=" + this.firstQueryCount + "&hf_hitcnt=" + this.hfHitCount + "&hf_general_hitcnt=" + this.hfGeneralHitCount + "&hf_first_hitcnt=" + this.hfFirstHitCount + "&hf_first_general_hitcnt=" + this.hfFirstGeneralHitCount + "&cache_hitcnt=" + this.cacheHitCount + "&cache_general_hitcnt=" + this.cacheGeneralHitCount + "&cache_first_hitcnt=" + this.cacheFirstHitCount + "&cache_first_general_hitcnt=" + this.cacheFirstGeneralHitCount + "&net_totalcnt=" + this.netTotalCount + "&net_hitcnt=" + this.netHitCount + "&net_general_hitcnt=" + this.netGeneralHitCount + "&net_first_hitcnt=" + this.netFirstHitCount + "&net_first_general_hitcnt=" + this.netFirstGeneralHitCount + "&pkg_morecnt=" + pkgMoreCount + "&pkg_lesscnt=" + pkgLessCount + "&user_break=" + this.userBreak + "&pkg_samecnt=" + pkgSameCount + "&scan_type=" + scanType + "&net_firstcnt=" + this.netFirstCount + "&total_detectcnt=" + this.totalDetectCount + "&hr_detectcnt=" + this.hrDetectCount + "&cache_detectcnt=" + this.cacheDetectCount + "&net_detectcnt=" + this.netDetectCount + "&total_postsize=" + this.totalPostSize + "&total_responsesize=" + this.totalResponseSize;
	}

	/**
	 * '^' and '*' are doubled before '=' becomes '^' and '&' becomes '*'. That order keeps an
	 * escaped character single and an original one doubled. Example: "a=b^c" becomes "a^b^^c".
	 */
	String buildPathParams(String path, int type, long uptime) {
		// escape the characters that would break the query string
		path = path.replace("^", "^^");
		path = path.replace("*", "**");
		path = path.replace('=', '^');
		path = path.replace('&', '*');
		return "&mytype=" + type + "&uptime2=" + uptime + "&path=" + path;
	}

	/**
	 * Runs under this object's lock through addScanItems. Kinds 0 and 1 count no hits. Kinds 2 and
	 * 3 also count as general hits, and any other kind counts only the plain hit. A path found in
	 * knownPaths also counts as a first hit.
	 */
	private void processScanItem(ScanResultItem item) {
		if(item.type != 0) {
			StringBuilder builder = new StringBuilder(this.rootPath.length() + 1 + item.path.length());
			builder.append(this.rootPath);
			builder.append(File.separator);
			builder.append(item.path);
			String fullPath = builder.toString();
			fullPath = fullPath.toLowerCase();
			this.firstPaths.add(fullPath);
		}

		if(item.rule.kind != 0 && item.rule.kind != 1) {
			this.countQueryHit(item);
			if(item.rule.kind == 2 || item.rule.kind == 3) {
				this.countGeneralHit(item);
			}

			if(this.knownPaths.contains(item.path)) {
				this.countFirstHit(item);
				if(item.rule.kind == 2 || item.rule.kind == 3) {
					this.countFirstGeneralHit(item);
				}
			}
		}

		// extra must be a PathHash here or the cast throws. A repeated queryKey keeps
		// the latest path.
		if(item.type == 0 && item.rule.kind == 1 && item.level == 1) {
			String queryKey = ((PathHash)item.extra).hash;
			if(this.knownPaths.contains(item.path)) {
				this.residualKnown.put(queryKey, item.path);
			} else {
				this.residualUnknown.put(queryKey, item.path);
			}
		}

	}

	/**
	 * Level 1 maps to the net counter, 2 to hf and 3 to cache; any other level counts nothing. The
	 * next three methods use the same mapping.
	 */
	private void countQueryHit(ScanResultItem item) {
		switch(item.level) {
		case 1:
			++this.netHitCount;
			return;
		case 2:
			++this.hfHitCount;
			return;
		case 3:
			++this.cacheHitCount;
			return;
		default:
			;
		}
	}

	private void countGeneralHit(ScanResultItem item) {
		switch(item.level) {
		case 1:
			++this.netGeneralHitCount;
			return;
		case 2:
			++this.hfGeneralHitCount;
			return;
		case 3:
			++this.cacheGeneralHitCount;
			return;
		default:
			;
		}
	}

	private void countFirstHit(ScanResultItem item) {
		switch(item.level) {
		case 1:
			++this.netFirstHitCount;
			return;
		case 2:
			++this.hfFirstHitCount;
			return;
		case 3:
			++this.cacheFirstHitCount;
			return;
		default:
			;
		}
	}

	private void countFirstGeneralHit(ScanResultItem item) {
		switch(item.level) {
		case 1:
			++this.netFirstGeneralHitCount;
			return;
		case 2:
			++this.hfFirstGeneralHitCount;
			return;
		case 3:
			++this.cacheFirstGeneralHitCount;
			return;
		default:
			;
		}
	}
}
