/*
 * Sends one HTTP call through OkHttp and returns the response text. Subclasses supply the body,
 * and submit picks the method and builds a fresh client with timeouts, TLS settings and a retry
 * interceptor. The shared Request.Builder keeps the URL and headers set in the constructor and
 * setUserAgent, and each submit builds from it again. A non-successful status raises ApiError with
 * the call details, and I/O or null failures become ATError 504.
 */
package com.dramevik.selralia.api.util.network;

import android.net.TrafficStats;
import android.os.Build;

import com.dramevik.selralia.api.util.ApplicationContext;
import com.dramevik.selralia.api.util.ConnectionWaiter;
import com.dramevik.selralia.api.util.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import okio.Buffer;

public abstract class OkHttpManager {
	public Request.Builder request;
	public MultipartBody.Builder requestBody = new MultipartBody.Builder();
	/**
	 * Values are in milliseconds: 20 s to connect and 10 s to read. getHttpClient reads them, so
	 * changes apply to later submits.
	 */
	public int connectTimeout = 20 * 1000, readTimeout = 10 * 1000;
	/**
	 * Total attempts per call, not extra retries: 1 means a single try, and 0 or less makes the
	 * interceptor skip its loop and return null.
	 */
	public int maxConnectionTry = 1;

	public OkHttpManager(String url) {
		request = new Request.Builder();
		request.url(url);

		// The http.agent property may be absent, and then no User-Agent header is added.
		setUserAgent(System.getProperty("http.agent"));
	}

	public void setMaxRetry(int maxConnectionTry) {
		this.maxConnectionTry = maxConnectionTry;
	}

	/**
	 * addHeader appends, so each call adds another User-Agent header instead of replacing the
	 * first.
	 */
	public OkHttpManager setUserAgent(String userAgent) {
		if (userAgent != null)
			request.addHeader("User-Agent", userAgent);
		return this;
	}

	public abstract RequestBody getRequestBody();

	public String submit(Method method) throws ATError {
		OkHttpClient httpClient = getHttpClient();

		try {
			// The body is built even for GET, where it is only logged and not sent.
			RequestBody body = getRequestBody();
			Request request;

			switch (method) {
			case GET:
				request = this.request.get().build();
				break;
			case POST:
				request = this.request.post(body).build();
				break;
			case PUT:
				request = this.request.put(body).build();
				break;
			case PATCH:
				request = this.request.patch(body).build();
				break;
			case DELETE:
				request = this.request.delete(body).build();
				break;
			default:
				request = this.request.get().build();
			}

			// Logger.v prints only when ApplicationContext.isDEBUG() is true.
			Logger.v("OkHttpHelper", String.format("Query: [%s] %s\nHeaders: %sBody: %s",
					method.name(), request.url(), request.headers().toString(), bodyToString(body)));

			Response response = httpClient.newCall(request).execute();
			// string() reads the whole body into memory and closes it.
			String res = response.body().string();

			Logger.v("OkHttpHelper", String.format("Response: [%s] %s\nResponse (%s): %s",
					method.name(), request.url(), response.code(), res));

			if (!response.isSuccessful()) {
				throw new ApiError(method.toString(), request.url().toString(),
						request.headers().toString(), bodyToString(body),
						response.code(), res);
			}
			return res;

		} catch (IOException | NullPointerException e) {
			// A NetworkException from the interceptor keeps its message, and every other I/O or
			// null failure gets the generic message.
			if(e instanceof NetworkException) {
				throw new ATError(504, e.getMessage());
			}
			throw new ATError(504, ATError.SERVER_NOT_REACHABLE);
		}
	}

	/**
	 * From Android 8.0 it sets the default socket factory and tags the thread's traffic. Below 5.1
	 * it forces TLS 1.2, using platform trust unless DEBUG is on, and from 5.1 up it replaces
	 * trust only in DEBUG. Any exception is printed and leaves the builder as it was.
	 */
	public void disableSSLCheck(OkHttpClient.Builder okHttpClient) {
		if (okHttpClient == null)
			return;

		// use the default socket factory and tag the thread's network traffic
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			okHttpClient.socketFactory(SocketFactory.getDefault());
			TrafficStats.setThreadStatsTag(1);
		}

		try {
			final TrustManager[] trustAllCerts = new TrustManager[]{
					new X509TrustManager() {
						@Override
						public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
						}

						@Override
						public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
						}

						@Override
						public X509Certificate[] getAcceptedIssuers() {
							return new X509Certificate[0];
						}
					}
			};

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
				// force TLS 1.2 on devices older than Android 5.1
				final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				// A null trust manager array makes the SSLContext fall back to the platform's
				// default trust.
				sslContext.init(null, ApplicationContext.isDEBUG() ? trustAllCerts : null, null);

				okHttpClient.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()));

				// Specs are tried in order: TLS 1.2 only, then compatible TLS, then cleartext for
				// http URLs.
				final ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				final List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				okHttpClient.connectionSpecs(specs);
			} else if (ApplicationContext.isDEBUG()) {
				// Create a ssl socket factory with our all-trusting manager
				final SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, trustAllCerts, new SecureRandom());
				final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

				okHttpClient.sslSocketFactory(sslSocketFactory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new client is built on every submit, so current timeouts and retry count apply and no
	 * connection pool is shared between calls.
	 */
	public OkHttpClient getHttpClient() {
		OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
		disableSSLCheck(httpClient);

		httpClient.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		httpClient.readTimeout(readTimeout, TimeUnit.MILLISECONDS);

		// The loop runs up to maxConnectionTry attempts. For example, with 3 attempts, two 503
		// responses are closed and retried, and the third 503 is returned open to submit.
		httpClient.interceptors().add(new Interceptor() {

			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				Response response = null;

				for (int i = 0; i < maxConnectionTry; i++) {
					boolean lastAttempt = (i == maxConnectionTry - 1);

					try {
						// try the request
						response = chain.proceed(request);

						if (response.isSuccessful() || response.code() / 100 == 4)
							break; // success or client error: no retry
						if (!lastAttempt)
							response.close(); // OkHttp makes no new request while this one is open

					} catch (UnknownHostException | ConnectException e) {
						// Before the last attempt these failures are swallowed so that the loop
						// retries.
						if(lastAttempt) {
							throw new NetworkException(ATError.DEFAULT_ERROR_MESSAGE);
						}
					} catch (SocketTimeoutException e) {
						if (lastAttempt) {
							// The message depends on ConnectionWaiter.ping(): true gives
							// SERVER_NOT_REACHABLE and false gives DEFAULT_ERROR_MESSAGE, and both
							// strings are equal.
							if(ConnectionWaiter.ping()) {
								throw new NetworkException(ATError.SERVER_NOT_REACHABLE);
							}
							throw new NetworkException(ATError.DEFAULT_ERROR_MESSAGE);
						}
					} catch (Exception e) {
						// These failures are only logged, so the return value can be null or an
						// earlier response that was already closed.
						Logger.w("OkHttpManager", "HTTP Query fail : " + e.getMessage());
					}
				}

				return response;
			}
		});

		return httpClient.build();
	}

	/**
	 * Copies the body into an in-memory buffer for logging, and returns "" for null or on a write
	 * failure.
	 */
	public static String bodyToString(RequestBody request) {
		if (request == null)
			return "";

		try {
			final Buffer buffer = new Buffer();
			request.writeTo(buffer);
			return buffer.readUtf8();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public enum Method {
		GET, POST, DELETE, PATCH, PUT
	}
}
