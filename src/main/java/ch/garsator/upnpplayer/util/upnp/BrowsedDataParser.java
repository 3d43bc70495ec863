package ch.garsator.upnpplayer.util.upnp;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.dto.DtoDirectoryInfo;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.util.LocalStorageUtils;

import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject.Property;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.Item;

/**
 * Results pile up across all parse calls on one instance; the getters return these same live
 * lists, not copies.
 */
public class BrowsedDataParser {

    private List<DtoDirectoryInfo> mDirectoryList = new ArrayList<DtoDirectoryInfo>();

    private List<DtoSong> mSongList = new ArrayList<DtoSong>();

    // counter for writing out the log files..
    private static long logFileCounter = 0;

    public BrowsedDataParser() {
        // if the xml logging is active, we need to make sure the log directory already exist ...
        if (GarsatorUPnPPlayerApplication.getInstance().getActivateXMLLogging()) {
            LocalStorageUtils.getGarsatorSDCardBaseDir().mkdirs();
        }
    }

    /**
     * Never throws. Any parse error is printed and swallowed, and entries added before the error
     * stay in the lists.
     */
    public void parse(String browsedValue, DtoDirectoryInfo parentContainer) {
        try {
            if (GarsatorUPnPPlayerApplication.getInstance().getActivateXMLLogging()) {

                PrintWriter pw = null;
                try {
                    // Names run "upnpXmlLog _0.txt", "upnpXmlLog _1.txt" and so on, one file per
                    // parse call.
                    File logFile = new File(LocalStorageUtils.getGarsatorSDCardBaseDir(), "upnpXmlLog _" + (logFileCounter++)
                            + ".txt");
                    pw = new PrintWriter(logFile);
                    pw.print(browsedValue);

                } catch (Throwable e) {
                    // failing to write the log must not prevent parsing
                } finally {
                    if (pw != null) {
                        pw.close();
                    }
                }
            }

            DIDLParser parser = new DIDLParser();
            DIDLContent didlContent = parser.parse(browsedValue);

            // Every child container gets the browsed container as its parent, which lets
            // tryEvaluatingGenre look two levels up later.
            for (Container container : didlContent.getContainers()) {
                mDirectoryList.add(createDirectory(container, parentContainer));
            }

            for (Item item : didlContent.getItems()) {
                DtoSong song = createSong(item, parentContainer);
                // Non-audio items and items that fail to read come back as null and are left out.
                if (song != null) {
                    mSongList.add(song);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a directory entry from a container.
     * 
     * @param container
     * @param parentDirectory
     * @return the new directory entry
     */
    protected DtoDirectoryInfo createDirectory(Container container, DtoDirectoryInfo parentDirectory) {

        String title = container.getTitle();
        boolean searchable = container.isSearchable();
        String containerId = container.getId();

        return new DtoDirectoryInfo(title, containerId, searchable, parentDirectory);
    }

    /**
     * Is the container really a genre?
     * 
     * @param base
     * @return the genre name or null if the container is not a genre
     */
    private String tryEvaluatingGenre(DtoDirectoryInfo base) {
        // if the parent has no parent.. we know it is not a genre
        if (base == null || base.getParent() == null) {
            return null;
        }

        // if the parent is genres we know it definitely is..
        if ("genres".equalsIgnoreCase(base.getParent().getTitle())) {
            return base.getTitle();
        }

        return null;
    }

    /**
     * Creates an music entity from an item.
     * 
     * @param item
     * @param parent
     * @return the new music entity or null if the item is not an audio item or could not be read
     */
    protected DtoSong createSong(Item item, DtoDirectoryInfo parent) {

        DtoSong result;

        // only the audios are handled
        if (item instanceof AudioItem == false) {
            result = null;
        } else {
            AudioItem audioItem = (AudioItem) item;

            try {

                String title = audioItem.getTitle();

                String genre = audioItem.getFirstGenre();

                // An empty genre counts as missing, so the folder name is used when the
                // grandparent folder is titled "genres".
                if (genre == null || genre.length() == 0) {
                    genre = tryEvaluatingGenre(parent);
                }

                Property<PersonWithRole> artistProperty = item.getFirstProperty(Property.UPNP.ARTIST.class);
                String artist = "";
                if (artistProperty != null) {
                    artist = artistProperty.getValue().getName();
                }

                // The creator is the fallback when there is no artist property or its name is null
                // or empty.
                if (artist == null || artist.length() == 0) {
                    artist = audioItem.getCreator();
                }

                String album = item.getFirstPropertyValue(Property.UPNP.ALBUM.class);

                Property<URI> iconURIProperty = item.getFirstProperty(Property.UPNP.ALBUM_ART_URI.class);

                // A placeholder, so iconURL is never null even without album art.
                URL iconURL = new URL("file:///");
                if (iconURIProperty != null) {
                    // toURL throws for a relative URI, and the whole song is then dropped.
                    iconURL = iconURIProperty.getValue().toURL();
                }

                Integer trackNrInteger = item.getFirstPropertyValue(Property.UPNP.ORIGINAL_TRACK_NUMBER.class);
                // -1 means the server sent no track number.
                int trackNr = -1;
                if (trackNrInteger != null) {
                    trackNr = trackNrInteger.intValue();
                }

                String date = "";
                Property<String> dateProperty = item.getFirstProperty(Property.DC.DATE.class);
                if (dateProperty != null) {
                    date = dateProperty.getValue();
                }

                long duration = 0;
                long size = 0;
                URL url = null;

                Res res = item.getFirstResource();

                if (res != null) {
                    if (res.getSize() != null) {
                        size = res.getSize().longValue();
                    }

                    // A malformed resource URL throws and drops the song. Without any resource,
                    // url stays null and the song is kept.
                    url = new URL(res.getValue());
                }

                result = new DtoSong(-1L, title, artist, album, date, trackNr, genre, iconURL, url, duration, size, -1L, 0,
                        0);
            } catch (Exception ex) {
                ex.printStackTrace();
                result = null;
            }
        }

        return result;
    }

    public List<DtoDirectoryInfo> getDirectoryList() {
        return mDirectoryList;
    }

    public List<DtoSong> getSongList() {
        return mSongList;
    }
}
