/*
 * Runs the home screen: onCreate may prompt to turn Wi-Fi on, wires five views to switch content
 * or fetch the manual, then shows at most one start-up screen. The choice is first-start page,
 * then release notes, then rate-me reminder, driven by flags in a private preference file that
 * RateMeReminderContent also writes. The manual button downloads a version-named PDF on a
 * background thread when it is not cached, and passes every toast and the viewer launch back to
 * the UI thread.
 */
package ch.garsator.upnpplayer.ui.component;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.component.actionbar.HomeActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;
import ch.garsator.upnpplayer.ui.widgets.ConfirmDialog;
import ch.garsator.upnpplayer.util.FileUtils;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;

public class HomeContent extends AbstractContent<HomeActionBarEntry>{

    /**
     * Preference file shared with RateMeReminderContent, which writes the reminder key into it.
     */
    public static final String PREFS_NAME = "IntroPreferences";
    private static final String PREFS_FIRSTSTART = "FirstStart";
    private static final String PREFS_SHOWED_RELEASE_INFO = "ShowedReleaseInfo";
    /**
     * Holds the next reminder time in epoch millis; 0 (the read default) means not yet scheduled
     * and a negative value means never remind.
     */
    public static final String PREFS_NEXT_RATE_ME_REMINDER = "NextRateMeReminder";

