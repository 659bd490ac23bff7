import javax.microedition.midlet.MIDlet;

public final class Tribe extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
