package com.cm.kinfoc;

/**
 * Items handed to the report consumer: the type tells how the payload is read (1 and 4 a table
 * name with its data string, 2 an ActivityReportStartInfo, 3 a ServiceActiveData).
 */
public interface IRData {

    class InfocDataItemBase {
        public int type;
        public Object data;
    }
}
