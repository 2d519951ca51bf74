/*
 * Holds one scanned-files row: primary key, child id and path, filled from a cursor in that column
 * order.
 */
package com.obradex.androidrecyclebin.papelera;

public class arxiuescanejat
{
	private long _id;
	/**
	 * Kept as a string, though the column is integer.
	 */
	private String idfill;
	private String ruta;

	/** Getters y setters. */
	public long getId()
	{
		return _id;
	}

	public void setId(long id)
	{
		this._id = id;
	}

	public String getIdfill()
	{
		return idfill;
	}

	public void setIdfill(String idfill)
	{
		this.idfill = idfill;
	}

	public String getRuta()
	{
		return ruta;
	}

	public void setRuta(String ruta)
	{
		this.ruta = ruta;
	}
}
