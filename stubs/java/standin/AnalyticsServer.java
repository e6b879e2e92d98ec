package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics server (the manifest's analytics.analyticsurl), registered on
 * StandInServers for its host. It takes the event batches the app posts (JSON: the game token, a
 * user section and the events without the user fields), keeps and prints them, and answers a
 * batch with a first-launch ("fl") event from a user without a ralvidor id ("mid") with a new
 * "ralvidor_id".
 */
public class AnalyticsServer implements HttpHandler
{
	public static final String HOST = "analytics.example";
	public static final String PATH = "/v2/events.php";

	private final List<JsonObject> batches = new CopyOnWriteArrayList<>();
	private final List<String> ralvidorIds = new CopyOnWriteArrayList<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath()))
		{
			StandInServers.send(exchange, 404, "{\"code\": 404, \"message\": \"not found\"}");
			return;
		}
		JsonObject batch = null;
		try
		{
			JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			if (body.isJsonObject() && body.getAsJsonObject().has("events") && body.getAsJsonObject().get("events").isJsonArray())
			{
				batch = body.getAsJsonObject();
			}
		}
		catch (RuntimeException e)
		{
			// not JSON: answered below as not a batch
		}
		if (batch == null)
		{
			StandInServers.send(exchange, 400, "{\"code\": 400, \"message\": \"not an event batch\"}");
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "ok");
		JsonObject user = batch.has("user") && batch.get("user").isJsonObject() ? batch.getAsJsonObject("user") : new JsonObject();
		JsonElement mid = user.get("mid");
		if (names(batch).contains("fl") && (mid == null || mid.isJsonNull() || mid.getAsString().isEmpty()))
		{
			String id = UUID.randomUUID().toString();
			ralvidorIds.add(id);
			answer.addProperty("ralvidor_id", id);
		}
		batches.add(batch);
		System.out.println("[analytics server] events " + names(batch) + (answer.has("ralvidor_id") ? ", new ralvidor_id " + answer.get("ralvidor_id").getAsString() : ""));
		StandInServers.send(exchange, 200, answer.toString());
	}

	private static List<String> names(JsonObject batch)
	{
		List<String> names = new ArrayList<>();
		for (JsonElement event : batch.getAsJsonArray("events"))
		{
			names.add(event.getAsJsonObject().has("n") ? event.getAsJsonObject().get("n").getAsString() : null);
		}
		return names;
	}

	/** The batches taken, in the order they came. */
	public List<JsonObject> getBatches()
	{
		return batches;
	}

	/** The events taken, over all batches, each as the batch carried it (without the user fields). */
	public List<JsonObject> getEvents()
	{
		List<JsonObject> events = new ArrayList<>();
		for (JsonObject batch : batches)
		{
			for (JsonElement event : batch.getAsJsonArray("events"))
			{
				events.add(event.getAsJsonObject());
			}
		}
		return events;
	}

	/** The names of the events taken, in order. */
	public List<String> getEventNames()
	{
		List<String> names = new ArrayList<>();
		for (JsonObject batch : batches)
		{
			names.addAll(names(batch));
		}
		return names;
	}

	/** The ralvidor ids this server has handed out. */
	public List<String> getRalvidorIds()
	{
		return ralvidorIds;
	}
}
