/*
 * Wraps a MIDI resource in a realized media player: construction loads it, play starts it on a new
 * thread, stop halts it and clears playing, and release closes the player and the stream. Because
 * play checks playing, it does nothing after stop or after a failed construction.
 */
package template;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    Player player;
    InputStream stream;
    public boolean playing;
    
    public MidiPlayer(final String path) {
        try {
            this.stream = this.getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(this.stream, "audio/midi");
            this.player.realize();
            // Only reached when creating and realizing the player succeeded; any failure is
            // swallowed and leaves playing false.
            this.playing = true;
        }
        catch (Exception ex) {}
    }
    
    public final void play() {
        try {
            if (this.playing) {
                // start playback on a separate thread
                new Thread() {
                    {
                        // The anonymous thread starts itself from its instance initializer, so
                        // play returns without waiting for start.
                        this.start();
                    }
                    
                    public final void run() {
                        try {
                            MidiPlayer.this.player.start();
                        }
                        catch (Exception ex) {}
                    }
                };
            }
        }
        catch (Exception ex) {}
    }
    
    public final void stop() {
        try {
            this.player.stop();
            this.playing = false;
        }
        catch (Exception ex) {}
    }
    
    public final void setLoopCount(final int loopCount) {
        this.player.setLoopCount(loopCount);
    }
    
    public final void release() {
        try {
            this.player.close();
        }
        catch (Exception ex) {}
        try {
            this.stream.close();
        }
        catch (Exception ex2) {}
        this.player = null;
        this.stream = null;
    }
}
