// Stand-in for the bonus server, which can't be had here. It serves HTTPS with the key of the key
// store that javax.net.ssl.keyStore names, and answers a PUT to {url}/{code} signed as
// YtopApi.getURL signs it, at Korean time. Start: BonusServer port secretToken accessToken code...
package bonusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class BonusServer
{
	public static void main(String[] a_args) throws Exception
	{
		HttpsServer l_server = start(Integer.parseInt(a_args[0]), a_args[1], a_args[2], Arrays.asList(a_args).subList(3, a_args.length));
		System.out.println("Bonus server stand-in on https://localhost:" + l_server.getAddress().getPort());
	}

	/** Port 0 takes a free one; the server's address tells which. */
	public static HttpsServer start(int a_port, String a_secret, String a_access, List<String> a_codes) throws Exception
	{
		HttpsServer l_server = HttpsServer.create(new InetSocketAddress("localhost", a_port), 0);
		l_server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		l_server.createContext("/", a_exchange -> {
			String l_answer;
			try
			{
				l_answer = answer(a_exchange, a_secret, a_access, a_codes);
			}
			catch (Exception e)
			{
				l_answer = fail(e.toString().replace('"', '\''));
			}
			byte[] l_body = l_answer.getBytes("UTF-8");
			a_exchange.sendResponseHeaders(200, l_body.length);
			a_exchange.getResponseBody().write(l_body);
			a_exchange.close();
		});
		l_server.start();
		return l_server;
	}

	private static String fail(String a_message)
	{
		return "{\"result\":\"fail\",\"message\":\"" + a_message + "\"}";
	}

	private static String answer(HttpExchange a_exchange, String a_secret, String a_access, List<String> a_codes) throws Exception
	{
		String l_path = a_exchange.getRequestURI().getRawPath();
		String l_access = null, l_sign = null, l_time = null;
		StringBuilder l_params = new StringBuilder();
		for (String l_pair : String.valueOf(a_exchange.getRequestURI().getRawQuery()).split("&"))
		{
			String[] l_nameValue = l_pair.split("=", 2);
			String l_value = l_nameValue.length > 1 ? URLDecoder.decode(l_nameValue[1], "UTF-8") : "";
			if (l_nameValue[0].equals("_s"))
				l_sign = l_value;
			else
				l_params.append(l_params.length() > 0 ? "&" : "").append(URLDecoder.decode(l_nameValue[0], "UTF-8")).append('=').append(l_value);
			if (l_nameValue[0].equals("_a"))
				l_access = l_value;
			if (l_nameValue[0].equals("_t"))
				l_time = l_value;
		}
		String l_signBase = a_exchange.getRequestMethod().toUpperCase() + "\n"
				+ a_exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + "\n" + l_path + "\n" + l_params;
		Mac l_mac = Mac.getInstance("HmacSHA256");
		l_mac.init(new SecretKeySpec(a_secret.getBytes("UTF-8"), "HmacSHA256"));
		String l_expected = Base64.getUrlEncoder().withoutPadding().encodeToString(l_mac.doFinal(l_signBase.getBytes("UTF-8")));

		if (!a_access.equals(l_access))
			return fail("bad access token");
		if (!l_expected.equals(l_sign))
			return fail("bad signature");
		SimpleDateFormat l_kst = new SimpleDateFormat("yyyyMMddHHmmss");
		l_kst.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		if (Math.abs(l_kst.parse(l_time).getTime() - System.currentTimeMillis()) > 300000)
			return fail("stale time");
		if (!a_codes.contains(URLDecoder.decode(l_path.substring(l_path.lastIndexOf('/') + 1), "UTF-8")))
			return fail("unknown bonus code");
		return "{\"result\":\"success\"}";
	}
}
