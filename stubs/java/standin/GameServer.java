package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game server (host gameservice.example, path /v1/), registered on
 * StandInServers. It keeps installs, users, session tokens, Facebook links and each user's bank
 * and storage in memory, serves the manifest from the data file stubs/data/manifest.json (read on
 * every request) with the server time in the mcs-timestamp header, and checks every request's
 * mcs-key, mcs-timestamp and mcs-signature (HMAC-SHA256, lowercase hex, keyed by the secret the
 * manifest holds for the key). Errors are {"code": …, "message": …} with the server's codes.
 */
public class GameServer implements HttpHandler
{
	public static final String HOST = "gameservice.example";
	public static final String MANIFEST_FILE = "stubs/data/manifest.json";

	private static final Pattern PROFILE = Pattern.compile("/v1/users/([^/]+)/(bank|storage/([^/]+))");

	private static class User
	{
		final Map<String, Integer> bank = new HashMap<>();
		final Map<String, JsonElement> storage = new HashMap<>();
	}

	private static class Fail extends Exception
	{
		final int status;
		final JsonObject body = new JsonObject();

		Fail(int status, int code, String message)
		{
			super(message);
			this.status = status;
			body.addProperty("code", code);
			body.addProperty("message", message);
		}
	}

	private final Map<String, String> installs = new HashMap<>();      // install id -> user id
	private final Map<String, String> nonces = new HashMap<>();        // install id -> nonce
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();      // user token -> user id
	private final Map<String, String> facebook = new HashMap<>();      // Facebook token -> user id
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** "METHOD path?query" of every request received, in order. */
	public List<String> requests()
	{
		return requests;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(method + " " + path + (query == null ? "" : "?" + query));
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("mcs-timestamp", Long.toString(System.currentTimeMillis() / 1000));
		try
		{
			JsonObject manifest = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(MANIFEST_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
			boolean post = "POST".equals(method);
			JsonObject json = post ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
			String installId = exchange.getRequestHeaders().getFirst("mcs-install-id");
			boolean identify = post && "/v1/users/identify".equals(path);
			checkSignature(exchange, manifest, identify ? "{}" : post ? nonceOf(installId) + body : "");

			JsonObject answer;
			Matcher profile = PROFILE.matcher(path);
			if (identify)
			{
				answer = identify(exchange, installId);
			}
			else if (!installs.containsKey(installId))
			{
				throw new Fail(401, 40107, "Unknown install id " + installId);
			}
			else if ("GET".equals(method) && "/v1/manifest".equals(path))
			{
				answer = manifest;
			}
			else if (post && "/v1/users/login/facebook".equals(path))
			{
				answer = loginFacebook(installId, json);
			}
			else if (post && "/v1/users/logout".equals(path))
			{
				sessionUser(json);
				sessions.remove(json.get("user_token").getAsString());
				installs.remove(installId);
				nonces.remove(installId);
				answer = new JsonObject();
				answer.addProperty("success", true);
			}
			else if (profile.matches() && users.containsKey(profile.group(1)))
			{
				answer = profile(users.get(profile.group(1)), profile.group(1), profile.group(3), post ? json : null);
			}
			else
			{
				throw new Fail(404, 40001, "No " + method + " " + path);
			}
			StandInServers.send(exchange, 200, answer.toString());
		}
		catch (Fail fail)
		{
			StandInServers.send(exchange, fail.status, fail.body.toString());
		}
		catch (RuntimeException e)
		{
			StandInServers.send(exchange, 400, new Fail(400, 40002, "Invalid input: " + e).body.toString());
		}
	}

	private String nonceOf(String installId)
	{
		String nonce = installId == null ? null : nonces.get(installId);
		return nonce == null ? "" : nonce;
	}

	/**
	 * The client signs the timestamp, then for a POST the nonce and the JSON body; identify is
	 * unauthenticated and signs the timestamp and "{}".
	 */
	private void checkSignature(HttpExchange exchange, JsonObject manifest, String signed) throws Fail
	{
		String key = exchange.getRequestHeaders().getFirst("mcs-key");
		String secret = null;
		for (Map.Entry<String, JsonElement> config : manifest.getAsJsonObject("gameService").getAsJsonObject("configurations").entrySet())
		{
			if (config.getValue().getAsJsonObject().get("key").getAsString().equals(key))
			{
				secret = config.getValue().getAsJsonObject().get("secret").getAsString();
			}
		}
		if (secret == null)
		{
			throw new Fail(401, 40101, "Invalid mcs-key " + key);
		}
		String timestamp = exchange.getRequestHeaders().getFirst("mcs-timestamp");
		if (timestamp == null || !timestamp.matches("\\d+") || Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) > 300)
		{
			throw new Fail(401, 40108, "Invalid mcs-timestamp " + timestamp);
		}
		if (!hmac(secret, timestamp + signed).equals(exchange.getRequestHeaders().getFirst("mcs-signature")))
		{
			throw new Fail(401, 40104, "Invalid mcs-signature");
		}
	}

