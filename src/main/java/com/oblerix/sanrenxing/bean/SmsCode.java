/*
 * Declares no fields, so any bizobj payload parsed into it keeps no data.
 */
package com.oblerix.sanrenxing.bean;

import java.io.Serializable;

public class SmsCode implements Serializable {

	private static final long serialVersionUID = -5575159040889816387L;

}
