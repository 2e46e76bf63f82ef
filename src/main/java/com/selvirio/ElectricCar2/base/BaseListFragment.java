/*
 * Loads paged results from a web-service method into a CustomListView, with a "no data" view when
 * nothing came back. Pull-to-refresh resets the page counter, and load-more advances it. Each
 * request writes "page" and "pagesize" into the shared params map and registers this fragment as
 * the listener. OnDoInUI ignores other methods' replies, parses rows through HandleData, replaces
 * the rows on page 1 and appends them on later pages, and decides whether load-more stays on.
 * Subclasses supply parsing, row binding and item clicks.
 */
package com.selvirio.ElectricCar2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.selvirio.ElectricCar2.BaseApplication;
import com.selvirio.ElectricCar2.R;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.utile.WebServiceUtils;
import com.selvirio.ElectricCar2.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*分页加载 web service 数据的列表 fragment*/
public abstract class BaseListFragment<T> extends Fragment implements
        CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener,
        AdapterView.OnItemClickListener, WebServiceUtils.DoInUIListner {

    private CustomListView mListview;
    private GeneralListAdapter<T> adapter;
    /**
     * The adapter is built over this list, so rows appended in OnDoInUI appear after
     * adapter.update; updateList swaps in another list.
     */
    private List<T> itemDatas = new ArrayList<T>();
    /**
     * The caller's map is kept by reference and changed on every request, since page and pagesize
     * are overwritten each time.
     */
    private HashMap<String, Object> params;
    private String method;
    private String url;
    private WebServiceUtils serviceUtils;
    /**
     * Number of the last page requested: 0 before any request, 1 after the first.
     */
    private int page = 0;
    private int itemLayoutId;
    private LinearLayout nodata;
    private int pageNum = Const.pageNum;
    private boolean isCan = true;
    /**
     * Read only in onCreateView, so setRefresh must come before the view is created to have any
     * effect.
     */
    private boolean isRefresh = true;
    protected Context mContext;
    protected BaseApplication app;

    public BaseListFragment(String method, HashMap<String, Object> params,
                            int itemLayoutId) {
        super();
        this.method = method;
        this.params = params;
        this.itemLayoutId = itemLayoutId;
    }

    /*
     * 初始化 server地址，注意 这个不是必须的，你可以在你需要的地方进行初始化
     */
    public void setServerUrl(String url) {
        this.url = url;
    }

    /**
     * 检查是不是listview的第一条数据
     *
     * @return boolean
     */
    public boolean isTop() {
        // True while the last request, or the last successful load, was page 1, for example right
        // after a refresh.
        return page == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list, null);
        nodata = (LinearLayout) view.findViewById(R.id.fraglist_nodata);
        mListview = (CustomListView) view.findViewById(R.id.frag_list);
        mListview.setOnItemClickListener(this);
        // With refresh switched off neither listener is set, so pull-to-refresh and load-more
        // never call back.
        if (isRefresh) {
            mListview.setOnRefreshListener(this);
            mListview.setOnLoadListener(this);
        }
        return view;
    }

    /**
     * 设置可加载更多等
     *
     * @param isCan   默认是 true
     * @param pageNum 默认是 10
     */
    public void setCanLoad(boolean isCan, int pageNum) {
        // Read only when a page arrives in OnDoInUI; the subclasses here call it from their
        // constructors.
        this.isCan = isCan;
        this.pageNum = pageNum;
    }

    /**
     * 是否可以刷新
     *
     * @param b
     */

    public void setRefresh(boolean b) {
        isRefresh = b;
    }

    /**
     * 设置默认分割线大小
     *
     * @param dividerHeight
     */
    public void setDivider(int dividerHeight) {
        // mListview exists only after onCreateView, so this must not be called earlier.
        mListview.setDividerHeight(dividerHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        app = (BaseApplication) mContext.getApplicationContext();
        // The adapter is given itemDatas itself, so later appends to that list reach it.
        adapter = new FragListAdapter(getActivity(), itemDatas, itemLayoutId);
        mListview.setAdapter(adapter);
        // Only this first load passes a dialog text; refresh and load-more pass null.
        loadMore("正在加载，请稍后...");
    }

    /**
     * 提供给子类实现的抽象方法 添加每个item对像的对应数据（大多数使用这个方法）
     *
     * @param mViewHolder
     * @param itemData
     * @param position
     */
    public abstract void SetChildViewsData(ViewHolder mViewHolder, T itemData,
                                           int position);

    /**
     * 子类实现的抽象方法，返回一个list，供适配使用
     *
     * @param result
     * @return datas
     */
    public abstract List<T> HandleData(String result);

    @Override
    public void onLoadMore() {
        loadMore(null);
    }

    @Override
    public void onRefresh() {
        // Set to 0 so that loadMore's increment asks for page 1, which also makes OnDoInUI clear
        // the old rows.
        page = 0;// 从0 开始
        loadMore(null);
    }

    private void loadMore(String dialogString) {
        // Incremented before sending; on a failed reply OnDoInUI decrements it again, so the same
        // page is asked for next time.
        page++;// 0 1 2 3 。。。。
        // A new WebServiceUtils is built for each request, using the url constructor only when
        // setServerUrl gave a non-empty url.
        if (TextUtils.isEmpty(url)) {
            serviceUtils = new WebServiceUtils(mContext);
        } else {
            serviceUtils = new WebServiceUtils(mContext, url);
        }
        // 这里默认加了两个参数，如果朋友们项目exclusive post 的参数种类有变 ，需要稍加改动
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("page", page);
        params.put("pagesize", pageNum);
        serviceUtils.addDoInUIListner(this);
        serviceUtils.loadMore(method, 0, params, dialogString, true);
    }

    @Override
    public void OnDoInUI(String method, int index, int state, String result) {
        // The listener may receive replies for other methods; only this fragment's own method is
        // handled.
        if (TextUtils.equals(method, this.method)) {
            // Both spinners stop whether the request succeeded or not.
            mListview.onRefreshComplete();
            mListview.onLoadMoreComplete();
            if (state == 0) {// 代表提交成功
                List<T> items = HandleData(result);
                // A null from HandleData counts as an empty page, so a page-1 refresh that parses
                // to null still clears the list and shows nodata.
                if (items == null) {
                    items = new ArrayList<T>();
                }
                if (page == 1) {
                    itemDatas.clear();
                }
                itemDatas.addAll(items);
                if (itemDatas.size() <= 0) {
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
                // Load-more stays on only if this page returned at least pageNum items and isCan is
                // true. For example, a 7-item page of 10 turns it off.
                if (items.size() >= pageNum && isCan) {
                    mListview.setCanLoadMore(true);
                } else {
                    mListview.setCanLoadMore(false);
                }
                adapter.update(itemDatas);
            } else {
                // On failure load-more is turned back on, so the user can retry the page that was
                // just rolled back.
                page--;
                mListview.setCanLoadMore(true);
            }
        }
    }

    /**
     * 对 itemDatas 进行操作后调用
     *
     * @param data
     */
    public void updateList(List<T> data) {
        // Replaces the list by reference, so later pages are appended to the caller's list.
        itemDatas = data;
        adapter.update(itemDatas);
    }

    /**
     * Forwards each row binding to the subclass's SetChildViewsData.
     */
    class FragListAdapter extends GeneralListAdapter<T> {
        public FragListAdapter(Context ct, List<T> data, int itemLayoutId) {
            super(ct, data, itemLayoutId);
        }

        @Override
        public void SetChildViewData(ViewHolder mViewHolder, T itemData,
                                     int position) {
            SetChildViewsData(mViewHolder, itemData, position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole row list so the subclass can index it with position.
        OnItemClicked(parent, itemDatas, view, position, id);
    }

    public abstract void OnItemClicked(AdapterView<?> parent, List<T> itemDatas, View view, int position, long id);
}
