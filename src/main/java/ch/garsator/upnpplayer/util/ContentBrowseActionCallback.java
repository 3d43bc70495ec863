/*
 * Runs one page of a UPnP Browse action on a remote service and hands the returned DIDL text to a
 * subclass. The constructor fills in the action's inputs, executeCallback starts it on a
 * background thread, and success records how many entries came back and how many exist in total.
 * Callers then use hasMoreElements to decide whether to request another page. Status changes go
 * through an empty hook that subclasses may override, and failures end in a toast.
 */
package ch.garsator.upnpplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class ContentBrowseActionCallback extends ActionCallback {

  private static Logger log = Logger.getLogger(ContentBrowseActionCallback.class.getName());
  public enum Status {
      LOADING("Loading..."),
      OK("OK");

      private String defaultMessage;

      Status(String defaultMessage) {
          this.defaultMessage = defaultMessage;
      }

      public String getDefaultMessage() {
          return defaultMessage;
      }
  }
  
  //the remaining parameters for the browse-Action
  private long startIndex = 0;
  /**
   * -1 marks that no response has been read yet; with these defaults hasMoreElements is false
   * until success runs.
   */
  private long readEntries = -1;
  private long lastReadIndexOfTotal = 0;
  private long totalMatches = -1;
  
  private DtoDirectoryInfo baseDirectory;

  public ContentBrowseActionCallback(Service<?, RemoteService> service, DtoDirectoryInfo directory, boolean directChildren,
		 long firstResult, Long maxResults) {
      super(new ActionInvocation(service.getAction("Browse")));
      this.baseDirectory = directory;
      this.startIndex = firstResult;

      log.fine("Creating browse action for container ID: " + directory.getId());
      
      ActionInvocation<RemoteService> ai = getActionInvocation();
      ai.setInput("ObjectID", directory.getId());
      ai.setInput("BrowseFlag", directChildren ? "BrowseDirectChildren" : "BrowseMetadata");
      ai.setInput("Filter", "*");
      ai.setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
      // With no maximum given, getDefaultMaxResults supplies the count, 999 unless a subclass
      // overrides it.
      ai.setInput("RequestedCount", new UnsignedIntegerFourBytes(maxResults == null ? getDefaultMaxResults() : maxResults));
      ai.setInput("SortCriteria", null);
  }

  @Override
  public void run() {
      updateStatus(Status.LOADING);
      // The parent run performs the invocation and reports back through success or failure.
      super.run();
  }

  @Override
  public void success(ActionInvocation actionInvocation) {
      log.fine("Successful browse action, reading output argument values");
      ActionArgumentValue[] output = actionInvocation.getOutput();

      // Outputs are read by position: first the DIDL result, then the number of entries returned,
      // then the total number of matches.
      String didlXML = output[0].getValue().toString();
      readEntries = ((UnsignedIntegerFourBytes) output[1].getValue()).getValue();
      totalMatches = ((UnsignedIntegerFourBytes) output[2].getValue()).getValue();
      
      //store the last (real) index of the totalMatches
      lastReadIndexOfTotal = startIndex + readEntries - 1;

      // Both branches report OK; an empty page or empty XML reaches the subclass as null instead
      // of text.
      if (readEntries > 0 && didlXML.length() > 0) {
    	  //now, we know that the browse was completed successfully and there was at least 1 element-.
          //additionally, we use the didl-XML that was returned
          receivedRaw(didlXML);
          updateStatus(Status.OK);
      } else {
          receivedRaw(null);
          updateStatus(Status.OK);
      }
  }

  public abstract void receivedRaw(String didl);
  
  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation,
		  String defaultMsg) {
	 // Only the default message reaches the toast; the response details are dropped.
	 failure(defaultMsg);
  }
   
  public long getDefaultMaxResults() {
      return 999;
  }

  /**
   * Empty by default; run reports LOADING and success reports OK through it.
   */
  public void updateStatus(Status status) {
  }

  public void failure(final String failureMessage){
	  // Browse requests run on threads of their own, which have no looper, so the toast is shown
	  // from the main thread.
	  new Handler(Looper.getMainLooper()).post(new Runnable() {
		  public void run() {
			  Toast.makeText(GarsatorUPnPPlayerApplication.getInstance().getApplicationContext(), failureMessage, Toast.LENGTH_SHORT).show();
		  }
	  });
  }

  // --------------------------------------------------------------------------------------------------------------------
  // getters
public long getLastReadIndexOfTotal() {
	return lastReadIndexOfTotal;
}

public long getReadEntries() {
	return readEntries;
}

public long getTotalMatches() {
	return totalMatches;
}

/**
 * With startIndex 0, 999 entries read and 2500 total, the last index is 998 and 2500 > 999 holds,
 * so entries from index 999 on remain; an empty page sets the last index to startIndex - 1.
 */
public boolean hasMoreElements(){
	return (totalMatches > lastReadIndexOfTotal + 1);
}

public void executeCallback(ControlPoint controlPoint){
	// The control point is set first, since the invocation is sent through it.
	setControlPoint(controlPoint);
	Thread th = new Thread(this, "songLoader");
	// A daemon thread does not keep the VM running once the other threads have ended.
	th.setDaemon(true);
	th.start();
}

public DtoDirectoryInfo getBaseDirectory() {
	return baseDirectory;
}
}
