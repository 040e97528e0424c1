/*
 * Runs the player for a Nokia MIDP game. Key presses set direction flags, use selected items or
 * fire map nodes, and update() moves the player, advances state timers, fires walk-over nodes and
 * checks area exits. applyNode finds a node at posX/posY on the current stage and applies its
 * effects: item checks, messages, rewards, sprite or actor state changes, world flags and phase
 * changes. The world object (flags, selected items, actors) and the AdventureScreen (item
 * animations, weapon, flashing) hold state shared with the rest of the game. draw() sets drawn,
 * and update() advances the walk animation only after a frame has been drawn.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Canvas;

/**
 * The player actor. It reads keys, moves, fires map nodes at its position, switches areas and
 * draws itself. State codes used here: 0/1 idle (1 while armed), 2 a short action pose,
 * 3 dead, 4 reading a message, 7 hit.
 */
public final class GameStateScreen extends Actor {
  /**
   * Item id of the unit the player is using now; applyNode compares it with a node's requiredItem,
   * and 31 passes every such check.
   */
  protected int itemInUse = 0;
  /**
   * Counts update calls spent in states 2 and 7; entering either state resets it to 0.
   */
  protected int stateFrames;
  /**
   * Set to 30 by takeHit, and the hit cooldown lasts until update counts it below zero.
   */
  protected int hitTimer;
  protected int blinkTimer;
  /**
   * Key of the press before the current one; the debug combinations read it, so a digit followed
   * by * or # selects an action.
   */
  protected int previousKey;
  /**
   * State before the last setState call; setState(8) restores it.
   */
  protected byte previousState;
  /**
   * Most recent key press; applyNode passes it to consumeItem, so a consuming node removes an item
   * only when it was fired by key 3 or 9.
   */
  protected int lastKey;
  /**
   * Toggles on every second drawn walking frame and picks the 0 or 1 pixel bob of the upper layer
   * while moving.
   */
  protected boolean flipFlag;
  /**
   * Parallel to optionTexts: parseOptions fills both, and cursorIndex walks through them in state
   * 4.
   */
  protected int[] optionCodes;
  protected String[] optionTexts;
  protected int cursorIndex;
  /**
   * Written by applyNode with the group of the last node it applied.
   */
  protected int pendingGroup;
  protected AdventureScreen adventure;
  /**
   * Set when state 2 begins; draw shows the strike frame once and then clears it.
   */
  protected boolean showStrike = false;
  /**
   * Flips once every 11 updates and sets the 0 or 1 pixel bob of the upper layer while standing
   * still.
   */
  protected boolean blinkOn = false;
  /**
   * While true, key 5 fires no action node.
   */
  protected boolean animatingItem = false;
  /**
   * Skips the group state check in applyNode and refills energy on every update.
   */
  protected boolean cheatMode = false;
  /**
   * True during the action pose; draw then lowers the armed overlay by 3 px.
   */
  protected boolean lifted = false;
	/**
	 * Set by draw and cleared by update, so the walk animation advances only on updates that
	 * follow a drawn frame.
	 */
	private boolean drawn;
  /**
   * Walk cycle frame 0 to 3; draw resets it to 0 whenever no direction is held.
   */
  private int animFrame;
  private int animTicks;
  /**
   * Enables the * and # key combinations.
   */
  private boolean debugEnabled;

  public GameStateScreen(final Level level, final AdventureScreen screen) {
    this.debugEnabled = false;
    this.hitTimer = 0;
    this.blinkTimer = 0;
    this.previousKey = 0;
    this.previousState = 0;
    this.lastKey = 0;
    this.animFrame = 0;
    this.animTicks = 0;
    this.drawn = false;
    this.stateFrames = 0;
    this.stage = level;
    this.adventure = screen;
    this.world = screen.state;
    // Start position is (70, 140) with 30 energy, full health.
    this.posX = 70;
    this.posY = 140;
    this.maxHealth = 30;
    this.energy = this.maxHealth;
    this.hitOffsetX = 0;
    this.hitOffsetY = 17;
    this.hitWidth = 14;
    this.hitHeight = 6;
    this.bodyWidth = 63;
    this.bodyHeight = 62;
    try {
      // getResourceAsStream returns null when the resource is absent; any exception is swallowed
      // and leaves debug off.
      this.debugEnabled = (getClass().getResourceAsStream("/debug.txt") != null);
    }
    catch (Exception ex) {}
  }
  
