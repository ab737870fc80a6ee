/*
 * Declares the server endpoints as Retrofit methods. Each one is a POST that sends a prepared
 * RequestBody and returns an RxJava2 Observable of DataFormatUtil. RetrofitClient builds the
 * implementation, and DataFormatConverterFactory turns each response body into DataFormatUtil,
 * decrypting it when needed. No path has a leading slash, so each is appended to the base URL's
 * path. No method declares path or query parameters, so any ids or filters must travel inside the
 * body.
 */
package com.melnelix.peiyinkuangjapanese.net

import com.zenbemex.dataprotocol.DataFormatUtil
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Observable

/**
 * 网络请求接口。<br></br>
 * 返回数据用[DataFormatUtil]接收，由[DataFormatConverterFactory]转换
 */
interface ApiService {
    /**
     * 学习报告
     */
    @POST("member/rim/studyReport")
    fun studyReport(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 上传练习日志
     */
    @POST("v1/word/saveWordLog")
    fun saveWordLog(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 激活词汇级别
     */
    @POST("v1/integral/wordLevelActivate")
    fun activateLevel(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获得今日数据
     */
    @POST("v1/question/todayData")
    fun getTodayData(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/grammar/selectLexicons. As with every method here, the request is sent only when
     * the returned Observable is subscribed, once per subscription.
     */
    @POST("v1/grammar/selectLexicons")
    fun selectLexicons(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/grammar/selectGrammarById; the id has to be placed in the body.
     */
    @POST("v1/grammar/selectGrammarById")
    fun selectGrammarById(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 激活问题集级别
     */
    @POST("v1/integral/questionLevelActivate")
    fun activateSecondaryLevel(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/question/selectLevelByCourseId.
     */
    @POST("v1/question/selectLevelByCourseId")
    fun selectLevelByCourseId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/question/selectCourses.
     */
    @POST("v1/question/selectCourses")
    fun selectCourses(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 删除错题
     */
    @POST("v1/question/delErrorQuestion")
    fun delErrorQuestion(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 激活试卷
     */
    @POST("v1/integral/paperActivate")
    fun paperActivate(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Named getExamPaper, but it posts to v1/paper/selectElementsByPaperId.
     */
    @POST("v1/paper/selectElementsByPaperId")
    fun getExamPaper(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to sadv/getSadv, which has no v1 prefix, so like studyReport it resolves directly
     * under the base URL path.
     */
    @POST("sadv/getSadv")
    fun postSakuraAdv(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 上传语法观看时间
     */
    @POST("v1/grammar/submitGrammarTime")
    fun submitGrammarTime(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/grammar/selectTypesByLexiconId.
     */
    @POST("v1/grammar/selectTypesByLexiconId")
    fun selectTypesByLexiconId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获得生词本
     */
    @POST("v1/word/selectErrorWord")
    fun selectErrorWord(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 保存问题学习日志
     */
    @POST("v1/question/saveQuestionLog")
    fun saveQuestionLog(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 题型-试题集
     */
    @POST("v1/question/questionBlockTypes")
    fun getMainData(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Named getThemeData; it posts to v1/question/questionBlocks, next to getMainData's
     * questionBlockTypes path.
     */
    @POST("v1/question/questionBlocks")
    fun getThemeData(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 激活问题集
     */
    @POST("v1/integral/questionBookActivate")
    fun questionBookActivate(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Named getTranscript; it posts to v1/paper/transcript.
     */
    @POST("v1/paper/transcript")
    fun getTranscript(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 上传词汇 考试记录
     */
    @POST("v1/word/saveWordExam")
    fun saveWordExam(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获得错题集
     */
    @POST("v1/question/selectErrorQuestions")
    fun selectErrorQuestions(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获取试卷列表
     */
    @POST("v1/paper/selectPaperList")
    fun selectPaperList(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 语法列表
     */
    @POST("v1/grammar/selectGrammars")
    fun selectLexiconsDetail(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Named getExamRecordList, but it posts to v1/paper/selectPaperExams.
     */
    @POST("v1/paper/selectPaperExams")
    fun getExamRecordList(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 当前级别的题集
     */
    @POST("v1/question/selectQuestionsByCourseLevelId")
    fun selectQuestionsByCourseLevelId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获得题集的级别
     */
    @POST("v1/question/levels")
    fun getSecondaryLevels(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/question/selectQuestionsByLevelId, a different path from
     * selectQuestionsByCourseLevelId above.
     */
    @POST("v1/question/selectQuestionsByLevelId")
    fun selectQuestionsByLevelId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 当前存储单元的小题
     */
    @POST("v1/question/selectQuestionsByBlockId")
    fun selectQuestionsByBlockId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 保存用户的答题记录
     */
    @POST("v1/question/saveQuestionExam")
    fun saveQuestionExam(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 激活语法
     */
    @POST("v1/integral/grammarActivate")
    fun grammarActivate(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 开始考试
     */
    @POST("v1/paper/startExam")
    fun startExam(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 交卷
     */
    @POST("v1/paper/submitExam")
    fun submitExam(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 单词详情
     */
    @POST("v1/word/selectWordDetail")
    fun selectWordDetail(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Named getExamDetail; it posts to v1/paper/selectPaperExamDetail.
     */
    @POST("v1/paper/selectPaperExamDetail")
    fun getExamDetail(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * The name says ErrorQuestion, yet the path is v1/word/selectErrorWordByLogId.
     */
    @POST("v1/word/selectErrorWordByLogId")
    fun selectWordErrorQuestionByLogId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/question/selectErrorQuestionByLogId.
     */
    @POST("v1/question/selectErrorQuestionByLogId")
    fun selectErrorQuestionByLogId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获取词汇的等级
     */
    @POST("v1/word/levels")
    fun getLevels(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Posts to v1/word/delErrorWord; delWordErrorQuestion below uses the same path, so both reach
     * one endpoint.
     */
    @POST("v1/word/delErrorWord")
    fun delErrorWord(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 获取单词本列表
     */
    @POST("v1/word/selectWordsByLevelId")
    fun selectWordsByLevelId(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Named getIndex; it posts to v1/question/index.
     */
    @POST("v1/question/index")
    fun getIndex(@Body body: RequestBody): Observable<DataFormatUtil>


    /**
     * Uses the same path as selectQuestionsByBlockId, so for the same body both methods send an
     * identical request.
     */
    @POST("v1/question/selectQuestionsByBlockId")
    fun getThemeDetail(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * Uses the same path as delErrorWord, so for the same body either method sends an identical
     * request.
     */
    @POST("v1/word/delErrorWord")
    fun delWordErrorQuestion(@Body body: RequestBody): Observable<DataFormatUtil>

    /**
     * 试卷的考试模块
     */
    @POST("v1/paper/selectPaperModules")
    fun getExamModuleList(@Body body: RequestBody): Observable<DataFormatUtil>
}
