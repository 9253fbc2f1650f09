/*
 * Sets up the shared display, the platform settings and the main canvas on the first startApp
 * only, with PlatformInfo.init running before the canvas is built. Later calls just make the same
 * canvas current again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the player on its main canvas. */
public final class KuGouPlayer extends MIDlet {

    static Display display;
    static PlaylistCanvas mainCanvas;
    private boolean started;

    protected final void startApp() {
        if (!started) {
            started = true;
            display = Display.getDisplay(this);
            PlatformInfo.init(this);
            mainCanvas = new PlaylistCanvas(this);
        }
        display.setCurrent(mainCanvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
