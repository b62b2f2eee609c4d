// Stand-in for Play's expansion-file download service. The licence server refuses here, so a
// started download always fails: the client gets STATE_FAILED_UNLICENSED through a message
// posted on the main thread.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;

public class ExpansionDownloader {
    public static void start(Context context, final IDownloaderClient client) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }
}
