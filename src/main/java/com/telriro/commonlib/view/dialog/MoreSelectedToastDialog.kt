/*
 * Builds a plain Dialog that lists DialogItemBean entries under a title, with an optional callback
 * when a row is clicked. The Builder setters store the title, list and listener and return the
 * builder, so calls can be chained. create fixes the title and adapter at build time, but the
 * click handler reads the builder's list and listener each time a row is clicked. Later
 * setListData or setListListener calls therefore change what a click reports. This code never
 * dismisses the dialog on a click.
 */
package com.telriro.commonlib.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.telriro.commonlib.R
import com.telriro.commonlib.base.adapter.MoreSelectedToastAdapter
import com.telriro.commonlib.base.bean.DialogItemBean
import com.telriro.commonlib.base.listener.OnItemClickListener2

import java.util.ArrayList

class MoreSelectedToastDialog :Dialog{
    /**
     * A null context throws NullPointerException at once, through !!.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, themeResId: Int) : super(context!!, themeResId)

    class Builder(private val context: Context) {

        private var title:String?=null
        private var list:ArrayList<DialogItemBean>?=null
        private var onItemClickListener:OnItemClickListener2?=null

        fun create(): MoreSelectedToastDialog {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // instantiate the dialog with the custom Theme
            val dialog =
                MoreSelectedToastDialog(context, R.style.Dialog)

            val layout: View = inflater.inflate(R.layout.dialog_tips_more_select, null)
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // A null title shows as empty text.
            layout.findViewById<TextView>(R.id.tv).text=title
            val lsv=layout.findViewById<ListView>(R.id.lsv)
            // With no list, no adapter or click handler is set, and the list stays empty.
            if(list!=null){
                lsv.adapter=MoreSelectedToastAdapter(context, list!!)
                lsv.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        if(onItemClickListener!=null){
                            // Destructuring takes component1 of the bean, which is its first
                            // constructor property. The listener gets that value with the row
                            // position, so tapping the third row gives position 2.
                            val (item) = list!![position]
                            onItemClickListener?.onClick(item,position)
                        }
                    }
            }

            dialog.setContentView(layout)
            return dialog
        }

        fun setTitle(title:String?):Builder{
            this.title=title
            return this
        }

        fun setTitle(title:Int):Builder{
            // The resource id is resolved through the context, and an unknown id throws.
            this.title=context.getText(title).toString()
            return this
        }

        fun setListData(list:ArrayList<DialogItemBean>?):Builder{
            this.list=list
            return this
        }

        fun setListListener(onItemClickListener: OnItemClickListener2?):Builder{
            this.onItemClickListener=onItemClickListener
            return this
        }
    }

}
