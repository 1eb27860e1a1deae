/*
 * Keeps a list of Item1Bean groups and the index of the chosen one. The list exists from
 * construction and has no setter, so getList hands out the live list for callers to fill.
 */
package com.veltevio.keyueapp.bean;

import java.util.ArrayList;
import java.util.List;

public class FenleiBean {
	private List<Item1Bean> list = new ArrayList<Item1Bean>();
	private int choosePosition;

	public List<Item1Bean> getList() {
		return list;
	}

	public int getChoosePosition() {
		return choosePosition;
	}

	public void setChoosePosition(int choosePosition) {
		this.choosePosition = choosePosition;
	}
}
