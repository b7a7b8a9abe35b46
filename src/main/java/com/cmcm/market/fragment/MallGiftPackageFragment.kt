/*
 * Shows one type of mall product as a vertical list and keeps that list current. The type comes in
 * through the arguments bundle. onCreateView builds the list and its adapter, and onViewCreated
 * then asks MarketManager for the products and hands the result to the adapter on mainHandler.
 * From then on the adapter's data list is the shared state: onTick counts it down and prunes it,
 * onProductBought patches one entry in place, and onItemClick opens the detail screen for a tapped
 * product.
 */
package com.cmcm.market.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cmcm.market.CommonActivityListerner
import com.cmcm.market.MallGiftPackageAdapter
import com.cmcm.market.MallGiftsDetailActivity
import com.cmcm.market.MarketManager
import com.cmcm.market.infoc.MallCenterReport
import com.cmcm.market.model.BuyMallProductMessage
import com.cmcm.market.model.MallProductsMessage
import com.cmcm.market.model.TimeTicker
import com.live.royal.R

/**
 * Acts as its own tick listener and item-click listener, so the adapter it creates calls back into
 * this fragment.
 */
class MallGiftPackageFragment : MallBaseFragment(), TimeTicker.OnTickListener, MallGiftPackageAdapter.OnItemClickListener {

    companion object {
        /**
         * Stores the type under the same "product_type" key that onViewCreated reads back.
         */
        fun newInstance(productType: Int): MallGiftPackageFragment {
            val fragment = MallGiftPackageFragment()
            val bundle = Bundle()
            bundle.putInt("product_type", productType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays 0 when the arguments lack the key, and that 0 is then what loadProducts receives.
     */
    private var productType: Int = 0
    private var recyclerView: RecyclerView? = null
    private var adapter : MallGiftPackageAdapter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null && args.containsKey("product_type")) {
            productType = args.getInt("product_type")
        }


        // Runs after onCreateView, so the adapter already exists when the result is applied; the
        // request is repeated each time the view is recreated.
        MarketManager.loadProducts(object : CommonActivityListerner<ArrayList<MallProductsMessage.Result>> {
            override fun onSuccess(data: ArrayList<MallProductsMessage.Result>) {
                val giftsData = data as ArrayList<MallProductsMessage.Result>?
                mainHandler.post {
                    // A result can arrive after the fragment is detached; this check drops it
                    // instead of touching a view that is gone.
                    if (!isAdded) return@post
                    if (giftsData != null) {
                        adapter?.setDataList(giftsData)
                    }
                }
            }

            override fun onFailure() {
                mainHandler.post {
                    if (!isAdded) return@post
                }
            }

        }, productType)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_gift_package_layout, null)
        // Passing this as the listener routes item taps to onItemClick.
        adapter = MallGiftPackageAdapter(this)
        recyclerView = rootView.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(context)
        return rootView
    }

    // Counts down each product's remaining time and drops the expired ones
    override fun onTick() {
        val dataList = adapter?.dataList
        if (dataList != null && dataList.isNotEmpty()) {
            val iterator = dataList.iterator()
            while (iterator.hasNext()) {
                val data = iterator.next()
                if (data == null) continue
                // A product with an expiration of -1 is never counted down, so it stays in the
                // list on every tick.
                if (data.expiration == -1) continue
                data.expiration--
                if (data.expiration <= 0) {
                    iterator.remove()
                }
            }
            // Runs once per tick whenever the list is non-empty, even when no item changed.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onProductBought(data: BuyMallProductMessage.Result) {
        val dataList = adapter?.dataList
        if (dataList != null && dataList.isNotEmpty()) {
            // Only the first item whose id matches is updated; with no match, the list and the
            // view are left as they were.
            dataList.forEach {
                if (it == null) return@forEach
                if (it.id == data.id) {
                    it.reserve = data.reserve
                    it.expiration = data.expiration
                    it.gold = data.gold
                    it.oldGold = data.oldGold
                    it.productType = data.productType
                    it.limits = data.limits
                    it.myLimit = data.myLimit
                    adapter?.notifyDataSetChanged()
                    // Because forEach is inlined, this return leaves onProductBought itself and
                    // ends the scan.
                    return
                }
            }
        }
    }

    override fun onItemClick(product: MallProductsMessage.Result, view: View, position: Int) {
        // activity!! throws if the fragment is no longer attached when the click arrives; the
        // report is sent only after the detail screen has been started.
        MallGiftsDetailActivity.start(activity!!, product)
        MallCenterReport.reportClickProduct(product.id, product.name, position, product.gold, product.oldGold)
    }
}
