/*
 * Runs the app's start-up chain, then its main tabbed screen. Once storage permission is granted,
 * it looks for a downloaded expansion archive of an accepted size. When that is absent, it checks
 * the license if none is recorded and launches a downloader activity. When the video folder lacks
 * exactly six files, it extracts the archive's videos on a background task and relaunches itself.
 * Once the videos are in place it waits two seconds and runs NavigationRunnable, which starts
 * in-app billing, builds the data stores and wires the tabs before hiding the splash layout; the
 * stores, preferences, resources and billing helper sit in static fields that other activities
 * reach through the static getters.
 */
package com.ds410.learnmuscles;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.googleadmob.util.IabHelper;
import com.android.googleadmob.util.IabResult;
import com.android.googleadmob.util.Inventory;
import com.android.googleadmob.util.Purchase;
import com.ds410.learnmuscles.core.ActionDataStore;
import com.ds410.learnmuscles.core.DataStreamProvider;
import com.ds410.learnmuscles.core.MapInfoDataStore;
import com.ds410.learnmuscles.core.MuscleDataStore;
import com.ds410.learnmuscles.downloader.LearnMuscleDownloaderActivity;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission annotations mark the methods MainActivityPermissionsDispatcher calls;
 * LicenseCheckerCallback supplies allow, dontAllow and applicationError.
 */
@RuntimePermissions
public class MainActivity extends Activity implements LicenseCheckerCallback
{
    private LicenseChecker mChecker;
    private APKExpansionPolicy expansionPolicy;
    /**
     * Both paths are set only by expansionFilesDelivered, which has to run before
     * checkForFilesExtracted or the extraction task reads them.
     */
    private String obbFilePath;
    private String videoFolderPath;

    private TextView mStatusTextView;
    private Handler UIHandler;

    /**
     * Static so they outlive this instance and serve every activity; NavigationRunnable replaces
     * them each time it runs.
     */
    private static MuscleDataStore mMuscleDataStore;
    private static ActionDataStore mActionDataStore;
    private static MapInfoDataStore mMapInfoDataStore;
    private static DataStreamProvider mDataStreamProvider;
    private static SharedPreferences mSharedPreferences;
    private static Resources mResourcesBase;
    private static IabHelper mIabHelper;
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    public static IabHelper getIabHelper ()
    {
        return mIabHelper;
    }

    public static IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener ()
    {
        return mPurchaseFinishedListener;
    }

    public static DataStreamProvider getDataStreamProvider ()
    {
        return mDataStreamProvider;
    }

    /**
     * Creates the store lazily with whatever mDataStreamProvider holds at call time; once
     * NavigationRunnable has run, the store it built is returned.
     */
    public static MuscleDataStore getMuscleDataStore ()
    {
        if (mMuscleDataStore == null)
        {
            mMuscleDataStore = new MuscleDataStore ("data/Muscles.xml", mDataStreamProvider);
        }
        return mMuscleDataStore;
    }

    public static ActionDataStore getActionDataStore ()
    {
        if (mActionDataStore == null)
        {
            mActionDataStore = new ActionDataStore ("data/Actions.xml", mDataStreamProvider);
        }
        return mActionDataStore;
    }
    public static MapInfoDataStore getMapInfoDataStore ()
    {
        if (mMapInfoDataStore == null)
        {
            mMapInfoDataStore = new MapInfoDataStore ("data/MapInfo.xml", mDataStreamProvider);
        }
        return mMapInfoDataStore;
    }

    public static SharedPreferences getSharedPreferences ()
    {
        return mSharedPreferences;
    }

    public static Resources getResourcesBase () { return mResourcesBase; }


