/*
 * Plugs CacheCodec into CloudRequestBase for the CPS endpoints. Outgoing records are encoded with
 * the request key, and the reply is decoded with the separate responseKey and applied back onto
 * the same records.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudEnvironment;
import com.alterel.cleancloud.CacheScanCallback;
import com.alterel.cleancloud.core.base.CloudRequestBase;
import com.alterel.cleancloud.core.base.NetQueryResult;
import com.alterel.cleancloud.core.protocol.RequestBuilder;

import java.util.Collection;

class CacheRequestBuilder extends CloudRequestBase<CacheScanCallback>
{
    public CacheRequestBuilder(Context context, CleanCloudEnvironment environment)
    {
        super(context, environment, CacheConfig.CPS_URLS, CacheConfig.CPS_CDN_URLS);
        // The request slot depends on which URL set the base class chose, so this must run after
        // super: 6 with the CDN URLs, 5 otherwise.
        if (usesCdnUrls())
        {
            setRequestSlot(6);
        }
        else
        {
            setRequestSlot(5);
        }
    }

    @Override
    protected byte[] buildRequest(RequestBuilder request, Collection records, CacheScanCallback callbacks)
    {
        return CacheCodec.encodePacket(records, request.appId, request.cmdId, request.nodeId,
                request.seed, request.key);
    }

    @Override
    protected boolean handleResponse(RequestBuilder request, Collection records, NetQueryResult result)
    {
        // Relies on records being the same collection, in the same order, that buildRequest
        // encoded, because applyResponse pairs items by position.
        return CacheCodec.parseAndApply(result.responseBody, request.responseKey, records);
    }
}
