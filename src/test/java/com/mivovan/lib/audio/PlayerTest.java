/*
 * Plays the test MP3 and generated silent WAV files through Player and checks what the listener
 * reports: the state codes in order, the tag known by READY, and the final progress. Recorder
 * keeps its results in copy-on-write lists and a volatile field, so the test thread can read them
 * after join. Every test has a 20-second limit, and each play is joined for at most 10 seconds.
 */
package com.mivovan.lib.audio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays through the stand-in sound device (stubs/asound.conf), which takes audio as fast as it
 * is written, so the reported progress is the length of audio written.
 */
public class PlayerTest {

    static final File MP3 = new File("src/test/resources/tone.mp3");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Records what a player reports and writes each decoded buffer back, as a caller does. */
    static class Recorder implements PlayerListener {
        final List<String> states = new CopyOnWriteArrayList<>();
        final List<Exception> exceptions = new CopyOnWriteArrayList<>();
        /**
         * -1 means no progress has been reported yet; the pausing recorder uses it to pause only
         * on the first report.
         */
        volatile long lastProgress = -1;
        /**
         * Set when the player reaches READY, from its artist, title and duration.
         */
        String tag;

        public void stateChanged(Player player, int oldState, int newState) {
            states.add(oldState + "->" + newState);
            if (newState == Player.READY)
                tag = player.getArtist() + "/" + player.getTitle() + "/" + player.getDuration();
        }

        public void progress(Player player, long progressMicroseconds) {
            lastProgress = progressMicroseconds;
        }

        public void exception(Player player, Exception e) {
            exceptions.add(e);
        }

        public void decoded(Player player, byte[] buffer, int length) {
            player.write(buffer, length);
        }
    }

    /**
     * A negative millisecond plays from the start; otherwise that position in milliseconds goes to
     * startPlay. Returns without waiting for playback.
     */
    static Player start(Recorder recorder, File file, long millisecond) {
        Player player = new Player();
        player.addPlayerListener(recorder);
        if (millisecond < 0)
            player.startPlay(file);
        else
            player.startPlay(file, millisecond);
        return player;
    }

    static Recorder play(File file, long millisecond) throws Exception {
        Recorder recorder = new Recorder();
        // join(10000) waits ten seconds at most. After that, any exception the player reported
        // fails the test.
        start(recorder, file, millisecond).join(10000);
        assertEquals("[]", recorder.exceptions.toString());
        return recorder;
    }

    /** A silent 16-bit stereo WAV file of the given number of frames at 44100 Hz. */
    static File wav(File file, int frames) throws IOException {
        // 16-bit signed little-endian stereo takes 4 bytes per frame, so frames * 4 zero bytes
        // hold that many frames of silence.
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 4]), format, frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @Test(timeout = 20000)
    public void playsMp3ToItsEnd() throws Exception {
        Recorder recorder = play(MP3, -1);

        // A full play goes 1->3, 3->4 and ends 4->7. The tag carries the duration that
        // MP3PlaylistItem measures, and the last progress must be within a fifth of that duration.
        assertEquals(Arrays.asList("1->3", "3->4", "4->7"), recorder.states);
        long duration = new MP3PlaylistItem(MP3).getDuration();
        assertEquals("Artist/Title/" + duration, recorder.tag);
        assertEquals(duration, recorder.lastProgress, duration / 5);
    }

    @Test(timeout = 20000)
    public void controlRules() throws Exception {
        // stopPlay during play ends without reaching the end of the media
        Recorder stopping = new Recorder() {
            public void progress(Player player, long progressMicroseconds) {
                super.progress(player, progressMicroseconds);
                player.stopPlay();
            }
        };
        start(stopping, MP3, -1).join(10000);
        assertEquals(Arrays.asList("1->3", "3->4", "4->6"), stopping.states);

        // pausePlay holds the line open; volume and balance set there reach its controls
        Recorder pausing = new Recorder() {
            public void progress(Player player, long progressMicroseconds) {
                // Pausing only while lastProgress is still -1 means the reports after resume never
                // pause again.
                if (lastProgress < 0)
                    player.pausePlay();
                super.progress(player, progressMicroseconds);
            }
        };
        Player player = start(pausing, MP3, -1);
        // Volume and balance are set only once the player reports paused, while the line is still
        // open.
        while (!player.isPaused())
            Thread.sleep(10);
        player.setVolume(50, 10);
        player.setBalance(-40);
        FloatControl gain = (FloatControl) player.getSourceDataLine().getControl(FloatControl.Type.MASTER_GAIN);
        FloatControl pan = (FloatControl) player.getSourceDataLine().getControl(FloatControl.Type.PAN);
        float min = gain.getMinimum(), max = gain.getMaximum();
        // setVolume(50, 10) is expected to place 50 of 100 within the gain range above min + 10.
        // With min -80 and max 6 that gives -70 + 76 / 100 * 50 = -32.
        assertEquals(min + 10 + (max - min - 10) / 100 * 50, gain.getValue(), 0.01);
        // setBalance(-40) is expected to give pan -0.4, one hundredth per step.
        assertEquals(-0.4, pan.getValue(), 0.01);

        player.resumePlay();
        player.join(10000);
        // Pausing and resuming add 4->5 and 5->4 between start and end.
        assertEquals(Arrays.asList("1->3", "3->4", "4->5", "5->4", "4->7"), pausing.states);
        // The pause must lose no audio: the final progress equals that of an uninterrupted play.
        assertEquals(play(MP3, -1).lastProgress, pausing.lastProgress);
    }

    @Test(timeout = 20000)
    public void startsAtThePosition() throws Exception {
        long whole = play(MP3, -1).lastProgress;
        // whole is in microseconds, so whole / 2000 is its half in milliseconds. Starting there
        // should write about half, within a quarter, because progress counts only the audio
        // written from the start position.
        long rest = play(MP3, whole / 2000).lastProgress;
        assertEquals(whole / 2, rest, whole / 4);

        File wav = wav(folder.newFile("silence.wav"), 22050);
        // 22050 frames at 44100 Hz last half a second, which is 500000 microseconds. Starting at
        // 250 ms leaves 250000 to be written.
        assertEquals(500000, play(wav, -1).lastProgress);
        assertEquals(250000, play(wav, 250).lastProgress);
    }
}
