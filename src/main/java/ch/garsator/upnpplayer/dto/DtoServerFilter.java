/*
 * Holds one named genre filter that belongs to a server through serverid, with its genres packed
 * into one string, each followed by the separator. setFilterlist(String[]) packs an array,
 * getFilterlistArr unpacks it through split, and getContentValues writes the packed string and the
 * two flags to ServerFilterDao columns. The show and exclude/include flags are kept as integers,
 * with boolean accessors that map them to and from TRUE_VALUE and FALSE_VALUE.
 */
package ch.garsator.upnpplayer.dto;

import android.content.ContentValues;

import ch.garsator.upnpplayer.db.dao.AbstractDbDto;
import ch.garsator.upnpplayer.db.dao.ServerFilterDao;

public class DtoServerFilter extends AbstractDbDto {

    public final static int TRUE_VALUE = 1;
    public final static int FALSE_VALUE = 0;

    /**
     * Passed to String.split as a regular expression; it holds no regex metacharacters, so it
     * matches literally.
     */
    private static String genreSeparator = "#@#";

    /**
     * Defaults to -1 until setServerid or the full constructor assigns a server.
     */
    private long serverid = -1;
    private String filtername;
    // this list is composed of the genres, each followed by genreSeparator
    private String filterlist = "";
    // filter is shown per default
    private int show = TRUE_VALUE;
    /**
     * Defaults to TRUE_VALUE like show; getExcludeIncludeBool treats only exactly 1 as true.
     */
    private int excludeInclude = TRUE_VALUE;

    public DtoServerFilter() {
    }

    /**
     * Flags are taken as raw integers with no check, so values other than 0 and 1 are kept as
     * given and read as false by the boolean getters.
     */
    public DtoServerFilter(final long id, final String filtername, final long serverid, final String filterlist, final int show, final int exclude) {
        setId(id);
        this.filtername = filtername;
        this.serverid = serverid;
        this.filterlist = filterlist;
        this.show = show;
        this.excludeInclude = exclude;
    }

    public long getServerid() {
        return serverid;
    }

    public String getFiltername() {
        return filtername;
    }

    public void setFiltername(String filtername) {
        this.filtername = filtername;
    }

    public void setServerid(long serverid) {
        this.serverid = serverid;
    }

    public String getFilterlist() {
        return filterlist;
    }

    public void setFilterlist(String filterlist) {
        this.filterlist = filterlist;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public boolean getShowBool() {
        return show == TRUE_VALUE;
    }

    public void setShowBool(boolean value) {
        if (value) {
            show = TRUE_VALUE;
        } else {
            show = FALSE_VALUE;
        }
    }

    public int getExcludeInclude() {
        return excludeInclude;
    }

    public void setExcludeInclude(int excludeInclude) {
        this.excludeInclude = excludeInclude;
    }

    public boolean getExcludeIncludeBool() {
        return excludeInclude == TRUE_VALUE;
    }

    public void setExcludeIncludeBool(boolean value) {
        if (value) {
            excludeInclude = TRUE_VALUE;
        } else {
            excludeInclude = FALSE_VALUE;
        }
    }

    /**
     * Get the genre filter list split using the genreSeparator specified
     * 
     * @return array of genres or empty array if no genres
     */
    public String[] getFilterlistArr() {
        return split(getFilterlist());
    }

    /**
     * Set the genre list from the given genres.
     * 
     * @param genresArr array of genres
     */
    public void setFilterlist(String[] genresArr) {
        // Every genre, the last one included, gets a trailing separator: {rock, pop} becomes
        // rock#@#pop#@#, and an empty array yields an empty string.
        final StringBuilder storeString = new StringBuilder();
        for (final String genre : genresArr) {
            storeString.append(genre).append(genreSeparator);
        }
        filterlist = storeString.toString();
    }

    /**
     * Split the string using the genre separator
     * 
     * @param filterListStr string to be split
     * @return array of elements or empty array
     */
    public static String[] split(final String filterListStr) {
        String[] filterListArr = new String[0];
        if (filterListStr != null && filterListStr.length() > 0) {
            // String.split drops trailing empty strings, so the final separator adds no empty
            // element: rock#@#pop#@# gives [rock, pop].
            filterListArr = filterListStr.split(genreSeparator);
            // Reached when the input is made only of separators, such as #@# or #@##@#, where
            // split leaves nothing; one empty genre is returned then, so an empty array comes back
            // only for null or empty input.
            if (filterListArr.length == 0) {
                filterListArr = new String[] { "" };
            }
        }
        return filterListArr;
    }

    /**
     * Convert this DTO to a content values object.
     * 
     * @see ch.garsator.upnpplayer.db.dao.AbstractDbDto#getContentValues()
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues ret = new ContentValues();
        ret.put(ServerFilterDao.Column.ID.getName(), getId());
        ret.put(ServerFilterDao.Column.FILTERNAME.getName(), getFiltername());
        ret.put(ServerFilterDao.Column.SERVERID.getName(), getServerid());
        ret.put(ServerFilterDao.Column.FILTERLIST.getName(), getFilterlist());
        ret.put(ServerFilterDao.Column.SHOW.getName(), getShow());
        ret.put(ServerFilterDao.Column.EXCLUDE_INCLUDE.getName(), getExcludeInclude());
        return ret;
    }

    @Override
    public String toString() {
        // Returns only the filter name, which is null for a filter built with the no-argument
        // constructor until setFiltername is called.
        return getFiltername();
    }
}
