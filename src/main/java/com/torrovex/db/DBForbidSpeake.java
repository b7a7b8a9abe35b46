/*
 * DBBase subclass that passes a null Context and opens no database.
 */
package com.torrovex.db;

public class DBForbidSpeake extends DBBase
{

	protected DBForbidSpeake()
	{
		super(null);
	}
}
