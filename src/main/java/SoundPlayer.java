/*
 * Plays four tones one after another through Manager.playTone, each for 80 ms at volume 60, and
 * sleeps 80 ms after each; a media error or an interrupt ends the sequence early.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class SoundPlayer {
    private static final int[] NOTES = {72, 76, 79, 84};
    private static final int NOTE_TIME = 80;

    public static void play() {
        try {
            for (int i = 0; i < NOTES.length; i++) {
                Manager.playTone(NOTES[i], NOTE_TIME, 60);
                Thread.sleep(NOTE_TIME);
            }
        } catch (MediaException e) {
        } catch (InterruptedException e) {
        }
    }
}
