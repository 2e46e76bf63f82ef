/*
 * Plays back a device's recorded track on an AMap map inside an Android activity. On creation it
 * asks the web service for the device's current position ("getTracking") and puts one marker
 * there. The time dialog then requests the points of a chosen range ("getHistory"), and both
 * replies come back through OnDoInUI. Once the map has loaded, the returned points are drawn as
 * one polyline. A Handler-driven runnable then steps the shared index through the points, moving
 * the marker and updating the gauges, progress bar and text fields on each tick. The play button
 * toggles the isPlay flag that keeps that runnable rescheduling, and the two seek bars change the
 * tick delay and the index.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.model.DeviceLocationModel;
import com.selvirio.ElectricCar2.model.LocationModel;
import com.selvirio.ElectricCar2.utile.DirectUtil;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.Speedbox;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;
import com.selvirio.ElectricCar2.view.calendar.DatePickerPopWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 数字地图历史轨迹
 */
public class HistoryActivity extends Activity implements AMap.OnMapLoadedListener, View.OnClickListener, WebServiceUtils.DoInUIListner, AMap.InfoWindowAdapter,
        AMap.OnMarkerClickListener {

    private Context mContext;
    private TitleView title;
    private ImageView play;
    private SeekBar bar;

    /**
     * Gauge views: speed and direction are turned by an angle, and state only changes its
     * background between the stopped and running images.
     */
    private Speedbox speed, direction, state;

    private SeekBar speedBar;

    // 地图的相关对象
    private MapView mapView;
    private AMap aMap;
    Button btn_map_normal, btn_map_satellite;
    private LinearLayout lin_state;
    private TextView tx_speed, tx_direction, tx_stop_time, tx_stop_time_start, tx_stop_time_end;

    private BaseApplication app;
    /**
     * Points of the last "getHistory" reply. It is null until the first reply, replaced by each
     * new reply, and read by drowline, playHistory, the play button and the progress seek bar.
     */
    private List<LocationModel> locations;
    /**
     * Parsed "getTracking" reply, holding the live position, speed, course and status.
     */
    private DeviceLocationModel cModel;

    // 坐标图标的相关控制
    private MarkerOptions bikeOptions;
    /**
     * The single vehicle marker. The live position and every playback step each destroy the
     * previous marker before adding a new one from the shared bikeOptions.
     */
    private Marker bikeMark;
    private PolylineOptions option; // 轨迹线的设置
    private Polyline polyline; // the track drawn now, replaced by the next one

    /**
     * Delay in milliseconds between playback ticks. 400 matches the speed bar's starting progress
     * of 20, since 500 - 20 * 5 = 400.
     */
    private int timeSpan = 400;
    /**
     * Set by onMapLoaded. drowline draws nothing until it is true.
     */
    private boolean isLoad = false;
    /**
     * Position in locations of the next point playHistory shows. It rises by one per tick and is
     * reset to 0 by a new track or by the end of playback.
     */
    private int index = 0;

    private boolean isPlay = false; // 判断现在的播放状态


    /**
     * Created with no looper argument while the activity is constructed on the main thread, so
     * each tick runs there and can update views directly.
     */
    Handler handler = new Handler();

    /**
     * One playback tick: it shows the point at index, then schedules itself again timeSpan
     * milliseconds later.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isPlay) {
                    playHistory();
                    // Reschedules only while points remain. Once the last point has been shown,
                    // playback stops and rewinds to the first point. Clearing isPlay elsewhere
                    // breaks the chain on the next tick.
                    if (index < locations.size()) {
                        handler.postDelayed(this, timeSpan);
                    } else {
                        //播放完后会自动停止，同时index = 0；
                        index = 0;
                        isPlay = false;
                    }
                }
            } catch (Exception e) {
                // Any exception thrown inside a tick, such as from a marker or view update, stops
                // playback and restores the play icon instead of letting the chain go on.
                e.printStackTrace();
                isPlay = false;
                play.setImageResource(R.drawable.img_play);
            }
        }
    };

    /**
     * Quick-range buttons for today, yesterday and two days ago. They are created with the dialog
     * in initDialog and are null until it is first opened.
     */
    private Button one, two, three; // 时间引用
    /**
     * Date pickers for the start and end buttons, each built on first use and reused after that.
     */
    private DatePickerPopWindow startDialog, endDialog;
    private Button startTime, endTime, search; // 开始时间和结束时间相关设置
    /**
     * Time-range dialog, built once in initDialog and shown or hidden on each tap of the title's
     * right button.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mContext = this;
        app = (BaseApplication) getApplication();
        app.addActivity(this);

        // Must run before initView, which uses the mapView found here.
        findViewsById();

        initView(savedInstanceState);
    }

    /**
     * 初始化视图相关控制
     */
    private void initView(Bundle savedInstanceState) {
        // The map view gets the saved state before getMap is called, as the AMap MapView lifecycle
        // requires.
        mapView.onCreate(savedInstanceState); //此方法必须重写
        // Map load, marker taps and info-window building are all routed back to this activity
        // through the listeners set here.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            aMap.setOnMapLoadedListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMarkerClickListener(this);
        }

        // Requests the device's current position at start, with no loading text (unlike
        // getHistory). The reply reaches OnDoInUI as "getTracking".
        WebServiceUtils utils = new WebServiceUtils(mContext);
        utils.addDoInUIListner(this);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("dvcid", app.getSavedDeviceId());
        utils.loadMore("getTracking", -1, param, "", true);

    }

    private void findViewsById() {
        title = (TitleView) findViewById(R.id.history_title);
        play = (ImageView) findViewById(R.id.history_play);
        speedBar = (SeekBar) findViewById(R.id.history_speedbar);
        bar = (SeekBar) findViewById(R.id.history_bar);

        direction = (Speedbox) findViewById(R.id.history_dicret);
        speed = (Speedbox) findViewById(R.id.history_speet);
        state = (Speedbox) findViewById(R.id.history_stayte);

        mapView = (MapView) findViewById(R.id.history_map);
        btn_map_normal = (Button) findViewById(R.id.btn_map_normal);
        btn_map_satellite = (Button) findViewById(R.id.btn_map_satellite);
        lin_state = (LinearLayout) findViewById(R.id.lin_state);
        tx_speed = (TextView) findViewById(R.id.tx_speed);
        tx_direction = (TextView) findViewById(R.id.tx_direction);
        tx_stop_time = (TextView) findViewById(R.id.tx_stop_time);
        tx_stop_time_start = (TextView) findViewById(R.id.tx_stop_time_start);
        tx_stop_time_end = (TextView) findViewById(R.id.tx_stop_time_end);
        // The text panel stays hidden until the first playback tick shows it.
        lin_state.setVisibility(View.GONE);
        btn_map_normal.setOnClickListener(this);
        btn_map_satellite.setOnClickListener(this);

        play.setOnClickListener(this);

        title.setLeftValue("历史轨迹");

        title.setLeftImg(R.drawable.img_back);
        title.setRightImg(R.drawable.img_time_title);
        // Pending ticks are removed before finishing, so no playback step runs on a finishing
        // activity.
        title.setLeftClickListner(new TitleView.OnLeftClickListener() {

            @Override
            public void onBtnClicked() {
                handler.removeCallbacks(runnable);
                finish();
            }
        });
        title.setRightClickListner(new TitleView.OnRightClickListener() {
            @Override
            public void onBtnClicked() {
                initDialog();
            }
        });

        // 设置播放的速度
        speedBar.setProgress(20);
        // Only onProgressChanged acts. The start and stop touch callbacks are left empty.
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress 0..100 to a delay of 500..0 ms. For example, 60 gives 500 - 300 =
                // 200 ms. A tick already scheduled keeps its old delay, and the new delay applies
                // from the next one.
                timeSpan = (int) (500 - progress * 500 * 1.0 / 100);

            }
        });

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Changes that are not from the user are ignored, so the setProgress call in
                // playHistory never feeds back into index.
                if (null == locations || locations.size() < 0 || !fromUser) {
                    return;
                }
                // Seeking only moves the index; the marker jumps there on the next playback tick.
                // For example, 50 points at progress 40 gives index 20; 100 gives the last point.
                index = Math.min((int) (locations.size() * (progress * 1.0 / 100)), locations.size() - 1);
            }
        });


    }

    /**
     * 处理回调的结果
     */
    @Override
    public void OnDoInUI(String requestType, int index, int state, String result) {
        // Only state 0 is handled. For any other state, both kinds of reply are ignored.
        if (state == 0) {
            if (TextUtils.equals(requestType, "getHistory")) {
                // The field is named through this, because the callback's index parameter hides
                // it.
                locations = JSON.parseArray(result, LocationModel.class);
                this.index = 0; // a new track plays from its first point
                // A null or empty list only shows a toast, and any earlier polyline stays on the
                // map.
                if (locations != null && locations.size() > 0) {
                    // 进行绘制线路
                    drowline();
                } else {
                    ToastUtile.show(mContext, "当前没有行车记录");
                }
            } else if (TextUtils.equals(requestType, "getTracking")) {
                // Live position reply. It sets the gauges, replaces the marker and centres the
                // camera on the device.
                cModel = JSON.parseObject(result, DeviceLocationModel.class);
                // Speed is turned three degrees per unit (20 gives 60), and direction is reset to
                // 0.
                speed.setRotate((float) (cModel.getSpeed() * 3), true);
                direction.setRotate(0, false);

                // Statuses 1 and 3 both show the stopped background and 2 shows the running one.
                // Any other value leaves the background as it was.
                if (cModel.getStatus() == 1) {
                    this.state.setBgRes(R.drawable.bg_state_stop);
                } else if (cModel.getStatus() == 2) {
                    this.state.setBgRes(R.drawable.bg_state_run);
                } else if (cModel.getStatus() == 3) {
                    this.state.setBgRes(R.drawable.bg_state_stop);
                }
                LatLng bikelatLng = new LatLng(cModel.getLat(), cModel.getLng());
                // Removes the previous marker, so only one vehicle marker is ever on the map.
                if (bikeMark != null)
                    bikeMark.destroy();
                if (bikeOptions == null) {
                    bikeOptions = new MarkerOptions();
                    bikeOptions.draggable(false);
                    bikeOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_locate_bike));
                }
                bikeOptions.position(bikelatLng);
                bikeMark = aMap.addMarker(bikeOptions);
                // The same "course,speed,stop" fields as a playback point; only status 2 is moving.
                bikeMark.setObject(cModel.getCourse() + "," + cModel.getSpeed() + "," + (cModel.getStatus() == 2 ? 0 : 1));
                // The live marker opens its info window at once, without a tap.
                bikeMark.showInfoWindow();

                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder().include(bikelatLng);
                // Fits the camera to a bounds holding only this point, with 150 pixels of padding.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
            }

        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves the map-type buttons, the play button and all six buttons of the time
        // dialog, told apart by view id.
        switch (v.getId()) {
            // Each map-type button gives itself the pressed look and the other button the normal
            // look before switching the layer.
            case R.id.btn_map_normal:   //普通地图
                btn_map_normal.setBackgroundResource(R.drawable.bg_gray_press);
                btn_map_normal.setTextColor(getResources().getColor(R.color.bt_gray_press));

                btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_normal);
                btn_map_satellite.setTextColor(getResources().getColor(R.color.bt_gray_normal));
                setLayer(Const.MAP_TYPE_NORMAL);
                break;
            case R.id.btn_map_satellite:    //卫星地图
                btn_map_satellite.setBackgroundResource(R.drawable.bg_gray_press);
                btn_map_satellite.setTextColor(getResources().getColor(R.color.bt_gray_press));

                btn_map_normal.setBackgroundResource(R.drawable.bg_gray_normal);
                btn_map_normal.setTextColor(getResources().getColor(R.color.bt_gray_normal));
                setLayer(Const.MAP_TYPE_SATELLITE);
                break;
            case R.id.history_play:
                // 这里播放暂停进行切换
                if (null == locations || locations.size() <= 0) {
                    ToastUtile.show(mContext, "当前没有行车记录");
                    return;
                }

                // The runnable is posted with no delay in both directions. When pausing, that run
                // sees isPlay false and does nothing, which ends the chain while keeping index for
                // a later resume.
                isPlay = !isPlay;
                // 点击开始播放
                handler.removeCallbacks(runnable); // a tick still pending from before would run a second chain
                handler.postDelayed(runnable, 0);
                if (isPlay)
                    play.setImageResource(R.drawable.img_stop2);
                else
                    play.setImageResource(R.drawable.img_play);

                break;
            // Today: the part before the space in the formatted current time is the date, so the
            // range runs from midnight today to the present second.
            case R.id.dilog_history_time_one:
                Calendar cOne = Calendar.getInstance();
                SimpleDateFormat dfo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String today = dfo.format(cOne.getTime());
                getHistory(today.split(" ")[0] + " 00:00:00", today);


                dialog.dismiss();
                break;
            // Yesterday, from 00:00:00 to 23:59:59. Only the date part of the formatted string is
            // used, so the rest of the pattern does not reach the request.
            case R.id.dilog_history_time_two:

                Calendar cTwo = Calendar.getInstance();
                cTwo.add(Calendar.DAY_OF_MONTH, -1);
                SimpleDateFormat dfTwo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
                String today2 = dfTwo.format(cTwo.getTime());
                getHistory(today2.split(" ")[0] + " 00:00:00", today2.split(" ")[0] + " 23:59:59");

                dialog.dismiss();
                break;
            // Same as the yesterday case, but two days back.
            case R.id.dilog_history_time_three:

                Calendar cThree = Calendar.getInstance();
                cThree.add(Calendar.DAY_OF_MONTH, -2);
                SimpleDateFormat dfThree = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
                String today3 = dfThree.format(cThree.getTime());
                getHistory(today3.split(" ")[0] + " 00:00:00", today3.split(" ")[0] + " 23:59:59");

                dialog.dismiss();
                break;
            // Closes the dialog first. The popup is built once, given the start button and the
            // dialog, and dropped below the title bar.
            case R.id.dilog_history_time_start:
                dialog.dismiss();
                if (startDialog == null) {
                    startDialog = new DatePickerPopWindow(mContext, new Date(), startTime, dialog, true);
                }
                if (!startDialog.isShowing()) {
                    startDialog.showAsDropDown(title);
                }

                break;
            case R.id.dilog_history_time_end:
                dialog.dismiss();
                if (endDialog == null) {
                    endDialog = new DatePickerPopWindow(mContext, new Date(), endTime, dialog, true);
                }
                if (!endDialog.isShowing()) {
                    endDialog.showAsDropDown(title);
                }
                break;
            // Sends whatever text the start and end buttons show. getHistory rejects their
            // placeholder texts.
            case R.id.dilog_history_time_search:
                dialog.dismiss();
                getHistory(startTime.getText().toString(), endTime.getText().toString());
                break;

        }

    }

    private void setLayer(String layerName) {
        // A name other than the three Const values leaves the map type unchanged.
        if (layerName.equals(Const.MAP_TYPE_NORMAL)) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else if (layerName.equals(Const.MAP_TYPE_SATELLITE)) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else if (layerName.equals(Const.MAP_TYPE_NIGHT)) {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
        }
    }

    /**
     * 获取时间之间的轨迹
     */
    public void getHistory(String start, String end) {


        // Rejects an empty start or end, or the buttons' placeholder texts, before any request is sent.
        if (TextUtils.isEmpty(start) || TextUtils.equals(start, "请选择开始时间")) {
            ToastUtile.show(mContext, "请选择开始时间");
            return;
        }

        if (TextUtils.isEmpty(end) || TextUtils.equals(end, "请选择结束时间")) {
            ToastUtile.show(mContext, "请选择结束时间");
            return;
        }

        // Each call makes a new WebServiceUtils with this activity as its listener. The reply is
        // handled in OnDoInUI under "getHistory", with a loading text shown while it runs.
        WebServiceUtils utils = new WebServiceUtils(mContext);
        utils.addDoInUIListner(this);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("dvcid", app.getSavedDeviceId());
        param.put("start", start);
        param.put("end", end);
        utils.loadMore("getHistory", -1, param, "加载中，请稍后...", true);
    }

    /**
     * 时间选择弹框,R.layout.dialog_history_time
     */
    private void initDialog() {

        // Built only on the first call. Later calls reuse the same view, buttons and window
        // settings.
        if (dialog == null) {
            View view = View.inflate(mContext, R.layout.dialog_history_time, null);

            three = (Button) view.findViewById(R.id.dilog_history_time_three);
            two = (Button) view.findViewById(R.id.dilog_history_time_two);
            one = (Button) view.findViewById(R.id.dilog_history_time_one);

            startTime = (Button) view.findViewById(R.id.dilog_history_time_start);
            endTime = (Button) view.findViewById(R.id.dilog_history_time_end);

            search = (Button) view.findViewById(R.id.dilog_history_time_search);

            three.setOnClickListener(this);
            two.setOnClickListener(this);
            one.setOnClickListener(this);
            startTime.setOnClickListener(this);
            endTime.setOnClickListener(this);
            search.setOnClickListener(this);

            dialog = new Dialog(mContext, R.style.Dialog);
            dialog.setContentView(view);
            dialog.setCancelable(true);

            //获取对话框所在的窗体
            Window window = dialog.getWindow();
            //获取屏幕的尺寸
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay();
            //获取对话框窗口的参数
            WindowManager.LayoutParams p = window.getAttributes();
            // The dialog takes 90% of the screen width. For example, 1080 pixels gives 972.
            p.width = (int) (d.getWidth() * 0.9);

            window.setAttributes(p);
            window.setGravity(Gravity.TOP);
            window.setWindowAnimations(R.style.mystyle);


        }

        // Each call flips the dialog's visibility.
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }


    }

    /**
     * 绘制当前车辆行驶轨迹
     */
    private void drowline() {

        // Draws only when the map has loaded and points exist. onMapLoaded and OnDoInUI both call
        // this, so whichever of the two comes last draws the track.
        if (isLoad && locations != null) {
            // 构建线段
            option = new PolylineOptions().width(2).setDottedLine(false)
                    .geodesic(true).color(Color.argb(130, 221, 53, 68)).width(20);

            // Points are added and the polyline replaced on the UI thread, where the map objects
            // are changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (int i = 0; i < locations.size(); i++) {
                        LatLng latlng = new LatLng(locations.get(i).getLat(), locations.get(i).getLng());
                        option.add(latlng);
                        boundsBuilder.include(latlng);
                    }
                    // Removes the earlier track, so only the latest range is on the map.
                    if (polyline != null) {
                        polyline.remove();
                    }
                    polyline = aMap.addPolyline(option);

                    // Fits the camera to every point of the track, with 150 pixels of padding.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));

                }
            });

        }

    }

    /**
     * 播放历史轨迹：移动车辆图标，并更新速度、方向仪表盘、进度条和状态信息
     */
    private void playHistory() {

        // Needs index to be below locations.size(). The play button refuses an empty list, the
        // runnable stops once index reaches the size, and seeking clamps to the last point.
        LocationModel locationModel = locations.get(index);
        LatLng bikelatLng = new LatLng(locationModel.getLat(), locationModel.getLng());
        if (bikeMark != null)
            bikeMark.destroy();
        if (bikeOptions == null) {
            bikeOptions = new MarkerOptions();
            bikeOptions.draggable(false);
            bikeOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_locate_bike));
        }

        // Stop flag 1 uses the stopped icon and background, and 0 the running ones. Any other
        // value keeps whatever icon bikeOptions last held, since the options object is shared
        // between ticks.
        if (locationModel.getStop() == 1) {
            bikeOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_state_stop));
            state.setBgRes(R.drawable.bg_state_stop);
        } else if (locationModel.getStop() == 0) {
            bikeOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_state_run));
            state.setBgRes(R.drawable.bg_state_run);
        }
        // Anchoring at the centre makes the marker turn about its middle. A course of 0 gives a
        // rotation of 90, and 90 gives 0.
        bikeOptions.title("信息");
        bikeOptions.position(bikelatLng);
        bikeOptions.anchor(0.5f, 0.5f);
        bikeMark = aMap.addMarker(bikeOptions);

        // 这个图形中心，需要旋转。
        bikeMark.setRotateAngle(-locationModel.getC() + 90);
        // 只是针对定位的图标才能够设置方向
        aMap.setMyLocationRotateAngle(-locationModel.getC() + 90);
        // Pans to the point without changing the zoom.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(bikelatLng));
        // Info string "course,speed,stop,pt". render reads the first three fields.
        bikeMark.setObject(locationModel.getC() + "," + locationModel.getS() + "," + locationModel.getStop() + "," + locationModel.getPt());

        // Progress is the share of points before this one. For example, index 25 of 50 gives 50.
        // The seek listener ignores this change because it is not from the user.
        bar.setProgress((int) ((index * 1.0 / locations.size()) * 100));

        // The speed gauge turns three degrees per unit, minus 45 (30 gives 45), and the direction
        // gauge turns by the raw course.
        speed.setRotate((float) (locationModel.getS() * 3 - 45), false);
        direction.setRotate(locationModel.getC(), false);

        // Reveals the text panel that findViewsById hid.
        if (!lin_state.isShown())
            lin_state.setVisibility(View.VISIBLE);

        tx_speed.setText(String.format(getResources().getString(R.string.speed), locationModel.getS() + "Km/h"));

        tx_direction.setText(String.format(getResources().getString(R.string.direction), DirectUtil.GetCoureNameCN(locationModel.getC())));

        tx_stop_time.setText(String.format(getResources().getString(R.string.stop_time), locationModel.getPt()));


        // Advances only after every update, so the runnable's size check sees the next point to
        // show.
        index++;
    }

    @Override
    public void onMapLoaded() {
        // The flag is set before drawing so the check in drowline passes. A track that arrived
        // before the map loaded is drawn here.
        isLoad = true;
        drowline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //必须要写
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //必须要写
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //必须要写
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //必须要写
        mapView.onDestroy();
        // Drops any pending tick, so playHistory never runs after the map view is destroyed.
        handler.removeCallbacks(runnable);
        // Dialogs are dismissed and released only while showing. Hidden ones keep their
        // references.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (startDialog != null && startDialog.isShowing()) {
            startDialog.dismiss();
            startDialog = null;
        }
        if (endDialog != null && endDialog.isShowing()) {
            endDialog.dismiss();
            endDialog = null;
        }
    }


    @Override
    public View getInfoContents(Marker marker) {
        // The info-contents layout is inflated and filled, but null is returned.
        View infoContent = getLayoutInflater().inflate(
                R.layout.layout_infowindows, null);
        render(marker, infoContent);
        return null;
    }

    /**
     * Returns a fully custom window, filled by render from the marker's object string. Both the
     * live marker and playback markers carry such a string.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        //这里可以定制化弹出框的整个内容
        //获取信息提示框
        View infoWindow = getLayoutInflater().inflate(
                R.layout.layout_history_infowindows, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    //加载信息提示框
    public void render(Marker marker, View view) {
        // Needs the marker's object to be a comma-separated string of at least three fields, as
        // set in OnDoInUI and playHistory.
        String infos = (String) marker.getObject();
        String info[] = infos.split(",");

        //根据id寻找控件.
        TxtImgHeView title = (TxtImgHeView) view.findViewById(R.id.historyview_txt);
        TxtImgHeView phone = (TxtImgHeView) view.findViewById(R.id.historyview_phone);
        TxtImgHeView address = (TxtImgHeView) view.findViewById(R.id.historyview_address);

        //获取当前Activity所在的窗体
        Window window = getWindow();
        //获取屏幕的尺寸
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();
        // New parameters, so the activity's own window attributes stay as they are.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // The window view gets 60% of the screen width. For example, 1080 pixels gives 648.
        p.width = (int) (d.getWidth() * 0.6);

        view.setLayoutParams(p);

        // Fields are read by position from the string set in playHistory (or in OnDoInUI for the
        // live marker): course, speed, stop flag.
        title.setValue(DirectUtil.GetCoureNameCN(Double.parseDouble(info[0])));
        phone.setValue(info[1] + "KM/H");
        // Flag 1 shows the stationary label and 0 the moving label. Other values leave the label
        // unset.
        if (Integer.parseInt(info[2]) == 1) {
            address.setValue("静止");

        } else if (Integer.parseInt(info[2]) == 0) {
            address.setValue("移动");

        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // During playback a tap is consumed without opening or closing the info window.
        if (isPlay) {
            return true;
        }

        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }

        // Returning true in every case marks the tap as handled here.
        return true;
    }
}
