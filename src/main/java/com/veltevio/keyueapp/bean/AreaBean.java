/*
 * Plain area record whose list of sub-areas starts empty and has no setter; getList returns that
 * same list, so callers fill it in place.
 */
package com.veltevio.keyueapp.bean;

import java.util.ArrayList;
import java.util.List;

public class AreaBean {
	private String id;
	private String name;
	private List<AreaBean2> list = new ArrayList<AreaBean2>();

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

	public List<AreaBean2> getList() {
		return list;
	}
}
