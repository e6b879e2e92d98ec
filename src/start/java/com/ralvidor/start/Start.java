package com.ralvidor.start;

import android.os.Looper;

import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.skipBo.SkipBoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start. Android itself is not here: Robolectric is the host. This does the host's
 * part only: it launches SkipBoActivity through its real lifecycle and makes the calls that the
 * native game makes into Java, printing what comes back.
 */
public class Start
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch
	{
		@Test
		public void run()
		{
			step("launch SkipBoActivity");
			ActivityController<SkipBoActivity> controller = Robolectric.buildActivity(SkipBoActivity.class).setup();
			SkipBoActivity activity = controller.get();

			step("100 ms later: DarkMatter, manifest and Enhance pre-initialized");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			System.out.println("DarkMatter activity: " + DarkMatter.getInstance().getActivity());
			System.out.println("PlayerPrefs ready, user id kept: " + PlayerPrefs.HasKey(DarkMatter.PREFSKEY_USERID));

			step("the game closes");
			controller.pause().stop().destroy();
		}

		private static void step(String name)
		{
			System.out.println();
			System.out.println("== " + name);
		}
	}
}
