/*
 * Concrete game core: it holds the shared GameData and builds the scene for each numeric state on
 * request. State 9 gets a GameScene, state 13 redirects to the last stored choice, and every other
 * state gets a StoryScene. Switching is synchronized with the core's scene-forwarding methods, so
 * no tick or render sees a half-switched scene. The constructor enters the chosen scene, applies a
 * 50 ms frame and canvas sleep, and then switches to scene 14.
 */
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends GameCore {
    private GameData data = new GameData();
    public static byte lastChoice = 0;

    public MainMidlet(MIDlet midlet, byte choice) {
        super(midlet, (short)26, (short)6);
        // Seventeen slots, so states 0 to 16 can be indexed.
        this.scenes = new Scene[17];
        this.switchScene(choice);
        this.frameDelay = 50;
        this.canvas.sleepMillis = 50;
        SoundPlayer.flashLights();
        this.switchScene((byte) 14);
    }

    public final synchronized void setChoice(byte choice) {
        lastChoice = choice;
        this.switchScene((byte) 12);
    }

    public final synchronized void switchScene(byte state) {
        // The old scene is dropped except in data phase 2, when it is kept in its slot.
        if (this.data.phase != 2) {
            this.scenes[this.state] = null;
        }

        this.state = state;
        // In data phase 3 no new scene is built. The scene already in the slot is re-entered,
        // which GameScene.enter handles as a resume.
        if (this.data.phase != 3) {
            switch(state) {
                case 0:
                    SoundPlayer.stopAll();
                    this.scenes[0] = new StoryScene(this, this.data);
                    break;
                case 1:
                    SoundPlayer.stopAll();
                    this.scenes[1] = new StoryScene(this, this.data);
                    break;
                case 3:
                    this.scenes[3] = new StoryScene(this, this.data);
                    break;
                case 4:
                    this.scenes[4] = new StoryScene(this, this.data);
                    break;
                case 5:
                    this.scenes[5] = new StoryScene(this, this.data);
                    break;
                case 6:
                    this.scenes[6] = new StoryScene(this, this.data);
                    break;
                case 7:
                default:
                    this.scenes[state] = new StoryScene(this, this.data);
                    break;
                case 8:
                    this.scenes[8] = new StoryScene(this, this.data);
                    break;
                case 9:
                    SoundPlayer.stopAll();
                    this.scenes[9] = new GameScene(this, this.data);
                    break;
                case 10:
                    this.scenes[10] = new StoryScene(this, this.data);
                    break;
                case 11:
                    this.scenes[11] = new StoryScene(this, this.data);
                    break;
                // State 13 builds no scene itself. It recurses into lastChoice, which does its own
                // enter, and then returns.
                case 13:
                    this.switchScene(lastChoice);
                    return;
            }
        }

        this.scenes[state].enter();
    }
}
