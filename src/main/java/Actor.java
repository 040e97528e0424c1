/*
 * Simulates and draws one fighter on a stage. Each tick, update runs a state machine: 0 and 1
 * roam, 2 hops, charges or strikes, 7 is hit stun, 8 returns to the state before the hit, 3 is
 * defeat, 10 rises from the ground, and draw skips 11. Update writes a target into nextX/nextY,
 * and resolveMovement commits it only if all four foot probes stay clear. Strikes go through
 * checkCollisions into the victim's takeHit, which calls setState for entry effects.
 * world.actors[0] is what the roaming AI moves toward, and the defeat rules cast it to
 * GameStateScreen.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Actor{
  private boolean hurt = false;
  private boolean animFlip = false;
  protected boolean finished = false;

  /**
   * Foot probe corners relative to the target position, x ±8 and y ±4, so movement is tested on a
   * 16 by 8 box around the feet.
   */
  protected final int[] probeDx = { -8, 8, 8, -8 };
  protected final int[] probeDy = { -4, -4, 4, 4 };

  /**
   * Strike box, placed inside the body box by checkCollisions. hitOffsetX is measured from the
   * body's left edge when facing left and mirrored from the right edge otherwise. hitOffsetY is
   * measured from the body top.
   */
  public int hitOffsetX = 0;
  public int hitOffsetY = 27;

  public int hitWidth = 11;
  public int hitHeight = 16;
  /**
   * Body size for the attacker side of checkCollisions. The victim side and draw use
   * getBodyWidth/getBodyHeight, which are fixed per kind, so the default kinds have 27 here
   * against 24 there.
   */
  public int bodyWidth = 27;
  public int bodyHeight = 72;

  /**
   * Foot position on the stage. Sprites are drawn with their bottom at posY + offsetY, and moves
   * are only committed while posY stays within 113..143 given the y probes and isBlocked.
   */
  public int posX = 0;
  public int posY = 0;
  /**
   * Vertical draw offset. Negative values during a hop lift the sprite, and during state 10 it
   * counts down from the body height as the actor rises.
   */
  protected int offsetY = 0;

  /**
   * Start position. findNode shifts nodes that follow this actor's team by posX - spawnX and posY
   * - spawnY.
   */
  public int spawnX = 0;
  public int spawnY = 0;

  /**
   * Target position for this tick, written by update and committed by resolveMovement only when no
   * probe is blocked.
   */
  protected int nextX = 0;
  protected int nextY = 0;
  /**
   * hopSpeedX is the per-tick x step of a hop. hopSpeedY is subtracted from offsetY and then
   * decremented each tick, which traces an arc.
   */
  protected int hopSpeedX = 0;
  protected int hopSpeedY = 0;

  public Level stage;
  /**
   * kind picks health, box sizes, images and behavior. team is matched against node groups in
   * findNode and against the stage rules in setState.
   */
  protected int kind = 0;
  protected byte team = 0;
  protected byte state = 0;
  /**
   * In this class maxHealth only seeds energy. energy is the current health, which takeHit clamps
   * at 0.
   */
  protected int maxHealth = 20;
  protected int attackPower = 10;
  protected int energy = 20;
  protected boolean movingLeft = false;
  protected boolean movingRight = false;
  protected boolean movingUp = false;
  protected boolean movingDown = false;
  protected boolean facingLeft = false;
  protected boolean knockLeft = false;
  /**
   * While decisionLocked is set, the movement flags keep their last choice. decisionTimer counts
   * down and unlocks once it goes below 0.
   */
  protected boolean decisionLocked = false;

  protected GameData world;

  protected int frame = 0;
  protected int stateTimer = 0;
  protected int defeatFrame = 0;
  protected int comboCount = 0;
  protected int decisionTimer = 0;

  /**
   * State in force before the latest setState call, used by state 8 to go back to what the hit
   * interrupted.
   */
  protected byte prevState = 0;
  /**
   * Invulnerability countdown: while cooldownActive is set, takeHit ignores hits and draw blinks.
   */
  protected int cooldown = 0;
  protected boolean cooldownActive = false;

  protected boolean drawToggle = false;

  public Actor(){
  }
  public Actor(final Level stage, final GameData world, final int x, final int y, final int kind, final byte team, final byte state){
    this.stage = stage;
    posX = x;
    this.posY = y;
    spawnX = x;
    spawnY = y;
    this.kind = kind;
    this.team = team;
    this.state = state;
    this.world = world;
    // Kinds not listed here keep the field defaults of 20 health and a 27 by 72 body.
    if (kind == 1){
      this.maxHealth = 9999;
    }
    else if (kind == 0){
      this.maxHealth = 90;
    }
    else if (kind == 4){
      this.maxHealth = 150;
      hitOffsetX = 0;
      hitOffsetY = 0;
      hitWidth = 46;
      hitHeight = 88;
      bodyWidth = 46;
      bodyHeight = 88;
    }
    else if (kind == 2){
      // Kind 2 starts with offsetY at the -20 clamp used by its charge.
      this.offsetY = -20;
      this.maxHealth = 225;
      hitOffsetX = 0;
      hitOffsetY = 0;
      hitWidth = 48;
      hitHeight = 59;
      bodyWidth = 48;
      bodyHeight = 59;
    }
    else if (kind == 5){
      this.maxHealth = 810;
      hitOffsetX = 0;
      hitOffsetY = 0;
      hitWidth = 43;
      hitHeight = 63;
      bodyWidth = 117;
      bodyHeight = 63;
    }
    // Health starts full, e.g. 225 for kind 2.
    this.energy = this.maxHealth;
    // Applies the entry effect of the starting state, e.g. state 10 sets offsetY to the body
    // height for rising.
    setState(state);
  } 
  /**
   * One simulation tick. State logic comes first, then contact damage for kinds 2 and 4, then the
   * cooldown countdown, and last the movement resolution, which runs whatever the state.
   */
  public void update(){
    if (finished)
      return;
    switch (state){
      case 0:
      case 1:{
          int action;
          // State 1 rolls with a bound of 20 and state 0 with a bound of 4. A value with no branch
          // below leaves all four movement flags cleared, so the actor stands still until the next
          // roll.
          if (state == 1){
            action = GameData.random(20);
          }
          else{
            action = GameData.random(4);
          }
          // A choice made with timer t is followed for t + 1 ticks, counting the tick it was made
          // on, before a new roll.
          if (--decisionTimer < 0){
            decisionTimer = 0;
            decisionLocked = false;
          }
          if (!decisionLocked){
            movingUp = false;
            movingRight = false;
            movingDown = false;
            movingLeft = false;
            if (action == 0){
              movingUp = true;
              decisionLocked = true;
              decisionTimer = GameData.random(5);
            }
            else if (action == 1){
              movingRight = true;
              decisionLocked = true;
              facingLeft = false;
              decisionTimer = GameData.random(10);
            }
            else if (action == 2){
              movingDown = true;
              decisionLocked = true;
              decisionTimer = GameData.random(5);
            }
            else if (action == 3){
              movingLeft = true;
              decisionLocked = true;
              facingLeft = true;
              decisionTimer = GameData.random(10);
            }
            else if (action == 6){
              // Starts a hop or charge in the facing direction. No lock is set here.
              setState((byte)2);
            }
            else if (action == 5){
              // Turns around without locking, so another roll comes on the next tick.
              facingLeft = !facingLeft;
            }
            else if (action == 10){
              // The movement flags are still applied below, so this tick steps 2 px toward
              // actors[0]. It then enters state 2, whose hop follows facingLeft rather than this
              // direction.
              if (posX - world.actors[0].posX < 0){
                movingRight = true;
              }
              else{
                movingLeft = true;
              }
              setState((byte)2);
            }
            else if (action == 8){
              // Walks to edge contact with actors[0] on x: push is the centre gap less the two
              // half widths. Example: at 100 against 40 with 24-wide bodies, the gap is 60 and
              // push is 36, so the actor walks left with timer 18, i.e. 19 ticks of 2 px. On the
              // right side a negative push means overlap, so it backs off rightward, and the left
              // side is mirrored.
              int gap;
              int push;
              if ((gap = posX - world.actors[0].posX) > 0){
                push = gap - (getBodyWidth() / 2 + world.actors[0].getBodyWidth() / 2);
              }
              else{
                push = gap + (getBodyWidth() / 2 + world.actors[0].getBodyWidth() / 2);
              }
              if (push < 0){
                movingRight = true;
                facingLeft = false;
              }
              else{
                movingLeft = true;
                facingLeft = true;
              }
              decisionTimer = push / 2;
              if (decisionTimer < 0){
                decisionTimer = -decisionTimer;
              }
              decisionLocked = true;
            }
            else if (action == 9){
              // Aligns depth with actors[0] in the same way. A zero gap picks down with timer 0,
              // so it moves for one tick.
              int gapY;
              if ((gapY = posY - world.actors[0].posY) > 0){
                movingUp = true;
              }
              else{
                movingDown = true;
              }
              decisionTimer = gapY / 2;
              if (decisionTimer < 0){
                decisionTimer = -decisionTimer;
              }
              decisionLocked = true;
            }
          }
          // Each branch above sets at most one flag, so a tick moves 2 px along at most one axis.
          nextX = posX;
          nextY = posY;
          if (movingLeft){
            nextX = posX - 2;
          }
          if (movingRight){
            nextX = posX + 2;
          }
          if (movingUp){
            nextY = posY - 2;
          }
          if (movingDown){
            nextY = posY + 2;
          }
          break;
        }
      case 2:{
          // Kind 5's frame advances in draw, not here, so its strike only lands while draw shows
          // frames 1 and 2, and draw alone ends it.
          if (kind == 5){
            if (frame == 1 || frame == 2){
              checkCollisions();
            }
            break;
          }
          if (kind == 2 || kind == 4){
            // frame counts charge ticks. Frames 1 to 9 move 8 px each, and the tenth tick returns
            // to state 1 without moving, so a charge covers 72 px before walls.
            if (++frame > 9){
              frame = 0;
              setState((byte)1);
              break;
            }
            // Kinds 2 and 4 charge 8 px per tick in the facing direction for 10 ticks, with offsetY
            // held within -20..0.
            nextX = posX + 8 * (facingLeft ? -1 : 1);
            offsetY -= hopSpeedY;
            hopSpeedY--;
            if (offsetY < -20){
              offsetY = -20;
              break;
            }
            if (offsetY > 0){
              offsetY = 0;
              break;
            }
            break;
          }
          else{
            // A hop moves 3 px on each of its twelve ticks, 36 px in all, and tests its strike on
            // the first eleven only.
            nextX = posX + hopSpeedX;
            nextY = posY;
            offsetY -= hopSpeedY;
            // Hop arc: with hopSpeedY 5 and offsetY starting at 0, offsetY goes -5, -9, -12, -14,
            // -15, -15, -14, -12, -9, -5, 0. It turns positive on the twelfth tick, and the actor
            // drops back to state 1. offsetY is a draw offset, so negative values lift the sprite.
            hopSpeedY--;
            if (offsetY > 0){
              offsetY = 0;
              setState((byte)1);
              break;
            }
            checkCollisions();
            break;
          }
        }
      case 10:{
          // With kind 0's 72 the rise reaches 0 after 36 ticks, and the thirty-seventh returns to
          // state 1. Kind 2's odd 59 steps 57, 55, ..., 1, -1 and ends after 30 ticks.
          offsetY -= 2;
          // offsetY starts at the body height and drops 2 per tick, so this matches on the second
          // tick for every kind (72, 70, 68).
          if (offsetY == getBodyHeight() - 4){
            SoundPlayer.playSound(4, false);
          }
          if (offsetY < 0){
            offsetY = 0;
            setState((byte)1);
            break;
          }
          break;
        }
      case 7:{
          // The stun lasts ten ticks of knockback at 3 px each, 30 px in all. On the eleventh tick
          // the actor resumes through state 8, or at zero energy is defeated.
          if (++stateTimer > 10){
            hurt = false;
            if (energy > 0){
              setState((byte)8);
              break;
            }
            setState((byte)3);
            break;
          }
          else{
            if (kind != 5){
              nextX += 3 * (knockLeft ? -1 : 1);
            }
            // hopSpeedY starts at 0 from setState(7). An actor hit on the ground stays at 0, while
            // one hit mid-hop falls 0, 1, 2, ... px per tick until it lands.
            offsetY -= hopSpeedY;
            hopSpeedY--;
            if (offsetY > 0){
              offsetY = 0;
              break;
            }
            break;
          }
        }
    }
    // Kinds 2 and 4 deal contact damage every tick in every state, not only while attacking.
    if (kind == 2 || kind == 4){
      checkCollisions();
    }
    // Counts down the invulnerability window set by takeHit.
    if (--cooldown < 0){
      cooldown = 0;
      cooldownActive = false;
    }
    resolveMovement();
  }
  // Pushes the target position out of solid tiles, then commits it unless a probe corner is blocked.
  protected final void resolveMovement(){
    // forward picks the scan direction. Targets left of x 48 are pushed rightward out of the
    // left-edge wall profile, and others leftward out of its mirror at the right edge. The deepest
    // run over the four probes is used. Example: a probe at x 2 with solid cells in columns 2 to 5
    // gives a run of 4 and moves nextX 4 px right.
    boolean hit = false;
    int dx = 0;
    boolean forward = nextX < 48;
    int push = 0;
    for (int idx = 0; idx < 4; idx++){
      int step;
      if ((step = countSolidRun(nextX + probeDx[idx], nextY + probeDy[idx], forward)) > push){
        push = step;
      }
    }
    if (push != 0){
      nextX += push * (forward ? 1 : -1);
    }
    // After the push, any probe outside the walkable strip or inside an active type-0 node rejects
    // the whole move. Nothing partial is applied, so the actor keeps its old position on both
    // axes.
    for (int idx = 0; idx < 4; idx++){
      hit |= isBlocked(nextX + probeDx[idx], nextY + probeDy[idx]);
      hit |= -1 != findNode(nextX + probeDx[idx], nextY + probeDy[idx], (byte)0);
    }
    if (!hit){
      posX = nextX;
      posY = nextY;
    }
  }
  /**
   * Returns the index of the first node of the given type that is active and contains the point,
   * or -1. For following nodes, a match in sprite order is tried before actor order.
   */
  protected final int findNode(final int x, final int y, final byte type){
    for (int idx = 0; idx < stage.nodes.length; idx++){
      Unit unit;
      if ((unit = stage.nodes[idx]).kind != type)
        continue;
      // A unit is skipped once its done flag is set for this stage slot, or while its
      // required flag is still unset.
      if (unit.doneFlag != -1 && world.flags[stage.slot][unit.doneFlag])
        continue;
      if (unit.requiredCol != -1 && unit.requiredRow != -1 && !world.flags[unit.requiredRow][unit.requiredCol])
        continue;
      boolean blocked = false;
      // Type-0 units in a group stop counting while any sprite of that group has state 2.
      if (unit.kind == 0 && unit.group != -1){
        for (int si = 0; si < stage.sprites.length; si++){
          final Unit other;
          if ((other = stage.sprites[si]).itemId == unit.group && other.state == 2){
            blocked = true;
            break;
          }
        }
      }
      if (blocked)
        continue;
      // A following node moves with its group, offset by the group sprite's displacement from
      // originX/originY or by a same-stage actor's displacement from its spawn point. It keeps its
      // own size.
      if (unit.follows && unit.group != -1){
        for (int si = 0; si < stage.sprites.length; si++){
          final Unit other;
          if ((other = stage.sprites[si]).itemId == unit.group && pointInRect(x, y, unit.x - other.originX + other.x, unit.y - other.originY + other.y, unit.width, unit.height)){
            return idx;
          }
        }
        for (int si = 0; si < world.actorCount; si++){
          final Actor other;
          if ((other = world.actors[si]).stage == stage && other.getTeam() == unit.group && pointInRect(x, y, unit.x - other.spawnX + other.posX, unit.y - other.spawnY + other.posY, unit.width, unit.height)){
            return idx;
          }
        }
      }
      else if (pointInRect(x, y, unit.x, unit.y, unit.width, unit.height)){
        return idx;
      }
    }
    return -1;
  }
  /**
   * Draws at posX + originX with the sprite's bottom at posY + offsetY. Each call also advances
   * the defeat animation, kind 5's strike frames and the walk toggle, so these only progress as
   * often as draw runs.
   */
  public void draw(final Painter g, final int originX, final int originY){
    if (finished || state == 11)
      return;
    drawToggle = !drawToggle;
    // Blink while invulnerable after a hit
    if (cooldownActive && drawToggle)
      return;
    // Rising draws only the top (height - offsetY) rows, with their bottom on posY: at offsetY 72
    // nothing shows, and at 0 the whole sprite does. Kinds 1 and 5 have no rising image, but the
    // shadow below is still drawn.
    if (state == 10){
      if (kind == 0){
        g.drawImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72 - offsetY, 0, 0);
      }
      else if (kind == 4){
        g.drawImage(18, posX + originX - 23, posY + offsetY - 88, 46, 88 - offsetY, 0, 0);
      }
      else if (kind == 2){
        g.drawImage(16, posX + originX - 24, posY + offsetY - 59, 48, 59 - offsetY, 0, 0);
      }
    }
    else if (state == 3){
      // Defeat plays over four draws with cells 0, 1, 2 and 2 again, then sets finished, which
      // stops both update and draw. Image 16 is used here for every kind.
      if (defeatFrame == 0){
        g.drawImage(16, posX + originX - 31, posY - 59, 31, 59, -12, -75);
      }
      else if (defeatFrame == 1){
        g.drawImage(16, posX + originX - 32, -26 + posY - 59, 32, 59, -46, -75);
      }
      else{
        g.drawImage(16, posX + originX - 30, -52 + posY - 59, 30, 59, -83, -75);
      }
      if (++defeatFrame > 3){
        defeatFrame = 0;
        finished = true;
      }
      return;
    }
    // Ground shadow at posY, unaffected by offsetY, so it stays put while the sprite hops. Kind 5
    // has none.
    if (kind == 0 || kind == 1 || kind == 4){
      if (facingLeft){
        g.drawImage(16, posX + originX - 7, posY, 14, 4, -106, -65);
      }
      else{
        g.drawFlippedImage(16, posX + originX - 7, posY, 14, 4, -106, -65, DirectGraphics.FLIP_HORIZONTAL);
      }
    }
    else if (kind == 2){
      if (facingLeft){
        g.drawImage(16, posX + originX - 19, posY, 38, 8, -57, -63);
      }
      else{
        g.drawFlippedImage(16, posX + originX - 19, posY, 38, 8, -57, -63, DirectGraphics.FLIP_HORIZONTAL);
      }
    }
    if (state != 10){
      // hurt shows the hit cell for one draw on kinds 0 and 1. Kinds 2 and 4 skip their body for
      // that draw instead, and kind 5 ignores it.
      if (hurt && (kind == 1 || kind == 0)){
        g.setClipRect(0, 0, 176, 208);
        if (facingLeft){
          g.drawImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72, -53, 0);
        }
        else{
          g.drawFlippedImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72, -53, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
        hurt = false;
      }
      else if (kind == 0){
        if (facingLeft){
          g.drawImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72, 0, 0);
        }
        else{
          g.drawFlippedImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
      }
      else if (kind == 1){
        if (facingLeft){
          g.drawImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72, -27, 0);
        }
        else{
          g.drawFlippedImage(10, posX + originX - 12, posY + offsetY - 72, 24, 72, -27, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
      }
      else if (kind == 2){
        if (hurt){
          hurt = false;
        }
        else if (animFlip){
          if (facingLeft){
            g.drawImage(16, posX + originX - 24, posY + offsetY - 59, 48, 59, 0, 0);
          }
          else{
            g.drawFlippedImage(16, posX + originX - 24, posY + offsetY - 59, 48, 59, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
          }
        }
        else if (facingLeft){
          g.drawImage(16, posX + originX - 24, posY + offsetY - 59, 48, 59, -48, 0);
        }
        else{
          g.drawFlippedImage(16, posX + originX - 24, posY + offsetY - 59, 48, 59, -48, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
      }
      else if (kind == 4){
        if (hurt){
          hurt = false;
        }
        else if (animFlip){
          if (facingLeft){
            g.drawImage(18, posX + originX - 23, posY + offsetY - 88, 46, 88, 0, 0);
          }
          else{
            g.drawFlippedImage(18, posX + originX - 23, posY + offsetY - 88, 46, 88, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
          }
        }
        else if (facingLeft){
          g.drawImage(18, posX + originX - 25, posY + offsetY - 88, 50, 88, -47, 0);
        }
        else{
          g.drawFlippedImage(18, posX + originX - 25, posY + offsetY - 88, 50, 88, -47, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
      }
      else if (kind == 5){
        // Frame 3 reuses the last cell, so the final strike pose shows for two draws before the
        // return to state 1.
        if (state == 2){
          if (frame == 0){
            if (facingLeft){
              g.drawImage(21, posX + originX - 37 + 5, posY + offsetY - 83 + 3, 75, 83, -145, 0);
            }
            else{
              g.drawFlippedImage(21, posX + originX - 37 + 5, posY + offsetY - 83 + 3, 75, 83, -145, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
          }
          else if (frame == 1){
            if (facingLeft){
              g.drawImage(21, posX + originX - 60 - 33, posY + offsetY - 64 + 0, 120, 64, -222, -18);
            }
            else{
              g.drawFlippedImage(21, posX + originX - 60 - 33, posY + offsetY - 64 + 0, 120, 64, -222, -18, DirectGraphics.FLIP_HORIZONTAL);
            }
          }
          else{
            if (facingLeft){
              g.drawImage(21, posX + originX - 48 - 21, posY + offsetY - 61 + 3, 97, 61, -343, -22);
            }
            else{
              g.drawFlippedImage(21, posX + originX - 48 - 21, posY + offsetY - 61 + 3, 97, 61, -343, -22, DirectGraphics.FLIP_HORIZONTAL);
            }
          }
          ++frame;
          if (frame > 3){
            frame = 0;
            setState((byte)1);
          }
        }
        else if (animFlip && decisionLocked){
          // Kind 5 alternates its walk cells only while a decision is locked, and shows the idle
          // cell between choices.
          if (facingLeft){
            g.drawImage(21, posX + originX - 38 - 2, posY + offsetY - 72 + 0, 76, 72, 0, -9);
          }
          else{
            g.drawFlippedImage(21, posX + originX - 38 - 2, posY + offsetY - 72 + 0, 76, 72, 0, -9, DirectGraphics.FLIP_HORIZONTAL);
          }
        }
        else if (facingLeft){
          g.drawImage(21, posX + originX - 34 - 6, posY + offsetY - 68 + 0, 68, 68, -77, -14);
        }
        else{
          g.drawFlippedImage(21, posX + originX - 34 - 6, posY + offsetY - 68 + 0, 68, 68, -77, -14, DirectGraphics.FLIP_HORIZONTAL);
        }
      }
    }
    // Toggled on each draw that gets this far, so kinds 2, 4 and 5 alternate their two cells every
    // such draw.
    animFlip = !animFlip;
  }
  public int getTeam(){
    return team;
  }
  /**
   * Fixed per kind and independent of the bodyWidth field. Kind 5 reports 76 though its field is
   * 117.
   */
  public int getBodyWidth(){
    if (kind == 2){
      return 48;
    }
    if (kind == 4){
      return 46;
    }
    if (kind == 5){
      return 76;
    }
    return 24;
  }
  /**
   * Kind 5 and the default kinds both report 72. setState(10) uses this as the depth the rise
   * starts from.
   */
  public int getBodyHeight(){
    if (kind == 2){
      return 59;
    }
    if (kind == 4){
      return 88;
    }
    if (kind == 5){
      return 72;
    }
    return 72;
  }
  // True when the point lies outside the walkable strip of the stage.
  protected final boolean isBlocked(final int mapX, final int mapY){
    // x must lie in 0..stride-1 and y in 109..147, both inclusive.
    if (mapX < 0 || mapX > stage.stride - 1 || mapY < 109 || mapY > 147){
      return true;
    }
    return false;
  }
  /**
   * Edges are inclusive, so a rect of width w covers w + 1 x values: x 10 with width 4 accepts 10
   * to 14.
   */
  public final boolean pointInRect(final int px, final int py, final int rx, final int ry, final int rw, final int rh){
    if (px < rx){
      return false;
    }
    if (px > rx + rw){
      return false;
    }
    if (py < ry){
      return false;
    }
    if (py > ry + rh){
      return false;
    }
    return true;
  }
  /**
   * Also inclusive, so rects that only touch at an edge count as overlapping.
   */
  public final boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2){
    if (y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1){
      return false;
    }
    return true;
  }
  // Counts consecutive solid cells starting at the given point; out-of-range lookups end the run.
  protected final int countSolidRun(int mapX, int mapY, final boolean leftToRight){
    int count = 0;
    try{
      // For right-side scans x is mirrored as stride + 1 - x, so one walls table at most 23
      // columns wide describes both stage ends. Rows are counted from y 109.
      if (!leftToRight){
        mapX = stage.stride + 1 - mapX;
      }
      while (mapX < 23 && GameData.walls[mapX][mapY - 109]){
        ++mapX;
        ++count;
      }
    }
    catch (ArrayIndexOutOfBoundsException ex){}
    return count;
  }
  /**
   * Tests this actor's strike box against the full body of each other actor on the same stage that
   * is less than 8 px away in depth. Only the first match is hit, and teams are not compared.
   */
  protected final void checkCollisions(){
    for (int idx = 0; idx < world.actorCount; idx++){
      Actor other;
      if ((other = world.actors[idx]) != this && other.stage == stage && other.posY - posY < 8 && other.posY - posY > -8){
        final int otherW = other.getBodyWidth();
        final int otherH = other.getBodyHeight();
        // Both boxes share a vertical frame relative to the feet, with posY left out since depth
        // is checked above. Example with default sizes facing right: the strike spans posX + 3 to
        // posX + 14, because -13 + 27 - 0 - 11 = 3.
        int ox = other.posX - otherW / 2;
        int oy = -otherH - other.offsetY;
        int mx = posX - bodyWidth / 2;
        int my = -bodyHeight - offsetY;
        int hitW = hitWidth;
        int hitH = hitHeight;
        mx += (facingLeft ? hitOffsetX : bodyWidth - hitOffsetX - hitW);
        my += hitOffsetY;
        if (rectsOverlap(ox, oy, otherW, otherH, mx, my, hitW, hitH)){
          // The flag is true when the victim stands left of this actor. takeHit knocks the victim
          // further that way and turns it to face the attacker.
          other.takeHit(attackPower, other.posX < posX);
          return;
        }
      }
    }
  }
  protected void takeHit(final int damage, final boolean fromLeft){
    // Only roaming or attacking actors outside cooldown take damage, so a stunned, rising or
    // defeated actor cannot be hit again. Example: 90 energy minus 10 leaves 80. Overdamage clamps
    // at 0, which decides defeat when the stun ends.
    if ((state == 0 || state == 1 || state == 2) && !cooldownActive){
      energy -= damage;
      if (energy < 0){
        energy = 0;
      }
      setState((byte)7);
      knockLeft = fromLeft;
      facingLeft = !fromLeft;
      // Only kinds 2, 4 and 5 get a random invulnerability window after a hit.
      if (kind == 4 || kind == 2 || kind == 5){
        cooldownActive = true;
        cooldown = GameData.random(40);
      }
    }
  }
  /**
   * Runs the entry effect of next, then records the state being left. State 8 is never stored and
   * resolves at once to prevState.
   */
  protected void setState(byte next){
    switch (next){
      case 3:{
          // Stage-specific reactions when this actor is defeated
          if (stage.slot == 15 && getTeam() == 2){
            stage.sprites[0].state = 0;
            stage.sprites[1].state = 0;
            break;
          }
          // These rules cast actors[0] to GameStateScreen, so they expect that screen in the first
          // actor slot.
          if (stage.slot == 29 && getTeam() == 1){
            stage.sprites[0].state = 0;
            ((GameStateScreen)world.actors[0]).parseOptions("闪灵刀被击至粉碎");
            ((GameStateScreen)world.actors[0]).setState((byte)4);
            ((GameStateScreen)world.actors[0]).adventure.removeItem(33);
            ((GameStateScreen)world.actors[0]).adventure.startItemAnimation(32, posX, posY - 80);
            break;
          }
          if (stage.slot == 32 && getTeam() == 3){
            ((GameStateScreen)world.actors[0]).adventure.startItemAnimation(0, posX, posY - 80);
            break;
          }
          // Slot 38 opens sprites 0 and 1 only when the second of the team 2 and team 3 pair
          // falls, and only after the first has finished its defeat animation.
          if (stage.slot == 38){
            if (getTeam() == 2){
              for (int i = 0; i < world.actorCount; i++){
                final Actor other;
                if ((other = world.actors[i]).stage == stage && other.getTeam() == 3 && other.finished){
                  stage.sprites[0].state = 0;
                  stage.sprites[1].state = 0;
                }
              }
              break;
            }
            if (getTeam() == 3){
              for (int i = 0; i < world.actorCount; i++){
                final Actor other;
                if ((other = world.actors[i]).stage == stage && other.getTeam() == 2 && other.finished){
                  stage.sprites[0].state = 0;
                  stage.sprites[1].state = 0;
                }
              }
            }
            break;
          }
          // Any defeated actor other than actors[0] starts item animation 6 above itself. A team-5
          // defeat also resets the first sprite with itemId 0.
          if (stage.slot == 37){
            if (getTeam() == 5){
              for (int i = 0; i < stage.sprites.length; i++){
                if (stage.sprites[i].itemId == 0){
                  stage.sprites[i].state = 0;
                  break;
                }
              }
            }
            if (this != world.actors[0]){
              ((GameStateScreen)world.actors[0]).adventure.startItemAnimation(6, posX, posY - 80);
            }
            break;
          }
          if (stage.slot == 36){
            if (getTeam() == 2){
              ((GameStateScreen)world.actors[0]).adventure.startItemAnimation(34, posX, posY - 80);
            }
            break;
          }
          if (stage.slot == 39 && getTeam() == 1){
            ((GameStateScreen)world.actors[0]).parseOptions("-2;累坏了？");
            ((GameStateScreen)world.actors[0]).setState((byte)4);
            world.setPhase((byte)5);
            break;
          }
          break;
        }
      case 2:{
          if (kind != 5){
            // Kind 5 keeps whatever hopSpeedX it already had.
            hopSpeedX = (facingLeft ? -3 : 3);
            hopSpeedY = 5;
          }
          frame = 0;
          break;
        }
      case 7:{
          hurt = true;
          // Entering the stun restarts its timer and zeroes the vertical speed, so any hop in
          // progress becomes a fall.
          stateTimer = 0;
          hopSpeedY = 0;
          break;
        }
      case 8:{
          next = prevState;
          state = prevState;
          break;
        }
      case 10:{
          // The rise starts fully sunk, one body height down.
          offsetY = getBodyHeight();
          break;
        }
    }
    // For state 8, state already holds the restored value here, so prevState keeps the interrupted
    // state.
    prevState = state;
    state = next;
  }
}
