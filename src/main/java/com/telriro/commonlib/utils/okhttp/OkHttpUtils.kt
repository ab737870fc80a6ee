package com.telriro.commonlib.utils.okhttp

/** the app's one OkHttpUtils */
typealias OkHttpUtils = com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils
