/*
 * Collects a user's first-step details and forwards them to the next screen, in one of two modes
 * chosen by the "type" extra. With type 3 it asks for an ID card number, phone, SMS code and
 * email, validates them in check, and passes a filled ReqSafe2Net to OpenSafeTwoActivity;
 * otherwise it fills the incoming ReqRegist with avatar path, name, sex and referrer and passes it
 * to SetPswActivity. Requesting a code registers an SMS content observer that posts the code to
 * msghandler, and calls the getVerCode web service, whose reply arrives in OnDoInUI. Avatar
 * selection goes through camera or gallery, then crop, then a delayed reload of the image file.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.PathGloble;
import com.selvirio.ElectricCar2.model.MySafeModel;
import com.selvirio.ElectricCar2.model.ReqRegist;
import com.selvirio.ElectricCar2.model.ReqSafe2Net;
import com.selvirio.ElectricCar2.utile.FormatUtile;
import com.selvirio.ElectricCar2.utile.IDCardFormat;
import com.selvirio.ElectricCar2.utile.TakePicUtils;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.GetVerifyCodeButtonTimer;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.bordcase.SMSContent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：第一步注册页面.
 */
public class RegistOneActivity extends Activity implements View.OnClickListener, WebServiceUtils.DoInUIListner {
    //标题
    private TitleView title;
    //头像
    private ImageView header;
    //姓名
    private EditText name;
    //推荐人
    private EditText remand;
    //性别
    private RadioGroup sexGroup;
    private RadioButton man;
    private RadioButton woman;
    //下一步
    private Button next;
    /**
     * Selected sex is 0 for the man button and 1 for the woman button; the radio group listener
     * keeps it in step with the buttons, and it starts at 0.
     */
    private int sex = 0;

    private Context mContext;
    /**
     * A header tap sets this to a new camera file, and a gallery pick replaces it with the picked
     * file's path; handler later reads it and it is copied into the registration request.
     */
    private String imgPath;

    //注册信息
    private ReqRegist req;
    //开通安全
    private ReqSafe2Net safeReq;
    /**
     * Mode read from the "type" extra, defaulting to 1; only the value 3 switches the screen to
     * the ID-card, phone and email form.
     */
    private int type;

