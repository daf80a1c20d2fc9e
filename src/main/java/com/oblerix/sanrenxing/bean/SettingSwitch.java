package com.oblerix.sanrenxing.bean;

/**
 * One row of the settings list: the switch's name (also its preference key) and whether it is on.
 */
public class SettingSwitch {

	private String name;
	private boolean open;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
