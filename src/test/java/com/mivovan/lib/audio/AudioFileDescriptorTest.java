/*
 * Tests AudioFileDescriptor on small files with a known ID3v1.1 tag, written to a temporary
 * folder. It checks the descriptor's text, sort order, equality, reloading and serialization, and
 * how it handles untagged, too-short and missing files. tagged() lays out the bytes exactly as
 * ID3v11Tag reads them, so every expected string follows from the values passed in.
 */
package com.mivovan.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioFileDescriptorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a file of 64 audio bytes and an ID3v1.1 tag. */
    File tagged(String name, String title, String artist, String album, int track) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // 64 zero bytes come before the tag, making the file 192 bytes long, so length - 128
            // puts the tag at 64.
            out.write(new byte[64]);
            out.writeBytes("TAG");
            for (String text : new String[] {title, artist, album})
                out.write(Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), 30));
            // The year, the first 28 comment bytes and the zero byte that marks ID3v1.1 are all
            // left zero. That places the track at offset 3 + 90 + 33 = 126.
            out.write(new byte[4 + 28 + 1]);
            // Writes the track byte, then a zero genre byte, completing the 128-byte tag.
            out.write(new byte[] {(byte) track, 0});
        }
        return file;
    }

    @Test
    public void describesMp3ByItsTag() throws Exception {
        // The expected text reads artist, album, then the track as two digits, then the title.
        assertEquals("Artist, Album - 07 Title", new AudioFileDescriptor(PlayerTest.MP3.getPath()).toString());
    }

    @Test
    public void sortsComparesAndReloads() throws Exception {
        // The two names differ only in case, and each file holds its own tag.
        AudioFileDescriptor second = new AudioFileDescriptor(tagged("b.mp3", "Zed", "Band", "Live", 12).getPath());
        AudioFileDescriptor first = new AudioFileDescriptor(tagged("B.mp3", "Air", "Band", "Live", 3).getPath());
        List<AudioFileDescriptor> list = Arrays.asList(second, first);
        // Natural ordering puts track 03 ahead of 12, even though the 12 was first in the list.
        // The two-digit track keeps the expected text in that order.
        list.sort(null);
        assertEquals("[Band, Live - 03 Air, Band, Live - 12 Zed]", list.toString());
        // two files whose paths differ only in case count as one
        assertEquals(first, second);
        // A descriptor of a different file, with a different tag, must not be equal.
        assertNotEquals(first, new AudioFileDescriptor(PlayerTest.MP3.getPath()));

        ID3v11Tag tag = first.getID3v11Tag();
        // load reads another file into the same descriptor. The test expects the same ID3v11Tag
        // object afterwards, refilled with the new file's values.
        first.load(PlayerTest.MP3.getPath());
        assertSame(tag, first.getID3v11Tag());
        assertEquals("Artist, Album - 07 Title", first.toString());

        // A copy written with Java serialization and read back must still give the same text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(second);
        }
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Band, Live - 12 Zed", copy.toString());
    }

    @Test
    public void untaggedAndMissingFiles() throws Exception {
        File untagged = folder.newFile("untagged.mp3");
        try (RandomAccessFile out = new RandomAccessFile(untagged, "rw")) {
            out.write(new byte[200]);
        }
        // A 200-byte file of zeros has no marker at its end, so every text is empty and the track
        // prints as 00.
        assertEquals(",  - 00 ", new AudioFileDescriptor(untagged.getPath()).toString());
        // shorter than a tag
        assertEquals(",  - 00 ", new AudioFileDescriptor(folder.newFile("empty.mp3").getPath()).toString());

        // A missing file must raise FileNotFoundException. If the constructor returns instead, the
        // next line fails the test.
        try {
            new AudioFileDescriptor(new File(folder.getRoot(), "missing.mp3").getPath());
            throw new AssertionError("a missing file was read");
        } catch (FileNotFoundException expected) {
        }
    }
}
