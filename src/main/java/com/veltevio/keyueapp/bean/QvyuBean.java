/*
 * Keeps a list of AreaBean entries and the index of the chosen one. The list exists from
 * construction and getList hands out the live list, so callers fill and read it in place.
 */
package com.veltevio.keyueapp.bean;

import java.util.ArrayList;
import java.util.List;

public class QvyuBean {
	private List<AreaBean> list = new ArrayList<AreaBean>();
	private int choosePosition;

	public List<AreaBean> getList() {
		return list;
	}

	public int getChoosePosition() {
		return choosePosition;
	}

	public void setChoosePosition(int choosePosition) {
		this.choosePosition = choosePosition;
	}
}
