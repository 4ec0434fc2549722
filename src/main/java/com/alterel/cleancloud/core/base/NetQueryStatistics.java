/*
 * Accumulates network query counters in a CacheQueryState, which resetStats replaces with a new
 * object rather than clearing. A caller first takes a start time from recordRequestStart. It then
 * passes each NetQueryResult through collectErrors, which counts it by error kind and can keep it.
 * Finally recordResult takes the start time and the kept list and adds elapsed time, estimated
 * traffic and failure counts. In debug mode recordResult also logs each kept error and stores it
 * through the environment's setValue.
 */
package com.alterel.cleancloud.core.base;

import android.os.SystemClock;
import android.util.Log;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.core.stats.CacheQueryState;
import com.alterel.cleancloud.core.report.QueryFailureRecord;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class NetQueryStatistics {
	private static final String TAG = "NetQueryStatisticsHelper";
	private int queryType;
	private boolean enabled = false;

	/**
	 * Volatile so the object set by resetStats is seen by other threads. collectErrors and
	 * recordResult read it into a local once, so all their updates go to the same object.
	 */
	private volatile CacheQueryState stats = new CacheQueryState();

	public CacheQueryState getStats() {
		return stats;
	}

	public void resetStats() {
		stats = new CacheQueryState();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setQueryType(int queryType) {
		this.queryType = queryType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long recordRequestStart() {
		// uptimeMillis does not follow wall-clock changes, so the elapsed time in recordResult is
		// not thrown off by clock adjustments.
		final long start = SystemClock.uptimeMillis();
		stats.netQueryCount += 1;
		return start;
	}

	public void recordRequest() {
		stats.queryCount += 1;
	}

	/**
	 * Counts the error by kind. When collect is true, it appends r to list, creating the list
	 * with capacity 3 if it is null. Callers must keep the returned list, which may be new.
	 */
	public ArrayList collectErrors(boolean collect, int requestSize,
			NetQueryResult r, ArrayList list) {
		final CacheQueryState s = stats;
		// Codes not listed, such as ERROR_UNKNOWN or ERROR_CANCELLED, get no kind-specific counter
		// but are still counted in errorCount below.
		switch (r.errorCode) {
		case com.alterel.cleancloud.core.base.NetworkUtils.ERROR_PARSE:
			s.parseErrorCount += 1;
			break;

		case com.alterel.cleancloud.core.base.NetworkUtils.ERROR_IO:
			s.ioErrorCount += 1;
			break;

		case com.alterel.cleancloud.core.base.NetworkUtils.ERROR_CONNECTION:
			s.connectionErrorCount += 1;
			break;

		case com.alterel.cleancloud.core.base.NetworkUtils.ERROR_TIMEOUT:
			s.timeoutErrorCount += 1;
			break;

		case com.alterel.cleancloud.core.base.NetworkUtils.ERROR_HTTP:
			s.httpErrorCount += 1;
			// A 404 counts as both an HTTP error and a not-found.
			if (r.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				s.notFoundCount += 1;
			}
			break;
		}

		// Zero means success. Any non-zero code counts as an error, whether or not it matched a
		// case above.
		if (r.errorCode != 0) {
			s.errorCount += 1;

			if (collect) {
				s.collectedErrorCount += 1;

				if (list == null) {
					list = new ArrayList(3);
				}

				list.add(r);
			}
		}
		return list;
	}

	public void recordResult(CleanCloudEnvironment config, boolean end,
			long start, int volume,
			ArrayList list, NetQueryResult result) {
		final long finish = SystemClock.uptimeMillis();
		final CacheQueryState s = stats;

		// A null result counts as a failure. When end is true, the failure is also counted in
		// failedAtEndCount.
		if (result == null || result.errorCode != 0) {
			s.failedQueryCount += 1;
			if (end) {
				s.failedAtEndCount += 1;
			}
		}

		// Elapsed time is added for successes and failures alike.
		s.totalTimeMs += finish - start;

		if (result != null && result.errorCode == 0) {
			// Fixed per-request header estimates stand in for the real header sizes. Example: a
			// success with volume 1000 and a 500-byte body with contentLength -1 adds 1320 upload
			// bytes and 644 download bytes.
			final int HTTP_HEADER_SIZE = 320;
			s.uploadBytes += HTTP_HEADER_SIZE;
			s.uploadBytes += volume;

			final int HTTP_RESPONSE_HEADER_SIZE = 144;
			s.downloadBytes += HTTP_RESPONSE_HEADER_SIZE;

			if (result.responseBody != null) {
				// Both 0 and -1 mean no usable declared length, so the body array's length is used
				// instead.
				if (result.contentLength != 0
						&& result.contentLength != -1) {
					s.downloadBytes += result.contentLength;
				} else {
					s.downloadBytes += result.responseBody.length;
				}
			}
		}

		// volume is passed as the request size for every reported error.
		reportErrors(config, list, volume, result != null && result.errorCode == 0);
	}

	private void reportErrors(CleanCloudEnvironment config, ArrayList list, int requestSize,
			boolean isRequestSucceed) {
		if (config != null && config.isDebugMode()) {
			if (list != null) {
				final java.util.Iterator it = list.iterator();

				while (it.hasNext()) {
					NetQueryResult r = (NetQueryResult) it.next();
					reportError(config, r, requestSize, isRequestSucceed);
				}
			}
		}
	}

	private void reportError(CleanCloudEnvironment config, NetQueryResult r, int requestSize,
			boolean isRequestSucceed) {
		Log.e(TAG, "CleanCloud network query error, type:" + queryType
				+ " ErrorCode:" + r.errorCode
				+ " ResponseCode:" + r.responseCode);
		int ntype = NetworkTypeHelper.getNetworkType();
		int errType = r.errorCode;
		// The sign is flipped so the record holds a positive value; for example, ERROR_TIMEOUT -3
		// becomes 3.
		if (errType < 0) {
			errType = errType * (-1);
		}
		
		QueryFailureRecord record = new QueryFailureRecord();
		record.queryType = queryType;
		if (enabled) {
			record.enabled = true;
		} else {
			record.enabled = false;
		}

		if (isRequestSucceed) {
			record.requestSucceeded = true;
		} else {
			record.requestSucceeded = false;
		}

		record.networkType = ntype;
		record.errorType = errType;
		record.responseCode = r.responseCode;
		record.requestSize = requestSize;
		record.errorMessage = r.errorMessage;
		// Stored under a fixed key on the environment, with one call per collected error.
		config.setValue("cm_cleancloud_queryfailed", record.toReportData());
	}
}
