package net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form POST requests over HTTP.
 */
public final class HttpHelper
{
	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

	private HttpHelper()
	{
	}

	/**
	 * Posts the fields (may be null) URL-encoded and returns the open connection.
	 */
	static HttpURLConnection post(String url, Map<String, String> fields) throws IOException
	{
		StringBuilder body = new StringBuilder();
		if (fields != null)
			for (Map.Entry<String, String> e : fields.entrySet())
			{
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(30000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		byte[] data = body.toString().getBytes("UTF-8");
		con.setFixedLengthStreamingMode(data.length);
		try (OutputStream out = con.getOutputStream())
		{
			out.write(data);
		}
		return con;
	}

	/**
	 * Posts the fields and returns the response body as text (in the charset the server names,
	 * UTF-8 otherwise), or null on any failure.
	 */
	public static String fetchText(String url, Map<String, String> fields)
	{
		HttpURLConnection con = null;
		try
		{
			con = post(url, fields);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			String charset = "UTF-8";
			String type = con.getContentType();
			if (type != null && type.toLowerCase().contains("charset="))
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = con.getInputStream())
			{
				copy(in, buf);
			}
			return buf.toString(charset);
		} catch (IOException e)
		{
			Log.e("test", "fetchText " + url, e);
			return null;
		} finally
		{
			if (con != null) con.disconnect();
		}
	}

	/**
	 * Posts the fields and saves the response in dir (made when missing) under the file name that
	 * its Content-Disposition header gives. Returns that file, or null when the request fails or
	 * names no file.
	 */
	public static File downloadFile(String url, Map<String, String> fields, String dir)
	{
		HttpURLConnection con = null;
		File file = null;
		try
		{
			con = post(url, fields);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			String disposition = con.getHeaderField("Content-Disposition");
			if (disposition == null) return null;
			Matcher m = FILENAME.matcher(disposition);
			if (!m.find()) return null;
			String name = new File(m.group(1).trim()).getName();
			File folder = new File(dir);
			folder.mkdirs();
			file = new File(folder, name);
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				copy(in, out);
			}
			return file;
		} catch (IOException e)
		{
			Log.e("test", "downloadFile " + url, e);
			if (file != null) file.delete();
			return null;
		} finally
		{
			if (con != null) con.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
