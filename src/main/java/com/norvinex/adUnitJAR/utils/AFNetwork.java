package com.norvinex.adUnitJAR.utils;

import android.os.AsyncTask;

import com.norvinex.adUnitJAR.sdkimpl.AFAdSDKPrivateAPIEvents;
import com.norvinex.appbooster.jar.af_Config;
import com.norvinex.appbooster.jar.af_Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AFNetwork
{
	private static final String CLASS_TAG = "AFAdSDK.AFNetwork";

	/**
	 * Base of every API call; a method name such as "adPlacements/<id>" is appended to it.
	 */
	public static String API_URL = af_Config.AF_API_URL;

	/**
	 * GETs API_URL plus the method off the main thread, then tells onAPISuccess with the body on a
	 * 200, onAPIFailure otherwise.
	 */
	public static class ApiCallTask extends AsyncTask<String, Void, String>
	{
		private AFAdSDKPrivateAPIEvents m_events;

		public ApiCallTask(AFAdSDKPrivateAPIEvents events)
		{
			m_events = events;
		}

		@Override
		protected String doInBackground(String... methods)
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(API_URL + methods[0]).openConnection();
				try
				{
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						return null;
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;)
						body.write(buffer, 0, n);
					return body.toString(af_Config.DEFAULT_ENCODING);
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch (Exception e)
			{
				af_Log.e(CLASS_TAG, "API call failed: " + e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result == null)
				m_events.onAPIFailure();
			else
				m_events.onAPISuccess(result);
		}
	}
}
