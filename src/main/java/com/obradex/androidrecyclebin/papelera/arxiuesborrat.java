/*
 * Holds one row of the deleted-files table in memory. The data source fills it column by column
 * from a cursor and reads its id back when deleting that row.
 */
package com.obradex.androidrecyclebin.papelera;

public class arxiuesborrat
{
	/**
	 * Primary key of the row; deletion matches on it.
	 */
	private long _id;
	private String rutaoriginal;
	private String rutadeldispositiu;
	private String nom;
	/**
	 * The column is declared integer, but it is read here as a string.
	 */
	private String tipus;
	private String dataesborrat;
	/**
	 * Byte size, stored in the long column.
	 */
	private long   tamany;
	/**
	 * Selection flag; the data source writes it for one row or for all rows.
	 */
	private int selected;

	/** Getters y setters. */
	public long getId()
	{
		return _id;
	}

	public void setId(long id)
	{
		this._id = id;
	}

	public String getRutaoriginal()
	{
		return rutaoriginal;
	}

	public void setRutaoriginal(String rutaoriginal)
	{
		this.rutaoriginal = rutaoriginal;
	}

	public String getRutadeldispositiu()
	{
		return rutadeldispositiu;
	}

	public void setRutadeldispositiu(String rutadeldispositiu)
	{
		this.rutadeldispositiu = rutadeldispositiu;
	}

	public String getNom()
	{
		return nom;
	}

	public void setNom(String nom)
	{
		this.nom = nom;
	}

	public String getTipus()
	{
		return tipus;
	}

	public void setTipus(String tipus)
	{
		this.tipus = tipus;
	}

	public long getTamany()
	{
		return tamany;
	}

	public void setTamany(long tamany)
	{
		this.tamany = tamany;
	}

	public String getDataesborrat()
	{
		return dataesborrat;
	}

	public void setDataesborrat(String dataesborrat)
	{
		this.dataesborrat = dataesborrat;
	}

	public int getSelected()
	{
		return selected;
	}

	public void setSelected(int selected)
	{
		this.selected = selected;
	}
}
