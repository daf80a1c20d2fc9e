/*
 * Groups open-door records under one date string, with a check flag that starts false and is left
 * out of toString.
 */
package com.oblerix.sanrenxing.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 开门时间
 */

public class OpenDoorRecordsDate implements Serializable {
	public boolean check=false;
	public String date;  //日期
	public ArrayList<OpenDoorRecord> records;

	@Override
	public String toString() {
		return "OpenDoorRecordsDate{" +
				"date='" + date + '\'' +
				", records=" + records +
				'}';
	}
}
