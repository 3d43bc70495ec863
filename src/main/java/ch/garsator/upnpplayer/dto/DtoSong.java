/*
 * Holds one song's metadata and stream location as stored through SongDao. It also serves as a
 * MoveableFile whose source is the name-resolved song URL and whose destination is a relative path
 * built from artist, album, track number and title. getLocalPath and toPathElement turn path
 * separators and the characters in ILLEGAL_CHARACTERS into spaces. getContentValues flattens the
 * fields into column values, with the URLs as strings. getArtistAlbumLine looks up the owning
 * server in the application's ServerInfoCache to append its display name.
 */
package ch.garsator.upnpplayer.dto;

import android.content.ContentValues;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.ServerInfoCache;
import ch.garsator.upnpplayer.db.dao.AbstractDbDto;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.util.NameResolveUtil;

import java.net.URL;

/**
 * Dto which represents a song as it is stored in the database
 * 
 */
public class DtoSong extends AbstractDbDto implements MoveableFile {

    /**
     * Characters replaced by a space in each path element and again in the assembled local path.
     */
    private static final char[] ILLEGAL_CHARACTERS = { '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };

    /**
     * Taken from the application singleton once per instance and read only by getArtistAlbumLine.
     */
    private ServerInfoCache serverInfoCache = GarsatorUPnPPlayerApplication.getInstance().getServerInfoCache();

    private String title;
    private String artist;
    private String album;
    private String date;
    private int trackNr;
    private String genre;
    private URL iconURL;
    private URL songURL;
    private long durationMs;
    private long size;
    private long serverId;
    private long songOrder;
    private int synchronise;

    public DtoSong() {

    }

    /**
     * Title, artist, album and genre are turned from null into empty strings here; date and both
     * URLs are kept as given, null included.
     */
    public DtoSong(long id, String title, String artist, String album, String date, int trackNr, String genre, URL iconURL, URL songURL, long durationMs,
            long size, long serverId, long songOrder, int synchronise) {
        setId(id);
        this.title = title;
        if (this.title == null) {
            this.title = "";
        }
        this.artist = artist;
        if (this.artist == null) {
            this.artist = "";
        }
        this.album = album;
        if (this.album == null) {
            this.album = "";
        }
        this.genre = genre;
        if (this.genre == null) {
            this.genre = "";
        }
        this.trackNr = trackNr;
        this.date = date;
        this.iconURL = iconURL;
        this.songURL = songURL;
        this.durationMs = durationMs;
        this.size = size;
        this.serverId = serverId;
        this.songOrder = songOrder;
        this.synchronise = synchronise;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(title).append(" - ").append(artist);
        return sb.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
    
    public String getDate() {
        return this.date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }

    public int getTrackNr() {
        return trackNr;
    }

    public void setTrackNr(int trackNr) {
        this.trackNr = trackNr;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public URL getIconURL() {
        return iconURL;
    }

    /**
     * Resolved per server: the stored icon URL and this song's serverId both go to
     * NameResolveUtil.resolveURL.
     */
    public URL getNameResolvedIconURL() {
        return NameResolveUtil.resolveURL(getIconURL(), serverId);
    }

    public void setIconURL(URL iconURL) {
        this.iconURL = iconURL;
    }

    public URL getSongURL() {
        return songURL;
    }

    public URL getNameResolvedSongURL() {
        return NameResolveUtil.resolveURL(getSongURL(), serverId);
    }

    public void setSongURL(URL songURL) {
        this.songURL = songURL;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getSongOrder() {
        return songOrder;
    }

    public void setSongOrder(long songOrder) {
        this.songOrder = songOrder;
    }

    public int getSynchronise() {
        return synchronise;
    }

    public void setSynchronise(int synchronise) {
        this.synchronise = synchronise;
    }

    @Override
    public String getLocalPath() {
        // builds artist/album/NN_title.mp3, with illegal file name characters replaced by spaces
        StringBuilder sb = new StringBuilder();
        // An empty or null artist adds no directory level, so a song without an artist is placed
        // directly under its album folder, or at the top if the album is empty too.
        if (artist != null && !"".equals(artist)) {
            sb.append(toPathElement(artist)).append(System.getProperty("file.separator", "/"));
        }
        if (album != null && !"".equals(album)) {
            sb.append(toPathElement(album)).append(System.getProperty("file.separator", "/"));
        }
        // The track number is zero-padded to two digits, so 3 gives 03 and 12 stays 12, while 123
        // keeps three digits; a null title becomes the text null through String.valueOf. Example
        // with a / separator: artist AC/DC, album Live, track 3 and title Why? give AC
        // DC/Live/03_Why .mp3.
        sb.append(String.format("%02d", Integer.valueOf(trackNr))).append("_").append(toPathElement(String.valueOf(title))).append(".mp3");
        String ret = sb.toString();
        for (char ch : ILLEGAL_CHARACTERS) {
            ret = ret.replace(ch, ' ');
        }
        return ret;
    }

    private static String toPathElement(String name) {
        // Both the platform separator and '/' become spaces, so a name such as AC/DC cannot add an
        // extra directory level.
        String ret = name.replace(System.getProperty("file.separator", "/"), " ").replace('/', ' ');
        for (char ch : ILLEGAL_CHARACTERS) {
            ret = ret.replace(ch, ' ');
        }
        // A name of exactly . or .. would mean the current or parent directory, so it is blanked
        // to one or two spaces; longer names with dots, such as ... or a.b, are left as they are.
        if (".".equals(ret) || "..".equals(ret)) {
            ret = ret.replace('.', ' ');
        }
        return ret;
    }

    /**
     * Convert this DTO to a content values object.
     * 
     * @see ch.garsator.upnpplayer.db.dao.AbstractDbDto#getContentValues()
     */
    @Override
    public ContentValues getContentValues() {
        final ContentValues ret = new ContentValues();
        ret.put(SongDao.Column.ID.getName(), getId());
        ret.put(SongDao.Column.SONGTITLE.getName(), getTitle());
        ret.put(SongDao.Column.ARTIST.getName(), getArtist());
        ret.put(SongDao.Column.ALBUM.getName(), getAlbum());
        ret.put(SongDao.Column.YEAR.getName(), getDate());
        ret.put(SongDao.Column.TRACKNR.getName(), getTrackNr());
        ret.put(SongDao.Column.GENRE.getName(), getGenre());
        // Calls toString on both URLs, so iconURL and songURL must be set before this conversion.
        ret.put(SongDao.Column.ICONURL.getName(), getIconURL().toString());
        ret.put(SongDao.Column.SONGURL.getName(), getSongURL().toString());
        ret.put(SongDao.Column.DURATION.getName(), getDurationMs());
        ret.put(SongDao.Column.SIZE.getName(), getSize());
        ret.put(SongDao.Column.SERVERID.getName(), getServerId());
        ret.put(SongDao.Column.SONGORDER.getName(), getSongOrder());
        ret.put(SongDao.Column.SYNCHRONISE.getName(), getSynchronise());
        return ret;
    }

    @Override
    public URL getSourceURL() {
        // Moves start from the name-resolved URL, not the raw stored songURL.
        return getNameResolvedSongURL();
    }

    public String getArtistAlbumLine() {
        // With a known server the line reads artist-album-displayname, for example
        // Queen-Jazz-Home; otherwise it ends with a bare dash, as in Queen-Jazz-.
        if (serverInfoCache.getServerDto(getServerId()) != null) {
            return new StringBuilder().append(getArtist()).append("-").append(getAlbum()).append("-")
                    .append(serverInfoCache.getServerDto(getServerId()).getDisplayName()).toString();
        } else {
            return new StringBuilder().append(getArtist()).append("-").append(getAlbum()).append("-").toString();
        }
    }
}
