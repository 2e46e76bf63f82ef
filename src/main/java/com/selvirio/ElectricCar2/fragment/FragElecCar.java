/*
 * Shows a dashboard for the user's electric car and its tracking device, and sends taps on its
 * tiles and buttons to other screens. onCreateView inflates the layout and calls initView.
 * initView binds the views, registers this fragment as their click listener, and at once calls
 * refresh to request "getElectricDetails" for the saved device id. The reply comes back through
 * OnDoInUI, which fills the text views and car image from the JSON and sets the insurance button
 * from the application's safe state. onClick and OnDoInUI share TAG_LOCATION_REFRESH, so a manual
 * position refresh gets its button label back when a reply arrives.
 */
package com.selvirio.ElectricCar2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.AlarmInfoActivity;
import com.selvirio.ElectricCar2.activity.AlarmSettingsActivity;
import com.selvirio.ElectricCar2.activity.MapActivity;
import com.selvirio.ElectricCar2.activity.MySafeActivity;
import com.selvirio.ElectricCar2.activity.OpenDeviceIntrolActivity;
import com.selvirio.ElectricCar2.activity.OpenSafeIntrolActivity;
import com.selvirio.ElectricCar2.activity.ResultActivity;
import com.selvirio.ElectricCar2.activity.SetElecFenceActivity;
import com.selvirio.ElectricCar2.activity.WebViewtActivity;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.ImgtxtVer;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for its own views and the web service callback, so every tap
 * is dispatched by view id and every reply by method name.
 */
