package template;

/**
 * Both sound flags start off.
 */
public final class SoundFlags
{
    public boolean sfxEnabled;
    public boolean bgmEnabled;
    
    public SoundFlags() {
        this.sfxEnabled = false;
        this.bgmEnabled = false;
    }
}
