/*
 * Plays one audio file on its own thread through a Java Sound SourceDataLine and reports every
 * step to registered PlayerListeners. startPlay opens the line (converting to 16-bit PCM when the
 * source format isn't supported), loads the property map, optionally skips ahead, sets status to
 * READY and starts the thread. run then reads 4096-byte blocks and hands each to the listeners
 * until the stream ends or status reaches STOPPED_PLAY. stopPlay, pausePlay and resumePlay only
 * change the shared volatile status, which the loop polls. An instance plays once, because
 * startPlay requires INITIALIZING and run clears listeners and properties at the end.
 */
package com.mivovan.lib.audio;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.share.sampled.TAudioFormat;
import org.tritonus.share.sampled.file.TAudioFileFormat;

public class Player extends Thread
{
    public Player()
    {
        // The listener Vector is still empty here, since field initializers run before this body,
        // so no listener hears this change. The call only sets status.
        fireStateChanged(NONE, INITIALIZING);
    }

    public void startPlay(File audioFile)
    {
        // The guard makes startPlay a no-op unless the player is still INITIALIZING, so a call
        // after playback has begun, or has ended, is ignored.
        if(audioFile == null || (status != INITIALIZING))
            return;

        try {
            // openLine also sets audioInputStream, which run, the skip and the format getters all
            // read.
            line = openLine(audioFile);
            line.start();
            this.properties = getProperties(audioFile);
            fireStateChanged(this.status, READY);
            start(); // Calls Thread.start(), which executes Player.run()
        } catch (Exception e) {
            // An open failure is reported to listeners, not thrown. status then stays INITIALIZING
            // and the thread is not started.
            fireException(e);
        }
    }

    public SourceDataLine getSourceDataLine()
    {
        return this.line;
        
    }

    public void startPlay(File audioFile, long millisecond)
    {
        if(audioFile == null || (status != INITIALIZING))
            return;

        try {
            line = openLine(audioFile);
            line.start();
            this.properties = getProperties(audioFile);
            // Example of the skip: with a size of 4,000,000 bytes, a duration of 200,000,000 and
            // millisecond 30,000, the skip is 4,000,000*30,000*1000/200,000,000 = 600,000 bytes.
            // Without size or duration, 44,100 frames/s at 4 bytes per frame over 30,000 ms gives
            // 5,292,000 bytes.
            fireStateChanged(this.status, SKIPPING);
            // Skips the file's share of bytes where its size and duration are known, else PCM bytes
            audioInputStream.skip(getSizeBytes() > 0 && getDuration() > 0
                    ? getSizeBytes() * millisecond * 1000 / getDuration()
                    : (long)(getAudioFrameRate() * getFrameSize() * millisecond / 1000));
            fireStateChanged(this.status, READY);
            start(); // Calls Thread.start(), which executes Player.run()
        } catch (Exception e) {
            fireException(e);
        }
    }

    public void stopPlay()
    {
         // A stop is allowed only from PLAYING or PAUSED. Once status reaches STOPPED_PLAY, run
         // leaves its loop without draining the line.
         if(status == PLAYING || status == PAUSED)
            fireStateChanged(this.status, STOPPED_PLAY);
    }

    public void pausePlay()
    {
        // While PAUSED, run stops the line and sleeps 500 ms per pass, so a resume can take up to
        // half a second to be noticed.
        if(status == PLAYING)
            fireStateChanged(this.status, PAUSED);
    }

    public void resumePlay()
    {
        if(status == PAUSED)
            fireStateChanged(this.status, PLAYING);
    }

    public void setStatus(int status)
    {
        // Unlike the play controls, this accepts any status value and announces it; only a value
        // equal to the current status is ignored.
        int currentStatus = this.status;
        if(currentStatus != status)  
            fireStateChanged(currentStatus, status);
    }

    public void setVolume(float volume, float correction)
    {
        if(line != null && line.isControlSupported(FloatControl.Type.MASTER_GAIN))
        {
            FloatControl volumeFloatControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
            // The gain is mapped linearly from a raised floor up to the maximum. Example: with min
            // -80 dB, max 6 dB and correction 20, the floor is -60, the range is 66, and volume 50
            // gives -60 + 66/100*50 = -27 dB. Values outside the control's range make setValue
            // throw IllegalArgumentException.
            float floor = volumeFloatControl.getMinimum() + correction;
            float ceiling = volumeFloatControl.getMaximum();
            float range = ceiling - floor;
            volumeFloatControl.setValue(floor + range / 100 * volume);
        }
        // The values are kept even when there is no line yet, so run can apply them with setVolume
        // once playback starts.
        volumeValue = volume;
        volumeCorrection = correction;
    }

    public float getVolume()
    {
        return this.volumeValue;
    }

    public void setBalance(float balance)
    {
        if(line != null && line.isControlSupported(FloatControl.Type.PAN))
        {
            FloatControl balanceFloatControl = (FloatControl)line.getControl(FloatControl.Type.PAN);
            // Balance on a -100..100 scale is divided down to PAN's -1..1 range, so -50 gives
            // -0.5.
            balanceFloatControl.setValue(balance / 100);
        }
        balanceValue = balance;
    }

