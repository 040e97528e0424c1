/**
 * Callbacks a screen implements: enter, exit, update, key press and release, and drawing.
 */
public interface Scene
{
	public abstract void enter();

	public abstract void exit();

	public abstract void update();

	public abstract void keyReleased(int key);

	public abstract void keyPressed(int key);

	public abstract void render(Painter g);
}
