/*
 * Backs a RecyclerView of mall products with two row layouts: a gift-package row that lists each
 * contained gift icon with its count, and a plain product row with one image. getItemViewType
 * picks the layout for each item, onCreateViewHolder inflates the matching holder and
 * onBindViewHolder hands filling to the holder's bind. Both holders rebuild their tag strip
 * through createTagView. Both also store the product and its position on the row view, so their
 * click handler can pass them to the listener given to the adapter.
 */
package com.cmcm.market

import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.cm.common.device.DeviceUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.market.bean.ProductTag
import com.cmcm.market.model.MallProductsMessage
import com.cmcm.view.LowMemImageView
import com.live.royal.R

class MallGiftPackageAdapter(mOnItemClickListerner: OnItemClickListener)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and mutable for Java callers. Changes made directly to this list are not announced to
     * the RecyclerView; setDataList does announce them.
     */
    @JvmField
    var dataList = ArrayList<MallProductsMessage.Result>()
    private val listener: OnItemClickListener

    companion object {
        /**
         * Seconds per unit, used to split an expiration value counted in seconds into days, hours,
         * minutes and seconds.
         */
        private var secondUnit = 1
        private var minuteUnit = 60
        private var hourUnit = 60 * 60
        private var dayUnit = 60 * 60 * 24

        /**
         * Returns null only for a countdown tag (type 2) whose product has expiration -1, and
         * callers skip that tag. Every other type, including unknown ones, shows the tag text on
         * the discount background. Example: expiration 90061 leaves 3661 after one day, giving
         * hour 1, minute 1, second 1 and the text "1" + guard_days + "1:01:01". Under a day there
         * is no day part and hours are not zero-padded, so 3725 gives "1:02:05".
         */
        fun createTagView(mInflater: LayoutInflater, productTag: ProductTag, product: MallProductsMessage.Result): View? {
            val tagView = mInflater.inflate(R.layout.layout_mall_product_tag_item, null)
            val tagTextView = tagView.findViewById<TextView>(R.id.product_tag_tv)!! as TextView

            when (productTag.type) {
                1 -> {
                    tagTextView.text = productTag.text
                    tagTextView.setBackgroundResource(R.drawable.discount_tag_bg)
                }
                2 -> {
                    if (product.expiration == -1)
                        return null
                    val time = product.expiration
                    val builder = StringBuilder()
                    var rcvTime = time
                    if (time >= dayUnit) {
                        builder.append((time / dayUnit).toString())
                        builder.append(BloodEyeApplication.getInstance().resources.getString(R.string.guard_days))
                        // Removes the whole days so hours are counted only from the remainder;
                        // without this step hours could exceed 23.
                        rcvTime -= time / dayUnit * dayUnit
                    }
                    val hour = rcvTime / hourUnit
                    val minute = (rcvTime - hour * hourUnit) / minuteUnit
                    val second = (rcvTime - hour * hourUnit - minute * minuteUnit) / secondUnit

                    val countDownText = builder.append(hour).append(":")
                            .append(String.format("%02d", minute)).append(":")
                            .append(String.format("%02d", second)).toString()

                    tagTextView.text = countDownText
                    tagTextView.setBackgroundResource(R.drawable.count_down_tag_bg)
                }
                else -> {
                    tagTextView.text = productTag.text
                    tagTextView.setBackgroundResource(R.drawable.discount_tag_bg)
                }
            }
            return tagView
        }
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * reach the adapter. An empty list simply clears the adapter, and the whole list is refreshed
     * either way.
     */
    public fun setDataList(dataList: ArrayList<MallProductsMessage.Result>) {
        this.dataList.clear()
        if (!dataList.isNullOrEmpty()) {
            this.dataList.addAll(dataList)
        }
        notifyDataSetChanged()
    }

    /**
     * Type 1 (gift package) requires productType 17 and at least one icon. A null or empty icons
     * list, or any other productType, gives 2. Positions past the end get -1, which
     * onCreateViewHolder treats like type 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataList == null || dataList.size <= position) {
            return -1
        } else {
            val data = dataList[position]
            return if (data.icons == null || data.icons.isEmpty() || data.productType != 17) {
                2
            } else {
                1
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val itemView = LayoutInflater.from(parent.context).
                        inflate(R.layout.mall_gift_package_item_layout, parent, false)
                return GiftPackageViewHolder(itemView, listener)
            }
            2 -> {
                val itemView = LayoutInflater.from(parent.context).
                        inflate(R.layout.mall_product_item_layout, parent, false)
                return ProductViewHolder(itemView, listener)
            }

        }
        // Fallback for every other view type, including -1, is the plain product row.
        val itemView = LayoutInflater.from(parent.context).
                inflate(R.layout.mall_product_item_layout, parent, false)
        return ProductViewHolder(itemView, listener)
    }

    /**
     * Every holder built by onCreateViewHolder extends BaseViewHolder, so this check passes for
     * all rows from this adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val product = dataList[position]
        if (holder is BaseViewHolder) {
            holder.bind(product, position)
        }
    }

    override fun getItemCount(): Int {
        if (dataList != null) {
            return dataList.size
        } else {
            return 0
        }
    }

    /**
     * Carries the listener shared by both row types. The inflater is built once per holder from
     * the application context and creates the tag and gift sub-views.
     */
    abstract class BaseViewHolder(itemView: View, val listener: OnItemClickListener?)
        : RecyclerView.ViewHolder(itemView) {

        val inflater = LayoutInflater.from(BloodEyeApplication.getInstance())

        abstract fun bind(product: MallProductsMessage.Result, index: Int)
    }

    class ProductViewHolder(itemView: View, listener: OnItemClickListener?)
        : BaseViewHolder(itemView, listener), View.OnClickListener {

        private val productImage: LowMemImageView
        private val nameView: TextView
        private val goldView: TextView
        private val oldGoldView: TextView
        /**
         * Target image size in pixels, converted from 100dp once per holder.
         */
        private val iconSize: Int
        private val tagsContainer: LinearLayout

        init {
            itemView.setOnClickListener(this)
            iconSize = DeviceUtils.dpToPx(BloodEyeApplication.getInstance(), 100f)
            productImage = itemView.findViewById<LowMemImageView>(R.id.mall_product_img)!! as LowMemImageView
            nameView = itemView.findViewById<TextView>(R.id.mall_product_name)!! as TextView
            goldView = itemView.findViewById<TextView>(R.id.mall_product_gold)!! as TextView
            oldGoldView = itemView.findViewById<TextView>(R.id.mall_product_oldGold)!! as TextView
            tagsContainer = itemView.findViewById<LinearLayout>(R.id.product_tags_container)!! as LinearLayout
        }

        override fun bind(product: MallProductsMessage.Result, index: Int) {
            // The product and position are stored on the row so onClick can read them back. Each
            // bind overwrites them, so a recycled row always points at its current item.
            itemView.tag = product
            itemView.setTag(R.id.tag_index_id, index)

            productImage.loadImageKeepRatio(product.icon, R.drawable.transparent_drawable, iconSize)

            nameView.text = product.name
            goldView.text = product.gold.toString()
            oldGoldView.text = product.oldGold.toString()
            // OR-ing the flag keeps the paint's existing flags and adds strike-through to the old
            // price.
            oldGoldView.paint.flags = oldGoldView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

            val tags = product.tags
            // The container is cleared before tags are added, so a recycled row does not keep tags
            // from its earlier product.
            tagsContainer.removeAllViews()
            if (tags != null) {
                for(tag in tags) {
                    val tagView = createTagView(inflater, tag, product)
                    if (tagView != null) {
                        tagsContainer.addView(tagView)
                    }
                }
            }
        }

        /**
         * Reads the values that bind stored on the clicked row. The casts rely on bind having run,
         * which happens before a row is shown.
         */
        override fun onClick(v: View) {
            listener?.onItemClick(v.tag as MallProductsMessage.Result,
                    v, v.getTag(R.id.tag_index_id) as Int)
        }
    }

    class GiftPackageViewHolder(itemView: View, listener: OnItemClickListener?)
        : BaseViewHolder(itemView, listener), View.OnClickListener {

        private val giftContainer: LinearLayout
        private val nameView: TextView
        private val goldView: TextView
        private val oldGoldView: TextView
        private val iconSize: Int
        private val tagsContainer: LinearLayout

        init {
            itemView.setOnClickListener(this)
            // Gift icons are sized at 50dp, half the plain product image size.
            iconSize = DeviceUtils.dpToPx(BloodEyeApplication.getInstance(), 50f)
            giftContainer = itemView.findViewById<LinearLayout>(R.id.mall_gift_package_container)!! as LinearLayout
            tagsContainer = itemView.findViewById<LinearLayout>(R.id.product_tags_container)!! as LinearLayout
            nameView = itemView.findViewById<TextView>(R.id.mall_gift_package_name)!! as TextView
            goldView = itemView.findViewById<TextView>(R.id.mall_gift_package_gold)!! as TextView
            oldGoldView = itemView.findViewById<TextView>(R.id.mall_gift_package_oldGold)!! as TextView
        }

        override fun bind(product: MallProductsMessage.Result, index: Int) {
            itemView.tag = product
            itemView.setTag(R.id.tag_index_id, index)
            val giftBeans = product.icons
            // Gift views are rebuilt on every bind, so a recycled holder never keeps the
            // previous product's gifts.
            giftContainer.removeAllViews()
            if (giftBeans != null) {
                for (gift in giftBeans) {
                    // This local itemView is the gift cell and shadows the holder's row view
                    // inside the loop; the row's tags were already set above.
                    val itemView = inflater.inflate(R.layout.layout_mall_gif_item, null)
                    val imageView = itemView.findViewById<LowMemImageView>(R.id.gift_icon_imageview)!! as LowMemImageView
                    val guardNumberTv = itemView.findViewById<TextView>(R.id.gift_count_tv)!! as TextView
                    imageView.loadImageKeepRatio(gift.img, R.drawable.transparent_drawable, iconSize)
                    // Shows the count with an x prefix, so num 3 becomes "x3".
                    guardNumberTv.text = "x" + gift.num.toString()
                    giftContainer.addView(itemView)
                }
            }
            val tags = product.tags
            tagsContainer.removeAllViews()
            if (tags != null) {
                for(tag in tags) {
                    val tagView = createTagView(inflater, tag, product)
                    if (tagView != null) {
                        tagsContainer.addView(tagView)
                    }
                }
            }
            nameView.text = product.name
            goldView.text = product.gold.toString()

            oldGoldView.text = product.oldGold.toString()
            oldGoldView.paint.flags = oldGoldView.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        override fun onClick(v: View) {
            listener?.onItemClick(v.tag as MallProductsMessage.Result,
                    v, v.getTag(R.id.tag_index_id) as Int)
        }
    }


    /**
     * Receives the clicked product, the row view and the position recorded at that row's last
     * bind.
     */
    public interface OnItemClickListener {
        fun onItemClick(product: MallProductsMessage.Result, view: View, index: Int)
    }

    /**
     * Stores the constructor listener. Holders capture it when they are created in
     * onCreateViewHolder.
     */
    init {
        listener = mOnItemClickListerner
    }
}
