/*
 * Binds a list of level maps to a grid of square tiles, each showing its ordinal and name, an icon
 * and an optional Lottie animation. The "difficulty" value picks the view type, which only sets
 * the tile size when a holder is created, since both types inflate the same layout. Each bind uses
 * "passIden" and "ongoing" to decide whether the icon is in color or grayed, and whether the
 * animation is shown and running. The animation is loaded from an asset only when an ongoing tile
 * first needs it.
 */
package com.melnelix.peiyinkuangjapanese.ui.vocabulary.adapter

import android.view.View
import android.widget.ImageView
import app.extensions.getTypedValue
import app.extensions.setViewSize
import app.extensions.setVisible
import app.extensions.toAbsoluteUrl
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.utils.ImageLoader
import com.melnelix.peiyinkuangjapanese.R

class LevelsRcvAdapter(list:MutableList<Map<String,Any>>):
    BaseDelegateMultiAdapter<Map<String,Any?>, BaseViewHolder>(list as MutableList<Map<String, Any?>>){
    companion object {
        const val TYPE_SMALL = 0
        const val TYPE_MAX = 1
    }
    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Map<String,Any?>>(){

            override fun getItemType(
                data: List<Map<String, Any?>>,
                position: Int
            ): Int {
                // A "difficulty" of 1 gives the larger tile type, and a missing value falls back
                // to the small one.
                return getTypedValue<Int>(data[position],"difficulty", TYPE_SMALL,)
            }
        })
        getMultiTypeDelegate()?.addItemType(TYPE_MAX,R.layout.item_level_rcv_list)
            ?.addItemType(TYPE_SMALL,R.layout.item_level_rcv_list)
    }
    /**
     * 初始化动画
     */
    private fun loadJsonAnimData(lottieAnimation: LottieAnimationView?) {
        if (lottieAnimation == null) {
            return
        }
        try {
            // Holders are recycled, so listeners left on this view by an earlier bind are cleared
            // before a new composition is loaded.
            lottieAnimation.removeAllAnimatorListeners()
            LottieCompositionFactory.fromAsset(
                context,
                "anim_break_through_progress.json"
            )
                .addListener(object : LottieListener<com.airbnb.lottie.LottieComposition?> {
                    override fun onResult(result: com.airbnb.lottie.LottieComposition?) {
                        if (result != null) {
                            // This runs when the asynchronous load finishes; any running animation
                            // is stopped before the new composition replaces it and playback
                            // starts.
                            lottieAnimation.cancelAnimation()
                            lottieAnimation.setComposition(result)
                            lottieAnimation.playAnimation()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // Tiles are square and sized from the screen width, not from the parent: on a 1080 px wide
        // screen a small tile is 356 px (1080 × 0.33 = 356.4, truncated) and a large one is 432
        // px.
        val scale:Float=if (viewType== TYPE_SMALL){
            0.33f
        }else{
            0.4f
        }
        val width=ScreenUtils.getScreenWidth()*scale
        val height =ScreenUtils.getScreenWidth()*scale
        val levelParent=viewHolder.getView<View>(R.id.fl_level_parent)
        levelParent.setViewSize(width.toInt(),height.toInt())
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val currLevelLottie = holder.getViewOrNull<LottieAnimationView>(R.id.iv_curr_level)
        // The number comes from the item's position in the adapter's data, so the first item is
        // labelled "1." followed by its level name.
        val pos = getItemPosition(item)

        holder.setText(
            R.id.tv_level_name,
            "${pos + 1}.${getTypedValue<String>(item,"levelName", "")}"
        )
        val passIden= getTypedValue<Int>(item,"passIden",1)//通关标识:1未通关,0:已通关
        val iconPath=getTypedValue<String>(item,"iconPath","")//单元图标
        val ivCourseImg = holder.getView<ImageView>(R.id.iv_level_icon)
        // The first level is always in full color. Later levels are in full color when passed
        // (passIden 0) or in progress (ongoing 0), and otherwise gray at half opacity. Missing
        // keys default to 1, which means not passed and not ongoing.
        if (pos == 0) {
            ImageLoader.showImage(
                context,
                iconPath.toAbsoluteUrl(),
                R.mipmap.default_load_round_image,
                ivCourseImg
            )
            ivCourseImg.alpha=1f
        } else {
            if (passIden== 0) {
                ImageLoader.showImage(
                    context,
                    iconPath.toAbsoluteUrl(),
                    R.mipmap.default_load_round_image,
                    ivCourseImg
                )

                ivCourseImg.alpha = 1f
            } else {
                if (getTypedValue<Int>(item,"ongoing",1)== 0) {
                    ImageLoader.showImage(
                        context,
                        iconPath.toAbsoluteUrl(),
                        R.mipmap.default_load_round_image,
                        ivCourseImg
                    )
                    ivCourseImg.alpha = 1f
                }else {
                    ImageLoader.showGrayImage(
                        context,
                        iconPath.toAbsoluteUrl(),
                        R.mipmap.default_load_round_image,
                        ivCourseImg
                    )
                    ivCourseImg.alpha = 0.5f
                }
            }
        }
        //动画
        if (getTypedValue<Int>(item,"ongoing",1)== 0) {
            currLevelLottie?.setVisible(true)
            // A recycled view that already holds the composition only resumes it, so the asset is
            // not loaded again.
            if (currLevelLottie?.composition != null) {
                currLevelLottie.resumeAnimation()
            } else {
                loadJsonAnimData(currLevelLottie)
            }
        } else {
            currLevelLottie?.setVisible(false)
            // A tile that is no longer in progress pauses any animation carried over from a
            // previous bind, so it does not keep running while hidden.
            if (currLevelLottie!=null&&currLevelLottie.isAnimating) {
                currLevelLottie.pauseAnimation()
            }
        }
    }
}
