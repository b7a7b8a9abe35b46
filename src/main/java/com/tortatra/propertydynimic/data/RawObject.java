/*
 * A PropertyObject extension that declares index-taking methods over PropertyObject, boolean and
 * int values.
 */
package com.tortatra.propertydynimic.data;

public interface RawObject extends PropertyObject
{
    PropertyObject access_data(PropertyObject data, int index);

    boolean access_liuwei1(boolean data, int index);

    int get_ret(int index);

    int access_ret(int ret, int index);

    int access_liuwei2(int index,int data);

}
