/*
 * Sends one binary request per call over HTTP and turns the outcome into a NetQueryResult holding
 * the status, the length, and either the body or an error code and message. Every exception is
 * caught inside query, and the connection is always disconnected.
 */
package com.alterel.cleancloud.core.base;

import com.ixvatra.security.update.FileReplacer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * HTTP transport of the cloud queries: POSTs a binary packet to the URL given by setUrl and
 * returns the reply, never null. errorCode is 0 or one of the NetworkUtils.ERROR_ codes.
 */
public class PacketTransport {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public NetQueryResult query(byte[] body, int timeoutMs) {
        NetQueryResult result = new NetQueryResult();
        // Recorded before connecting, so even a failed result names the URL that was tried.
        result.requestUrl = url;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The same timeout limits the connect and each read separately, so a slow reply can
            // take longer than timeoutMs in total.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the body without buffering it and sets Content-Length
            // from body.length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            result.responseCode = connection.getResponseCode();
            result.contentLength = connection.getContentLength();
            // Any status other than 200, other 2xx codes included, counts as an HTTP error, and
            // its body is not read.
            if (result.responseCode != HttpURLConnection.HTTP_OK) {
                result.errorCode = NetworkUtils.ERROR_HTTP;
                result.errorMessage = connection.getResponseMessage();
            } else {
                result.responseBody = readAll(connection.getInputStream());
                // A 200 reply with no bytes is treated as a parse failure, so callers never get an
                // empty body marked as a success.
                if (result.responseBody.length == 0) {
                    result.errorCode = NetworkUtils.ERROR_PARSE;
                    result.errorMessage = "empty reply";
                }
            }
        } catch (SocketTimeoutException e) {
            // These handlers come before the one for IOException, their superclass, so a timeout,
            // a refused connection or an unknown host each keep their own code instead of
            // ERROR_IO.
            fail(result, NetworkUtils.ERROR_TIMEOUT, e);
        } catch (ConnectException e) {
            fail(result, NetworkUtils.ERROR_CONNECTION, e);
        } catch (UnknownHostException e) {
            fail(result, NetworkUtils.ERROR_CONNECTION, e);
        } catch (IOException e) {
            fail(result, NetworkUtils.ERROR_IO, e);
        } catch (Exception e) {
            fail(result, NetworkUtils.ERROR_UNKNOWN, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    private static void fail(NetQueryResult result, int errorCode, Exception e) {
        result.errorCode = errorCode;
        result.errorMessage = e.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileReplacer.copy(in, out);
        return out.toByteArray();
    }
}
