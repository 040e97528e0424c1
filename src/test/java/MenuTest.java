/*
 * Checks the main menu and the screens it leads to by pressing keys through Phone and reading
 * MainMidlet's state, private scene fields by reflection and SoundPlayer's static fields. menu()
 * waits out the 84 frames before the menu and enters it; rows() reads the menu's row count as the
 * line count of the current StoryScene.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    static Phone menu() throws Exception {
        Phone p = Phone.start().frames(84).press(-5);
        assertEquals(1, p.game.state);
        return p;
    }

    static int rows(Phone p) throws Exception {
        return ((String[]) Phone.field(StoryScene.class, "lines").get(p.scene())).length;
    }

    static int playing(Phone p) throws Exception {
        // mCurIndex is static, so get takes null; it reads -1 once sound is off.
        return (Integer) Phone.field(SoundPlayer.class, "mCurIndex").get(null);
    }

    @Test
    public void exitScreenEndsTheProgram() throws Exception {
        Phone p = menu().press(-7);
        assertEquals(16, p.game.state);
        p.press(-5);
        assertTrue(p.game.stopped);
        // The emulator ends the MIDlet on its own thread, so the test waits before checking that
        // it is no longer current.
        Thread.sleep(300);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitScreenAlsoEndsByItself() throws Exception {
        // With no key pressed, 101 frames on the exit screen end the program as well.
        Phone p = menu().press(-7).frames(101);
        assertTrue(p.game.stopped);
        Thread.sleep(300);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void newGameShowsTheScrollingIntroThenPlays() throws Exception {
        Phone p = menu().press(-5);
        assertEquals(8, p.game.state);
        Field scroll = Phone.field(StoryScene.class, "scrollOffset");
        // Two steps down and one up leave scrollOffset at 1.
        p.press(-2, -2, -1);
        assertEquals((byte) 1, scroll.get(p.scene()));
        p.press(-5).frames(10);
        assertEquals(9, p.game.state);
        GameScene play = (GameScene) p.scene();
        assertEquals(0, play.hero.stage.slot);
        assertEquals(4, play.hero.getState());
        assertEquals("站在物品附近，按数字键５搜查", play.hero.optionTexts[0]);
    }

    @Test
    public void aLineNarrowerThanAGlyphStillWraps() throws Exception {
        // Width 12 is narrower than one glyph here, yet wrap still gives each character a line of
        // its own.
        String[] lines = new TextRenderer("/font", 0).wrap("密码A".toCharArray(), 12);
        assertArrayEquals(new String[] {"密", "码", "A"}, lines);
    }

    @Test
    public void sceneSevenShowsAndLeadsToTheText() throws Exception {
        Phone p = menu();
        p.game.switchScene((byte) 7);
        p.frames(1).press(-4, -2, -5);
        assertEquals(8, p.game.state);
    }

    @Test
    public void menuRowsFollowPauseAndSave() throws Exception {
        Phone p = menu();
        assertEquals(4, rows(p));
        // Without a save or paused play there are four rows, and one step down reaches settings.
        p.press(-2, -5);
        assertEquals("settings is the second row without a save", 3, p.game.state);
        // These presses go from settings through new game and its intro into play; fire closes the
        // first hint and the left soft key pauses back to the menu.
        p.press(-7, -1, -5, -5).frames(10).press(-5, -6);
        assertEquals("paused play adds resume", 5, rows(p));
        // Creating the "trap" store that saving writes and re-entering the menu scene with
        // switchScene makes six rows.
        RecordStores.createRecordStore("trap");
        p.game.switchScene((byte) 1);
        assertEquals(6, rows(p));
        p.press(-2, -2, -2, -5);
        assertEquals("settings is the fourth row with both", 3, p.game.state);
        // After each right soft key the count starts again from the top row, so five steps down
        // reach the sixth row.
        p.press(-7, -2, -2, -2, -2, -2, -5);
        assertEquals("about is the last row", 5, p.game.state);
        p.press(-7, -2, -2, -2, -2, -5);
        assertEquals(4, p.game.state);
        p.press(-7, -5);
        assertEquals("resume returns to play", 9, p.game.state);
    }

    @Test
    public void settingsToggleSoundKeptInTheStoreAndReadAtStart() throws Exception {
        Phone p = menu();
        assertEquals(0, playing(p));
        p.press(-2, -5, -5);
        assertFalse(SoundPlayer.isSoundEnabled());
        assertEquals(-1, playing(p));
        // The setting is kept as the first byte of record 1 of "GameEffect", 0 for off.
        RecordStore store = RecordStore.openRecordStore("GameEffect", false);
        assertEquals(0, store.getRecord(1)[0]);
        store.closeRecordStore();
        // a fresh start keeps nothing in memory but what the store holds
        Phone.field(SoundPlayer.class, "mbEnable").set(null, true);
        // A new MainMidlet reads that store and turns the forced-on flag back off.
        new MainMidlet(p.midlet, (byte) 0);
        assertFalse(SoundPlayer.isSoundEnabled());
        // The old game still shows settings, so fire there turns sound on again.
        p.press(-5);
        assertTrue(SoundPlayer.isSoundEnabled());
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
        Phone p = Phone.newGame().hold(-3, 3).press(53);
        assertEquals(5, playing(p));
        // Scene 3 is settings; fire turns sound off, and the rest starts a new game and repeats
        // the same search, which now plays nothing.
        p.game.switchScene((byte) 3);
        p.press(-5, -7, -5, -5).frames(10).press(-5).hold(-3, 3).press(53);
        assertEquals(-1, playing(p));
    }
}
