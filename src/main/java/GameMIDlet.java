/*
 * Runs a two-screen game: the constructor loads localized strings and help text, builds a menu
 * screen and a game screen, and wires them together, and startApp shows the menu and starts one
 * background thread. That thread steps whichever screen `state` selects (0 menu, 1 game), polls it
 * for completion and switches screens through updateState. state, firstRun and newGame are shared
 * between the lifecycle callbacks and that loop. Stopping goes through stopRequested: the loop
 * releases the active screen, disposes both screens and ends the MIDlet, while destroyApp waits
 * for it with join.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    private Display display;
    private GameScreen gameScreen;
    private MenuScreen menuScreen;

    /**
     * Stays true until the first enterGame, so startApp builds the menu only once and enterGame
     * does not release a game screen that was never started.
     */
    private boolean firstRun = true;
    /**
     * -1 until the first startApp, then 0 while the menu runs and 1 while the game runs; run() and
     * updateState branch on it.
     */
    private int state = -1;
    private boolean stopRequested = false;
    private boolean finished = false;
    private boolean newGame;
    private Thread gameThread;
    private HighScoreTable scores;

    /**
     * Static, so all instances share it; indices below 16 are read through getString and the rest
     * through the extra-string accessors.
     */
    private static String[] strings;

    public String getString(int index) {
        return strings[index];
    }

    /**
     * Extra strings begin after the first 16 entries, so index 0 here maps to strings[16].
     */
    public static String getExtraString(int index) {
        return strings[16 + index];
    }

    public static int getExtraStringCount() {
        return strings.length - 16;
    }

    public GameMIDlet() {
        try {
            String locale;
            try {
                // Only the language part is kept, so a locale such as en-US becomes en. A null
                // property throws on length() and lands in the catch, which falls back to English.
                locale = System.getProperty("microedition.locale");
                if (locale.length() > 2) {
                    locale = locale.substring(0, 2);
                }
            } catch (Exception locEx) {
                locale = null;
            }

            String path;
            if (locale != null) {
                path = "/" + locale.toLowerCase();
            } else {
                path = "/en";
            }

            // A language without its own resource falls back to /en; the help text below uses the
            // same fallback.
            InputStream is = this.getClass().getResourceAsStream(path);
            if (is == null) {
                is = this.getClass().getResourceAsStream("/en");
            }
            DataInputStream in = new DataInputStream(is);
            // The resource starts with one byte holding the string count, followed by that many
            // modified-UTF-8 strings in DataOutputStream.writeUTF format.
            strings = new String[in.readByte()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = in.readUTF();
            }
            is.close();

            is = this.getClass().getResourceAsStream(path + ".hlp");
            if (is == null) {
                is = this.getClass().getResourceAsStream("/en.hlp");
            }
            in = new DataInputStream(is);
            // The help resource holds a single UTF string, which is handed to the menu screen.
            String help = in.readUTF();
            is.close();

            try {
                // If the table cannot be created, scores stays null, and this class checks for
                // null before each later use.
                this.scores = new HighScoreTable("HallOfFame", "aaa", 0, 1, 4, true);
            } catch (Exception e) {
                this.scores = null;
            }

            this.display = Display.getDisplay(this);

            ActionCommand action = new ActionCommand();
            this.menuScreen = new MenuScreen();
            this.menuScreen.setHelp(help);
            this.menuScreen.setScores(this.scores);
            this.menuScreen.setMidlet(this);
            this.menuScreen.setActions(action);
            this.menuScreen.setCommandListener(this.menuScreen);

            GameResources resources = new GameResources();
            this.gameScreen = new GameScreen();
            this.gameScreen.setMidlet(this);
            this.gameScreen.initialize(resources);
            // Both screens report their commands to the menu screen, which is the single listener.
            this.gameScreen.setCommandListener(this.menuScreen);
            this.menuScreen.setGameScreen(this.gameScreen);
            ScreenBase.setSoundOn(this.gameScreen.isRunning());
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyDestroyed();
        }
    }

    public void startApp() {
        try {
            // The first call shows the menu. Later calls resume whichever screen state says was
            // active when the MIDlet was paused.
            if (this.firstRun) {
                this.menuScreen.start();
                SoundPlayer.play();
                this.display.setCurrent(this.menuScreen);
                this.state = 0;
            } else if (this.state == 0) {
                this.menuScreen.reset();
            } else {
                this.gameScreen.reset();
            }

            // The loop thread is created only once; later startApp calls reuse it.
            if (this.gameThread == null) {
                this.gameThread = new Thread(this);
                this.gameThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyDestroyed();
        }
    }

    public void pauseApp() {
        if (this.state == 0) {
            this.menuScreen.pause();
        } else {
            this.gameScreen.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        // The loop sees this flag, releases the active screen and calls notifyDestroyed itself;
        // join blocks until that has happened.
        this.stopRequested = true;
        try {
            if (this.gameThread != null) {
                this.gameThread.join();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Setting state to 0 makes the next "menu done" report lead into enterGame, and newGame then
     * chooses between a fresh start and resuming.
     */
    public void setNewGame(boolean newGame) {
        this.newGame = newGame;
        this.state = 0;
    }

    /**
     * Returns early if the menu is already active. A finished game (over and no longer running)
     * frees the game screen, turns sound off and offers the score to the table. newRecord is acted
     * on only after setCurrent, so the score is shown over the menu.
     */
    private void finishRound() {
        if (this.state == 0) {
            return;
        }

        this.state = 0;

        boolean newRecord = false;
        if (this.gameScreen.isGameOver() && !this.gameScreen.isRunning()) {
            this.gameScreen.release();
            ScreenBase.setSoundOn(false);
            if (this.scores != null && this.scores.insertScore(0, this.gameScreen.getScore())) {
                newRecord = true;
            }
        } else if (!this.gameScreen.isPlaying()) {
            this.gameScreen.pause();
            ScreenBase.setSoundOn(true);
        } else {
            ScreenBase.setSoundOn(true);
        }

        this.menuScreen.start();
        this.display.setCurrent(this.menuScreen);

        if (newRecord) {
            this.menuScreen.showScore(0, this.gameScreen.getScore());
        }
    }

    /**
     * Called by the loop when the active screen reports completion, and switches to the other
     * screen.
     */
    private void updateState() {
        switch (this.state) {
            case 0:
                this.enterGame();
                break;
            case 1:
                this.finishRound();
                break;
        }
    }

    public void requestStop() {
        this.stopRequested = true;
    }

    /**
     * When newGame is set, an earlier game that is not over is released before the screen
     * restarts; on the first run there is nothing to release. The score passed to the screen
     * before start comes from table entry 0,0, or is 0 when there is no table. When newGame is not
     * set, a finished game restarts and an unfinished one resumes.
     */
    private void enterGame() {
        if (this.state == 1) {
            return;
        }

        ScreenBase.setSoundOn(true);
        this.menuScreen.release();
        this.state = 1;

        if (this.newGame) {
            if (!this.gameScreen.isGameOver() && !this.firstRun) {
                this.gameScreen.release();
            }
            this.gameScreen.repaint();
            if (this.scores != null) {
                this.gameScreen.setScore(this.scores.getEntry(0, 0));
            } else {
                this.gameScreen.setScore(0);
            }
            this.gameScreen.start();
            this.display.setCurrent(this.gameScreen);
        } else {
            if (this.gameScreen.isGameOver()) {
                this.gameScreen.start();
            } else {
                this.gameScreen.reset();
            }
            this.display.setCurrent(this.gameScreen);
        }

        this.firstRun = false;
    }

    public void run() {
        // Each pass runs one step of the active screen, then checks for a screen switch and for a
        // stop request.
        while (!this.finished) {
            boolean switchState = false;

            if (this.state == 0) {
                this.menuScreen.run();
                switchState = this.menuScreen.isDone();
            } else {
                if (this.state == 1) {
                    this.gameScreen.run();
                    // The game screen counts as done once it reports game over. GameScreen sets
                    // that flag only after its game-over display time has passed.
                    switchState = this.gameScreen.isGameOver();
                }
            }

            if (switchState) {
                this.updateState();
            }

            if (this.stopRequested) {
                if (this.state == 0) {
                    this.menuScreen.release();
                } else {
                    this.gameScreen.release();
                }
                this.finished = true;
            }
        }

        // Both screens are disposed only after the loop has ended, so no screen step runs while
        // they are being torn down.
        this.gameScreen.dispose();
        this.menuScreen.dispose();
        this.notifyDestroyed();
    }
}
