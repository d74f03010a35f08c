package com.brirelin.template.levelpack.storage;

import java.util.List;

public interface ILevel {
	/** The background image's file name. */
	String getBg();

	List<?> getItems();
}
