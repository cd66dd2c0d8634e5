/*
 * Queues each URL on one background thread, opens a connection, reads only the status code and
 * reports failures to the ErrorReporter as AdError text.
 */
package com.elvovia.ad.internal;

import com.elvovia.ad.ErrorReporter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// sends beacon and tracking requests (HTTP GET) off the caller's thread
public class BeaconSender {
    public final ErrorReporter errorReporter;
    /**
     * A single worker thread, so requests run one at a time in the order send was called.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public BeaconSender(ErrorReporter errorReporter) {
        this.errorReporter = errorReporter;
    }

    public void send(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getResponseCode performs the request; the body is never read.
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    // Status 400 and above counts as failure, e.g. 404 logs "HTTP 404: " followed
                    // by the URL; any lower status is not reported.
                    if (status >= 400) {
                        errorReporter.report(new AdError(AdErrorCode.BEACON_SENDER_REQUEST_FAILED,
                                "HTTP " + status + ": " + url).toErrorInfo());
                    }
                } catch (IOException e) {
                    // Network errors and malformed URLs (MalformedURLException is an IOException)
                    // are reported with the URL as message and the exception as cause.
                    errorReporter.report(new AdError(
                            AdErrorCode.BEACON_SENDER_REQUEST_FAILED, url, e, null).toErrorInfo());
                }
            }
        });
    }
}
