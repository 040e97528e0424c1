/*
 * Draws text using bitmap fonts read from a named resource stream. Characters up to 0xff come from
 * a proportional table (charKeys, glyphWidths, glyphRows), and all others come from a fixed-cell
 * table (chars, glyphs). The drawText, draw and aligned entry points set the painter color and
 * shift the origin, then pass a character range to drawRange. drawRange steps through the range
 * with charAdvance and draws each glyph through drawChar and drawRow as runs of lines, in one of
 * four directions. measureRange and wrap use the same advances, so measured widths match what is
 * drawn.
 */
import java.io.DataInputStream;

public class TextRenderer {
  /**
   * Text directions for setDirection. DIR_DOWN and DIR_UP advance along y and draw each glyph
   * turned into columns.
   */
  public static final byte DIR_RIGHT = 0;
  public static final byte DIR_DOWN = 1;
  public static final byte DIR_LEFT = 2;
  public static final byte DIR_UP = 3;
  private byte direction = DIR_RIGHT;
  /**
   * Values for alignMode, which drawRange applies. ALIGN_CENTER, the default, leaves the origin
   * unchanged.
   */
  public static final byte ALIGN_START = 0x0;
  public static final byte ALIGN_CENTER = 0x1;
  public byte[][] glyphs;
  /**
   * Number of fixed-cell glyphs. When it is zero, drawChar draws nothing for characters above
   * 0xff, but charAdvance still gives them cellWidth plus spacingAfter.
   */
  public int count = 0;
  public byte cellWidth = 0;
  public byte cellHeight = 0;
  public char[] chars;
  public char[] charKeys;
  public byte[][] glyphRows;
  public byte[] glyphWidths;
  public byte glyphHeight = 0;
  /**
   * The painter color is set to this before drawing when it is zero or more. A negative value
   * leaves the painter's current color in place.
   */
  public int color;
  /**
   * Added to each fixed-cell advance. spacingBefore does the same job for proportional glyphs.
   */
  public byte spacingAfter = 1;
  public byte spacingBefore = 0;
  public byte alignMode = ALIGN_CENTER;
  public boolean useClip = false;
  public String name;

  /**
   * Values for the align argument of drawAlignedRange. They move the start back by none, half or
   * all of the measured length.
   */
  public static final byte ALIGN_LEFT = 0x0;
  public static final byte ALIGN_MIDDLE = 0x1;
  public static final byte ALIGN_RIGHT = 0x2;

  public TextRenderer() {}

  public TextRenderer(String name) {
    load(name);
  }

  public TextRenderer(String name, int color) {
    this(name);
    this.color = color;
  }

  /**
   * The glyph arrays are shared with this renderer, not copied. color, spacing, direction,
   * alignMode and useClip keep their defaults, so the copy's color is 0.
   */
  public TextRenderer copy() {
    TextRenderer copy = new TextRenderer();
    copy.glyphs = this.glyphs;
    copy.count = this.count;
    copy.cellWidth = this.cellWidth;
    copy.cellHeight = this.cellHeight;
    copy.chars = this.chars;
    copy.charKeys = this.charKeys;
    copy.glyphRows = this.glyphRows;
    copy.glyphWidths = this.glyphWidths;
    copy.glyphHeight = this.glyphHeight;
    copy.name = this.name;
    return copy;
  }

