/*
 * Picks which ad platform to show, out of up to three platforms with the codes "g", "c" and "k",
 * so that shows follow the configured weights. `start` builds the candidate list from the three
 * platform codes and their weights. `showWhichPlatform` picks the platform whose stored show count
 * divided by its weight is lowest and calls the matching callback. The caller reports a finished
 * show with `success`, which adds to the stored count that later picks read. The caller reports a
 * failed show with `failedPlatform`, which removes that platform from the shared list and picks
 * again from the rest.
 */
package pro.elrevio.ad.util

import pro.elrevio.ad.AdSdk

/**
 * 判断显示穿山甲、广点通、快手广告及个数
 */
class AdSdkDialogUtil (val adType:String, val platform1:String, val platform2:String, val platform3:String, var countGdt:Int, var countCsj:Int, var countKs:Int, val onLis: OnShowWhichPlatformLis){

    /**
     * Candidates are kept in the order of platform1 to platform3, and this order decides ties.
     */
    private var list_pb = ArrayList<PlatformBean>()

    data class PlatformBean(var platform:String,var count:Int)

    /**
     * Unknown codes and negative weights are skipped. A zero weight is kept.
     */
    private fun addPlatforms(platform:String,gdt:Int,csj:Int,ks:Int){
        when (platform) {
            "g" -> {
                if(gdt>=0) list_pb.add(PlatformBean(platform,gdt))
            }
            "c" -> {
                if(csj>=0) list_pb.add(PlatformBean(platform,csj))
            }
            "k" -> {
                if(ks>=0) list_pb.add(PlatformBean(platform,ks))
            }
        }
    }

    interface OnShowWhichPlatformLis{
        fun onGdt()
        fun onCsj()
        fun onKs()
        fun onFailed(msg:String)
    }

    /**
     * 平台展示失败
     */
    fun failedPlatform(platform: String){
        // Every entry with the failed code is removed, so a later pick cannot choose it again.
        val it = list_pb.listIterator()
        while (it.hasNext()){
            val item = it.next()
            if(item.platform == platform){
                it.remove()
            }
        }
        if(list_pb.size == 0){
            onLis.onFailed(AdSdkLogger.e("pro.elrevio.ad.util.AdSdkPlatformUtil.failedPlatform:广告失败，详情日志过滤adsdk"))
            return
        }
        //有备用广告
        showWhichPlatform()
    }

    /**
     * 判断显示哪个广告
     */
    private fun checkShowWhichPlatform(list_item: MutableList<PlatformBean>):String{
        val list= mutableListOf<PlatformBean>()
        list.addAll(list_item) //备用列表
        AdSdkLogger.e(adType)
        // A missing position gets 999999.0, so it can never have a lower ratio than a real
        // platform.
        val platform1= if(list_item.size>0) getPlatformShowCycleCount(list_item[0]).apply {
            AdSdkLogger.e("showPlatform:${list_item[0].platform}  $this")
        } else 999999.0
        val platform2= if(list_item.size>1) getPlatformShowCycleCount(list_item[1]).apply {
            AdSdkLogger.e("showPlatform:${list_item[1].platform}  $this")
        } else 999999.0
        val platform3= if(list_item.size>2) getPlatformShowCycleCount(list_item[2]).apply {
            AdSdkLogger.e("showPlatform:${list_item[2].platform}  $this")
        } else 999999.0
        // Ties go to the earlier index. For ratios 1.0, 1.0 and 2.0, index 0 wins.
        var min = 0
        if(platform1<=platform2&&platform1<=platform3) min = 0
        else if(platform2<platform1&&platform2<=platform3) min = 1
        else if(platform3<platform1&&platform3<platform2) min = 2
        //判断选中的平台计入本次展示后是否仍然有效

        if(!checkAddLaterIsValid(list, min)){
            var item = 0//数组顺序
            val it = list.listIterator()
            while (it.hasNext()){
                val itemValue = it.next()
                if(item==min){//删去下标
                    it.remove()
                }
                item++
            }
            //剩余数组再次判断
            return checkShowWhichPlatform(list)
        }else{
            return list[min].platform
        }
    }

