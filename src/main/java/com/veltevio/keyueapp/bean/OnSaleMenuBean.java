/*
 * Holds a menu name that can be read through a getter; the class has no setter.
 */
package com.veltevio.keyueapp.bean;

public class OnSaleMenuBean {
	private String menuName;

	public String getMenuName() {
		return menuName;
	}
}
