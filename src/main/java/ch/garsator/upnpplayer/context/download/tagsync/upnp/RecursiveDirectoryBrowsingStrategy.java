package ch.garsator.upnpplayer.context.download.tagsync.upnp;

import android.util.Log;

import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.util.ContentBrowseActionCallback;
import ch.garsator.upnpplayer.util.upnp.BrowsedDataParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Try to access folder and browse their content using the path to music (AllSongs) folder. This
 * class is able to deal with big libraries and uses multiple threads to load and parse
 * asynchronously the information of the upnp server.
 * 
 * <p>
 * 
 * As we discover the songs in the root path of all songs (e.g. music/all) this class sends a
 * limited number of concurrent requests to load the information of the remote server.
 * 
 */
class RecursiveDirectoryBrowsingStrategy extends AbstractNavigationStrategy
{
	private final static String LOG_TAG = "TagParsing";

	/**
	 * At most 5 browse calls may be issued at once. The semaphore is fair, so waiters are served
	 * in order.
	 */
	private final static int MAX_PERMITS = 5;

	private String[] startPath;

	private AtomicInteger runningCounter = new AtomicInteger();

	private List<DtoDirectoryInfo> browseFolders = new ArrayList<DtoDirectoryInfo>();

	private final Semaphore dataLoadSemaphore = new Semaphore(MAX_PERMITS, true);

	private List<BrowsedData> dataQueue = new ArrayList<BrowsedData>();

	/**
	 * Set, under the dataQueue lock, when the parse loop stops on a cancel. Response threads then
	 * drop their pages, also those waiting for queue space, though finish clears the cancel flag.
	 */
	private volatile boolean loadingStopped;

	/**
	 * The message of a failed browse, reported by finish instead of loadingFinished.
	 */
	private volatile String loadingFailure;

	RecursiveDirectoryBrowsingStrategy(String userDefinedPathToAllSongs[])
	{
		startPath = userDefinedPathToAllSongs;
	}

	@Override
	void receivingDirectory(final DtoDirectoryInfo directory, final long startIndex)
	{
		receivingDirectory(directory, startIndex, 0);
	}

	/**
	 * level indexes startPath. For example, with {"music","all"}, level 0 finds "music" under
	 * root, level 1 finds "all" in it, then its content is loaded.
	 */
	private void receivingDirectory(final DtoDirectoryInfo directory, final long startIndex,
		final int level)
	{
		ContentBrowseActionCallback dataBrowse = new ContentBrowseActionCallback(
			getContentDirectoryService(), directory, true, startIndex, MAX_ENTRIES_TO_READ_FOLDER)
		{
			@Override
			public void receivedRaw(String xml)
			{
				BrowsedDataParser parser = new BrowsedDataParser();
				parser.parse(xml, this.getBaseDirectory());
				DtoDirectoryInfo nextInfo = findMatchingFolder(parser.getDirectoryList(),
					new String[]
					{ startPath[level] });
				// Loading stops here, and loadingFinished is never sent.
				if (nextInfo == null)
				{
					getLoadingListener().loadingFailed(
						Messages.getString(R.string.server_path_not_found));
					Log.e(MediaServerDataLoader.LOG_TAG, "could not find folder [" + startPath[level] + "]");
				}
				else
				{
					if (level < (startPath.length - 1))
					{
						receivingDirectory(nextInfo, 0, level + 1);
					}
					else
					{
						loadRootPath(nextInfo);
					}
				}
			}

			@Override
			public void failure(String failureMessage)
			{
				super.failure(failureMessage);
				// No receivedRaw follows, so the failure ends the loading here.
				getLoadingListener().loadingFailed(failureMessage);
			}
		};
		dataBrowse.executeCallback(getControlPoint());
	}

