/*
 * Gives each screen a canvas with a frame step. Each run call, while playing, passes the
 * milliseconds since the previous step to update and repaints, then always sleeps 20 ms. Key
 * presses reach onKey together with their game action, and paint clears to black before
 * drawScreen. The sound switch is static, so it is shared by every screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenBase extends Canvas {
    private static final int FRAME_TIME = 20;
    private static boolean soundOn;

    protected GameMIDlet midlet;
    private boolean playing;
    private long lastTime;

    public static void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setMidlet(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public abstract void onKey(int keyCode, int gameAction);

    public abstract void update(int elapsed, int frameTime);

    public abstract void drawScreen(Graphics g);

    public void start() {
        this.playing = true;
        // Resetting the clock here and in reset keeps the first update after a pause from
        // receiving the paused time as elapsed.
        this.lastTime = System.currentTimeMillis();
        if (soundOn) {
            // SoundPlayer.play sleeps after each note, so with sound on, start returns only after
            // all four notes, about 320 ms.
            SoundPlayer.play();
        }
    }

    public void pause() {
        this.playing = false;
    }

    public void reset() {
        this.lastTime = System.currentTimeMillis();
        this.playing = true;
    }

    public void release() {
        this.playing = false;
    }

    public void dispose() {
        this.release();
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void run() {
        if (this.playing) {
            long now = System.currentTimeMillis();
            this.update((int) (now - this.lastTime), FRAME_TIME);
            this.lastTime = now;
            this.repaint();
        }
        try {
            Thread.sleep(FRAME_TIME);
        } catch (InterruptedException e) {
        }
    }

    protected void keyPressed(int keyCode) {
        this.onKey(keyCode, this.getGameAction(keyCode));
    }

    protected void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.drawScreen(g);
    }
}
