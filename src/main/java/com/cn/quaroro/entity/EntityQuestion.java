/*
 * A plain holder pairing an FAQ title, which the list rows display, with the page address passed
 * on when that row is clicked.
 */
package com.cn.quaroro.entity;

/**
 * One FAQ entry: its title and its page under the mobile site.
 */
public class EntityQuestion {
	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
