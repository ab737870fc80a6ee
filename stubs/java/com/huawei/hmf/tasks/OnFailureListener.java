// Stand-in for HMS Core's OnFailureListener (com.huawei.hmf.tasks, Huawei HMS SDK, not served).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
