package com.torrovex.db;

/*** 所有数据库内容类的基类 */
public class DBKeep implements Keepbase
{
	

}
