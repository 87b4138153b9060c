/*
 * Plain holder for one product row of AlcoAdapter. The constructor only copies its arguments, and
 * a null Double rating throws NullPointerException on unboxing.
 */
package com.evleRex.MyVodka;

public class AlcoProduct 
{
	//инициализация алкогольного продукта
	public int id;
	int catalog;
	public String s_code;
	int likes,visuals,comments;
	double rating;
	String name;
	
	public AlcoProduct(int id,String s_code,int catalog,String name,Double rating,int likes,int visuals,int comments)
	{
		this.id = id;
		this.s_code = s_code;
		this.catalog = catalog;
		this.name = name; //название товара
		this.rating = rating; //рейтинг товара
		this.likes = likes;
		this.visuals = visuals;
		this.comments = comments; //кол-тво комментариев
	}
	
}
