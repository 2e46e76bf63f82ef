/*
 * Shows the questions-and-help menu and sends each row tap to its destination: two rows open
 * WebViewtActivity with a page address and a title passed as the "url" and "title" extras, one
 * opens FeedbackActivity, and one only shows a toast saying the feature is still being developed.
 * The title bar's left button closes the screen, and the phone text opens a call dialog through
 * MyDialog.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.utile.MyDialog;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtImgHeView;

/**
 * 描述： 疑问与帮助。
 */
public class QuesHelpActivity extends Activity implements View.OnClickListener {
    //标题栏
    TitleView title;
    //网络服务
    TxtImgHeView net_service;
    //常见问题
    TxtImgHeView nommon_ques;
    //意见及反馈
    TxtImgHeView feedback;
    //新手指南
    TxtImgHeView get_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_help);
        // initView must run after setContentView, because every findViewById lookup in it reads
        // the layout that has just been inflated.
        initView();
    }

    /*******************************************************
     * 方法作用：初始化界面.
     *******************************************************/
    private void initView() {
        title = (TitleView) findViewById(R.id.ques_title);
        net_service = (TxtImgHeView) findViewById(R.id.ti_net_ser);
        nommon_ques = (TxtImgHeView) findViewById(R.id.ti_nommon_ques);
        feedback = (TxtImgHeView) findViewById(R.id.ti_feedback);
        get_start = (TxtImgHeView) findViewById(R.id.ti_get_start);
        title.setLeftValue("常见类型");
        title.setLeftImg(R.drawable.img_back);
        title.setLeftClickListner(new TitleView.OnLeftClickListener() {

            @Override
            public void onBtnClicked() {
                finish();
            }
        });
        // The activity is the shared listener for all four rows, and onClick tells them apart by
        // view id.
        net_service.setOnClickListener(this);
        nommon_ques.setOnClickListener(this);
        feedback.setOnClickListener(this);
        get_start.setOnClickListener(this);
        //----------电话
        TextView tx_ph = (TextView) findViewById(R.id.tx_ph);
        tx_ph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyDialog().startPhone(QuesHelpActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, which matches the ids looked up in initView; any
        // other id falls through to default and does nothing.
        switch (v.getId()) {
            case R.id.ti_net_ser://-----------网络服务
                ToastUtile.show(this, "功能后续开发中...");
                break;
            case R.id.ti_nommon_ques://----------常见问题
                // The web page screen gets the page to load through the "url" extra and its
                // heading through the "title" extra; the beginner's guide below passes the same
                // pair of extras.
                Intent mIntent = new Intent(this, WebViewtActivity.class);
                mIntent.putExtra("url", "http://api.app.example/static/faq.html");
                mIntent.putExtra("title", "常见问题");
                startActivity(mIntent);
                break;
            case R.id.ti_feedback://--------------意见反馈
                Intent feedIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedIntent);
                break;
            case R.id.ti_get_start://------------新手指南
                Intent getStartIntent = new Intent(this, WebViewtActivity.class);
                getStartIntent.putExtra("url", "http://api.app.example/static/readme.html");
                getStartIntent.putExtra("title", "新手指南");
                startActivity(getStartIntent);
                break;

            default:
                break;
        }

    }
}
