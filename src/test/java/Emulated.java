import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** Drives the running canvas from a test: key presses held over a few frames, and waiting. */
final class Emulated {
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet headless, as the README's start command does; /vn.bin points it at this machine. */
    static void start() {
        start(new String[0]);
    }

    /** The same, with MicroEmulator options before the MIDlet's (e.g. --rms file). */
    static void start(String[] options) {
        String[] args = new String[options.length + 3];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--appclassloader";
        args[options.length + 1] = "system";
        args[options.length + 2] = "Tribe";
        // The MIDlet is started when main returns; loading reaches its first request frames later.
        org.microemu.app.Headless.main(args);
    }

    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50L);
        }
    }

    /**
     * Waits until the frame loop has begun this many frames (at least 2) and the canvas has painted
     * after them: a key given before is handled (in run), and so is a touch (in paint). Frames, not
     * wall time, so a slow machine waits longer. A stopped frame loop ends the wait at once.
     */
    static void settle(final int frames) throws Exception {
        final long frame = GameCanvas.frameTick;
        waitFor(frames + " frames", new Condition() {
            public boolean holds() {
                return GameCanvas.frameTick >= frame + frames || !Tribe.game.running;
            }
        });
        painted();
    }

    /** Waits until the paints asked for so far, and the one under way, have ended. */
    static void painted() throws Exception {
        // The display's event queue runs this after them.
        final Vector painted = new Vector();
        GameCanvas.display.callSerially(new Runnable() {
            public void run() {
                painted.addElement(this);
            }
        });
        waitFor("a paint", new Condition() {
            public boolean holds() {
                return !painted.isEmpty() || !Tribe.game.running;
            }
        });
    }

    /** Presses a key, holds it until the client has handled it, and releases it. */
    static void press(int keyCode) throws Exception {
        Tribe.game.keyPressed(keyCode);
        settle(2);
        Tribe.game.keyReleased(keyCode);
    }

    /**
     * Touches (x, y), or lifts there, on the display's event thread as the phone does, so no paint
     * sees half of it, and waits until a paint has seen it.
     */
    static void touch(final boolean down, final int x, final int y) throws Exception {
        final Vector seen = new Vector();
        GameCanvas.display.callSerially(new Runnable() {
            public void run() {
                if (down) {
                    Tribe.game.pointerPressed(x, y);
                } else {
                    Tribe.game.pointerReleased(x, y);
                }
                Tribe.game.repaint();
                seen.addElement(this);
            }
        });
        waitFor("the touch", new Condition() {
            public boolean holds() {
                return !seen.isEmpty() || !Tribe.game.running;
            }
        });
        // the paint asked for there, or one already queued, ends before this returns
        painted();
    }

    /** Touches (x, y) and lifts; then a command the tap posted is handled too. */
    static void tap(int x, int y) throws Exception {
        touch(true, x, y);
        touch(false, x, y);
        settle(2);
    }

    /** Fills the phone's text entry once it shows and fires its OK command, as the emulator's UI does. */
    static void type(final String text) throws Exception {
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor("the text entry", new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof TextBox;
            }
        });
        TextBox box = (TextBox) display.getCurrent();
        box.setString(text);
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == Command.OK) {
                display.commandAction(command, box);
                waitFor("the game canvas", new Condition() {
                    public boolean holds() {
                        return display.getCurrent() == Tribe.game;
                    }
                });
                return;
            }
        }
        throw new AssertionError("the text entry has no OK command");
    }

    static void waitForMenu(final int menuId) throws Exception {
        waitFor("menu " + menuId, new Condition() {
            public boolean holds() {
                return BasePanel.menuState != null && BasePanel.menuState.menuId == menuId;
            }
        });
        // a menu is built after it is pushed, the title's in the same paint
        painted();
    }

    /** Waits for the message dialog (-1), closes it with the fire key and returns its text. */
    static String closeMessage() throws Exception {
        waitFor("a message", new Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        NamedEntry dialog = (NamedEntry) GameCanvas.dialogQueue.firstElement();
        press(-5);
        waitFor("the message to close", new Condition() {
            public boolean holds() {
                return GameCanvas.dialogQueue.isEmpty();
            }
        });
        if (dialog.dialogId != -1) {
            throw new AssertionError("dialog " + dialog.dialogId + ": " + dialog.message);
        }
        return dialog.message.substring(0, dialog.message.indexOf("\r\n"));
    }
}
