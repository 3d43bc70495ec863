/*
 * Snapshot of a transfer's progress, with a remaining-time text computed once in the constructor
 * by assuming the rest runs at the average pace so far.
 */
package ch.garsator.upnpplayer.context.download;

public class ProgressMessage {
	private int percentage;
	private long numberOfTotalDownload;
	private long numberDownloaded;

	private String timeTillEnd;

	/**
	 * executedTime only feeds the estimate and is not kept.
	 */
	public ProgressMessage(int percentage, long executedTime, long numberOfTotalDownload, long numberDownloaded) {
		this.percentage = percentage;
		this.numberOfTotalDownload = numberOfTotalDownload;
		this.numberDownloaded = numberDownloaded;

		this.timeTillEnd = "--:--"; //$NON-NLS-1$
		// Zero percent keeps "--:--" and avoids a division by zero.
		if (percentage != 0) {
			int min;
			int sec;
			// Whole milliseconds per percent, times the percents left. At 25 percent after 30000
			// ms: 30000/25 = 1200, times 75 = 90000 ms, which is 90 s and shows as 01:30.
			long estimatedtimeToEnd = (100-percentage) * (executedTime/percentage);
			long estimatedToEndSec = estimatedtimeToEnd/1000;

			// Minutes are not split into hours, so 7500 s shows as 125:00.
			min = (int) estimatedToEndSec / 60;
			sec = (int) estimatedToEndSec % 60;

			timeTillEnd = String.format("%02d:%02d", min,sec); //$NON-NLS-1$
		}
	}

	public int getPercentage() {
		return percentage;
	}

	public String getTimeTillEnd() {
		return timeTillEnd;
	}

	public long getNumberOfTotalDownload() {
		return numberOfTotalDownload;
	}

	public long getNumberDownloaded() {
		return numberDownloaded;
	}
}
