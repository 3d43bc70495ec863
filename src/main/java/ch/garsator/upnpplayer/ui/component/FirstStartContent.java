/*
 * First-start screen offering two ways to prepare the local-storage server record: an automatic
 * scan for MP3 folders, or manual configuration through ConfigureSdCardAction. Both paths clear
 * the abort flag for the server's UPnP id and run the song-list synchronisation on a background
 * thread named "syncServer". They load the FEATURE tour immediately without waiting for it. The
 * back button leads to the same tour.
 */
package ch.garsator.upnpplayer.ui.component;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.download.EventType;
import ch.garsator.upnpplayer.context.download.ProgressMessage;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.ServerType;
import ch.garsator.upnpplayer.ui.component.actionbar.AboutActionBarEntry;
import ch.garsator.upnpplayer.ui.component.server.ServerDetail;
import ch.garsator.upnpplayer.ui.component.server.actions.ConfigureSdCardAction;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;
import ch.garsator.upnpplayer.util.FileUtils;

import java.util.List;

/**
 * Contains the following unique features: 
 * -creates a manually scanning directory Dialog
 * -scans the sd card of the phone for folders with MP3 files, saves them in the DB and synchronises the song list
 * 	
 */
public class FirstStartContent extends AbstractContent<AboutActionBarEntry> {

	
	private AboutActionBarEntry actionBarEntry;

	@Override
	public void onCreate() {
		Button manuallyBtn = (Button) baseView.findViewById(R.id.firststart_manually_btn);
		manuallyBtn.setOnClickListener(new ManuallyAction());
		Button automaticBtn = (Button) baseView.findViewById(R.id.firststart_automatic_btn);
		automaticBtn.setOnClickListener(new AutoScanAction());
	}
	private class AutoScanAction implements View.OnClickListener {
		public void onClick(View v) {
			// The record is looked up by server type LOCAL_STORAGE, so the scan always applies to
			// that stored server.
			DtoServer sdcard = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
			final DownloadContext downloadContext = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();
			
			//enable synchronisation
			GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().setAbortRequest(sdcard.getUpnpId(), false);
			
			// Scanning and synchronising happen off the UI thread, and progress is reported only
			// through DownloadContext events keyed by the server's UPnP id.
			new Thread(new Runnable() {
				@Override
				public void run() {

					// A first START with all-zero progress is sent before the number of
					// directories is known. startScanDirectory sends a second START carrying the
					// total.
					downloadContext
							.sendEvent(
									EventType.START,
									DownloadType.SERVER_SYNCHRONISATION,
									new ProgressMessage(0,0,0,0),
									sdcard.getUpnpId());
					Log.d( "LOCAL_STORAGE_UTIL","Start scanning");
					// collect the folders containing MP3 files
					sdcard.setPathToAllSongs( FileUtils.getFoldersWithMP3file(new FileUtils.Mp3ScanProgress() {
                        // Set in startScanDirectory, so progress times are measured from the start
                        // of the directory scan.
                        long startExecutionTime;

                        public void startScanDirectory(int totalNumberOfDirs) {
                            Log.d("LOCAL_STORAGE_UTIL", "Start directory scan");

                            downloadContext
                                    .sendEvent(
                                            EventType.START,
                                            DownloadType.SERVER_SYNCHRONISATION,
                                            new ProgressMessage(0, 0, totalNumberOfDirs, 0),
                                            sdcard.getUpnpId());

                            startExecutionTime = System.currentTimeMillis();
                        }

                        public void progress(int current, int totalNumberOfDir) {
                            Log.d("LOCAL_STORAGE_UTIL", "Update current/totalNumberOfDir" + current + "/" + totalNumberOfDir);
                            long execTime = System.currentTimeMillis() - startExecutionTime;
                            // Integer percentage, for example 3 of 8 directories gives 300 / 8 =
                            // 37.
                            int percentage = current * 100 / totalNumberOfDir;
                            downloadContext
                                    .sendEvent(
                                            EventType.PROGRESS,
                                            DownloadType.SERVER_SYNCHRONISATION,
                                            new ProgressMessage(percentage, execTime,
                                                    totalNumberOfDir, current),
                                            sdcard.getUpnpId());
                        }
                    }
                    ));
					Log.d("LOCAL_STORAGE_UTIL", "End scanning: " + sdcard.getPathToAllSongs());
					
					//save path to DB
					GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao().save(sdcard);
					
                    // Called only after the scan returned and the folder paths were saved. The
                    // synchronisation therefore works with the collected paths.
                    downloadContext.startSynchronisingSongList(sdcard, sdcard.getUpnpId());
                }

            }, "syncServer").start();
			// Runs right after the thread starts, so the user sees the tour while scanning
			// continues.
			baseView.loadContent(Content.FEATURE);
		}

	}
	@Override
	public void onDestroy() {
	}

	public int getLayoutId() {
		return R.layout.firststart;
	}

	@Override
	public InfoMessageType getInterestedInfoMessageType(
			List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
		// Returns null whatever message types are active.
		return null;
	}

	@Override
	public AboutActionBarEntry getActionBarEntry() {
		// Created on first request and reused for this single instance held by Content.
		if (actionBarEntry == null){
			actionBarEntry = new AboutActionBarEntry();
		}
		return actionBarEntry;
	}

	private class ManuallyAction implements View.OnClickListener {
		public void onClick(View v) {
			
			startConfigure();
		}

		/**
		 * Calling onClick(null) directly opens the configuration at once, without a click on a
		 * view of its own.
		 */
		private void startConfigure() {
			DtoServer sdcard = GarsatorUPnPPlayerApplication.getInstance().getDbUtility().getServerDao().selectByServerType(ServerType.LOCAL_STORAGE);
			new ConfigureSdCardAction(FirstStartContent.this, sdcard, new ServerDetail.ConfigureCallback() {

				@Override
				public void onConfigured(DtoServer dto) {
					startSynchronisation(dto);
				}

				@Override
				public void onCancel(DtoServer server) {
					// Cancelling still synchronises, using the server the action hands back, so
					// both outcomes lead to the same step.
					startSynchronisation(server);
				}

			}).onClick(null);
		}

		/**
		 * The abort flag is cleared on the calling thread before the worker starts, and the
		 * FEATURE tour is loaded without waiting for the synchronisation.
		 */
		private void startSynchronisation(final DtoServer server) {
			//enable synchronisation
			GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().setAbortRequest(server.getUpnpId(), false);
			
			new Thread(new Runnable() {
				  public void run() {
					  GarsatorUPnPPlayerApplication.getInstance().getDownloadContext().startSynchronisingSongList(server,server.getUpnpId());
					}
				}, "syncServer").start();
			baseView.loadContent(Content.FEATURE);
		}

	}
	
	/**
	 * Back from this screen moves on to the FEATURE tour and returns true.
	 */
	@Override
	public boolean backButtonPressed() {
		baseView.loadContent(Content.FEATURE);
		return true;
	}
}
