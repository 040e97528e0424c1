package com.nokia.mid.sound;

/**
 * Device stand-in for the Nokia sound API's Sound: there is no phone speaker here, so a sound is
 * taken and played without a noise.
 */
public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setSoundListener(SoundListener listener) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
