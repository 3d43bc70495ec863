package ch.garsator.upnpplayer.dto;

/**
 * A UPnP container as the browse code sees it. Not stored in the database.
 */
public class DtoDirectoryInfo implements Comparable<DtoDirectoryInfo> {

    private String title;
    private String id;
    private boolean searchable;
    private DtoDirectoryInfo parent;

    /**
     * @param title       the container title
     * @param id          the UPnP container id ("0" is the root)
     * @param searchable  whether the container can be searched
     * @param parent      the container browsed to find this one, or null
     */
    public DtoDirectoryInfo(String title, String id, boolean searchable, DtoDirectoryInfo parent) {
        this.title = title;
        this.id = id;
        this.searchable = searchable;
        this.parent = parent;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public DtoDirectoryInfo getParent() {
        return parent;
    }

    /**
     * Sorts by title, ignoring case.
     */
    @Override
    public int compareTo(DtoDirectoryInfo other) {
        return title.compareToIgnoreCase(other.title);
    }
}
