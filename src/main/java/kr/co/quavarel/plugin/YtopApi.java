package kr.co.quavarel.plugin;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.co.quavarel.plugin.binary.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class YtopApi
{
	public static final String TAG = "YtopApi";
	/**
	 * Shared failure slot for one check; only `isBonusEnabled` clears it, and each step below
	 * stops early or keeps quiet once it is set.
	 */
	private static Exception err;
	private static String resMsg;

	public static boolean bDebugMode = false;

	private static JSONObject decodeJson(String a_jsonText)
	{
		JSONObject l_json = null;

		// With an earlier failure recorded, parsing is skipped and `null` returned so the first
		// error is not buried.
		if (err != null)
			return l_json;

		try
		{
			l_json = new JSONObject(a_jsonText);
		}
		catch (Exception e)
		{
			YLog.e(TAG, e.toString());
			err = e;
		}

		return l_json;
	}

	public static String getBonus(String appKeyStr, String bonusCode)
	{
		String l_res = "";

		JSONObject l_appKey = decodeJson(appKeyStr);
		if (err != null)
			return l_res;

		try
		{
			if (l_appKey == null)
			{
				err = new Exception("Request data is nothing");
				YLog.e(TAG, "Request data is nothing");
				return l_res;
			}

			if (bonusCode == null || bonusCode.isEmpty())
			{
				YLog.d(TAG, "Bonus Code is nothing...");
				err = new Exception("Bonus Code is nothing...");
				return l_res;
			}

			URI l_uri = new URI("https://" + l_appKey.get("host") + l_appKey.getString("url") + "/" + bonusCode);
			URIBuilder l_uriBuilder = new URIBuilder(l_uri);

			// add access token as parameter
			l_uriBuilder.addParameter("_a", l_appKey.getString("access_token"));
			l_uri = new URI(l_uriBuilder.toString());

			// The `method` value only feeds the signature; the request below is always sent as
			// PUT.
			String l_signedURL = getURL(l_appKey.getString("method"), l_uri, l_appKey.getString("secret_token"));

			HttpClient l_hc = new DefaultHttpClient();
			HttpPut l_request = new HttpPut(new URI(l_signedURL));
			HttpResponse l_response = l_hc.execute(l_request);

			// The body is returned whatever the HTTP status, leaving the verdict to the JSON it
			// contains.
			l_res = EntityUtils.toString(l_response.getEntity());
		}
		catch (Exception exception)
		{
			YLog.e(TAG, exception.toString());
			err = exception;
		}

		return l_res;
	}

	public static String getErr()
	{
		return (err == null) ? "" : err.toString();
	}

	public static String getResMsg()
	{
		return (resMsg == null) ? "" : resMsg;
	}

	private static String getURL(String httpMethod, URI baseURL, String authSecret)
	{
		URIBuilder l_uriBuilder = new URIBuilder(baseURL);

		try
		{
			final String l_sign_algorithm = "HmacSHA256";

			SimpleDateFormat l_sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			l_sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
			// `_t` is the current time in the Asia/Seoul zone as 14 digits, formatted as
			// `yyyyMMddHHmmss`.
			l_uriBuilder.addParameter("_t", l_sdf.format(new Date()));

			// The query pairs come back in URL order (`_a`, then `_t`) and are joined as
			// `name=value&` without re-encoding.
			List<NameValuePair> l_params = l_uriBuilder.getQueryParams();
			StringBuilder l_param = new StringBuilder(256);
			for (NameValuePair p : l_params)
			{
				l_param.append(p.getName()).append('=').append(p.getValue()).append('&');
			}
			// `_t` was just added, so there is always at least one pair and a trailing `&` to
			// remove.
			l_param.deleteCharAt(l_param.lastIndexOf("&"));

			// Signed text is `METHOD\nhost\nrawPath\nquery`, e.g.
			// `PUT\nh\n/v1/bonus/ABC\n_a=...&_t=...`.
			StringBuilder signBase = new StringBuilder(256);
			signBase.append(httpMethod.toUpperCase()).append('\n');
			signBase.append(baseURL.getHost()).append('\n');
			signBase.append(baseURL.getRawPath()).append('\n');
			signBase.append(l_param);

			Mac l_mac = Mac.getInstance(l_sign_algorithm);
			l_mac.init(new SecretKeySpec(authSecret.getBytes("UTF-8"), l_sign_algorithm));

			byte[] l_signBytes = l_mac.doFinal(signBase.toString().getBytes("UTF-8"));
			// The URL-safe encoding lets the signature sit in the query as `_s`.
			String l_sign = Base64.encodeBase64URLSafeString(l_signBytes);
			l_uriBuilder.addParameter("_s", l_sign);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			YLog.e(TAG, e.toString());
			err = e;
		}

		// After a failure, the URL holds whatever parameters were added before it, and `err`
		// records the cause.
		return l_uriBuilder.toString();
	}

	public static boolean isBonusEnabled(String appKeyStr, String bonusCode)
	{
		boolean l_res = false;

		// Clearing both statics here starts each check fresh, so `getErr` and `getResMsg` reflect
		// only this call.
		resMsg = "";
		err = null;

		String l_strRes = getBonus(appKeyStr, bonusCode);
		JSONObject l_res_json = decodeJson(l_strRes);

		try
		{
			resMsg = l_strRes;
			// A null decode result throws here; err keeps the earlier error. false is returned in
			// every failure case.
			if ((!l_res_json.isNull("result")) && (l_res_json.getString("result").equals("success")))
			{
				l_res = true;
			}
			else
			{
				// On any non-success result, the server's `message` replaces the raw body as the
				// text `getResMsg` returns.
				resMsg = l_res_json.getString("message");
			}
		}
		catch (Exception e)
		{
			// A failure recorded during the request is kept in preference to the later parse
			// exception.
			if (err == null)
				err = e;
			YLog.e(TAG, e.toString());
		}

		return l_res;
	}

	public static void setDebugMode(boolean ytopDebugMode)
	{
		bDebugMode = ytopDebugMode;
	}
}
