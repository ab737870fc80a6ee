// Stand-in for TUIKit (TUIChat; not served): the app registers its custom message types here, each with the
// business id carried in the payload, the bean that reads the payload and the holder that draws it.
package com.tencent.qcloud.tuikit.tuichat;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

import java.util.HashMap;
import java.util.Map;

public class TUIChatService {
    private static final Map<String, Class<? extends TUIMessageBean>> BEANS = new HashMap<>();
    private static final Map<Class<? extends TUIMessageBean>, Class<? extends MessageContentHolder>> HOLDERS = new HashMap<>();

    private TUIChatService() {
    }

    public static void addCustomMessageType(String businessId, Class<? extends TUIMessageBean> beanClass,
                                            Class<? extends MessageContentHolder> holderClass) {
        BEANS.put(businessId, beanClass);
        HOLDERS.put(beanClass, holderClass);
    }

    public static Class<? extends TUIMessageBean> getBeanClass(String businessId) {
        return businessId == null ? null : BEANS.get(businessId);
    }

    public static Class<? extends MessageContentHolder> getHolderClass(Class<? extends TUIMessageBean> beanClass) {
        return HOLDERS.get(beanClass);
    }
}