	private void loadRootPath(DtoDirectoryInfo dirInfo)
	{
		// Every browse holds a permit until its response is handled, the first one too.
		dataLoadSemaphore.acquireUninterruptibly();
		browseDirectory(dirInfo, 0);
		// One consumer thread parses the queued pages and issues subfolder browses.
		parseAndStore(1);
	}

	private void browseDirectory(final DtoDirectoryInfo directoryInfo, final long startIndex)
	{
		Log.d(LOG_TAG, "Requesting dir " + directoryInfo.getId() + "  from index " + startIndex);

		// Counted before the request is sent and decremented in receivedRaw's finally. A follow-up
		// page increments before the current one decrements, so the count never hits zero between
		// pages. The caller holds a permit for the request; it is released after the response, or
		// passed on to the follow-up page.
		runningCounter.incrementAndGet();
		ContentBrowseActionCallback browseDir = new ContentBrowseActionCallback(
			getContentDirectoryService(), directoryInfo, true, startIndex, MAX_ENTRIES_TO_READ_FOLDER)
		{
			@Override
			public void receivedRaw(String xml)
			{
				boolean permitPassedOn = false;
				try
				{
					// On cancel the page is dropped and no further page is requested; the counter
					// is still decremented.
					if (loadingStopped || checkForCancelRequested())
					{
						return;
					}
					// Read before possibly waiting on the queue.
					boolean hasMoreElements = hasMoreElements();
					synchronized (dataQueue)
					{
						Log.d(LOG_TAG, "Received dir " + directoryInfo.getId() + "  from index "
							+ startIndex + " to " + getLastReadIndexOfTotal());
						BrowsedData data = new BrowsedData(xml, directoryInfo, startIndex,
							getLastReadIndexOfTotal(), getTotalMatches());

						// Limit queue size
						while (dataQueue.size() > 10 && !loadingStopped)
						{
							dataQueue.wait();
						}
						if (loadingStopped)
						{
							return;
						}
						dataQueue.add(data);
					}

					if (hasMoreElements)
					{
						// TODO We could parallelize even the loading itself by calling
						// browseDirectory multiple
						// times. dataLoadSemaphore limits the number of concurrent threads!
						// The follow-up page takes over this request's permit.
						browseDirectory(directoryInfo, getLastReadIndexOfTotal() + 1);
						permitPassedOn = true;
					}
				}
				catch (InterruptedException ex)
				{
					// The remaining pages of this directory are not requested.
					Log.e(MediaServerDataLoader.class.getSimpleName(), "Loading of titles failed",
						ex);
				}
				finally
				{
					// Released before the decrement, so a count of 0 means every permit is free.
					if (!permitPassedOn)
					{
						dataLoadSemaphore.release();
					}
					runningCounter.decrementAndGet();
					synchronized (dataQueue)
					{
						dataQueue.notifyAll();
					}
				}
			}

			@Override
			public void failure(String failureMessage)
			{
				super.failure(failureMessage);
				// No receivedRaw follows: the permit and the count are given back here, and
				// finish reports the failure.
				loadingFailure = failureMessage;
				dataLoadSemaphore.release();
				runningCounter.decrementAndGet();
			}
		};
		browseDir.executeCallback(getControlPoint());
	}

