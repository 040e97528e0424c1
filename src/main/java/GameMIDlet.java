/*
 * Entry point that starts one MainMidlet on the first startApp call; pausing and destroying do
 * nothing.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
   private boolean started;

   protected final void startApp() throws MIDletStateChangeException {
      // The started flag keeps a resumed MIDlet from starting a second MainMidlet.
      if (!this.started) {
         (new MainMidlet(this, (byte)0)).start();
         this.started = true;
      }
   }

   protected final void pauseApp() {
   }

   protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
   }
}
