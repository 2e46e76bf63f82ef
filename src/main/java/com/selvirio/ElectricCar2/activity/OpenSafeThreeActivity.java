/*
 * Collects eight photos for an insurance application (two ID card sides, certificate, purchase
 * voucher and four vehicle sides), uploads those not yet on the server, then submits the whole
 * application. A picked picture goes into whichever TxtUpImgView was last passed to
 * setCurrentUtile: camera or gallery results are sent to cropping, and the crop result refreshes
 * that view through the handler. Pressing next validates the views, then a worker thread sends
 * each local photo as an upPic request. OnDoInUI feeds each reply to checkImg, which counts down
 * upCount and, once every upload has succeeded, calls upAll to send insuOpen with the server
 * names. The insuOpen reply opens ResultActivity and finishes this screen.
 */
package com.selvirio.ElectricCar2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.model.MySafeModel;
import com.selvirio.ElectricCar2.model.ReqSafe2Net;
import com.selvirio.ElectricCar2.utile.PhotoUtil;
import com.selvirio.ElectricCar2.utile.TakePicUtils;
import com.selvirio.ElectricCar2.utile.ToastUtile;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.TitleView;
import com.selvirio.ElectricCar2.view.TxtUpImgView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSafeThreeActivity extends Activity implements View.OnClickListener,WebServiceUtils.DoInUIListner{
	
	private TitleView title;
	
	private Button next;
	
	private Context mContext;
	
	private TxtUpImgView cardFront;
	
	private TxtUpImgView cardback;
	
	private TxtUpImgView certificate;
	
	private TxtUpImgView voucher;
	
	private TxtUpImgView bikefront;
	
	private TxtUpImgView bikeback;
	
	private TxtUpImgView bikeleft;
	
	private TxtUpImgView bikeright;
	
	/**
	 * View that the next camera, gallery or crop result is written to; it must be set through
	 * setCurrentUtile before any picture result arrives, since those paths read it directly.
	 */
	private TxtUpImgView currentUtil;
	
	private BaseApplication app;
	
	/**
	 * Applicant and vehicle data from earlier steps; upAll reads its vehicle fields and, when its
	 * card id is non-empty, its personal fields too.
	 */
	private ReqSafe2Net req;
	
	/**
	 * Saved application whose photo addresses prefill the views; upAll takes personal fields from
	 * it when req has no card id.
	 */
	private MySafeModel safeModel;
	
	/**
	 * Photos still to upload, keyed 1 to 8 in the order optUP checks them; the key comes back as
	 * the index in OnDoInUI and optCantrol maps it back to its view.
	 */
	private Map<Integer, String> upList=new HashMap<Integer, String>();
	
	/**
	 * Uploads still awaiting a reply; optUP counts it up, checkImg counts it down, and reaching
	 * zero ends the upload round.
	 */
	private int upCount=0;
	
	/**
	 * Stays true only while every reply in the current round has succeeded; any failure clears it
	 * so upAll is skipped.
	 */
	private boolean upResult;
	
	private ProgressDialog progress;
	
	/**
	 * Looper of the upload thread, kept so checkImg can quit it on the last reply and let that
	 * thread end.
	 */
	private Looper upLooper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opensafe_three);
		findViewsById();
		initView();
	}
	
	private void initView(){
		mContext=OpenSafeThreeActivity.this;
		app=(BaseApplication) getApplication();
		title.setLeftImg(R.drawable.img_back);
		title.setLeftValue("上传照片");
		app.addActivity(OpenSafeThreeActivity.this);
		app.addRegistActivity(OpenSafeThreeActivity.this);
		req=(ReqSafe2Net) getIntent().getSerializableExtra("req");
		safeModel=(MySafeModel) getIntent().getSerializableExtra("safeModel");
		cardFront.setTitle("身份证正面");
		cardback.setTitle("身份证反面");
		certificate.setTitle("合格证");
		voucher.setTitle("购车凭证");
		bikefront.setTitle("车辆前照");
		bikeback.setTitle("车辆后照");
		bikeleft.setTitle("车辆左照");
		bikeright.setTitle("车辆右照");
		cardFront.setExampleImgRes(R.drawable.img_cardfront);
		cardback.setExampleImgRes(R.drawable.img_cardback);
		certificate.setExampleImgRes(R.drawable.img_certificate);
		voucher.setExampleImgRes(R.drawable.img_voucher);
		
		bikefront.setExampleImgRes(R.drawable.img_bikefront);
		bikeback.setExampleImgRes(R.drawable.img_bikeback);
		bikeleft.setExampleImgRes(R.drawable.img_bikeleft);
		bikeright.setExampleImgRes(R.drawable.img_bikeright);
		
		if(!safeModel.equals("")){
			cardFront.setExampleURLImg(safeModel.getIdfront());
			cardback.setExampleURLImg(safeModel.getIdback());
			certificate.setExampleURLImg(safeModel.getCertificate());
			voucher.setExampleURLImg(safeModel.getInvoice());
			bikefront.setExampleURLImg(safeModel.getFront());
			bikeback.setExampleURLImg(safeModel.getBack());
			bikeleft.setExampleURLImg(safeModel.getLeft());
			bikeright.setExampleURLImg(safeModel.getRight());
			
			// A saved path here makes check pass for the view and makes optUP skip it if it starts
			// with http, so only replaced photos get uploaded.
			cardFront.setUrlPath(safeModel.getIdfront());
			cardback.setUrlPath(safeModel.getIdback());
			certificate.setUrlPath(safeModel.getCertificate());
			voucher.setUrlPath(safeModel.getInvoice());
			bikefront.setUrlPath(safeModel.getFront());
			bikeback.setUrlPath(safeModel.getBack());
			bikeleft.setUrlPath(safeModel.getLeft());
			bikeright.setUrlPath(safeModel.getRight());
		}
	}
	
	private void findViewsById(){
		title=(TitleView)findViewById(R.id.opensafe_three_title);
		next=(Button)findViewById(R.id.opensafe_three_next);
		
		cardFront=(TxtUpImgView)findViewById(R.id.opensafe_three_cardno_front);
		cardback=(TxtUpImgView)findViewById(R.id.opensafe_three_cardno_back);
		certificate=(TxtUpImgView)findViewById(R.id.opensafe_three_certificate);
		voucher=(TxtUpImgView)findViewById(R.id.opensafe_three_voucher);
		
		bikefront=(TxtUpImgView)findViewById(R.id.opensafe_three_bikefront);
		bikeback=(TxtUpImgView)findViewById(R.id.opensafe_three_bikeback);
		bikeleft=(TxtUpImgView)findViewById(R.id.opensafe_three_bikeleft);
		bikeright=(TxtUpImgView)findViewById(R.id.opensafe_three_bikeright);
		
		next.setOnClickListener(this);
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; it ignores the message content and refreshes currentUtil only when its image file
	 * exists.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (new File(currentUtil.getimgPath()).exists()) {
				currentUtil.updateImg();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.opensafe_three_next:
			if(check()){
				progress = new ProgressDialog(mContext);
				progress.setMessage("正在上传");
				progress.setCancelable(false);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.show();
				// Uploads run off the main thread; the counter and list are reset first so a retry
				// after a failed round starts fresh.
				new Thread(){
					public void run() {
						upCount=0;
						upList.clear();
						optUP();
						// With no local photos everything is already on the server, so the
						// application is submitted at once.
						if(upCount==0){
							upAll();
						}else{
							upResult=true;
							// The thread gets its own Looper, and loop() blocks after all requests
							// are queued, keeping the thread alive until checkImg quits it.
							Looper.prepare();
							upLooper = Looper.myLooper();
							Iterator<Entry<Integer, String>> iter = upList.entrySet().iterator();
							WebServiceUtils utils;
							HashMap<String, Object> param;
							while (iter.hasNext()) {
								Map.Entry<Integer, String> entry = iter.next();
								utils = new WebServiceUtils(OpenSafeThreeActivity.this, Const.upFileService);
								utils.addDoInUIListner(OpenSafeThreeActivity.this);
								param = new HashMap<String, Object>();
								param.put("fileByte", PhotoUtil.getbyte(entry.getValue()));
								String path = entry.getValue();
								// Keeps only the part after the last slash, e.g. /sdcard/pic/a.jpg
								// gives a.jpg; with no slash lastIndexOf returns -1 and the whole
								// path is kept.
								param.put("fileName", path.substring(path.lastIndexOf("/") + 1,path.length()));
								// The map key is passed as the index so the reply can be matched
								// back to its view.
								utils.loadMore("upPic", entry.getKey(), param, "", true);
							}
							Looper.loop();
						}
						super.run();
					};
				}.start();
			}
			break;
		}
	}

	/**
	 * Handles replies to both requests, where state 0 means success. An upPic reply's thumname
	 * becomes the view's new URL path; a successful insuOpen sets the safe state to 2, opens the
	 * result page, calls clearRegist and finishes.
	 */
	@Override
	public void OnDoInUI(String method, int index, int state, String result) {
		if (state == 0) {
			if (TextUtils.equals(method, "upPic")) {
				try {
					JSONObject obj = new JSONObject(result);
					// A missing thumname yields an empty string, and the upload is still counted
					// as a success.
					String thumname = obj.optString("thumname", "");
					checkImg(true, index, thumname);
				} catch (JSONException e) {
					e.printStackTrace();
					checkImg(false, index, "");
				}
			}else if (TextUtils.equals(method, "insuOpen")) {
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
				}
				app.setSafeState("2");
				Intent mIntent=new Intent(mContext, ResultActivity.class);
				mIntent.putExtra("type", 3);
				mIntent.putExtra("success", true);
				mIntent.putExtra("resultString", "您好~"+app.getName()+"先生");
				mIntent.putExtra("detailString", "您的保险已经提交，审核中请耐心等待");
				startActivity(mIntent);
				app.clearRegist();
				finish();
			}
		}else {
			if (TextUtils.equals(method, "upPic")) {
				checkImg(false, index, "");
			}
			// Any failed request hides the dialog here, even while other uploads of the round are
			// still pending.
			if(progress!=null && progress.isShowing()){
				progress.dismiss();
			}
		}
	}
	
	/**
	 * Called once per upload reply. Example: three uploads where the second fails: upCount goes 3,
	 * 2, 1, 0, and upResult is false at zero, so the looper quits and the failure toast shows
	 * instead of upAll.
	 */
	private void checkImg(boolean success,int index,String thumname) {
		if (!success) {
			upResult = false;
		}else {
			optCantrol(index, thumname);
		}
		upCount--;
		if (upCount == 0) {
			// Quitting before the outcome branch lets the upload thread leave loop() whether the
			// round succeeded or not.
			upLooper.quit();
		}
		if (upCount == 0 && upResult) {
			upAll();
		}else if(upCount==0){
			ToastUtile.show(mContext, "上传失败，请重新上传...");
			if(progress!=null && progress.isShowing()){
				progress.dismiss();
			}
		}
	}
	
	private void upAll(){
		WebServiceUtils utils=new WebServiceUtils(OpenSafeThreeActivity.this);
		utils.addDoInUIListner(OpenSafeThreeActivity.this);
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("dvcid", app.getSavedDeviceId());
		// With no card id in req, the personal fields come from the saved model and the
		// verification code and id are sent as 0; otherwise all of them come from req.
		if(TextUtils.isEmpty(req.getCardId())){
			param.put("name", safeModel.getName());
			param.put("idcard", safeModel.getIdcard());
			param.put("phone", safeModel.getPhone());
			param.put("vercode", "0");
			param.put("verid", "0");
			param.put("email", safeModel.getEmail());
		}else{
			param.put("name", req.getName());
			param.put("idcard", req.getCardId());
			param.put("phone", req.getPhone());
			param.put("vercode", req.getCode());
			param.put("verid", req.getCodeId());
			param.put("email", req.getEmail());
		}
		param.put("frame", req.getBikeNo());
		param.put("motor", req.getPowerno());
		param.put("band", req.getBrand());
		param.put("model", req.getModel());
		param.put("color", req.getColor());
		param.put("voltage", req.getBatteryvolume());
		param.put("battery", req.getBatteryno());
		param.put("price", req.getPrice());
		param.put("buytime", req.getBuytime());
		param.put("elecode", req.getPlatenumber());
		// At this point each path is either one that optUP skipped because it starts with http or
		// the thumname set by optCantrol after upload.
		param.put("idfront", cardFront.getUrlPath());
		param.put("idback", cardback.getUrlPath());
		param.put("certificate",certificate.getUrlPath());
		param.put("invoice", voucher.getUrlPath());
		param.put("front", bikefront.getUrlPath());
		param.put("back", bikeback.getUrlPath());
		param.put("left", bikeleft.getUrlPath());
		param.put("right", bikeright.getUrlPath());
		// Index -1 marks this request as not tied to any photo view.
		utils.loadMore("insuOpen", -1, param, "", true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the current view unchanged.
		if (resultCode == RESULT_OK) {
			Message msg = Message.obtain();
			switch (requestCode) {
			case TakePicUtils.REQUEST_CAMERA:
				// The picture at currentUtil's image path is passed to cropping with request code
				// 2.
				TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(currentUtil.getimgPath())), 2);
				break;
			case TakePicUtils.REQUEST_GALLERY:

				Uri originalUri = data.getData();

				// Before KitKat the gallery URI is resolved to a file path through the MediaStore
				// DATA column; later versions use TakePicUtils.getPath.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor cursor = managedQuery(originalUri, proj, null, null, null);

					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					cursor.moveToFirst();

					currentUtil.setimgPath(cursor.getString(column_index));

					TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(cursor.getString(column_index))), 2);
				}else {
					currentUtil.setimgPath(TakePicUtils.getPath(mContext, originalUri));
					TakePicUtils.startPhotoZoom(mContext, Uri.fromFile(new File(TakePicUtils.getPath(mContext, originalUri))), 2);
				}
				
				break;
			case TakePicUtils.REQUEST_CROP:
				// The refresh is delayed by one second, and the handler updates the view only if
				// the cropped file exists by then.
				handler.sendMessageDelayed(msg, 1000);
				break;

			}
		}
	}
	
	public void setCurrentUtile(TxtUpImgView current) {
		currentUtil = current;
	}
	/**
	 * A view whose URL path does not start with http holds a local picture, so its image path is
	 * queued under the view's fixed key.
	 */
	private void optUP(){
		if (!cardFront.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(1, cardFront.getimgPath());
		}
		if (!cardback.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(2, cardback.getimgPath());
		}
		if (!certificate.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(3, certificate.getimgPath());
		}
		if (!voucher.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(4, voucher.getimgPath());
		}
		if (!bikefront.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(5, bikefront.getimgPath());
		}
		if (!bikeback.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(6, bikeback.getimgPath());
		}
		if (!bikeleft.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(7, bikeleft.getimgPath());
		}
		if (!bikeright.getUrlPath().startsWith("http")) {
			upCount++;
			upList.put(8, bikeright.getimgPath());
		}
	}
	
	/**
	 * Keys must match those used in optUP; an index outside 1 to 8 changes nothing.
	 */
	private void optCantrol(int index,String thumname){
		if (index == 1) {
			cardFront.setUrlPath(thumname);
		} else if (index == 2) {
			cardback.setUrlPath(thumname);
		} else if (index == 3) {
			certificate.setUrlPath(thumname);
		} else if (index == 4) {
			voucher.setUrlPath(thumname);
		} else if (index == 5) {
			bikefront.setUrlPath(thumname);
		}else if (index == 6) {
			bikeback.setUrlPath(thumname);
		}else if (index == 7) {
			bikeleft.setUrlPath(thumname);
		}else if (index == 8) {
			bikeright.setUrlPath(thumname);
		}
	}
	/**
	 * Checks the views in screen order and stops at the first empty URL path with a toast naming
	 * that photo; it passes only when all eight views have a path.
	 */
	private boolean check(){
		if(TextUtils.isEmpty(cardFront.getUrlPath())){
			ToastUtile.show(mContext, "请上传身份证正面照片");
			return false;
		}
		if(TextUtils.isEmpty(cardback.getUrlPath())){
			ToastUtile.show(mContext, "请上传身份证反面照片");
			return false;
		}
		if(TextUtils.isEmpty(certificate.getUrlPath())){
			ToastUtile.show(mContext, "请上传合格证照片");
			return false;
		}
		if(TextUtils.isEmpty(voucher.getUrlPath())){
			ToastUtile.show(mContext, "请上传购车凭证照片");
			return false;
		}
		if(TextUtils.isEmpty(bikefront.getUrlPath())){
			ToastUtile.show(mContext, "请上传车辆前照");
			return false;
		}
		if(TextUtils.isEmpty(bikeback.getUrlPath())){
			ToastUtile.show(mContext, "请上传车辆后照");
			return false;
		}
		if(TextUtils.isEmpty(bikeleft.getUrlPath())){
			ToastUtile.show(mContext, "请上传车辆左照");
			return false;
		}
		if(TextUtils.isEmpty(bikeright.getUrlPath())){
			ToastUtile.show(mContext, "请上传车辆右照");
			return false;
		}
		return true;
	}
}
