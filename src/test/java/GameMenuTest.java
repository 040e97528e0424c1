/*
 * Drives the in-game menu through Phone key presses and checks it by the play phase, the menu's
 * private fields read by reflection, its message text and screen pixels. Each test starts after
 * the first hint; key -7 opens and closes the menu, -4 and -3 step through its entries and -5
 * picks one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {
    /**
     * The menu's private mode is read through reflection from the current GameScene's menu and
     * unboxed for assertEquals.
     */
    static int mode(Phone p) throws Exception {
        return (Integer) Phone.field(AdventureScreen.class, "mode").get(p.play().menu);
    }

    static String message(Phone p) {
        return p.play().menu.message;
    }

    @Test
    public void f2OpensAndClosesTheMenu() throws Exception {
        Phone p = Phone.newGame().press(-7);
        assertEquals(6, p.data().phase);
        // Two steps right and one back left net one step, so a menu opened on entry 0 lands on
        // entry 1.
        p.press(-4, -4, -3);
        assertEquals(1, Phone.field(AdventureScreen.class, "menuIndex").get(p.play().menu));
        p.press(-7);
        assertEquals(1, p.data().phase);
    }

    @Test
    public void mapShowsTheFloorsLinkedRoomsOnlyWithItsMap() throws Exception {
        // Entry 0 picked before any map was found gives the no-map message, not phase 7.
        Phone p = Phone.newGame().press(-7, -5);
        assertEquals("没有地图", message(p));
        // Searching room 0 at (70,120) gives the floor map; after that find is closed, entry 0
        // opens the map in phase 7.
        p.press(-5, -7).at(0, 70, 120).press(53, -5, -7, -5);
        assertEquals(7, p.data().phase);
        assertEquals("the locked door is red", 0xff0000, p.pixel(97, 118));
        assertEquals("room 1 is drawn", 0xffffff, p.pixel(100, 114));
        assertEquals("so is room 2", 0xffffff, p.pixel(110, 114));
        p.hold(-4, 5);
        assertEquals("arrows scroll it", 33, p.data().mapScene.offsetX);
        // Room 39 lies on a floor whose map was never found, so the same entry reports no map
        // again.
        p.press(-5, -7).at(39, 60, 135).press(-7, -5);
        assertEquals("the dungeon has a map of its own", "没有地图", message(p));
    }

    @Test
    public void itemsListShowsAnItemsNameAndDescription() throws Exception {
        // The item found at (20,140) reaches the list only during the 11 frames; then entry 1, the
        // items list, opens in mode 7.
        Phone p = Phone.newGame().at(0, 20, 140).press(53, -5).frames(11).press(-7, -4, -5);
        assertEquals(7, mode(p));
        p.press(-5);
        assertEquals(6, mode(p));
        assertEquals(16703867, p.pixel(17, 100));
        p.press(-5, -7, -7);
        assertEquals(1, p.data().phase);
    }

    @Test
    public void hintFollowsTheRoomsFirstUnsetFlag() throws Exception {
        // Entry 2 is the hint; with neither flag 3 nor flag 4 of room 0 set, it repeats the first
        // hint.
        Phone p = Phone.newGame().press(-7, -4, -4, -5);
        assertEquals(8, mode(p));
        assertEquals("站在物品附近，按数字键５搜查", message(p));
        p.data().flags[0][3] = true;
        // The two fire presses close the hint and ask again, so the flag set just before changes
        // the answer.
        p.press(-5, -5);
        assertEquals("附近可能有钥匙", message(p));
        p.data().flags[0][4] = true;
        p.press(-5, -5);
        assertEquals("哎呀！什么都没有！", message(p));
    }

    @Test
    public void saveThenContinueRestoresThePlay() throws Exception {
        Phone p = Phone.newGame().at(0, 20, 140).press(53, -5).at(0, 50, 140).press(53, -5).frames(11);
        // Item 1 goes to slot 3, and the menu presses after it fill the second selection, the
        // itemIds 6 and 5 checked after the reload.
        PlayTest.slot3(p, 1).press(-7, -1, -5, -2, -5);
        p.data().flags[0][4] = true;
        p.hero().stage.findSprite(1).state = 0;
        p.at(1, 50, 135).hero().energy = 20;
        // Three steps right reach entry 3, which saves and creates the "trap" record store.
        p.press(-7, -4, -4, -4, -5);
        assertEquals("游戏已储存", message(p));
        assertTrue(RecordStores.recordStoreExists("trap"));
        GameData saved = p.data();
        int x = p.hero().posX;
        boolean[][] flags = saved.flags;
        // These keys close the message and the menu, leave play with the left soft key, take the
        // second main-menu row and skip the new game's intro.
        p.press(-5, -7, -6, -2, -5, -5).frames(10);
        assertEquals("a new game starts afresh", 0, p.hero().stage.slot);
        // After fire closes the first hint, the main menu's third row, two steps down, continues
        // from the store.
        p.press(-5, -6, -2, -2, -5).frames(10);
        GameStateScreen hero = p.hero();
        assertEquals(1, hero.stage.slot);
        assertEquals(x, hero.posX);
        assertEquals(20, hero.energy);
        assertArrayEquals(flags, p.data().flags);
        assertEquals(2, p.data().items.size());
        assertEquals(6, ((Unit) p.data().firstSelected).itemId);
        assertEquals(5, ((Unit) p.data().secondSelected).itemId);
        assertEquals(0, p.data().mapScene.rooms[0].findSprite(1).state);
        assertEquals(30, hero.attackPower);
    }

    @Test
    public void pauseAndResumeKeepThePlay() throws Exception {
        Phone p = Phone.newGame().hold(-4, 4);
        int x = p.hero().posX;
        // hideNotify is the call MIDP makes when the canvas leaves the screen; one frame later the
        // game shows the main menu, state 1.
        p.canvas.hideNotify();
        p.frames(1);
        assertEquals(1, p.game.state);
        p.press(-5).frames(10);
        assertEquals(9, p.game.state);
        assertEquals(x, p.hero().posX);
        p.press(-6).press(-5).frames(10);
        assertEquals(x, p.hero().posX);
    }
}
