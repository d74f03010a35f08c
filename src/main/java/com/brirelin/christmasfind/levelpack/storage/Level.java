/*
 * Describes one level: a background, author details and the items to find. Its progress checks are
 * derived on demand from each item's found flag rather than stored separately.
 */
package com.brirelin.christmasfind.levelpack.storage;

import com.brirelin.template.levelpack.storage.ILevel;

import java.util.List;

public class Level implements ILevel {

	private String bg;
	private String author;
	private List<LevelItem> items;
	private String authorLink;

	/**
	 * Stops at the first unfound item. An empty list returns true, and a null list throws
	 * NullPointerException.
	 */
	public boolean isAllItemsFound() {
		for (LevelItem i : items) {
			if (!i.isFound()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts found items in one pass. For example, three items with two found yield 2.
	 */
	public int getFoundCount() {
		int result = 0;
		for (LevelItem i : items) {
			result = i.isFound() ? result + 1 : result;
		}
		return result;
	}

	@Override
	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public List<LevelItem> getItems() {
		return items;
	}

	public void setItems(List<LevelItem> items) {
		this.items = items;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorLink() {
		return authorLink;
	}

	public void setAuthorLink(String authorLink) {
		this.authorLink = authorLink;
	}

	@Override
	public String toString() {
		return "Level{" +
				"bg='" + bg + '\'' +
				", author='" + author + '\'' +
				", items=" + items +
				", authorLink='" + authorLink + '\'' +
				'}';
	}
}
