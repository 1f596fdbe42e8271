/*
 * Playlist entry for an MP3 file that reads the file's property map once, at construction, through
 * Java Sound, when the format comes back as a Tritonus TAudioFileFormat. The artist, title, album,
 * duration and byte-size getters read that map and fall back to an empty string or zero when the
 * map or the key is missing. toString builds "Artist - Title (mm:ss)" from those getters, or uses
 * the bare file name when no map was obtained. Construction throws when Java Sound cannot read the
 * file's format.
 */
package com.mivovan.lib.audio;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.share.sampled.file.TAudioFileFormat;

public class MP3PlaylistItem extends PlaylistItem implements Serializable
{
    private Map properties;

    public MP3PlaylistItem(File mp3File) throws UnsupportedAudioFileException, IOException
    {
        super(mp3File);
        // properties stays null for any format that is not a TAudioFileFormat, which is why every
        // getter and toString checks it.
        properties = getAudioProperties(mp3File);
    }

    public MP3PlaylistItem(String pathName) throws UnsupportedAudioFileException, IOException
    {
        this(new File(pathName));
    }

    /**
     * Returns the item as a string of the form
     *
     * Artist - Title (mm:ss)
     *
     * or the file name when no audio properties are available.
     */
    public String toString()
    {
        // audioFile is the protected field set by the PlaylistItem constructor.
        if(properties == null )
            return audioFile.getName();

        StringBuffer statement = new StringBuffer();

        if(properties != null )
        {
            statement.append(getArtist());
            statement.append(BLANK);
            statement.append(DASH);
            statement.append(BLANK);

            statement.append(getTitle());

            statement.append(BLANK);

            statement.append(BRACKET_OPEN);
            // The duration property is in microseconds, and dividing by 1000 gives milliseconds
            // for Date, formatted in UTC. Example: 215,000,000 becomes 215,000 ms, shown as 03:35.
            // Minutes wrap after 59.
            SimpleDateFormat minutesSeconds = new SimpleDateFormat("mm:ss");
            minutesSeconds.setTimeZone(TimeZone.getTimeZone("UTC"));
            statement.append(minutesSeconds.format(new Date(getDuration()/1000)));
            statement.append(BRACKET_CLOSE);
        }

        return statement.toString();
    }

    public long getDuration()
    {
        long duration = 0;

        if( properties != null )
        {
            // The value is parsed from its string form, so any object whose text is a whole number
            // works. Text that is not a number throws NumberFormatException.
            Object obj = properties.get("duration");
            if( obj != null )
                duration = Long.parseLong(obj.toString());
        }

        return duration;
    }

    public String getTitle()
    {
        String title = "";

        if( properties != null )
        {
            Object obj = properties.get("title");
            if( obj != null )
                title = obj.toString().trim();
        }

        return title;
    }

    public String getAlbum() {
        String album = "";

        if( properties != null )
        {
            Object obj = properties.get("album");
            if( obj != null )
                album = obj.toString().trim();
        }

        return album;
    }
    
    public String getArtist()
    {
        String author = "";

        if( properties != null )
        {
            // The artist is stored under the "author" key of the property map.
            Object obj = properties.get("author");
            if( obj != null )
                author = obj.toString().trim();
        }

        return author;
    }

    public long getByteSize()
    {
        long size = 0;

        if( properties != null )
        {
            // The total file length in bytes is stored under "mp3.length.bytes". It stays 0 when
            // that key or the map is absent.
            Object obj = properties.get("mp3.length.bytes");
            if( obj != null )
                size = Long.parseLong(obj.toString());
        }

        return size;
    }

    /**
     * This is public and leaves the field untouched. It returns null for any format other than
     * TAudioFileFormat, and Java Sound errors propagate to the caller.
     */
    public Map getAudioProperties(File audioFile) throws UnsupportedAudioFileException, IOException
    {
        Map properties = null;

        AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(audioFile);

        if(fileFormat instanceof  TAudioFileFormat)
            properties = ((TAudioFileFormat)fileFormat).properties();

        return properties;
    }

    /**
     * Separator characters that toString places between the artist, the title and the bracketed
     * duration.
     */
    public static final char BLANK = ' ';
    public static final char DASH = '-';
    public static final char BRACKET_OPEN = '(';
    public static final char BRACKET_CLOSE = ')';
}
