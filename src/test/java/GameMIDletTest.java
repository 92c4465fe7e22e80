/*
 * Boots the game MIDlet inside MicroEmulator's headless device with in-memory record stores. It
 * drives the game by calling keyPressed on the current screen and by firing the current screen's
 * first command through the emulator's display access. Each step polls Display.getCurrent until
 * the expected screen type appears, or fails the test when time runs out. The after-hook stops the
 * MIDlet unless a test has already ended it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

// Runs the real GameMIDlet in MicroEmulator's windowless device and plays it by keys and commands
public class GameMIDletTest {
    /**
     * These are the MIDP key codes of keys 2, 8, 5 and 1; MenuScreen reads 2, 8 and 5 as up, down
     * and fire.
     */
    private static final int UP = 50;
    private static final int DOWN = 56;
    private static final int FIRE = 53;
    private static final int UP_LEFT = 49;

    private GameMIDlet midlet;

    private void start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMIDlet"});
        this.midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        this.waitFor(MenuScreen.class, 5000);
    }

    @After
    public void stop() throws Exception {
        // A null context means the MIDlet has already ended, as it has after the exit test.
        if (MIDletBridge.getMIDletContext(this.midlet) != null) {
            this.midlet.requestStop();
            this.waitForExit();
        }
    }

    private Displayable current() {
        return Display.getDisplay(this.midlet).getCurrent();
    }

    private void waitUntil(String what, long timeout, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        // The condition is checked before the deadline, so a condition that is already true
        // passes; otherwise the check repeats every 20 ms.
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private Displayable waitFor(Class type, long timeout) throws Exception {
        this.waitUntil("waited for " + type.getName(), timeout, () -> type.isInstance(this.current()));
        return this.current();
    }

    private void waitForExit() throws Exception {
        this.waitUntil("the MIDlet did not end", 5000,
                () -> MIDletBridge.getMIDletContext(this.midlet) == null);
    }

    private void press(int... keys) {
        // The current screen is looked up for each key, so after a key that changes screens, the
        // next key goes to the new screen; keyPressed is protected and is reachable because both
        // classes share the default package.
        for (int i = 0; i < keys.length; i++) {
            ((ScreenBase) this.current()).keyPressed(keys[i]);
        }
    }

    // What the phone does when the soft key of the shown screen's only command is pressed
    private void pressSoftKey() {
        DisplayAccess access = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
        // On the game screen, the first command is the menu command; on an alert, it is the
        // command that dismisses it.
        CommandUI command = (CommandUI) access.getCurrentUI().getCommandsUI().elementAt(0);
        access.commandAction(command.getCommand(), access.getCurrent());
    }

    private GameScreen newGameWithOnePiece() throws Exception {
        // With no game running, the highlight starts on New game, so one fire starts a game; the
        // second fire must then raise the score within two seconds.
        this.press(FIRE);
        GameScreen game = (GameScreen) this.waitFor(GameScreen.class, 5000);
        this.press(FIRE);
        this.waitUntil("the piece above the start piece was not laid", 2000, () -> game.getScore() > 0);
        return game;
    }

    @Test
    public void startShowsTheMenuFromTheEnglishTableWhenTheLocaleHasNone() throws Exception {
        System.setProperty("microedition.locale", "xx");
        try {
            this.start();
        } finally {
            // The property is cleared even if start fails, so later tests see the real locale.
            System.clearProperty("microedition.locale");
        }
        assertTrue(this.current() instanceof MenuScreen);
        assertEquals("Continue", this.midlet.getString(0));
        assertEquals("New game", this.midlet.getString(1));
        assertEquals("Exit", this.midlet.getString(4));
    }

    @Test
    public void newGameShowsARunningGameWithNoScore() throws Exception {
        this.start();
        // Up is ignored at the top item, so fire still picks New game.
        this.press(UP, FIRE);
        GameScreen game = (GameScreen) this.waitFor(GameScreen.class, 5000);
        assertTrue(game.isRunning());
        assertEquals(0, game.getScore());
    }

    @Test
    public void fireLaysAPieceThatFitsAndNoneThatTouchesNothing() throws Exception {
        this.start();
        GameScreen game = this.newGameWithOnePiece();
        int score = game.getScore();
        Thread.sleep(500);
        this.press(UP_LEFT, UP_LEFT, UP_LEFT, UP_LEFT);
        Thread.sleep(200);
        // The test expects this fire, after four presses of key 1, to leave the score unchanged.
        this.press(FIRE);
        Thread.sleep(300);
        assertEquals(score, game.getScore());
    }

    @Test
    public void menuCommandPausesAndContinueResumesTheSameGame() throws Exception {
        this.start();
        GameScreen game = this.newGameWithOnePiece();
        int score = game.getScore();
        // Fires the menu command; the test then expects fire on the reopened menu to resume the
        // same game instance with its score.
        this.pressSoftKey();
        this.waitFor(MenuScreen.class, 5000);
        assertFalse(game.isPlaying());
        this.press(FIRE);
        assertTrue(this.waitFor(GameScreen.class, 5000) == game);
        assertTrue(game.isPlaying());
        assertEquals(score, game.getScore());
    }

    @Test
    public void pauseAndResumeByThePhoneKeepOneGameLoop() throws Exception {
        this.start();
        GameScreen game = this.newGameWithOnePiece();
        MIDletBridge.getMIDletAccess(this.midlet).pauseApp();
        assertFalse(game.isPlaying());
        MIDletBridge.getMIDletAccess(this.midlet).startApp();
        assertTrue(game.isPlaying());
        // The sleep lets any newly started thread reach run before the stacks are counted; exactly
        // one GameMIDlet.run frame means that resuming did not add a second loop.
        Thread.sleep(200);
        int loops = 0;
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (int i = 0; i < trace.length; i++) {
                if (trace[i].getClassName().equals("GameMIDlet") && trace[i].getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        assertEquals(1, loops);
    }

    @Test
    public void gameOverReturnsToTheMenuAndKeepsTheRecord() throws Exception {
        this.start();
        GameScreen game = this.newGameWithOnePiece();
        int score = game.getScore();
        // Allows up to 25 seconds, with no keys pressed, for the game to end and show the record
        // alert.
        Alert record = (Alert) this.waitFor(Alert.class, 25000);
        assertEquals("New record", record.getTitle());
        assertTrue(record.getString().startsWith(score + "\n"));
        assertFalse(game.isRunning());
        // The store already holds the game's record, so this table reads it back and its defaults
        // go unused.
        assertEquals(score, new HighScoreTable("HallOfFame", "aaa", 0, 1, 4, true).getEntry(0, 0));
    }

    @Test
    public void highScoresAndHelpShowTheirText() throws Exception {
        this.start();
        // Down moves the highlight from New game to High scores.
        this.press(DOWN, FIRE);
        Alert scores = (Alert) this.waitFor(Alert.class, 5000);
        assertEquals("High scores", scores.getTitle());
        assertTrue(scores.getString().startsWith("aaa "));
        this.pressSoftKey();
        this.waitFor(MenuScreen.class, 5000);
        // After the alert is dismissed, the highlight is still on High scores, so one down reaches
        // Help.
        this.press(DOWN, FIRE);
        Alert help = (Alert) this.waitFor(Alert.class, 5000);
        assertEquals("Help", help.getTitle());
        assertTrue(help.getString().indexOf("0 swaps the two next pieces") >= 0);
    }

    @Test
    public void exitEndsTheMIDlet() throws Exception {
        this.start();
        // Three downs go from New game to Exit.
        this.press(DOWN, DOWN, DOWN, FIRE);
        this.waitForExit();
    }

    @Test
    public void highScoreTableKeepsTheBestScoresInOrderWhenOpenedAgain() throws Exception {
        this.start();
        HighScoreTable table = new HighScoreTable("TestScores", "aaa", 0, 1, 3, true);
        // Trace for a three-entry row of zeros: 0 ties every entry and is refused; 50, 80 and 20
        // give 80, 50, 20; 10 is refused; 60 gives 80, 60, 50.
        assertFalse(table.insertScore(0, 0));
        assertTrue(table.insertScore(0, 50));
        assertTrue(table.insertScore(0, 80));
        assertTrue(table.insertScore(0, 20));
        assertFalse(table.insertScore(0, 10));
        assertTrue(table.insertScore(0, 60));
        // The store is not empty, so the default name bbb goes unused and the stored aaa names
        // come back.
        HighScoreTable reopened = new HighScoreTable("TestScores", "bbb", 0, 1, 3, true);
        assertEquals(80, reopened.getEntry(0, 0));
        assertEquals(60, reopened.getEntry(0, 1));
        assertEquals(50, reopened.getEntry(0, 2));
        assertEquals("aaa", reopened.getName(0, 2));
    }
}
