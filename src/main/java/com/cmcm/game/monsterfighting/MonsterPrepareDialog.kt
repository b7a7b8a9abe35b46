/*
 * Shows a dialog where the user picks one weapon before a monster fight and reports the choice to
 * a listener the caller supplies. onCreate fills the layout from infoResult's game config,
 * inflates one clickable item per weapon and preselects the first weapon. Each item click goes
 * through highlightWeapon, which marks the matching item and stores the weapon in selectedWeapon.
 * The confirm button hands selectedWeapon and infoResult to the listener and then closes the
 * dialog.
 */
package com.cmcm.game.monsterfighting

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cm.common.runtime.ApplicationDelegate
import com.cmcm.game.constellation.MonsterManager
import com.cmcm.live.utils.DimenUtils
import com.cmcm.livesdk.R
import com.cmcm.user.account.AccountManager
import com.cmcm.view.FrescoImageWarpper
import com.ixvatra.security.util.MemoryDialog

class MonsterPrepareDialog
/**
 * listener may be null; the confirm button then still closes the dialog, but no callback runs.
 */
constructor(context: Context, private val infoResult: InfoResult, private var listener: DialogInterface?) :
    MemoryDialog(context) {
    private var dialogWidth: Int = 0
    // Stays null until highlightWeapon gets a non-null weapon, so confirming with no weapons
    // passes null to onWeaponConfirmed.
    private var selectedWeapon: Weapon? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.monster_select_weapon_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // For a 1080 px wide screen this gives 864 px, and the top image below becomes 432 px
        // high, a 2:1 ratio.
        dialogWidth = (DimenUtils.getScreenWidth() * 0.8f).toInt()
        window?.let {
            val attributes = it.attributes
            attributes.width = dialogWidth
            attributes.height = LinearLayout.LayoutParams.WRAP_CONTENT
            it.attributes = attributes
            it.setBackgroundDrawableResource(R.drawable.transparent_drawable)
        }
        findViewById<FrescoImageWarpper>(R.id.monster_choose_top_img)!!.layoutParams?.height = dialogWidth / 2
        findViewById<FrescoImageWarpper>(R.id.monster_choose_top_img)!!.setCornerRadii(DimenUtils.dpToPx(18f).toFloat(), DimenUtils.dpToPx(18f).toFloat())
        findViewById<FrescoImageWarpper>(R.id.monster_choose_top_img)!!.displayImage(
            MonsterManager.getIconUri("weapontoasttopimg.png", infoResult), 0
        )
        findViewById<ImageView>(R.id.monster_choose_close)?.apply {
            setOnClickListener {
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.monster_choose_qa)?.apply {
            setOnClickListener {
                listener?.onQaClick(infoResult.gameConfig?.h5Url)
            }
        }
        findViewById<TextView>(R.id.monster_choose_title)!!.text = infoResult.gameConfig?.toastTitle
        findViewById<TextView>(R.id.monster_choose_content)!!.text = infoResult.gameConfig?.toastContent
        findViewById<TextView>(R.id.monster_weapon_damage_pre)!!.text = infoResult.gameConfig?.toastDamage
        findViewById<TextView>(R.id.monster_choose_btn)!!.text = infoResult.gameConfig?.toastButton
        findViewById<TextView>(R.id.monster_choose_btn)!!.setOnClickListener {
            listener?.onWeaponConfirmed(selectedWeapon, infoResult)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.monster_choose_coin_layout)!!.setOnClickListener {
            listener?.onCoinClick()
        }
        findViewById<TextView>(R.id.monster_choose_coin_text)!!.text =
                AccountManager.getInstance().getCurrentAccount()?.gold.toString()
        // A null list hides the container through the elvis branch. An empty list hides it and
        // returns only from let, so run is skipped. Otherwise every weapon gets an item.
        infoResult.weapons?.let {
            if (it.isEmpty()) {
                findViewById<FrameLayout>(R.id.monster_weapon_list_container)!!.visibility = LinearLayout.GONE
                return@let
            }

            it.forEach {
                val weaponItemView = LayoutInflater.from(ApplicationDelegate.getContext())
                    .inflate(R.layout.weapon_item_layout, null)
                val imgView =
                    weaponItemView.findViewById<FrescoImageWarpper>(R.id.monster_weapon_img)!!
                val coinText = weaponItemView.findViewById<TextView>(R.id.monster_weapon_coin_text)!!
                imgView.displayImage(it.imageUrl, 0)
                coinText.text = it.gold.toString()
                // The tag carries the weapon so that highlightWeapon can match each item back to
                // its weapon data.
                weaponItemView.tag = it

                weaponItemView.setOnClickListener { _ ->
                    val weapon = (weaponItemView.tag as Weapon)
                    highlightWeapon(weapon)
                }

                findViewById<LinearLayout>(R.id.monster_weapon_list)!!
                    .addView(weaponItemView)
            }
        } ?: run {
            findViewById<FrameLayout>(R.id.monster_weapon_list_container)!!.visibility = LinearLayout.GONE
        }

        // For a null or empty list this call returns at once and nothing is selected.
        highlightWeapon(infoResult.weapons?.firstOrNull())
    }

    // Marks the item of the given weapon as selected and shows its damage.
    private fun highlightWeapon(weapon: Weapon?) {
        // A null weapon leaves the current selection and the damage text unchanged.
        if (weapon == null) return

        with(findViewById<LinearLayout>(R.id.monster_weapon_list)!!) {
            for (i in 0 until childCount) {
                (getChildAt(i))?.let { view ->
                    if (view.tag is Weapon) {
                        // Items are matched by weaponId; TextUtils.equals treats two null ids as
                        // equal.
                        view.isSelected =
                                TextUtils.equals((view.tag as Weapon).weaponId, weapon.weaponId)
                        // Shows the passed weapon's damage with an X prefix, e.g. damage 5 gives
                        // "X5"; it is set only when the list has a child tagged with a Weapon.
                        this@MonsterPrepareDialog.findViewById<TextView>(R.id.monster_weapon_damage_num)!!.text =
                                "X${weapon.damage}"
                    }
                }
            }

            // Updated even when no list item matched the given weapon's id.
            selectedWeapon = weapon
        }
    }

    // Callbacks the dialog forwards to its owner; h5Url is null when the game config or its URL is
    // missing.
    interface DialogInterface {
        fun onWeaponConfirmed(weapon: Weapon?, infoResult: InfoResult?)
        fun onCoinClick()
        fun onQaClick(h5Url: String?)
    }
}
