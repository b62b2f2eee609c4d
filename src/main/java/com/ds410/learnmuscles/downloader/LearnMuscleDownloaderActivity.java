package com.ds410.learnmuscles.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ds410.learnmuscles.R;
import com.google.android.vending.expansion.downloader.ExpansionDownloader;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Downloads the expansion file through Play and shows its state. A completed download finishes
 * with RESULT_OK and an Intent; a failed one finishes with RESULT_CANCELED and no Intent, so
 * MainActivity shows its error dialog.
 */
public class LearnMuscleDownloaderActivity extends Activity implements IDownloaderClient
{
    private TextView mStatusTextView;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_downloader);
        mStatusTextView = (TextView) findViewById (R.id.txtDownloadStatus);
        ExpansionDownloader.start (this, this);
    }

    @Override
    public void onDownloadStateChanged (int newState)
    {
        if (isFinishing()) {
            return;
        }
        switch (newState) {
            case STATE_DOWNLOADING:
                mStatusTextView.setText ("Downloading expansion file.....");
                break;
            case STATE_COMPLETED:
                mStatusTextView.setText ("Download complete.");
                setResult (RESULT_OK, new Intent());
                finish();
                break;
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED:
                mStatusTextView.setText ("Download failed.");
                setResult (RESULT_CANCELED);
                finish();
                break;
        }
    }
}
