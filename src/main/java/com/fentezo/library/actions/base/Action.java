package com.fentezo.library.actions.base;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * One request for BackgroundLoaderTask: where it goes, how, and what it does with the answer.
 * Subclasses read the answer in the doInBackground matching their data type.
 */
public abstract class Action {
	public interface ActionListener {
		void actionFinished(Action action, Exception exception);
	}

	private int statusCode;
	private Exception error;
	private ActionListener listener;

	public abstract String getUrl();

	public ActionRequestType getRequestType() {
		return ActionRequestType.GET;
	}

	public String getRequestBody() {
		return null;
	}

	public ActionLoadDataType getDataType() {
		return ActionLoadDataType.NONE;
	}

	public void doInBackground(JSONObject data) {
	}

	public void doInBackground(HttpEntity entity) {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	/**
	 * True runs the action at once once the loader is initialized; false waits its turn.
	 */
	public boolean isWithoutQueue() {
		return true;
	}

	public ActionListener getListener() {
		return listener;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
}
