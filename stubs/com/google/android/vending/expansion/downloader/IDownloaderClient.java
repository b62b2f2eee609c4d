// Stand-in for the Play expansion-file downloader's client interface: the download states the
// service reports, and the callback that receives them.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient {
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED = 16;

    void onDownloadStateChanged(int newState);
}
