/*
 * Runs one HTTP GET or POST on an AsyncTask worker thread and streams the outcome to an
 * HttpInterface callback. The caller sets the URL, method, timeout, optional proxy and headers,
 * then calls request(), whose task runs run() in the background. run() goes through open,
 * configure, connect, POST upload and read stages, and checks the running flag before each stage
 * so that cancel() can stop it between them. The body arrives in chunks of up to 2048 bytes, and a
 * finished or failed request ends with a callback flagged last; failures report a local code with
 * null data and n of -1.
 */
package com.ixtano.gbz.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpClientUtil extends AsyncTask {
	public static enum Method {
		GET, POST
	}
	
	public boolean isRunning() {
		return running;
	}

	private HttpInterface httpInterface;
	private String proxyAddress;
	private int proxyPort;
	private int timeout;
	private Method method = Method.GET;
	private String urlStr;
	/**
	 * Set by request() and cleared by cancel(), onCancelled() or the last-part callback; callbacks
	 * are dropped once it is false.
	 */
	private boolean running;
	private byte[] data;//这个是单独拿来传一次性字节的
	private Map<String, String> reqHeadMap;

	public HttpClientUtil(HttpInterface httpInterface) {
		this.httpInterface = httpInterface;
	}

	private void httpResponse(int responseCode,
			HttpURLConnection connection, byte[] data, int n, boolean isLastPart) {
		if (httpInterface != null && running) {
			httpInterface.httpResponse(responseCode, connection, data, n, true, isLastPart);
		}
		// Running clears on the last part even when no callback went out, so isRunning() then
		// reports false.
		if (isLastPart) {
			running = false;
		}
	}

	private void httpResponseUncryptographic(int responseCode,
			HttpURLConnection connection, byte[] data, int n, boolean isLastPart) {
		if (httpInterface != null && running) {
			httpInterface.httpResponse(responseCode, connection, data, n, false, isLastPart);
		}
		if (isLastPart) {
			running = false;
		}
	}

	public void addRequestHead(String key, String value) {
		// The first value given for a key wins; later calls with the same key are ignored.
		if (reqHeadMap == null) {
			reqHeadMap = new HashMap<String, String>();
		}
		if (reqHeadMap.containsKey(key) == false) {
			reqHeadMap.put(key, value);
		}
	}

	public void cancel() {
		// Cleared before cancelling so that a chunk still being read is no longer passed on and
		// the read loop stops after its current pass.
		running = false;
		super.cancel(true);
	}

    /**
     * The system calls this to perform work in the worker thread and delivers
     * it the parameters given to AsyncTask.execute()
     */
    protected Object doInBackground(Object... params) {
    	Log.i("AsyncTask","doInBackground");
    	run();
    	return null;
    }
    
	protected void onCancelled() {
		running = false;
		Log.i("AsyncTask","onCancelled");
	}

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground()
     */
    protected void onPostExecute(Object result) {
    	Log.i("AsyncTask","onPostExecute");
    }

	public void request() {
		running = true;
		// AsyncTask allows execute() only once per instance, so each request needs a new
		// HttpClientUtil.
		execute();//AsyncTask的异步任务
	}

	/**
	 * Skips the network: run() hands these bytes straight back as one uncrypted last part with
	 * code 200.
	 */
	public void request(byte[] data) {
		this.data = data;
		request();
	}

	public void run() {
		if (data != null) {
			httpResponseUncryptographic(200, null, data, data.length, true);
			// Cleared so the bytes are delivered only once.
			data = null;
			return;
		}
		URL url = null;
		if (running) {
			try {
				url = new URL(urlStr);
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
				// The codes used in run() are set locally, not sent by a server: 400 for URL and
				// open failures, 405 for method, upload and read failures, and 409 for connect
				// failures.
				httpResponse(400, null, null, -1, true);
				return;
			}
		}
		HttpURLConnection connection = null;
		if (running) {
			try {
				// Can have proxy or not
				if (proxyAddress != null && proxyAddress.length() > 0) {
					connection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							proxyAddress, proxyPort)));
				} else {
					connection = (HttpURLConnection) url.openConnection();
				}
				// HttpURLConnection treats 0 as no limit, so if setTimeout() was never called,
				// connecting and reading can wait without end.
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			} catch (IOException e) {
				e.printStackTrace();
				httpResponse(400, null, null, -1, true);
				return;
			}
		}

		if (running) {
			String methodStr = "GET";
			if (method == Method.POST) {
				methodStr = "POST";
				// connection.setDoOutput(true)只能在openConnection之后调用
				connection.setDoOutput(true);// POST方式的时，就必须在这里添加
				connection.setDoInput(true);
				connection.setUseCaches(false);
			}
			try {
				connection.setRequestMethod(methodStr);
			} catch (ProtocolException e) {
				e.printStackTrace();
				httpResponse(405, null, null, -1, true);
				return;
			}

			// Put header
			if (reqHeadMap != null) {
				for (Map.Entry<String, String> entry : reqHeadMap.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
		}

		// Request
		if (running) {
			try {
				connection.connect();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("", e.getMessage());
				httpResponse(409, null, null, -1, true);
				return;
		   } catch (IllegalArgumentException illegalArgumentException) {
				illegalArgumentException.printStackTrace();
				httpResponse(409, null, null, -1, true);
				return;
		   } catch (Exception e) {
				e.printStackTrace();
				Log.e("", e.getMessage());
				httpResponse(409, null, null, -1, true);
				return;
			}
		}

		if (running && method == Method.POST) {
			try {
				OutputStream os = connection.getOutputStream();
				// Chunks from getRequestData() are written in order until it returns null; a null
				// first reply sends an empty body.
				byte[] reqData = httpInterface.getRequestData();
				while (reqData != null) {
					os.write(reqData);
					reqData = httpInterface.getRequestData();
				}
				os.flush();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				httpResponse(405, null, null, -1, true);
				return;
			}
		}

		if (running) {
			InputStream is = null;
			try {
				is = connection.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				httpResponse(405, null, null, -1, true);
				return;
			}

			try {
				byte[] data = new byte[2048];
				int n = 0;
				int bytesRead = 0;
				// -1 means the server sent no length; 0 gives a single last call with null data
				// and n of 0.
				int length = connection.getContentLength();
				if (length == 0) {
					httpResponse(connection.getResponseCode(), connection, null, 0, true);
				} else {
					boolean isLastPart = false;
					do {
						n = is.read(data);
						// With a known length, an early end of stream leaves the loop without a
						// callback, and the check after the loop then reports 405.
						if (n < 0 && length != -1) {
							break;
						}else{
							bytesRead += n;
							// With a known length, the read that brings bytesRead up to it is
							// flagged last. For example, a 5000-byte body read as 2048, 2048 and
							// 904 is flagged only on the third read. Without a length, the end of
							// the stream is a last part with no data.
							if (length == -1) {
								if (n < 0) {
									isLastPart = true;
									n = 0;
								}
							} else if (bytesRead >= length) {
								isLastPart = true;
							}
						}
						int responseCode = connection.getResponseCode();

						httpResponse(responseCode, connection, data, n, isLastPart);
					} while (!isLastPart && running);
					if (n < 0) {
						httpResponse(405, null, null, -1, true);
					}
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				httpResponse(405, null, null, -1, true);
			}
		}

		if (connection != null) {
			connection.disconnect();
		}
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setProxy(String proxyAddress, int proxyPort) {
		this.proxyAddress = proxyAddress;
		this.proxyPort = proxyPort;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setUrl(String url) {
		urlStr = url;
	}
}
