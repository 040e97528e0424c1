/*
 * Shows a scrollable map of 40 rooms read from /map.dat, with a floor label. Key presses set
 * direction flags, and update turns them into clamped changes of offsetX and offsetY on each
 * frame. render draws the frame and the label, then draws the rooms inside a clipped window
 * shifted by those offsets, starting from a root room chosen by the current stage id. Keypad 5 and
 * the codes grouped with it call setPhase(6).
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

public final class MapScreen implements Scene {

    protected GameData data;
    protected Level rooms[];
    public int offsetX, offsetY;
    private TextRenderer font;
    private boolean upPressed, downPressed, leftPressed, rightPressed;

    public MapScreen(MainMidlet midlet, GameData data) {
        this.data = data;
        font = GameScene.font;
        offsetX = 48;
        offsetY = 28;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        reload();
    }

    /**
     * Builds a fresh array and rereads every room from the resource.
     */
    public final void reload() {
        rooms = new Level[40];
        loadRooms(0, 39);
    }
    
    private void loadRooms(int first, int last)
    {
        DataInputStream dis = RecordStores.openResourceStream("/map.dat");
        try {
            // offset table: a count followed by count + 1 offsets
            int offsets[] = new int[dis.readInt() + 1];
            for(int i = 0; i < offsets.length; i++) offsets[i] = dis.readInt();
            // Offsets count from the end of the table, so skipping offsets[first] bytes puts the
            // stream at the first wanted room; each Level then reads its room from the shared
            // stream in order. Any exception is printed, and the rooms not yet read stay null.
            dis.skip(offsets[first]);
            for(int i = first; i <= last; i++)
                rooms[i] = new Level(this, i, dis);
            dis.close();
        } catch (Exception exception){ exception.printStackTrace(); }
    }
    
    public final void enter() {
    }

    public final void exit() {
    }

    public final void update() {
        if (upPressed) {
            // Each frame the key is held adds three (+2, then ++), clamped to 50 past the start
            // value 28: from 76, 76+3 gives 79, which is past 78, so offsetY becomes 78.
            offsetY += 2;
            if(++offsetY - 28 > 50) offsetY = 28 + 50;
        }
        if (downPressed) {
            offsetY -= 2;
            // Down mirrors up with a floor of 28-50, that is -22; left and right work the same way
            // around 48, so offsetX stays between -2 and 98.
            if(--offsetY - 28 < -50) offsetY = 28 - 50;
        }
        if (leftPressed) {
            offsetX += 2;
            if(++offsetX - 48 > 50) offsetX = 48 + 50;
        }
        if (rightPressed) {
            offsetX -= 2;
            if(--offsetX - 48 < -50) offsetX = 48 - 50;
        }
    }

    public final void keyPressed(int key) {
        switch (key) {
            case -7:
            case -5:
            case Canvas.KEY_NUM5:
                data.setPhase((byte) 6);
                break;

            case -2:
            case Canvas.KEY_NUM8:
                // Pressing one direction clears its opposite, so update never moves both ways on
                // one axis.
                upPressed = false;
                downPressed = true;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                upPressed = true;
                downPressed = false;
                break;

            case -4:
            case Canvas.KEY_NUM6:
                leftPressed = false;
                rightPressed = true;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = true;
                rightPressed = false;
                break;
        }
    }

    public final void keyReleased(int key) {
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                upPressed = false;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                downPressed = false;
                break;

            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = false;
                break;

            case -4:
            case Canvas.KEY_NUM6:
                rightPressed = false;
                break;
        }
    }

    public final void render(Painter g) {
        g.setColor(0);
        g.setClipRect(0, 0, 176, 208);
        g.fillRectangle(32, 53, 112, 102);
        g.setColor(16703867);
        g.drawRectangle(32, 53, 112, 102);
        g.drawImage(14, 36, 111, 3, 5, -2, -34);
        g.drawFlippedImage(14, 138, 111, 3, 5, -2, -34, DirectGraphics.FLIP_HORIZONTAL);
        g.drawFlippedImage(14, 85, 144, 5, 3, -1, -40, DirectGraphics.FLIP_VERTICAL);
        g.drawImage(14, 85, 81, 5, 3, -1, -40);
        g.drawImage(14, 41, 57, 24, 27, -6, -25);
        g.drawImage(14, 41, 58, 24, 23, -37, -2);
        
        String floorName = null;
        // Floors 0 and 1 get their own labels, and every other floor value shares the third.
        switch(data.actors[0].stage.floor)
        {
            case 0: floorName = "\u4e00\u697c"; break;
            case 1: floorName = "\u4e8c\u697c"; break;
            default: floorName = "\u5730\u7262"; break;
        }
        
        // Right-aligned at x 136 and ending two pixels above the map window's top edge at y 86.
        font.drawText(g, 136, 86 - font.cellHeight - 2, floorName, TextRenderer.ALIGN_RIGHT);
        // This clip cuts off any room scrolled outside the 96x56 window.
        g.setClipRect(40, 86, 96, 56);
        // Clear each room's drawn flag before the walk from the root room begins.
        for(int i = 0; i < 40; i++)
            rooms[i].drawn = false;
        // The root room depends on the first character of the room id: '1' gives room 0, '2' gives
        // room 16, anything else gives room 30.
        if (data.actors[0].stage.id.startsWith("1"))
            rooms[0].drawLinks(g, 40 + offsetX, 86 + offsetY, 3);
        else if (data.actors[0].stage.id.startsWith("2"))
            rooms[16].drawLinks(g, 40 + offsetX, 86 + offsetY, 3);
        else
            rooms[30].drawLinks(g, 40 + offsetX, 86 + offsetY, 3);
        // Restore the full clip so the outline drawn next is not cut at its right and bottom
        // edges, which fall just outside the window clip.
        g.setClipRect(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.drawRectangle(40, 86, (144-48), (142-86));
    }
    
}
