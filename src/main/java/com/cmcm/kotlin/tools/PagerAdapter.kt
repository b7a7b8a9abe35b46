/*
 * Feeds a fragment pager from a list of fragment factories. The page count is the list size, and
 * getItem calls the factory for a position to make a new fragment.
 */
package com.cmcm.kotlin.tools

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import kotlin.jvm.java
import kotlin.reflect.KClass

class PagerAdapter(fm: FragmentManager, factorys: List<() -> Fragment>) : FragmentPagerAdapter(fm) {

    private val fragmentFactories = factorys

    override fun getItem(position: Int): Fragment {
        return fragmentFactories[position]()
    }

    override fun getCount(): Int {
        return fragmentFactories.size
    }
}

/**
 * Builds the adapter lazily. Each page is created through its class's no-argument constructor, so
 * a class without one, or one that is not a Fragment, fails only when that page is requested.
 */
fun FragmentActivity.pagerAdapter(vararg clazz: KClass<*>) = lazy {
    PagerAdapter(supportFragmentManager, clazz.map { {it.java.newInstance() as Fragment}})
}
