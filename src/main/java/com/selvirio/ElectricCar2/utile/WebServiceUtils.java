/*
 * Calls a SOAP web method on a background thread and hands the outcome to one listener on the main
 * thread. loadMore checks the network, shows an optional progress dialog, builds the request and
 * posts the status, method name, index and data to the handler. The handler toasts transport
 * errors, calls the listener, then closes the dialog. Set the listener with addDoInUIListner
 * before a reply arrives, since the handler calls it without a check.
 */
package com.selvirio.ElectricCar2.utile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WebServiceUtils加载数据，把子线程的数据传给ui线程，加了那个toast显示错误的东西
 */

public class WebServiceUtils {

	/**
	 * When empty, requests go to Const.appService.
	 */
	private String otherwsdlUrl;
	private ProgressDialog dialog;
	private DoInUIListner OnDoInUI;// handler给UI主线程刷新数据
	private Context mContext;
	private BaseApplication app;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			// State -1 marks transport failures, or a server reply whose state is -1; a non-empty
			// message is shown as a toast. Other non-zero states, including 13 for unparsable
			// JSON, reach the listener with no toast.
			case -1:

				if (!TextUtils.isEmpty(msg.obj.toString())) {
					ToastUtile.show(mContext, msg.obj.toString());
				}
				break;

			}
			Bundle bundle = msg.getData();

			// Result is the data field on state 0, otherwise an empty string; index is the value
			// passed to loadMore.
			OnDoInUI.OnDoInUI(bundle.getString("method"), msg.arg1, msg.what,
					bundle.getString("result"));

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		};
	};

	public WebServiceUtils(Context mContext) {
		this.mContext = mContext;
		this.app = (BaseApplication) mContext.getApplicationContext();
	}

	// 设置接口地址
	public WebServiceUtils(Context mContext, String otherwsdlUrl) {
		this.mContext = mContext;
		this.otherwsdlUrl = otherwsdlUrl;
		this.app = (BaseApplication) mContext.getApplicationContext();
	}

	public interface DoInUIListner extends EventListener {
		public void OnDoInUI(String method, int index, int state, String result);

	}

	public void loadMore(final String method, final int index,
			final HashMap<String, Object> property, final String dialogString,
			boolean isCancel) {

		// Without a network there is no dialog, no thread and no callback, only a toast.
		if (!DeviceUtile.isHasNetWork(mContext)) {
			// 没网络
			ToastUtile.show(mContext, mContext.getResources().getString(
					R.string.app_nonetwork));
		} else {
			showDialog(dialogString, isCancel);
			new Thread(new Runnable() {

				@Override
				public void run() {

					SoapObject request = new SoapObject(Const.nameSpace, method);
					// The key parameter is computed by DecodeUtil.encode from the method name and
					// Const.key.
					request.addProperty("key",
							DecodeUtil.encode(method, Const.key));
					// Every value must be non-null: toString runs before the try below, so a null
					// would end the thread before any message is sent.
					for (Map.Entry<String, Object> item : property.entrySet()) {

						// 只记录参数名，不记录参数值
						OutLog.e(item.getKey());
						request.addProperty(item.getKey(), item.getValue()
								.toString());

					}
					String soapAction = request.getNamespace()
							+ request.getName();
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER10);

					envelope.bodyOut = request;
					// dotNet makes ksoap2 encode the request the way ASP.NET services read it, and
					// MarshalBase64 lets byte arrays be sent as Base64.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					// 支持Base64编码
					new MarshalBase64().register(envelope);
					HttpTransportSE ht = null;

					if (TextUtils.isEmpty(otherwsdlUrl)) {

						ht = new HttpTransportSE(Const.appService,
								Const.timeOut);
					} else {

						ht = new HttpTransportSE(otherwsdlUrl, Const.timeOut);
					}
					Message msg = Message.obtain();
					msg.arg1 = index;
					String result = "";
					try {
						ht.call(soapAction, envelope);
						final Object rsp = envelope.getResponse();

						if (rsp != null) {
							OutLog.e("return data====" + rsp.toString());
							JSONObject jsonObject = new JSONObject(rsp
									.toString());
							// The reply is a JSON string with an integer state. Non-zero states
							// carry message (default 服务器错误), and state 0 carries data (default
							// {}). A missing state throws JSONException and gives 13, while a null
							// response leaves state 0 with an empty result.
							msg.what = jsonObject.getInt("state");
							if (msg.what != 0) {

								msg.obj = jsonObject.optString("message",
										"服务器错误");
							} else {

								result = jsonObject.optString("data", "{}");
							}

						}
					} catch (ConnectException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "服务器错误";
						// Each return still runs the finally block, so failures are reported
						// instead of dropped.
						return;
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "链接超时";
						return;
					} catch (IOException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "链接失败";
						return;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "链接失败";
						return;
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 13;
						msg.obj = "解析数据失败";
						return;
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = "链接失败";
						return;
					} finally {
						Bundle bundle = new Bundle();
						bundle.putString("method", method);
						bundle.putString("result", result);
						msg.setData(bundle);
						// Sent on every path once the try is entered, success or failure, so the
						// listener hears exactly once per request.
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	private void showDialog(String dialogString, boolean isCancel) {
		// An empty text skips the dialog, and isCancel controls whether back dismisses it.
		if (!TextUtils.isEmpty(dialogString)) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(dialogString);
			dialog.setCancelable(isCancel);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
		}

	}

	public void addDoInUIListner(DoInUIListner OnDoInUI) {
		this.OnDoInUI = OnDoInUI;
	}

}
