package ch.garsator.upnpplayer.context.player;

import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered queue without duplicates, plus songsLeft, the pool of songs not yet picked in shuffle
 * mode. currentPosition becomes -1 once playback passed the last title with RepeatMode.NO.
 */
public class PlayQueue {

	private List<DtoSong> playQueueList = new ArrayList<DtoSong>();
	private List<DtoSong> songsLeft = new ArrayList<DtoSong>();
	private int currentPosition;

	synchronized void replaceContent(List<DtoSong> songs) {
		currentPosition = 0;
		playQueueList.clear();
		addContent(songs);
	}

	synchronized void addContent(List<DtoSong> songs) {
		for (DtoSong song : songs) {
			// A song already queued keeps its first position and is not added twice.
			if (!playQueueList.contains(song))
				playQueueList.add(song);
		}
		// Any change to the queue refills the shuffle pool, so shuffling starts a new round over
		// all songs.
		songsLeft.clear();
		songsLeft.addAll(playQueueList);
	}
	
	synchronized void addContent(DtoSong song) {
		if (!playQueueList.contains(song)) {
			playQueueList.add(song);
			songsLeft.clear();
			songsLeft.addAll(playQueueList);
		}
	}
	
	synchronized void removeContent(DtoSong song) {
		playQueueList.remove(song);
		songsLeft.clear();
		songsLeft.addAll(playQueueList);
	}
	
	synchronized DtoSong getTitle(int positionInQueue) {
		// Positions past the end are moved to the last title. An empty queue has no title.
		if (playQueueList.isEmpty()) {
			return null;
		}
		if (positionInQueue >= playQueueList.size()) {
			positionInQueue = playQueueList.size() - 1;
		}	
		currentPosition = positionInQueue;
		songsLeft.clear();
		songsLeft.addAll(playQueueList);
		return playQueueList.get(positionInQueue);
	}
	
	synchronized DtoSong getCurrentTitle() {
		DtoSong song = null;
		if (playQueueList.size() != 0 && currentPosition != -1) {
			// If the queue shrank below the stored position, it is reset to the first title, but
			// this call still returns null.
			if (currentPosition + 1 > playQueueList.size()) {
				currentPosition = 0;
			} else {
				song = playQueueList.get(currentPosition);
			}
		}
		return song;
	}
	
	/**
	 * @param repeatMode
	 *            only {@link RepeatMode#NO} and {@link RepeatMode#ALL}
	 *            move the position in the queue
	 */
	synchronized DtoSong getNextTitle(RepeatMode repeatMode, boolean shuffle) {
		if (shuffle == false) {
			songsLeft.clear();
			songsLeft.addAll(playQueueList);
			switch (repeatMode) {
			case NO:
				// Stepping past the last title sets -1, so getCurrentTitle returns null. ONE and
				// AB keep the position.
				if (currentPosition < getSize() - 1) {
					currentPosition++;
				} else {
					currentPosition = -1;
				}
				break;
			case ALL:
				if (currentPosition == getSize() - 1) {
					currentPosition = 0;
				} else {
					currentPosition++;
				}
				break;
			default:
				break;
			}
		} else {
			// Each pick is removed from songsLeft, so every song plays once per round. An empty
			// pool is refilled from the queue, and an empty queue yields null.
			int lowerBound = 0;
			int upperBound = songsLeft.size() - 1;
			int randomIndex = 0;
			boolean newSongFound = false;
			do {
				// Math.random() is in [0,1), so with 4 songs left the index is 0 to 3.
				randomIndex = lowerBound
						+ (int) (Math.random() * (upperBound - lowerBound + 1));
				if (songsLeft.size() == 0) {
					songsLeft.clear();
					songsLeft.addAll(playQueueList);
					upperBound = songsLeft.size() - 1;
					if (upperBound == -1)
						return null;
				} else {
					if (playQueueList.contains(songsLeft.get(randomIndex)))
						newSongFound = true;
				}
			} while (!newSongFound);
			currentPosition = playQueueList.indexOf(songsLeft.get(randomIndex));
			songsLeft.remove(randomIndex);
		}
		return getCurrentTitle();
	}

	/**
	 * @param repeatMode
	 *            only {@link RepeatMode#NO} and {@link RepeatMode#ALL}
	 *            move the position in the queue
	 */
	synchronized DtoSong getPreviousTitle(RepeatMode repeatMode, boolean shuffle) {
		// In shuffle mode the position does not move.
		if (shuffle == false) {
			switch (repeatMode) {
			case NO:
				if (currentPosition > 0) {
					currentPosition--;
				}
				break;
			case ALL:
				// From the first title, or from past the end (-1), back to the last one.
				if (currentPosition <= 0) {
					currentPosition = getSize() - 1;
				} else {
					currentPosition--;
				}
				break;
			default:
				break;
			}
		}
		return getCurrentTitle();
	}

	/**
	 * Return a copy of the current PlayQue
	 */
	synchronized List<DtoSong> getAllEntries() {
		return new ArrayList<DtoSong>(playQueueList);
	}
	
	private synchronized int getSize() {
		return playQueueList.size();
	}

	synchronized int getPosition(DtoSong song) {
		return playQueueList.indexOf(song);
	}

	public synchronized void removeServerId(DtoServer server) {
		// Iterates over a copy, so removeContent can change the queue during the loop.
		for (DtoSong playQueueSong : getAllEntries()) {
			if (playQueueSong.getServerId() == server.getId()) {
				removeContent(playQueueSong);
			}
		}
	}
}
