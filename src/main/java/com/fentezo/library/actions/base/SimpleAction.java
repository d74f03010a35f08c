package com.fentezo.library.actions.base;

/**
 * A GET of a URL whose answer is not read, such as a tracker.
 */
public class SimpleAction extends Action {
	private final String url;

	public SimpleAction(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
