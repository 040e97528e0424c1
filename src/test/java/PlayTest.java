import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    /** Puts inventory item number index into slot 3 through the in-game menu. */
    static Phone slot3(Phone p, int index) {
        p.press(-7, -1);
        for (int i = 0; i < index; i++) {
            p.press(-4);
        }
        return p.press(-5, -5);
    }

    static Unit item(Phone p, int index) {
        return (Unit) p.data().items.elementAt(index);
    }

    static Actor enemy(Phone p, int room) {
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
        p.hold(-4, 8);
        assertEquals(110, hero.posX);
        p.hold(-1, 10);
        assertEquals("the table's blocker stops her", 132, hero.posY);
        p.hold(-3, 30);
        int left = hero.posX;
        p.hold(-1, 6).hold(-3, 6);
        assertTrue("the slanted wall pushes her out", hero.posX > left);
        p.hold(-2, 40);
        assertEquals("the floor ends", 142, hero.posY);
        p.at(2, 100, 140).hold(-4, 20);
        assertEquals(200, hero.posX);
        assertEquals("a wide room scrolls", -112, p.data().viewX);
    }

    @Test
    public void searchingGivesMessageFlagAndItem() throws Exception {
        Phone p = Phone.newGame().hold(-3, 3).press(53);
        assertEquals(4, p.hero().getState());
        assertEquals("你找到了药箱", p.hero().optionTexts[0]);
        assertTrue(p.data().flags[0][6]);
        assertEquals(0, p.data().items.size());
        p.frames(11);
        assertEquals(6, item(p, 0).itemId);
        p.press(53).press(53);
        assertEquals("a spot gives once", 1, p.data().items.size());
        p.at(0, 70, 120).press(53);
        assertTrue("the map item marks the floor's map", p.data().switches[0]);
        assertEquals(1, p.data().items.size());
    }

    @Test
    public void keyOpensTheLockedDoorAndIsUsedUp() throws Exception {
        Phone p = Phone.newGame().at(0, 160, 140).hold(-4, 3);
        assertEquals("a locked door does not open", 0, p.hero().stage.slot);
        p.at(0, 40, 120).press(53, 53).at(0, 110, 140).press(53, 53).frames(11);
        slot3(p, 0);
        assertEquals(8, ((Unit) p.data().firstSelected).itemId);
        p.at(0, 160, 140).press(51);
        assertEquals("门打开了", p.hero().optionTexts[0]);
        assertEquals(0, p.hero().stage.findSprite(1).state);
        assertEquals(0, p.data().items.size());
        assertNull(p.data().firstSelected);
        p.press(-5).hold(-4, 1);
        assertEquals(1, p.hero().stage.slot);
        assertEquals("beside the door sprite there", 15, p.hero().posX);
        p.hold(-3, 1);
        assertEquals(0, p.hero().stage.slot);
        assertEquals(160, p.hero().posX);
    }

    @Test
    public void medicineRefillsEnergy() throws Exception {
        Phone p = Phone.newGame().hold(-3, 3).press(53, 53).frames(11);
        slot3(p, 0);
        p.hero().energy = 10;
        p.press(51);
        assertEquals(p.hero().maxHealth, p.hero().energy);
        assertEquals(0, p.data().items.size());
    }

    @Test
    public void passwordOpensItsDoor() throws Exception {
        Phone p = Phone.newGame().at(1, 150, 140);
        enemy(p, 1).finished = true;
        p.press(53);
        assertEquals(10, p.data().phase);
        p.press(49, 50, -5);
        assertEquals("密码不正确", p.hero().optionTexts[0]);
        assertEquals(1, p.hero().stage.findSprite(2).state);
        p.press(-5, 53, 54, 54, 54, 54);
        assertEquals("****", p.data().passMask);
        p.press(-5);
        assertEquals("大门开启", p.hero().optionTexts[0]);
        assertEquals(0, p.hero().stage.findSprite(2).state);
        p.press(-5).hold(-4, 3);
        assertEquals(2, p.hero().stage.slot);
    }
}
