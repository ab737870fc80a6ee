package com.telriro.commonlib.base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {
    var height = 0
    var rView: View? = null

    /**
     * A null rView throws NullPointerException through !!.
     */
    constructor(rView: View?) : super(rView!!) {
        this.rView = rView
        // Runs inside the base constructor, before any subclass property initializers.
        onInitializeView(itemView)
    }

    constructor(parent: ViewGroup, layoutId: Int) : super(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
        onInitializeView(itemView)
    }

    constructor(parent: ViewGroup, layoutId: Int,height: Int) : super(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
        // Stored before onInitializeView so that hook can read height.
        this.height = height
        onInitializeView(itemView)
    }

    abstract fun onInitializeView(itemView: View)
}
