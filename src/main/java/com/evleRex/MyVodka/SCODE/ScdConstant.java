/*
 * Maps a numeric barcode prefix to a country name; only 460 is filled in.
 */
package com.evleRex.MyVodka.SCODE;

import java.util.HashMap;

public class ScdConstant	{
	public  HashMap<Integer, String>	COUNTY =  new HashMap<Integer, String>();
	public ScdConstant(){
		COUNTY.put(460,  "Россия");
	}
}
