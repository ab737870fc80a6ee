package com.telriro.commonlib.base.extension

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ScreenUtils
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.telriro.commonlib.base.GlideImageLoader
import com.telriro.commonlib.view.dialog.DoubleShowToastDialog
import com.telriro.commonlib.view.dialog.SingleShowToastDialog
import com.lzy.imagepicker.ImagePicker

/**
 * showDoubleDialog（根据tag删除之前的相同Dialog后,Dialog含标题的情况）
 * @param title 标题
 * @param cancelStr 左按钮
 * @param confirmStr 右按钮
 * @param showCancel 是否展示取消按钮
 * @param leftListener 左按钮点击事件
 * @param rightListener 右按钮点击事件
 */
fun FragmentManager.showDoubleDialog(tag: String?, title: String?, msg: String?, cancelStr: String?, confirmStr: String?, showCancel: Boolean? = true,leftListener: (() -> Unit)?, rightListener: (() -> Unit)?) {
    val fragment = findFragmentByTag(tag)
    // Only a previous dialog of the same class under this tag is removed. A fragment of another
    // type under the same tag stays.
    if (fragment is DoubleShowToastDialog) beginTransaction().remove(fragment).commitAllowingStateLoss()
    // A null showCancel is treated as true.
    DoubleShowToastDialog.getInstance(showCancel?:true, title.orEmpty(), msg.orEmpty(), cancelStr.orEmpty(), confirmStr.orEmpty()).apply {
        this.setCancelListener(leftListener)
        this.setClickListener(rightListener)
    }.run {
        this.show(this@showDoubleDialog, tag)
    }
}

/**
 * showDoubleDialog（根据tag删除之前的相同Dialog后,Dialog无标题的情况）
 * @param msg 内容
 * @param cancelStr 左按钮
 * @param confirmStr 右按钮
 * @param showCancel 是否展示取消按钮
 * @param listener 点击事件
 */
fun FragmentManager.showDoubleDialog(tag: String?,msg: String?, cancelStr: String?, confirmStr: String?, showCancel: Boolean? = true,listener: (() -> Unit)?){
    val fragment = findFragmentByTag(tag)
    if (fragment is DoubleShowToastDialog) beginTransaction().remove(fragment).commitAllowingStateLoss()
    DoubleShowToastDialog.getInstance(showCancel?:true,"",msg.orEmpty(),cancelStr.orEmpty(),confirmStr.orEmpty()).apply {
        // This variant has no cancel callback. Only the confirm button gets listener.
        this.setCancelListener(null)
        this.setClickListener(listener)
    }.run {
        this.show(this@showDoubleDialog, tag)
    }
}

/**
 * showNewSingleDialog
 * @param tag tag
 * @param title 标题
 * @param tip 内容
 * @param isDismiss 是否消除
 * @param listener 点击事件
 */
fun FragmentManager.showNewSingleDialog(tag: String?, title: String?, tip: String?, isDismiss: Boolean, listener: (() -> Unit)?){
    // The button text is passed as null, so the single-button dialog's own default applies.
    showNewSingleDialog(tag,null,title,tip,isDismiss,listener)
}
/**
 * 单按钮弹窗（无弹窗点击）
 * @param tag
 * @param title
 * @param tip
 * @param isDismiss
 */
fun FragmentManager.showNewSingleDialog(tag: String?, title: String?, tip: String?, isDismiss: Boolean){
    showNewSingleDialog(tag,null,title,tip,isDismiss,null)
}
/**
 * showNewSingleDialog
 * @param tag tag
 * @param btn 按钮
 * @param title 标题
 * @param tip 内容
 * @param isDismiss 是否消除
 * @param listener 点击事件
 */
fun FragmentManager.showNewSingleDialog(tag: String?, btn: String?, title: String?, tip: String?, isDismiss: Boolean, listener: (() -> Unit)?){
    val fragment = findFragmentByTag(tag)
    // Only a SingleShowToastDialog under the same tag is replaced before the new one is shown.
    if (fragment is SingleShowToastDialog) beginTransaction().remove(fragment).commitAllowingStateLoss()
    SingleShowToastDialog.getInstance(isDismiss, btn.orEmpty(), title.orEmpty(), tip.orEmpty()).apply {
        this.setClick(listener)
    }.run {
        this.show(this@showNewSingleDialog, tag)
    }
}
fun Fragment.toChoosePic(requestCode: Int) {
    // The shared picker is reconfigured on every call before the grid screen opens, so earlier
    // changes to it do not carry over.
    initImagePicker()
    val imagePicker = ImagePicker.getInstance()
    imagePicker.setSelectLimit(1)
    val intent = Intent(this.context, ImageGridActivity::class.java)
    // The result arrives in this fragment's onActivityResult under requestCode.
    startActivityForResult(intent, requestCode)
}

private fun initImagePicker() {
    ImagePicker.getInstance().apply {
        setImageLoader(GlideImageLoader())
        setMultiMode(false)
        setShowCamera(true)
        setCrop(true)
        setSaveRectangle(true)
        setSelectLimit(1)
        setStyle(CropImageView.Style.CIRCLE)
        val screenSize = ScreenUtils.getScreenWidth()
        setFocusWidth(screenSize)
        setFocusHeight(screenSize)
        setOutPutX(500)
        setOutPutY(500)
    }

}
