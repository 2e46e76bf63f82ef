/*
 * Lists the current alarms for the saved device and lets the user ignore or confirm them. refresh
 * swaps a new AlarmInfoList into the container, which fetches "getExceptionMsg" with type "0" and
 * a kind taken from the "nft" intent extra, or "0" without it. The child's HandleData also stores
 * the parsed rows in listAlarmInfo and shows or hides the bulk ignore button. Row buttons and the
 * bulk button go through sureOrIonore, which calls safeConfirm for kind "2" and ignoreException
 * otherwise. This fragment is that call's listener and reloads with refresh("0", "0") on success.
 */
package com.selvirio.ElectricCar2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.base.BaseListFragment;
import com.selvirio.ElectricCar2.base.ViewHolder;
import com.selvirio.ElectricCar2.model.AlarmInfoModel;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;

import java.util.HashMap;
import java.util.List;

public class FragAlarmInfo extends Fragment implements WebServiceUtils.DoInUIListner {
    View view;
    private FragmentManager fm;
    /**
     * Written by the child's HandleData and read by the bulk ignore button; null until the first
     * reply is parsed.
     */
    List<AlarmInfoModel> listAlarmInfo;
    private BaseApplication app;
    private Context mContext;
    Button bt_ignore;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_alarm_info, null);
        mContext = getActivity();
        app = (BaseApplication) getActivity().getApplication();
        fm = getFragmentManager();
        bt_ignore = (Button)view.findViewById(R.id.alarm_info_bt_ignore);
        bt_ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the exid of every alarm whose kind is not "2", each with a leading comma.
                // For example, exids 5 and 8 give ",5,8". Before a list has loaded there is
                // nothing to ignore.
                if (listAlarmInfo == null) {
                    return;
                }
                String exid ="";
                for (int i = 0; i < listAlarmInfo.size(); i++) {
                    if(!TextUtils.equals(listAlarmInfo.get(i).getKind(),"2")){
                        exid = exid+","+listAlarmInfo.get(i).getExid();
                    }
                }

                // Kind "1" is passed, so sureOrIonore always picks ignoreException for the bulk
                // action.
                sureOrIonore(exid, "1");

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "nft" extra, when present, becomes the kind for the first load only; later reloads
        // use "0".
        String type = ((Activity) mContext).getIntent().getStringExtra("nft");
        if (!TextUtils.isEmpty(type)) {
            refresh(type, "0");
        } else {
            refresh("0", "0");
        }


    }

    public void refresh(String kind, String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("dvcid", app.getSavedDeviceId());
        params.put("type", type);
        params.put("kind", kind);
        AlarmInfoList alarmFrag = new AlarmInfoList("getExceptionMsg", params, R.layout.item_alarm_info);
        fm.beginTransaction().replace(R.id.frag_alarm_info, alarmFrag, "check").commit();
    }

    class AlarmInfoList extends BaseListFragment<AlarmInfoModel> {

        public AlarmInfoList(String method, HashMap<String, Object> params, int itemLayoutId) {
            super(method, params, itemLayoutId);
            // Load-more off with page size 30: only the first page of alarms is shown.
            setCanLoad(false, 30);
        }

        @Override
        public void OnItemClicked(AdapterView<?> parent, List<AlarmInfoModel> itemDatas, View view, int position, long id) {

        }

        @Override
        public List<AlarmInfoModel> HandleData(String result) {
            // Parsed twice: once into listAlarmInfo for the bulk button, and once for the rows
            // returned. An empty or null result hides the bulk button, and rows show it again.
            listAlarmInfo = JSON.parseArray(result, AlarmInfoModel.class);
            if(listAlarmInfo==null||listAlarmInfo.size()<=0){
                bt_ignore.setVisibility(View.GONE);

            }else {
                bt_ignore.setVisibility(View.VISIBLE);
            }
            return JSON.parseArray(result, AlarmInfoModel.class);
        }

        @Override
        public void SetChildViewsData(ViewHolder mViewHolder, final AlarmInfoModel itemData, int position) {
            TextView message = (TextView) mViewHolder.getChildView(R.id.txt_message);
            // This row button shadows the fragment's bulk bt_ignore field inside this method.
            Button bt_ignore = (Button) mViewHolder.getChildView(R.id.bt_ignore);
            Button bt_sure = (Button) mViewHolder.getChildView(R.id.bt_sure_safe);
            message.setText(itemData.getTxt());
            bt_ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kind "2" alarms cannot be ignored from the row; the user gets a toast and
                    // must use the confirm button.
                    if(TextUtils.equals(itemData.getKind(),"2")){
                        ToastUtile.show(getActivity(),"出电子围栏报警，请确保车辆安全");
                        return;
                    }
                    sureOrIonore(itemData.getExid(), itemData.getKind());
                }
            });
            bt_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's own kind, so only kind "2" leads to safeConfirm; any other
                    // kind is ignored through ignoreException.
                    sureOrIonore(itemData.getExid(), itemData.getKind());
                }
            });
        }

    }
    private void sureOrIonore(String exid, String kind) {
        // A new WebServiceUtils is built per call, with index -1, no dialog text and false, unlike
        // the list's loads.
        WebServiceUtils webservice = new WebServiceUtils(getActivity());
        webservice.addDoInUIListner(this);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("dvcid", app.getSavedDeviceId());
        param.put("phone", app.getPhone());
        param.put("exid", exid);
        // safeConfirm
        if (TextUtils.equals(kind, "2")) {
            // Reached only for kind "2"; the bulk button's "1" and any other kind go to
            // ignoreException.
            webservice.loadMore("safeConfirm", -1, param, "", false);
        } else {
            webservice.loadMore("ignoreException", -1, param, "", false);
        }
    }

    @Override
    public void OnDoInUI(String method, int index, int state, String result) {
        // Only a successful reply is handled: it toasts and reloads with kind "0", whatever kind
        // the first load used; failures pass silently.
        if (state == 0) {
            ToastUtile.show(getActivity(), "操作成功");
            refresh("0", "0");
        }
    }
}
