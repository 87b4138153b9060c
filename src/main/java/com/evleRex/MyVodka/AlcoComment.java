package com.evleRex.MyVodka;

public class AlcoComment 
{
	String nik,date,comment;
	double rating;
	
	/**
	 * rating is unboxed into a double, so a null rating throws NullPointerException.
	 */
	AlcoComment(String nik, Double rating, String date, String comment)
	{
		this.nik = nik; //никнейм оценщика
		this.rating = rating; //оценка 
		this.date = date; //дата оценки 
		this.comment = comment; //комментарий
	}
}