    public float getBalance()
    {
        return this.balanceValue;
    }

    public long getDuration()
    {
        long duration = -1;

        // Like the other property getters except getAlbum, this needs properties to be set, that
        // is between startPlay and the cleanup at the end of run; otherwise it throws
        // NullPointerException. It returns -1 when the key is missing.
        Object obj = this.properties.get("duration");
        if( obj != null)
            duration = Long.parseLong(obj.toString());

        return duration;
    }

    public String getTitle()
    {
        String title = "";

        Object obj = this.properties.get("title");
        if( obj != null)
            title = obj.toString().trim();

        return title;
    }

    public String getArtist()
    {
        String artist = "";

        Object obj = this.properties.get("author");
        if( obj != null)
            artist = obj.toString().trim();

        return artist;
    }

    public String getAlbum()
    {
        String album = "";

        if( properties != null )
        {
            Object obj = properties.get("album");
            if( obj != null )
                album = obj.toString().trim();
        }

        return album;
    }
    
    public int getFrameCount()
    {
        int count = -1;

        Object obj = this.properties.get("mp3.length.frames");
        if( obj != null)
            count = Integer.parseInt(obj.toString());

        return count;
    }

    public double getFrameRate()
    {
        // -1 marks a missing "mp3.framerate.fps" entry.
        double frameRate = -1.0f;

        Object obj = this.properties.get("mp3.framerate.fps");
        if( obj != null)
            frameRate = Double.parseDouble(obj.toString());

        return frameRate;
    }

    public long getSizeBytes()
    {
        long sizeBytes = -1;

        Object obj = this.properties.get("mp3.length.bytes");
        if( obj != null)
            sizeBytes = Long.parseLong(obj.toString());

        return sizeBytes;
    }

    public int getSampleSizeInBits()
    {
        // The format getters read the stream being played, which after conversion in openLine is
        // the 16-bit PCM stream, not the file's own encoding.
        return this.audioInputStream.getFormat().getSampleSizeInBits();
    }

    public int getFrameSize()
    {
         return this.audioInputStream.getFormat().getFrameSize();
    }

    public float getAudioFrameRate()
    {
        return this.audioInputStream.getFormat().getFrameRate();
    }

    public float getSampleRate()
    {
         return this.audioInputStream.getFormat().getSampleRate();
    }

    public boolean isBigEndian()
    {
          return this.audioInputStream.getFormat().isBigEndian();
    }

    public int getChannels()
    {
         return this.audioInputStream.getFormat().getChannels();
    }

    public void write(byte[] buffer, int length)
    {

        // run hands blocks to listeners through fireDecoded and never writes to the line itself.
        // This method is the only one that writes to the line, and the only source of progress
        // events, which report the line position in microseconds.
        if(line != null && buffer != null)
        {
            line.write(buffer, 0, length);
            fireProgress(line.getMicrosecondPosition());
        }
    }

    public boolean isPaused()
    {
        return (this.status == PAUSED);
    }

    public void run()
    {

        try
        {
            // run only plays when startPlay left status READY. Starting the thread any other way
            // reports an exception to listeners instead.
            if(this.status == READY)
            {
                int nBytesRead = 0;
                byte[] buffer = new byte[4096];

                fireStateChanged(this.status, PLAYING);
                setVolume(this.volumeValue, this.volumeCorrection);

                // The loop relies on the numeric order of the status constants: it ends at end of
                // stream (-1) or at STOPPED_PLAY or any later status.
                while ( nBytesRead != -1 && this.status < STOPPED_PLAY)
                {
                    if(this.status == PLAYING)
                    {
                        // This restarts the line that was stopped while paused.
                        if ( !line.isRunning() )
                            line.start();

                        nBytesRead = audioInputStream.read(buffer, 0, buffer.length);
                        // The same buffer array is reused for every block, so only the first
                        // nBytesRead bytes are valid in each decoded callback.
                        if ( nBytesRead >= 0 )  // Valid audio data, hand it to the listeners
                        	fireDecoded(buffer, nBytesRead);
                    }
                    else
                    {
                        if ( line.isRunning() )
                            line.stop();
                        sleep(500);
                    }
                }

                // The line is drained only on a natural end, so queued audio finishes playing.
                // After a stop, close discards it.
                if(this.status < STOPPED_PLAY)
                    line.drain();

                line.close();
                line = null;

                audioInputStream.close();

                // STOPPED_EOM is announced only when the stream ran out, never after a stop.
                if(this.status < STOPPED_PLAY) // Update status that we have reached the EOM
                	fireStateChanged(this.status, STOPPED_EOM);

                sleep(10);

                // cleanup sets listeners and properties to null, so afterwards addPlayerListener
                // and most property getters throw NullPointerException.
                cleanup();
            }
            else
                fireException(new Exception("Thread is not ready to be started, please call startPlay() properly"));
        }
        catch (Exception e)
        {
            fireException(e);
        }
    }

    public void addPlayerListener(PlayerListener playerListener)
    {
        this.listeners.addElement(playerListener);
    }

