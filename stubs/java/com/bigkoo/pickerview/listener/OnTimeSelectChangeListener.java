// Stand-in for Android-PickerView's time-change listener (com.contrarywind:Android-PickerView, not served).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {

    void onTimeSelect(Date date);
}
