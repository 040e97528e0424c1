/*
 * Drives the frame loop and passes key and visibility events on to GameCore. run repaints, then
 * sleeps sleepMillis, until the core is stopped, and skips repaints while it is paused. paint
 * hands the Graphics to the core's Painter, shifted so that a 176x208 play area sits centred, and
 * then fills the margins with borderColor. The first showNotify works out that shift; a later one,
 * after hideNotify, only clears the pause flag.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {

    public int sleepMillis;
    private GameCore game;
    protected static final Font font;
    private int shiftX;
    private int shiftY;
    private int borderColor;

    protected GameCanvas(GameCore game) {
        sleepMillis = 40;
        this.game = game;
    }

    /**
     * Setting the pause flag stops run from repainting, and it also makes the next showNotify skip
     * the shift setup.
     */
    protected final void hideNotify() {
        game.paused = true;
        game.exitScene();
    }

    protected final void showNotify() {
        if (game.paused)
            game.paused = false;
        else
            setFullscreen(true, 0xffffff);
    }

    protected final void paint(Graphics g) {
        g.setFont(font);
        Painter painter = game.painter;
        painter.bindGraphics(g);
        painter.translateOrigin(shiftX, shiftY);
        game.renderScene();
        // Undo the shift and reset the clip so the margins are filled in screen coordinates, not
        // inside the play area.
        if (shiftY > 0 || shiftX > 0) {
            painter.translateOrigin(-shiftX, -shiftY);
            painter.setClipRect(0, 0, getWidth(), getHeight());
            painter.setColor(borderColor);
        }
        if (shiftY > 0) {
            painter.fillRectangle(0, 0, game.canvas.getWidth(), shiftY);
            // The extra row covers the odd pixel left by halving: a 221-pixel-high screen gives
            // shiftY 6, so this strip spans rows 214 to 220.
            painter.fillRectangle(0, 208 + shiftY, game.canvas
                    .getWidth(), shiftY + 1);
        }
        if (shiftX > 0) {
            painter.fillRectangle(0, shiftY, shiftX, 208);
            painter.fillRectangle(176 + shiftX, shiftY, shiftX + 1, 208);
        }
    }

    protected final void keyReleased(int key) {
        game.keyReleased(key);
    }

    protected final void keyPressed(int key) {
        game.keyPressed(key);
    }

    public final void setFullscreen(boolean flag, int borderColor) {
        if (flag) {
            // Negative when the screen is narrower than 176, and paint then fills no side margins.
            shiftX = (getWidth() - 176) / 2;
            shiftY = (getHeight() - 208) / 2;
            this.borderColor = borderColor;
        } else {
            shiftX = 0;
            shiftY = 0;
        }
    }

    public final void run() {
        while (!game.stopped) {
            if (!game.paused) {
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (Exception e) {
            }
        }
    }

    static {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
}
