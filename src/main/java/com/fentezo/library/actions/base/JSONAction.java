package com.fentezo.library.actions.base;

/**
 * An action whose answer is a JSON object, given to doInBackground(JSONObject).
 */
public abstract class JSONAction extends Action {
	@Override
	public ActionLoadDataType getDataType() {
		return ActionLoadDataType.JSON;
	}
}