  /**
   * Reads an int count. If it is nonzero, it then reads two cell-size bytes and count entries,
   * each a UTF string whose first char is the key, followed by ceil(w*h/8) bitmap bytes; a 7 by 9
   * cell needs 8 bytes. Next it reads an int key count and the keys as chars. If that count is
   * nonzero, it reads a glyphHeight byte, then for each key a width byte and
   * ceil(width*glyphHeight/8) bytes. Any exception is swallowed, and fields keep whatever was read
   * so far.
   */
  private void load(String name) {
    try {
      DataInputStream stream = RecordStores.openResourceStream(name);
      int i;
      count = stream.readInt();
      if (count != 0) {
        cellWidth = stream.readByte();
        cellHeight = stream.readByte();
        byte totalBytes = (byte) ((cellWidth * cellHeight / 8) + ((cellWidth * cellHeight % 8) == 0 ? 0 : 1));
        chars = new char[count];
        glyphs = new byte[count][totalBytes];
        for (i = 0; i < count; i++) {
          chars[i] = stream.readUTF().charAt(0);
          stream.readFully(glyphs[i]);
        }
      }

      i = stream.readInt();
      charKeys = new char[i];
      for (int j = 0; j < i; j++)
        charKeys[j] = stream.readChar();

      if (i != 0) {
        glyphHeight = stream.readByte();
        glyphRows = new byte[i][];
        glyphWidths = new byte[i];
        for (int k = 0; k < i; k++) {
          byte width = stream.readByte();
          glyphWidths[k] = width;
          glyphRows[k] = new byte[(byte) ((width * glyphHeight / 8) + ((width * glyphHeight % 8) == 0 ? 0 : 1))];
          stream.readFully(glyphRows[k]);
        }
        // With no fixed-size glyphs, the cell size falls back to glyphHeight so getCellHeight and
        // the fallback advance still have a value.
        if (count == 0) {
          cellWidth = cellHeight = glyphHeight;
        }
      }
      stream.close();
    } catch (Exception exception) {}
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Recursive binary search over c1[low..high] that returns the index or -1. The key arrays must
   * be sorted ascending. An empty array gives high = -1 and returns -1 at once.
   */
  private int indexOf(char c, char[] c1, int low, int high) {
    if (low <= high) {
      int idx = (low + high) / 2;
      if (c == c1[idx])
        return idx;
      if (c < c1[idx]) {
        return indexOf(c, c1, low, (idx - 1));
      } else {
        return indexOf(c, c1, (idx + 1), high);
      }
    }
    return -1;
  }

  public void drawText(Painter graphics, int x, int y, String s) {
    if (color >= 0)
      graphics.setColor(color);
    drawRange(graphics, x, y, s.toCharArray(), 0, s.length());
  }

  public void draw(Painter graphics, int x, int y, char[] c) {
    if (color >= 0)
      graphics.setColor(color);
    drawRange(graphics, x, y, c, 0, c.length);
  }

  public void drawRange(Painter graphics, int ox, int oy, char[] c, int start, int end) {
    if (color >= 0)
      graphics.setColor(color);
    // Unless useClip is set, any earlier clip is replaced by a 1000 by 1000 rectangle at the
    // origin.
    if (useClip == false) {
      graphics.setClipRect(0, 0, 1000, 1000);
    }
    // Under ALIGN_START, DIR_LEFT moves the origin back by the full length and one cell height,
    // DIR_UP moves it back by the full length, and DIR_DOWN moves it back by one cell height.
    switch (alignMode) {
      case ALIGN_START:
        switch (direction) {
          case DIR_RIGHT:
            break;
          case DIR_DOWN:
            ox -= getCellHeight();
            break;
          case DIR_LEFT:
            ox -= measureRange(c, start, end);
            oy -= getCellHeight();
            break;
          case DIR_UP:
            oy -= measureRange(c, start, end);
            break;
        }
        break;
      default:
      case ALIGN_CENTER:
        break;
    }
    // For DIR_LEFT and DIR_UP, characters are visited from last to first while the pen still moves
    // toward larger x or y. As a result, the first character ends up at the far end.
    if (direction == DIR_LEFT || direction == DIR_UP) {
      for (int i = end - 1; i >= start; i--) {
        drawChar(graphics, ox, oy, c[i]);
        if (direction == DIR_UP) {
          oy += charAdvance(c[i]);
        } else {
          ox += charAdvance(c[i]);
        }
      }
    } else {
      for (int i = start; i < end; i++) {
        drawChar(graphics, ox, oy, c[i]);
        if (direction == DIR_DOWN) {
          oy += charAdvance(c[i]);
        } else {
          ox += charAdvance(c[i]);
        }
      }
    }
  }

  public void drawText(Painter graphics, int x, int y, String text, byte align) {
    if (color >= 0)
      graphics.setColor(color);
    drawAlignedRange(graphics, x, y, text.toCharArray(), 0, text.length(), align);
  }

  public void drawAligned(Painter graphics, int x, int y, char[] text, byte align) {
    if (color >= 0)
      graphics.setColor(color);
    drawAlignedRange(graphics, x, y, text, 0, text.length, align);
  }

  public void drawAlignedRange(Painter g, int x, int y, char[] c, int start, int end, byte align) {
    if (color >= 0)
      g.setColor(color);
    switch (align) {
      case ALIGN_MIDDLE:
        if (direction != DIR_DOWN && direction != DIR_UP) {
          // A 40-pixel string centred at x = 100 starts drawing at 80.
          x -= measureRange(c, start, end) / 2;
        } else {
          y -= measureRange(c, start, end) / 2;
        }
        break;
      case ALIGN_RIGHT:
        if (direction != DIR_DOWN && direction != DIR_UP) {
          x -= measureRange(c, start, end);
        } else {
          y -= measureRange(c, start, end);
        }
        break;
      default:
        break;
    }
    drawRange(g, x, y, c, start, end);
  }

  public int charAdvance(char c) {
    // Characters up to 0xff look in the proportional table, as drawChar does; everything else,
    // or anything not found there, advances by the full cell width plus spacingAfter.
    if (c <= 0xff) {
      int index = indexOf(c, charKeys, 0, charKeys.length - 1);
      if (index >= 0 && index < glyphWidths.length) {
        return glyphWidths[index] + spacingBefore;
      }
    }
    return (this.cellWidth + spacingAfter);
  }

  public int measure(char[] c) {
    return measureRange(c, 0, c.length);
  }

  /**
   * When end exceeds 1, the last character's trailing spacing is removed. For proportional widths
   * 5 and 4 with spacingBefore 1, the sum 6 + 5 = 11 becomes 10.
   */
  public int measureRange(char[] text, int start, int end) {
    int width = 0;
    for (int i = start; i < end; i++) {
      width += charAdvance(text[i]);
      if (end > 1 && i == end - 1)
        width -= text[i] <= 0xff ? spacingBefore : spacingAfter;
    }
    return width;
  }

  public int width(String s) {
    return measure(s.toCharArray());
  }

  public int getCellHeight() {
    return this.cellHeight;
  }

  /**
   * Rewrites each '\n' in data to a space. Lines break after the last space that still fits, so
   * the space stays on the earlier line; with no such space the break falls before the overflowing
   * character, or after it when it starts the line.
   */
  public String[] wrap(char[] data, int width) {
    // Each recorded index is the end of one line. Every line holds at least one character, so
    // data.length slots are enough, and empty data gives an empty array.
    int[] indices = new int[data.length];
    int i = 0;
    int start = 0;
    do {
      if (start >= data.length)
        break;
      int accum = 0;
      int lastSpace = 0;
      int j;
      // With every advance equal to 3 and a width of 10, "ab cd ef" overflows at 'c' (accum 12)
      // after a space at index 2. That yields "ab " and "cd ", and the tail "ef" is added after
      // the loop.
      for (j = start; j < data.length; j++) {
        if (data[j] == '\n') {
          data[j] = ' ';
          indices[i++] = j + 1;
          start = j + 1;
          break;
        }
        accum += charAdvance(data[j]);
        if (accum <= width) {
          if (data[j] == ' ') {
            lastSpace = j;
          }
        } else {
          // A space at the line's own start is not taken as a break point. Using j + 1 when the
          // first character alone overflows keeps start moving forward.
          if (lastSpace > start) {
            indices[i++] = lastSpace + 1;
            start = lastSpace + 1;
          } else {
            start = j > start ? j : j + 1;
            indices[i++] = start;
          }
          break;
        }
      }
      // Reaching the end of data without overflow ends the scan, and the remainder becomes the
      // last line below.
      if (j == data.length) {
        break;
      }
    } while (true);
    // This step is skipped when a newline or break already ended exactly at data.length, so no
    // empty trailing line is produced.
    if (start != data.length)
      indices[i++] = data.length;
    String[] sections = new String[i];
    int prev = 0;
    for (int k = 0; k < i; k++) {
      int curr = indices[k];
      sections[k] = new String(data, prev, curr - prev);
      prev = curr;
    }
    return sections;
  }

  /**
   * setOffset(2) sets both spacings to -2, which draws glyphs two pixels closer together.
   */
  public void setOffset(int value) {
    setSpacingAfter((byte) -value);
    setSpacingBefore((byte) -value);
  }

  public void setDirection(byte direction) {
    this.direction = direction;
  }

  public void setSpacingAfter(int spacing) {
    this.spacingAfter = (byte) spacing;
  }

  public void setSpacingBefore(int spacing) {
    this.spacingBefore = (byte) spacing;
  }

  public void setAlignMode(byte alignMode) {
    this.alignMode = alignMode;
  }

  /**
   * Reads count bits starting at bit offset, most significant bit first in each byte, and draws
   * each run of set bits as a single line. With bits 0110 at x, the line spans x + 1 to x + 2.
   */
  private void drawRow(Painter graphics, int x, int y, byte[] row, int offset, int count) {
    int run = 0;
    for (int j = 0; j < count; j++) {
      if ((row[(offset + j) / 8] & (1 << (7 - ((offset + j) % 8)))) != 0) {
        run++;
        if (j < count - 1) {
          continue;
        }
        // When a run reaches the last bit, j is bumped so that j - 1 is the run's last pixel, the
        // same as when a clear bit ends it.
        j++;
      }
      if (run > 0) {
        switch (direction) {
          case DIR_RIGHT:
            graphics.drawLine((x + j - run), y, (x + j - 1), y);
            break;
          case DIR_DOWN:
            graphics.drawLine(x, (y + j - run), x, (y + j - 1));
            break;
          case DIR_LEFT:
            graphics.drawLine((x + j - run), y, (x + j - 1), y);
            break;
          case DIR_UP:
            // Upward text draws each run from y toward smaller y.
            graphics.drawLine(x, (y - j + run), x, (y - j + 1));
            break;
          default:
            break;
        }
        run = 0;
      }
    }
  }

  /**
   * Row k of a glyph starts at bit k * cellW in its bitmap.
   */
  private void drawChar(Painter graphics, int x, int y, char c) {
    byte[] rows = null;
    byte rowCount = 0;
    byte cellH = 0;
    byte cellW = 0;

    // Characters up to 0xff draw from the proportional table with glyphHeight rows; others draw
    // from the fixed-size table, which is read with one row per cellHeight.
    if (c <= 0xff) {
      int index = indexOf(c, charKeys, 0, charKeys.length - 1);
      if (index < 0 || index > glyphRows.length - 1)
        return;
      cellW = glyphWidths[index];
      rows = glyphRows[index];
      rowCount = this.glyphHeight;
      // cellHeight, not glyphHeight, sets the offset used by DIR_DOWN and DIR_LEFT, so
      // proportional glyphs turn within the fixed cell height.
      cellH = this.cellHeight;
    } else if (count > 0) {
      int index = indexOf(c, chars, 0, chars.length - 1);
      if (index < 0 || index > count - 1)
        return;
      cellW = cellWidth;
      rows = glyphs[index];
      rowCount = cellHeight;
      cellH = cellHeight;
    } else
      return;
    for (int k = 0; k < rowCount; k++) {
      switch (direction) {
        case DIR_RIGHT:
          drawRow(graphics, x, (y + k), rows, (k * cellW), cellW);
          break;
        case DIR_DOWN:
          // DIR_DOWN draws the first row as a column at x + cellH - 1, with later rows moving
          // left. DIR_LEFT stacks the rows from the bottom of the cell upward.
          drawRow(graphics, ((x - k) + cellH - 1), y, rows, (k * cellW), cellW);
          break;
        case DIR_LEFT:
          drawRow(graphics, x, ((y - k) + cellH - 1), rows, (k * cellW), cellW);
          break;
        case DIR_UP:
          // DIR_UP draws rows as columns moving right, each starting at y + cellW - 1 and going
          // up.
          drawRow(graphics, (x + k), ((y + cellW) - 1), rows, (k * cellW), cellW);
          break;
        default:
          break;
      }
    }
  }

  public boolean isUseClip() {
    return useClip;
  }

  public void setUseClip(boolean useClip) {
    this.useClip = useClip;
  }

  public byte getDirection() {
    return direction;
  }
}
