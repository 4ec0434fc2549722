/*
 * Handler created by ZipExtractor.extract that shows a short toast, using the extractor's
 * application context, when message code 1 arrives; every other code is only passed on to the base
 * Handler.
 */
package com.ixvatra.security.update.request.zip;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ZipExtractHandler extends Handler {
    final ZipExtractor extractor;
    ZipExtractHandler(ZipExtractor e) {
        extractor = e;
    }
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 1: // Successful extraction
            Toast.makeText(extractor.getContext(), "Zip extracted successfully", Toast.LENGTH_SHORT).show();
            break;

        default:
            break;

        }
        super.handleMessage(message);
    }

}
