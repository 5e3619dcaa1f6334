/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android SDK 35 no longer has and no
 * served jar holds. Only the members that the app calls, handing the work on to httpclient's
 * DefaultHttpClient.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public final class AndroidHttpClient {

	/**
	 * Follows redirects, unlike Android's client, which hands them back.
	 */
	private final DefaultHttpClient client = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/** Releases the connections; a response still being read is cut off. */
	public void close() {
		client.getConnectionManager().shutdown();
	}
}
