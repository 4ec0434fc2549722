/*
 * Asks the residual name service which folders each app leaves and stores the answer as a
 * ResultGroup on each CloudQueryResult. It reuses the packet encoding, reply decoding and failure
 * codes of ResidualPathQueue, so the two queries differ only in key source, endpoint path, request
 * slot and how an answer is applied. CloudRequestBase calls buildRequest, then handleResponse with
 * the same builder and collection.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CloudQueryResult;
import com.alterel.cleancloud.CloudScanListener;
import com.alterel.cleancloud.ResultEntry;
import com.alterel.cleancloud.ResultGroup;
import com.alterel.cleancloud.core.base.CloudRequestBase;
import com.alterel.cleancloud.core.base.NetQueryResult;
import com.alterel.cleancloud.core.base.NetworkUtils;
import com.alterel.cleancloud.core.protocol.RequestBuilder;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network client of the residual name query (/rnq): which folders an app leaves. The packet and
 * reply are those of ResidualPathQueue; the key is the digest of the package name and an answer
 * is {"d":["path key", ...]}, or {} for an app with none.
 */
class ResidualResultQueue extends CloudRequestBase<CloudScanListener> {
    private static final String PATH = "/rnq";

    static final String[] URLS = {
            "http://query.example" + PATH,
            "http://203.0.113.1" + PATH,
            "http://203.0.113.2" + PATH };

    static final String[] CDN_URLS = {
            "http://cdn.example" + PATH,
            "http://203.0.113.3" + PATH,
            "http://203.0.113.4" + PATH };

    public ResidualResultQueue(Context context, CleanCloudEnvironment config) {
        super(context, config, URLS, CDN_URLS);
        // Slots 3 and 4 keep this query apart from the path query, which uses 1 and 2.
        setRequestSlot(usesCdnUrls() ? 4 : 3);
    }

    @Override
    protected byte[] buildRequest(RequestBuilder request, Collection results, CloudScanListener listener) {
        ArrayList<String> keys = new ArrayList<String>(results.size());
        for (Object result : results) {
            // Keys come from the NameHash in each result's extra, in the same order handleResponse
            // later uses to pair answers by position.
            keys.add(((NameHash) ((CloudQueryResult) result).extra).hash);
        }
        return ResidualPathQueue.encodeKeys(keys, request);
    }

    @Override
    protected boolean handleResponse(RequestBuilder request, Collection results, NetQueryResult reply) {
        JSONArray answers = ResidualPathQueue.decodeAnswers(reply, request.responseKey);
        int index = 0;
        for (Object obj : results) {
            CloudQueryResult result = (CloudQueryResult) obj;
            if (answers == null) {
                result.code = ResidualPathQueue.failureCode(reply);
                // timedOut is set only when the whole batch fails, from the transport code;
                // surplus results of a short reply keep their previous value.
                result.timedOut = reply.errorCode == NetworkUtils.ERROR_TIMEOUT;
            } else if (index < answers.length()) {
                applyAnswer(result, answers.optJSONObject(index));
            } else {
                result.code = -110;
            }
            ++index;
        }
        return answers != null;
    }

    private static void applyAnswer(CloudQueryResult result, JSONObject answer) {
        ArrayList<ResultEntry> entries = new ArrayList<ResultEntry>();
        for (String label : ResidualPathQueue.toList(answer.optJSONArray("d"))) {
            ResultEntry entry = new ResultEntry();
            entry.label = label;
            entries.add(entry);
        }
        result.groups = new ResultGroup();
        // An answer without "d" entries, {} included, gives type 0 with null items; one or more
        // entries give type 3 with one ResultEntry per path key, whose label holds the key.
        result.groups.type = entries.isEmpty() ? 0 : 3;
        result.groups.items = entries.isEmpty() ? null : entries;
        result.code = 0;
        result.state = 1;
        result.stale = false;
        result.timedOut = false;
    }
}
