package com.cmcm.user;

final class HomePageFra$3 implements Runnable {
    final HomePageFra homePage;
    HomePageFra$3(HomePageFra homePage){
        this.homePage = homePage;
    }

    @Override
    public final void run() {
        // Assumes initView set tabLayout before this is posted.
        homePage.tabLayout.setSelectedPosition(homePage.currentIndex);
    }
}
