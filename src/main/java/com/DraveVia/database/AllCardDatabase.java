/*
 * Holds a database name and a version number as public constants.
 */
package com.DraveVia.database;

public class AllCardDatabase {

    public static final String NAME = "MyDataBase";

    public static final int VERSION = 1;
}
