/*
 * Lets the user cut or restore power on the saved device remotely and follows each command to its
 * result. The main button sends DY or HFY through sendCommand. The reply to that send stores cqid,
 * shows a spinner, arms a 20-second fallback timer and queues a commandStatus poll through
 * getResponseHandler. A poll that returns a result other than "0" dismisses the spinner, which
 * repaints the button through changeBg, and refreshes the history list. The fields res and
 * remote_btn_text are shared by the poll replies, the list's first row and changeBg, which reads
 * them to choose the button's label and colors.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.base.BaseListFragment;
import com.selvirio.ElectricCar2.base.ViewHolder;
import com.selvirio.ElectricCar2.model.RemotePowerModel;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePowerActivity extends FragmentActivity implements View.OnClickListener,WebServiceUtils.DoInUIListner{
	
	/**
	 * Supplies the saved device id that every request sends as dvcid.
	 */
	BaseApplication app;
	Button remote_btn,btn_dismiss;
	ImageView remote_img_logo;
	TextView remote_txt_title,remote_txt_about;
	RelativeLayout remote_power_rel;
	//Dialog
	Dialog dialog ;
	
	/**
	 * Counts how many times a "0" poll reply has been re-queued for the current cqid. It is reset
	 * to 0 on each send reply.
	 */
	int getResponseTimes = 0;
	/**
	 * Last known result code of the newest command: "0", "1" or any other value. It is written by
	 * poll replies and by the list's first row, and read by changeBg.
	 */
	String res = "0";
	Context mContext;
	/**
	 * Name of the last command, which picks changeBg's outer branch. It is set on click, from a
	 * poll reply's "name" and from the list's first row.
	 */
	String remote_btn_text = "远程断电";
	/**
	 * Non-null only while the spinner is showing. The dismiss handler, the timeout path and the
	 * timer use it as the "still waiting" flag.
	 */
	ProgressDialog loadingProgressDialog;
	/**
	 * Command id from the latest send reply. Each poll passes it as the cqid parameter.
	 */
	String cqid;
	private FragmentManager fm;
	RemoteInfoList remoFrag;
	/**
	 * Holds the pending one-shot 20-second fallback. An earlier timer is cancelled before a new
	 * one is made.
	 */
	Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager gets no saved state: the history list cannot be re-created from
		// it, and initView builds it anew.
		super.onCreate(null);
		setContentView(R.layout.activity_remote_power);
		app = (BaseApplication) getApplication();
		mContext = this;
		fm = getSupportFragmentManager();
		initView();
	}

	private void initView() {
        remote_txt_title = (TextView) findViewById(R.id.remote_txt_title);
        remote_txt_about = (TextView) findViewById(R.id.remote_txt_about);
        remote_btn = (Button) findViewById(R.id.remote_btn);
        remote_img_logo = (ImageView) findViewById(R.id.remote_img_logo);
        remote_power_rel = (RelativeLayout) findViewById(R.id.remote_power_rel);

        remote_txt_about.setOnClickListener(this);
        remote_txt_title.setOnClickListener(this);
        remote_btn.setOnClickListener(this);
		//初始化listview，默认每页20条，不能加载更多
        HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		// The fragment is an inner class, so its row binding writes this activity's res and
		// remote_btn_text.
		remoFrag = new RemoteInfoList("getCommandList", param, R.layout.item_remote_power);
		fm.beginTransaction().replace(R.id.frag_remote_power, remoFrag,"remote").commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remote_txt_title://返回
			finish();
			break;
		case R.id.remote_txt_about://关于
			initDialog();
			break;
		case R.id.remote_btn://指令发送
			// The command is chosen by the button's current label, which changeBg sets. Any label
			// other than this one sends HFY.
			if (TextUtils.equals(remote_btn.getText().toString(), "远程断电")) {
				// Recorded so that changeBg follows the sent command until a poll reply overwrites
				// it with the server's "name".
				remote_btn_text="远程断电";
				sendCommand("DY");

			}else {
				remote_btn_text="恢复断电";
				sendCommand("HFY");
			}
			break;
		case R.id.btn_dismiss://取消关于
			dialog.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * @param cdtype 指令类型 
	 * @Title: sendCommand 
	 */
	private void sendCommand(String cdtype) {
		WebServiceUtils web = new WebServiceUtils(mContext);
		web.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		param.put("cdtype", cdtype);
		// OnDoInUI handles any reply whose method is not commandStatus as this send's reply.
		web.loadMore("sendCommand", -1, param, "指令发送中...",true);	
	}

	/**
	 * @Title: getResCommandState 查看命令执行结果
	 */
	private void getResCommandState(String cqid) {
		WebServiceUtils web = new WebServiceUtils(mContext);
		web.addDoInUIListner(this);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		param.put("cqid", cqid);
		web.loadMore("commandStatus", -1, param, "",true);	
	}

	/**
	 * @Title: changeBg
	 */
	private void changeBg() {
		if (TextUtils.equals(remote_btn_text, "远程断电")) {
			if (TextUtils.equals(res, "0")) {//已发送，未执行，并且上次是远程断电
				remote_btn.setText("远程断电");
				remote_btn.setTextColor(getResources().getColor(R.color.white));
				remote_btn.setBackgroundResource(R.drawable.bt_red_state);
				remote_power_rel.setBackgroundColor(getResources().getColor(R.color.bg_rel_blue));
			}else if (TextUtils.equals(res, "1")) {//已执行，并且上次是远程断电
				remote_btn.setText("恢复通电");
				remote_btn.setTextColor(getResources().getColor(R.color.bg_rel_red));
				remote_btn.setBackgroundResource(R.drawable.bt_yellow_state);
				remote_power_rel.setBackgroundColor(getResources().getColor(R.color.bg_rel_blue));
			}else {//已发送，正在恢复通电中，已执行，
				remote_btn.setText("恢复通电");
				remote_btn.setTextColor(getResources().getColor(R.color.bg_rel_red));
				remote_btn.setBackgroundResource(R.drawable.bt_yellow_state);
				remote_power_rel.setBackgroundColor(getResources().getColor(R.color.bg_rel_red));
			}
		}else {//恢复通电
			if (TextUtils.equals(res, "0")) {//已发送，未执行，并且上次是恢复通电
				remote_btn.setText("恢复通电");
				remote_btn.setTextColor(getResources().getColor(R.color.bg_rel_red));
				remote_btn.setBackgroundResource(R.drawable.bt_yellow_state);
				remote_power_rel.setBackgroundColor(getResources().getColor(R.color.bg_rel_red));
			}else if (TextUtils.equals(res, "1")) {//已执行，并且上次是恢复通电
				remote_btn.setText("远程断电");
				remote_btn.setTextColor(getResources().getColor(R.color.white));
				remote_btn.setBackgroundResource(R.drawable.bt_red_state);
				remote_power_rel.setBackgroundColor(getResources().getColor(R.color.bg_rel_blue));
			}else {//已发送，正在恢复通电中，已执行，
				remote_btn.setText("远程断电");
				remote_btn.setTextColor(getResources().getColor(R.color.white));
				remote_btn.setBackgroundResource(R.drawable.bt_red_state);
				remote_power_rel.setBackgroundColor(getResources().getColor(R.color.bg_rel_blue));
			}
		}	
	}
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		// Replies with a nonzero state are skipped. A spinner that is already up then closes only
		// through the 20-second timer.
		if (state==0) {
		// A new Message is built for each reply, because a queued Message cannot be sent again.
		Message msg = new Message();
		try {
				JSONObject jsonObject = new JSONObject(result);
			if (TextUtils.equals(method, "commandStatus")) {
				//请求到执行结果之后,判断res如果是否决或者超过请求次数，那么去掉dialog,如果第一次是执行，判断返回的res如果是0，判断是远程断电还是恢复断电，那么就轮询请求发送
				msg.obj = cqid;
				res = jsonObject.optString("result");
				remote_btn_text = jsonObject.optString("name");
				//判断是否执行
				if (TextUtils.equals(res, "0")) {
					
					// Trace: after the send, the count is 0. The first "0" reply makes it 1 and
					// the second makes it 2, each queuing another poll. The third "0" reply fails
					// the test and shows the timeout. That is three polls in all.
					if (getResponseTimes<2) {//轮询请求次数,每次间隔5秒,超过2次仍未执行则提示超时并去掉dialog
						getResponseTimes++;
						getResponseHandler.sendMessageDelayed(msg, 5000);
						}else {
							//超时
							ToastUtile.show(mContext, "操作超时");
							// This timeout path dismisses the spinner directly and skips changeBg,
							// so the button keeps its earlier look.
							if (loadingProgressDialog!=null) {
								loadingProgressDialog.dismiss();
								loadingProgressDialog =null;
							}
						}
				}else {

				// Goes through the handler so that changeBg runs on the UI thread, and only if the
				// spinner is still up.
				loadingDialogDismissHandler.sendEmptyMessage(0);
					//上次执行结果为执行，这个是执行完的第一条数据
				if (remoFrag!=null) {
					remoFrag.onRefresh();
				}else {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("dvcid", app.getSavedDeviceId());
					remoFrag = new RemoteInfoList("getCommandList", param, R.layout.item_remote_power);
					fm.beginTransaction().replace(R.id.frag_remote_power, remoFrag,"remote").commit();
				}
			}
			
			}else {//sendCommand
				
			// optString yields an empty string when the reply has no cqid. Polls then send that
			// empty id.
			cqid = jsonObject.optString("cqid");
				msg.obj=cqid;
				//新指令重新开始计算轮询次数
				getResponseTimes = 0;
				// The spinner is created through the handler, as a fresh ProgressDialog each time.
				loadingDialogHandler.sendEmptyMessage(0);
			 // Cancelling the earlier timer keeps a single fallback pending per command.
			 if (timer != null) {  
                    timer.cancel();  
                    timer.purge();  
                }
			timer = new Timer();
			// This is a 20-second fallback. The Timer thread only hands it to the UI thread, which
			// shows the Toast and dismisses the dialog through the main-thread handler; the Timer
			// thread then returns.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
				    runOnUiThread(new Runnable() {
					@Override
					public void run() {
					 //如果dialog未去掉，那么弹出提示框
                	if (RemotePowerActivity.this.loadingProgressDialog!=null) {
                		ToastUtile.show(mContext, "操作超时");
						loadingDialogDismissHandler.sendEmptyMessage(0);
                	}
                 RemotePowerActivity.this.timer = null;  
					}
				    });
				}
			}, 20000);
				// The first poll runs 5 seconds after the send reply. With three polls, the last
				// one is queued about 15 seconds in, plus network time, ahead of the 20-second
				// fallback.
				getResponseHandler.sendMessageDelayed(msg, 5000);
			
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		}
		
	}
	/**
	 * These handlers are created with the activity on the main thread, so they run their dialog
	 * work on the UI thread.
	 */
	private Handler loadingDialogHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The spinner cannot be cancelled by the user. Only the dismiss handler, the poll
				// timeout or the timer closes it.
				loadingProgressDialog = new ProgressDialog(RemotePowerActivity.this);
				loadingProgressDialog.setMessage("指令返回中...");
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		};
		
		private Handler loadingDialogDismissHandler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
					// The null check means only the first dismiss counts. A later call from the
					// timer after a poll result does nothing, so changeBg runs once per spinner.
					if (loadingProgressDialog != null) {
						loadingProgressDialog.dismiss();
						loadingProgressDialog = null;
						changeBg();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
			private Handler getResponseHandler = new Handler(){
				public void handleMessage(Message msg) {
					try {
						super.handleMessage(msg);
						// msg.obj always holds the cqid string set in OnDoInUI.
						getResCommandState((String) msg.obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			};
			
	/**
	 * @Title: initDialog
	 */
	private void initDialog() {
		// The dialog is built once and reused. Later calls toggle it between shown and dismissed.
		if (dialog==null) {
			View view = View.inflate(mContext, R.layout.layout_remotepower, null);
			btn_dismiss = (Button) view.findViewById(R.id.btn_dismiss);
			btn_dismiss.setOnClickListener(this);
			dialog = new Dialog(mContext,R.style.Dialog);
			dialog.setContentView(view);
			dialog.setCancelable(false);
	        Window window = dialog.getWindow();  
	        WindowManager windowManager = window.getWindowManager();
	        Display display = windowManager.getDefaultDisplay();
	        WindowManager.LayoutParams lp = window.getAttributes(); 
	        // Stretches the dialog window to the full display width.
	        lp.width = display.getWidth();
	        window.setAttributes(lp);
	        window.setGravity(Gravity.CENTER);
	        window.setWindowAnimations(R.style.mystyle); 
		}
        if(dialog.isShowing()){
            dialog.dismiss();
        }else{
            dialog.show();
        }
	}
	/**
	 * Shows past commands for the device, loaded with getCommandList. The first row also sets the
	 * button's starting state.
	 */
	class RemoteInfoList extends BaseListFragment<RemotePowerModel>{

		public RemoteInfoList(String method, HashMap<String, Object> params,
				int itemLayoutId) {
			super(method, params, itemLayoutId);
			this.setCanLoad(false, 20);
		}


		@Override
		public void OnItemClicked(AdapterView<?> parent,
				List<RemotePowerModel> itemDatas, View view, int position,
				long id) {
			
		}


		@Override
		public List<RemotePowerModel> HandleData(String result) {
			// fastjson maps the reply's JSON array into RemotePowerModel objects.
			return JSON.parseArray(result, RemotePowerModel.class);
		}


		@Override
		public void SetChildViewsData(ViewHolder mViewHolder,
				RemotePowerModel itemData, int positon) {
			TextView txt_message = (TextView) mViewHolder.getChildView(R.id.txt_message);
			TextView txt_sendtime = (TextView) mViewHolder.getChildView(R.id.txt_sendtime);
			TextView txt_responsetime = (TextView) mViewHolder.getChildView(R.id.txt_responsetime);
			//判断如果是第一条，那么进入的时候执行背景changeBg
			if (positon==0) {
				res = itemData.getResult();
				remote_btn_text = itemData.getName();
				changeBg();
			}
			// Result "0" hides both times. "1" shows the send time and keeps the receive time
			// hidden. Any other code shows both times.
			if (TextUtils.equals(itemData.getResult(), "0")) {
				//未执行，读取发送信息和恢复信息
				txt_message.setText(Html.fromHtml(itemData.getName()+"<font color=red>&nbsp;&nbsp;未发送</font>"+itemData.getResponse()));
				txt_sendtime.setVisibility(View.GONE);
				txt_responsetime.setVisibility(View.GONE);
			}else if(TextUtils.equals(itemData.getResult(), "1")){
				//已发送，等待执行中,显示发送时间和恢复时间
				txt_message.setText(Html.fromHtml(itemData.getName()+"<font color='#E77500'>&nbsp;&nbsp;已发送</font>"+itemData.getResponse()));
				txt_sendtime.setText("发送:"+itemData.getSendtime());
				// The receive text is filled in but stays hidden until a later bind sets it
				// visible for an executed command.
				txt_responsetime.setVisibility(View.GONE);
				txt_responsetime.setText("接收:"+itemData.getResponsetime());
			}else{
				//已执行并反馈，显示发送时间和恢复时间,恢复信息
				txt_message.setText(Html.fromHtml(itemData.getName()+"<font color=blue>&nbsp;&nbsp;执行</font>"+itemData.getResponse()));
				txt_sendtime.setText("发送:"+itemData.getSendtime());
				txt_responsetime.setVisibility(View.VISIBLE);
				txt_responsetime.setText("接收:"+itemData.getResponsetime());
			
			}
		}
		
	}

}