  /**
   * originX shifts the drawing horizontally; originY is not read. During the hit cooldown only
   * every other call draws, which makes the sprite flicker.
   */
  public final void draw(Painter g, final int originX, final int originY) {
    // Toggles on each call; during the cooldown only calls that leave it false draw, so the sprite
    // shows on every other call.
    this.drawToggle = !this.drawToggle;
    if (!this.cooldownActive || !this.drawToggle) {
			if (this.state == 3) {
				// The dead pose is a single 82x24 image centred on posX.
				g.drawImage(15, posX + originX - 41, posY - 12, 82, 24, -87, -54);
			}
			else {
				// Movement here means a direction is held, whether or not resolveMovement let the
				// player move.
				boolean moving = this.movingUp || this.movingDown || this.movingLeft || this.movingRight;
        int dropY = 0;
				int bob;
				if (moving) {
          bob = (this.flipFlag ? 0 : 1);
        }
        else {
          bob = (this.blinkOn?0:1);
          // Resetting the frame makes walking restart from frame 0 after a stop.
          this.animFrame = 0;
        }
				// The body layer is drawn first: the action pose for state 2, the standing pose,
				// or a walk frame. Frames 1 and 3 share one image, so the cycle shows images 0, 1,
				// 2, 1.
				if (this.state == 2) {
					// Every pose has a pair of calls, drawImage when facingLeft and
					// drawFlippedImage otherwise. Change both together.
					if (this.facingLeft) {
						g.drawImage(15, posX + originX - 16, posY - 35, 33, 35, -39, -47);
					}
					else {
						g.drawFlippedImage(15, posX + originX - 16, posY - 35, 33, 35, -39, -47, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
        else if (!moving) {
					if (this.facingLeft) {
						g.drawImage(15, -1 + posX + originX - 13, posY - 33, 26, 33, -10, -49);
					}
					else {
            g.drawFlippedImage(15, 2 + posX + originX - 13, posY - 33, 26, 33, -10, -49, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
        else if (this.animFrame == 0) {
					if (this.facingLeft) {
						g.drawImage(15, posX + originX - 11, posY - 34, 23, 34, -243, -43);
					}
					else {
						g.drawFlippedImage(15, posX + originX - 11, posY - 34, 23, 34, -243, -43, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
        else if (this.animFrame == 1 || this.animFrame == 3) {
					if (this.facingLeft) {
						g.drawImage(15, 1 + posX + originX - 7, posY - 36 + 3, 14, 36, -174, -42);
					}
					else {
						g.drawFlippedImage(15, 2 + posX + originX - 7, posY - 36 + 3, 14, 36, -174, -42, DirectGraphics.FLIP_HORIZONTAL);
					}
				}
        else if (this.facingLeft) {
					g.drawImage(15, -1 + posX + originX - 12, posY - 35 + 3, 24, 35, -206, -42);
				}
        else {
          g.drawFlippedImage(15, 4 + posX + originX - 12, posY - 35 + 3, 24, 35, -206, -42, DirectGraphics.FLIP_HORIZONTAL);
				}
				// The upper layer is drawn over the body and depends on state. Every path in cases
				// 1 and 2 ends with break, so case 7 is never reached by falling through.
				switch (this.state) {
          case 1:
          case 2: {
						if (this.showStrike) {
              this.showStrike = false;
							if (this.facingLeft) {
                // The strike image is 56 px wide, and facing left it is shifted 34 px further left
                // so that it extends ahead of the player.
                g.drawImage(15, -34 + posX + originX - 12, posY + bob - 35 + 4 - 35 + 3, 56, 44, -68, -9);
                break;
							}
              g.drawFlippedImage(15, 4 + posX + originX - 12, posY + bob - 35 + 4 - 35 + 3, 56, 44, -68, -9, DirectGraphics.FLIP_HORIZONTAL);
                break;
            }
            else {
              dropY = 0;
              if (this.lifted) {
                // lifted is true only during the action pose, so the armed overlay sits 3 px lower
                // for that pose.
                dropY = 3;
              }
              if (moving) {
                if (this.animFrame == 0) {
                  if (this.facingLeft) {
                    g.drawImage(15, posX - 12 + originX - 12, posY + bob - 35 - 35 + dropY, 41, 39, 0, 0);
                    break;
                  }
                  else {
                    g.drawFlippedImage(15, 1 + posX - 5 + originX - 12, posY + bob - 35 - 35 + dropY, 41, 39, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
                    break;
                  }
                }
                else if (this.facingLeft) {
                  g.drawImage(15, posX - 9 + originX - 12, posY + bob - 35 - 35 + dropY, 38, 38, -124, -1);
                  break;
                }
                else {
                  g.drawFlippedImage(15, posX - 2 + originX - 12, posY + bob - 35 - 35 + dropY, 38, 38, -124, -1, DirectGraphics.FLIP_HORIZONTAL);
                  break;
                }
              }
              else if (this.facingLeft) {
                g.drawImage(15, posX - 12 + originX - 12, posY + bob - 35 - 35 + dropY, 41, 39, 0, 0);
                break;
              }
							else {
                g.drawFlippedImage(15, posX - 5 + originX - 12, posY + bob - 35 - 35 + dropY, 41, 39, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
								break;
							}
						}
					}
          // Hit pose overlay; it has no bob offset.
          case 7: {
            if (this.facingLeft) {
              g.drawImage(15, 1 + posX + originX - 18, posY - 35 + 4 - 38, 37, 38, -164, 0);
              break;
            }
            else {
              g.drawFlippedImage(15, -1 + posX + originX - 18, posY - 35 + 4 - 38, 37, 38, -164, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
            break;
					}
          // Covers states 0, 4 and any other code: the unarmed overlay, with its own walk frames.
          default: {
						if (moving) {
              if (this.animFrame == 0) {
                if (this.facingLeft) {
                  g.drawImage(15, -4 + posX + originX - 12, posY + bob - 35 - 35, 31, 39, -204, 0);
                  break;
                }
                else {
                  g.drawFlippedImage(15, -1 + posX + originX - 12, posY + bob - 35 - 35, 31, 39, -204, 0, DirectGraphics.FLIP_HORIZONTAL);
                  break;
                }
              }
              else if (this.facingLeft) {
                g.drawImage(15, -2 + posX + originX - 12, posY + bob - 35 - 35, 28, 39, -238, 0);
                break;
							}
							else {
                g.drawFlippedImage(15, 1 + posX + originX - 12, posY + bob - 35 - 35, 28, 39, -238, 0, DirectGraphics.FLIP_HORIZONTAL);
								break;
							}
						}
            else if (this.facingLeft) {
              g.drawImage(15, 2 + posX + originX - 12, posY + bob - 35 - 35, 22, 45, -44, -1);
              break;
            }
            else {
              g.drawFlippedImage(15, 2 + posX + originX - 12, posY + bob - 35 - 35, 22, 45, -44, -1, DirectGraphics.FLIP_HORIZONTAL);
            }
            break;
					}
				}
				// Lets update know that a frame has been shown since its last animation step.
				this.drawn = true;
			}
		}
  }
  
  /**
   * Runs the entry actions for the new state, clears held directions and records the old state in
   * previousState.
   */
  protected final void setState(byte next) {
    switch (next) {
      case 7: {
        this.stateFrames = 0;
        break;
      }
      case 3: {
        // Ends the cooldown so the dead pose is not drawn on alternate calls only.
        this.cooldownActive = false;
        break;
      }
      case 2: {
        this.stateFrames = 0;
        // The collision check runs at the moment the action pose starts, before the state changes
        // to 2.
        this.checkCollisions();
        this.showStrike = true;
        this.lifted = true;
        SoundPlayer.playSound(1, false);
        break;
      }
      case 4: {
        this.cursorIndex = 0;
        break;
      }
      case 8: {
        // Afterwards both state and previousState hold the old previous state; e.g. 0 then 4 then
        // setState(8) leaves state 0 and previousState 0.
        this.state = this.previousState;
        next = this.previousState;
        break;
      }
    }
    // Every state change drops the held directions, so a key held across the change has to be
    // pressed again.
    this.clearKeys();
    this.previousState = this.state;
    this.state = next;
  }
  
  protected final int getState() {
    return this.state;
  }
  
  /**
   * In state 4 only the fire keys act, and they advance the message. States 0 and 1 take movement,
   * action, item and debug keys. States 2, 3 and 7 ignore keys, though lastKey and previousKey are
   * still recorded.
   */
  public final void onKeyPressed(final int key) {
    this.lastKey = key;
    switch (this.state) {
      case 4: {
        switch (key) {
          case -5:
          case Canvas.KEY_NUM5: {
            // Moving past the last entry keeps the cursor on it and returns to state 0; e.g. with
            // 2 entries the second press closes the message.
            if (++this.cursorIndex > this.optionTexts.length - 1) {
              this.cursorIndex = this.optionTexts.length - 1;
              this.setState((byte)0);
              break;
            }
            break;
          }
        }
        break;
      }
      case 0:
      case 1: {
        switch (key) {
          case -1:
          case Canvas.KEY_NUM2: {
            // Up and down do not cancel each other here; if both are held, update applies down
            // because it runs second.
            this.movingUp = true;
            break;
          }
          case -2:
          case Canvas.KEY_NUM8: {
            this.movingDown = true;
            break;
          }
          case -3:
          case Canvas.KEY_NUM4: {
            this.movingLeft = true;
            // Left and right cancel each other and set facing, which releaseKey leaves unchanged.
            this.movingRight = false;
            this.facingLeft = true;
            break;
          }
          case -4:
          case Canvas.KEY_NUM6: {
            this.movingRight = true;
            this.movingLeft = false;
            this.facingLeft = false;
            break;
          }
          case -5:
          case Canvas.KEY_NUM5: {
            if (!this.animatingItem) {
              // Fire applies an action node (type 1) at the player's position.
              this.applyNode((byte)1);
              break;
            }
            break;
          }
          // Debug combinations with a preceding key: 1 sets phase 5, 3 turns cheat mode on, 7
          // unlocks all floor maps, 9 sets every flag, 0 starts item animation 34, and a second *
          // forces a type 3 node and an area change.
          case Canvas.KEY_STAR: {
            if (this.debugEnabled) {
              if (this.previousKey == Canvas.KEY_NUM1) {
                this.world.setPhase((byte)5);
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM3) {
                this.cheatMode = true;
                this.energy = this.maxHealth;
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM7) {
                this.world.floorMaps[0] = true;
                this.world.floorMaps[1] = true;
                this.world.floorMaps[2] = true;
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM9) {
                for (int i = 0; i < this.world.flags.length; ++i) {
                  for (int j = 0; j < this.world.flags[i].length; ++j) {
                    this.world.flags[i][j] = true;
                  }
                }
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM0) {
                ((GameStateScreen)this.world.actors[0]).adventure.startItemAnimation(34, 0, 0);
                break;
              }
              if (this.previousKey == Canvas.KEY_STAR) {
                // Code 31 passes every requiredItem check in applyNode.
                this.itemInUse = 31;
                this.applyNode((byte)3);
                this.changeArea();
                break;
              }
              break;
            }
            break;
          }
          // Debug combinations with a preceding key: 1 empties energy and enters the hit state,
          // after which update moves to the dead state; 3 turns cheat mode off; 7 and 9 clear maps
          // and flags; 0 starts item animation 6; a second # sets attack power to 99999.
          case Canvas.KEY_POUND: {
            if (this.debugEnabled) {
              if (this.previousKey == Canvas.KEY_NUM1) {
                this.energy = 0;
                this.setState((byte)7);
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM3) {
                this.cheatMode = false;
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM7) {
                this.world.floorMaps[0] = false;
                this.world.floorMaps[1] = false;
                this.world.floorMaps[2] = false;
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM9) {
                for (int k = 0; k < this.world.flags.length; ++k) {
                  for (int l = 0; l < this.world.flags[k].length; ++l) {
                    this.world.flags[k][l] = false;
                  }
                }
                break;
              }
              if (this.previousKey == Canvas.KEY_NUM0) {
                ((GameStateScreen)this.world.actors[0]).adventure.startItemAnimation(6, 0, 0);
                break;
              }
              if (this.previousKey == Canvas.KEY_POUND) {
                this.attackPower = 99999;
                break;
              }
              break;
            }
            break;
          }
          // Uses the item in the first slot. Items 5, 33 and 34 outside the action pose first try
          // a use node (type 3) and fall back to the action pose when none applies. Item 6 below
          // full energy heals, and any other case tries a use node.
          case Canvas.KEY_NUM3: {
            final Object selectedUnit;
            if ((selectedUnit = this.world.firstSelected) != null) {
              this.itemInUse = ((Unit)selectedUnit).itemId;
              if (this.itemInUse != 5 && this.itemInUse != 33 && this.itemInUse != 34 || this.state == 2) {
                if (this.itemInUse == 6 && this.energy != this.maxHealth) {
                  // Healing refills energy, removes the item from slot 3, and refills the slot
                  // with another unit of type 6 unless that unit is already in the second slot.
                  this.adventure.skipNextDraw = true;
                  this.energy = this.maxHealth;
                  this.consumeItem(key);
                  final Unit replacement;
                  if ((replacement = this.adventure.findUnitOfType(6)) != null && replacement != this.world.secondSelected) {
                    this.world.firstSelected = replacement;
                  }
                  SoundPlayer.playSound(4, false);
                }
                else {
                  this.applyNode((byte)3);
                }
              }
              else if (this.applyNode((byte)3) == -1) {
                this.setState((byte)2);
              }
              // The first slot flashes after any use attempt, even one that did nothing.
              this.adventure.flashFirst = true;
            }
            break;
          }
          // Mirrors key 3 for the second slot, which is refilled only with a type 6 unit that is
          // not in the first slot.
          case Canvas.KEY_NUM9: {
            final Object targetUnit;
            if ((targetUnit = this.world.secondSelected) != null) {
              this.itemInUse = ((Unit)targetUnit).itemId;
              if (this.itemInUse != 5 && this.itemInUse != 33 && this.itemInUse != 34 || this.state == 2) {
                if (this.itemInUse == 6 && this.energy != this.maxHealth) {
                  this.adventure.skipNextDraw = true;
                  this.energy = this.maxHealth;
                  this.consumeItem(key);
                  final Unit replacement;
                  if ((replacement = this.adventure.findUnitOfType(6)) != null && replacement != this.world.firstSelected) {
                    this.world.secondSelected = replacement;
                  }
                  SoundPlayer.playSound(4, false);
                }
                else {
                  this.applyNode((byte)3);
                }
              }
              else if (this.applyNode((byte)3) == -1) {
                this.setState((byte)2);
              }
              this.adventure.flashSecond = true;
            }
            break;
          }
        }
        break;
      }
    }
    // Stored only after handling, so a combination compares the current key with the press before
    // it.
    this.previousKey = key;
  }
  
  /**
   * Applies the first node of the given type at the player's position and returns its index, or -1
   * when none matches or a condition refuses it. Each success ends by trying a type 2 node at the same
   * spot, so chained nodes fire in one call. The chain stops only when no node matches or one is
   * refused.
   */
  private int applyNode(final byte type) {
    final int index;
    // Only the first node of this type at the player's exact position is considered.
    if ((index = this.findNode(this.posX, this.posY, type)) == -1) {
      return -1;
    }
    final Unit unit;
    // A requiredItem of -1 means the node needs no item; otherwise the item in use must match or
    // be 31, and a sound plays.
    if ((unit = this.stage.nodes[index]).requiredItem != -1) {
      if (this.itemInUse != unit.requiredItem && this.itemInUse != 31) {
        return -1;
      }
      SoundPlayer.playSound(5, false);
    }
    // Every sprite in the node's group must already hold its expected state; cheatMode skips this
    // check.
    if (!this.cheatMode && unit.group != -1) {
      for (int j = 0; j < this.stage.sprites.length; ++j) {
        if (this.stage.sprites[j].itemId == unit.group && this.stage.sprites[j].state != unit.expectedState) {
          return -1;
        }
      }
    }
    // A non-empty label becomes the message, and the player enters state 4 to read it.
    if (unit.label != null && !unit.label.equals("")) {
      this.parseOptions(unit.label);
      this.setState((byte)4);
    }
    // Nodes requiring item 31 never consume; other consuming nodes remove the slot that lastKey
    // selects.
    if (unit.consumes && unit.requiredItem != 31) {
      this.consumeItem(this.lastKey);
    }
    if (unit.itemGiven != -1) {
      if (unit.label == null || unit.label.equals("")) {
        // Without a label, the message is built from GameData.itemNames for the given item.
        this.parseOptions("你找到了" + GameData.itemNames[unit.itemGiven] + "");
        this.setState((byte)4);
      }
      // Items 10, 11 and 12 unlock floor maps 0, 1 and 2 instead of playing the item animation,
      // which starts 80 px above the player.
      if (unit.itemGiven == 10) {
        this.world.floorMaps[0] = true;
      }
      else if (unit.itemGiven == 11) {
        this.world.floorMaps[1] = true;
      }
      else if (unit.itemGiven == 12) {
        this.world.floorMaps[2] = true;
      }
      else {
        this.adventure.startItemAnimation(unit.itemGiven, this.posX, this.posY - 80);
      }
      SoundPlayer.playSound(5, false);
    }
    // The target is first matched against sprite itemIds, and the first match takes newState.
    if (unit.target != -1) {
      boolean found = false;
      for (int si = 0; si < this.stage.sprites.length; ++si) {
        if (this.stage.sprites[si].itemId == unit.target) {
          this.stage.sprites[si].state = unit.newState;
          found = true;
          break;
        }
      }
      // no sprite carries the group, so hand the new state to a matching actor on this stage
      if (!found) {
        for (int i = 0; i < this.world.actorCount; ++i) {
          final Actor actor;
          if ((actor = this.world.actors[i]).stage == this.stage && actor.team == unit.target) {
            actor.setState(unit.newState);
            break;
          }
        }
      }
    }
    if (unit.trigger != -1) {
      // World flags are indexed by the node's trigger and its own index.
      this.world.flags[unit.trigger][unit.index] = true;
    }
    if (unit.newPhase != -1) {
      this.world.setPhase(unit.newPhase);
    }
    this.pendingGroup = unit.group;
    // The recursive call is the chaining step: a type 2 node found at the same spot fires next,
    // before this index is returned.
    this.applyNode((byte)2);
    return index;
  }
  
  /**
   * Key 3 empties firstSelected and key 9 empties secondSelected; any other key removes nothing. The
   * weapon is recomputed in every case.
   */
  private void consumeItem(final int key) {
    // Any key other than 3 or 9 leaves both slots and the item list unchanged.
    Object item = null;
    if (key == Canvas.KEY_NUM3) {
      item = this.world.firstSelected;
      this.world.firstSelected = null;
      // The unit is removed from the world item list as well as from its slot.
      this.world.items.removeElement(item);
    }
    else if (key == Canvas.KEY_NUM9) {
      item = this.world.secondSelected;
      this.world.secondSelected = null;
      this.world.items.removeElement(item);
    }
    // The weapon is recomputed after any change, so it reflects what the slots now hold.
    this.adventure.updateWeapon();
  }
  
  // Reads "code;text;code;text..." pairs; text without ';' becomes a single entry with code -1.
  protected final void parseOptions(final String s) {
    int from = 0;
    int separators = 0;
    // The separators give (separators + 1) / 2 entries, e.g. "1;Yes;2;No" has 3 and gives 2
    // entries. Each code field must be an integer or parseInt throws NumberFormatException.
    while ((from = s.indexOf(';', from) + 1) != 0) {
      ++separators;
    }
    // Example "1;Yes;2;No": the first pass reads code 1 and text "Yes" and leaves "2;No"; the
    // second reads code 2, finds no further ';' and takes "No".
    if (separators != 0) {
      final int count = (separators + 1) / 2;
      this.optionCodes = new int[count];
      this.optionTexts = new String[count];
      String rest = s;
      for (int i = 0; i < count; ++i) {
        final int codeEnd = rest.indexOf(';');
        this.optionCodes[i] = Integer.parseInt(rest.substring(0, codeEnd));
        // indexOf(';', codeEnd) finds the same separator as codeEnd, so rest then starts at the
        // text field.
        final int textEnd = (rest = rest.substring(rest.indexOf(';', codeEnd) + 1)).indexOf(';');
        if (textEnd == -1) {
          this.optionTexts[i] = rest.substring(0, rest.length());
        }
        else {
          this.optionTexts[i] = rest.substring(0, textEnd);
          rest = rest.substring(textEnd + 1);
        }
      }
      return;
    }
    // Without any separator the whole string is one entry with code -1.
    this.optionCodes = new int[1];
    this.optionTexts = new String[1];
    this.optionCodes[0] = -1;
    this.optionTexts[0] = s;
  }
  
  /**
   * Only clears the matching direction; facing stays as it was.
   */
  protected final void releaseKey(final int key) {
    switch (key) {
      case -1:
      case Canvas.KEY_NUM2: {
        this.movingUp = false;
        break;
      }
      case -2:
      case Canvas.KEY_NUM8: {
        this.movingDown = false;
        break;
      }
      case -3:
      case Canvas.KEY_NUM4: {
        this.movingLeft = false;
        break;
      }
      case -4:
      case Canvas.KEY_NUM6: {
        this.movingRight = false;
        break;
      }
    }
  }
  
  protected final void clearKeys() {
    this.movingLeft = false;
    this.movingRight = false;
    this.movingUp = false;
    this.movingDown = false;
  }
  
  /**
   * Each call steps 5 px horizontally and 2 px vertically toward nextX/nextY, then lets
   * resolveMovement settle the move. It also advances state timers, the hit cooldown and the
   * blink, fires walk-over nodes and area exits, and steps the walk animation.
   */
  public final void update() {
    this.nextX = this.posX;
    this.nextY = this.posY;
    if (this.movingLeft) {
      // If left and right were both set, right wins because it is applied second.
      this.nextX = this.posX - 5;
    }
    if (this.movingRight) {
      this.nextX = this.posX + 5;
    }
    if (this.movingUp) {
      this.nextY = this.posY - 2;
    }
    if (this.movingDown) {
      this.nextY = this.posY + 2;
    }
    this.resolveMovement();
    // States 0 and 1 only follow world.armed: 1 while armed, 0 otherwise.
    if (this.state == 0 && this.world.armed) {
      this.state = 1;
    }
    else if (this.state == 1 && !this.world.armed) {
      this.state = 0;
    }
    else if (this.state == 2) {
      // The check runs before the increment, so the pose entered with stateFrames 0 ends on the
      // 12th update. It then switches to state 1, and the next update drops to 0 if the world is
      // not armed.
      if (this.stateFrames > 10) {
        this.stateFrames = 0;
        this.setState((byte)1);
        if (this.flipFlag) {
          this.flipFlag = !this.flipFlag;
        }
        this.lifted = false;
      }
      ++this.stateFrames;
    }
    else if (this.state == 7) {
      // The hit state ends on the 7th update, returning to idle while energy remains or moving to
      // the dead state otherwise.
      if (this.stateFrames > 5) {
        this.stateFrames = 0;
        if (this.energy > 0) {
          this.setState(this.world.armed ? (byte)1 : 0);
        }
        else {
          this.setState((byte)3);
        }
      }
      ++this.stateFrames;
    }
    // hitTimer counts down the hit cooldown, then stays at 0. Once the player is finished it
    // counts up instead, and the sound plays once at 20.
    if (!this.finished && --this.hitTimer < 0) {
      this.hitTimer = 0;
      this.cooldownActive = false;
      // Zero energy ends the game only once the cooldown has expired: finished is set and the
      // world moves to phase 4.
      if (this.energy <= 0) {
        this.finished = true;
        this.world.setPhase((byte)4);
      }
    }
    else if (this.finished && ++this.hitTimer == 20) {
      SoundPlayer.playSound(2, false);
    }
    // The timer restarts at 10 and flips when it goes below 0, which is once every 11 updates.
    if (--this.blinkTimer < 0) {
      this.blinkTimer = 10;
      this.blinkOn = !this.blinkOn;
    }
    // Walk-over nodes (type 2) fire on every update while the player stands on them, and area
    // exits are checked after them.
    this.applyNode((byte)2);
    this.changeArea();
    if (this.cheatMode) {
      this.energy = this.maxHealth;
    }
    if (this.movingUp || this.movingDown || this.movingLeft || this.movingRight) {
      if (this.drawn) {
        this.drawn = false;
        // The frame advances on every second drawn update while moving, wrapping 0, 1, 2, 3, 0.
        if (++this.animTicks >= 2) {
          this.animTicks = 0;
          this.flipFlag = !this.flipFlag;
          if (++this.animFrame >= 4) {
            this.animFrame = 0;
          }
        }
      }
    }
  }
  
  /**
   * Changes area only while a direction is held and the type 4 node's direction matches: 0 up, 1
   * right, 2 down, 3 left.
   */
  private void changeArea() {
    if (this.movingUp || this.movingDown || this.movingLeft || this.movingRight) {
      int status = 0;
      final int nodeIndex;
      // applyNode runs the exit node's effects before the direction check, so they apply even when
      // the held direction does not match and no area change follows.
      if ((nodeIndex = this.applyNode((byte)4)) == -1) {
        status = -1;
      }
      else {
        final byte areaIndex = this.stage.nodes[nodeIndex].toRoom;
        final byte direction = this.stage.nodes[nodeIndex].dir;
        if (direction == 1) {
          if (!this.movingRight) {
            status = -1;
          }
        }
        else if (direction == 3) {
          if (!this.movingLeft) {
            status = -1;
          }
        }
        else if (direction == 0) {
          if (!this.movingUp) {
            status = -1;
          }
        }
        else if (direction == 2 && !this.movingDown) {
          status = -1;
        }
        if (status == 0) {
          final byte groupKey = this.stage.nodes[nodeIndex].toDoor;
          // The player is placed at the bottom centre of the sprite whose itemId equals groupKey,
          // e.g. a 20x30 sprite at (100, 50) gives (110, 80). If no sprite matches, the position
          // is kept in the new area.
          this.stage = this.world.mapScene.rooms[areaIndex];
          for (int i = 0; i < this.stage.sprites.length; ++i) {
            if (this.stage.sprites[i].itemId == groupKey) {
              this.posX = this.stage.sprites[i].x;
              this.posY = this.stage.sprites[i].y;
              // The arrival sprite's trigger indexes GameData.tiles, which gives the width and
              // height used for the offset.
              final int typeId = this.stage.sprites[i].trigger;
              final Unit unit = GameData.tiles[typeId];
              this.posX += unit.width / 2;
              this.posY += unit.height;
              // The new stage's frame counter restarts at 0.
              this.stage.frame = 0;
              break;
            }
          }
          // A 10 px push in the direction of travel moves the player off the arrival marker.
          if (direction == 1) {
            this.posX += 10;
          }
          else if (direction == 3) {
            this.posX -= 10;
          }
          else if (direction == 0) {
            this.posY -= 10;
          }
          else if (direction == 2) {
            this.posY += 10;
          }
        }
      }
    }
  }
  
  public final int getTeam() {
    return -2;
  }
  
  public final int getBodyWidth() {
    return 22;
  }
  
  public final int getBodyHeight() {
    return 70;
  }
  
  protected final void takeHit(final int damage, final boolean fromLeft) {
    // A dead player ignores hits.
    if (this.state != 3) {
      super.takeHit(damage, fromLeft);
      // Energy is clamped so it never shows a negative value.
      if (this.energy <= 0) {
        this.energy = 0;
      }
      // If the base call left the actor in the hit state, a 30-update cooldown starts, with
      // flicker and vibration.
      if (this.state == 7) {
        this.adventure.skipNextDraw = true;
        this.cooldownActive = true;
        this.hitTimer = 30;
        SoundPlayer.vibrate();
      }
    }
  }
}
