import javax.microedition.lcdui.Command;

// The command that takes the player from the game screen back to the menu
public class ActionCommand extends Command {
    public ActionCommand() {
        // Typed BACK with priority 1, so the device places it like a back key.
        super("Menu", Command.BACK, 1);
    }
}
