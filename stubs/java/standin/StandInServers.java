package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's servers, on this machine: one HTTP listener on loopback that the app
 * reaches as its HTTP proxy (the http.proxyHost and http.proxyPort settings, which the
 * networking code honours), so the app's server URLs stay as they are. Each request goes to the
 * stand-in registered for its host name.
 */
public class StandInServers
{
	private final HttpServer server;
	private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();

	private StandInServers() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				String host = exchange.getRequestURI().getHost();
				if (host == null)
				{
					host = exchange.getRequestHeaders().getFirst("Host");
				}
				HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
				if (handler == null)
				{
					send(exchange, 502, "{\"code\": 502, \"message\": \"unknown host " + host + "\"}");
				}
				else
				{
					handler.handle(exchange);
				}
			}
		});
		server.start();
	}

	/** Starts the listener and points the app at it. */
	public static StandInServers start() throws IOException
	{
		StandInServers servers = new StandInServers();
		System.setProperty("http.proxyHost", servers.server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(servers.server.getAddress().getPort()));
		return servers;
	}

	public void route(String host, HttpHandler handler)
	{
		hosts.put(host, handler);
	}

	public void stop()
	{
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public static void send(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
