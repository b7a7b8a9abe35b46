/*
 * Empty generic interface that BaseRecyclerAdapter implements with its item type.
 */
package com.cm.common.adapter;

public interface IData<T> {

}
