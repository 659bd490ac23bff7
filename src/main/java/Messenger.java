import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The phone's text entry, for the input fields of the menus' forms and for chat lines. OK hands
 * the text to ActionHandler.storeInput; either command returns to the game canvas.
 */
public final class Messenger implements CommandListener {

    private Command ok;

    private Command back;

    private int entryIndex;

    /** Shows the entry for the field at entryIndex of the open form; -1 types a chat line. */
    public static void send(int entryIndex, Messenger m) {
        m.entryIndex = entryIndex;
        // made on first use, so a Messenger can be created before any display exists
        if (m.ok == null) {
            m.ok = new Command("\u786e\u5b9a", Command.OK, 1);
            m.back = new Command("\u8fd4\u56de", Command.BACK, 1);
        }
        TextBox box = (TextBox) Screen.createScreen(TextField.ANY);
        box.addCommand(m.ok);
        box.addCommand(m.back);
        box.setCommandListener(m);
        GameCanvas.display.setCurrent(box);
    }

    public final void commandAction(Command c, Displayable d) {
        GameCanvas.display.setCurrent(Tribe.game);
        if (c == this.ok) {
            ActionHandler.storeInput(this.entryIndex, ((TextBox) d).getString());
        } else if (BasePanel.menuState.menuId == 70) {
            // a cancelled whisper leaves its menu 70 (ActionHandler case 173) as a sent one does
            ActionHandler.closeCurrentMenu();
        }
    }
}
