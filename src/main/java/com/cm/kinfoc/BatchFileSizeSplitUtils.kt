/*
 * Splits files, kept in order, into consecutive batches: a batch closes once the summed
 * File.length() of its files reaches 20000 bytes, so it may exceed that, and leftovers form one
 * smaller final batch.
 */
package com.cm.kinfoc

import java.io.File

/**
 *
 * 文件切割
 */
object BatchFileSizeSplitUtils {

    @JvmStatic
    fun splitFiles(files: Array<File>): List<Array<File>> {
        val splitFiles: MutableList<Array<File>> = ArrayList()
        var tempFiles: MutableList<File> = ArrayList()
        var size: Long = 0
        for (file in files) {
            size += file.length()
            tempFiles.add(file)
            // 累计大小达到 20000 字节即切出一批
            if (size >= 20000) {
                splitFiles.add(tempFiles.toTypedArray())
                size = 0
                tempFiles = ArrayList()
            }
        }
        if (tempFiles.isNotEmpty()) {
            splitFiles.add(tempFiles.toTypedArray())
        }
        return splitFiles
    }
}