    //----------------添加手机号码获取验证码相关
    //电话布局
    private RelativeLayout phoneLay;
    //手机号
    private EditText phone;
    //获取验证码按钮。
    private Button getcode;
    //验证码
    private EditText code;
    //邮箱
    private EditText email;
    //辅助类。验证码。
    private SMSContent verifySMSUtil;
    //验证码
    private String smsNo;
    //----获取验证码，输入的手机号
    private String phoneStr;
    private BaseApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        mContext = this;
        app = (BaseApplication) getApplication();
        app.addRegistActivity(this);
        // findViewsById must run before initView, because initView sets hints, drawables and
        // visibility on views that findViewsById assigns.
        findViewsById();
        initView();
    }

    /*************************************
     * 方法作用：初始化界面.
     **************************************/
    private void initView() {

        type = getIntent().getIntExtra("type", 1);
        req = (ReqRegist) getIntent().getSerializableExtra("req");
        title.setLeftImg(R.drawable.img_back);
        title.setLeftValue("注册");

        // A fresh ReqSafe2Net is made on each onCreate, so the verification id that OnDoInUI
        // stores lasts only as long as this activity instance.
        safeReq = new ReqSafe2Net();

        if (3 == type) {

            //开通安全传过来的,则修改标题及一些默认设置

            title.setLeftValue("个人信息");
            remand.setHint("投保人身份证号");
            Drawable cardNo = getResources().getDrawable(R.drawable.img_cardno);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are first
            // set to its minimum width and height.
            cardNo.setBounds(0, 0, cardNo.getMinimumWidth(), cardNo.getMinimumHeight());
            remand.setCompoundDrawables(cardNo, null, null, null);
            // The phone, code and email block is made visible only in this mode; in the other mode
            // its visibility stays as the layout defines it.
            phoneLay.setVisibility(View.VISIBLE);
        } else {//------------不是开通安全传过来的，则填写推荐人
            remand.setHint("推荐人姓名/手机号");
            Drawable recoment = getResources().getDrawable(R.drawable.img_recoment);
            recoment.setBounds(0, 0, recoment.getMinimumWidth(), recoment.getMinimumHeight());
            remand.setCompoundDrawables(recoment, null, null, null);
        }
    }

    /*****************************************************
     * 方法作用：findviewbyId.
     ****************************************************/
    private void findViewsById() {
        title = (TitleView) findViewById(R.id.regist_title);
        header = (ImageView) findViewById(R.id.regist_header);
        name = (EditText) findViewById(R.id.regist_name);
        remand = (EditText) findViewById(R.id.regist_remand);
        sexGroup = (RadioGroup) findViewById(R.id.regist_sexgroup);
        man = (RadioButton) findViewById(R.id.regist_man);
        woman = (RadioButton) findViewById(R.id.regist_woman);
        next = (Button) findViewById(R.id.regist_next);

        //-----------电话，验证码
        phoneLay = (RelativeLayout) findViewById(R.id.user_phonelay);
        phone = (EditText) findViewById(R.id.user_phone);
        getcode = (Button) findViewById(R.id.user_time);
        code = (EditText) findViewById(R.id.user_code);
        email = (EditText) findViewById(R.id.user_email);
        //---获取验证码
        getcode.setOnClickListener(this);
        header.setOnClickListener(this);
        next.setOnClickListener(this);

        // Keeps sex and the two button images in step; any checked id other than the man button
        // counts as woman.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == man.getId()) {
                    sex = 0;
                    man.setButtonDrawable(R.drawable.img_man_press);
                    woman.setButtonDrawable(R.drawable.img_woman_normal);
                } else {
                    sex = 1;
                    man.setButtonDrawable(R.drawable.img_man_normal);
                    woman.setButtonDrawable(R.drawable.img_woman_press);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_header:
                // The current time in milliseconds is part of the file name, so each tap gets a
                // new path instead of reusing the previous capture's file.
                imgPath = PathGloble.getImgPath() + "safe360" + System.currentTimeMillis() + ".jpg";
                new TakePicUtils().startNormalTack(mContext, imgPath);
                break;
            //------------点击获取验证码
            case R.id.user_time:
                //-----------输入法输入的手机号为空或者手机号码不正确
                if (phone.getText() == null || !FormatUtile.checkMobile(phone.getText().toString())) {
                    ToastUtile.show(mContext, "请输入正确的手机号");
                } else {
                    //-----------重复获取时先注销上一次注册的短信监听
                    if (verifySMSUtil != null) {
                        // Unregisters the previous observer, so a repeated request does not leave
                        // two observers writing into the code field.
                        getContentResolver().unregisterContentObserver(verifySMSUtil);
                    }
                    verifySMSUtil = new SMSContent(msghandler, RegistOneActivity.this, "", "", type);
                    // Watches the SMS provider and its descendant URIs, because
                    // notifyForDescendants is true, so SMSContent can read an incoming message and
                    // post the code to msghandler.
                    getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, verifySMSUtil);
                    // Remembers the number the code was sent to; check later rejects the form if
                    // the phone field no longer matches it.
                    phoneStr = phone.getText().toString();
                    WebServiceUtils webservice = new WebServiceUtils(mContext);
                    webservice.addDoInUIListner(this);
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("mobile", phone.getText().toString());
                    // Calls the getVerCode method; the reply comes back through OnDoInUI under the
                    // same method name.
                    webservice.loadMore("getVerCode", -1, param, "请求验证码，请稍后...", false);
                }

                break;

            case R.id.regist_next:


                // Type 3 runs check and forwards a ReqSafe2Net; any other type forwards the
                // ReqRegist received from the caller without calling check.
                if (type == 3) {
                    if (check()) {
                        //如果安全返回的基本信息
                        MySafeModel safeModel = new MySafeModel();
                        // In this mode the remand field holds the ID card number, so its text goes
                        // to setCardId and not to a referrer field.
                        safeReq.setName(name.getText().toString());
                        safeReq.setSex(sex);
                        safeReq.setCardId(remand.getText().toString());
                        safeReq.setPhone(phone.getText().toString());
                        safeReq.setCode(code.getText().toString());
                        safeReq.setEmail(email.getText().toString());
                        Intent mIntent = new Intent(this, OpenSafeTwoActivity.class);
                        mIntent.putExtra("safeModel", safeModel);
                        mIntent.putExtra("req", safeReq);
                        startActivity(mIntent);
                    }
                } else {
                    //---------注册------------
                    Intent mIntent = new Intent(this, SetPswActivity.class);

                    // imgPath holds whatever the last header tap or gallery pick set, or null if
                    // neither has happened.
                    req.setHeader(imgPath);
                    req.setName(name.getText().toString());
                    req.setSex(sex);
                    req.setRemend(remand.getText().toString());

                    mIntent.putExtra("req", req);
                    // The next screen always gets type 1, whatever this screen's own type was.
                    mIntent.putExtra("type", 1);
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void OnDoInUI(String method, int index, int state, String result) {
        // Only a successful getVerCode reply, with state 0, is handled; other states and methods
        // are ignored.
        if (state == 0 && TextUtils.equals(method, "getVerCode")) {
            ToastUtile.show(mContext, "验证码已经发送，请您查收");
            // Starts a 60-second countdown on the code button that ticks every second (60000 ms
            // total, 1000 ms interval), and keeps the timer in the button's tag so onDestroy can
            // cancel it.
            GetVerifyCodeButtonTimer countdownTimer = new GetVerifyCodeButtonTimer(getcode, 60000, 1000);
            countdownTimer.start();
            getcode.setTag(countdownTimer);
            try {
                JSONObject object = new JSONObject(result);
                // The reply's verID is stored on safeReq; optInt gives 0 when the key is absent,
                // and JSON that cannot be parsed is only printed, leaving the earlier id in place.
                safeReq.setCodeId(object.optInt("verID", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the SMS observer and cancels any running countdown, so neither keeps calling
        // back into the destroyed activity.
        if (verifySMSUtil != null) {
            getContentResolver().unregisterContentObserver(verifySMSUtil);
        }
        if (getcode.getTag() != null) {
            ((GetVerifyCodeButtonTimer) getcode.getTag()).cancel();
        }
    }

    /**
     * Reloads the avatar from imgPath; any message triggers it, and nothing is shown if the file
     * does not exist yet.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (new File(imgPath).exists()) {//--------本地已经有文件
                // The "file:/" prefix joined to the path forms the URI the image loader reads, and
                // the image is drawn with the application's circular display options.
                ImageLoader.getInstance().displayImage("file:/" + imgPath, header, app.GetCircleOption());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so imgPath keeps the value it already had.
        if (resultCode == RESULT_OK) {
            Message msg = Message.obtain();
            switch (requestCode) {
                case TakePicUtils.REQUEST_CAMERA:
                    // After the camera writes to imgPath, that same file is sent to cropping,
                    // whose result comes back as REQUEST_CROP.
                    TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 1);
                    break;
                case TakePicUtils.REQUEST_GALLERY:
                    Uri originalUri = data.getData();
                    // Before KitKat the gallery URI is turned into a file path by querying its
                    // DATA column; from KitKat on, TakePicUtils.getPath does this.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        imgPath = cursor.getString(column_index);
                    } else {
                        imgPath = TakePicUtils.getPath(mContext, originalUri);
                    }
                    TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(imgPath)), 1);
                    break;
                case TakePicUtils.REQUEST_CROP:
                    // The crop result only schedules handler to check imgPath one second later.
                    handler.sendMessageDelayed(msg, 1000);
                    break;
                default:
                    break;
            }
        }
    }

    /*****************************************************
     * 方法作用：点击下一步之前校验所填数据是否正确
     ****************************************************/
    private boolean check() {
        // Fields are checked in screen order, and only the first failing one is reported, each
        // with its own toast.
        if (name.getText() == null || TextUtils.isEmpty(name.getText().toString())) {
            ToastUtile.show(mContext, "请输入姓名");
            return false;
        } else if (remand.getText() == null || TextUtils.isEmpty(remand.getText().toString())) {
            ToastUtile.show(mContext, "请输入投保人的身份证号");
            return false;
        } else if (!IDCardFormat.checkIDCard(remand.getText().toString())) {
            ToastUtile.show(mContext, "请输入正确的身份证号");
            return false;
        } else if (phone.getText() == null || TextUtils.isEmpty(phone.getText().toString())) {
            ToastUtile.show(mContext, "请输入手机号");
            return false;
        } else if (!FormatUtile.checkMobile(phone.getText().toString())) {
            ToastUtile.show(mContext, "请输入正确的手机号");
            return false;
        } else if (code.getText() == null || TextUtils.isEmpty(code.getText().toString())) {
            ToastUtile.show(mContext, "请输入验证码");
            return false;
        } else if (email.getText() == null || TextUtils.isEmpty(email.getText().toString())) {
            ToastUtile.show(mContext, "请输入邮箱");
            return false;
        }//-------------输入的手机号和获取验证码的手机号不一样
        else if (!TextUtils.equals(phone.getText().toString(), phoneStr)) {
            ToastUtile.show(mContext, "获取验证码的手机号和当前手机号不一致");
            return false;
        }
        return true;
    }

    /**
     * 短信Handler
     */
    private Handler msghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 carries the code text in obj, which is written into the code
            // field; other message kinds are ignored.
            switch (msg.what) {
                case 0:
                    smsNo = (String) msg.obj;
                    code.setText(smsNo);
                    break;
            }

        }

    };
}