    View[] mTabs = new View[5];
    View mTabLocations, mTabActions, mTabQuizMaker, mTabVideos, mTabModels3d;
    View mControlModels3d;
    /**
     * Delays NavigationRunnable after the extraction check; onDestroy removes any pending run.
     */
    Handler NavigationHandler = new Handler();
    Runnable NavigationRunnable = new Runnable() {
        @Override
        public void run ()
        {
            // The billing helper is created here, after the start-up checks, and purchases are
            // queried asynchronously, so the purchase flag read further down may not yet reflect
            // the query.
            mIabHelper = new IabHelper (MainActivity.this, ApplicationConstant.getBase64PublicKey());
            mIabHelper.startSetup (new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished (IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("Purchase", "In-app Billing setup failed: " +
                                result);
                    } else {
                        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                            public void onQueryInventoryFinished(IabResult result,
                                                                 Inventory inventory) {
                                if (result.isFailure()) {
                                }
                                else {
                                    // Purchased when the inventory holds a purchase for the 3D
                                    // models feature id; a failed query leaves the flag unchanged.
                                    ApplicationSettings.setIsModels3DPurchased (inventory.getPurchase (ApplicationConstant.getModel3DFeatureId()) != null);
                                }
                            }
                        };
                        mIabHelper.queryInventoryAsync (mGotInventoryListener);
                    }
                }
            });

            // Kept static for screens that fetch it with getPurchaseFinishedListener; a successful
            // purchase of the 3D models id sets the flag, and any exception inside is only logged.
            mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(IabResult result,
                                                  Purchase purchase) {
                    try {
                        if (result.isFailure()) {
                        } else if (result.isSuccess()) {
                            if (purchase.getSku().equals (ApplicationConstant.getModel3DFeatureId())) {
                                ApplicationSettings.setIsModels3DPurchased (true);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("IAP",ex.getMessage());
                    }

                }
            };



            //*** Load data source ***
            mDataStreamProvider = new DataStreamProvider ();
            // The provider is given three sources: packaged assets, the internal files directory
            // and this package's folder on external storage; how it chooses among them is up to
            // DataStreamProvider.
            mDataStreamProvider.mAssetManager = getAssets();
            mDataStreamProvider.mFilesDir = getFilesDir();
            mDataStreamProvider.mPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/";
            // Stores are rebuilt unconditionally, so any made earlier by the lazy getters are
            // replaced by ones on the new provider.
            mMuscleDataStore = new MuscleDataStore ("data/Muscles.xml", mDataStreamProvider);
            mActionDataStore = new ActionDataStore ("data/Actions.xml", mDataStreamProvider);
            mMapInfoDataStore = new MapInfoDataStore ("data/MapInfo.xml", mDataStreamProvider);

            //*** Initialize controls ***
            mControlModels3d = findViewById (R.id.controlModels3d);
            mTabLocations = findViewById (R.id.tabLocations);
            mTabActions = findViewById (R.id.tabActions);
            mTabQuizMaker = findViewById (R.id.tabQuizs);
            mTabVideos = findViewById (R.id.tabVideos);
            mTabModels3d = findViewById (R.id.tabModel3d);

            // Each tab's tag holds the content view it shows; the click handler casts every tag to
            // View.
            mTabLocations.setTag (findViewById (R.id.controlLocations));
            mTabActions.setTag (findViewById (R.id.controlActions));
            mTabQuizMaker.setTag (findViewById (R.id.controlQuizMaker));
            mTabVideos.setTag (findViewById (R.id.controlVideos));
            mTabModels3d.setTag (mControlModels3d);

            mTabs[0] = mTabLocations;
            mTabs[1] = mTabActions;
            mTabs[2] = mTabQuizMaker;
            mTabs[3] = mTabVideos;
            mTabs[4] = mTabModels3d;

            // Purchase prompt and models panel are shown one at a time; onResume repeats this so a
            // flag changed while another activity was in front shows on return.
            mControlModels3d.findViewById (R.id.layoutPurchase).setVisibility (ApplicationSettings.getIsModels3DPurchased() ? View.GONE : View.VISIBLE);
            mControlModels3d.findViewById (R.id.layoutModels3D).setVisibility (ApplicationSettings.getIsModels3DPurchased() ? View.VISIBLE : View.GONE);

            for (View tab: mTabs)
            {
                tab.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        // A click already arrives on the UI thread, so runOnUiThread runs the body
                        // at once.
                        runOnUiThread (new Runnable() {
                            @Override
                            public void run () {
                                for (View v : mTabs)
                                {
                                    // Only the clicked tab gets its panel shown and a translucent
                                    // white highlight (alpha 69 of 255); every other tab is hidden
                                    // and cleared, matched by identity.
                                    if (v == view)
                                    {
                                        ((View)v.getTag()).setVisibility (View.VISIBLE);
                                        v.setBackgroundColor (Color.argb (69, 255, 255, 255));
                                    }
                                    else
                                    {
                                        ((View)v.getTag()).setVisibility (View.GONE);
                                        v.setBackgroundColor (Color.TRANSPARENT);
                                    }
                                }
                            }
                        });
                    }
                });
            }
            // The splash stays up until all of the above is wired.
            findViewById (R.id.layoutSplashscreen).setVisibility (View.GONE);
            findViewById (R.id.layoutMain).setVisibility (View.VISIBLE);
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_main);
        // Preferences named after the package and private to the app, handed to
        // ApplicationSettings, whose licensed and purchased flags this class reads.
        mSharedPreferences = getSharedPreferences (getPackageName(), Context.MODE_PRIVATE);
        mResourcesBase = getResources();
        ApplicationSettings.setSharedPreferences (mSharedPreferences);
        UIHandler = new Handler();
        mStatusTextView = (TextView) findViewById (R.id.txtStatus);

        // Start-up continues only through storagePermissionRequest, after both storage permissions
        // are held.
        MainActivityPermissionsDispatcher.storagePermissionRequestWithPermissionCheck(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // mControlModels3d stays null until NavigationRunnable has run, e.g. while the splash or a
        // permission prompt is showing.
        if (mControlModels3d != null) {
            mControlModels3d.findViewById (R.id.layoutPurchase).setVisibility (ApplicationSettings.getIsModels3DPurchased() ? View.GONE : View.VISIBLE);
            mControlModels3d.findViewById (R.id.layoutModels3D).setVisibility (ApplicationSettings.getIsModels3DPurchased() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Three outcomes: an accepted archive goes to the extraction check; a missing one with no
     * recorded license starts an asynchronous license check whose callbacks carry on the chain;
     * with the license recorded it goes straight to the downloader.
     */
    private void checkForExpansionFile ()
    {
        if (!expansionFilesDelivered()) {
            if (!ApplicationSettings.getIsLicensed()) {
                String deviceId = Settings.Secure.getString (getContentResolver(), Settings.Secure.ANDROID_ID);
                expansionPolicy = new APKExpansionPolicy (MainActivity.this,
                        new AESObfuscator (ApplicationConstant.getSalt(), getPackageName(), deviceId));
                displayResult ("Checking licensing. Please wait.....");
                mChecker = new LicenseChecker (MainActivity.this, expansionPolicy, ApplicationConstant.getBase64PublicKey());
                mChecker.checkAccess (MainActivity.this);
            }
            else {
                // Skipped when finishing, so a closing activity starts no downloader.
                if (!isFinishing()) {
                    Intent intent = new Intent (MainActivity.this, LearnMuscleDownloaderActivity.class);
                    startActivityForResult (intent, ApplicationConstant.getDownloadCompleteCode());
                }
            }
        }
        else {
            checkForFilesExtracted();
        }
    }

    private void checkForFilesExtracted ()
    {
        // Exactly six files in the video folder count as extracted; any other count, or a null
        // listing, re-extracts all videos.
        File folderVideos = new File (videoFolderPath);
        File[] videos = folderVideos.listFiles();
        if (videos == null || videos.length != 6) {
            new ExtractFilesSyncOperation().execute();
        }
        else {
            reactToExtractFinished();
        }
    }

    /**
     * Besides answering, it creates the obb and video folders if needed and sets obbFilePath and
     * videoFolderPath, so it has these effects even when it returns false.
     */
    boolean expansionFilesDelivered ()
    {
        String expansionFilePath = Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName();
        File obbFolder = new File (expansionFilePath);
        if (!obbFolder.exists()) {
            obbFolder.mkdirs();
        }
        obbFilePath = expansionFilePath + "/" + ApplicationConstant.getObbFileName();
        File file = new File (obbFilePath);
        boolean result = file.exists();
        // length() is 0 for a missing file, so the size matters only when result is true.
        long fileSize = file.length();

        String videoPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/videos";
        File folderVideo = new File (videoPath);
        if (!folderVideo.exists()) {
            folderVideo.mkdirs();
        }
        videoFolderPath = videoPath;
        if (result) {
            // Only the known expansion file sizes are accepted
            if (fileSize == 161423360L || fileSize == 161422266L) {
                return true;
            }
            else {
                // A file of any other size is deleted so it is not reused.
                file.delete();
            }
        }
        return false;
    }

    void reactToExtractFinished ()
    {
        // Two-second pause before the main screen is built, while the splash stays visible.
        NavigationHandler.postDelayed (NavigationRunnable, 2000);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        super.onActivityResult (requestCode, resultCode, intent);
        // For the downloader, only the presence of a result intent counts as success; resultCode
        // is not examined.
        if (requestCode == ApplicationConstant.getDownloadCompleteCode()) {
            if (intent != null) {
                // videoFolderPath is still set from the earlier expansionFilesDelivered call in
                // this instance.
                checkForFilesExtracted();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder (this);
                String message = "Please close app and try again or contact us for further supporting.\n http://www.support-site.example/iphone/support.htm";
                builder.setMessage (message);
                builder.setTitle ("Error");
                builder.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                    }
                });
                builder.setCancelable (true);
                builder.create().show();
            }
        }
        else {
            // Pass on the activity result to the helper for handling
            if (mIabHelper != null && !mIabHelper.handleActivityResult (requestCode, resultCode, intent)) {
                // not handled by the billing helper
                super.onActivityResult (requestCode, resultCode, intent);
            }
            else {
                Log.d("IAP", "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Records the license so later starts skip the check, then starts the downloader, the same
     * step checkForExpansionFile takes when already licensed.
     */
    public void allow (int i) {
        ApplicationSettings.setIsLicensed (true);
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        Intent intent = new Intent (MainActivity.this, LearnMuscleDownloaderActivity.class);
        startActivityForResult (intent, ApplicationConstant.getDownloadCompleteCode());
    }

    /**
     * OK finishes the activity; since the dialog is cancelable, dismissing it another way leaves
     * the status screen up with the chain stopped.
     */
    public void dontAllow (int i) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        String message = "Cannot acquire Google Play Licensing for this device. Please try again or contact us for further supporting.\n http://www.support-site.example/iphone/support.htm";
        builder.setMessage (message);
        builder.setTitle ("Error");
        builder.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.setCancelable (true);
        builder.create().show();
    }

    @Override
    public void applicationError (int i) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        displayResult ("Unknown error while checking Google Play Store Licensing.");
    }

    /**
     * Posts to the UI thread so it can be called from background work such as the extraction task.
     */
    private void displayResult (final String result) {
        UIHandler.post (new Runnable() {
            public void run () {
                mStatusTextView.setText (result);
            }
        });
    }

    @Override
    protected void onDestroy () {
        // Stops a pending NavigationRunnable from building the screen of a destroyed activity.
        NavigationHandler.removeCallbacks (NavigationRunnable);
        if (mChecker != null) {
            // Lets the license checker release its connection to the licensing service.
            mChecker.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Extract video task, be managed by task sync operation
     */
    private class ExtractFilesSyncOperation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute () {

        }

        @Override
        protected Boolean doInBackground (String... strings) {
            // The ZipFile is closed by try-with-resources on every exit; directory entries and
            // entries outside videos/ are skipped.
            try (ZipFile zipFile = new ZipFile (obbFilePath)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String destinationPath = null;
                    String fileName = null;
                    if (entry.isDirectory()) {
                    }
                    else {
                        String full = entry.getName();
                        Log.d("entry path", full);
                        // Keeps only the last path segment, so an entry videos/a/b.mp4 is written
                        // as b.mp4 straight into the video folder.
                        fileName = full.substring (full.lastIndexOf ("/") + 1);
                        if (entry.getName().startsWith("videos/")) {
                            displayResult ("Extracting video file: " + fileName);
                            // A file of the same name already there is overwritten by the
                            // FileOutputStream.
                            destinationPath = videoFolderPath + "/" + fileName;

                            Log.d("fileName", fileName);
                            Log.d("destinationPath", destinationPath);

                            InputStream is = zipFile.getInputStream (entry);
                            OutputStream output = new FileOutputStream (destinationPath);
                            // Copies in 1 KB chunks until read returns -1 at the end of the entry.
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            try {
                                while ((len = is.read (buffer)) != -1) {
                                    output.write (buffer, 0, len);
                                }
                            } catch (IOException e) {
                                // A partly written video would pass the file count at the next start.
                                output.close();
                                new File (destinationPath).delete();
                                // Rethrown so the outer catch reports it and the task returns
                                // false.
                                throw e;
                            }

                            //close the stream:
                            is.close();
                            output.close();
                        }
                    }
                }
                // Reached only after every videos/ entry has been copied.
                return true;
            } catch (Exception ioe) {
                // Any failure, I/O or not, becomes the status text and the task result false.
                displayResult (ioe.getMessage());
                ioe.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute (Boolean aBoolean) {
            if (aBoolean) {
                // On success MainActivity is launched again with FLAG_ACTIVITY_CLEAR_TOP instead
                // of calling reactToExtractFinished directly.
                Intent i = new Intent (MainActivity.this, MainActivity.class);
                i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity (i);
            }
            else {
                displayResult ("Error occurs when extracting image file.");
            }
        }
    }

    /**
     * Called by MainActivityPermissionsDispatcher once both storage permissions are held; it is
     * the only caller of checkForExpansionFile.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void storagePermissionRequest() {

        checkForExpansionFile();
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onPermissionDenied() {

        // A denial closes the screen.
        Toast.makeText(this,"You didn't accept Storage permissions to use",Toast.LENGTH_LONG).show();
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onNeverAskAgain() {

        // Unlike onPermissionDenied this does not finish; it calls
        // Utils.startInstalledAppDetailsActivity instead.
        Toast.makeText(this,"You didn't accept Storage permissions to use",Toast.LENGTH_LONG).show();
        Utils.startInstalledAppDetailsActivity(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

}
