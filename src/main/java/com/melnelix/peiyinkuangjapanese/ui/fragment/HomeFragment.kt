/*
 * Drives the home screen: shows the user's header, today's stats with trend icons, and entry tiles
 * that open the course, exam and grammar screens. initView binds views, sizes them from the screen
 * width, renders any cached index payload and builds the operate grid. lazyLoad and
 * pull-to-refresh both end in setData, which asks the presenter for index data and, when a token
 * exists, for today's data. The presenter's replies arrive through setIndexResult and
 * setTodayData. Login and profile events from EventBus re-run setData or patch the header, and
 * onClick sends most taps through a login check first.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.TimeUtils
import com.draggable.library.extension.ImageViewerHelper
import com.telriro.commonlib.base.BaseFragment
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.extension.drawableRight
import com.telriro.commonlib.base.extension.setLayoutHeight
import com.telriro.commonlib.base.extension.setLayoutParams
import com.telriro.commonlib.base.extension.setVisible
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus
import com.telriro.commonlib.utils.ImageLoader
import com.melnelix.peiyinkuangjapanese.view.GridItemDecoration
import com.telriro.commonlib.view.customView.RTextView
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent
import com.melnelix.peiyinkuangjapanese.base.event.UpdateUserInfoEvent
import com.melnelix.peiyinkuangjapanese.base.model.UserOperateItemBean
import com.melnelix.peiyinkuangjapanese.mvp.question.contract.HomePageContract
import com.melnelix.peiyinkuangjapanese.mvp.question.presenter.HomePagePresenter
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.CourseUnitListActivity
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.ExamQuestionBankActivity
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.JLPTTypeSelectActivity
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarGradeListActivity
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarTotalActivity
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserInformationCenterActivity
import com.melnelix.peiyinkuangjapanese.ui.question.adapter.HomePagerUserOperateAdapter
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity.BreakThroughLevelListActivity
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil
import com.melnelix.peiyinkuangjapanese.utils.ThemeUtils
import com.melnelix.peiyinkuangjapanese.utils.UserInfoUtils
import com.melnelix.peiyinkuangjapanese.view.customView.PortraitPendantImageView

import app.extensions.checkLogin
import app.extensions.showLoginExpired

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class HomeFragment : BaseFragment(), View.OnClickListener, HomePageContract.View {
    /**
     * View references are filled only in initView, by lookups on rtView. They stay null if a
     * lookup fails, so every use goes through a safe call and a missing view is skipped rather
     * than crashing.
     */
    private var smart_header: MaterialHeader? = null
    private var v_state: View? = null
    private var ppiv_header: PortraitPendantImageView? = null
    private var tv_user_name: TextView? = null
    private var ll_login: LinearLayout? = null
    private var rtv_curr_date: RTextView? = null
    private var tv_promotion_rules: RTextView? = null
    private var rtv_text_count: RTextView? = null
    private var rtv_correct_Answer: RTextView? = null
    private var rtv_obtain_coin: RTextView? = null
    private var tv_promotion_situation: TextView? = null
    private var ll_obtain_coin: LinearLayout? = null
    private var ll_promotion_situation: LinearLayout? = null
    private var ll_uee_parent: LinearLayout? = null
    private var rcl_uee_simulation_test: RelativeLayout? = null
    private var iv_uee_simulation_test: ImageView? = null
    private var rcl_uee_individual_training: FrameLayout? = null
    private var iv_uee_individual_training: ImageView? = null
    private var rtv_pass_through_question_count: RTextView? = null
    private var rcl_uee_bec: RelativeLayout? = null
    private var iv_uee_bec: ImageView? = null
    private var rtv_real_question_count: RTextView? = null
    private var rcl_uee_breakthrough: RelativeLayout? = null
    private var iv_uee_breakthrough: ImageView? = null
    private var rtv_word_count: RTextView? = null
    private var rtv_question_count: RTextView? = null
    private var ll_uee_grammar_test: LinearLayout? = null
    private var rtv_syllables: RTextView? = null
    private var ll_study_f: LinearLayout? = null
    private var rcl_study_f: RelativeLayout? = null
    private var iv_study_f: ImageView? = null
    private var rcl_study_g: RelativeLayout? = null
    private var iv_study_g: ImageView? = null
    private var rcv_operate: RecyclerView? = null
    private var fl_grading_N1: FrameLayout? = null
    private var iv_grading_N1: ImageView? = null
    private var fl_grading_N2: FrameLayout? = null
    private var iv_grading_N2: ImageView? = null
    private var fl_grading_grammar_training: FrameLayout? = null
    private var iv_grading_grammar_training: ImageView? = null

    /**
     * The lazy presenter is first touched in the init block below, so it is built and attached
     * during construction, before any view exists. It is detached in onDestroy.
     */
    private val mPresenter: HomePagePresenter by lazy { HomePagePresenter() }

    init {
        mPresenter.attachView(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Requests today's stats only when UserInfoUtils holds a token, so a logged-out user sends no
     * request. The token travels inside the DataFormatUtil payload, and the reply is handled by
     * setTodayData.
     */
    private fun getNetMainData() {
        val token = UserInfoUtils.token()
        if (token.isEmpty()) {
            return
        }
        val dataFormatUtil = DataFormatUtil()
        dataFormatUtil.inPojo("token", token)
        mPresenter.getTodayData(dataFormatUtil, LoadStatus.REFRESH)
    }

//    篇数和正确率和金币数
    private fun setComparedDetail(rtv: RTextView, compared: Int) {
        // Maps a trend flag onto the stat's icon: -1 gives the down icon, 1 gives the up icon, and
        // any other value, such as 0 or 2, removes the icon.
        when (compared) {
//            下降
            -1 -> {
                rtv.setIconNormal(GeneralUtils.getDrawables(R.mipmap.sk_ic_count_down))
            }

//            上涨
            1 -> {
                rtv.setIconNormal(GeneralUtils.getDrawables(R.mipmap.sk_ic_count_up))
            }

//            平

            else->{
                rtv.setIconNormal(null)
            }
        }
        // The flag is also kept as the view's tag because onClick reads it later to pick a toast.
        // For example, compared = 2 leaves no icon and tag 2, so tapping that stat shows nothing.
        rtv.tag = compared
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Each findViewById result is stored in a field for the rest of the fragment's life. The
     * lookups must run before setListener and setIndexResult below, because those only act on
     * non-null fields.
     */
    override fun initView() {
        smart_header = rtView?.findViewById(R.id.smart_header)
        v_state = rtView?.findViewById(R.id.v_state)
        ppiv_header = rtView?.findViewById(R.id.ppiv_header)
        tv_user_name = rtView?.findViewById(R.id.tv_user_name)
        ll_login = rtView?.findViewById(R.id.ll_login)
        rtv_curr_date = rtView?.findViewById(R.id.rtv_curr_date)
        tv_promotion_rules = rtView?.findViewById(R.id.tv_promotion_rules)
        rtv_text_count = rtView?.findViewById(R.id.rtv_text_count)
        rtv_correct_Answer = rtView?.findViewById(R.id.rtv_correct_Answer)
        rtv_obtain_coin = rtView?.findViewById(R.id.rtv_obtain_coin)
        tv_promotion_situation = rtView?.findViewById(R.id.tv_promotion_situation)
        ll_obtain_coin = rtView?.findViewById(R.id.ll_obtain_coin)
        ll_promotion_situation = rtView?.findViewById(R.id.ll_promotion_situation)
        ll_uee_parent = rtView?.findViewById(R.id.ll_uee_parent)
        rcl_uee_simulation_test = rtView?.findViewById(R.id.rcl_uee_simulation_test)
        iv_uee_simulation_test = rtView?.findViewById(R.id.iv_uee_simulation_test)
        rcl_uee_individual_training = rtView?.findViewById(R.id.rcl_uee_individual_training)
        iv_uee_individual_training = rtView?.findViewById(R.id.iv_uee_individual_training)
        rtv_pass_through_question_count = rtView?.findViewById(R.id.rtv_pass_through_question_count)
        rcl_uee_bec = rtView?.findViewById(R.id.rcl_uee_bec)
        iv_uee_bec = rtView?.findViewById(R.id.iv_uee_bec)
        rtv_real_question_count = rtView?.findViewById(R.id.rtv_real_question_count)
        rcl_uee_breakthrough = rtView?.findViewById(R.id.rcl_uee_breakthrough)
        iv_uee_breakthrough = rtView?.findViewById(R.id.iv_uee_breakthrough)
        rtv_word_count = rtView?.findViewById(R.id.rtv_word_count)
        rtv_question_count = rtView?.findViewById(R.id.rtv_question_count)
        ll_uee_grammar_test = rtView?.findViewById(R.id.ll_uee_grammar_test)
        rtv_syllables = rtView?.findViewById(R.id.rtv_syllables)
        ll_study_f = rtView?.findViewById(R.id.ll_study_f)
        rcl_study_f = rtView?.findViewById(R.id.rcl_study_f)
        iv_study_f = rtView?.findViewById(R.id.iv_study_f)
        rcl_study_g = rtView?.findViewById(R.id.rcl_study_g)
        iv_study_g = rtView?.findViewById(R.id.iv_study_g)
        rcv_operate = rtView?.findViewById(R.id.rcv_operate)
        fl_grading_N1 = rtView?.findViewById(R.id.fl_grading_N1)
        iv_grading_N1 = rtView?.findViewById(R.id.iv_grading_N1)
        fl_grading_N2 = rtView?.findViewById(R.id.fl_grading_N2)
        iv_grading_N2 = rtView?.findViewById(R.id.iv_grading_N2)
        fl_grading_grammar_training = rtView?.findViewById(R.id.fl_grading_grammar_training)
        iv_grading_grammar_training = rtView?.findViewById(R.id.iv_grading_grammar_training)


        ThemeUtils.setBlackForFragment(rtView)
        smart_header?.setColorSchemeResources(R.color.mainRed)
//        uee布局的
        val wd = ScreenUtils.getScreenWidth()

        val uee_wd: Int =( wd * 0.6f).toInt()
        ll_uee_parent?.setLayoutHeight(uee_wd)

        fl_grading_N2?.setLayoutHeight((wd * 0.512f).toInt())

        val iv_study_wh:Int =( wd * 0.16f).toInt()
        ll_study_f?.setLayoutHeight(iv_study_wh)
        iv_study_f?.setLayoutParams(iv_study_wh,iv_study_wh)
        iv_study_g?.setLayoutParams(iv_study_wh,iv_study_wh)


        // Listeners are attached before the cached render so the refresh listener exists before
        // lazyLoad can trigger autoRefresh.
        setListener()
        // A non-empty cached index payload is parsed and shown at once, so the counts appear
        // before any network reply. Because setIndexResult checks the payload's code, a cached
        // non-success payload shows its note as a toast. With the empty default nothing is
        // rendered.
        val cacheData = CacheDiskUtils.getInstance().getString("key_home_pager_cache_data", "")
        if (cacheData.length > 0) {
            setIndexResult(DataFormatUtil(cacheData))
        }
        // The adapter and its item decoration are set up once here. Calling this again would add a
        // second decoration to the same RecyclerView.
        setOperateAdapter()
    }

    /**
     * Without a token the screen is filled straight away. With one, autoRefresh waits 300 ms and
     * then starts the refresh animation, whose onRefresh callback runs setData, so both paths end
     * in setData.
     */
    override fun lazyLoad() {
        if (UserInfoUtils.token().isEmpty()) {
            setData()
        } else {
            mRefreshLayout?.autoRefresh(300)
        }
    }

    /**
     * Rebuilds the whole header and tile area. It is the common target of the first load,
     * pull-to-refresh and LoginEvent. This method tests SettingUtil's stored userToken, while
     * getNetMainData tests UserInfoUtils.token().
     */
    private fun setData() {
        val userInfo = SettingUtil.getUserInfo(context)
        // Logged out: shows the no-login avatar and placeholder dashes, clears the trend icons,
        // and hides the level and pendant overlays.
        if (TextUtils.isEmpty(userInfo.userToken)) {
            ppiv_header?.ivHeadPic?.setImageResource(R.mipmap.sk_ic_no_login)
            tv_user_name?.text = "点击登录"
            ppiv_header?.ivLevel?.setVisible(false)
            ppiv_header?.ivPortraitPendant?.setVisible(false)
            rtv_text_count?.text = "--"
            rtv_correct_Answer?.text = "--"
            rtv_obtain_coin?.text = "--"
            tv_promotion_situation?.text = "--"
            rtv_text_count?.drawableRight(null)
            rtv_correct_Answer?.drawableRight(null)
            rtv_obtain_coin?.drawableRight(null)
            // This branch makes no today-data request, so the REFRESH load state is settled here
            // instead of by a reply.
            showLoadView(false, null, LoadStatus.REFRESH, null)
        } else {
            // Logged in: the stored head picture path is appended to a fixed avatar host, and a
            // null user name becomes an empty string.
            ppiv_header?.loadAllImages("https://media.avatars.example${userInfo.headPicture}", null, null)
            tv_user_name?.text = userInfo.userName ?: ""
            getNetMainData()
        }
        // The date label is rebuilt on every call in the yyyy.MM.dd pattern, so it follows the day
        // the screen was last refreshed.
        rtv_curr_date?.text = TimeUtils.getNowString(TimeUtils.getSafeDateFormat("yyyy.MM.dd"))
        // Tile images come from fixed addresses and are reloaded on every setData, whether or not
        // the user is logged in.
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/5.png", iv_grading_N1)
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/6.png", iv_grading_N2)
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/7.png", iv_grading_grammar_training)
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/2.png", iv_uee_simulation_test)
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/1.png", iv_uee_individual_training)
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/3.png", iv_uee_bec)
        ImageLoader.showHomePageImageNoDefault(context, "https://media.homepage.example/Images/index/3/4.png", iv_uee_breakthrough)
        //        获取首页数据
        mPresenter.getIndex(DataFormatUtil())
    }

    /**
     * Every tappable view shares this fragment as its listener, so onClick tells them apart by
     * view id. Pull-to-refresh re-runs setData, and load-more does nothing.
     */
    private fun setListener() {
        ppiv_header?.setOnClickListener(this)
        tv_promotion_rules?.setOnClickListener(this)
        fl_grading_N1?.setOnClickListener(this)
        fl_grading_N2?.setOnClickListener(this)
        fl_grading_grammar_training?.setOnClickListener(this)

        rcl_uee_simulation_test?.setOnClickListener(this)
        rcl_uee_individual_training?.setOnClickListener(this)
        rcl_uee_bec?.setOnClickListener(this)
        rcl_uee_breakthrough?.setOnClickListener(this)
        ll_uee_grammar_test?.setOnClickListener(this)
        rcl_study_f?.setOnClickListener(this)
        rcl_study_g?.setOnClickListener(this)

        ll_login?.setOnClickListener(this)
        rtv_syllables?.setOnClickListener(this)
        rtv_text_count?.setOnClickListener(this)
        rtv_correct_Answer?.setOnClickListener(this)
        rtv_obtain_coin?.setOnClickListener(this)
        ll_promotion_situation?.setOnClickListener(this)
        ll_obtain_coin?.setOnClickListener(this)

        mRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                setData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
    }

    /**
     * A detached fragment has no context, so a tap is dropped before any check or navigation.
     */
    override fun onClick(view: View?) {
        if (context == null){
            return
        }
        // tv_promotion_rules skips the login gate. All other views go through checkLogin, which
        // gets false for ll_login and ppiv_header and true for the rest. A false result stops the
        // tap here.
        if (view?.id != R.id.tv_promotion_rules &&
                context?.checkLogin(view?.id != R.id.ll_login && view?.id != R.id.ppiv_header) == false)
            return
        when (view?.id) {
            // When a head picture is stored, the avatar opens in an image viewer that uses the
            // tapped view as its source. Otherwise the user is sent to the information center.
            R.id.ppiv_header -> {
                val imgPath = SettingUtil.getHeadPicture()
                if (imgPath.isNotEmpty()) {
                    ImageViewerHelper.showSimpleImage(this.requireContext(), "https://media.avatars.example$imgPath", null, view, false)
                } else
                    UserInformationCenterActivity.start(getContext())
            }

            R.id.ll_login -> {
                UserInformationCenterActivity.start(getContext())
            }

            // N1 and N2 open the same type-selection screen and differ only in the integer passed,
            // 1 or 2.
            R.id.fl_grading_N1 -> {
                JLPTTypeSelectActivity.start(getContext(), 1)
            }

            R.id.fl_grading_N2 -> {
                JLPTTypeSelectActivity.start(getContext(), 2)
            }
            R.id.fl_grading_grammar_training -> {
                GrammarGradeListActivity.start(getContext())
            }

//            UEE相关
            R.id.rcl_uee_simulation_test -> {
                // The four uee tiles share the string "6" and differ in the screen they open and
                // in the trailing 1 or 0, which is passed as given.
                ExamQuestionBankActivity.start(getContext(),"6",1)

            }
            R.id.rcl_uee_individual_training -> {
                BreakThroughLevelListActivity.start(getContext(), "6",1)
            }

            R.id.rcl_uee_bec -> {//   BEC
                ExamQuestionBankActivity.start(getContext(),"6",0)
            }
            R.id.rcl_uee_breakthrough -> {//   UEE突破
                BreakThroughLevelListActivity.start(getContext(), "6",0)
            }
            R.id.ll_uee_grammar_test -> {//   UEE语法考试
                // The grammar id comes from a string resource, and an empty id is passed if the
                // context is gone.
                GrammarTotalActivity.start(
                    context,
                    context?.getString(R.string.uee_grammar_id) ?: "",
                    "考试日语·语法"
                )
            }

//            F音G音
            R.id.rcl_study_f ->{
                // The F and G tiles open the same unit list, each with its own course id string
                // resource.
                CourseUnitListActivity.start(context,context?.getString(R.string.course_upper_id))
            }

            R.id.rcl_study_g ->{
                CourseUnitListActivity.start(context,context?.getString(R.string.course_lower_id))
            }


            R.id.rtv_syllables -> {
            }
            // The three stat views show a toast only when setComparedDetail stored -1 or 1 in the
            // tag. A tag of 0, or one never set, shows nothing.
            R.id.rtv_correct_Answer, R.id.rtv_obtain_coin, R.id.rtv_text_count ->{
                if (view?.tag == -1) {
                    ToastUtils.showShort("下降了")
                }else if (view?.tag == 1){
                    ToastUtils.showShort("上涨了")
                }

            }
            R.id.ll_promotion_situation -> {
            }
        }
    }

    /**
     * Detaching here releases the fragment attached in init, after the base class has run its own
     * teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }


    /**
     * The grid data is read from the presenter in one call, so the grid does not wait for a
     * network reply. Items are laid out three per row with a 10 dp spacing.
     */
    private fun setOperateAdapter() {
        val operateData = mPresenter.getUserOperateData()
        val homePagerUserOperateAdapter = HomePagerUserOperateAdapter(operateData)
        // Item taps need a logged-in user. The adapter item is cast to UserOperateItemBean, so the
        // presenter's list must hold only that type.
        homePagerUserOperateAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            if (requireContext().checkLogin()) {
                val item = baseQuickAdapter.getItem(i)
                itemClick((item as UserOperateItemBean).id)
            }
        }
        rcv_operate?.layoutManager = GridLayoutManager(context, 3)
        rcv_operate?.addItemDecoration(GridItemDecoration(GeneralUtils.getDimens(R.dimen.space_dp_10)))
        rcv_operate?.adapter = homePagerUserOperateAdapter
    }

    //    课程相关
    private fun itemClick(id: Int) {
        CourseUnitListActivity.start(context, id.toString())
    }


    /**
     * Handles both the cached payload and the live reply to getIndex. Only a success code fills
     * the four counts, with missing fields shown as empty text, and then makes those counts
     * visible.
     */
    override fun setIndexResult(data: DataFormatUtil) {
        when (data.rtcode()) {
            DataFormatUtil.code_success -> {
                rtv_pass_through_question_count?.text = data.outPojoWithDef("gaokaoQuestionLevel", "")
                rtv_question_count?.text = data.outPojoWithDef("gaokaoQuestion", "")
                rtv_real_question_count?.text = data.outPojoWithDef("gaokaoRealQuestion", "")
                rtv_word_count?.text = data.outPojoWithDef("gaokaWord", "")
                rtv_pass_through_question_count?.setVisible(true)
                rtv_question_count?.setVisible(true)
                rtv_real_question_count?.setVisible(true)
                rtv_word_count?.setVisible(true)
            }

            // A no-permit code shows the login-expired prompt, and any other code shows the
            // server's note as a short toast.
            DataFormatUtil.code_no_permit ->{
                context?.let { it.showLoginExpired() }
            }
            else -> {
                ToastUtils.showShort(data.rtnote())
            }
        }
    }

    /**
     * Missing stat fields fall back to "0", "0%" and "0". Each trend field is cast to Number, so
     * the server must send a number there. For example, questionCountUp = 1 puts the up icon on
     * the text count and stores tag 1.
     */
    override fun setTodayData(data: DataFormatUtil) {
        if (data.rtcode() == DataFormatUtil.code_success) {
            rtv_text_count?.text = data.outPojoWithDef("questionCount","0")
            rtv_correct_Answer?.text = data.outPojoWithDef("correct","0%")
            rtv_obtain_coin?.text = data.outPojoWithDef("sakuraCoinCount","0")
            rtv_text_count?.let { setComparedDetail(it, (data.outPojoWithDef("questionCountUp",0) as Number).toInt()) }
            rtv_correct_Answer?.let { setComparedDetail(it, (data.outPojoWithDef("correctUp",0) as Number).toInt()) }
            rtv_obtain_coin?.let { setComparedDetail(it, (data.outPojoWithDef("sakuraCoinCountUp",0) as Number).toInt()) }
            tv_promotion_situation?.text = data.outPojoWithDef("levelName","--")
        } else if (data.rtcode() == DataFormatUtil.code_no_permit) {
            context?.let { it.showLoginExpired() }
        }else {
            ToastUtils.showShort(data.rtnote())
        }
    }

    /**
     * Runs on the main thread, so the views can be updated safely. A non-null login event re-runs
     * setData, which brings the header, stats and tiles in line with the new login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(loginEvent: LoginEvent?) {
        loginEvent?.run { setData() }
    }

    /**
     * Only two event types change the header: 0 rereads the user name and 5 reloads the avatar
     * with a round placeholder. All other types are ignored, and the stats are not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(userInfoEvent: UpdateUserInfoEvent?) {
        userInfoEvent?.run {
            when (eventType) {
                0 -> tv_user_name?.text = SettingUtil.getUserInfo(this@HomeFragment.context).userName
                5 -> {
                    val headIcon = "https://media.avatars.example${SettingUtil.getHeadPicture()}"
                    ImageLoader.showImage(this@HomeFragment,
                        headIcon, R.mipmap.default_load_round_image, ppiv_header?.ivHeadPic)
                }
                else -> {
                }
            }
        }
    }
}
