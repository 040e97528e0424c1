/*
 * Runs the game loop: one thread repeatedly updates the current Scene, while a second thread runs
 * the canvas. The current Scene is the element of scenes at index state. The scene-forwarding
 * methods are synchronized on this object, so a tick, a render and a key event never run at the
 * same time. They also never overlap a subclass's synchronized scene switch. scenes and state must
 * be set up before start, because the loop indexes them on its first pass.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameCore implements Runnable {
    public byte state;
    protected Scene[] scenes;
    public GameCanvas canvas;
    public Painter painter;
    /**
     * Target length of one loop pass in milliseconds. A pass whose tick takes 15 ms at the default
     * 40 sleeps the remaining 25.
     */
    public int frameDelay = 40;
    private MIDlet midlet;
    protected boolean stopped;
    protected boolean paused;

    public GameCore(MIDlet midlet, short imageCount, short soundCount) {
        this.midlet = midlet;
        this.canvas = new GameCanvas(this);
        this.painter = new Painter(imageCount, this.canvas);
        new SoundPlayer(soundCount);
    }

    public final void start() {
        (new Thread(this)).start();
        (new Thread(this.canvas)).start();
        Display.getDisplay(midlet).setCurrent(this.canvas);
    }

    protected final synchronized void exitScene() {
        this.scenes[this.state].exit();
    }

    protected final synchronized void renderScene() {
        this.scenes[this.state].render(this.painter);
    }

    protected final synchronized void keyReleased(int key) {
        this.scenes[this.state].keyReleased(key);
    }

    protected final synchronized void keyPressed(int key) {
        this.scenes[this.state].keyPressed(key);
    }

    protected final synchronized void tickScene() {
        this.scenes[this.state].update();
    }

    public final void run() {
        while(!this.stopped) {
            long startTime = System.currentTimeMillis();
            if (!this.paused) {
                this.tickScene();
            }

            long elapsed;
            // A pass that overruns frameDelay starts the next one at once, with no catch-up for
            // the lost time.
            if ((elapsed = System.currentTimeMillis() - startTime) < (long)this.frameDelay) {
                try {
                    Thread.sleep((long)this.frameDelay - elapsed);
                } catch (Exception ignored) {
                }
            }
        }

        // The MIDlet is destroyed only after finish() ends the loop.
        this.midlet.notifyDestroyed();
    }

    public final void finish() {
        this.stopped = true;
    }
}
