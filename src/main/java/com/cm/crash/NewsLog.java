package com.cm.crash;

public class NewsLog {

   public static void initialize() {
   }
}
