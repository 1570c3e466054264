/*
 * Holds one withdrawal record's fields as plain strings with getters and setters. Nothing is
 * parsed or checked, so money, state and type keep whatever text they were set to.
 */
package com.cn.quaroro.entity;

/**
 * One withdrawal application, as the records list shows it.
 */
public class EntityCashRecord {
	/**
	 * Every field stays null until its setter runs.
	 */
	private String commitTime;
	private String name;
	private String money;
	private String card;
	private String state;
	private String type;

	public String getCommitTime() {
		return commitTime;
	}

	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
