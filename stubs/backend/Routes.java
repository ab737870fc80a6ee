// Stand-in backend (plain JDK): the route table. One line a path: handler, table, id key, options.
// Handlers: list (out.list + page), get (out.pojo, 0005 when none), save (insert or update; answers the record),
// del (owner only, else 0004), toggle (flips a user->record relation), log (appends); any other name is a
// method of Handlers. Options: auth (0003 without a live token), public (token not checked), mine[=field]
// (the caller's own records), by=<relation> (records the caller has that relation to), q=<f1|f2> (text search
// on those fields), filter=<k1,k2> (only these request keys select), all (no request key selects),
// empty (get answers an empty pojo when nothing matches), new (save always inserts), then=<path> (save then
// answer as that path), rel=<relation> (toggle), set=<k:v> (save also sets k).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Routes {

    public static final class Route {
        public final String path;
        public final String handler;
        public final String table;
        public final String key;
        final Map<String, String> opts = new HashMap<>();

        Route(String[] f) {
            path = f[0];
            handler = f[1];
            table = f[2];
            key = f[3].equals("-") ? null : f[3];
            for (int i = 4; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                opts.put(eq < 0 ? f[i] : f[i].substring(0, eq), eq < 0 ? "" : f[i].substring(eq + 1));
            }
        }

        public boolean has(String opt) {
            return opts.containsKey(opt);
        }

        public String opt(String opt, String def) {
            String v = opts.get(opt);
            return v == null || v.isEmpty() ? def : v;
        }
    }

    /**
     * a per-viewer flag on the records of a table: idenField = "0" when the viewer has rel to record[key], else "1"
     * (an int 0 / 1 for fields named is...)
     */
    public static final class Decoration {
        public final String table;
        public final String rel;
        public final String key;
        public final String idenField;
        public final String countField;

        Decoration(String table, String rel, String key, String idenField, String countField) {
            this.table = table;
            this.rel = rel;
            this.key = key;
            this.idenField = idenField;
            this.countField = countField;
        }

        public Object flag(boolean has) {
            return idenField.startsWith("is") ? (Object) (has ? 0 : 1) : has ? "0" : "1";
        }
    }

    public static final List<Decoration> DECORATIONS = List.of(
            new Decoration("dynamic", "dynamicPraise", "dynamicId", "praiseIden", "praiseCount"),
            new Decoration("dynamic", "dynamicCollect", "dynamicId", "collectIden", null),
            new Decoration("dynamic", "focus", "createId", "follow", null),
            new Decoration("dub", "dubPraise", "dubId", "praiseIden", "praiseCount"),
            new Decoration("dub", "focus", "userId", "follow", null),
            new Decoration("dub", "focus", "userId", "isFollow", null),
            new Decoration("dubComment", "dubCommentPraise", "commentId", "praiseIden", "praiseCount"),
            new Decoration("video", "videoCollect", "videoId", "collectIden", null),
            new Decoration("users", "focus", "userId", "follow", null),
            new Decoration("users", "focus", "userId", "isFollow", null),
            new Decoration("users", "userBlack", "userId", "blackIden", null),
            new Decoration("music", "musicPraise", "musicId", "isPraise", "praiseCount"),
            new Decoration("musicComment", "musicCommentPraise", "commentId", "isPraise", "praiseCount"),
            new Decoration("course", "courseFavour", "courseId", "favourIden", null),
            new Decoration("statement", "statementCollect", "statementId", "collectIden", null),
            new Decoration("competition", "competitionJoin", "competitionId", "joinIden", null));

    static final String TABLE = String.join("\n",
            "account/rewardToCash                      cashOut         cashLog      logId        auth",
            "account/saveCashAccountInfo                community.saveCashAccountInfo cashAccount  createId     auth",
            "account/selectCashAccount                  community.selectCashAccount cashAccount  createId     auth",
            "account/selectCashPayLog                  list            cashLog      logId        auth mine",
            "account/selectRewardAccount                community.selectRewardAccount users        userId       auth",
            "account/selectRewardRecord                list            rewardRecord recordId     auth mine",
            "advertisement/getAdvertisement            get             advertisement -           all empty",
            "apiFileUpload/batchUploadRePath           uploadBatch     files        -            auth",
            "apiFileUpload/signUploadResultPath        uploadOne       files        -            auth",
            "v1/appAdvert/startShow                    get             appAdvert    -            all empty public",
            "course/getLanguageCourses                 list            course       courseId",
            "v1/course                                 study.courseIndex course       courseId",
            "v1/course/addCourseComment                study.addCourseComment courseComment commentId   auth new",
            "v1/course/addFavour                       study.addFavour course       courseId     auth",
            "v1/course/batchDelUserCourse              delMany         userCourse   courseId     auth",
            "v1/course/delUserCourse                   del             userCourse   courseId     auth",
            "v1/course/myCourses                       study.myCourses userCourse   courseId     auth mine",
            "v1/course/selectCourseById                study.course    course       courseId     filter=courseId",
            "v1/course/selectCourseComments            list            courseComment commentId   filter=courseId,videoId",
            "v1/course/selectMyCourseById              study.myCourse  userCourse   courseId     auth mine filter=courseId",
            "v1/course/updateCoursePlayLog             log             playLog      logId",
            "v1/course/vipAddCourse                    addCourse       userCourse   courseId     auth",
            "v1/dub/setDubCover                        community.setDubCover dub      dubId        auth",
            "v1/dubCompetition/closeCompetition        comp.close      competition  competitionId auth",
            "v1/dubCompetition/commentDub              comp.commentDub competitionDub dubId        auth",
            "v1/dubCompetition/competitionList         comp.list       competition  competitionId",
            "v1/dubCompetition/competitionSubmit       comp.submit     competition  competitionId auth",
            "v1/dubCompetition/createPermit            get             competitionPermit -       all empty auth",
            "v1/dubCompetition/delCompetition          comp.delete     competition  competitionId auth",
            "v1/dubCompetition/extensionExpireTime     comp.extend     competition  competitionId auth",
            "v1/dubCompetition/getCompetitionRule      get             competitionRule -         all empty",
            "v1/dubCompetition/getWinnerInfo           comp.winnerInfo competitionDub dubId",
            "v1/dubCompetition/getWinners              comp.winners    competitionDub dubId",
            "v1/dubCompetition/groupDubList            comp.groupDubs  competitionDub dubId",
            "v1/dubCompetition/informJury              comp.informJury jury         juryId       auth",
            "v1/dubCompetition/inviteJury              comp.inviteJury jury         juryId       auth",
            "v1/dubCompetition/joinCompetition         comp.join       competition  competitionId auth",
            "v1/dubCompetition/joinCompetitionByNo     comp.joinByNo   competition  competitionNo auth",
            "v1/dubCompetition/removeGroupUser         comp.removeUser competition  competitionId auth",
            "v1/dubCompetition/removeJury              comp.removeJury jury         juryId       auth",
            "v1/dubCompetition/searchJuryUser          list            users        userId       q=userName all",
            "v1/dubCompetition/selectCompetitionById   comp.detail     competition  competitionId",
            "v1/dubCompetition/selectCompetitionUser   comp.users      competition  competitionId",
            "v1/dubCompetition/selectDub               comp.selectDub  competitionDub dubId",
            "v1/dubCompetition/selectGroupVideos       comp.groupVideos video        videoId",
            "v1/dubCompetition/selectJuryInvite        comp.juryInvite jury         juryId       auth",
            "v1/dubCompetition/startCompetition        comp.start      competition  competitionId auth",
            "v1/dubCompetition/submitDub               comp.submitDub  competitionDub dubId        auth",
            "v1/dubCompetition/updateCompetition       comp.update     competition  competitionId auth",
            "v1/dubCompetition/updateGroupVideo        comp.updateGroupVideos competitionGroup groupId      auth",
            "v1/dubCompetition/updateJuryStatus        comp.acceptJury jury         juryId       auth",
            "v1/dynamic/addBlacklist                   toggle          users        userId       auth rel=dynamicBlack",
            "v1/dynamic/addComment                     addComment      dynamicComment commentId  auth then=v1/dynamic/commentList",
            "v1/dynamic/addDynamicInform               log             reports      logId        auth",
            "v1/dynamic/commentList                    list            dynamicComment commentId  filter=dynamicId",
            "v1/dynamic/commentReport                  log             reports      logId        auth",
            "v1/dynamic/deleteComment                  del             dynamicComment commentId  auth",
            "v1/dynamic/deleteDynamic                  del             dynamic      dynamicId    auth",
            "v1/dynamic/dynamicCollectList             list            dynamic      dynamicId    auth all by=dynamicCollect",
            "v1/dynamic/dynamicInfo                    posts.dynamicInfo dynamic    dynamicId",
            "v1/dynamic/dynamicList                    dynamicList     dynamic      dynamicId",
            "v1/dynamic/dynamicPraise                  toggle          dynamic      dynamicId    auth rel=dynamicPraise",
            "v1/dynamic/dynamicPublish                 save            dynamic      dynamicId    auth new",
            "v1/dynamic/rmBlacklist                    toggle          users        userId       auth rel=dynamicBlack",
            "v1/dynamic/saveDynamicCollect             toggle          dynamic      dynamicId    auth rel=dynamicCollect",
            "v1/dynamic/selectUserBlacklist            list            users        userId       auth all by=dynamicBlack",
            "v1/element/auditResultSubmit              save            auditTask    setId        auth",
            "v1/element/auditRule                      get             auditRule    -            all empty",
            "v1/element/auditTasks                     list            auditTask    setId        all",
            "v1/element/elementCreate                  study.elementCreate element      elementId    auth new",
            "v1/element/getAuditTask                   get             auditTask    setId        empty filter=setId",
            "v1/element/getCourse                      list            course       courseId     all",
            "v1/element/myAuditTasks                   list            auditTask    setId        auth mine",
            "v1/element/selectElementInfo              get             element      elementId    filter=elementId",
            "v1/element/selectElements                 list            element      elementId    filter=setId",
            "v1/element/selectUserElements             list            element      elementId    auth mine",
            "v1/element/userElements                   list            element      elementId    filter=userId",
            "fm/listenShare                            get             fm           listenId     filter=listenId",
            "v1/fm                                     study.fmIndex   fm           listenId     all",
            "v1/fm/listenDetail                        get             fm           listenId     filter=listenId",
            "v1/fm/selectListens                       list            fm           listenId     all",
            "v1/grammar/selectGrammarById              jlpt.grammarDetail grammar  grammarId",
            "v1/grammar/selectGrammars                 list            grammar      grammarId    filter=lexiconId,typeId",
            "v1/grammar/selectLexicons                 list            grammarLexicon lexiconId  all",
            "v1/grammar/selectTypesByLexiconId         jlpt.grammarTypes grammarType typeId",
            "v1/grammar/submitGrammarTime              log             grammarLog   logId        auth",
            "v1/group/addGroupUser                     im.groupAddUser  groupUser    groupId      auth",
            "v1/group/batchInviteUser                  im.groupInvite   groupRequest requestId    auth",
            "v1/group/contentReport                    log             reports      logId        auth",
            "v1/group/dismissGroup                     im.groupDismiss  group        groupId      auth",
            "v1/group/gagGroupUser                     im.groupGag      groupUser    groupId      auth",
            "v1/group/groupInfo                        im.groupInfo     group        groupId",
            "v1/group/groupLabelType                   im.groupLabelType groupLabel   typeId",
            "v1/group/groupUserCountLimitUpgrade       im.groupUpgrade  group        groupId      auth",
            "v1/group/groupUserList                    im.groupUserList groupUser    userId",
            "v1/group/insertGroup                      im.groupCreate   group        groupId      auth",
            "v1/group/insertQualified                  me.groupQualified -            -            auth",
            "v1/group/managerSetting                   im.groupManagers groupUser    groupId      auth",
            "v1/group/myGroups                         im.groupMine     group        groupId      auth",
            "v1/group/quitGroup                        im.groupQuit     groupUser    groupId      auth",
            "v1/group/removeGroupUser                  im.groupRemove   groupUser    groupId      auth",
            "v1/group/requestAddGroup                  im.groupRequest  groupRequest requestId    auth",
            "v1/group/squareGroupList                  im.groupSquare   group        groupId",
            "v1/group/updateGroup                      im.groupUpdate   group        groupId      auth",
            "v1/group/updateGroupUser                  im.groupUserName groupUser    groupId      auth",
            "v1/group/userRequestInfo                  im.groupRequestInfo groupRequest requestId   auth",
            "v1/group/userRequestList                  im.groupInviteList groupRequest requestId    auth",
            "v1/groupTask/deleteGroupTask              im.groupTaskDelete groupTask    taskId       auth",
            "v1/groupTask/expiredGroupTaskList         im.groupTaskExpired groupTask   taskId       auth",
            "v1/groupTask/groupDubTaskInfo             im.groupTaskDubs groupTaskDone logId       auth",
            "v1/groupTask/groupTaskInfo                im.groupTaskList groupTask    taskId       auth",
            "v1/groupTask/insertGroupTask              im.groupTaskCreate groupTask    taskId       auth",
            "v1/groupTask/insertUserCompleteTask       im.groupTaskDone groupTaskDone logId       auth",
            "v1/integral/grammarActivate               activate        activation   -            auth",
            "v1/integral/index                         me.integralIndex integralItem itemId       auth",
            "v1/integral/integralAmount                integralAmount  -            -            auth",
            "v1/integral/integralSellList              list            integralSell id           all",
            "v1/integral/integralUse                   integralUse     integralItem itemId       auth",
            "v1/integral/paperActivate                 activate        activation   -            auth",
            "v1/integral/questionBookActivate          activate        activation   -            auth",
            "v1/integral/questionLevelActivate         activate        activation   -            auth",
            "v1/integral/selectIntegralInfo            me.integralIncome integralLog  logId        auth",
            "v1/integral/selectIntegralUse             me.integralExpense integralLog  logId        auth",
            "v1/integral/wordLevelActivate             activate        activation   -            auth",
            "member/rim/studyReport                    studyReport     -            -            auth",
            "selectUserCardLog                         list            cardLog      logId        auth mine all",
            "music/addComment                          study.addMusicComment musicComment commentId    auth new",
            "music/addMusic                            study.addMusic  music        musicId      auth",
            "music/commentPraise                       toggle          musicComment commentId    auth rel=musicCommentPraise",
            "music/delComment                          del             musicComment commentId    auth",
            "music/delMusic                            del             music        musicId      auth",
            "music/index                               study.music     music        musicId      all",
            "music/musicPlay                           count           music        musicId      set=playCount",
            "music/musicPraise                         toggle          music        musicId      auth rel=musicPraise",
            "music/recommendMusic                      save            music        musicId      auth",
            "music/selectCommentList                   list            musicComment commentId    filter=musicId",
            "music/selectMusicById                     study.music     music        musicId      filter=musicId",
            "music/selectSingerByName                  list            singer       singerId     q=singerName all",
            "music/selectpageMusicList                 list            music        musicId      filter=userId,auditStatus",
            "music/selectpageRecommendList             list            music        musicId      all",
            "music/updateForwardCount                  count           music        musicId      set=forwardCount",
            "news/detail                               get             news         newsId       empty filter=newsId",
            "getAppRandCode                            captcha         -            -            public",
            "v1/paper/selectPaperModules               list            paperModule  examType     all",
            "v1/paper/selectElementsByPaperId          jlpt.paper      paper        paperId",
            "v1/paper/selectPaperExamDetail            jlpt.examDetail paperExam    logId        auth",
            "v1/paper/selectPaperExams                 list            paperExam    logId        auth mine filter=paperId",
            "v1/paper/selectPaperList                  jlpt.papers     paper        paperId",
            "v1/paper/startExam                        log             examLog      logId        auth",
            "v1/paper/submitExam                       jlpt.submitExam paperExam    logId        auth",
            "v1/paper/transcript                       get             paperExam    logId        auth mine empty filter=logId",
            "v1/pay/combinationCourseOrderReadyPay     readyPay        orders       order        auth",
            "v1/pay/combinationOrderDetail             price           combinationCourse courseId filter=courseId",
            "v1/pay/courseOrderDetail                  price           coursePrice  courseId     filter=courseId",
            "v1/pay/courseOrderReadyPay                readyPay        orders       order        auth",
            "v1/pay/integralReadyPay                   readyPay        orders       order        auth",
            "v1/pay/searchCombinationCoursePrice       price           combinationCourse courseId filter=courseId",
            "v1/pay/selectVipPrice                     list            vipPrice     vipType      all",
            "v1/prop/decorate/integralBuyFaceSurround  me.buyFace      decorate     decorateId   auth",
            "v1/prop/decorate/selectSellFaceSurround   me.sellFaces    decorate     decorateId",
            "v1/prop/decorate/selectUserFaceSurround   me.myFaces      decorate     decorateId   auth",
            "v1/prop/decorate/selectUserFaceSurroundBuyLogs me.faceLogs     faceLog      logId        auth",
            "v1/prop/decorate/useFaceSurround          me.useFace      decorate     decorateId   auth",
            "v1/question/delErrorQuestion              delMany         errorQuestion logId      auth",
            "v1/question/index                         jlpt.index      -            -",
            "v1/question/levels                        jlpt.levels     questionLevel levelId",
            "v1/question/questionBlockTypes            list            questionBlockType typeId  filter=levelId,courseId",
            "v1/question/questionBlocks                list            questionBlock blockId     filter=typeId",
            "v1/question/saveQuestionExam              jlpt.saveExam   questionExam logId        auth",
            "v1/question/saveQuestionLog               jlpt.saveLog    questionLog  logId        auth",
            "v1/question/selectCourses                 jlpt.units      unit         unitId",
            "v1/question/selectErrorQuestionByLogId    get             errorQuestion logId      auth mine filter=logId",
            "v1/question/selectErrorQuestions          list            errorQuestion logId      auth mine filter=courseId",
            "v1/question/selectLevelByCourseId         jlpt.unitLevels unitLevel   id",
            "v1/question/selectQuestionsByBlockId      list            question     questionId   filter=blockId",
            "v1/question/selectQuestionsByCourseLevelId list           question     questionId   filter=levelId",
            "v1/question/selectQuestionsByLevelId      list            question     questionId   filter=levelId",
            "v1/question/todayData                     jlpt.todayData  -            -            auth",
            "v1/quickLogin                             login           users        userId       public",
            "v1/quickLogin/checkToken                  checkToken      users        userId       public",
            "v1/quickLogin/quickLogin                  login           users        userId       public",
            "v1/quickLogin/sinaLogin                   login           users        userId       public",
            "v1/quickLogin/wxLogin                     login           users        userId       public",
            "sadv/getSadv                              get             sadv         -            all empty",
            "setting/dubShareTemplateIndex             community.dubShareTemplateIndex shareTemplate templateId",
            "setting/getDataListSub                    me.dataList     dataItem     iden",
            "setting/getDataListSubHtml                me.dataHtml     dataItem     iden",
            "setting/getShareDubTemplate               list            shareTemplate templateId  all",
            "setting/userFeedback                      log             feedback     logId",
            "setting/v1/checkUpdate                    me.checkUpdate  appUpdate    -            public",
            "v1/setting/hideVisitorSwitch              userSetting     -            -            auth",
            "v1/setting/inviteCommentSwitch            userSetting     -            -            auth",
            "v1/setting/saveHideVisitorSwitch          userSetting     -            -            auth",
            "v1/setting/saveInviteCommentSwitch        userSetting     -            -            auth",
            "v1/setting/selectUserCommentPermit        userSetting     -            -            auth",
            "v1/setting/setUserCommentPermit           userSetting     -            -            auth",
            "sign/getTaskGive                          taskGive        signTask     ruleId       auth",
            "sign/userPropDetail                       get             userProp     -            all empty",
            "sign/userTaskList                         list            signTask     ruleId       all",
            "speak/tongueScene                         list            speakScene   sceneId      all",
            "v1/speak                                  list            speakScene   sceneId      all",
            "v1/speak/selectStatements                 study.statements statement    statementId  filter=topicId",
            "v1/speak/selectTopics                     list            topic        topicId      filter=sceneId",
            "v1/speak/selectUserCollects               study.statements statement    statementId  auth all by=statementCollect",
            "v1/speak/statementCollect                 toggle          statement    statementId  auth rel=statementCollect",
            "v1/speak/updatePlayLog                    study.speakPlay playLog      logId",
            "v1/user/addBlacklist                      toggle          users        userId       auth rel=userBlack",
            "v1/user/beforeCancelUser                  me.beforeCancel -            -            auth",
            "v1/user/blacklist                         list            users        userId       auth all by=userBlack",
            "v1/user/cancelUser                        me.cancelUser   users        userId       auth",
            "v1/user/emailSendOnForgetPwd              sendCode        users        userId       public",
            "v1/user/fansList                          fansList        users        userId",
            "v1/user/focus                             toggle          users        userId       auth rel=focus",
            "v1/user/rmBlacklist                       toggle          users        userId       auth rel=userBlack",
            "v1/user/saveRemarkName                    community.saveRemarkName remarkName userId auth",
            "v1/user/saveUserBgImage                   me.bgImage      users        bgImage      auth",
            "v1/user/saveUserSimpleInfo                saveUser        users        userId       auth",
            "v1/user/saveUserTimber                    community.saveUserTimber users userId       auth",
            "v1/user/selectUserLevel                   me.userLevel    users        userId       auth",
            "v1/user/selectUserRimData                 userHome        users        userId       auth",
            "v1/user/setHeadPortrait                   uploadUser      users        headPortrait auth",
            "v1/user/statPraise                         community.statPraise relations    -            auth",
            "v1/user/userHome                          userHome        users        userId",
            "v1/user/visitorList                        community.visitorList users        userId       auth",
            "userLogin/bindPhone                       saveUser        users        userId       auth",
            "userLogin/changeUserPwd                   changePassword  users        userId       auth",
            "userLogin/checkUserOnForgetPwd            checkUser       users        userId       public",
            "userLogin/forgetPwdValidCode              checkCode       users        userId       public",
            "userLogin/register                        register        users        userId       public",
            "userLogin/registerSmsSend                 sendCode        users        userId       public",
            "userLogin/saveUserPhone                   saveUser        users        userId       auth",
            "userLogin/setNewPassword                  setPassword     users        userId       public",
            "userLogin/userSmsSend                     sendCode        users        userId       public",
            "userLogin/validUserPhone                  me.validPhone   users        userId       auth",
            "v1/userStar                               posts.userStar  users        userId",
            "v1/userStar/searchUser                    posts.searchUser users       userId",
            "vipPay/android/searchVipOrderDetail       price           vipPrice     vipType      filter=vipType",
            "vipPay/android/vipOrderReadyPay           readyPay        orders       order        auth",
            "v1/vshow/DubCommentPraise                 toggle          dubComment   commentId    auth rel=dubCommentPraise",
            "v1/vshow/ListenResult                     listenResult    listenResult logId",
            "v1/vshow/abstractSearch                   dub.search      video        videoId      q=videoName|labels all",
            "v1/vshow/billboard                         community.billboard dub          dubId",
            "v1/vshow/commentDemo                      community.commentDemo commentDemo demoId     all",
            "v1/vshow/delUserDub                       del             dub          dubId        auth",
            "v1/vshow/deleteDubComment                 del             dubComment   commentId    auth",
            "v1/vshow/dubCommentList                   list            dubComment   commentId    filter=dubId",
            "v1/vshow/dubCommentReport                 log             reports      logId        auth",
            "v1/vshow/dubCommentSubmit                 addComment      dubComment   commentId    auth",
            "v1/vshow/dubPraise                        toggle          dub          dubId        auth rel=dubPraise",
            "v1/vshow/dubShowList                      list            dub          dubId        filter=videoId,typeId",
            "v1/vshow/dubSubmit                        dubSubmit       dub          dubId        auth",
            "v1/vshow/expertAuditList                  list            dub          dubId        all",
            "v1/vshow/expertRecommend                  log             recommend    logId        auth",
            "v1/vshow/friendDub                        community.friendDub dub     dubId        auth",
            "v1/vshow/getUserCollects                  list            video        videoId      auth all by=videoCollect",
            "v1/vshow/hotDubAuditList                  list            dub          dubId        all",
            "v1/vshow/hotDubRecommend                  log             recommend    logId        auth",
            "v1/vshow/index                            dub.index       video        videoId",
            "v1/vshow/indexLikeDub                     list            dub          dubId        all",
            "v1/vshow/likeVideo                        list            video        videoId      all",
            "v1/vshow/oftenVideo                       me.oftenVideo   video        videoId      auth",
            "v1/vshow/pastHotDubList                   community.pastHotDubs dub      dubId",
            "v1/vshow/search                           comp.clipSearch video        videoId",
            "v1/vshow/searchByName                     list            video        videoId      q=videoName all",
            "v1/vshow/searchLabelByName                list            label        labelId      q=labelName all",
            "v1/vshow/selectDubById                    get             dub          dubId        filter=dubId",
            "v1/vshow/selectDubTypeList                list            dubType      typeId       all",
            "v1/vshow/selectHotDubList                 community.hotDubs dub          dubId",
            "v1/vshow/selectListenVideo                get             video        videoId      filter=videoId",
            "v1/vshow/selectSetById                    dub.videoSet    videoSet     setId",
            "v1/vshow/selectUserListen                 list            listenResult logId        filter=userId",
            "v1/vshow/selectUserOtherDub               list            dub          dubId        filter=videoId",
            "v1/vshow/selectVideoById                  dub.videoDetail video        videoId",
            "v1/vshow/selectpageRewardPraiseList       community.sharePraises relations -         auth",
            "v1/vshow/superiorList                     community.superiorList users   userId",
            "v1/vshow/superiors                        list            users        userId       all",
            "v1/vshow/userDubList                      list            dub          dubId        filter=userId,typeId",
            "v1/vshow/userDubRepresent                  community.userDubRepresent dub          dubId        auth",
            "v1/vshow/userRecommendDubList             community.recommendedDubs dub  dubId",
            "v1/vshow/v1/insertShareDub                community.insertShareDub shareDub logId        auth",
            "v1/vshow/videoActivate                    activate        activation   -            auth",
            "v1/vshow/videoCollect                     toggle          video        videoId      auth rel=videoCollect",
            "v3/vshow/search                           dub.materials   video        videoId",
            "vshow/dub/selectDubPath                   get             dub          dubId        filter=dubId",
            "v1/vshowJoin/closeDubSponsor              del             sponsor      sponsorId    auth",
            "v1/vshowJoin/dubJoinPlaza                 list            sponsor      sponsorId    filter=sex",
            "v1/vshowJoin/dubJoinSubmit                dub.join        sponsorJoin  joinId       auth new",
            "v1/vshowJoin/dubReady                     dub.ready       video        videoId      filter=videoId",
            "v1/vshowJoin/dubSponsor                   dub.sponsor     sponsor      sponsorId    auth new",
            "v1/vshowJoin/generateDubProduct           dub.generate    dub          dubId        auth new",
            "v1/vshowJoin/inviteAttentionList          posts.attentionList users    userId       auth",
            "v1/vshowJoin/joinToSimple                 dub.ready       playLog      logId        auth",
            "v1/vshowJoin/selectDubJoinInfo            dub.sponsorInfo sponsor      sponsorId    filter=sponsorId",
            "v1/vshowJoin/selectDubSponsorByVideoId    dub.sponsorsOfVideo sponsor      sponsorId    filter=videoId,ruleId",
            "v1/vshowJoin/selectpageUserJoin           dub.userSponsors sponsor      sponsorId    filter=userId",
            "v1/vshowJoin/topDubSponsor                toggle          sponsor      sponsorId    auth rel=topSponsor",
            "v1/vshowRim/delDiySubTitle                del             subtitleSet  infoId       auth",
            "v1/vshowRim/dubDown                       community.dubDown dub       dubId        auth",
            "v1/vshowRim/dubIntiveCommentDeign         save            inviteComment logId       auth",
            "v1/vshowRim/exhibitionDubComment           community.exhibitionDubComment dub dubId      auth",
            "v1/vshowRim/inviteCommentDub               community.inviteCommentDub inviteComment logId        auth",
            "v1/vshowRim/invitedCommentDub              community.invitedCommentDub inviteComment logId        auth",
            "v1/vshowRim/ruleNameModify                save            role         ruleId       auth",
            "v1/vshowRim/ruleSexModify                 save            role         ruleId       auth",
            "v1/vshowRim/selectCommentInviteUser       community.commentInviteUsers users userId  auth",
            "v1/vshowRim/selectDiySubTitleInfos        subtitleSets    subtitleSet  infoId       auth mine filter=videoId",
            "v1/vshowRim/selectDubInviteCommentInfo    get             inviteComment logId       filter=logId",
            "v1/vshowRim/selectDubInviteComments        community.selectDubInviteComments inviteComment logId        auth",
            "v1/vshowRim/selectSubTitlesByInfoId       subtitles       subtitle     subTitleId",
            "v1/vshowRim/selectTimbers                 study.timbers   timber       timberId     all",
            "v1/vshowRim/selectUnauditHotDub            community.selectUnauditHotDub dub          dubId        auth",
            "v1/vshowRim/selectUnauditHotDubByAuditId   community.selectUnauditHotDubByAuditId dub          dubId        auth",
            "v1/vshowRim/selectUntopHotDubList           community.selectUntopHotDubList dub  dubId        auth",
            "v1/vshowRim/selectUserDubBgms             list            bgm          bgmId        auth mine all",
            "v1/vshowRim/subTitleReport                log             reports      logId        auth",
            "v1/vshowRim/subTitleSubmit                subTitleSubmit  subtitleSet  infoId       auth",
            "v1/vshowRim/timberAuthenticate            me.timbre       timber       timberId     auth",
            "v1/vshowRim/updateInviteCommentStatus      community.updateInviteCommentStatus inviteComment logId        auth",
            "v1/vshowRim/userAuditHotDub                community.userAuditHotDub dubAudit     auditId      auth",
            "v1/vshowRim/userTopHotDub                 toggle          dub          dubId        auth rel=topDub",
            "v1/vshowRim/wordTranslate                 list            word         wordId       q=word|kana all",
            "v1/word/delErrorWord                      delMany         errorWord    logId        auth",
            "v1/word/levels                            jlpt.levels     wordLevel    levelId",
            "v1/word/saveWordExam                      jlpt.saveExam   wordExam     logId        auth",
            "v1/word/saveWordLog                       jlpt.saveLog    wordLog      logId        auth",
            "v1/word/selectErrorWord                   list            errorWord    logId        auth mine filter=lexiconId",
            "v1/word/selectErrorWordByLogId            get             errorWord    logId        auth mine filter=logId",
            "v1/word/selectWordDetail                  get             word         wordId       filter=wordId",
            "v1/word/selectWordsByLevelId              list            word         wordId       filter=lexiconId,levelId");

    public static Map<String, Route> table() {
        Map<String, Route> routes = new LinkedHashMap<>();
        for (String line : TABLE.split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 4) {
                routes.put(f[0], new Route(f));
            }
        }
        return routes;
    }

    public static List<String> paths() {
        return new ArrayList<>(table().keySet());
    }
}
