/*
 * Feeds a list-based widget with one text row per DialogItemBean. It reuses recycled views through
 * a holder kept in the view tag.
 */
package com.telriro.commonlib.base.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.telriro.commonlib.R
import com.telriro.commonlib.base.bean.DialogItemBean
import com.telriro.commonlib.base.extension.getColors

class MoreSelectedToastAdapter(private val context:Context,private val list:ArrayList<DialogItemBean>?):BaseAdapter() {

    /**
     * A null list shows as empty.
     */
    override fun getCount(): Int = list?.size ?: 0

    override fun getItem(position: Int): Any = list!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder:ViewHolder
        val itemView: View
        // A recycled view is reused only when it carries a holder tag; otherwise a fresh row is
        // inflated.
        if (convertView == null || convertView.tag == null){
            // The row is inflated with no parent, and its holder is stored in the tag for later
            // reuse.
            val view = View.inflate(context,R.layout.item_exit_dialog,null)
            holder = ViewHolder(view)
            view.tag = holder
            itemView = view
        }else{
            holder = convertView.tag as ViewHolder
            itemView = convertView
        }

        val bean = list?.get(position)
        bean?.let {
            holder.tv.text = it.text
            // The color is resolved through getColors from the bean's textColor value.
            holder.tv.setTextColor(context.getColors(it.textColor))
        }

        return itemView
    }

    class ViewHolder(var rootView:View){
        var tv:TextView = rootView.findViewById(R.id.tv)
    }
}
