/*
 * Plays the adventure itself through Phone: walking, searching spots, items used from slot 3 with
 * key 51, doors, the password lock, enemies and the end of the game. Most tests start from
 * Phone.newGame, then move the hero with Phone.at and set fields such as energy or an enemy's
 * finished flag to reach a case in few frames. slot3 and armed equip items through the menu, enemy
 * finds a room's actor and strike lines an enemy up for one blow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** Puts inventory item number index into slot 3 through the in-game menu. */
    static Phone slot3(Phone p, int index) {
        p.press(-7, -1);
        for (int i = 0; i < index; i++) {
            p.press(-4);
        }
        // The two fire presses choose the item and put it in slot 3, where key 51 uses it and
        // firstSelected holds it.
        return p.press(-5, -5);
    }

    static Unit item(Phone p, int index) {
        return (Unit) p.data().items.elementAt(index);
    }

    static Actor enemy(Phone p, int room) {
        // The loop starts at 1, so actors[0] is never returned; the first actor on that room wins,
        // and a room without one fails the test.
        for (int i = 1; i < p.data().actorCount; i++) {
            if (p.data().actors[i].stage.slot == room) {
                return p.data().actors[i];
            }
        }
        throw new AssertionError("no enemy in room " + room);
    }

    @Test
    public void walkingMovesTheHeroWithinWallsAndBlockers() throws Exception {
        Phone p = Phone.newGame();
        GameStateScreen hero = p.hero();
        // Eight frames right give x 110 here, 3 frames give 85 in another test and 20 frames from
        // x 100 give 200 below, which fits 5 pixels a held frame from a start at x 70.
        p.hold(-4, 8);
        assertEquals(110, hero.posX);
        p.hold(-1, 10);
        assertEquals("the table's blocker stops her", 132, hero.posY);
        // Thirty frames left take her to the slanted wall; a short step up then left ends further
        // right than where she stopped.
        p.hold(-3, 30);
        int left = hero.posX;
        p.hold(-1, 6).hold(-3, 6);
        assertTrue("the slanted wall pushes her out", hero.posX > left);
        p.hold(-2, 40);
        assertEquals("the floor ends", 142, hero.posY);
        // Room 2 is wider than the screen, so walking right scrolls the view to viewX -112.
        p.at(2, 100, 140).hold(-4, 20);
        assertEquals(200, hero.posX);
        assertEquals("a wide room scrolls", -112, p.data().viewX);
    }

    @Test
    public void searchingGivesMessageFlagAndItem() throws Exception {
        // Three frames left from the start reach the medicine spot, and key 53 searches it.
        Phone p = Phone.newGame().hold(-3, 3).press(53);
        assertEquals(4, p.hero().getState());
        assertEquals("你找到了药箱", p.hero().optionTexts[0]);
        assertTrue(p.data().flags[0][6]);
        assertEquals(0, p.data().items.size());
        // The found item enters the list only during the next 11 frames.
        p.frames(11);
        assertEquals(6, item(p, 0).itemId);
        p.press(53).press(53);
        assertEquals("a spot gives once", 1, p.data().items.size());
        // The map spot sets floorMaps[0] but adds nothing to items.
        p.at(0, 70, 120).press(53);
        assertTrue("the map item marks the floor's map", p.data().floorMaps[0]);
        assertEquals(1, p.data().items.size());
    }

    @Test
    public void keyOpensTheLockedDoorAndIsUsedUp() throws Exception {
        Phone p = Phone.newGame().at(0, 160, 140).hold(-4, 3);
        assertEquals("a locked door does not open", 0, p.hero().stage.slot);
        // At the key's spot the search does nothing yet, the hero staying in state 0, until the
        // spot at (40,120) has been searched.
        p.at(0, 110, 140).press(53);
        assertEquals("the key waits for the first spot's flag", 0, p.hero().getState());
        p.at(0, 40, 120).press(53, 53).at(0, 110, 140).press(53, 53).frames(11);
        slot3(p, 0);
        assertEquals(8, ((Unit) p.data().firstSelected).itemId);
        // Key 51 uses the key in slot 3 on the door: sprite 1 opens to state 0 and the key leaves
        // both items and slot.
        p.at(0, 160, 140).press(51);
        assertEquals("门打开了", p.hero().optionTexts[0]);
        assertEquals(0, p.hero().stage.findSprite(1).state);
        assertEquals(0, p.data().items.size());
        assertNull(p.data().firstSelected);
        p.press(-5).hold(-3, 1);
        assertEquals("a door goes only its own way", 0, p.hero().stage.slot);
        // One frame right at the door reaches room 1 at x 15; one frame left there returns to room
        // 0 at x 160.
        p.at(0, 160, 140).hold(-4, 1);
        assertEquals(1, p.hero().stage.slot);
        assertEquals("beside the door sprite there", 15, p.hero().posX);
        p.hold(-3, 1);
        assertEquals(0, p.hero().stage.slot);
        assertEquals(160, p.hero().posX);
    }

    @Test
    public void medicineRefillsEnergy() throws Exception {
        Phone p = Phone.newGame().hold(-3, 3).press(53, 53).frames(11);
        slot3(p, 0).at(0, 160, 140).press(51);
        // Medicine used at the door leaves it locked and stays in the items.
        assertEquals("the door's node takes only its key", 1, p.hero().stage.findSprite(1).state);
        assertEquals(1, p.data().items.size());
        p.hero().energy = 10;
        // The next key 51 press uses the medicine itself, raising energy to maxHealth and using it
        // up.
        p.press(51);
        assertEquals(p.hero().maxHealth, p.hero().energy);
        assertEquals(0, p.data().items.size());
    }

    @Test
    public void passwordOpensItsDoor() throws Exception {
        Phone p = Phone.newGame().at(1, 150, 140);
        // With room 1's enemy marked finished, searching at (150,140) brings up the password
        // entry, phase 10.
        enemy(p, 1).finished = true;
        p.press(53);
        assertEquals(10, p.data().phase);
        p.press(49, 50, -5);
        assertEquals("密码不正确", p.hero().optionTexts[0]);
        assertEquals(1, p.hero().stage.findSprite(2).state);
        // Fire closes the message and 53 searches again; each digit shows as one asterisk, so four
        // presses of 6 give four.
        p.press(-5, 53, 54, 54, 54, 54);
        assertEquals("****", p.data().passMask);
        p.press(-5);
        assertEquals("大门开启", p.hero().optionTexts[0]);
        assertEquals(0, p.hero().stage.findSprite(2).state);
        p.press(-5).hold(-4, 3);
        assertEquals(2, p.hero().stage.slot);
    }

    @Test
    public void searchSlidesTheCabinetAndItsBlockerFollows() throws Exception {
        Phone p = Phone.newGame().at(1, 112, 134);
        enemy(p, 1).finished = true;
        // Holding up from y 134 stops at 130 against the cabinet.
        p.hold(-1, 5);
        assertEquals("the cabinet blocks the way", 130, p.hero().posY);
        p.hold(-2, 2).press(53);
        assertEquals("你把柜子推开了", p.hero().optionTexts[0]);
        // The 30 frames let the slide finish, with cabinet sprite 3 at x 125 in state 0.
        p.press(-5).frames(30);
        Unit cabinet = p.hero().stage.findSprite(3);
        assertEquals(0, cabinet.state);
        assertEquals(125, cabinet.x);
        p.hold(-1, 5);
        assertEquals("the way is free", 124, p.hero().posY);
        // At x 140 the way up stops at 130 again, so the cabinet's blocker moved along with it.
        p.at(1, 140, 134).hold(-1, 5);
        assertEquals("the blocker moved with it", 130, p.hero().posY);
    }

    /** Gets the dagger of room 0 and puts it into slot 3. */
    static Phone armed() throws Exception {
        Phone p = Phone.newGame().at(0, 20, 140).press(53, -5).frames(11);
        return slot3(p, 0);
    }

    /** Strikes with the weapon in slot 3 at an enemy placed right in front of the hero, once both can. */
    static Phone strike(Phone p, Actor enemy) {
        // Waits up to 100 frames until the hero is in state 1 and the enemy's state is at most 2;
        // after 100 it strikes anyway.
        for (int i = 0; i < 100 && (p.hero().getState() != 1 || enemy.state > 2); i++) {
            p.frames(1);
        }
        // The enemy goes 25 pixels ahead on the side she faces, with its next position set the
        // same, and the 12 frames after key 51 let the blow land.
        enemy.posX = enemy.nextX = p.hero().posX + (p.hero().facingLeft ? -25 : 25);
        enemy.posY = enemy.nextY = p.hero().posY;
        return p.press(51).frames(12);
    }

    @Test
    public void enemiesStrikeAreKnockedBackFallAndVanish() throws Exception {
        Phone p = armed();
        assertTrue("a weapon in a slot gives the armed stance", p.data().armed);
        assertEquals(1, p.hero().getState());
        p.at(1, 60, 135);
        Actor ghost = enemy(p, 1);
        int x = ghost.posX;
        p.frames(40);
        assertNotEquals("it wanders", x, ghost.posX);
        // The ghost is held on her row until her energy drops; one hit takes 10, from 30 to 20.
        for (int i = 0; i < 400 && p.hero().energy == 30; i++) {
            ghost.posY = p.hero().posY;
            p.frames(1);
        }
        assertEquals("it strikes", 20, p.hero().energy);
        assertTrue(p.hero().cooldownActive);
        // x0 is her screen x, world x plus viewX, as pixel() reads the screen; two frames in a row
        // differ while she flickers.
        int x0 = p.hero().posX + p.data().viewX;
        p.frames(1);
        int seen = p.pixel(x0, p.hero().posY - 10);
        p.frames(1);
        assertNotEquals("the hit hero flickers", seen, p.pixel(x0, p.hero().posY - 10));
        for (int i = 0; i < 18; i++) {
            ghost.posX = p.hero().posX + 10;
            ghost.posY = p.hero().posY;
            p.frames(1);
        }
        assertEquals("no hit lands while the hero flickers", 20, p.hero().energy);
        p.frames(40);
        p.hero().energy = 30;
        // After 40 quiet frames one dagger blow takes the ghost from 90 to 60, so three blows
        // bring it to 0.
        strike(p, ghost);
        assertEquals("the dagger takes 30", 60, ghost.energy);
        assertTrue("it is knocked back", Math.abs(ghost.posX - p.hero().posX) > 25);
        strike(p, ghost);
        strike(p, ghost);
        assertEquals(0, ghost.energy);
        assertEquals("it falls", 3, ghost.state);
        assertTrue("and vanishes", ghost.finished);
    }

    @Test
    public void aKind5GhostStrikesOnlyOnItsStrikeFrames() throws Exception {
        Phone p = Phone.newGame();
        GameStateScreen hero = p.hero();
        // A ghost is added 40 pixels to her right, counted by raising actorCount, facing left
        // toward her and put straight into state 2.
        Actor big = new Actor(hero.stage, p.data(), hero.posX + 40, hero.posY, 5, (byte) 5, (byte) 1);
        p.data().actors[p.data().actorCount++] = big;
        big.facingLeft = true;
        big.setState((byte) 2);
        // Its first frame in state 2 does no damage; the second takes 10.
        p.frames(1);
        assertEquals("frame 0 only winds up", 30, hero.energy);
        assertEquals(2, big.state);
        p.frames(1);
        assertEquals(20, hero.energy);
    }

    @Test
    public void stateEightReturnsTheHeroToHerStateBefore() throws Exception {
        Phone p = Phone.newGame();
        // State 8 right after 7 returns her to state 0, and walking works again: 3 frames right
        // from x 70 give 85.
        p.hero().setState((byte) 7);
        p.hero().setState((byte) 8);
        assertEquals(0, p.hero().getState());
        p.hold(-4, 3);
        assertEquals("she walks again", 85, p.hero().posX);
    }

    @Test
    public void heroWithoutEnergyDiesAndTheGameIsOver() throws Exception {
        Phone p = Phone.newGame().at(1, 60, 135);
        Actor ghost = enemy(p, 1);
        p.hero().energy = 10;
        // With 10 energy one hit ends her; 50 frames later she is in state 3 and the phase is 4.
        for (int i = 0; i < 400 && p.hero().energy > 0; i++) {
            ghost.posY = p.hero().posY;
            p.frames(1);
        }
        p.frames(50);
        assertEquals(3, p.hero().getState());
        assertEquals(4, p.data().phase);
        p.press(-5);
        assertEquals(1, p.game.state);
    }

    @Test
    public void beatingTheLastGhostEndsTheGame() throws Exception {
        Phone p = armed().at(39, 60, 135);
        Actor last = enemy(p, 39);
        assertEquals(1, last.getTeam());
        strike(p, last);
        strike(p, last);
        strike(p, last);
        assertEquals("累坏了？", p.hero().optionTexts[0]);
        assertEquals(5, p.data().phase);
        // After the last ghost falls, 241 frames of phase 5 lead to the text screen, state 8, and
        // fire from there reaches the menu.
        p.frames(241);
        assertEquals(8, p.game.state);
        p.press(-5);
        assertEquals(1, p.game.state);
    }

    @Test
    public void debugKeysFollowADigit() throws Exception {
        // Key 7 then * sets floor 1's map, 7 then # clears it, and * after 8 does nothing.
        Phone p = Phone.newGame().press(55, 42);
        assertTrue(p.data().floorMaps[1]);
        p.press(55, 35);
        assertFalse(p.data().floorMaps[1]);
        p.press(56, 42);
        assertFalse(p.data().floorMaps[1]);
        p.press(51, 42);
        p.hero().energy = 1;
        // After 3 then *, energy set to 1 is back at 30 one frame later.
        p.frames(1);
        assertEquals("3 then * refills energy", 30, p.hero().energy);
    }
}
