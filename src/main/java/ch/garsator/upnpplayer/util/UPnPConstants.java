/*
 * Names of the UPnP Browse action, its input arguments and flag values, and the media server
 * device type, as implicitly static final string constants.
 */
package ch.garsator.upnpplayer.util;

/**
 * Constants used by the upnp framework
 * 
 */
public interface UPnPConstants {
	
	String ACTION_BROWSE = "Browse";
	String INPUT_PARAM_OBJECT_ID = "ObjectID";
	String INPUT_PARAM_BROWSER_FLAG = "BrowseFlag";
	String BROWSE_DIRECT_CHILDREN = "BrowseDirectChildren";
	String BROWSE_METADATA = "BrowseMetadata";
	String INPUT_PARAM_FILTER = "Filter";
	String INPUT_PARAM_STARTING_INDEX = "StartingIndex";
	String INPUT_PARAM_REQUESTED_COUNT = "RequestedCount";
	String INPUT_PARAM_SORT_CRITERIA = "SortCriteria";
	String DEVICE_TYPE_MEDIASERVER = "MediaServer";
}