    public void removePlayerListener(PlayerListener playerListener)
    {
        this.listeners.remove(playerListener);
    }

    private void fireStateChanged(int oldStatus, int newStatus)
    {
        // Listeners are called before status is assigned, so inside stateChanged the player's
        // status still holds oldStatus.
        Enumeration list = this.listeners.elements();
        while(list.hasMoreElements())
        {
            Object o = list.nextElement();
            // The Vector is untyped, so each element is checked before the cast.
            if(o instanceof PlayerListener)
            {
                PlayerListener listener = (PlayerListener)o;
                listener.stateChanged(this, oldStatus, newStatus);
            }
        }
        this.status = newStatus;
    }

    private void fireProgress(long usCurrentTimePosition)
    {
        // Progress and decoded callbacks are suppressed once status reaches STOPPED_PLAY.
        if(status < STOPPED_PLAY)
        {
            Enumeration list = this.listeners.elements();
            while(list.hasMoreElements())
            {
                Object o = list.nextElement();
                if(o instanceof PlayerListener)
                {
                    PlayerListener listener = (PlayerListener)o;
                    listener.progress(this, usCurrentTimePosition);
                }
            }
        }
    }

    private void fireDecoded(byte[] buffer, int length)
    {
        if(status < STOPPED_PLAY)
        {
            Enumeration list = this.listeners.elements();
            while(list.hasMoreElements())
            {
                Object o = list.nextElement();
                if(o instanceof PlayerListener)
                {
                    PlayerListener listener = (PlayerListener)o;
                    listener.decoded(this, buffer, length);
                }
            }
        }
    }

    private void fireException(Exception e)
    {
        Enumeration list = this.listeners.elements();
        while(list.hasMoreElements())
        {
            Object o = list.nextElement();
            if(o instanceof PlayerListener)
            {
                PlayerListener listener = (PlayerListener)o;
                listener.exception(this, e);
            }
        }
    }

    private SourceDataLine openLine(File audioFile) throws UnsupportedAudioFileException, IOException, LineUnavailableException
    {
        AudioFormat audioFormat;

        // Gets the audio format.
        audioInputStream = AudioSystem.getAudioInputStream(audioFile);
        audioFormat = audioInputStream.getFormat();

        // check if the audio selected is supported
        final int sampleSizeInBits = 16;
        // The converted format uses 2 bytes per sample, so the frame size is channels*2 (4 for
        // stereo), the frame rate equals the sample rate, and false selects little-endian.
        if(!AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, audioFormat)))
        {
            // convert to 16-bit signed little-endian PCM
            audioFormat = new AudioFormat(
                                            AudioFormat.Encoding.PCM_SIGNED,
                                            audioFormat.getSampleRate(),
                                            sampleSizeInBits,
                                            audioFormat.getChannels(),
                                            audioFormat.getChannels() * (sampleSizeInBits / 8),
                                            audioFormat.getSampleRate(),
                                            false
                                        );

            // get a new ais for this format
            audioInputStream = AudioSystem.getAudioInputStream(audioFormat, audioInputStream);
            audioFormat=audioInputStream.getFormat();
        }

        // Opens the line.
        SourceDataLine dataline = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, audioFormat));
        // The line is opened with the stream's current format, which matches the info used to
        // obtain it.
        dataline.open(audioInputStream.getFormat());
        return dataline;
    }

    private Map getProperties(File audioFile)
    {
        // File-level properties go in first and format-level ones second, so for a shared key the
        // format value wins. On failure the exception goes to listeners and a partial or empty map
        // is returned, letting startPlay continue.
        Map properties = new HashMap();

        try
        {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(audioFile);

            if(fileFormat instanceof  TAudioFileFormat)
                properties.putAll(((TAudioFileFormat)fileFormat).properties());

            AudioFormat audioFormat = fileFormat.getFormat();
            if(audioFormat instanceof TAudioFormat)
                properties.putAll(((TAudioFormat)audioFormat).properties());
        }
        catch(Exception e)
        {
            fireException(e);
        }

        return properties;
    }

    private void cleanup()
    {
        this.listeners.clear();
        this.listeners = null;

        this.properties.clear();
        this.properties = null;
    }

    private Vector listeners = new Vector();
    private SourceDataLine line;
    private AudioInputStream audioInputStream;
    private Map properties;
    private float volumeValue = 0.0F;
    private float volumeCorrection = 0.0F;
    private float balanceValue = 0.0F;

    /**
     * Volatile so the playback thread sees status changes made by other threads through stopPlay,
     * pausePlay or resumePlay.
     */
    private volatile int status = INITIALIZING;

    /**
     * The order of these values matters, because run and the fire methods test for status <
     * STOPPED_PLAY.
     */
    public static final int NONE = 0;
    public static final int INITIALIZING = 1;
    public static final int SKIPPING = 2;
    public static final int READY = 3;
    public static final int PLAYING = 4;
    public static final int PAUSED = 5;
    public static final int STOPPED_PLAY = 6;
    public static final int STOPPED_EOM = 7;
    public static final int TERMINATED = 8;
}
