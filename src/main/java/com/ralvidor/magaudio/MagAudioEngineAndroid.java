/*
 * Keeps one process-wide engine reference that callers set and fetch; getInstance returns null
 * until setInstance runs. Constructing one routes the activity's volume buttons to the music
 * stream.
 */
package com.ralvidor.magaudio;

import android.app.Activity;
import android.media.AudioManager;

public class MagAudioEngineAndroid
{
	public static void setInstance(MagAudioEngineAndroid mag_audio_engine)
	{
		mInstance = mag_audio_engine;
	}

	public static MagAudioEngineAndroid getInstance()
	{
		return mInstance;
	}

	public MagAudioEngineAndroid(Activity activity)
	{
		// User presses volume buttons they should directly affect music volume.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private static MagAudioEngineAndroid mInstance = null;
}
