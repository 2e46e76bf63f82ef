/*
 * Shows two lists of offline map cities, one for downloads in progress and one for finished
 * downloads, both read from the OfflineMapManager that the hosting OffLineMapActivity owns.
 * initView builds the first adapters. setList schedules refreshLists, which rereads both lists
 * from the manager and installs new adapters. Each row has a collapsible panel whose buttons call
 * the manager to pause, remove, start or update a city. Every bind also resizes its ListView to a
 * height computed from the screen height and the bound adapter's count.
 */
package com.selvirio.ElectricCar2.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.activity.OffLineMapActivity;

import java.util.ArrayList;
import java.util.List;

public class FragOffMapDownload extends Fragment{
	View view;
	ListView list_downloading,list_downloaded;
	/**
	 * The adapters keep the same list objects the manager returned, so deleting a row removes it
	 * from that object and the next refresh replaces both lists.
	 */
	List<OfflineMapCity> downloadingCityList,downloadedCityList;
	OfflineMapManager mapManager;
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
		view=inflater.inflate(R.layout.frag_offmap_download, null);
		initView(view);
		return view;
	}
	DownLoadingAdapter adapter;
	DownLoadedAdapter downedAdapter;
	private void initView(View v) {
		list_downloading=(ListView)v.findViewById(R.id.list_downloading);
		list_downloaded=(ListView)v.findViewById(R.id.list_downloaded);
		// The host must be OffLineMapActivity, or the cast throws ClassCastException, and its
		// manager must already exist when the view is created.
		mapManager=((OffLineMapActivity)getActivity()).getmOffline();
		downloadingCityList=new ArrayList<OfflineMapCity>();
		downloadedCityList=new ArrayList<OfflineMapCity>();
		downloadedCityList=mapManager.getDownloadOfflineMapCityList();
		downedAdapter=new DownLoadedAdapter(getActivity(), downloadedCityList, 1);
		list_downloaded.setAdapter(downedAdapter);
		// The downloading list gets an adapter only when the manager reports cities in progress.
		// Until refreshLists runs, adapter stays null.
		if(!mapManager.getDownloadingCityList().isEmpty()){
			downloadingCityList=mapManager.getDownloadingCityList();
			adapter=new DownLoadingAdapter(getActivity(), downloadingCityList);
			list_downloading.setAdapter(adapter);
		}
	}
	/**
	 * Each call posts its own refresh 200 ms later, so several calls close together each trigger a
	 * separate rebuild of both lists.
	 */
	public void setList(int status,String completeCode,String cityName){
			// new Handler() binds to the calling thread's Looper. Callers need a Looper, and
			// refreshLists then runs on that thread.
			Handler handler=new Handler();
			handler.postDelayed(refreshLists, 200);
	}
	/**
	 * Both adapter fields are reassigned here because each adapter's getView reads the field, not
	 * itself, to size its ListView.
	 */
	Runnable refreshLists=new Runnable() {
		@Override
		public void run() {
			downloadingCityList=mapManager.getDownloadingCityList();
			adapter=new DownLoadingAdapter(getActivity(), downloadingCityList);
			list_downloading.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			downloadedCityList=mapManager.getDownloadOfflineMapCityList();
			downedAdapter=new DownLoadedAdapter(getActivity(), downloadedCityList, 1);
			list_downloaded.setAdapter(downedAdapter);
			downedAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Binds cities still downloading, paused or waiting, with start, pause and delete actions.
	 */
	private class DownLoadingAdapter extends BaseAdapter{
		Context context;
		List<OfflineMapCity> downCityList;
		public DownLoadingAdapter(){};
		public DownLoadingAdapter(Context contect,List<OfflineMapCity> downloadingCityList){
			downCityList=downloadingCityList;
			context=contect;
		}
		@Override
		public int getCount() {
			return downCityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the city. Rows read cities directly from downCityList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vholder;
			// A recycled row reuses the holder stored in its tag, so every field below must be
			// reset on each bind.
			if(convertView==null){
				vholder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_offmap_download, null);
				vholder.txt_title=(TextView)convertView.findViewById(R.id.txt_progress);
				vholder.bt_stop=(Button)convertView.findViewById(R.id.bt_stop);
				vholder.bt_delete=(Button)convertView.findViewById(R.id.bt_delete);
				vholder.bt_update=(Button)convertView.findViewById(R.id.bt_update);
				vholder.seekbar_down=(SeekBar)convertView.findViewById(R.id.seekbar_down);
				vholder.bt_set=(ImageView)convertView.findViewById(R.id.bt_set);
				vholder.lin_off=(LinearLayout)convertView.findViewById(R.id.lin_off);
				vholder.rel_=(RelativeLayout)convertView.findViewById(R.id.rel_);
				convertView.setTag(vholder);
			}else{
				vholder=(ViewHolder)convertView.getTag();
			}
	    	DisplayMetrics metric = new DisplayMetrics();
	    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
	    	int height = metric.heightPixels;   // 屏幕高度（像素）
	    	// Scales 110 px per 1280 px of screen height, with integer division. For a 1920 px
	    	// screen this is 1920*110/1280 = 165. For 800 px it is 88000/1280 = 68.
	    	int itemheight=height*110/1280;
			// Height is count*2*itemheight, so 3 cities on a 1920 px screen give 3*2*165 = 990 px.
			// It reads the adapter field, which matches this adapter once it is bound.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,adapter.getCount()*2*itemheight);
			list_downloading.setLayoutParams(params);
			vholder.bt_update.setText("开始");
			// The seek bar only displays progress, and the panel starts collapsed on every bind,
			// recycled rows included.
			vholder.seekbar_down.setEnabled(false);
			vholder.lin_off.setVisibility(View.GONE);
			vholder.seekbar_down.setProgress(downCityList.get(position).getcompleteCode());
			vholder.txt_title.setText(downCityList.get(position).getCity()+"   "+downCityList.get(position).getcompleteCode()+"%");
			// At 100 percent the label switches from a percentage to the unpacking message, until
			// the state becomes SUCCESS.
			if(downCityList.get(position).getcompleteCode()==100){//下载完毕
				vholder.seekbar_down.setProgress(100);
				vholder.txt_title.setText(downCityList.get(position).getCity()+"   "+"地图包解压中...");
			}
			if(downCityList.get(position).getState()==OfflineMapStatus.SUCCESS){//已下载
				vholder.seekbar_down.setProgress(100);
				// The lists are reread after this layout, not changed during it.
				list_downloading.post(refreshLists);
				
			}
			// Tapping the header toggles the action panel and flips the arrow to match.
			vholder.rel_.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					if(vholder.lin_off.isShown()){
						vholder.bt_set.setImageResource(R.drawable.img_bottom_arrow);
						vholder.lin_off.setVisibility(View.GONE);
					}else{
						vholder.bt_set.setImageResource(R.drawable.img_top_arrow);
						vholder.lin_off.setVisibility(View.VISIBLE);
					}
				}
			});
			// pause takes no city argument, so it acts on whatever the manager is currently
			// downloading, not on this row's city.
			vholder.bt_stop.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// 暂停下载
					mapManager.pause();
				}
			});
			// Removes the city by name, stops the manager, then drops the row locally. position is
			// the index captured when this row was bound.
			vholder.bt_delete.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// 删除
					mapManager.remove(downCityList.get(position).getCity());
					mapManager.stop();//停止
					downCityList.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			// Starts or resumes this city by name. An AMapException is logged and reported with a
			// short toast.
			vholder.bt_update.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// 开始
					try {
						mapManager.downloadByCityName(downCityList.get(position).getCity());
					} catch (AMapException e) {
						e.printStackTrace();
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Binds finished cities. The row layout is shared with the downloading list, with the start
	 * button relabelled as update.
	 */
	private class DownLoadedAdapter extends BaseAdapter{
		Context context;
		List<OfflineMapCity> downCityList;
		int tag;
		public DownLoadedAdapter(){};
		public DownLoadedAdapter(Context contect,List<OfflineMapCity> downloadedCityList,int tag){
			downCityList=downloadedCityList;
			context=contect;
			this.tag=tag;
		}
		@Override
		public int getCount() {
			return downCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder vholder;
			if(convertView==null){
				vholder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_offmap_download, null);
				vholder.txt_title=(TextView)convertView.findViewById(R.id.txt_progress);
				vholder.bt_stop=(Button)convertView.findViewById(R.id.bt_stop);
				vholder.bt_delete=(Button)convertView.findViewById(R.id.bt_delete);
				vholder.bt_update=(Button)convertView.findViewById(R.id.bt_update);
				vholder.seekbar_down=(SeekBar)convertView.findViewById(R.id.seekbar_down);
				vholder.bt_set=(ImageView)convertView.findViewById(R.id.bt_set);
				vholder.lin_off=(LinearLayout)convertView.findViewById(R.id.lin_off);
				vholder.rel_=(RelativeLayout)convertView.findViewById(R.id.rel_);
				convertView.setTag(vholder);
			}else{
				vholder=(ViewHolder)convertView.getTag();
			}
	    	DisplayMetrics metric = new DisplayMetrics();
	    	((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
	    	int height = metric.heightPixels;   // 屏幕高度（像素）
	    	int itemheight=height*110/1280;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,downedAdapter.getCount()*2*itemheight);
			// Same sizing rule as the downloading list, using downedAdapter's count.
			list_downloaded.setLayoutParams(params);
			vholder.bt_update.setText("更新");
			vholder.bt_delete.setVisibility(View.VISIBLE);
			vholder.seekbar_down.setEnabled(false);
			vholder.lin_off.setVisibility(View.GONE);
			vholder.seekbar_down.setProgress(100);
			vholder.txt_title.setText(downCityList.get(position).getCity());
			vholder.rel_.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					if(vholder.lin_off.isShown()){
						vholder.bt_set.setImageResource(R.drawable.img_bottom_arrow);
						vholder.lin_off.setVisibility(View.GONE);
					}else{
						vholder.bt_set.setImageResource(R.drawable.img_top_arrow);
						vholder.lin_off.setVisibility(View.VISIBLE);
					}
				}
			});
			vholder.bt_stop.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// 暂停下载
					mapManager.pause();
				}
			});
			// Resets the arrow, removes the city from the manager and from this list, and then
			// invalidates the data set so the list rebinds.
			vholder.bt_delete.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// 删除
					vholder.bt_set.setImageResource(R.drawable.img_bottom_arrow);
					mapManager.remove(downCityList.get(position).getCity());					
					downCityList.remove(position);
					downedAdapter.notifyDataSetInvalidated();
				}
			});
			vholder.bt_update.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					try {
						// A false result shows a "no update" toast. An exception is only logged.
						Boolean update=mapManager.updateOfflineCityByName(downCityList.get(position).getCity());
						if(!update){
							Toast.makeText(context, "暂无更新", Toast.LENGTH_SHORT).show();
						}
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
				
			});
			return convertView;
		}
		
	}
	/**
	 * Caches the views found in one row so a recycled row skips findViewById.
	 */
	static final class ViewHolder{
		TextView txt_title;
		Button bt_stop,bt_delete,bt_update;
		SeekBar seekbar_down;
		ImageView bt_set;
		LinearLayout lin_off;
		RelativeLayout rel_;
	}
	
	

}
