/*
 * Declares only an empty nested class, with no fields or methods.
 */
package com.torrovex.tasksystem.banner;


public class BannerType {
    public static class HomePageType {
    }
}
