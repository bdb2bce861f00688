/*
 * Creates the canvas and looks up the Display, shows the canvas and starts its thread on each
 * startApp, and tears down through exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Midlet
public class ComicsCreatorMidlet extends MIDlet {

    public Display display;
    public ComicsCreatorCanvas canvas;

    public ComicsCreatorMidlet() {
        canvas = new ComicsCreatorCanvas(this);
        display = Display.getDisplay(this);

    }

    public void startApp() {
        display.setCurrent(canvas);
        canvas.startThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Cleans the canvas before destroyApp, then calls notifyDestroyed, since the platform does not
     * call destroyApp itself once notifyDestroyed is called.
     */
    public void exit() {
        canvas.clean();
        destroyApp(true);
        notifyDestroyed();
    }
}
