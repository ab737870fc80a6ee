// Stand-in for HMS Core's OnSuccessListener (com.huawei.hmf.tasks, Huawei HMS SDK, not served).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
