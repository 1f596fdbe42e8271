/*
 * Checks the text an MP3PlaylistItem gives. For the test MP3 it is artist, title and a duration in
 * brackets, and for a WAV file it is just the file name. A file that is not audio must throw
 * UnsupportedAudioFileException.
 */
package com.mivovan.lib.audio;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MP3PlaylistItemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void describesMp3ByItsTag() throws Exception {
        // the test MP3 lasts under a second
        assertEquals("Artist - Title (00:00)", new MP3PlaylistItem(PlayerTest.MP3).toString());
        // also where the local time is not a whole number of hours from UTC
        TimeZone zone = TimeZone.getDefault();
        // The default zone is global, so the finally block restores it for later tests even when
        // the assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("Artist - Title (00:00)", new MP3PlaylistItem(PlayerTest.MP3).toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void wavGivesItsFileNameAndOtherFilesFail() throws Exception {
        // 4410 frames at 44100 Hz make a tenth of a second of silence, written by PlayerTest.wav.
        File wav = PlayerTest.wav(folder.newFile("silence.wav"), 4410);
        assertEquals("silence.wav", new MP3PlaylistItem(wav.getPath()).toString());

        File text = folder.newFile("notes.txt");
        // Plain text has no audio header, so building an item from it must throw.
        Files.write(text.toPath(), "not audio at all, only a few words of text\n".getBytes());
        try {
            new MP3PlaylistItem(text);
            throw new AssertionError("a text file was taken for audio");
        } catch (UnsupportedAudioFileException expected) {
        }
    }
}
