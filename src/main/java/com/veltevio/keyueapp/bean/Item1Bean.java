/*
 * A named group with an id that owns a list of Item2Bean entries. The list is created with the
 * object and is reached only through getList, which returns the live list for filling.
 */
package com.veltevio.keyueapp.bean;

import java.util.ArrayList;
import java.util.List;

public class Item1Bean {
	private String id;
	private String name;
	private List<Item2Bean> list = new ArrayList<Item2Bean>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Item2Bean> getList() {
		return list;
	}
}
