/*
 * Builds a discovery page of service tiles with a banner at the top loaded from the server.
 * onCreateView inflates the layout and calls initView. initView binds the tiles, registers this
 * fragment as their click listener, and hides the buy section when a device is already bound.
 * onActivityCreated then requests "getBunner", and OnDoInUI turns the reply into Bunner items,
 * builds a BunnerView, sizes the banner container from the screen width and adds the pager to it.
 * onClick opens a screen for five of the tiles.
 */
package com.selvirio.ElectricCar2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.ElectricCarLifeActivity;
import com.selvirio.ElectricCar2.activity.ImgPaperRollActivity;
import com.selvirio.ElectricCar2.activity.InstallAppointmentActivity;
import com.selvirio.ElectricCar2.activity.ServiceNetActivity;
import com.selvirio.ElectricCar2.model.Bunner;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.selvirio.ElectricCar2.view.bunner.BunnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发现
 */
public class FragFind extends Fragment implements View.OnClickListener,
        WebServiceUtils.DoInUIListner {

    View view;
    private TxtImgHeView find_txtimg_buy, find_service, find_install_ser,
            find_reserve_install, find_elec_life,find_vip;
    private RelativeLayout find_rel_sec_car, find_rel_society_job;// 二手车，社会招聘
    private LinearLayout find_lin_buy, bunner;

    BaseApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_findings_lay, null);
        // Assigned before initView, which reads the saved device id from it.
        app = (BaseApplication) getActivity().getApplication();
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists; the reply handler later calls getActivity() to read the
        // display size.
        getBunner("5");// 加载广告栏
    }

    private void initView(View v) {
        // The container that receives the banner pager and whose height OnDoInUI sets.
        bunner = (LinearLayout) v.findViewById(R.id.find_picDetail_bunner);

        find_lin_buy = (LinearLayout) v.findViewById(R.id.find_lin_buy);

        find_rel_sec_car = (RelativeLayout) v
                .findViewById(R.id.find_rel_sec_car);
        find_rel_sec_car.setOnClickListener(this);

        find_rel_society_job = (RelativeLayout) v
                .findViewById(R.id.find_rel_society_job);
        find_rel_society_job.setOnClickListener(this);

        find_vip = (TxtImgHeView) v.findViewById(R.id.find_vip);
        find_vip.setOnClickListener(this);

        find_service = (TxtImgHeView) v.findViewById(R.id.find_service);
        find_service.setOnClickListener(this);

        find_install_ser = (TxtImgHeView) v.findViewById(R.id.find_install_ser);
        find_install_ser.setOnClickListener(this);

        find_reserve_install = (TxtImgHeView) v
                .findViewById(R.id.find_reserve_install);
        find_reserve_install.setOnClickListener(this);

        find_elec_life = (TxtImgHeView) v.findViewById(R.id.find_elec_life);
        find_elec_life.setOnClickListener(this);

        find_txtimg_buy = (TxtImgHeView) v.findViewById(R.id.find_txtimg_buy);
        find_txtimg_buy.setOnClickListener(this);

        // Hides the buy section once a device is bound. This needs getSavedDeviceId() to be an
        // integer string, or Integer.parseInt throws.
        if (Integer.parseInt(app.getSavedDeviceId()) > 0) {
            find_lin_buy.setVisibility(View.GONE);
        }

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
            // The buy tile and the service tile both open ImgPaperRollActivity with no extras, so
            // they lead to the same screen.
            case R.id.find_txtimg_buy:
                Intent intent = new Intent(getActivity(),
                        ImgPaperRollActivity.class);
                startActivity(intent);
                break;
            case R.id.find_service:
                Intent intent_json = new Intent(getActivity(),
                        ImgPaperRollActivity.class);
                startActivity(intent_json);
                break;
            case R.id.find_install_ser:
                startActivity(new Intent(getActivity(), ServiceNetActivity.class));
                break;
            case R.id.find_reserve_install:
                startActivity(new Intent(getActivity(),
                        InstallAppointmentActivity.class));
                break;
            case R.id.find_elec_life:
                startActivity(new Intent(getActivity(), ElectricCarLifeActivity.class));
                break;
        }
    }

    /**
     * 加载广告栏
     *
     */
    private void getBunner(String type) {
        WebServiceUtils serviceUtils = new WebServiceUtils(getActivity());// 实例化工具类对象
        serviceUtils.addDoInUIListner(this);// 给工具类部署监听
        // 设置接口所需参数数据
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("sysid", "2");
        param.put("type", type);// 广告图片位置
        param.put("count", "2");
        // Only the method name "getBunner" is checked when the reply comes back; the -1 index is
        // not read by OnDoInUI.
        serviceUtils.loadMore("getBunner", -1, param, "加载中...", true);// 执行网络工具类的方法
    }

    @Override
    public void OnDoInUI(String method, int index, int state, String result) {
        if (state == 0) {
            if (TextUtils.equals(method, "getBunner")) {
                List<Bunner> datas = new ArrayList<Bunner>();
                // fastjson builds the list straight from the result, replacing the empty list made
                // on the line above.
                datas = JSON.parseArray(result, Bunner.class);

                BunnerView bunnerView = new BunnerView(getActivity(), 0);
                bunnerView.openPager(datas);// 显示图片集合
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                int width = dm.widthPixels;
                // The height follows the screen width at a fixed ratio: a 1000 px wide display
                // gives 577 px, the cast dropping the fraction.
                int height = (int) (width * 0.5777777777777777);
                ViewGroup.LayoutParams param = bunner.getLayoutParams();
                param.height = height;
                // Setting the changed params back is what makes the layout apply the new height.
                bunner.setLayoutParams(param);
                // Adds the pager to the container; nothing here removes pagers added by earlier
                // replies.
                bunner.addView(bunnerView.getView());

            }
        }
    }

}
