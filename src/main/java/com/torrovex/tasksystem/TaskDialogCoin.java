/*
 * Declares only an empty callback interface inside an otherwise empty class.
 */
package com.torrovex.tasksystem;

public class TaskDialogCoin {

    public interface TaskDialogCoinCallBack {
    }

}
