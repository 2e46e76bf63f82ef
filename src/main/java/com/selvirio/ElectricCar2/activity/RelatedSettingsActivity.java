/*
 * Shows the related-settings menu. Offline map opens directly, while alarm settings, remote
 * power-off and the electric fence each open their own screen only when the application's saved
 * device id is above zero, and otherwise open OpenDeviceIntrolActivity. The title's left button
 * closes the screen, and the phone text opens a call dialog through MyDialog.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

/**
 * 描述：相关设置页面.
 */
public class RelatedSettingsActivity extends Activity implements View.OnClickListener {

    //标题
    TitleView settings_title;

    //离线地图
    TxtImgHeView offline_map;
    //设定报警
    TxtImgHeView alarm_set;
    //远程断电
    TxtImgHeView remote_power;
    //电子围栏
    TxtImgHeView electric_safety;
    BaseApplication app ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_settings);
        // The application object is fetched before initView, so the click handler can read the
        // saved device id.
        app = (BaseApplication) getApplication() ;
        initView();
    }
    /*******************************************************
     * 方法作用: 初始化界面。
     ******************************************************/
    private void initView() {
        settings_title = (TitleView) findViewById(R.id.settings_title);
        offline_map = (TxtImgHeView) findViewById(R.id.settings_offline_map);
        alarm_set = (TxtImgHeView) findViewById(R.id.settings_alarm_set);
        remote_power = (TxtImgHeView) findViewById(R.id.settings_remote_power);
        electric_safety = (TxtImgHeView) findViewById(R.id.settings_electric_safety);
        settings_title.setLeftValue("相关设置");
        settings_title.setLeftImg(R.drawable.img_back);
        settings_title.setLeftClickListner(new TitleView.OnLeftClickListener() {

            @Override
            public void onBtnClicked() {
                finish();
            }
        });
        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        offline_map.setOnClickListener(this);
        alarm_set.setOnClickListener(this);
        remote_power.setOnClickListener(this);
        electric_safety.setOnClickListener(this);

        //----------电话
        TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
        tx_ph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDialog().startPhone(RelatedSettingsActivity.this);
            }
        });
    }

    /***************************************************************
     * 方法作用：实现onclick方法。
     **************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_offline_map:
                // Offline map is the one row that skips the device check applied to the other
                // three.
                startActivity(new Intent(this, OffLineMapActivity.class));
                break;
            case R.id.settings_alarm_set:
                // The saved device id must be a decimal integer string, or parseInt throws
                // NumberFormatException; zero or a negative value counts as no device, so "0"
                // opens the introduction screen and "12" opens alarm settings.
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    startActivity(new Intent(this, OpenDeviceIntrolActivity.class));
                } else {

                    startActivity(new Intent(this, AlarmSettingsActivity.class));
                }
                break;
            case R.id.settings_remote_power:
                // Same device check as alarm settings, and the saved id is read again on each tap.
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    startActivity(new Intent(this, OpenDeviceIntrolActivity.class));
                } else {

                    startActivity(new Intent(this, RemotePowerActivity.class));
                }
                break;
            case R.id.settings_electric_safety:
                // Same device check again; without a device the fence screen is replaced by the
                // introduction screen.
                if (Integer.parseInt(app.getSavedDeviceId()) <= 0) {
                    startActivity(new Intent(this, OpenDeviceIntrolActivity.class));
                } else {

                    startActivity(new Intent(this, SetElecFenceActivity.class));
                }
                break;
            default:
                break;
        }
    }

}
