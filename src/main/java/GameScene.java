/*
 * Runs the in-play scene. Each tick it updates the actors in the hero's current room, recentres
 * the view on the hero, and advances the menu and the room, plus the map in phase 7. It then
 * re-sorts a draw order by vertical position. Input and drawing both branch on GameData.phase,
 * which selects normal play, the pause menu, the map, password entry, game over or the ending.
 * enter either resumes the existing world or rebuilds it, and can restore it from the "trap"
 * record store through loadState. The static font is shared with the static drawMessage, so a
 * GameScene must be constructed before drawMessage is used.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameScene implements Scene {
    private int ticks = 0;
    /**
     * Per-column growth of the game-over bars in pixels per tick. Column 7, weight 4, reaches the
     * 208-pixel screen height after 52 ticks.
     */
    protected int[] barWeights = new int[] {
        3, 2, 3, 2, 2, 1, 3, 4, 3, 1
    };
    MainMidlet core;
    GameData state;
    GameStateScreen hero;
    AdventureScreen menu;
    /**
     * A permutation of actor indices kept sorted by posY. It has 99 slots, but only the first
     * actorCount entries are sorted or drawn.
     */
    int[] drawOrder;
    int endTicks = 0;
    /**
     * Static, so it is replaced each time a GameScene is built, and every instance and drawMessage
     * share the latest one.
     */
    public static TextRenderer font;
    public static TextRenderer activeFont;

    protected GameScene(MainMidlet core, GameData state) {
        this.core = core;
        this.state = state;
        font = new TextRenderer("/font", 16777215);
        activeFont = font;
        state.init();
    }

    /**
     * Leaving the scene silences all sounds and then runs the same back action as the -6 key.
     */
    public final void exit() {
        SoundPlayer.stopAll();
        this.handleBack();
    }

    /**
     * Keeps the hero centred in the 176-pixel-wide view except near room edges, by clamping x into
     * [88, stride - 88] before deriving the offset. With stride 400, a hero at x 50 gives viewX 0,
     * and a hero at x 380 is clamped to 312, giving viewX -224.
     */
    private void clampView(int x, int y) {
        int stride = this.hero.stage.stride;
        if (x < 88) {
            x = 88;
        }

        if (x > stride - 88) {
            x = stride - 88;
        }

        if (y < 104) {
            y = 104;
        }

        if (y > 44) {
            y = 44;
        }

        // viewX is the amount added to world x when drawing, so it is zero or negative within the
        // room.
        this.state.viewX = 88 - x;
        this.state.viewY = 104 - y;
    }

    /**
     * In phase 3 the existing world is kept and only the phase moves to 12. Otherwise everything
     * is rebuilt in a fixed order. The map's rooms must exist before initPlayer and before the
     * menu's use in it, and loadState needs both the rooms and a fresh items Vector.
     */
    public final void enter() {
        SoundPlayer.stopAll();
        if (this.state.phase == 3) {
            this.state.setPhase((byte) 12);
        } else {
            this.state.init();
            this.state.mapScene = new MapScreen(this.core, this.state);
            this.menu = new AdventureScreen(this.core, this.state);
            this.initPlayer();
            this.state.setPhase((byte) 1);
            this.state.items = new Vector();
            this.menu.enter();
            // loadSave is cleared before loading, so a save is applied at most once per request.
            // If a read throws, the exception is only printed, and the fields read before the
            // failure keep their loaded values over the fresh state.
            if (this.state.loadSave) {
                this.state.loadSave = false;

                try {
                    this.loadState();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            } else {
                // A new game opens with the search hint shown as a message: hero state 4 is what
                // makes render draw the message box.
                this.hero.parseOptions("站在物品附近，按数字键５搜查");
                this.hero.setState((byte) 4);
            }
        }
    }

    /**
     * The sequence of reads is the record layout. Reading one field out of order, or with the
     * wrong type, shifts every field after it.
     */
    public final void loadState() throws Exception {
        // With no "trap" store the method returns quietly and the freshly built state stays as it
        // is.
        if (RecordStores.recordStoreExists("trap")) {
            byte[] record = RecordStores.readRecord("trap", 1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            this.state.prevState = in.readByte();

            // Flags are read row by row, and their count comes from the current shape of the flags
            // array, not from the record.
            for (int row = 0; row < this.state.flags.length; ++row) {
                for (int col = 0; col < this.state.flags[row].length; ++col) {
                    this.state.flags[row][col] = in.readBoolean();
                }
            }

            this.state.floorMaps[0] = in.readBoolean();
            this.state.floorMaps[1] = in.readBoolean();
            this.state.floorMaps[2] = in.readBoolean();
            this.state.armed = in.readBoolean();
            this.state.viewX = in.readInt();
            this.state.viewY = in.readInt();

            // The loop count is the current actorCount, so the record only lines up when it was
            // written with the same number of actors.
            for (int index = 0; index < this.state.actorCount; ++index) {
                Actor actor;
                (actor = this.state.actors[index]).posX = in.readInt();
                actor.posY = in.readInt();
                actor.offsetY = in.readInt();
                actor.spawnX = in.readInt();
                actor.spawnY = in.readInt();
                actor.nextX = in.readInt();
                actor.nextY = in.readInt();
                actor.hopSpeedX = in.readInt();
                actor.hopSpeedY = in.readInt();
                // The actor's room is stored as an int index into the map's rooms.
                actor.stage = this.state.mapScene.rooms[in.readInt()];
                actor.kind = in.readInt();
                actor.team = in.readByte();
                actor.state = in.readByte();
                actor.maxHealth = in.readInt();
                actor.energy = in.readInt();
                actor.facingLeft = in.readBoolean();
                actor.knockLeft = in.readBoolean();
                actor.decisionLocked = in.readBoolean();
                actor.frame = in.readInt();
                actor.stateTimer = in.readInt();
                actor.defeatFrame = in.readInt();
                actor.comboCount = in.readInt();
                actor.decisionTimer = in.readInt();
                actor.prevState = in.readByte();
                actor.cooldownActive = in.readBoolean();
                actor.cooldown = in.readInt();
                actor.finished = in.readBoolean();
            }

            GameStateScreen player;
            (player = (GameStateScreen) this.state.actors[0]).attackPower = in.readInt();
            player.itemInUse = in.readInt();
            player.stateFrames = in.readInt();
            player.hitTimer = in.readInt();
            player.blinkTimer = in.readInt();
            player.previousKey = in.readInt();
            player.previousState = in.readByte();
            player.lastKey = in.readInt();
            player.drawToggle = in.readBoolean();
            player.showStrike = in.readBoolean();
            player.blinkOn = in.readBoolean();
            player.animatingItem = in.readBoolean();
            // Items are stored as item ids only. Each is rebuilt with Unit(int), which takes its
            // label from GameData.itemNames.
            Vector units = new Vector();
            int unitCount = in.readInt();

            for (int index = 0; index < unitCount; ++index) {
                units.addElement(new Unit(in.readInt()));
            }

            this.state.items = units;

            // The room count of 40 is fixed here, while each room's sprite count comes from the
            // rooms just built.
            for (int room = 0; room < 40; ++room) {
                for (int sprite = 0; sprite < this.state.mapScene.rooms[room].sprites.length; ++sprite) {
                    this.state.mapScene.rooms[room].sprites[sprite].state = in.readByte();
                }
            }

            int selectedIndex;
            // Selections are stored as positions in the items list, with -1 meaning none. They
            // must be read after items is replaced, so they point into the restored list.
            if ((selectedIndex = in.readInt()) == -1) {
                this.state.firstSelected = null;
            } else {
                this.state.firstSelected = (Unit) this.state.items.elementAt(selectedIndex);
            }

            int targetIndex;
            if ((targetIndex = in.readInt()) == -1) {
                this.state.secondSelected = null;
            } else {
                this.state.secondSelected = (Unit) this.state.items.elementAt(targetIndex);
            }

            in.close();
            bytes.close();
        }
    }

    /**
     * The hero starts in room 0 and occupies actor slot 0, and drawOrder starts as the identity
     * order.
     */
    private void initPlayer() {
        this.hero = new GameStateScreen(this.state.mapScene.rooms[0], this.menu);
        this.state.actors[0] = this.hero;
        this.drawOrder = new int[99];

        for (int index = 0; index < 99; ++index) {
            this.drawOrder[index] = index;
        }

    }

    /**
     * Only actors sharing the hero's room are updated, so actors in other rooms stay frozen until
     * the hero enters.
     */
    public final void update() {
        for (int index = 0; index < this.state.actorCount; ++index) {
            if (this.state.actors[index].stage == this.hero.stage) {
                this.state.actors[index].update();
            }
        }

        this.clampView(this.hero.posX, this.hero.posY);
        this.menu.update();
        this.hero.stage.update();
        if (this.state.phase == 7) {
            this.state.mapScene.update();
        }

        this.sortByDepth(this.state.actors, this.drawOrder);
        // inputDelay counts down one per tick and is floored at 0. A delay of 3 blocks keyPressed
        // for three ticks.
        if (--this.state.inputDelay < 0) {
            this.state.inputDelay = 0;
        }

        // The ending plays sound 0 on its third tick and hands over to scene 8 once endTicks
        // passes 240. At a 50 ms frame that is about 12 seconds.
        if (this.state.phase == 5) {
            if (this.endTicks == 3) {
                SoundPlayer.playSound(0, false);
            }

            if (++this.endTicks > 240) {
                this.endTicks = 0;
                this.core.switchScene((byte) 8);
            }
        } else if (this.state.phase == 4) {
            // ticks drives the bar animation in drawGameOver.
            ++this.ticks;
        }

    }

    /**
     * All keys are ignored while inputDelay is positive. Key -6 runs the back action in every
     * phase, and the other keys are routed by phase.
     */
    public final void keyPressed(int key) {
        if (this.state.inputDelay <= 0) {
            if (key == -6) {
                this.handleBack();
                this.hero.clearKeys();
            } else {
                switch (this.state.phase) {
                case 1:
                    // During play, -7 opens the menu (phase 6) unless a message is up (hero state
                    // 4); in that case the key goes to the hero like any other.
                    if (key == -7 && this.hero.getState() != 4) {
                        this.state.setPhase((byte) 6);
                        this.hero.clearKeys();
                    } else {
                        this.hero.onKeyPressed(key);
                    }
                    break;

                case 4:
                    this.core.switchScene((byte) 1);
                    return;

                case 6:
                    this.menu.keyPressed(key);
                    return;

                case 7:
                    this.state.mapScene.keyPressed(key);
                    return;

                case 10:
                    switch (key) {
                    case -5:
                    case -7:
                        // Confirming compares the typed digits with the option text under the
                        // hero's cursor. On a match, the sprite of the pending group gets state 0
                        // and a gate-open message is queued. Both outcomes return to play with a
                        // message shown.
                        if (this.state.password.equals(this.hero.optionTexts[this.hero.cursorIndex])) {
                            this.hero.cursorIndex = 0;
                            this.hero.stage.findSprite(this.hero.pendingGroup).state = 0;
                            this.hero.optionTexts = new String[] {
                                    "大门开启"
                                };
                            this.state.setPhase((byte) 1);
                            this.hero.setState((byte) 4);
                        } else {
                            this.hero.cursorIndex = 0;
                            this.hero.optionTexts = new String[] {
                                "密码不正确"
                            };
                            this.state.setPhase((byte) 1);
                            this.hero.setState((byte) 4);
                        }
                        break;

                    // At most 9 digits are taken, and passMask gains one '*' per digit so it stays
                    // as long as password.
                    case Canvas.KEY_NUM0:
                    case Canvas.KEY_NUM1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM3:
                    case Canvas.KEY_NUM4:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM6:
                    case Canvas.KEY_NUM7:
                    case Canvas.KEY_NUM8:
                    case Canvas.KEY_NUM9:
                        if (this.state.password.length() < 9) {
                            // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the subtraction gives
                            // the digit, which is appended as text: KEY_NUM7 adds "7".
                            this.state.password += key - Canvas.KEY_NUM0;
                            this.state.passMask += "*";
                        }
                        break;

                    default:
                        break;
                    }

                default:
                }
            }
        }
    }

    /**
     * Silent during the ending (phase 5). Only when the core is in state 9 does it act, marking
     * phase 2 and switching to scene 1.
     */
    private void handleBack() {
        if (this.state.phase != 5) {
            SoundPlayer.playSound(4, false);

            switch (this.core.state) {
            case 9:
                this.state.setPhase((byte) 2);
                this.core.switchScene((byte) 1);
            default:
            }
        }
    }

    public final void keyReleased(int key) {
        switch (this.state.phase) {
        case 1:
            this.hero.releaseKey(key);
            break;

        case 7:
            this.state.mapScene.keyReleased(key);
        }

    }

    /**
     * Later draws cover earlier ones, so the order is: room, actors back to front, menu, any hero
     * message, then the phase overlay.
     */
    public final void render(Painter renderer) {
        this.hero.stage.draw(renderer, this.state.viewX, this.state.viewY);

        for (int index = 0; index < this.state.actorCount; ++index) {
            int actorIndex = this.drawOrder[index];
            if (this.state.actors[actorIndex].stage == this.hero.stage) {
                this.state.actors[actorIndex].draw(renderer, this.state.viewX, this.state.viewY);
            }
        }

        this.menu.render(renderer);
        // In hero state 4 the current option's code is shown centred, and its text in the message
        // box over it.
        switch (this.hero.getState()) {
        case 4:
            this.drawText(renderer, String.valueOf(this.hero.optionCodes[this.hero.cursorIndex]));
            drawMessage(renderer, this.hero.optionTexts[this.hero.cursorIndex]);
        }

        switch (this.state.phase) {
        case 4:
            this.drawGameOver(renderer);
            break;

        case 5:
            // For the first 80 ending ticks only the world shows. After that the hero is forced to
            // state 0 each frame and the closing text is drawn.
            if (this.endTicks > 80) {
                this.hero.setState((byte) 0);
                this.drawText(renderer, "终结");
            }
            break;

        case 6:
            this.menu.renderCursor(renderer);
            break;

        case 7:
            this.state.mapScene.render(renderer);
            break;

        case 10:
            this.drawPasswordPrompt(renderer);
        default:
        }
    }

    /**
     * Draws two layers of falling curtain bars. Black bars come first; dark red (0x220000) bars
     * follow, using weights rotated by 3 columns and lagging 88 pixels. At ticks 20, column 0 is
     * 60 pixels of black, while its red height is 2 * 20 - 88 = -48, so no red shows yet.
     */
    private void drawGameOver(Painter renderer) {
        int column;
        int barHeight;
        renderer.setClipRect(0, 0, 176, 208);
        renderer.setColor(0);

        for (column = 0; column < this.barWeights.length; ++column) {
            int weight = this.barWeights[column];
            if ((barHeight = this.ticks * weight) > 208) {
                barHeight = 208;
            }

            // Column x is 176 * column / 10, truncated. Widths are 17 + 1 so neighbouring bars
            // overlap and leave no gaps.
            int barX = 176 * column / this.barWeights.length;
            renderer.fillRectangle(barX, 0, 176 / this.barWeights.length + 1, barHeight);
            // A filled lower half-ellipse (0 to -180 degrees) centred on the bar's bottom edge
            // rounds it off.
            renderer.fillArc(barX, barHeight - 5, 176 / this.barWeights.length + 1, 10, 0, -180);
        }

        renderer.setColor(2228224);

        for (column = 0; column < this.barWeights.length; ++column) {
            int weight = this.barWeights[(column + 3) % 10];
            if ((barHeight = this.ticks * weight - 88) > 208) {
                barHeight = 208;
            }

            int barX = 176 * column / this.barWeights.length;
            renderer.fillRectangle(barX, 0, 176 / this.barWeights.length + 1, barHeight);
            renderer.fillArc(barX, barHeight - 5, 176 / this.barWeights.length + 1, 10, 0, -180);
        }

        // The fixed game-over image is drawn last, over both bar layers.
        renderer.drawImageAt(23, 59, 91);
    }

    /**
     * A bubble sort of the first actorCount entries, ascending by posY, so actors lower on screen
     * draw later and overlap those above. It runs every pass in full each tick. Only strictly
     * greater posY swaps, so actors with equal posY keep their relative order.
     */
    private void sortByDepth(Actor[] actors, int[] order) {
        int inner;
        int swap;
        for (int pass = 0; pass < this.state.actorCount - 1; ++pass) {
            for (inner = 0; inner < this.state.actorCount - 1; ++inner) {
                if (actors[order[inner]].posY > actors[order[inner + 1]].posY) {
                    swap = order[inner + 1];
                    order[inner + 1] = order[inner];
                    order[inner] = swap;
                }
            }
        }

    }

    private void drawPasswordPrompt(Painter renderer) {
        drawMessage(renderer, new StringBuffer().append("输入密码\n ").append(this.state.passMask).toString());
    }

    /**
     * Centres the text on x 88 and on y 104, the middle of the 176 by 208 screen.
     */
    private void drawText(Painter renderer, String text) {
        byte lineHeight = font.cellHeight;
        font.drawText(renderer, 88, 104 - lineHeight / 2, text, TextRenderer.ALIGN_MIDDLE);
    }

    /**
     * Wraps the text to 141 pixels and fills a black box 147 wide, with 3 pixels of padding above
     * and below. The box is centred vertically, then moved 30 pixels down. With lineHeight 12 and
     * two lines, boxHeight is 28: the box starts at y 117 with height 34, and the lines start at
     * 120 and 134.
     */
    public static final void drawMessage(Painter renderer, String text) {
        int line = 0;
        int boxHeight = 0;
        String[] lines = null;
        byte lineHeight = font.cellHeight;

        lines = font.wrap(text.toCharArray(), 141);
        boxHeight = (lineHeight + 2) * lines.length;
        renderer.setClipRect(0, 0, 176, 208);
        renderer.setColor(0);
        renderer.fillRectangle(14, 30 + (208 - boxHeight) / 2 - 3, 147, boxHeight + 6);

        for (line = 0; line < lines.length; ++line) {
            font.drawText(renderer, 88, 30 + (208 - boxHeight) / 2 + (lineHeight + 2) * line, lines[line], TextRenderer.ALIGN_MIDDLE);
        }

    }

    /**
     * Marks the first actor in the hero's room whose team equals targetId with a white box and a
     * downward pointer above its head. If no actor matches, markerX and markerY stay 0. A targetId
     * of -1 draws nothing.
     */
    public final void drawSelection(Painter renderer, int targetId) {
        int markerX = 0;
        int markerY = 0;
        if (targetId != -1) {
            for (int index = 0; index < this.state.actorCount; ++index) {
                Actor actor;
                if ((actor = this.state.actors[index]).stage == this.hero.stage && actor.getTeam() == targetId) {
                    markerX = actor.posX + this.state.viewX - 10;
                    markerY = actor.posY - actor.getBodyHeight();
                    break;
                }
            }

            renderer.setClipRect(0, 0, 176, 208);
            renderer.setColor(16777215);
            renderer.fillRectangle(markerX, markerY - 30, 20, 20);
            // The pointer's base lies at markerY - 15, inside the box's lower part, and its tip is
            // 8 pixels lower, under the box.
            renderer.fillTriangle(markerX + 10 + 5, markerY - 15, markerX + 10 - 5, markerY - 15, markerX + 10, markerY - 15 + 8);
        }
    }
}
