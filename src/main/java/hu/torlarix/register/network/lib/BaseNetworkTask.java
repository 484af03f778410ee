/*
 * Runs one multipart form POST as an Android background task, with a JSON reply. onPreExecute runs
 * on the main thread: it asks the subclass for the URL and parameters and builds the request,
 * turning File values into enlarged temporary JPEGs. doInBackground executes the request and reads
 * a JSON envelope that carries a success flag. onPostExecute deletes the temporary files and
 * passes either the inner response object to onAPISuccess or a message to onAPIError. Fields carry
 * state between the phases, so an errorMessage set in one phase short-circuits the next.
 */
package hu.torlarix.register.network.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import hu.torlarix.register.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNetworkTask extends AsyncTask<Void, Void, String> {
	/**
	 * Static, and read only in the constructor, so setTimeoutSeconds affects tasks created
	 * afterwards, not ones already built; the value sets both the connect and the read timeout.
	 */
	public static int TIMEOUT_SECONDS = 40;
	/**
	 * Sent as the User-Agent header on every request.
	 */
	private static final String APP_API_IDENTIFIER = "Apartments/1.5.0(Android)";
	private String TAG = "BaseAsyncTask";
	private boolean LOGGING = true;
	protected Context ctx;
	/**
	 * Keys of the expected envelope, either {"success": true, "response": {...}} or {"success":
	 * false, "error": {"message": "..."}}.
	 */
	private final String SUCCESS_KEY_LABEL = "success";
	private final String ERROR_KEY_LABEL = "error";
	private final String ERROR_DESCRIPTION_IND = "message";
	private final String JSON_RESPONSE_KEY = "response";
	// HTTP
	MultipartBuilder multipartBuilder;
	RequestBody requestBody;
	Request request;
	OkHttpClient client;
	Response response;
	MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
	Request.Builder requestBuilder;
	long startedTime;
	// Data
	JSONObject jsonObject;
	JSONObject jsonObjectAPISuccess;
	private NetworkResponseListener networkResponseListener;
	String url;
	/**
	 * Target in pixels for the shorter side of uploaded images; BitmapResizer.enlarge scales
	 * smaller images up to it.
	 */
	int minImageDimension = 1080;
	// Parameters
	Map<String, Object> params;
	/**
	 * Non-null means failure. It is set by onPreExecute when a file cannot be prepared, or by
	 * doInBackground, and it becomes the task result; a null result reaches onPostExecute as
	 * success.
	 */
	String errorMessage;
	/**
	 * Original and generated image files that onPostExecute deletes.
	 */
	List<File> fileCleanupList = new ArrayList<>();

	public static int getTimeoutSeconds() {
		return TIMEOUT_SECONDS;
	}

	public void setLogging(boolean enabled) {
		LOGGING = enabled;
	}

	/**
	 * Logs the response in 8 KB chunks.
	 */
	private void logLongResponse(String string) {
		int chunkSize = 8 * 1024;
		int length = string.length();
		// For a 20,000-character body, chunks start at 0, 8192 and 16384, and the last one runs to
		// the end with 3,616 characters.
		for (int i = 0; i < length; i = i + chunkSize) {
			if (i + chunkSize < length) {
				log(string.substring(i, i + chunkSize) + "");
			} else {
				log(string.substring(i, length) + "");
			}
		}
	}

	protected NetworkResponseListener getNetworkResponseListener() {
		return networkResponseListener;
	}

	public void removeNetworkListener() {
		this.networkResponseListener = null;
	}

	private void log(Object msg) {
	}

	private void logWarning(Object msg) {
	}

	public static void setTimeoutSeconds(int timeout) {
		TIMEOUT_SECONDS = timeout;
	}

	public void setMinImageDimension(int minImageDimension) {
		// Zero and negative values are rejected because the resizer sets the shorter side to
		// exactly this size.
		if (minImageDimension <= 0) {
			throw new RuntimeException("minImageDimension cannot be " + minImageDimension + ".");
		}
		this.minImageDimension = minImageDimension;
	}

	protected abstract Map<String, Object> getDefinedParameters();

	protected abstract String getCalledUrl();

	protected abstract void onAPIError(String errorMessage);

	protected abstract void onAPISuccess(JSONObject jsonResponse) throws JSONException;

	/**
	 * The client and builders are created here with the timeout in force at construction. A null
	 * ctx is accepted, but onPreExecute then cancels the task.
	 */
	public BaseNetworkTask(Context ctx, NetworkResponseListener networkResponseListener) {
		super();
		this.ctx = ctx;
		this.networkResponseListener = networkResponseListener;
		client = new OkHttpClient();
		client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		multipartBuilder = new MultipartBuilder();
		multipartBuilder.type(MultipartBuilder.FORM);
		requestBuilder = new Request.Builder();
	}

	@Override
	protected void onPreExecute() {
		// Without a context the task cancels itself and builds no request; doInBackground returns
		// "cancelled" if it still runs.
		if (ctx == null) {
			cancel(true);
		} else {
			startedTime = System.currentTimeMillis();

			fileCleanupList = new ArrayList<>();

			url = getCalledUrl();
			params = getDefinedParameters();

			if (params == null) {
				params = new HashMap<>();
			}

			// OkHttp's MultipartBuilder.build() throws when no part was added, so a map that is
			// empty or holds only null values gets a placeholder field.
			if (Collections.frequency(params.values(), null) == params.size()) {
				params.put("prevent_crash_param", "prevent_crash");
			}

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Null values are skipped, so they send no part at all.
				if (entry.getValue() != null) {
					if (entry.getValue() instanceof File) {
						File file = (File) entry.getValue();
						try {
							// The original file is queued before decoding, so it is deleted after
							// the task even if resizing fails. If any step throws, nothing is sent
							// and the task reports the error.
							fileCleanupList.add(file);
							String fp = file.getPath();
							// Enlarge small images
							Bitmap bitmap = BitmapResizer.enlarge(BitmapFactory.decodeFile(fp), minImageDimension);
							File fileBitmap = FileReaderUtil.bitmapToTempFile(ctx, bitmap);
							fileCleanupList.add(fileBitmap);
							// The part name is the map key; every image is sent with the same file
							// name.
							multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getKey() + "\"; filename=\"image.jpg\""), RequestBody.create(MEDIA_TYPE_PNG, fileBitmap));
						} catch (Exception e) {
							logWarning(e.getMessage());
							e.printStackTrace();
							errorMessage = e.toString();
							// Returning here leaves request null, and doInBackground checks
							// errorMessage before it would execute anything.
							return;
						}
					} else {
						// Any other value is sent as text through its toString().
						multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue().toString());
					}
				}
			}

			// build() needs at least one part, which is why the placeholder above exists.
			requestBody = multipartBuilder.build();
			requestBuilder.header("User-Agent", APP_API_IDENTIFIER);
			/**
			 * Start building the HTTP Request
			 */
			requestBuilder.url(url);
			requestBuilder.post(requestBody);
			request = requestBuilder.build();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(Void... params) {
		if (isCancelled()) {
			return "cancelled";
		} else if (errorMessage != null) {
			// onPreExecute could not prepare a parameter, so no request was built.
			return errorMessage;
		} else {
			try {
				log("request url: " + this.url);
				log("request params: " + LoggingUtils.getHumanReadableParameters(this.params, false));
				// The call blocks this background thread until a response arrives or a timeout
				// fires.
				response = client.newCall(request).execute();
				if (response.isSuccessful()) {
					String responseBody = response.body().string();
					logLongResponse(responseBody);
					jsonObject = new JSONObject(responseBody);

					// getBoolean throws JSONException when the key is missing, so a body without
					// "success" is reported as a parse error.
					if (jsonObject.getBoolean(SUCCESS_KEY_LABEL)) {
						// Success
						log("API: success");
						// Stored in a field for onPostExecute; errorMessage stays null, so the
						// task returns null.
						jsonObjectAPISuccess = jsonObject.getJSONObject(JSON_RESPONSE_KEY);
					} else {
						// Returned, but error
						JSONObject jsonError = jsonObject.getJSONObject(ERROR_KEY_LABEL);
						errorMessage = jsonError.getString(ERROR_DESCRIPTION_IND);
						log("API: failed");
						log("API: " + errorMessage);
					}
				} else {
					String responseBody = response.body().string();
					log("response: " + responseBody);
					log("Server: response code: " + response.code());
					log("Server: HTTP response code not [200-300)");
					// Any status outside 200–299 ends here; for example, 404 gives the localized
					// message followed by "Status is:404".
					errorMessage = ctx.getString(R.string.server_status_not_200_300) + "\nStatus is:" + response.code();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = ctx.getString(R.string.api_error_parse_error);
				log("JSON Exception: " + e.toString());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				log("Timeout Exception: " + e.getMessage());
				errorMessage = ctx.getString(R.string.api_error_timeout);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				log("unknownHostException: " + e.getMessage());
				errorMessage = ctx.getString(R.string.exception_unknown_host_check_net);
			} catch (Exception e) {
				e.printStackTrace();
				log("Exception: " + e.getMessage());
				// When the exception has no message, toString is used instead, so the result here
				// is never null and cannot be taken for success.
				errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			}
			return errorMessage;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		/**
		 * Clean up param files
		 */
		for (File file : fileCleanupList) {
			log("Deleting sent param file: " + file.getName());
			file.delete();
		}

		if (result == null) {
			try {
				// onAPISuccess may throw JSONException while it reads the response; that becomes
				// the same parse-error message through onAPIError.
				onAPISuccess(jsonObjectAPISuccess);
			} catch (JSONException e) {
				e.printStackTrace();
				onAPIError(ctx.getString(R.string.api_error_parse_error));
			}
		} else {
			// The "cancelled" value from doInBackground suppresses both callbacks.
			if (result.equals("cancelled")) {
				// Do nothing
			} else {
				onAPIError(result);
			}
		}
	}

	/**
	 * Writes a copy of the request body into an in-memory buffer and reads it back as UTF-8; an
	 * IOException returns a fixed text instead.
	 */
	private static String bodyToString(final Request request) {
		try {
			final Request copy = request.newBuilder().build();
			final Buffer buffer = new Buffer();
			copy.body().writeTo(buffer);
			return buffer.readUtf8();
		} catch (final IOException e) {
			return "did not work";
		}
	}
}