    /**
     * Only the candidate's ratio includes the upcoming show, and it must not go above the ratios
     * of earlier entries.
     */
    private fun checkAddLaterIsValid(list:MutableList<PlatformBean>,index:Int):Boolean{
        val platform1= if(list.size>0) getPlatformShowCycleCount(list[0],index == 0) else 999999.0
        val platform2= if(list.size>1) getPlatformShowCycleCount(list[1],index == 1) else 999999.0
        val platform3= if(list.size>2) getPlatformShowCycleCount(list[2],index == 2) else 999999.0
        return when(index){
            0 -> {
                true
            }
            1 -> {
                platform2<=platform1
            }
            2 -> {
                platform3<=platform1&&platform3<=platform2
            }
            else ->true
        }
    }

    /**
     * 平台展示次数与权重的比值
     */
    private fun getPlatformShowCycleCount(item:PlatformBean,showLater:Boolean=false):Double{
        val showCount = AdSdkSPUtil.getShowCount(adType,item.platform).let {
            //showLater 时计入即将进行的一次展示
            if(showLater) it+1 else it
        }
        // A zero weight returns the same 999999.0 sentinel that is used for missing positions.
        if(item.count==0)return 999999.0
        return AdSdkBigDecimalUtil.div(showCount, item.count, 1)
    }

    /**
     * 统计该平台展示
     */
    fun success(platform: String){
        // Counts are stored per ad type and platform, and these are the counts that
        // getPlatformShowCycleCount reads.
        AdSdkSPUtil.addShowCount(adType,platform)
    }

    /**
     * 判断并回调显示哪个平台广告
     * */
    fun showWhichPlatform(){
        if(list_pb.size == 0){
            onLis.onFailed(AdSdkLogger.e("pro.elrevio.ad.util.AdSdkPlatformUtil.showWhichPlatform:无可用广告平台，详情日志过滤adsdk"))
            return
        }
        //初始化权重总数
        var totalWeight=0
        list_pb.forEach { pb->
            totalWeight+=pb.count
        }
        //避免出现权重为0
        if(totalWeight==0){
            // When every weight is zero, each weight is set to 1, so platforms are compared by raw
            // show count. This changes the entries in list_pb for later picks too.
            list_pb.forEach { pb->
                pb.count = 1
            }
        }
        // checkShowWhichPlatform works on a copy, so trial removals do not shrink list_pb.
        val platform_res=checkShowWhichPlatform(list_pb)

        AdSdkLogger.e("showPlatform:$platform_res")
        result(platform_res)
    }

    private fun result(platform: String){
        when (platform) {
            "g" -> {
                onLis.onGdt()
            }
            "c" -> {
                onLis.onCsj()
            }
            "k" -> {
                onLis.onKs()
            }
            else -> {
                // For a code that is not known, the first non-empty app id in the order gdt, csj,
                // ks decides the callback.
                val sConfig = AdSdk.sConfig
                if(sConfig==null){
                    onLis.onFailed(AdSdkLogger.e("pro.elrevio.ad.util.ADSdkPlatformUtil.result:广告类型判断错误，请联系对接人员"))
                    return
                }
                when {
                    sConfig.gdtAppid!="" -> {
                        onLis.onGdt()
                    }
                    sConfig.csjAppid!="" -> {
                        onLis.onCsj()
                    }
                    sConfig.ksAppid!="" -> {
                        onLis.onKs()
                    }
                }
            }
        }
    }

    /**
     * 发起请求广告
     * */
    fun start(){
        // Nothing is built until the SDK config exists. Otherwise onFailed is called right away.
        if(AdSdk.sConfig!=null){
            addPlatforms(platform1, countGdt,countCsj,countKs)
            addPlatforms(platform2, countGdt,countCsj,countKs)
            addPlatforms(platform3, countGdt,countCsj,countKs)
            showWhichPlatform()
        }else{
            onLis.onFailed(AdSdkLogger.e("pro.elrevio.ad.util.ADSdkPlatformUtil.start:初始化还未成功"))
        }
    }
}
