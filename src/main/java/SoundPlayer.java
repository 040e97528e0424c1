/*
 * Plays one sound clip at a time from a packed resource, loading clips on first use into a static
 * array sized by the constructor. It also keeps the sound and vibration switches in the
 * "GameEffect" record store, with record 1 for sound and record 2 for vibration, and wraps device
 * vibration and lights. All state is static, so the constructor must run before any play call: it
 * allocates the array, reads or creates the settings, and stores the instance that each loaded
 * clip uses as its listener. The listener restarts the current looping clip when it reports state
 * 1.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;

public final class SoundPlayer implements SoundListener
{
	protected SoundPlayer(short mnSound)
	{
		mSndObjs = new Sound[mnSound];
		loadSettings();
		sp = this;
	}

	private static synchronized void loadSound(int i)
	{
		try
		{
			// The resource holds a count, then count+1 offsets, then clip data; skipBytes runs
			// from the end of the table, so offsets are relative to it. Example: offsets
			// {0,100,250} make clip 1 the 150 bytes starting 100 bytes past the table.
			DataInputStream dis = RecordStores.openResourceStream("/sound.dat");
			int[] offsets = new int[dis.readInt() + 1];
			for(int j = 0; j < offsets.length; j++)
				offsets[j] = dis.readInt();

			byte[] buf = new byte[offsets[i + 1] - offsets[i]];
			dis.skipBytes(offsets[i]);
			dis.readFully(buf);
			// Any exception leaves this slot null, and playSound then swallows the failure from
			// play.
			mSndObjs[i] = new Sound(buf,1);

			mSndObjs[i].init(buf,1);
			mSndObjs[i].setSoundListener(sp);
			dis.close();
		} catch(Exception e) {}
	}
	
	public static final synchronized void playSound(int index,boolean loop)
	{
		if(!mbEnable)
			return;
		try
		{
			// Asking again for the looping clip that is already current does nothing; a one-shot
			// request always restarts.
			if(mCurIndex != index || !loop)
			{
				// Only one clip plays at a time, so the current one is stopped first.
				if(mCurIndex != -1)
					stopSound(mCurIndex);
				if(mSndObjs[index] == null)
					loadSound(index);
				mbLooping = loop;
				// 0 repeats forever, 1 plays once
				if(loop)
					mSndObjs[index].play(0);
				else
					mSndObjs[index].play(1);
				mCurIndex = index;
			}
		} catch(Exception e) {}
	}

	public static final synchronized void stopSound(int index)
	{
		if(index == -1)
			return;
		if(mCurIndex == index && mSndObjs[index] != null)
		{
			boolean loop = mbLooping;
			mbLooping = false;
			mSndObjs[index].stop();
			// Looping clips leave the cache once stopped, so the next play reloads them; one-shot
			// clips stay cached.
			if(loop)
				mSndObjs[index] = null;
			mCurIndex = -1;
		}
	}

	public static final synchronized void stopAll()
	{
		// stopSound acts only on the current index, so this stops at most one clip.
		for(int i = 0; i < mSndObjs.length; i++)
			stopSound(i);

	}

	public static final void vibrate()
	{
		if(!mVbEnable)
			return;
		try
		{
			DeviceControl.startVibra(100, 200L);
		} catch(Exception e) {}
	}

	public static final void flashLights()
	{
		if(mFlEnable)
			DeviceControl.setLights(0, 100);
	}

	/**
	 * Reading through the setters also writes each value back and applies it.
	 */
	private static void loadSettings()
	{
		if(RecordStores.recordStoreExists("GameEffect"))
		{
			byte b[] = RecordStores.readRecord("GameEffect", 1);
			byte b2[] = RecordStores.readRecord("GameEffect", 2);
            
			setSoundEnabled(b[0] != 0);  
			setVibraEnabled(b2[0] != 0);
		} else
		{
			// The first run stores the defaults, sound on and vibration off, matching the field
			// initial values.
			RecordStores.createRecordStore("GameEffect");
			byte[] buf = new byte[1];
			buf[0] = 1;
			RecordStores.appendRecord("GameEffect", buf);
			buf = new byte[1];
			buf[0] = 0;
			RecordStores.appendRecord("GameEffect", buf);
		}
	}

	public static final boolean isSoundEnabled()
	{
		return mbEnable;
	}

	public static final void setSoundEnabled(boolean enable)
	{
		byte[] buf = new byte[1];        
		buf[0] = (byte)(enable?1:0);        		
		RecordStores.writeRecord("GameEffect", 1, buf);             	
		mbEnable = enable;
		// Turning sound off stops the current clip; stopSound ignores -1.
		if(!enable)
			stopSound(mCurIndex);
	}

	public static final void setVibraEnabled(boolean enable)
	{
		byte[] buf = new byte[1];
		
		buf[0] = (byte)(enable?1:0);

		RecordStores.writeRecord("GameEffect", 2, buf);
		
	    mVbEnable = enable;
	}

	public final synchronized void soundStateChanged(Sound sound, int state)
	{
		// restart the looping sound once it has stopped
		if(mbLooping && (state == 1) && (mCurIndex != -1))
		{  if(mSndObjs[mCurIndex] == null)
  	         return;
	       if(sound == null)
	          return;		
		   // Only the current clip restarts; a late callback from any other clip is ignored.
		   if(sound.equals(mSndObjs[mCurIndex]))
			   sound.play(0);       
		}
	}

	private static boolean mbEnable = true;
	private static boolean mVbEnable = false;
	private static boolean mFlEnable = false;
	/**
	 * Cache indexed by clip number, null until loaded or after a looping clip stops.
	 */
	private static Sound[] mSndObjs;
	/**
	 * -1 when nothing is playing.
	 */
	private static int mCurIndex = -1;
	private static SoundPlayer sp;
	private static boolean mbLooping;
	
}
