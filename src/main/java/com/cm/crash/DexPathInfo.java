package com.cm.crash;

public class DexPathInfo {
}
