/*
 * Performs one Action's HTTP request off the main thread, then hands the finished action back on
 * it. The request type picks GET or a JSON POST, and the data type picks how a 200 response body
 * reaches the action. Failures end up in the action's error. Afterwards the loader listener is
 * told first, so the next queued action starts, and then the action's own listener gets the result
 * with any error.
 */
package com.fentezo.library;

import android.os.AsyncTask;

import com.fentezo.library.actions.base.Action;
import com.fentezo.library.actions.base.ActionLoadDataType;
import com.fentezo.library.actions.base.ActionRequestType;
import com.fentezo.library.actions.base.ResponseError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundLoaderTask extends AsyncTask<Action, Void, Void> {
	public interface LoaderListener {
		void onLoaderPostExecute(Action action);
	}

	private LoaderListener listener;
	private Action action;

	public BackgroundLoaderTask(LoaderListener listener) {
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Action... actions) {
		// Only the first argument is loaded; it is kept in a field so onPostExecute can report it.
		action = actions[0];
		if (action != null) {
			Logger.info(String.format("Start loading [%s] %s", action.toString(), action.getUrl()));

			HttpClient client = new DefaultHttpClient();
			HttpRequestBase request = null;

			if (action.getRequestType() == ActionRequestType.GET) {
				request = new HttpGet(action.getUrl());
			} else if (action.getRequestType() == ActionRequestType.POST) {
				request = new HttpPost(action.getUrl());
				// A POST sends the action's request body as the JSON payload, encoded as UTF-8.
				request.addHeader("Content-Type", "application/json");
				try {
					((HttpPost) request).setEntity(new StringEntity(action.getRequestBody(), "UTF8"));
				} catch (UnsupportedEncodingException e) {
					action.setError(e);
					e.printStackTrace();
				}
			}

			try {
				HttpResponse response = client.execute(request);

				action.setStatusCode(response.getStatusLine().getStatusCode());

				switch (action.getStatusCode()) {
				// For a 200, JSON data parses the whole body as one object, STREAM hands over the
				// unread entity and NONE reads nothing; control then falls into the next case's
				// break.
				case HttpStatus.SC_OK:
					if (action.getDataType() == ActionLoadDataType.JSON) {
						try {
							action.doInBackground(new JSONObject(EntityUtils.toString(response.getEntity())));
						} catch (JSONException e) {
							action.setError(e);
							e.printStackTrace();
						}
					} else if (action.getDataType() == ActionLoadDataType.STREAM) {
						action.doInBackground(response.getEntity());

					} else if (action.getDataType() == ActionLoadDataType.NONE) {

					}
				// A 409 ends like a success, with no error set on the action.
				case HttpStatus.SC_CONFLICT:

					break;

				// Any other status logs the body and sets a ResponseError, so the listener sees a
				// failure.
				default:
					Logger.error(String.format("error: %s", EntityUtils.toString(response.getEntity())));
					action.setError(new ResponseError(action));
				}
			} catch (IOException e) {
				action.setError(e);
				e.printStackTrace();
			}
			// Each request has a client of its own; shutting it down closes its connection.
			client.getConnectionManager().shutdown();

			if (action.getError() != null) {
				Logger.error(String.format("End loading [%s] with error: %s", action.toString(), action.getError()
						.getMessage()));
			} else {
				Logger.info(String.format("End loading [%s]", action.toString()));
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The loader listener runs before the action's listener, so the queue moves on even if the
		// action's listener starts new work.
		if (listener != null && action != null) {
			listener.onLoaderPostExecute(action);
		}
		if (action != null && action.getListener() != null)
			action.getListener().actionFinished(action, action.getError());
	}

}
