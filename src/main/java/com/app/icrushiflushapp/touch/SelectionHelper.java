package com.app.icrushiflushapp.touch;

import com.app.icrushiflushapp.adapters.ChatAdapter;

import java.util.List;

public class SelectionHelper {

    public static void removeSelected(List<Integer> selectedList, ChatAdapter adapter) {
        for (Integer i : selectedList) {
            adapter.removeItem(i);
        }
        adapter.notifyDataSetChanged();
        selectedList.clear();
    }
}
