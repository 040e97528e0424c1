/*
 * Runs the in-game inventory screen. Key presses move through numbered modes: a four-entry side
 * menu, a scrolling item list, slot choice, item details and a message box. The list position is
 * always scrollOffset + cursorOffset in state.items. render() draws the bottom panel with the
 * energy portrait, menu icons, the two equipped slots labelled "3" and "9", the item strip and a
 * bottom caption. renderCursor() draws the overlay for the current mode. saveGame() writes
 * GameData to the "trap" record store. startItemAnimation() and animateItem() fly a picked-up item
 * into the strip and append it to the list. enter() must run before any drawing, because it sets
 * the fonts.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class AdventureScreen
  implements Scene {
  protected GameData state;
  private TextRenderer smallFont;
  private TextRenderer largeFont;
  /**
   * Column of the highlighted item within the visible strip, from 0 to 3; the list index is
   * scrollOffset plus this.
   */
  private int cursorOffset;
  private int scrollOffset;
  /**
   * Highlighted side-menu entry, clamped to 0..3: map, item list, hint, save.
   */
  private int menuIndex;
  /**
   * Which equipped slot the choice mode targets: 0 for firstSelected, 1 for secondSelected.
   */
  private int selectedSlot;
  private int mode;
  private int tickCount;
  /**
   * Flipped on every render call, so blinking marks appear on every other frame.
   */
  private boolean blinkOn;
  private int animStartX;
  private int animStartY;
  private int animEndX;
  private int animEndY;
  private int animCurX;
  private int animCurY;
  private boolean animating;
  private int animItem;
  /**
   * Runs from 0 to 10 while an item is flying into the strip.
   */
  private int animStep;
  protected String message = "";
  /**
   * Saved by setMode so the message mode 8 can return to the mode it interrupted.
   */
  private int previousMode;
  protected boolean flashFirst;
  protected boolean flashSecond;
  /**
   * When set, the next render skips the energy portrait once and then clears the flag.
   */
  protected boolean skipNextDraw;
  
  /**
   * Fonts are not set here; enter() assigns them.
   */
  public AdventureScreen(MainMidlet midlet, GameData data) {
    this.cursorOffset = 0;
    this.scrollOffset = 0;
    this.menuIndex = 0;
    this.selectedSlot = 0;
    this.mode = 0;
    this.tickCount = 0;
    this.blinkOn = false;
    this.animStartX = 0;
    this.animStartY = 0;
    this.animEndX = 0;
    this.animEndY = 0;
    this.animCurX = 0;
    this.animCurY = 0;
    this.animating = false;
    this.animItem = 0;
    this.animStep = 0;
    this.previousMode = 0;
    this.flashFirst = false;
    this.flashSecond = false;
    this.skipNextDraw = false;
    this.state = data;
  }
  
  /**
   * Every mode change goes through here so previousMode is kept current.
   */
  protected final void setMode(int next) {
    this.previousMode = this.mode;
    this.mode = next;
  }
  
  public final void exit() {}
  
  protected final void resetCursor() {
    // The chained assignment zeroes mode and all cursor fields but leaves previousMode unchanged.
    this.scrollOffset = this.menuIndex = this.selectedSlot = (this.mode = this.cursorOffset = 0);
  }
  
  private void onBack() {
    // From the side menu or the list, the screen is left through phase 1. Slot choice falls back
    // to the list, and the item list returns to the side menu. Other modes change nothing, but the
    // sound still plays.
    switch (this.mode) {
    case 0:
    case 1:
      this.state.resetMenuCursor();
      this.state.setPhase((byte) 1);
      break;
    case 2:
      setMode(1);
      break;
    case 7:
      setMode(0);
      break;
    case 3:
    case 4:
    case 5:
    case 6:
    }
    SoundPlayer.playSound(4, false);
  }
  
  /**
   * Modes: 0 is the side menu, 1 and 7 are item lists, 2 is slot choice, 6 is item details and 8
   * is a message. Each number key is paired with a negative navigation code.
   */
  public final void keyPressed(int keyCode) {
    // Back is handled before the mode switch, so it works in every mode.
    if(keyCode == -7) {onBack(); return;}
    switch (this.mode) {
    case 0:
      switch (keyCode) {
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        {
            boolean hasMap = false;
            switch (this.menuIndex) {
            case 0:
              // The map flag is looked up by the floor of the hero's current stage. Phase 7 shows
              // the map, and a missing map shows a message instead.
              hasMap = this.state.floorMaps[this.state.actors[0].stage.floor];
              if (hasMap) {
                this.state.setPhase((byte) 7);
              } else {
                this.message = "没有地图";
                setMode(8);
              }
              break;
            case 1:
              // The item list opens only when the current list index points at an existing item.
              if (this.state.items.size() > 0 && 
                this.scrollOffset + this.cursorOffset <= 
                this.state.items.size() - 1) {
                setMode(7);
              }
              break;
            case 2:
              showHint();
              break;
            case 3:
              // An exception from saveGame becomes the failure message, and the break skips the
              // success message.
              try {
                saveGame();
              } catch (Exception e) {
                this.message = "储存失败";
                setMode(8);
                break;
              }
              this.message = "游戏已储存";
              setMode(8);
              break;
            }
        }
        break;
      // Left and right move along the side menu and stop at the ends instead of wrapping.
      case -4:
      case Canvas.KEY_NUM6:
        if (++this.menuIndex > 3)
          this.menuIndex = 3;
        break;
      case -3:
      case Canvas.KEY_NUM4:
        if (--this.menuIndex < 0)
          this.menuIndex = 0;
        break;
      case -1:
      case Canvas.KEY_NUM2:
        // Up enters the list at the column under the current menu icon, clamped to the last item.
        // For example, with menuIndex 3, scrollOffset 0 and two items, cursorOffset becomes 1.
        if (this.state.items.size() > 0) {
          this.cursorOffset = this.menuIndex;
          if (this.scrollOffset + this.cursorOffset > 
            this.state.items.size() - 1) {
            this.cursorOffset = (this.state.items.size() - 1 - 
              this.scrollOffset);
          }
          setMode(1);
        }
        break;
      }
      break;
    case 1:
      switch (keyCode) {
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        if (this.scrollOffset + this.cursorOffset <= 
          this.state.items.size() - 1)
          setMode(2);
        break;
      case -4:
      case Canvas.KEY_NUM6:
        // Moving right past column 3 keeps the cursor at 3 and scrolls instead. For example, with
        // six items, scroll 0 and cursor 3, the result is scroll 1 and cursor 3, which is index 4.
        // At the last item the cursor is pulled back so the index stays at size - 1.
        this.cursorOffset += 1;
        if (this.scrollOffset + this.cursorOffset > 
          this.state.items.size() - 1) {
          this.cursorOffset = (this.state.items.size() - 1 - 
            this.scrollOffset);
        } else if (this.cursorOffset > 3) {
          this.cursorOffset = 3;
          this.scrollOffset += 1;
          if (this.scrollOffset + this.cursorOffset >= 
            this.state.items.size())
            this.scrollOffset -= 1;
        }
        break;
      case -3:
      case Canvas.KEY_NUM4:
        // Moving left from column 0 scrolls the window back one item, stopping at 0.
        if (--this.cursorOffset < 0) {
          this.cursorOffset = 0;
          if (--this.scrollOffset < 0)
            this.scrollOffset = 0;
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        // Down returns to the side menu with the menu cursor at the list column.
        this.menuIndex = this.cursorOffset;
        setMode(0);
        break;
      }
      break;
    // Uses the same navigation as mode 1, but confirming opens the details view (mode 6) instead
    // of slot choice.
    case 7:
      switch (keyCode) {
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        if (this.state.items.size() > 0 && 
          this.scrollOffset + this.cursorOffset <= 
          this.state.items.size() - 1)
          setMode(6);
        break;
      case -4:
      case Canvas.KEY_NUM6:
        this.cursorOffset += 1;
        if (this.scrollOffset + this.cursorOffset > 
          this.state.items.size() - 1) {
          this.cursorOffset = (this.state.items.size() - 1 - 
            this.scrollOffset);
        } else if (this.cursorOffset > 3) {
          this.cursorOffset = 3;
          this.scrollOffset += 1;
          if (this.scrollOffset + this.cursorOffset >= 
            this.state.items.size())
            this.scrollOffset -= 1;
        }
        break;
      case -3:
      case Canvas.KEY_NUM4:
        if (--this.cursorOffset < 0) {
          this.cursorOffset = 0;
          if (--this.scrollOffset < 0)
            this.scrollOffset = 0;
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        this.menuIndex = this.cursorOffset;
        setMode(0);
        break;
      }
      break;
    case 2:
      switch (keyCode) {
      case -6:
      case -5:
      // Besides the confirm keys, '3' and '9' also confirm the assignment to the current slot.
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM9:
        {
          Object selected = this.state.items
            .elementAt(this.scrollOffset + this.cursorOffset);
          // An item may sit in only one slot, so assigning it to one slot first clears it from the
          // other.
          if ((this.selectedSlot == 0) && 
            (selected == this.state.secondSelected)) {
            this.state.secondSelected = null;
          }
          if ((this.selectedSlot == 1) && 
            (selected == this.state.firstSelected)) {
            this.state.firstSelected = null;
          }
          // Confirming the item already in the target slot empties that slot, so the key toggles.
          if (this.selectedSlot == 0) {
            if (selected != this.state.firstSelected)
              this.state.firstSelected = selected;
            else {
              this.state.firstSelected = null;
            }
          }
          else if (selected != this.state.secondSelected) {
            this.state.secondSelected = selected;
          }
          else this.state.secondSelected = null;
            // Attack power is recomputed before the screen is left through phase 1.
            updateWeapon();
            setMode(1);
            this.state.resetMenuCursor();
            this.state.setPhase((byte) 1);
        }
        break;
      case -2:
      case -1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM8:
        // Up or down toggles between slot 0 (firstSelected, marked "3") and slot 1
        // (secondSelected, marked "9").
        this.selectedSlot = (1 - this.selectedSlot);
      }
      break;
    case 6:
      switch (keyCode) {
      case -7:
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        // Confirming in the details view returns to item list mode 7.
        if (this.state.items.size() > 0)
          setMode(7);
        break;
      case -4:
      case -3:
      case -2:
      case -1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      }
      break;
    case 8:
      switch (keyCode) {
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        // setMode stores 8 as previousMode here, so the old previous mode is not kept.
        setMode(this.previousMode);
        break;
      case -4:
      case -3:
      case -2:
      case -1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      }
      break;
    case 3:
    case 4:
    case 5:
    }
  }
  
  public final void showHint() {
    // The hint is chosen by the hero's room slot and that room's first unset progress flag. When
    // no case applies, the default text set just below stays. Room 28 always gives its hint, and
    // room 30 tests a flag in row 17.
    int room = this.state.actors[0].stage.slot;
    this.message = "哎呀！什么都没有！";
    if (room == 0) {
      if (!this.state.flags[0][3]) {
        this.message = "站在物品附近，按数字键５搜查";
      } else if (!this.state.flags[0][4])
        this.message = "附近可能有钥匙";
    } else if (room == 3) {
      if (!this.state.flags[3][6])
        this.message = "这火种可以燃烧物品";
    } else if (room == 4) {
      if (!this.state.flags[4][2])
        this.message = "枕头下面有好东西";
    } else if (room == 5) {
      if (!this.state.flags[5][2])
        this.message = "洞内好象有好东西";
    } else if (room == 6) {
      if (!this.state.flags[6][5])
        this.message = "这个锁不能用钥匙开启";
    } else if (room == 7) {
      if (!this.state.flags[7][2])
        this.message = "沙发下面有好东西";
    } else if (room == 9) {
      if (!this.state.flags[9][2])
        this.message = "这里的血块和１０８和１１０室是相同的！";
    } else if (room == 10) {
      if (!this.state.flags[10][3])
        this.message = "我找到一个地方把照片烧掉";
    } else if (room == 16) {
      if (!this.state.flags[16][3])
        this.message = "我应该把我的刀放入衣柜里吗？";
    } else if (room == 20) {
      if (!this.state.flags[20][2])
        this.message = "这幅画真奇怪";
    } else if (room == 21) {
      if (!this.state.flags[21][5])
        this.message = "放一本书到书柜上";
    } else if (room == 23) {
      if (!this.state.flags[23][6])
        this.message = "把衣柜推进洞内";
    } else if (room == 27) {
      // Flags 7, 8, 9 and 10 are tested first, then 6, and the first unset one picks the message.
      if (!this.state.flags[27][7])
        this.message = "我在２０８室有拿到好东西吗？";
      else if (!this.state.flags[27][8])
        this.message = "我在２１０室有拿到好东西吗？";
      else if (!this.state.flags[27][9])
        this.message = "我在２０３室有拿到好东西吗？";
      else if (!this.state.flags[27][10])
        this.message = "我在２１１室有拿到好东西吗？";
      else if (!this.state.flags[27][6])
        this.message = "我在２０９室有拿到好东西吗？";
    } else if (room == 28)
      this.message = "这面墙真奇怪";
    else if (room == 30) {
      if (!this.state.flags[17][6])
        this.message = "我记得２０５室还是锁着的";
    } else if (room == 31) {
      if (!this.state.flags[31][4])
        this.message = "这些新鲜的血应该有用";
    } else if (room == 32) {
      if (!this.state.flags[32][2])
        this.message = "怎样使用这个收音机呢？";
    } else if (room == 33) {
      if (!this.state.flags[33][16])
        this.message = "苏菲对我说过血块能够破坏封印";
    } else if ((room == 36) && 
      (!this.state.flags[36][2])) {
      this.message = "我怎样使用在Ｂ０３的收音机呢？";
    }
    setMode(8);
  }
  
  /**
   * Item types 5, 33 and 34 give 30, 45 and 90. The player's attackPower becomes the larger value
   * of the two slots, or 0 if neither slot holds one of these types. armed is set when either
   * slot holds one.
   */
  public final void updateWeapon() {
    int firstPower = 0;
    int secondPower = 0;
    this.state.armed = false;
    // Slot contents are cast to Unit, and only itemId decides the power.
    if (this.state.firstSelected != null) {      int firstType = ((Unit) this.state.firstSelected).itemId;
      if (firstType == 5) {
        firstPower = 30;
        this.state.armed = true;
      } else if (firstType == 33) {
        firstPower = 45;
        this.state.armed = true;
      } else if (firstType == 34) {
        firstPower = 90;
        this.state.armed = true;
      }
    }
    if (this.state.secondSelected != null) {      int secondType = ((Unit) this.state.secondSelected).itemId;
      if (secondType == 5) {
        this.state.armed = true;
        secondPower = 30;
      } else if (secondType == 33) {
        this.state.armed = true;
        secondPower = 45;
      } else if (secondType == 34) {
        this.state.armed = true;
        secondPower = 90;
      }
    }
    // When both powers are equal, either branch stores the same value.
    if (firstPower > secondPower)
      this.state.actors[0].attackPower = firstPower;
    else
      this.state.actors[0].attackPower = secondPower;
  }
  
  // Serializes the game state into the "trap" record store.
  public final void saveGame()
    throws Exception {
    // The whole record is built in memory first, so an exception while serializing leaves the
    // store as it was.
    ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    DataOutputStream out;
    (out = new DataOutputStream(dataBuffer)).writeByte(this.state.prevState);
    int index = 0;
    int inner = 0;
    // The flag table is written row by row with no sizes, so reading it back needs the same row
    // lengths.
    for (index = 0; index < this.state.flags.length; index++) {
      for (inner = 0; inner < this.state.flags[index].length; inner++)
        out.writeBoolean(this.state.flags[index][inner]);
    }
    out.writeBoolean(this.state.floorMaps[0]);
    out.writeBoolean(this.state.floorMaps[1]);
    out.writeBoolean(this.state.floorMaps[2]);
    out.writeBoolean(this.state.armed);
    out.writeInt(this.state.viewX);
    out.writeInt(this.state.viewY);
    // Only the first actorCount actors are written, each as the same fixed field sequence.
    for (index = 0; index < this.state.actorCount; index++) {
      Actor actor = this.state.actors[index];
      out.writeInt(actor.posX);
      out.writeInt(actor.posY);
      out.writeInt(actor.offsetY);
      out.writeInt(actor.spawnX);
      out.writeInt(actor.spawnY);
      out.writeInt(actor.nextX);
      out.writeInt(actor.nextY);
      out.writeInt(actor.hopSpeedX);
      out.writeInt(actor.hopSpeedY);
      // The stage is stored as its slot number, not as an object.
      out.writeInt(actor.stage.slot);
      out.writeInt(actor.kind);
      out.writeByte(actor.team);
      out.writeByte(actor.state);
      out.writeInt(actor.maxHealth);
      out.writeInt(actor.energy);
      out.writeBoolean(actor.facingLeft);
      out.writeBoolean(actor.knockLeft);
      out.writeBoolean(actor.decisionLocked);
      out.writeInt(actor.frame);
      out.writeInt(actor.stateTimer);
      out.writeInt(actor.defeatFrame);
      out.writeInt(actor.comboCount);
      out.writeInt(actor.decisionTimer);
      out.writeByte(actor.prevState);
      out.writeBoolean(actor.cooldownActive);
      out.writeInt(actor.cooldown);
      out.writeBoolean(actor.finished);
    }
    // The hero is cast to GameStateScreen to write its extra fields after the shared actor fields.
    GameStateScreen hero = (GameStateScreen) this.state.actors[0];
    out.writeInt(hero.attackPower);
    out.writeInt(hero.itemInUse);
    out.writeInt(hero.stateFrames);
    out.writeInt(hero.hitTimer);
    out.writeInt(hero.blinkTimer);
    out.writeInt(hero.previousKey);
    out.writeByte(hero.previousState);
    out.writeInt(hero.lastKey);
    out.writeBoolean(hero.drawToggle);
    out.writeBoolean(hero.showStrike);
    out.writeBoolean(hero.blinkOn);
    out.writeBoolean(hero.animatingItem);
    Vector vec = this.state.items;
    // Items are stored as a count followed by one itemId each.
    out.writeInt(vec.size());
    for (index = 0; index < vec.size(); index++) {
      int itemType = ((Unit) vec.elementAt(index)).itemId;
      out.writeInt(itemType);
    }
    // The sprite state of each of the 40 map rooms is written as one byte per sprite.
    for (index = 0; index < 40; index++) {
      for (inner = 0; inner < this.state.mapScene.rooms[index].sprites.length; inner++) {
        byte cell = this.state.mapScene.rooms[index].sprites[inner]
          .state;
        out.writeByte(cell);
      }
    }
    index = 0;
    vec = this.state.items;
    // Equipped items are stored as their index in the item list, compared by identity, or -1 for
    // an empty slot. An item that is not found yields the list size.
    if (this.state.firstSelected != null) {
      index = 0;
      for (; index < vec.size(); index++) {
        if (vec.elementAt(index)
          == this.state.firstSelected) break;
      }
      out.writeInt(index);
    } else {
      out.writeInt(-1);
    }if (this.state.secondSelected != null) {
      index = 0;
      for (; index < vec.size(); index++) {
        if (vec.elementAt(index)
          == this.state.secondSelected) break;
      }
      out.writeInt(index);
    } else {
      out.writeInt(-1);
    }
    // The first save creates the store and appends the buffer. Every later save writes record 1
    // instead of adding records. A write that fails throws, so the caller does not report a save.
    if (!RecordStores.recordStoreExists("trap")) {
      RecordStores.createRecordStore("trap");
      if (RecordStores.appendRecord("trap", dataBuffer
        .toByteArray()) < 0) throw new Exception();
    } else {
      if (!RecordStores.writeRecord("trap", 1, dataBuffer.toByteArray())) throw new Exception();
    }
    out.close();
    dataBuffer.close();
  }
  
  public final void keyReleased(int keyCode) {}
  
  public final void update() {
    // Counts update calls.
    this.tickCount += 1;
  }
  
  public final void enter() {
    // Both fonts come from GameScene statics. render and renderItemDetails use them, so enter must
    // come first.
    this.smallFont = GameScene.font;
    this.largeFont = GameScene.activeFont;
  }
  
  public final void render(Painter g) {
    this.blinkOn = (!this.blinkOn);
    g.setColor(0);
    g.setClipRect(0, 0, 176, 208);
    // Clears the bottom panel strip from y 148 to 208.
    g.fillRectangle(0, 148, 176, 60);
    int labelWidth = 0;
    int labelHeight = 0;
    if (this.skipNextDraw) {
      this.skipNextDraw = false;
    } else {
      Actor hero = this.state.actors[0];
      int energy = hero.energy;
      // Energy picks one of three portrait frames: above 20, 11 to 20, or 10 and below. Only the
      // last two image arguments differ between them.
      if (energy > 20) {
        g.drawImage(11, 3, 158, 37, 50, 0, 0);
      } else if (energy > 10) {
        g.drawImage(11, 3, 158, 37, 50, -38, 0);
      } else {
        g.drawImage(11, 3, 158, 37, 50, -76, 0);
      }
    }
    // The four menu icons sit 26 pixels apart from x 45, the same spacing the cursor uses in 45 +
    // 26 * menuIndex.
    g.drawImage(14, 45, 183, 24, 23, -37, -2);
    g.drawImage(14, 71, 183, 24, 23, -115, -2);
    g.drawImage(14, 97, 183, 24, 23, -63, -2);
    g.drawImage(14, 123, 183, 24, 23, -89, -2);
    
    Object itemF = this.state.firstSelected;
    Object itemS = this.state.secondSelected;
    // Equipped items are drawn in the right column, the first at y 160 and the second at y 190.
    if (itemF != null)
      drawItem(g, 163, 160, ((Unit) this.state.firstSelected).itemId);
    if (itemS != null) {
      drawItem(g, 163, 190, ((Unit) this.state.secondSelected).itemId);
    }
    // In slot choice only the targeted slot's frame is drawn, and only on blink frames.
    if (this.mode == 2) {
      if (this.selectedSlot == 1) {
        if (this.blinkOn) {
          g.drawImage(14, 151, 181, 24, 27, -6, -25);
          g.drawImage(14, 161, 177, 5, 3, -1, -40);
        }
      }
      else if (this.blinkOn) {
        g.drawImage(14, 151, 152, 24, 27, -6, -25);
        g.drawFlippedImage(14, 161, 180, 5, 3, -1, -40, DirectGraphics.FLIP_VERTICAL);
      }
    } else {
      g.drawImage(14, 151, 181, 24, 27, -6, -25);
      // flashSecond and flashFirst are one-shot: each draws the dark label once and is then
      // cleared.
      if (this.flashSecond) {
        this.flashSecond = false;
        this.largeFont.color = 0;
        this.largeFont.drawText(g, 163, 198, "9", TextRenderer.ALIGN_MIDDLE);
        this.largeFont.color = 16777215;
      } else {
        this.smallFont.drawText(g, 163, 198, "9", TextRenderer.ALIGN_MIDDLE);
      }
      g.drawImage(14, 151, 152, 24, 27, -6, -25);
      if (this.flashFirst) {
        this.flashFirst = false;
        this.largeFont.color = 0;
        this.largeFont.drawText(g, 163, 169, "3", TextRenderer.ALIGN_MIDDLE);
        this.largeFont.color = 16777215;
      } else {
        this.smallFont.drawText(g, 163, 169, "3", TextRenderer.ALIGN_MIDDLE);
      }
    }
    // Draws up to four items starting at scrollOffset, at x = 57 + 26 * column. For example, the
    // third visible item is centred at x 109.
    int itemCount = this.scrollOffset;
    Vector invItems = this.state.items;
    while ((itemCount < invItems.size()) && 
      (itemCount - this.scrollOffset < 4)) {
      Object invItem = invItems
        .elementAt(itemCount);
      int itemType = ((Unit) invItem).itemId;
      int itemX = 57 + 26 * (itemCount - this.scrollOffset);
      drawItem(g, itemX, 160, itemType);
      itemX -= 4;
      // Each equipped item's "3" or "9" tag is drawn dark first and then white one pixel up and
      // left, which gives a shadow.
      if (invItem == this.state.firstSelected) {
        this.largeFont.color = 0;
        this.largeFont.drawText(g, itemX, 158, "3");
        this.largeFont.color = 16777215;
        this.smallFont.drawText(g, itemX - 1, 157, "3");
      } else if (invItem == this.state.secondSelected) {
        this.largeFont.color = 0;
        this.largeFont.drawText(g, itemX, 158, "9");
        this.largeFont.color = 16777215;
        this.smallFont.drawText(g, itemX - 1, 157, "9");
      }
      itemCount++;
    }
    // The flying item is drawn after the strip so it appears on top.
    if (this.animating) {
      animateItem(g);
    }
    Actor hero = this.state.actors[0];
    String label = new StringBuffer().append(hero.stage.id
      .toUpperCase()).append("室").toString();
    // The label is cut to frame / 2 characters and right-aligned on a black box four pixels
    // wider than the text.
    int nameLen = hero.stage.frame / 2;
    if (nameLen > label.length())
      nameLen = label.length();
    label = label.substring(0, nameLen);
    labelWidth = this.smallFont.measure(label.toCharArray());
    labelHeight = this.smallFont.cellHeight;
    g.setClipRect(0, 0, 176, 208);
    g.setColor(0);
    g.fillRectangle(169 - labelWidth, 3, labelWidth + 4, labelHeight + 4);
    this.smallFont.drawText(g, 171, 5, label, TextRenderer.ALIGN_RIGHT);
    // The caption shows the message in mode 8, the highlighted item name in list modes, and the
    // menu label in mode 0 during phase 6.
    if (this.mode == 8) {
      GameScene.drawMessage(g, this.message);
    } else if ((this.mode == 1) || (this.mode == 7)) {
      Unit invItem = null;
      // An out-of-range index throws here and is swallowed, so an empty list draws no name.
      try {
        invItem = (Unit) this.state.items
          .elementAt(this.scrollOffset + this.cursorOffset);
      } catch (Exception e) {
      }
      if (invItem != null)
        GameScene.drawMessage(g, GameData.itemNames[invItem.itemId]);
    } else if ((this.state.phase == 6) && (this.mode == 0)) {
      if (this.menuIndex == 0) {
        GameScene.drawMessage(g, "地图");
      } else if (this.menuIndex == 1) {
        GameScene.drawMessage(g, "说明");
      } else if (this.menuIndex == 2) {
        GameScene.drawMessage(g, "提示");
      } else
        GameScene.drawMessage(g, "储存游戏");
    }
  }
  
  /**
   * Draws a framed panel with the item icon, its name and its description wrapped to 122 pixels.
   * The list index must be valid, and keyPressed enters mode 6 only when it is. Description lines
   * start at y 67 and step down by cellHeight + 2.
   */
  public final void renderItemDetails(Painter g) {
    int curY = 20;
    g.setColor(0);
    g.setClipRect(0, 0, 176, 208);
    g.fillRectangle(17, 20, 142, 168);
    g.setColor(16703867);
    g.drawRectangle(17, 20, 142, 168);
    curY += 10;
    g.drawImage(14, 27, curY, 24, 27, -6, -25);
    Vector items = this.state.items;
    Unit invItem = (Unit) items
      .elementAt(this.scrollOffset + this.cursorOffset);
    int itemType = invItem.itemId;
    drawItem(g, 39, 38, itemType);
    if (GameData.itemNames[itemType] != null) {
      this.smallFont.drawText(g, 61, 43, GameData.itemNames[itemType]);
    }
    if (GameData.itemDescriptions[itemType] != null) {
      String[] txt = this.smallFont.wrap(GameData.itemDescriptions[itemType]
        .toCharArray(), 122);
      for (int pos = 0; pos < txt.length; pos++) {
        this.smallFont.drawText(g, 27, curY + 27 + 10, txt[pos]);
        curY += this.smallFont.cellHeight + 2;
      }
    }
  }
  
  /**
   * Runs separately from render to draw the overlay for the current mode. Mode 0 frames the menu
   * icon, mode 7 frames both the list item and the menu icon, and mode 6 draws the details panel.
   */
  public final void renderCursor(Painter g)
  {
    switch (this.mode) {
    case 1:
      renderSlots(g);
      break;
    case 0:
      int iconY = 45 + 26 * this.menuIndex;
      g.drawImage(14, iconY, 181, 24, 27, -6, -25);
      break;
    case 2:
      break;
    case 7:
      renderSlots(g);
      iconY = 45 + 26 * this.menuIndex;
      g.drawImage(14, iconY, 181, 24, 27, -6, -25);
      break;
    case 6:
      renderItemDetails(g);
      break;
    case 3:
    case 4:
    case 5: }
  }
  
  /**
   * Frames the cursor column. Blinking arrows show on the left when earlier items exist and on the
   * right when later items exist.
   */
  private void renderSlots(Painter g) { g.drawImage(14, 45 + 26 * this.cursorOffset, 152, 24, 27, -6, -25);
    int iconY;
    
    if ((this.blinkOn) && 
      ((this.cursorOffset != 0) || (this.scrollOffset != 0))) {
      iconY = 45 + 26 * this.cursorOffset;
      g.drawImage(14, iconY - 1 - 3, 158, 3, 5, -2, -34);
    }
    if ((this.blinkOn) && 
      (this.scrollOffset + this.cursorOffset < 
      this.state.items.size() - 1)) {
      iconY = 45 + 26 * this.cursorOffset;
      g.drawFlippedImage(14, iconY + 1 + 24, 158, 3, 5, -2, -34, DirectGraphics.FLIP_HORIZONTAL);
    }
  }
  
  /**
   * Centres the item's image on (x, y), using the width and height from itemBounds.
   */
  public final void drawItem(Painter g, int x, int y, int item) {
    Unit itemDef = GameData.itemBounds[item];
    g.drawImage(14, 
      x - itemDef.width / 2, 
      y - itemDef.height / 2, 
      itemDef.width, 
      itemDef.height, 
      itemDef.x, itemDef.y);
  }
  
  /**
   * Also sets the hero's animatingItem flag, which animateItem clears when the item lands.
   */
  protected final void startItemAnimation(int itemType, int posX, int posY) {
    ((GameStateScreen) this.state.actors[0]).animatingItem = true;
    this.animating = true;
    this.animItem = itemType;
    this.animStartX = (posX + this.state.viewX);
    this.animStartY = (posY + this.state.viewY);
    int count = this.state.items.size();
    // The target column is the list size capped at 3, so the end x is 57 + 26 * min(size, 3). For
    // example, two items give x 109.
    if (count > 3)
      count = 3;
    this.animEndX = (57 + 26 * count);
    this.animEndY = 160;
    this.animStep = 0;
    // Scrolls so the appended item will be the last visible one. For example, with five items
    // scroll becomes 2, and after the append the window shows indices 2 to 5.
    this.scrollOffset = (this.state.items.size() - 4 + 1);
    if (this.scrollOffset < 0)
      this.scrollOffset = 0;
  }
  
  /**
   * Removes the first unit of the given type, empties whichever slot held it and recomputes attack
   * power. Nothing changes when no unit of that type exists.
   */
  protected final void removeItem(int itemType) {
    Vector vec = this.state.items;
    Unit item = findUnitOfType(itemType);
    if (item != null) {
      if (this.state.firstSelected == item)
        this.state.firstSelected = null;
      else if (this.state.secondSelected == item)
        this.state.secondSelected = null;
      vec.removeElement(item);
      updateWeapon();
    }
  }
  
  /**
   * Returns the first match in list order, or null.
   */
  protected final Unit findUnitOfType(int itemType) {
    Vector items = this.state.items;
    for (int index = 0; index < items.size(); index++) {
      Unit it = (Unit) items.elementAt(index);
      if (it.itemId == itemType)
        return it;
    }
    return null;
  }
  
  protected final void animateItem(Painter g)
  {
    // Linear interpolation in ten steps with integer division. For example, start 20, end 135 and
    // step 5 give 20 + 115 * 5 / 10 = 77.
    this.animCurX = (this.animStartX + (this.animEndX - this.animStartX) 
      * this.animStep / 10);
    this.animCurY = (this.animStartY + (this.animEndY - this.animStartY) 
      * this.animStep / 10);
    drawItem(g, this.animCurX, this.animCurY, this.animItem);
    this.animStep += 1;
    // render calls this once per frame while animating, so the item is drawn for steps 0 through
    // 10 and appended to the list only after the last frame.
    if (this.animStep > 10) {
      this.animating = false;
      ((GameStateScreen) this.state.actors[0]).animatingItem = false;
      Unit it = new Unit(this.animItem);
      this.state.items.addElement(it);
    }
  }
}
