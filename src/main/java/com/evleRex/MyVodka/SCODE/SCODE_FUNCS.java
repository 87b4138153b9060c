/*
 * Classifies a barcode string by its digit count, checks the check digit where supported, and
 * reads a prefix as the country code. GetTypeCODE runs the other methods and stores their results
 * as strings in INFO_CODE, replacing the previous map on each call.
 */
package com.evleRex.MyVodka.SCODE;

import android.util.Log;

import java.util.HashMap;

public class SCODE_FUNCS {
	static final int UPC_A		= 12;
	static final int UPC_E		= 6;
	static final int EAN_8		= 8;
	static final int EAN_13		= 13;
	static final int PostNet	= 5;
	HashMap  <String, String>  INFO_CODE	=  new HashMap<String, String>();
	public SCODE_FUNCS(){}
	
	public String CODE_TYPE_NUMBER(String code){
		String result = "";
		code = code.replaceAll("[\\D]", "");
		Log.d("scod", code.length()+"");
		switch (code.length()) {
		case UPC_A:
			result	= "UPC-A";
			break;
		case UPC_E:
			result	= "UPC-E";
			break;
		case EAN_8:
			result	= "EAN-8";
			break;
		case EAN_13:
			result	= "EAN-13";
			break;
		case PostNet:
		case 9:
		// Five, nine and eleven digits (PostNet * 2 + 1) all map to PostNet; any length not listed
		// gives an empty string.
		case PostNet * 2 + 1:
			result	= "PostNet";
			break;
		}
		return result;
	}
	
	public String CODE_TYPE_SIMBOL(String code){
		String result	= "";
		return result;
	}
	
	// Only EAN-13 check digits are verified; other lengths count as valid
	public boolean CHK_CNTRL_SUM(String code){
		boolean result = true;
		code = code.replaceAll("[\\D]", "");
		switch (code.length()) {
		case UPC_A:
			break;
		case UPC_E:
			break;
		case EAN_8:
			break;
		case EAN_13:
			int sum_r	= 0;
			int sum_2	= 0;
			int sum		= 0;
			// Example 4006381333931: the digits at even positions 2 to 12 sum to 23, and times 3
			// that gives 69. The odd positions 1 to 11 sum to 20. The total 89 keeps its last
			// digit 9, and (10-9)%10 = 1 matches the 13th digit, so the result is true.
			for(int i=1; i<EAN_13+1; i++)
				if(i%2==0) sum_2	+=	Integer.parseInt(code.charAt(i-1)+"");
			sum_2 = sum_2*3;
			for(int i=1; i<EAN_13; i++)
				if(i%2!=0) sum_r	+=	Integer.parseInt(code.charAt(i-1)+"");
			sum = sum_2+sum_r;
			sum = Integer.parseInt((sum+"").charAt((sum+"").length()-1)+"");
			result = (10-sum)%10 == Integer.parseInt(code.charAt(EAN_13-1)+"");
			break;
		}
		return result;
	}
	public String CODE_COUNTRY(String code){
		String result	= "";
		// Unlike the other checks, the length here counts the raw string with non-digits included;
		// a length of 8 or 13 characters yields the first three.
		switch (code.length()) {
		case UPC_A:
			break;
		case UPC_E:
			break;
		case EAN_8:
		case EAN_13:
			result	= code.substring(0, 3);
			break;
		}
		return result;
	}
	public void GetTypeCODE(String code){
		code	= code.trim();
		INFO_CODE	= new HashMap<String, String>();
		INFO_CODE.put("CODE", code);
		// Any non-digit left after trimming sends the code to CODE_TYPE_SIMBOL instead.
		if(code.equals(code.replaceAll("[\\D]", "")))
			INFO_CODE.put("CODE_TYPE", CODE_TYPE_NUMBER(code));
		else
			INFO_CODE.put("CODE_TYPE", CODE_TYPE_SIMBOL(code));
		INFO_CODE.put("TRY_CODE",			CHK_CNTRL_SUM(code)+""		);
		INFO_CODE.put("COUNTRY",			CODE_COUNTRY(code)+""		);
	};
}