    private HomeActionBarEntry actionBarEntry;
    /**
     * Per-instance flag, so this object shows the Wi-Fi prompt at most once even if onCreate runs
     * again.
     */
    private boolean wasWifiMissingDialogShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.home;
    }

    @Override
    public void onCreate() {
        // In the emulator the whole Wi-Fi check is skipped.
        if(!GarsatorUPnPPlayerApplication.RUNNING_IN_EMULATOR) {
            final WifiManager wifiManager = (WifiManager) baseView.getSystemService(Context.WIFI_SERVICE);
            // Prompts only when the user has not hidden the warning, it was not shown here yet,
            // and Wi-Fi is off; the flag is set before opening so a second dialog is not stacked.
            if(!GarsatorUPnPPlayerApplication.getInstance().getHideWifiWarning() && !wasWifiMissingDialogShown && !wifiManager.isWifiEnabled()) {
                wasWifiMissingDialogShown = true;
                ConfirmDialog.openConfirmDialog(baseView,Messages.getString(R.string.alert_dialog_wifi_missing_message), new Runnable() {
                    public void run() {
                        // The confirm action only asks for Wi-Fi to be enabled; nothing here waits
                        // for the result.
                        wifiManager.setWifiEnabled(true);
                    }
                });

            }
        }

        View player = baseView.findViewById(R.id.home_player);
        player.setOnClickListener(new OpenPlayerAction());

        View playlist = baseView.findViewById(R.id.home_playlist);
        playlist.setOnClickListener(new OpenPlaylistAction());

        View server = baseView.findViewById(R.id.home_server);
        server.setOnClickListener(new OpenServerAction());

        Button about = (Button) baseView.findViewById(R.id.home_about);
        about.setOnClickListener(new OpenAboutAction());

        Button manual = (Button) baseView.findViewById(R.id.home_manual);
        manual.setOnClickListener(new OpenManualAction());

        // Short-circuit order means a first start skips both other checks, and the reminder is
        // checked only when no release notes were shown. Because the first start records no
        // version, the release notes normally appear on the following start.
        if (!firstStart() && !showReleaseInfo()) {
            showRateMeReminder();
        }
    }

    /**
     * Shows the first time info if the app was started the first time.
     * @return return if the first start page was shown
     */
    private boolean firstStart() {
        SharedPreferences preferences = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as the first start.
        boolean firststart = preferences.getBoolean(PREFS_FIRSTSTART, true);
        if(firststart){

            //update preferences > firststart
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREFS_FIRSTSTART, false);
            // commit writes synchronously, so the flag is stored before the first-start content
            // replaces this one.
            editor.commit();

            //show view
            baseView.loadContent(Content.FIRST_START);
            return true;
        }
        return false;
    }

    /**
     * Shows the rate me reminder if the user can be reminded to rate the app again.
     */
    private boolean showRateMeReminder(){
        SharedPreferences preferences = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long nextRemind = preferences.getLong(PREFS_NEXT_RATE_ME_REMINDER, 0);
        Log.d("HOME_CONTENT", "last read nextRemind: " + nextRemind);
        // A negative value is the "never" marker written by RateMeReminderContent.
        if(nextRemind < 0){
            //cancel
            return false;
        }else{
            // Any failure, such as a NameNotFoundException from getApplicationInfo, is swallowed
            // and the method returns false, so no reminder shows.
            try{
                if(nextRemind == 0){

                    // The base is the last-modified time of the installed package file, falling
                    // back to now if the file is absent; with REMIND_INTERVAL of 1000*60*60*24*5 =
                    // 432,000,000 ms, a file modified at T gives a reminder at T + 432,000,000.
                    File appPath = new File(this.getApplicationInfo().sourceDir);
                    long firstRemind = System.currentTimeMillis() + REMIND_INTERVAL;
                    if(appPath.exists()) firstRemind = appPath.lastModified() + REMIND_INTERVAL;
                    // The new value is checked right away, so a package file older than five days
                    // can bring up the reminder on this same start.
                    nextRemind = firstRemind;

                    //first start of app, set reminder timeout
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(PREFS_NEXT_RATE_ME_REMINDER, firstRemind);
                    editor.commit();
                }

                //check for remind again
                if(nextRemind < System.currentTimeMillis()){
                    //show rate me reminder
                    baseView.loadContent(Content.RATE_ME_REMINDER);
                    return true;
                }
            }catch (Throwable e) {
            }
        }
        return false;
    }

    //first reminder 5 days after installation
    private static final long REMIND_INTERVAL = 1000L*60*60*24*5;

    /**
     * Shows the release info if updated.
     */
    private boolean showReleaseInfo(){
        SharedPreferences preferences = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The empty default means no version was recorded, so any non-empty versionName counts as
        // new.
        String lastShowedAt = preferences.getString(PREFS_SHOWED_RELEASE_INFO, "");
        try {
            String packageVersionName = getPackageInfo().versionName;
            // Only the versionName string is compared, so a build with an unchanged versionName
            // shows no notes.
            if(!packageVersionName.equals(lastShowedAt)){
                //new update found
                String releaseTxt = getReleaseNotes();
                // If the notes cannot be read, the version is not recorded and the check runs
                // again on the next start.
                if(releaseTxt != null){
                    // Opened with the title "What's new" and no confirm action.
                    ConfirmDialog.openConfirmDialog(getBaseView(), getReleaseNotes(), null, false, "What's new");

                    //update preferences
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stored after showing, so each versionName's notes appear once.
                    editor.putString(PREFS_SHOWED_RELEASE_INFO, packageVersionName);
                    editor.commit();

                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns the release notes.
     *
     * @return the release notes, or null if they could not be read
     */
    private String getReleaseNotes(){
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The raw resource is copied in 4096-byte chunks into memory.
        byte[] b = new byte[4096];
        int rc = 0;
        try{
            in = getBaseView().getResources().openRawResource(R.raw.release_notes);
            while((rc = in.read(b, 0, b.length)) != -1){
                out.write(b, 0, rc);
            }
        }catch (Exception e) {
            // A read failure returns null, which showReleaseInfo treats as no notes.
            return null;
        }finally{
            if(in != null){
                // A close failure is ignored so text already read is still returned.
                try{ in.close(); }catch (Throwable t) {/*ignore*/}
            }
        }
        // The bytes are decoded with the platform default charset.
        return out.toString();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public HomeActionBarEntry getActionBarEntry() {
        // Created on first call and reused afterwards.
        if (actionBarEntry == null){
            actionBarEntry = new HomeActionBarEntry();
        }
        return actionBarEntry;
    }

    @Override
    public InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
        // The home screen asks for no info message.
        return null;
    }

    /**
     * Each of the four navigation listeners only switches the base view to one content.
     */
    public class OpenServerAction implements View.OnClickListener {

        public void onClick(View v) {
            baseView.loadContent(Content.SERVER);
        }

    }

    public class OpenPlaylistAction implements View.OnClickListener {

        public void onClick(View v) {
            baseView.loadContent(Content.PLAYLIST);
        }

    }

    public class OpenPlayerAction implements View.OnClickListener {

        public void onClick(View v) {
            baseView.loadContent(Content.PLAYER);
        }

    }

    public class OpenAboutAction implements View.OnClickListener {

        public void onClick(View v) {
            baseView.loadContent(Content.ABOUT);
        }

    }

    public class OpenManualAction implements View.OnClickListener {

        public void onClick(View v) {
            // Network and file work run on this thread; toasts and startActivity are posted back
            // through runOnUiThread.
            Thread manualLoaderThread = new Thread (new Runnable() {
                public void run() {
                    try {
                        // Dots become underscores, e.g. versionName 1.2.3 gives Manual_1_2_3.pdf.
                        String versionString = getPackageInfo().versionName.replace('.', '_');
                        String manualFileName = "Manual_" + versionString + ".pdf";
                        File manualFile = new File(LocalStorageUtils.getGarsatorSDCardBaseDir(), manualFileName);
                        // An existing file is reused as a cache; the download happens only when it
                        // is missing.
                        if (!manualFile.exists()) {
                            getBaseView().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getBaseView(), Messages.getString(R.string.manual_starting_download), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The address is the manual_url string, a slash, and the file name.
                            URI manualURI = new URI(Messages.getString(R.string.manual_url) + "/" + manualFileName);
                            URL manualURL = manualURI.toURL();
                            InputStream is = manualURL.openStream();
                            FileUtils.downloadFile(is, manualFile);
                        }

                        // The viewer gets a file: Uri pointing at the cached PDF.
                        final Uri path = Uri.fromFile(manualFile);
                        final Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        newIntent.setDataAndType(path, "application/pdf");
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getBaseView().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    getBaseView().startActivity(newIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getBaseView(), Messages.getString(R.string.manual_no_viewer), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any failure in the package lookup, URL building or download ends in the
                        // "manual not found" toast.
                        getBaseView().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getBaseView(), Messages.getString(R.string.manual_not_found), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }, "ManualLoader");
            // A daemon thread does not hold up VM shutdown while a download is still running.
            manualLoaderThread.setDaemon(true);
            manualLoaderThread.start();
        }

    }

    /**
     * Flags 0 fetch only basic package data; callers use versionName.
     */
    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        PackageManager pm = getBaseView().getPackageManager();
        return pm.getPackageInfo(getBaseView().getPackageName(), 0);
    }

    /**
     * Supplies sourceDir for the first reminder time in showRateMeReminder.
     */
    private ApplicationInfo getApplicationInfo() throws PackageManager.NameNotFoundException {
        PackageManager pm = getBaseView().getPackageManager();
        return pm.getApplicationInfo(getBaseView().getPackageName(), 0);
    }

}
