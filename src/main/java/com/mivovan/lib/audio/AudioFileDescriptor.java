/*
 * Describes an audio file by its path and the ID3v1.1 tag read from that file. The constructor and
 * load read the tag, reusing an existing tag object on later loads. equals and hashCode compare
 * only the path, ignoring case. toString formats artist, album, zero-padded track number and
 * title, and compareTo orders descriptors by that text rather than by path.
 */
package com.mivovan.lib.audio;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * AudioFileDescriptor<br>
 * <br>
 * Describes an audio file by its path and its ID3v1.1 tag.
 */
public class AudioFileDescriptor implements Serializable, Comparable{

    private String absolutePath;
    private ID3v11Tag id3v11Tag;

    public AudioFileDescriptor(String absolutePath) throws FileNotFoundException, IOException{
        super();
        load(absolutePath);
    }

    public boolean equals(Object o){
        if(o != null && o instanceof AudioFileDescriptor){
            return ((AudioFileDescriptor)o).getAbsolutePath().equalsIgnoreCase(getAbsolutePath());
        }
        return false;
    }

    public int hashCode(){
        // folds case the way equalsIgnoreCase compares, one char at a time
        int hash = 0;
        for(char c : getAbsolutePath().toCharArray())
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
        return hash;
    }

    public void load(String absolutePath) throws FileNotFoundException, IOException{
        // The path is stored before the file is opened, so if opening or reading fails here, the
        // new path stays paired with the previous tag.
        this.absolutePath = absolutePath;
        RandomAccessFile randomAccessFile = new RandomAccessFile(absolutePath, "r");
        try{
            // The first load builds a new tag. Later loads refill the same object, so a caller
            // that already holds getID3v11Tag's result sees the new values.
            if(id3v11Tag == null){
                id3v11Tag = new ID3v11Tag(randomAccessFile, false);
            }else{
                // the ID3v1 tag occupies the last 128 bytes of the file
                id3v11Tag.readTag(randomAccessFile, randomAccessFile.length() - 128);
            }
        }finally{
            // Closing in finally releases the file handle even when reading the tag throws.
            randomAccessFile.close();
        }
    }

    public String getAbsolutePath(){
        return absolutePath;
    }

    public ID3v11Tag getID3v11Tag(){
        return id3v11Tag;
    }

    public void setID3v11Tag(ID3v11Tag id3v11Tag){
        this.id3v11Tag = id3v11Tag;
    }

    public String toString(){
        // The "00" pattern pads track numbers below 10, so track 7 gives "Artist, Album - 07
        // Title". A null tag here throws NullPointerException.
        DecimalFormat df2d = new DecimalFormat("00");
        return id3v11Tag.getArtist() + ", " + id3v11Tag.getAlbum() + " - "
        								+ df2d.format(id3v11Tag.getTrackNumber()) + " "
        								+ id3v11Tag.getTitle();
    }

    public int compareTo(Object o){
        // The other object's own toString is used, so any non-null object can be compared, and a
        // null argument throws NullPointerException.
        return toString().compareTo(o.toString());
    }

    private transient long duration = -1;
    private transient int type = TYPE_UNKNOWN;

    public static final transient int TYPE_UNKNOWN = 0;
    public static final transient int TYPE_MP3 = 1;
}
