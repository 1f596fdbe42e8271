/*
 * Base class for playlist entries. It holds the audio file, given as a File or a path, and a
 * playing flag that callers set and read. The flag starts false, and subclasses read audioFile
 * directly.
 */
package com.mivovan.lib.audio;

import java.io.File;
import java.io.Serializable;

public abstract class PlaylistItem implements Serializable
{
    protected File audioFile;

    public PlaylistItem(File file)
    {
        this.audioFile = file;
    }

    public PlaylistItem(String fileName)
    {
        this.audioFile = new File(fileName);
    }

    public void setPlayingIndicator(boolean isPlaying)
    {
        this.playing = isPlaying;
    }

    public boolean getPlayingIndicator()
    {
        return this.playing;
    }

    public File getAudioFile()
    {
        return audioFile;
    }
    
    protected boolean playing = false;
}
