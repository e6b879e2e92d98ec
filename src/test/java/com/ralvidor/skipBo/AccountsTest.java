/*
 * Drives DarkMatter account flows against the GameServer the fixture routes. Each test first signs
 * in through sync with an empty install id, user id and token, which starts a guest. Facebook
 * login, logout, conflict resolution and profile reads return jdeferred promises that await and
 * failure block on. The assertions then read the singletons' state and the server's request log.
 * The usertype tests change the usertype lists locally and through a manifest saved in
 * PlayerPrefs, checking which changes the manifest allows and how server usertypes combine with
 * the dynamic ones.
 */
package com.ralvidor.skipBo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvidor.darkmatter.DarkMatter;
import com.ralvidor.darkmatter.DarkMatterError;
import com.ralvidor.darkmatter.DarkMatterErrorCode;
import com.ralvidor.darkmatter.PlayerPrefs;
import com.ralvidor.darkmatter.gameservice.GameService;
import com.ralvidor.darkmatter.gameservice.GameServiceErrorCode;
import com.ralvidor.darkmatter.gameservice.GameServiceLoginStatus;
import com.ralvidor.darkmatter.gameservice.IUsertypes;
import com.ralvidor.darkmatter.gameservice.UsertypeMethod;
import com.ralvidor.darkmatter.gameservice.Usertypes;
import com.ralvidor.darkmatter.gameservice.manifest;
import com.ralvidor.darkmatter.userservice.ItemType;
import com.ralvidor.darkmatter.userservice.UserServiceProfile;
import com.ralvidor.darkmatter.userservice.UserServiceProfileManager;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceDataModel;
import com.ralvidor.darkmatter.userservice.datatypes.UserServiceItemStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends GameServerFixture
{
	@Test
	public void facebookLoginLinksTheTokenToTheGuestAndNeedsAToken()
	{
		sync(activity, "", "", "");
		GameService gs = GameService.getInstance();
		String guest = DarkMatter.getInstance().getUserID();
		// A null token is refused with the invalid-token code. The guest id is read first so the
		// later successful login can be shown to keep it.
		DarkMatterError noToken = failure(gs.loginFacebook(null, false, null));
		assertEquals(GameServiceErrorCode.LOGIN_FACEBOOK_INVALID_TOKEN.getCode(), noToken.code);

		await(gs.loginFacebook("fb-token", false, null));
		assertEquals(GameServiceLoginStatus.Facebook, gs.getLoginStatus());
		// The Facebook token is linked to the existing guest, so the user id does not change.
		assertEquals(guest, DarkMatter.getInstance().getUserID());
		assertTrue(server.requests().contains("POST /v1/users/login/facebook"));
	}

	@Test
	public void logoutStartsANewGuestAndBothProfilesStayOnTheServer()
	{
		sync(activity, "", "", "");
		String first = DarkMatter.getInstance().getUserID();
		String install = GameService.getInstance().getInstallId();
		UserServiceProfile profile = UserServiceProfileManager.getInstance().getLocalUserData();
		profile.setBankValue("coins", 7);
		JsonObject progress = new JsonObject();
		progress.addProperty("level", 3);
		profile.setStorage("progress", progress);
		// The bank and progress saved here are what the first profile shows when it is read back
		// after logout.
		await(profile.saveUserProfile(Arrays.asList("bank", "progress"), false));

		// Logout starts a new guest with both a new user id and a new install id, and the new
		// guest's bank is posted under its own id.
		await(GameService.getInstance().logout());
		String second = DarkMatter.getInstance().getUserID();
		assertEquals(GameServiceLoginStatus.Guest, GameService.getInstance().getLoginStatus());
		assertNotEquals(first, second);
		assertNotEquals(install, GameService.getInstance().getInstallId());
		assertTrue(server.requests().contains("POST /v1/users/" + second + "/bank"));

		UserServiceProfileManager profiles = UserServiceProfileManager.getInstance();
		// Both profiles are read after logout. The first keeps 7 coins and level 3, while the new
		// guest has 100 coins, not the first's 7.
		Map<String, UserServiceProfile> both = await(profiles.getUserData(Arrays.asList(first, second), true, false, "onLoad"));
		assertEquals(7, both.get(first).getBankValue("coins"));
		assertEquals(3, both.get(first).getStorageValue("progress").get("level").getAsInt());
		assertEquals(100, both.get(second).getBankValue("coins"));
		// A read of the single id returns a profile equal to the one in the map.
		assertEquals(both.get(first), await(profiles.getUserData(first, true, "onLoad")));
	}

	@Test
	public void readingAStorageConfigKeepsTheValueLastGivenIt()
	{
		sync(activity, "", "", "");
		// The local profile's progress value and the data model's storage config must hold the
		// same JSON.
		JsonObject progress = UserServiceProfileManager.getInstance().getLocalUserData().getStorage("progress").getValue();
		UserServiceItemStorage config = (UserServiceItemStorage) UserServiceDataModel.getInstance().getItemConfig(ItemType.storage_data, "progress");
		assertEquals(progress, config.getValue());
	}

	@Test
	public void tokenOfAnotherAccountIsAMergeConflictThatResolveOverwrites()
	{
		sync(activity, "", "", "");
		GameService gs = GameService.getInstance();
		String connected = DarkMatter.getInstance().getUserID();
		// This login links fb-token to the first guest. After logout, a second guest offers the
		// same token, which now belongs to the other account.
		await(gs.loginFacebook("fb-token", false, null));
		await(gs.logout());
		String guest = DarkMatter.getInstance().getUserID();

		// The rejection names both profiles in its data, and by then the connected user's progress
		// has been fetched from the server.
		DarkMatterError conflict = failure(gs.loginFacebook("fb-token", false, null));
		assertEquals(DarkMatterErrorCode.AccountMergeConflict.getCode(), conflict.code);
		assertEquals(guest, conflict.data.get("profile_guest").getAsString());
		assertEquals(connected, conflict.data.get("profile_connected_user").getAsString());
		assertTrue(server.requests().contains("GET /v1/users/" + connected + "/storage/progress"));

		// Resolving with the guest id keeps the guest as the current user and sets the login
		// status to Facebook.
		await(gs.resolveConflictFacebook(guest));
		assertEquals(GameServiceLoginStatus.Facebook, gs.getLoginStatus());
		assertEquals(guest, DarkMatter.getInstance().getUserID());
	}

	@Test
	public void manifestUsertypesGoWithTheManifestRequestAndChangeOnlyWhereAllowed() throws Exception
	{
		sync(activity, "", "", "");
		IUsertypes usertypes = Usertypes.getInstance();
		// Both local changes are accepted while the loaded manifest allows overrides.
		assertTrue(usertypes.addUserType("beta"));
		assertTrue(usertypes.removeUserType("qa"));
		await(manifest.getInstance().checkForUpdate());
		List<String> requests = server.requests();
		// The last request is the manifest check, which carries the added type as usertypes[]=beta
		// with method=Override. After the check, the dynamic list is ["qa"]: beta is not in it and
		// qa is.
		assertEquals("GET /v1/manifest?version=1.0&usertypes[]=beta&method=Override", requests.get(requests.size() - 1));
		assertEquals(Arrays.asList("qa"), usertypes.getUserTypesDynamic());

		// The served manifest file is copied with qa.usertypes.allowOverride set to false and
		// saved in PlayerPrefs. preInitialize reloads it, and updateValuesFromManifest applies it
		// to the usertypes.
		JsonObject locked = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(GameServer.MANIFEST_FILE)), "UTF-8")).getAsJsonObject();
		locked.getAsJsonObject("qa").getAsJsonObject("usertypes").addProperty("allowOverride", false);
		PlayerPrefs.SetString("Ralvidor.Libraries.DarkMatter.Manifest.Data", locked.toString());
		manifest.getInstance().preInitialize();
		usertypes.updateValuesFromManifest(manifest.getInstance());
		// With overrides disallowed, both changes are refused and the list stays ["qa"].
		assertFalse(usertypes.addUserType("beta"));
		assertFalse(usertypes.removeUserType("qa"));
		assertEquals(Arrays.asList("qa"), usertypes.getUserTypesDynamic());
	}

	@Test
	public void serverUsertypesOverrideTheDynamicOnesUnlessAdditive()
	{
		sync(activity, "", "", "");
		IUsertypes usertypes = Usertypes.getInstance();
		// Under the current method the server types replace the dynamic ones. Switching to
		// Additive returns true and appends the dynamic qa after vip.
		usertypes.setServerUserTypes(Arrays.asList("vip"));
		assertEquals(Arrays.asList("vip"), usertypes.getUserTypesAll());
		assertTrue(usertypes.setUserTypeMethod(UsertypeMethod.Additive));
		assertEquals(Arrays.asList("vip", "qa"), usertypes.getUserTypesAll());
	}
}
