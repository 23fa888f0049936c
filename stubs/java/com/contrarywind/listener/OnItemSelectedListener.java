// Stand-in for com.contrarywind.listener.OnItemSelectedListener (Android-PickerView wheelview, not served here).
package com.contrarywind.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
