/*
 * Loads one type of mall product into a two-column grid and keeps the shown items in step with
 * timers and purchases. newInstance puts the type in the arguments, and onCreateView wires a
 * MallGiftPackageAdapter into the grid. onViewCreated then reads the type and requests the
 * products from MarketManager, delivering them to the adapter through mainHandler. After that,
 * every change goes through the adapter's data list: ticks count items down and remove expired
 * ones, a purchase result overwrites the matching item, and a tap opens its detail screen and
 * reports the click.
 */
package com.cmcm.market.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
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

class MallProductGridFragment : MallBaseFragment(), TimeTicker.OnTickListener, MallGiftPackageAdapter.OnItemClickListener {

    companion object {
        fun newInstance(productType: Int): MallProductGridFragment {
            val fragment = MallProductGridFragment()
            val bundle = Bundle()
            bundle.putInt("product_type", productType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var recyclerView: RecyclerView? = null
    private var adapter: MallGiftPackageAdapter? = null
    /**
     * Defaults to 0 if no "product_type" argument was set, and in that case 0 is what loadProducts
     * receives.
     */
    private var productType: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null && args.containsKey("product_type")) {
            productType = args.getInt("product_type")
        }


        // The adapter was created in onCreateView, which runs before this method, so the callback
        // can fill it; a new request is made whenever the view is rebuilt.
        MarketManager.loadProducts(object : CommonActivityListerner<ArrayList<MallProductsMessage.Result>> {
            override fun onSuccess(result: ArrayList<MallProductsMessage.Result>) {
                val giftsData = result as ArrayList<MallProductsMessage.Result>?
                mainHandler.post {
                    // A response that arrives after the fragment has left its activity is ignored
                    // here.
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


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_product_layout, null)
        adapter = MallGiftPackageAdapter(this)
        recyclerView = rootView.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView?.adapter = adapter
        // Lays the items out two per row.
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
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
                // Items with -1 are skipped entirely and never expire.
                if (data.expiration == -1) continue
                data.expiration--
                if (data.expiration <= 0) {
                    iterator.remove()
                }
            }
            // Refreshes the whole grid on each tick that sees a non-empty list.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onProductBought(data: BuyMallProductMessage.Result) {
        val dataList = adapter?.dataList
        if (dataList != null && dataList.isNotEmpty()) {
            dataList.forEach {
                if (it == null) return@forEach
                // Only the first matching id is patched; an id that is not in the list changes
                // nothing.
                if (it.id == data.id) {
                    it.reserve = data.reserve
                    it.expiration = data.expiration
                    it.gold = data.gold
                    it.oldGold = data.oldGold
                    it.productType = data.productType
                    it.limits = data.limits
                    it.myLimit = data.myLimit
                    adapter?.notifyDataSetChanged()
                    // This is a non-local return from the inlined forEach lambda, ending the
                    // method after one refresh.
                    return
                }
            }
        }
    }

    override fun onItemClick(product: MallProductsMessage.Result, view: View, position: Int) {
        // Throws through activity!! if the fragment has been detached; otherwise it opens the
        // detail screen and then logs the click with its position.
        MallGiftsDetailActivity.start(activity!!, product)
        MallCenterReport.reportClickProduct(product.id, product.name, position, product.gold, product.oldGold)
    }
}
