package com.obbemex.passwordwallet;

import java.util.ArrayList;
import java.util.List;

import com.obbemex.model.DBObject;

/** One group of the main list: its title and its records. */
public class Category {

	String name;
	List<DBObject> items = new ArrayList<DBObject>();

	public String getName() {
		return name;
	}

	public List<DBObject> getItems() {
		return items;
	}

	public void setItems(List<DBObject> items) {
		this.items = items;
	}
}
