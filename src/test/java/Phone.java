import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet under MicroEmulator's Headless and plays it as the host does: keys go to the
 * GameCanvas, and each frame is one tick of the game loop and one paint of the canvas. The loop's
 * own threads are paused so that a test steps the frames itself.
 */
final class Phone {
    final MIDlet midlet;
    final GameCanvas canvas;
    final MainMidlet game;
    final Image screen;

    private Phone(MIDlet midlet, GameCanvas canvas) throws Exception {
        this.midlet = midlet;
        this.canvas = canvas;
        this.screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        this.game = (MainMidlet) field(GameCanvas.class, "game").get(canvas);
        Thread.sleep(200);
        game.paused = true;
        Thread.sleep(200);
    }

    static Phone start() throws Exception {
        // what a fresh start of the program holds before it reads the "GameEffect" store
        field(SoundPlayer.class, "mbEnable").set(null, true);
        field(GameData.class, "random").set(null, new Random(1));
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
        for (int i = 0; i < 100; i++) {
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() instanceof GameCanvas) {
                return new Phone(midlet, (GameCanvas) Display.getDisplay(midlet).getCurrent());
            }
            Thread.sleep(50);
        }
        throw new AssertionError("GameMIDlet did not show its canvas");
    }

    /** From the start through the menu's new game and the intro into play, the first hint read. */
    static Phone newGame() throws Exception {
        return start().frames(84).press(-5, -5, -5).frames(10).press(-5);
    }

    GameScene play() {
        return (GameScene) scene();
    }

    GameStateScreen hero() {
        return play().hero;
    }

    GameData data() {
        return play().state;
    }

    /** Puts the hero at a spot of a room, as a door would. */
    Phone at(int room, int x, int y) {
        hero().stage = data().mapScene.rooms[room];
        hero().posX = x;
        hero().posY = y;
        return this;
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs n frames. */
    Phone frames(int n) {
        for (int i = 0; i < n; i++) {
            game.tickScene();
            Graphics g = screen.getGraphics();
            canvas.paint(g);
        }
        return this;
    }

    /** Presses and releases each key, then waits out the key delay that a phase change sets. */
    Phone press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            frames(1);
            canvas.keyReleased(key);
            frames(5);
        }
        return this;
    }

    /** Holds a key for n frames. */
    Phone hold(int key, int n) {
        canvas.keyPressed(key);
        frames(n);
        canvas.keyReleased(key);
        return frames(1);
    }

    Scene scene() {
        return game.scenes[game.state];
    }

    /** The colour of a pixel of the last frame, in the game's 176x208 coordinates. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x + (screen.getWidth() - 176) / 2, y + (screen.getHeight() - 208) / 2, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
