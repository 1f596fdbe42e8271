/*
 * The constructor computes where the tag block starts, and readTag fills all four fields in one
 * pass. Each readTag call replaces everything an earlier call set, so one object can be reread in
 * place.
 */
package com.mivovan.lib.audio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * ID3v11Tag<br>
 * <br>
 * The ID3v1.1 tag in the last 128 bytes of a file: "TAG", title 30, artist 30, album 30, year 4,
 * comment 28, a zero byte, track, genre. A file without it gives empty texts and track 0.
 */
public class ID3v11Tag implements Serializable{

    /**
     * Reads the tag of the open file, and closes the file afterwards when closeFile is true.
     */
    public ID3v11Tag(RandomAccessFile file, boolean closeFile) throws IOException{
        super();
        // For a file shorter than TAG_SIZE the position is negative, and readTag then reads
        // nothing. For example, a 100-byte file gives 100 - 128 = -28.
        readTag(file, file.length() - TAG_SIZE);
        if(closeFile){
            file.close();
        }
    }

    /**
     * Reads the tag that starts at position into this object in place.
     */
    public void readTag(RandomAccessFile file, long position) throws IOException{
        byte[] tag = new byte[TAG_SIZE];
        boolean found = false;
        if(position >= 0){
            file.seek(position);
            file.readFully(tag);
            // Only the three marker bytes are checked. A block without them leaves found false, so
            // no field is filled from audio bytes.
            found = tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G';
        }
        // Offsets follow the layout: the title starts at 3, just after the marker, and each
        // 30-byte field begins where the last ended (3+30=33, 33+30=63). The track byte is masked
        // with 0xFF, so a stored 200 reads as 200 rather than -56.
        title = found ? text(tag, 3, 30) : "";
        artist = found ? text(tag, 33, 30) : "";
        album = found ? text(tag, 63, 30) : "";
        // ID3v1.1 keeps the track in the comment's last byte, behind a zero byte
        trackNumber = found && tag[125] == 0 ? tag[126] & 0xFF : 0;
    }

    /**
     * Drops trailing padding from a fixed-width field and decodes the remaining bytes as
     * ISO-8859-1, one char per byte. If the field is all padding, end stops at offset and the
     * length is 0.
     */
    private static String text(byte[] tag, int offset, int length){
        int end = offset + length;
        // Only trailing zero and space bytes are dropped; those inside the text stay, so "A B"
        // keeps its space.
        while(end > offset && (tag[end - 1] == 0 || tag[end - 1] == ' ')){
            end--;
        }
        return new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1);
    }

    public String getTitle(){
        return title;
    }

    public String getArtist(){
        return artist;
    }

    public String getAlbum(){
        return album;
    }

    public int getTrackNumber(){
        return trackNumber;
    }

    private String title;
    private String artist;
    private String album;
    private int trackNumber;

    private static final int TAG_SIZE = 128;
}
