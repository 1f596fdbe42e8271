/*
 * Callbacks that Player makes for state changes, line progress in microseconds, reported
 * exceptions and each decoded block of audio bytes.
 */
package com.mivovan.lib.audio;

public interface PlayerListener
{
    public void stateChanged(Player player, int oldState, int newState);
    public void progress(Player player, long progressMicroseconds);
    public void exception(Player player, Exception e);
    public void decoded(Player player, byte buffer[], int length);
}
