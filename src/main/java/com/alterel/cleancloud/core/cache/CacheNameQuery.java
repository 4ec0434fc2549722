/*
 * Encodes the path items of a request with the request's ids, seed and key, sends them through the
 * base class, and applies the decoded reply back to the same items.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.core.base.CloudRequestBase;
import com.alterel.cleancloud.core.base.NetQueryResult;
import com.alterel.cleancloud.core.protocol.RequestBuilder;

import java.util.Collection;

/**
 * Network client of the second cache stage (/cpd): asks the name and description of each path
 * rule id (signId) in the request language.
 */
class CacheNameQuery extends CloudRequestBase<CacheTask>
{
    public CacheNameQuery(Context context, CleanCloudEnvironment environment)
    {
        super(context, environment, CacheConfig.CPD_URLS, CacheConfig.CPD_CDN_URLS);
        // Request slot 8 goes with the CDN URL list and slot 7 otherwise; the number is handed to
        // the base class.
        if (usesCdnUrls())
        {
            setRequestSlot(8);
        }
        else
        {
            setRequestSlot(7);
        }
    }

    @Override
    protected byte[] buildRequest(RequestBuilder request, Collection records, CacheTask task)
    {
        return CacheRecordCodec.encodeRecords(records, request.appId, request.cmdId, request.nodeId,
                request.seed, request.key);
    }

    @Override
    protected boolean handleResponse(RequestBuilder request, Collection records, NetQueryResult result)
    {
        // The reply is decoded with the response key, not the request key, and loadAndApply's
        // result is returned as the success flag.
        return CacheRecordCodec.loadAndApply(result.responseBody, request.responseKey, records);
    }
}
