/*
 * With no key pressed the program shows state 14 for 42 frames, then 15 for 42, then 11; fire
 * reaches the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logosThenTitleThenMenu() throws Exception {
        Phone p = Phone.start();
        assertEquals(14, p.game.state);
        p.frames(42);
        assertEquals(15, p.game.state);
        p.frames(42);
        assertEquals(11, p.game.state);
        p.press(-5);
        assertEquals(1, p.game.state);
    }
}
