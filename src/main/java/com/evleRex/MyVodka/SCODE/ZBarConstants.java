/*
 * Shared string keys for scan results and errors, each value equal to its own constant name.
 */
package com.evleRex.MyVodka.SCODE;

public interface ZBarConstants{
	public static final String ERROR_INFO		= "ERROR_INFO";
	public static final String SCAN_MODES		= "SCAN_MODES";
	public static final String SCAN_RESULT		= "SCAN_RESULT";
	public static final String SCAN_RESULT_TYPE	= "SCAN_RESULT_TYPE";
}
