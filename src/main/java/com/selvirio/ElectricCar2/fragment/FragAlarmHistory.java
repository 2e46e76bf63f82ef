/*
 * Hosts the alarm history list for the saved device. Once the activity exists it calls refresh,
 * which builds the request parameters and swaps a fresh AlarmHistoryList into the container. That
 * child is a BaseListFragment that calls "getExceptionMsg", parses the JSON array into
 * AlarmInfoModel rows, and shows each row's text and time.
 */
package com.selvirio.ElectricCar2.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.base.BaseListFragment;
import com.selvirio.ElectricCar2.base.ViewHolder;
import com.selvirio.ElectricCar2.model.AlarmInfoModel;

import java.util.HashMap;
import java.util.List;

public class FragAlarmHistory extends Fragment {
    View view;
    private FragmentManager fm;
    private BaseApplication app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_alarm_history, null);
        app = (BaseApplication) getActivity().getApplication();
        fm = getFragmentManager();

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests kind "0" with type "1"; FragAlarmInfo asks for the same method with type "0".
        refresh("0", "1");
    }

    /**
     * Depends on app and fm from onCreateView; each call replaces the container's fragment with a
     * newly built list under the tag "check".
     */
    public void refresh(String kind, String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dvcid", app.getSavedDeviceId());
        params.put("type", type);
        params.put("kind", kind);
        FragAlarmHistory.AlarmHistoryList alarmFrag = new FragAlarmHistory.AlarmHistoryList("getExceptionMsg", params, R.layout.item_alarm_history);
        fm.beginTransaction().replace(R.id.frag_alarm_history, alarmFrag, "check").commit();
    }

    class AlarmHistoryList extends BaseListFragment<AlarmInfoModel> {
        List<AlarmInfoModel> itemDatas;

        public AlarmHistoryList(String method, HashMap<String, Object> params, int itemLayoutId) {
            super(method, params, itemLayoutId);
            // Load-more is switched off with a page size of 30, so only the first page is shown,
            // though pull-to-refresh still reloads it.
            setCanLoad(false, 30);
        }

        @Override
        public void OnItemClicked(AdapterView<?> parent, List<AlarmInfoModel> itemDatas, View view, int position, long id) {
            // Only keeps the clicked list in a field; no row action follows.
            this.itemDatas = itemDatas;
        }

        @Override
        public List<AlarmInfoModel> HandleData(String result) {
            // Whatever fastjson returns is used as is, and the base class turns a null into an
            // empty page.
            return JSON.parseArray(result, AlarmInfoModel.class);
        }

        @Override
        public void SetChildViewsData(ViewHolder mViewHolder, AlarmInfoModel itemData, int position) {
            TextView message = (TextView) mViewHolder.getChildView(R.id.txt_history);
            TextView txt_state_time = (TextView) mViewHolder.getChildView(R.id.txt_state_time);
            message.setText(itemData.getTxt());
            txt_state_time.setText(itemData.getTime());

        }

    }
}
