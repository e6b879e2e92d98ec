/*
 * Launches SkipBoActivity, checks that it becomes the activity UserVoiceManager uses, then opens
 * feedback with a player id. It then reads the custom fields handed to the UserVoice launch: app
 * name and version, device model, OS release, language, country and the id.
 */
package com.ralvidor.uservoice;

import android.os.Build;

import com.ralvidor.skipBo.SkipBoActivity;
import com.uservoice.uservoicesdk.UserVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Feedback: set up at launch, opened by the native game with the player's id. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest
{
	@Test
	public void openUserVoiceSendsTheCustomFields()
	{
		// Set before the launch, so the device field can only come from this model.
		ShadowBuild.setModel("Test Phone");
		SkipBoActivity activity = Robolectric.buildActivity(SkipBoActivity.class).setup().get();
		assertSame(activity, UserVoiceManager.getInstance().mActivity);

		UserVoiceManager.getInstance().openUserVoice("v5-player-7");

		Map<String, String> fields = UserVoice.getLaunchedConfig().getCustomFields();
		assertEquals("skipbofree", fields.get("app_name"));
		assertEquals("Test Phone", fields.get("device"));
		assertEquals(Build.VERSION.RELEASE, fields.get("os_version"));
		// Robolectric's default locale is en-US, which gives these two values.
		assertEquals("en", fields.get("language"));
		assertEquals("US", fields.get("country"));
		assertEquals("1.0", fields.get("app_version"));
		assertEquals("v5-player-7", fields.get("V5_User_ID"));
	}
}
