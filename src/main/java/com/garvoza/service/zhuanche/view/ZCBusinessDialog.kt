/*
 * Shows a list of business items in a bottom sheet as a three-column grid of icon and name cells,
 * with one cell highlighted as selected. The constructor fills the adapter, binds it to the
 * RecyclerView and places the inflated view in a BottomSheetDialog. show then collapses the sheet,
 * sets the highlighted position and redraws the grid. Tapping a cell passes its position and item
 * to the listener from setOnClickListener, then closes the sheet; the close view only closes it.
 */
package com.garvoza.service.zhuanche.view

import android.content.Context
import android.graphics.Color
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.langwazi.rvhelper.adapter.EasyAdapter
import cn.langwazi.rvhelper.adapter.HelperHolder
import cn.langwazi.rvhelper.decoration.GridDecoration

import com.garvoza.sdk.repository.pojo.ZCBusiness
import com.garvoza.service.zhuanche.R

@Suppress("DEPRECATION")
class ZCBusinessDialog (context: Context, businessList: List<ZCBusiness.Item>){
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.zc_dialog_business,null)
    private val moreAdapter : BusinessAdapter
    private var onClickListener: ((position: Int, data: ZCBusiness.Item) -> Unit)? = null
    private val bottomDialog : BottomSheetDialog

    init {
        mView.findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        moreAdapter = BusinessAdapter(R.layout.zc_item_business)
        // The listener runs before dismiss; with no listener set, a tap just closes the sheet.
        moreAdapter.setOnItemClickListener { position, data ->
            onClickListener?.invoke(position,data)
            dismiss()
        }

        moreAdapter.resetData(businessList )

        val rv = mView.findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(context, 3)
        rv.addItemDecoration(GridDecoration(context, 0, 2, null))
        rv.adapter = moreAdapter

        bottomDialog = BottomSheetDialog(context)
        bottomDialog.setContentView(mView)
        bottomDialog.setCanceledOnTouchOutside(true)
    }

    fun setOnClickListener(listener: ((position: Int, data: ZCBusiness.Item) -> Unit)) : ZCBusinessDialog{
        onClickListener = listener
        return this
    }

    fun show(selectedPosition: Int){
        // mView only has a parent after setContentView in init; that parent is the container
        // holding the sheet behavior that from looks up.
        val view = mView.parent as View
        val behavior = BottomSheetBehavior.from<View>(view)
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        // With hiding off, dragging cannot hide the sheet; it closes through dismiss or an outside
        // touch.
        behavior.isHideable = false
        bottomDialog.show()
        // notifyDataSetChanged rebinds every cell so the old highlight clears and the new one
        // appears.
        moreAdapter.mSelectedPosition = selectedPosition
        moreAdapter.notifyDataSetChanged()
    }

    private fun dismiss(){
        bottomDialog.dismiss()
    }

    private class BusinessAdapter internal constructor(layoutResId: Int) : EasyAdapter<ZCBusiness.Item>(layoutResId) {
        /**
         * Starts at 0, so the first cell is highlighted until show sets a value.
         */
        internal var mSelectedPosition: Int = 0
        private val pics = intArrayOf(R.mipmap.zc_type1,R.mipmap.zc_type2,R.mipmap.zc_type3,R.mipmap.zc_type4,R.mipmap.zc_type5,R.mipmap.zc_type6,R.mipmap.zc_type7,R.mipmap.zc_type8,R.mipmap.zc_type9)

        override fun convert(holder: HelperHolder, position: Int, data: ZCBusiness.Item) {
            holder.findView<TextView>(R.id.tv_name).text = data.typeName
            // Icons cycle by position: position 10 gets pics[10 % 9], which is zc_type2.
            holder.findView<ImageView>(R.id.imv_type).setImageResource(pics[position % pics.size])

            if (position == mSelectedPosition) {
                holder.itemView.setBackgroundColor(Color.parseColor("#f8f8f8"))
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
            }
        }
    }
}