public class FragElecCar extends Fragment implements View.OnClickListener,
        WebServiceUtils.DoInUIListner {

    View view;
    Button bt_device_rebuy;// 设备投保按钮
    Button bt_safe_rebuy;// 车辆保险按钮
    Button bt_refresh_position;// 刷新坐标

    TxtImgHeView timg_car_guide;// 车辆安全使用指南

    ImgtxtVer itxt_safe_set;// 安全设置
    ImgtxtVer itxt_alarm_info;// 报警信息
    ImgtxtVer itxt_car_safe;// 电动车保险
    ImgtxtVer itxt_fences;// 设置电子围栏

    TextView txt_brand, txt_color, txt_battery, txt_buy_date, txt_dev_state,
            txt_dev_power, txt_dev_signal, txt_devi_endtime, txt_safe_endtime,
            txt_locate_time, txt_car_position, txt_real_time_position,
            txt_today_travel, txt_history_travel;

    ImageView img_car;// 电动车图片

    /**
     * Set in onCreateView and read by initView, refresh, onClick and OnDoInUI for the saved device
     * id, the insurance state and its dates.
     */
    private BaseApplication app;

    /**
     * Set to 1 by the refresh-position button and never set back to 0, so after the first manual
     * refresh every later reply also resets that button's label.
     */
    int TAG_LOCATION_REFRESH = 0;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so the layout root's own layout_ attributes are not resolved
        // against the container.
        view = inflater.inflate(R.layout.frag_car_lay, null);
        // Must run before initView, because initView ends by calling refresh, which reads the
        // device id from app.
        app = (BaseApplication) getActivity().getApplication();
        initView(view);
        return view;
    }

    private void initView(View v) {
        txt_brand = (TextView) v.findViewById(R.id.txt_brand);
        txt_color = (TextView) v.findViewById(R.id.txt_color);
        txt_battery = (TextView) v.findViewById(R.id.txt_battery);
        txt_buy_date = (TextView) v.findViewById(R.id.txt_buy_date);

        txt_dev_state = (TextView) v.findViewById(R.id.txt_dev_state);// 设备状态
        txt_dev_power = (TextView) v.findViewById(R.id.txt_dev_power);// 主电源
        txt_dev_signal = (TextView) v.findViewById(R.id.txt_dev_signal);// 信号强度
        txt_devi_endtime = (TextView) v.findViewById(R.id.txt_devi_endtime);// 设备到期
        txt_safe_endtime = (TextView) v.findViewById(R.id.txt_safe_endtime);// 车辆保险到期时间
        txt_locate_time = (TextView) v.findViewById(R.id.txt_locate_time);// 定位时间
        txt_car_position = (TextView) v.findViewById(R.id.txt_car_position);// 当前位置
        txt_real_time_position = (TextView) v
                .findViewById(R.id.txt_real_time_position);// 实时定位
        txt_real_time_position.setOnClickListener(this);

        txt_today_travel = (TextView) v.findViewById(R.id.txt_today_travel);// 今日行驶
        txt_history_travel = (TextView) v.findViewById(R.id.txt_history_travel);// 历史行驶

        img_car = (ImageView) v.findViewById(R.id.img_car);

        bt_device_rebuy = (Button) v.findViewById(R.id.bt_device_rebuy);
        bt_device_rebuy.setOnClickListener(this);

        bt_safe_rebuy = (Button) v.findViewById(R.id.bt_safe_rebuy);
        bt_safe_rebuy.setOnClickListener(this);

        bt_refresh_position = (Button) v.findViewById(R.id.bt_refresh_position);
        bt_refresh_position.setOnClickListener(this);

        timg_car_guide = (TxtImgHeView) v.findViewById(R.id.timg_car_guide);

        itxt_safe_set = (ImgtxtVer) v.findViewById(R.id.itxt_safe_set);
        itxt_alarm_info = (ImgtxtVer) v.findViewById(R.id.itxt_alarm_info);
        itxt_car_safe = (ImgtxtVer) v.findViewById(R.id.itxt_car_safe);
        itxt_fences = (ImgtxtVer) v.findViewById(R.id.itxt_fences);

        timg_car_guide.setOnClickListener(this);
        itxt_safe_set.setOnClickListener(this);
        itxt_alarm_info.setOnClickListener(this);
        itxt_car_safe.setOnClickListener(this);
        itxt_fences.setOnClickListener(this);
        // Starts the first load with a progress message before the phone link below is bound; the
        // data arrives later through OnDoInUI.
        refresh("正在加载，请稍后...");// 加载车辆信息

        TextView tx_ph = (TextView) v.findViewById(R.id.tx_ph);
        tx_ph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDialog().startPhone(getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_safe_rebuy:
                // State "0" opens the insurance introduction and "1" shows a toast pointing to
                // customer service for renewal; any other state, such as "2", does nothing on this
                // tap.
                if (TextUtils.equals(app.getSafeState(), "0")) {// 投保
                    startActivity(new Intent(getActivity(),
                            OpenSafeIntrolActivity.class));
                } else if (TextUtils.equals(app.getSafeState(), "1")) {// 已经投过保险

                    ToastUtile.show(getActivity(), "请联系星驰出行客服人员 , 了解续保流程");
                }
                break;
            case R.id.timg_car_guide:
                // Opens the in-app web view with a fixed guide page and title passed as the "url"
                // and "title" extras.
                startActivity(new Intent(getActivity(), WebViewtActivity.class)
                        .putExtra("url", "http://api.carapp.example/static/safe.html").putExtra("title",
                                "车辆安全使用指南"));
                break;
            case R.id.bt_refresh_position:
                // 刷新
                bt_refresh_position.setText("刷新中...");
                // Marks the refresh so OnDoInUI puts the button label back; this call passes an
                // empty message instead of the loading text used at startup.
                TAG_LOCATION_REFRESH = 1;
                refresh("");
                break;
            case R.id.txt_real_time_position:
                // 实时定位
                startActivity(new Intent(getActivity(), MapActivity.class));
                break;
            // A device id of 0 or below means no device is bound. getSavedDeviceId() must return an
            // integer string, or Integer.parseInt throws NumberFormatException.
            case R.id.itxt_safe_set:
                // 安全设置
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    // 如果没有设备，引导购买设备页
                    startActivity(new Intent(getActivity(),
                            OpenDeviceIntrolActivity.class));
                } else {
                    // 如果有设备，进入安全设置页
                    startActivity(new Intent(getActivity(),
                            AlarmSettingsActivity.class));
                }
                break;
            case R.id.itxt_alarm_info:
                // 报警信息
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    // 如果没有设备，引导购买设备页
                    startActivity(new Intent(getActivity(),
                            OpenDeviceIntrolActivity.class));
                } else {
                    // 如果有设备，进入报警信息页
                    startActivity(new Intent(getActivity(),
                            AlarmInfoActivity.class));
                }
                break;
            case R.id.itxt_car_safe:
                // 电动车保险
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    // 如果没有设备，提示要先购买设备，之后购买保险
                    ToastUtile.show(getActivity(), "请先购买设备，之后再购买保险");
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
                }
                if (TextUtils.equals(app.getSafeState(), "0")) {
                    // 如果当前未投保
                    startActivity(new Intent(getActivity(),
                            OpenSafeIntrolActivity.class));
                } else if (TextUtils.equals(app.getSafeState(), "1")) {
                    // 如果当前有保险记录，直接进入保险管理页面
                    startActivity(new Intent(getActivity(),
                            MySafeActivity.class));
                } else {
                    // Any insurance state other than "0" or "1" opens the result screen with type
                    // 3.
                    Intent mIntent = new Intent(getActivity(),
                            ResultActivity.class);
                    mIntent.putExtra("type", 3);
                    // Passes a copy of mIntent built by the Intent copy constructor, which keeps
                    // the "type" extra.
                    startActivity(new Intent(mIntent));
                }
                break;
            case R.id.itxt_fences:
                // 设置电子围栏
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    // 如果没有设备，引导购买设备页
                    startActivity(new Intent(getActivity(),
                            OpenDeviceIntrolActivity.class));
                } else {
                    // 如果有设备，进入电子围栏设置页
                    startActivity(new Intent(getActivity(),
                            SetElecFenceActivity.class));
                }
                break;
        }
    }

    /**
     * 刷新
     */
    public void refresh(String msg) {
        // A new WebServiceUtils is created on each call, with this fragment registered as its
        // listener.
        WebServiceUtils serviceUtils = new WebServiceUtils(getActivity());// 实例化工具类对象
        serviceUtils.addDoInUIListner(this);// 给工具类部署监听
        // 设置接口所需参数数据
        HashMap<String, Object> param = new HashMap<String, Object>();
        // Sends the device id exactly as the string the application saved.
        param.put("dvcid", app.getSavedDeviceId());
        // The method name must match the one checked in OnDoInUI, or the reply is ignored there.
        serviceUtils.loadMore("getElectricDetails", 0, param, msg, true);// 执行网络工具类的方法
    }

    @Override
    public void OnDoInUI(String method, int index, int state, String result) {
        // Only state 0 is handled. On any other state the views keep their earlier values; only
        // the refresh button's label comes back.
        if (state == 0) {
            // 成功
            if (TextUtils.equals(method, "getElectricDetails")) {
                try {
                    // A result that is not a JSON object throws here, before any view is touched,
                    // so the catch below leaves the whole screen unchanged.
                    JSONObject object = new JSONObject(result);
                    if (TAG_LOCATION_REFRESH == 1) {
                        bt_refresh_position.setText("刷新定位");
                    }
                    // optString returns an empty string for a missing key, so absent fields blank
                    // their views instead of throwing.
                    txt_brand.setText(object.optString("band"));// 品牌
                    txt_color.setText(object.optString("color"));// 车色
                    if (TextUtils.isEmpty(object.optString("voltage"))) {
                        txt_battery.setText("");
                    } else {
                        // Adds a volt unit only when the value has none: "48" shows as "48V",
                        // while "48V" or "48v" is shown as it is.
                        if (object.optString("voltage").contains("V")
                                || object.optString("voltage").contains("v")) {
                            txt_battery.setText(object.optString("voltage"));// 电瓶
                        } else {
                            txt_battery
                                    .setText(object.optString("voltage") + "V");// 电瓶
                        }
                    }
                    txt_buy_date.setText(object.optString("buytime"));// 购买时间
                    ImageLoader.getInstance().displayImage(
                            object.optString("image"), img_car,
                            app.GetCircleOption());// 车辆图片

                    String status = object.optString("status");

                    // A status other than "1", "2" or "3" leaves the previous device state text in
                    // place.
                    if (TextUtils.equals(status, "1")) {
                        txt_dev_state.setText("设备状态:静止");
                    } else if (TextUtils.equals(status, "2")) {
                        txt_dev_state.setText("设备状态:移动");
                    } else if (TextUtils.equals(status, "3")) {
                        txt_dev_state.setText("设备状态:离线");
                    }

                    txt_dev_power.setText(object.optString("state1"));// 主电源
                    txt_dev_signal.setText(object.optString("state2"));// 信号强度
                    // The device expiry shown comes from the application's saved server time, not
                    // from this reply.
                    txt_devi_endtime.setText("设备到期时间:" + app.getServerTime());
                    // 安全到期时间
                    if (TextUtils.equals(app.getSafeState(), "0")) {
                        // 未投保
                        txt_safe_endtime.setText("当前设备未投保");
                        // The insurance line and button are driven by the application's safe
                        // state, not by this reply. State "2" makes the button unclickable, and a
                        // later "0" or "1" makes it clickable again. Any other state leaves both
                        // as they were.
                        bt_safe_rebuy.setText("投保");
                        bt_safe_rebuy.setBackgroundResource(R.drawable.bg_gray_gv);
                        bt_safe_rebuy.setClickable(true);
                    } else if (TextUtils.equals(app.getSafeState(), "1")) {
                        // 已投保
                        txt_safe_endtime.setText("保险到期时间:" + app.getSafeTime());
                        bt_safe_rebuy.setText("续费");
                        bt_safe_rebuy.setBackgroundResource(R.drawable.bg_gray_gv);
                        bt_safe_rebuy.setClickable(true);
                    } else if (TextUtils.equals(app.getSafeState(), "2")) {
                        // 已参保，但是未审核，不让其续保
                        txt_safe_endtime.setText("参保状态");
                        bt_safe_rebuy.setText("审核中");
                        bt_safe_rebuy.setClickable(false);
                    }

                    // The pattern always gives one decimal place and at least one integer digit: 7
                    // shows as "7.0" and 12.34 as "12.3".
                    DecimalFormat df = new DecimalFormat("##0.0");
                    txt_car_position.setText(object.optString("address"));// 定位地点
                    txt_locate_time.setText("定位时间 : " + object.optString("time"));// 定位时间
                    // An empty, missing or non-numeric "today" or "total" shows as 0, e.g. for a
                    // newly bound device.
                    txt_today_travel.setText(df.format(object.optDouble("today", 0))
                            + " KM");// 今日行驶
                    txt_history_travel.setText(df.format(object.optDouble("total", 0))
                            + " KM");// 历史行驶
                } catch (JSONException e) {
                    // Only prints the stack trace; no error is shown to the user.
                    e.printStackTrace();

                }
            }
        } else if (TAG_LOCATION_REFRESH == 1) {
            bt_refresh_position.setText("刷新定位");
        }
    }
}
