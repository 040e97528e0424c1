/*
 * Builds one room from a stream and then serves it in two ways: the play view with its animated
 * sprites, and a box on a room map. The constructor reads the header, sprites, actors and nodes in
 * a fixed order, putting the actors into the array in the shared GameData. draw paints walls and
 * sprites and advances the frame counter and alternate flag that drawSprite and drawLinks read.
 * update moves sprites through their states. drawLinks walks link nodes depth first, placing each
 * neighbour on the same floor beside this room's box and using the drawn flag so that no room is
 * drawn twice.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;

/**
 * A room read from a stream: background sprites, actors added to the shared game data, and nodes
 * such as doors.
 */
public final class Level {
   /**
    * Room width in screens: 9 map pixels and 176 view pixels per screen. Stays 1 if the header
    * cannot be read.
    */
   protected int kind = 1;
   protected int slot = 0;
   /**
    * Width in pixels, so kind 2 gives 352; draw places the right wall strip at stride - 24.
    */
   protected int stride;
   protected Unit[] sprites;
   protected Unit[] nodes;
   /**
    * Set by drawLinks once the box is drawn; nothing in this class clears it.
    */
   protected boolean drawn = false;
   private MapScreen owner;
   private GameData data;
   /**
    * Counts draw calls; drawLinks uses frame % 30 as the brightness step for the highlighted box.
    */
   protected int frame = 0;
   protected String id;
   /**
    * 0, 1 or 2 from parseFloor; drawLinks joins only rooms whose floor values are equal.
    */
   protected int floor = 0;
   /**
    * Flips on each draw, so animated tiles switch images every frame.
    */
   protected boolean alternate = false;

   public Level(MapScreen owner, int slot, DataInputStream stream) {
      this.owner = owner;
      this.data = owner.data;
      this.slot = slot;
      this.load(stream);
      // Computed after load so that it uses the kind read from the header.
      this.stride = 176 * this.kind;
   }

