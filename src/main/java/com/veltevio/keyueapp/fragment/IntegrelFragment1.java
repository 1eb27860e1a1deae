/*
 * Loads the user's comment records into a pull-to-refresh list, ten per request. The first page is
 * requested when the view is created and each pull-up requests the next one until index passes the
 * total the server reports. A reply with code "0" advances index, gathers parsed RecordBean rows
 * in a local list, appends them all to the list the adapter was built with and refreshes the
 * adapter. The progress dialog shown per request is closed in onResult and onError.
 */
package com.veltevio.keyueapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.MyIntgerelAdatper1;
import com.veltevio.keyueapp.bean.RecordBean;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrelFragment1 extends Fragment{
    private PullToRefreshListView refreshView;
    private ListView listView;
    private MyIntgerelAdatper1 adapter1;
    private Context context;
    /**
     * No initializer, so it starts at 0; it grows by count only on a reply with code "0".
     */
    private int index;
    /**
     * Set from data.total; 0 until a successful reply arrives.
     */
    private int total;

    /**
     * Only appended to, so earlier pages stay in place as later ones load.
     */
    private List<RecordBean>list=new ArrayList<>();
    private int count=10;
    /**
     * 创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.listview_fragment, null);
        initView(view);
        // The first page is requested right after the list is wired up.
        reqForRecordList();
        return view;
    }

    /**
     * 初始化view
     * @param view
     */
    private void initView(View view){
        refreshView=(PullToRefreshListView)view.findViewById(R.id.refreshView);
        listView=refreshView.getRefreshableView();
        // list is handed to the adapter here; each successful reply adds to it with addAll and
        // calls notifyDataSetChanged.
        adapter1=new MyIntgerelAdatper1(context, list);
        listView.setAdapter(adapter1);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull-down is left empty, so it neither reloads nor resets index.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With total 15, loads at index 0 and 10 leave index at 20, so the next pull-up
                // just ends the refresh; with total 10, a load at index 10 still goes out because
                // 10 is not greater than 10.
                if(index>total){
                    refreshView.onRefreshComplete();
                }else{
                    reqForRecordList();
                }

            }
        });
    }



    /**
     * 获取评价记录列表
     */
    private void reqForRecordList(){
        HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),false);
        HashMap<String, String>map=new HashMap<String, String>();
        map.put("api_name", "veltevio.order.getCommentList");
        map.put("appid","YOUR_APP_ID");
        map.put("firstRow", index+"");
        // firstRow is the offset and fetch_num is index+count, e.g. 0 and 10 on the first call, 10
        // and 20 on the next.
        map.put("fetch_num", (index+count)+"");
        // The token is computed while the map holds api_name, appid, firstRow and fetch_num; the
        // entries put after this line are not in the map at that moment.
        map.put("token",HttpUtil.getToken(map));
        map.put("", "api");
        map.put("", "api");
        map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
        HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
            @Override
            public void onHandlerPost(String object) {
                // Ends the pull-up spinner before parsing so a malformed body still stops the
                // refresh.
                refreshView.onRefreshComplete();
                try {
                    JSONObject response=new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode=response.optString("code");
                    String returnMessage=response.optString("error_msg");
                    if("0".equals(returnCode)){
                        // index moves on even when data or comment_list is missing, so that offset
                        // is not requested again.
                        index+=count;
                        JSONObject dataObj=response.optJSONObject("data");
                        // Rows are collected here and added with one addAll; without data or
                        // comment_list nothing is added but the adapter is still notified.
                        List<RecordBean> recordList=new ArrayList<>();
                        if(dataObj!=null){
                            total=dataObj.optInt("total");
                            JSONArray array=dataObj.optJSONArray("comment_list");
                            if(array!=null){
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj=array.optJSONObject(i);
                                    RecordBean rb=new RecordBean();
                                    rb.setId(obj.optString("order_id"));
                                    rb.setRemark(obj.optString("remark"));
                                    // optString already returns an empty string for a missing
                                    // logo, and the concatenation keeps the value a String.
                                    rb.setLogo(""+(obj.optString("logo")));
                                    rb.setBack(obj.optString("reply"));
                                    // optInt gives 0 when score is missing or not a number.
                                    rb.setScore(obj.optInt("score"));
                                    rb.setStoreName(obj.optString("shop_name"));
                                    recordList.add(rb);
                                }
                            }
                        }
                        list.addAll(recordList);
                        adapter1.notifyDataSetChanged();
                    }else if(returnCode.equals("40011")){
                        //40011不提示
                    }else {
                        // Other codes show the server's error_msg; neither this branch nor the
                        // 40011 one calls disProgress itself.
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON shows the generic error text.
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }

            @Override
            public String onResult(String result) {
                // Closes the loading dialog from reqForRecordList and returns the body unchanged.
                HttpUtil.disProgress();
                return result;
            }

            @Override
            public void onError(String msg, Exception ex) {
                refreshView.onRefreshComplete();
                HttpUtil.disProgress();
                if(ex!=null){
                    ex.printStackTrace();
                }
                // An empty msg shows the network error text; any other msg shows the generic error
                // text, not msg itself.
                if(msg.equals("")){
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                }else{
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }
        });
    }
}
