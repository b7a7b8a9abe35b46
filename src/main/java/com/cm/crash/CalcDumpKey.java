package com.cm.crash;

public class CalcDumpKey {
}
