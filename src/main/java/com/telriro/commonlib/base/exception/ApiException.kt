/*
 * Runtime exception that wraps a cause and can carry a private numeric code.
 */
package com.telriro.commonlib.base.exception

/**
 * des:自定义ApiException
 */
class ApiException : RuntimeException {

    private var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    /**
     * The message is wrapped in a Throwable cause, so this exception's own message is that cause's
     * toString(), for example "java.lang.Throwable: timeout". The code stays null.
     */
    constructor(message: String) : super(Throwable(message))
}
