package com.fentezo.library.actions.base;

/**
 * The server answered with a status that is not a success.
 */
public class ResponseError extends Exception {
	public ResponseError(Action action) {
		super("HTTP " + action.getStatusCode() + " for " + action.getUrl());
	}
}
