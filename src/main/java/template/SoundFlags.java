/*
 * Holds two public boolean flags that callers read and write directly.
 */
package template;

/**
 * Both flags start off.
 */
public final class SoundFlags
{
    public boolean looping;
    public boolean startsMoving;
    
    public SoundFlags() {
        this.looping = false;
        this.startsMoving = false;
    }
}