	private static String hmac(String secret, String payload)
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(payload.getBytes(StandardCharsets.US_ASCII)))
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A known install keeps its user; anything else becomes a new install with a new user. */
	private JsonObject identify(HttpExchange exchange, String installId)
	{
		if (!installs.containsKey(installId))
		{
			installId = UUID.randomUUID().toString();
			String userId = UUID.randomUUID().toString();
			users.put(userId, new User());
			installs.put(installId, userId);
		}
		String nonce = UUID.randomUUID().toString();
		nonces.put(installId, nonce);
		exchange.getResponseHeaders().set("mcs-nonce", nonce);
		exchange.getResponseHeaders().set("mcs-install-id", installId);
		return session(installs.get(installId));
	}

	private JsonObject session(String userId)
	{
		String token = UUID.randomUUID().toString();
		sessions.put(token, userId);
		JsonObject answer = new JsonObject();
		answer.addProperty("user_id", userId);
		answer.addProperty("user_token", token);
		return answer;
	}

	/**
	 * Links the token to the caller's user. A token linked to another user is a merge conflict,
	 * unless force_overwrite asks to link it to the given user_id instead.
	 */
	private JsonObject loginFacebook(String installId, JsonObject json) throws Fail
	{
		String token = json.has("token") ? json.get("token").getAsString() : "";
		String caller = json.has("user_id") ? json.get("user_id").getAsString() : installs.get(installId);
		if (token.isEmpty())
		{
			throw new Fail(401, 40105, "Invalid Facebook token");
		}
		if (!users.containsKey(caller))
		{
			throw new Fail(401, 40106, "Unknown user " + caller);
		}
		String linked = facebook.get(token);
		boolean overwrite = json.has("force_overwrite") && json.get("force_overwrite").getAsBoolean();
		if (linked != null && !linked.equals(caller) && !overwrite)
		{
			Fail conflict = new Fail(409, 40901, "The Facebook account is linked to another user");
			conflict.body.addProperty("user_id", caller);
			conflict.body.addProperty("connected_user_id", linked);
			throw conflict;
		}
		facebook.put(token, caller);
		installs.put(installId, caller);
		return session(caller);
	}

	private String sessionUser(JsonObject json) throws Fail
	{
		String userId = json.has("user_token") ? sessions.get(json.get("user_token").getAsString()) : null;
		if (userId == null)
		{
			throw new Fail(401, 40103, "Invalid user session token");
		}
		return userId;
	}

	/** GET reads, POST saves (with the user's own session token) and answers the saved value. */
	private JsonObject profile(User user, String userId, String storageKey, JsonObject save) throws Fail
	{
		if (save != null && !userId.equals(sessionUser(save)))
		{
			throw new Fail(403, 40501, "Access prohibited to user " + userId);
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		if (storageKey == null)
		{
			if (save != null)
			{
				for (Map.Entry<String, JsonElement> change : save.getAsJsonObject("changes").entrySet())
				{
					user.bank.put(change.getKey(), change.getValue().getAsInt());
				}
			}
			JsonObject bank = new JsonObject();
			for (Map.Entry<String, Integer> entry : user.bank.entrySet())
			{
				bank.addProperty(entry.getKey(), entry.getValue());
			}
			answer.add("bank", bank);
		}
		else
		{
			if (save != null)
			{
				user.storage.put(storageKey, save.get("storage_data"));
			}
			answer.add("storage_data", user.storage.getOrDefault(storageKey, JsonNull.INSTANCE));
		}
		return answer;
	}
}