	/**
	 * Each of nrOfThreads threads runs the same loop. Only the last one to finish reports
	 * completion.
	 */
	private void parseAndStore(final int nrOfThreads)
	{
		final AtomicInteger threadCounter = new AtomicInteger(nrOfThreads);
		Runnable runnable = new Runnable()
		{
			private boolean canceled;

			public void run()
			{
				try
				{
					for (boolean run = true; run;)
					{
						boolean didParseSongs = false;
						boolean didInvokeDirectoryLoading = false;
						// Read before the queue: receivedRaw queues its page before it decrements,
						// so a 0 read here means every page is already in the queue.
						int runningBeforeDequeue = runningCounter.intValue();

						// Parsing of data received (e.g. in receivedRaw())
						BrowsedData data = null;
						synchronized (dataQueue)
						{
							if (!dataQueue.isEmpty())
							{
								// FIFO order. notifyAll wakes response threads waiting for queue
								// space.
								data = dataQueue.remove(0);
								dataQueue.notifyAll();
							}
						}
						// After a cancel the dequeued page is discarded, and finish sends no
						// loadingFinished.
						if (checkForCancelRequested())
						{
							Log.d(LOG_TAG, "Cancel requested");
							canceled = true;
							synchronized (dataQueue)
							{
								// Wakes the response threads waiting for queue space.
								loadingStopped = true;
								dataQueue.notifyAll();
							}
							return;
						}

						if (data != null)
						{
							BrowsedDataParser parser = new BrowsedDataParser();
							parser.parse(data.xmlstring, data.directory);
							// Subfolders found in a page are queued to be browsed from index 0.
							browseFolders.addAll(parser.getDirectoryList());
							Log.d(LOG_TAG, "adding " + parser.getSongList().size() + " from start "
								+ data.startIdx + " of total " + data.totalSongsInDir);
							// endIdx + 1 is the count delivered so far; e.g. end index 49 reports
							// 50.
							getLoadingListener().dataLoaded(getMediaServer(), parser.getSongList(),
								data.endIdx + 1, data.totalSongsInDir);
							didParseSongs = true;
						}

						// Issues pending folders while permits are free; the rest wait for a later
						// pass, so the queue is still emptied meanwhile. Each permit is released
						// when its browse response has been handled.
						while (!browseFolders.isEmpty() && dataLoadSemaphore.tryAcquire())
						{
							didInvokeDirectoryLoading = true;
							browseDirectory(browseFolders.remove(0), 0);
						}

						if (didParseSongs || didInvokeDirectoryLoading)
						{
							// Do an extra loop as long as work was done
							continue;
						}

						// The loop ends only after a pass that found the queue empty and no browse
						// response outstanding when it started.
						if (runningBeforeDequeue == 0)
						{
							run = false;
						}
						else
						{
							// No new data to process, no new requests was sent out but still some
							// requests are running
							// wait until we receive new data to process
							try
							{
								// Polls once per second while responses are still pending, woken
								// earlier when a response has been handled and its permit is free.
								synchronized (dataQueue)
								{
									if (dataQueue.isEmpty())
									{
										dataQueue.wait(1000);
									}
								}
							}
							catch (InterruptedException ignore)
							{
							}
						}
					}
				}
				finally
				{
					// Runs on every exit, including cancel and exceptions.
					finish();
				}
			}

			private void finish()
			{
				int current = threadCounter.decrementAndGet();
				Log.d(LOG_TAG, "finishing: threadCounter " + current);
				if (current == 0)
				{
					// The flag is cleared before completion is reported.
					resetCancelFlag();
					if (!canceled)
					{
						if (loadingFailure != null)
						{
							getLoadingListener().loadingFailed(loadingFailure);
						}
						else
						{
							getLoadingListener().loadingFinished(getMediaServer());
						}
					}
				}
			}
		};

		for (int i = 0; i < nrOfThreads; i++)
		{
			Thread t = new Thread(runnable, "parseThread_" + i);
			// Daemon threads do not keep the process alive.
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * One received page of a directory. endIdx is the last index read; totalSongsInDir is the
	 * server's total match count.
	 */
	private class BrowsedData
	{
		String xmlstring;

		DtoDirectoryInfo directory;

		long startIdx;

		long endIdx;

		long totalSongsInDir;

		public BrowsedData(String xmlstring, DtoDirectoryInfo directory, long startIdx, long endIdx,
			long totalSongsInDir)
		{
			super();
			this.xmlstring = xmlstring;
			this.directory = directory;
			this.startIdx = startIdx;
			this.endIdx = endIdx;
			this.totalSongsInDir = totalSongsInDir;
		}
	}
}