   protected final void load(DataInputStream stream) {
      // The sections must be read in this order. A failure is only printed and later sections stay
      // unread, so sprites or nodes can be left null.
      try {
         this.readHeader(stream);
         this.readSprites(stream);
         this.readActors(stream);
         this.readNodes(stream);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void readHeader(DataInputStream stream) throws Exception {
      this.kind = stream.readByte();
      this.id = stream.readUTF();
      // Needs id already read, since parseFloor looks at its first character.
      this.floor = this.parseFloor();
   }

   private void readSprites(DataInputStream stream) throws Exception {
      // A negative count makes the allocation throw, which load catches, leaving sprites null.
      int count = stream.readInt();
      this.sprites = new Unit[count];

      for(int index = 0; index < count; ++index) {
         short x = stream.readShort();
         short y = stream.readShort();
         short id = stream.readShort();
         byte tile = stream.readByte();
         byte mode = stream.readByte();
         this.sprites[index] = new Unit(x, y, id, mode, tile);
      }

   }

   private void readActors(DataInputStream stream) throws Exception {
      int count = stream.readInt();

      for(int index = 0; index < count; ++index) {
         short x = stream.readShort();
         short y = stream.readShort();
         short id = stream.readShort();
         byte type = stream.readByte();
         byte variant = stream.readByte();
         // Actors from every level share one array, continuing at actorCount, so their indices
         // depend on the order in which levels are loaded.
         this.data.actors[this.data.actorCount++] = new Actor(this, this.data, x, y, id, type, variant);
      }

   }

   private void readNodes(DataInputStream stream) throws Exception {
      int count = stream.readInt();
      this.nodes = new Unit[count];

      for(int index = 0; index < count; ++index) {
         // Every node starts with 16 fixed bytes and a UTF label, whatever its type.
         byte type = stream.readByte();
         short x = stream.readShort();
         short y = stream.readShort();
         short width = stream.readShort();
         short height = stream.readShort();
         byte attr1 = stream.readByte();
         byte attr2 = stream.readByte();
         byte attr3 = stream.readByte();
         byte attr4 = stream.readByte();
         boolean flag = stream.readBoolean();
         byte extra1 = stream.readByte();
         byte extra2 = stream.readByte();
         String label = stream.readUTF();
         // Fields that a node's type does not read keep -1, or false for toggle.
         byte kindByte = -1;
         short amount = -1;
         short limit = -1;
         byte linkFirst = -1;
         byte linkThird = -1;
         byte linkSecond = -1;
         short value = -1;
         byte mode = -1;
         byte option = -1;
         boolean toggle = false;
         // The remaining fields depend on the node type.
         if (type != 1 && type != 2) {
            // Types other than 1 to 4 take neither branch and read nothing after the label.
            if (type == 3) {
               // Type 3 reads limit before amount, unlike types 1 and 2, and ends with a toggle
               // byte.
               kindByte = stream.readByte();
               limit = stream.readShort();
               amount = stream.readShort();
               value = stream.readShort();
               mode = stream.readByte();
               toggle = stream.readBoolean();
            } else if (type == 4) {
               linkFirst = stream.readByte();
               linkSecond = stream.readByte();
               linkThird = stream.readByte();
            }
         } else {
            // Types 1 and 2 add 7 bytes.
            kindByte = stream.readByte();
            amount = stream.readShort();
            option = stream.readByte();
            value = stream.readShort();
            mode = stream.readByte();
         }

         if (type == 4) {
            // Only type 4 nodes carry link bytes, which drawLinks follows to neighbouring rooms.
            this.nodes[index] = new Unit(kindByte, type, x, y, width, height, extra1, extra2, linkFirst, linkSecond, linkThird, attr1, attr2, attr3, attr4);
         } else {
            // Any node that is not type 4 takes the longer constructor, which carries the label
            // and the values read for its type, with -1 for those its type skipped.
            this.nodes[index] = new Unit(kindByte, type, x, y, width, height, toggle, flag, extra2, label, extra1, amount, limit, value, mode, attr1, attr2, attr3, attr4, option);
         }
      }

   }

   /**
    * Paints the room at offsetX within one 176-pixel screen: the wall strips, a background in
    * three bands, then the sprites.
    */
   protected final void draw(Painter painter, int offsetX, int offsetY) {
      int left = offsetX;
      int index = 0;
      // Left wall strip, 24 by 148; the band loops start just right of it.
      painter.drawImage(3, left, 0, 24, 148, -25, 0);
      left += 24;

      int column;
      // Bands stop at x 176, one screen, whatever the kind; with offsetX 0 the top band gets
      // columns at 24, 62, 100 and 138.
      for(column = left; column < 176; column += 38) {
         painter.drawImage(3, column, 0, 38, 14, -50, -134);
      }

      for(column = left; column < 176; column += 22) {
         // The last row starts at 94 and reaches 134, so the bottom band drawn next at 109 paints
         // over its lower part.
         for(int row = 14; row < 109; row += 40) {
            painter.drawImage(3, column, row, 22, 40, -50, -13);
         }
      }

      for(column = left; column < 176; column += 38) {
         painter.drawImage(3, column, 109, 38, 39, -50, -94);
      }

      // With offsetX 0, a one-screen room puts this strip at 152.
      painter.drawImage(3, this.stride - 24 + offsetX, 0, 24, 148, 0, 0);

      for(index = 0; index < this.sprites.length; ++index) {
         int tile;
         // Tiles 3, 5, 16 and 18 show their following image while in state 0.
         if (((tile = this.sprites[index].trigger) == 3 || tile == 5 || tile == 18 || tile == 16) && this.sprites[index].state == 0) {
            ++tile;
         }

         // State 2 hides a sprite, and sprites whose screen x is 176 or more are skipped, but
         // sprites left of the screen are still drawn.
         if (this.sprites[index].state != 2 && offsetX + this.sprites[index].x < 176) {
            this.drawSprite(painter, offsetX + this.sprites[index].x, this.sprites[index].y, tile);
         }
      }

      // Advanced after the sprites, once per draw, so animation speed follows the draw rate rather
      // than update.
      ++this.frame;
      this.alternate = !this.alternate;
   }

   private void drawSprite(Painter painter, int x, int y, int tile) {
      // tile indexes GameData.tiles directly; an animated entry needs the entry after it present.
      Unit unit = GameData.tiles[tile];
      // Animated units switch to the following entry every other frame.
      if (this.alternate && unit.animated) {
         unit = GameData.tiles[tile + 1];
      }

      // Mirrored entries use the same source rectangle, drawn with a horizontal flip.
      if (unit.mirrored) {
         painter.drawFlippedImage(unit.itemId, x, y, unit.width, unit.height, unit.x, unit.y, DirectGraphics.FLIP_HORIZONTAL);
      } else {
         painter.drawImage(unit.itemId, x, y, unit.width, unit.height, unit.x, unit.y);
      }

   }

   /**
    * Moves each sprite not in state 0 by one pixel per call, lifting y above originY by random(1).
    */
   protected final void update() {
      // States 3 and 8 end in state 2, which draw hides; 5, 6 and 7 return to state 0 with y reset
      // to originY. Any other state besides 0 is left as it is.
      for(int index = 0; index < this.sprites.length; ++index) {
         if (this.sprites[index].state != 0) {
            if (this.sprites[index].state == 3) {
               this.sprites[index].y = this.sprites[index].originY - GameData.random(1);
               --this.sprites[index].x;
               // Ends at x 49, e.g. after 11 calls from x 60.
               if (this.sprites[index].x < 50) {
                  this.sprites[index].state = 2;
               }
            } else if (this.sprites[index].state == 5) {
               this.sprites[index].y = this.sprites[index].originY - GameData.random(1);
               --this.sprites[index].x;
               // The same 24 pixels as the left wall strip in draw; reaching it returns the sprite
               // to rest and knocks out one actor.
               if (this.sprites[index].x < 24) {
                  this.sprites[index].y = this.sprites[index].originY;
                  this.sprites[index].state = 0;

                  // Only the first actor that shares the stage of actors[0] and reports team 2
                  // gets energy 0 and state 7; break stops after it.
                  for(int actorIndex = 0; actorIndex < this.data.actorCount; ++actorIndex) {
                     Actor actor;
                     if ((actor = this.data.actors[actorIndex]).stage == this.data.actors[0].stage && actor.getTeam() == 2) {
                        this.data.actors[actorIndex].energy = 0;
                        this.data.actors[actorIndex].setState((byte)7);
                        break;
                     }
                  }
               }
            } else if (this.sprites[index].state == 6) {
               this.sprites[index].y = this.sprites[index].originY - GameData.random(1);
               --this.sprites[index].x;
               // Stops at originX - 20, e.g. 80 for originX 100.
               if (this.sprites[index].x < this.sprites[index].originX - 24 + 4) {
                  this.sprites[index].y = this.sprites[index].originY;
                  this.sprites[index].state = 0;
               }
            } else if (this.sprites[index].state == 7) {
               this.sprites[index].y = this.sprites[index].originY - GameData.random(1);
               ++this.sprites[index].x;
               // Ends at the first x above originX + 24, such as 125 for originX 100.
               if (this.sprites[index].x > this.sprites[index].originX + 24) {
                  this.sprites[index].y = this.sprites[index].originY;
                  this.sprites[index].state = 0;
               }
            } else if (this.sprites[index].state == 8) {
               this.sprites[index].y = this.sprites[index].originY - GameData.random(1);
               --this.sprites[index].x;
               // Ends at x 50 for originX 100, leaving the sprite hidden in state 2 instead of at
               // rest.
               if (this.sprites[index].x < this.sprites[index].originX - 49) {
                  this.sprites[index].y = this.sprites[index].originY;
                  this.sprites[index].state = 2;
               }
            }
         }
      }

   }

   protected static final int offsetFor(Unit unit, int direction) {
      // 3 plus 9 for each full 176 pixel screen in x; x 200 gives 12.
      return 3 + unit.x / 176 * 9;
   }

   protected static final int oppositeDirection(int direction) {
      // Pairs 0 with 2 and 1 with 3; any value outside 0 to 3 also gives 0.
      if (direction == 0) {
         return 2;
      } else if (direction == 1) {
         return 3;
      } else {
         return direction == 3 ? 1 : 0;
      }
   }

   /**
    * Draws this room's box at x, y, then each linked neighbour on the same floor, joined to this
    * box by door markers.
    */
   protected final void drawLinks(Painter painter, int x, int y, int fromDirection) {
      // Only the room holding actors[0] is filled; adding frame % 30 brightens the base colour
      // over 30 steps, then it drops back.
      if (this.data.actors[0].stage == this) {
         painter.setColor(shadeColor(11949355, this.frame % 30));
         painter.fillRectangle(x, y, this.kind * 9, 9);
      }

      painter.setColor(16777215);
      // Set after the fill, so this clip bounds the outline, the neighbours drawn through
      // recursion and the markers.
      painter.setClipRect(40, 86, 96, 56);
      painter.drawRectangle(x, y, this.kind * 9, 9);
      // Marked before links are followed, so a neighbour that links back does not recurse into
      // this room.
      this.drawn = true;

      for(int index = 0; index < this.nodes.length; ++index) {
         // The link's group must match the itemId of a door sprite in this room.
         if (this.nodes[index].kind == 4 && this.nodes[index].group != -1) {
            Unit door;
            if ((door = this.findSprite(this.nodes[index].group)) == null) {
               // A missing door sprite ends the whole pass, leaving later nodes of this level
               // undrawn.
               return;
            }

            byte direction = this.nodes[index].dir;
            int offset = offsetFor(door, direction);
            // An index outside owner.rooms throws.
            Level target = this.owner.rooms[this.nodes[index].toRoom];
            // Only rooms of the same floor are placed and joined.
            if (target.floor == this.floor) {
               Unit targetDoor;
               if ((targetDoor = target.findSprite(this.nodes[index].toDoor)) == null) {
                  return;
               }

               int targetOffset = offsetFor(targetDoor, oppositeDirection(direction));
               int targetKind = target.kind;
               int targetX;
               int targetY;
               // Puts the neighbour on the side given by direction with both doors lined up; going
               // up from offset 12 to a door at offset 3 puts it 9 pixels right of x.
               if (direction == 0) {
                  targetX = x + offset - targetOffset;
                  targetY = y - 9;
               } else if (direction == 1) {
                  targetX = x + 9 * this.kind;
                  targetY = y;
               } else if (direction == 2) {
                  targetX = x + offset - targetOffset;
                  targetY = y + 9;
               } else {
                  // Going left subtracts the neighbour's own width, so a two-screen room sits 18
                  // pixels left of x.
                  targetX = x - 9 * targetKind;
                  targetY = y;
               }

               // Recursing before drawing the marker paints the marker over the neighbour's box.
               if (!target.drawn) {
                  target.drawLinks(painter, targetX, targetY, oppositeDirection(direction));
               }

               int startX;
               int startY;
               int endX;
               int endY;
               // Top and bottom edges get a 3-pixel horizontal marker at the door's offset; right
               // and left edges get a vertical one from y + 3 to y + 6.
               if (direction == 0) {
                  startX = x + offset;
                  startY = y;
                  endX = startX + 3;
                  endY = startY;
               } else if (direction == 1) {
                  startX = x + this.kind * 9;
                  startY = y + 3;
                  endX = startX;
                  endY = startY + 3;
               } else if (direction == 2) {
                  startX = x + offset;
                  startY = y + 9;
                  endX = startX + 3;
                  endY = startY;
               } else {
                  startX = x;
                  startY = y + 3;
                  endX = startX;
                  endY = startY + 3;
               }

               if (door.state == 1) {
                  painter.setColor(16711680);
               } else {
                  painter.setColor(0);
               }

               painter.drawLine(startX, startY, endX, endY);
            }
         }
      }

   }

   // Adds the given amount to each RGB channel, clamped to 0..255, with full alpha.
   public static final int shadeColor(int color, int amount) {
      // Each shift pair isolates one byte with sign extension, so values of 128 or more come out
      // negative and get 256 added; e.g. a red byte of 200 gives -56, then 200, and with amount 60
      // is clamped to 255.
      int red = color << 8 >> 24;
      int green = color << 16 >> 24;
      int blue = color << 24 >> 24;
      red = red < 0 ? 256 + red : red;
      green = green < 0 ? 256 + green : green;
      blue = blue < 0 ? 256 + blue : blue;
      red += amount;
      green += amount;
      blue += amount;
      red = red < 0 ? 0 : (red > 255 ? 255 : red);
      green = green < 0 ? 0 : (green > 255 ? 255 : green);
      blue = blue < 0 ? 0 : (blue > 255 ? 255 : blue);
      return -16777216 + (red << 16) + (green << 8) + blue;
   }

   protected final int parseFloor() {
      // First character '1' gives floor 0, '2' gives 1, anything else 2.
      if (this.id.charAt(0) == '1') {
         return 0;
      } else {
         return this.id.charAt(0) == '2' ? 1 : 2;
      }
   }

   /**
    * Returns the first sprite with a matching itemId, or null when none match or the room has no
    * sprites.
    */
   protected final Unit findSprite(int id) {
      for(int index = 0; index < this.sprites.length; ++index) {
         if (this.sprites[index].itemId == id) {
            return this.sprites[index];
         }
      }

      return null;
   }
}
