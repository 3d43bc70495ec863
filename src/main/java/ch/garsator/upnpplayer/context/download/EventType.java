/*
 * Transfer phases; each one selects the listener callback that runs.
 */
package ch.garsator.upnpplayer.context.download;

public enum EventType {
	START, PROGRESS, END, FAILURE, CANCEL;
}
