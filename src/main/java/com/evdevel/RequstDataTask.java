/*
 * Sends the JSON body from Protocol as a POST to the given URL on a background thread and keeps
 * the reply text. On the UI thread it hands the reply to the callback only when doInBackground
 * returned true. A missing connection, a body error, an I/O failure or an empty reply all return
 * false, and the callback is then never called.
 */
package com.evdevel;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Internal HTTP data-request task. 
 * Inject Protocol Logic to request from Server
 */
public class RequstDataTask extends AsyncTask<Void,Void,Boolean>{

	/**
	 * Both timeouts are in milliseconds, so each is 20 seconds.
	 */
	private static final int CONNECTION_TIMEMOUT = 20000;
	private static final int SOKET_TIMEMOUT = 20000;
	private static final String ENCODING_GZIP_HEADER_VALUE = "gzip";
	private static final String ACCEPT_ENCODING_HEADER_KEY = "Accept-Encoding";
	private static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
	private static final String CONTENT_TYPE_HEADER_VALUE = "application/json";
	private static final String ACCEPT_HEADER_KEY = "Accept";
	private static final String ACCEPT_HEADER_VALUE = "application/json";
	/**
	 * Written on the background thread and read in onPostExecute.
	 */
	private String response;
	private final String url;

	private final TaskCompleteListener<String> callback;
	private Context context;

	/**
	 * Class Constructor./ */
	public RequstDataTask(Context ctx, String in_url, TaskCompleteListener<String> callback) {
		context = ctx;
		url = in_url;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// If no internet connection then stop here
		if (!Util.internetConnectionActive(context)) return false;
		HttpPost httppost = new HttpPost(url);

		httppost.addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE);
		httppost.addHeader(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE);

		// The body is built when the task runs, so it reflects Util's state at that moment, not at
		// construction.
		final String requestBuffer = new Protocol(context).getRequestBody();
		if(requestBuffer == null) return false;

		try {
			// The body is encoded in UTF-8 to match the Content-Type sent above.
			httppost.setEntity(new StringEntity(requestBuffer, Protocol.CODE_PAGE));
		}
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}
		BasicHttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, CONNECTION_TIMEMOUT);
		HttpConnectionParams.setSoTimeout(httpparams, SOKET_TIMEMOUT);
		// Each task builds its own client and shuts it down in the finally block below.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpparams);

		// Interceptors leave requests and responses unchanged
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {}
		});

		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) {}
		});

		try {

			HttpResponse httpresponse = httpClient.execute(httppost);

			// The status code is only logged, so a non-empty body of any status counts as success.
			Util.printInfo("Status Code: " + httpresponse.getStatusLine().getStatusCode());
			String responseBuffer = EntityUtils.toString(httpresponse.getEntity());

			// An empty or null body is treated as failure, so callers never receive empty text
			// through the callback.
			if (responseBuffer == null) return false;
			else if (responseBuffer.equals("")) return false;
			else Util.printDebug("Response String:" + responseBuffer);

			response = responseBuffer;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		}

		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// Runs on every exit from the try block, including the early returns, and releases the
			// client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			// When result is false the callback is skipped, so the caller gets no notice of the
			// failure.
			if(result) {
				callback.onTaskComplete(response);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
 * Decompresses GZIP-compressed responses 
 * */
	private static class InflatingEntity extends HttpEntityWrapper {

		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			return -1;
		}
	}
}
