/*
 * Makes GET requests to a given address on a fresh background thread and reports the result
 * through an HttpResponseHandler. get does the blocking work and turns every failure, including
 * any status other than 200, into an IOException. SendRequest_App therefore needs only one catch
 * to choose between onFailure and onSuccess.
 */
package cn.meltazo.w100.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests to the update server, made off the calling thread.
 */
public class HttpUtil
{
	private static final int TIMEOUT = 10000;

	/**
	 * Sends a GET to address on a new thread. A 200 answer's body goes to handler.onSuccess; a
	 * connection or read error, or any other status, goes to handler.onFailure.
	 */
	public static void SendRequest_App(final String address, final HttpResponseHandler handler)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result;
				try
				{
					result = get(address);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					handler.onFailure();
					return;
				}
				// onSuccess is called outside the try, so an exception thrown by the handler is
				// not turned into onFailure; both callbacks run on this new thread, not the UI
				// thread.
				handler.onSuccess(result, null);
			}
		}).start();
	}

	private static String get(String address) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try
		{
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// getResponseCode opens the connection, so both timeouts are set before it.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + code + " from " + address);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lines are joined with '\n' and the final trim drops the trailing one, so a body
				// of "1.2" plus a newline yields "1.2".
				body.append(line).append('\n');
			}
			reader.close();
			return body.toString().trim();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
