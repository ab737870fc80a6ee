/*
 * Wraps a RecyclerView row view, built from a given view or inflated from a layout. Each
 * constructor hands the row to the subclass's onInitializeView. Chainable setters look up child
 * views by id.
 */
package com.telriro.commonlib.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {
    /**
     * This is set only by the three-argument constructor and stays 0 otherwise.
     */
    @JvmField
    var height = 0
    var rView: View? = null

    constructor(rView: View?) : super(rView!!) {
        // Only this constructor keeps rView; the inflating constructors leave it null.
        this.rView = rView
        // This runs inside the base constructor, before the subclass's own property initializers
        // run.
        onInitializeView(itemView)
    }

    /**
     * The layout is inflated against parent without attaching it, so RecyclerView can add the row
     * itself.
     */
    constructor(parent: ViewGroup, layoutId: Int) : super(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
        onInitializeView(itemView)
    }

    constructor(parent: ViewGroup, layoutId: Int,height: Int) : super(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
        this.height = height
        onInitializeView(itemView)
    }

    abstract fun onInitializeView(itemView: View)

    fun getView(viewId: Int): View? = itemView.findViewById(viewId)

    fun setText(viewId: Int, text: CharSequence?): BaseViewHolder {
        (getView(viewId) as TextView).text = text
        return this
    }

    fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
        // A hidden view becomes GONE, not INVISIBLE, so it takes no space.
        getView(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): BaseViewHolder {
        getView(viewId)?.setBackgroundResource(backgroundRes)
        return this
    }

    fun setOnClickListener(viewId: Int, listener: View.OnClickListener?): BaseViewHolder {
        getView(viewId)?.setOnClickListener(listener)
        return this
    }
}
