/*
 * Draws a vertical list of labels taken from the MIDlet's string table by item number, moves a
 * highlight with the 2 and 8 keys or up and down, and acts on 5 or fire. Continue is listed only
 * while the game screen reports that it is running. Choosing Continue or New game tells the MIDlet
 * which one was picked and sets the flag that isDone reports. The command added to the game screen
 * pauses the game and shows this menu again, and scores and help appear in alerts that stay up
 * until dismissed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The main menu: its items are strings 0 to 4 of the string table
public class MenuScreen extends ScreenBase implements CommandListener {
    /**
     * Each item number is also the index of its label in the string table, and index 5 is the
     * title shown for a new record.
     */
    private final int continueItem = 0;
    private final int newGameItem = 1;
    private final int scoresItem = 2;
    private final int helpItem = 3;
    private final int exitItem = 4;
    private final int newRecordString = 5;

    private String help;
    private HighScoreTable scores;
    private ActionCommand action;
    private GameScreen gameScreen;
    private int selected;
    private boolean done;

    public void setHelp(String help) {
        this.help = help;
    }

    public void setScores(HighScoreTable scores) {
        this.scores = scores;
    }

    public void setActions(ActionCommand action) {
        this.action = action;
    }

    /**
     * Must come after setActions, because the stored command is passed to addCommand, and MIDP
     * throws a NullPointerException for a null command.
     */
    public void setGameScreen(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        this.gameScreen.addCommand(this.action);
    }

    public boolean isDone() {
        return this.done;
    }

    public void start() {
        this.done = false;
        // Restarting puts the highlight on the top visible item: Continue when a game is running,
        // otherwise New game.
        this.selected = this.firstItem();
        super.start();
    }

    private int firstItem() {
        return this.gameScreen.isRunning() ? this.continueItem : this.newGameItem;
    }

    public void showScore(int table, int score) {
        this.show(this.midlet.getString(this.newRecordString),
                score + "\n\n" + this.scoreText(table));
    }

    private String scoreText(int table) {
        StringBuffer text = new StringBuffer();
        // With no table set, the text is empty; otherwise it has one line per entry, giving the
        // name, a space and the score.
        for (int i = 0; this.scores != null && i < this.scores.getEntryCount(); i++) {
            text.append(this.scores.getName(table, i)).append(' ')
                    .append(this.scores.getEntry(table, i)).append('\n');
        }
        return text.toString();
    }

    private void show(String title, String text) {
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(this.midlet).setCurrent(alert);
    }

    public void commandAction(Command c, Displayable d) {
        // Other commands are ignored; the menu is restarted after the pause so that its highlight
        // and done flag are fresh.
        if (c == this.action) {
            this.gameScreen.pause();
            this.start();
            this.midlet.setNewGame(false);
            Display.getDisplay(this.midlet).setCurrent(this);
        }
    }

    public void onKey(int keyCode, int gameAction) {
        // Up stops at the top visible item and down stops at Exit, so the selection stays between
        // firstItem and exitItem.
        if ((keyCode == KEY_NUM2 || gameAction == UP) && this.selected > this.firstItem()) {
            this.selected--;
        } else if ((keyCode == KEY_NUM8 || gameAction == DOWN) && this.selected < this.exitItem) {
            this.selected++;
        } else if (keyCode == KEY_NUM5 || gameAction == FIRE) {
            switch (this.selected) {
                case continueItem:
                    this.midlet.setNewGame(false);
                    this.done = true;
                    break;
                case newGameItem:
                    this.midlet.setNewGame(true);
                    this.done = true;
                    break;
                case scoresItem:
                    this.show(this.midlet.getString(this.scoresItem), this.scoreText(0));
                    break;
                case helpItem:
                    this.show(this.midlet.getString(this.helpItem), this.help);
                    break;
                case exitItem:
                    this.midlet.requestStop();
                    break;
            }
        }
        // Repaints after every key, including keys that change nothing.
        this.repaint();
    }

    /**
     * The menu has no timed state, so frame steps do nothing.
     */
    public void update(int elapsed, int frameTime) {
    }

    public void drawScreen(Graphics g) {
        Font font = Font.getDefaultFont();
        g.setFont(font);
        int first = this.firstItem();
        // Centres the visible items vertically: on a 200-pixel screen with a 20-pixel font, five
        // items start at y 50 and four start at y 60.
        int y = (this.getHeight() - (this.exitItem + 1 - first) * font.getHeight()) / 2;
        for (int i = first; i <= this.exitItem; i++) {
            // The selected item is drawn as black text on a white bar; the others are white on the
            // black background that paint clears first.
            if (i == this.selected) {
                g.setColor(255, 255, 255);
                g.fillRect(0, y, this.getWidth(), font.getHeight());
                g.setColor(0, 0, 0);
            } else {
                g.setColor(255, 255, 255);
            }
            g.drawString(this.midlet.getString(i), this.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }
    }
}
