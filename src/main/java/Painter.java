/*
 * Stores the game's images by numeric index and wraps the current Graphics, plus its Nokia
 * DirectGraphics view, in small drawing helpers. Images load lazily on first use, from
 * "/<index>.png". If that throws, the image is sliced out of a packed "/image.dat" resource.
 * bindGraphics must be called with the frame's Graphics before any draw call, since every draw
 * goes through the bound objects. Clipped drawing shows one rectangle of a larger image, and
 * fillTriangle rasterises a triangle as vertical lines.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
    private Image[] images;
    private Graphics graphics = null;
    private DirectGraphics directGraphics = null;

    protected Painter(short imageCount, GameCanvas canvas) {
        this.images = new Image[imageCount];
    }

    /**
     * If both the PNG resource and the packed fallback fail, the error is swallowed and the slot
     * stays null.
     */
    public final void loadImage(int index) {
        try {
            if (this.images[index] == null) {
                this.images[index] = Image.createImage(new StringBuffer().append("/").append(index).append(".png").toString());
            }
        } catch (Exception err) {
            try {
                DataInputStream in;
                // The pack starts with an int count n, then n + 1 int offsets measured from the
                // end of that table, and image i is the bytes from offsets[i] to offsets[i + 1].
                // With count 2 and offsets 0, 100, 250, image 1 is 150 bytes starting 100 bytes
                // past the table.
                int[] offsets = new int[(in = RecordStores.openResourceStream("/image.dat")).readInt() + 1];
                // An index past the last image closes the stream and leaves the slot null.
                if (index >= offsets.length - 1) {
                    in.close();
                    return;
                }

                for (int k = 0; k < offsets.length; k++) {
                    offsets[k] = in.readInt();
                }
                byte[] data = new byte[offsets[index + 1] - offsets[index]];
                in.skipBytes(offsets[index]);
                in.readFully(data);
                in.close();
                this.images[index] = Image.createImage(data, 0, data.length);
            } catch (Exception err2) {
            }
        }

    }

    /**
     * Loads on first request; after that the cached image is returned.
     */
    private Image getImage(int index) {
        if (this.images[index] == null) {
            loadImage(index);
        }

        return this.images[index];
    }

    public final int getImageWidth(int imageIndex) {
        return this.getImage(imageIndex).getWidth();
    }

    public final int getImageHeight(int imageIndex) {
        return this.getImage(imageIndex).getHeight();
    }

    /**
     * Each draw method uses the objects bound here, so this must run before drawing.
     */
    protected final void bindGraphics(Graphics g) {
        this.graphics = g;
        this.directGraphics = DirectUtils.getDirectGraphics(g);
    }

    public final void drawImageAt(int imageIndex, int posX, int posY) {
        this.graphics.drawImage(this.getImage(imageIndex), posX, posY, 0);
    }

    /**
     * Only the part of the image inside the x, y, width, height box shows. The offsets shift the
     * whole image relative to that box, so a negative offset brings a cell further into the image
     * under the box.
     */
    public final void drawImage(int imageIndex, int x, int y, int width, int height, int offsetX, int offsetY) {
        this.setClipRect(x, y, width, height);
        this.drawImageAt(imageIndex, x + offsetX, y + offsetY);
    }

    public final void drawRectangle(int x, int y, int width, int height) {
        this.graphics.drawRect(x, y, width, height);
    }

    public final void fillRectangle(int posX, int posY, int width, int height) {
        this.graphics.fillRect(posX, posY, width, height);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * Intersecting with the same rectangle just set leaves the clip equal to that rectangle.
     */
    public final void setClipRect(int posX, int posY, int width, int height) {
        this.graphics.setClip(posX, posY, width, height);
        this.graphics.clipRect(posX, posY, width, height);
    }

    public final void setColorRGB(int red, int green, int blue) {
        this.graphics.setColor(red, green, blue);
    }

    public final void setColor(int color) {
        this.graphics.setColor(color);
    }

    public final void drawLine(int startX, int startY, int endX, int endY) {
        this.graphics.drawLine(startX, startY, endX, endY);
    }

    public final void translateOrigin(int dx, int dy) {
        this.graphics.translate(dx, dy);
    }

    public final void fillTriangle(int ax, int ay, int bx, int by, int cx, int cy) {
        int dyAB;
        int dyAC;
        int dxAB;
        // sort the three corners by x
        if (ax > bx) {
            // dyAB serves only as a swap temporary until the corners are sorted.
            dyAB = ax;
            ax = bx;
            bx = dyAB;
            dyAB = ay;
            ay = by;
            by = dyAB;
        }

        if (bx > cx) {
            dyAB = bx;
            bx = cx;
            cx = dyAB;
            dyAB = by;
            by = cy;
            cy = dyAB;
        }

        // This third compare completes the three-element sort, so that ax <= bx <= cx.
        if (ax > bx) {
            dyAB = ax;
            ax = bx;
            bx = dyAB;
            dyAB = ay;
            ay = by;
            by = dyAB;
        }

        // Vertical extents are doubled plus one and halved after dividing, keeping slopes in
        // half-pixel units. For A (0,0) and B (4,4), dyAB is 9, so at xOffset 2 the edge is at 9 *
        // 2 / 4 / 2 = 2.
        dyAB = (by - ay) * 2 + 1;
        dyAC = (cy - ay) * 2 + 1;
        dxAB = bx - ax;
        int dxAC = cx - ax;
        int dyBC = (cy - by) * 2 + 1;
        int dxBC = cx - bx;

        int xOffset;
        int yOffset;
        int yOffset2;
        // The left part spans columns ax to bx - 1, between edges AB and AC. It is skipped when A
        // and B share a column or when all three corners do.
        if (dxAB != 0 && dxAC != 0) {
            for (xOffset = 0; xOffset < dxAB; ++xOffset) {
                yOffset = dyAB * xOffset / dxAB / 2;
                yOffset2 = dyAC * xOffset / dxAC / 2;
                this.graphics.drawLine(xOffset + ax, ay + yOffset, xOffset + ax, ay + yOffset2);
            }
        }

        // The right part spans columns bx to cx inclusive, between BC and AC. AC is still measured
        // from ax, hence dxAB + xOffset.
        if (dxBC != 0 && dxAC != 0) {
            for (xOffset = 0; xOffset <= dxBC; ++xOffset) {
                yOffset = dyBC * xOffset / dxBC / 2;
                yOffset2 = dyAC * (dxAB + xOffset) / dxAC / 2;
                this.graphics.drawLine(bx + xOffset, by + yOffset, bx + xOffset, ay + yOffset2);
            }
        }

    }

    /**
     * Horizontally flipped images are aligned to the clip's right edge, with offsetX measured
     * leftward. Other images are aligned to the bottom edge, with offsetY measured upward.
     */
    public final void drawFlippedImage(int imageIndex, int clipX, int clipY, int clipWidth, int clipHeight, int offsetX, int offsetY, int manipulation) {
        this.setClipRect(clipX, clipY, clipWidth, clipHeight);
        if (manipulation == DirectGraphics.FLIP_HORIZONTAL) {
            // With clipX 10, clipWidth 20, offsetX 5 and an image 30 wide, the image is drawn at x
            // -5, so its right edge sits 5 pixels left of the clip's right edge.
            this.directGraphics.drawImage(this.getImage(imageIndex), clipX - offsetX - this.getImage(imageIndex).getWidth() + clipWidth, clipY + offsetY, 0, manipulation);
        } else {
            this.directGraphics.drawImage(this.getImage(imageIndex), clipX + offsetX, clipY - offsetY - this.getImage(imageIndex).getHeight() + clipHeight, 0, manipulation);
        }

    }
}
