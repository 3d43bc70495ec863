/*
 * Player notification callbacks: one method per kind of change (progress, display, song, queue,
 * state, song provider, failure), each receiving a PlayerEvent.
 */
package ch.garsator.upnpplayer.context.player;

public interface PlayerEventListener {
	void updateProgress(PlayerEvent event);
	
	void updateDisplay(PlayerEvent event);
	
	void onSongChanged(PlayerEvent event);
	
	void onSongSuccessfullStarted(PlayerEvent event);
	
	void onPlayQueueChanged(PlayerEvent event);
	
	void onPlayerStateChanged(PlayerEvent event);
	
	void onSongProviderChanged(PlayerEvent event);
	
	void onFailure(PlayerEvent event);
}
