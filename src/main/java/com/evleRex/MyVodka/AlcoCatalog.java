package com.evleRex.MyVodka;

public class AlcoCatalog 
{
	/**
	 * count is shown after the catalog name in the catalog list.
	 */
	public AlcoCatalog(String name,int count,int id)
	{
		this.count = count; //колличество результатов по этому каталогу
		this.id = id; // id этого каталога
		this.name = name; //название каталога
	}
	
	public int id;
	public int count;
	public String name;
}
