/*
 * Presenter contract: attachView binds an IBaseView, and detachView releases it.
 */
package com.telriro.commonlib.base

interface IPresenter<V : IBaseView> {

    /**
     * view的声明周期要对应绑定到presenter
     */
    fun attachView(view : V)


    fun detachView()

}
