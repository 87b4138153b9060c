/*
 * Holder for an AlcoAdapter2 item; a null rating argument throws on unboxing.
 */
package com.evleRex.MyVodka;

public class AlcoProduct2 
{
	//инициализация алкогольного продукта

	public String s_code;
	int catalog;
	double rating;
	
	AlcoProduct2(String s_code,int catalog,Double rating)
	{
		this.s_code = s_code;
		this.catalog = catalog;
		this.rating = rating; //рейтинг товара
	}
	
}
