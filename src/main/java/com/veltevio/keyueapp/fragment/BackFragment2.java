/*
 * Shows a paged list of orders requested with order_status 5, loaded ten per request into a
 * pull-to-refresh list. The first page is fetched when the view is created; each pull-up fetches
 * the next until index is above the total the server reported. The pull listener and the HTTP
 * callback share index, total and orderList: a reply with code "0" advances index, records total,
 * appends OrderBean rows and refreshes the adapter. A progress dialog appears for each request and
 * is closed via HttpUtil.disProgress on result, error and failure.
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
import com.veltevio.keyueapp.adapter.MyBackAdatper2;
import com.veltevio.keyueapp.bean.OrderBean;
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

public class BackFragment2 extends Fragment{
    private PullToRefreshListView refreshView;
    private ListView listView;
    private MyBackAdatper2 adapter;
    private Context context;
    /**
     * Offset of the next page; it moves by count only when the reply code is "0", so a failed load
     * repeats the same offset.
     */
    private  int index=0;
    private  int count=10;
    /**
     * Server-reported item count; 0 until the first successful reply.
     */
    private  int total;
    /**
     * Only ever appended to, so earlier pages remain when new ones arrive.
     */
    private List<OrderBean> orderList=new ArrayList<>();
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
        // Requests the first page right after the list is set up.
        reqForOrder();
        return view;
    }

    /**
     * 初始化view
     * @param view
     */
    private void initView(View view){
        refreshView=(PullToRefreshListView)view.findViewById(R.id.refreshView);
        listView=refreshView.getRefreshableView();
        // orderList is passed to the adapter here; the callback appends to this list and then
        // calls notifyDataSetChanged.
        adapter=new MyBackAdatper2(context, orderList);
        listView.setAdapter(adapter);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Nothing happens on pull-down; paging state is kept as is.
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: total 25 gives loads at index 0, 10 and 20, leaving index 30, so the
                // next pull-up just ends the refresh; total 20 still allows a load at index 20
                // because 20 is not greater than 20.
                if(index>total){
                    refreshView.onRefreshComplete();
                }else{
                    reqForOrder();
                }
            }
        });
    }


    /***** 订单列表*****/
    private void reqForOrder(){
        HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),false);
        HashMap<String, String>map=new HashMap<String, String>();
        map.put("api_name", "veltevio.order.getOrderList");
        map.put("appid", "YOUR_APP_ID");
        map.put("order_status", "5");
        // For the third page index is 20, so firstRow is 20 and fetch_num is 30.
        map.put("firstRow", index+"");
        map.put("fetch_num", (index+count)+"");
        //根据已有参数生成token
        map.put("token",HttpUtil.getToken(map));
        map.put("", "api");
        map.put("", "api");
        // Uses the stored session id or an empty string; it is added after the token, so it is not
        // in the map when getToken reads it.
        map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
        HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
            @Override
            public void onHandlerPost(String object) {
                // Stops the pull-up animation before parsing so even a bad body ends the refresh.
                refreshView.onRefreshComplete();
                try {
                    JSONObject response=new JSONObject(object);
                    LogUtil.e("response",response.toString());
                    String returnCode=response.optString("code");
                    String returnMessage=response.optString("error_msg");
                    if("0".equals(returnCode)){
                        // Advances before checking data, so a reply without data or order_list
                        // still moves to the next offset.
                        index+=count;
                        JSONObject dataObj=response.optJSONObject("data");
                        if(dataObj!=null) {
                            // A missing total becomes 0, which halts paging on the next pull-up
                            // once index is above 0.
                            total=dataObj.optInt("total");
                            JSONArray itemArray=dataObj.optJSONArray("order_list");
                            if(itemArray!=null){
                                for(int i=0;i<itemArray.length();i++){
                                    JSONObject obj=itemArray.optJSONObject(i);
                                    OrderBean ob=new OrderBean();
                                    ob.setId(obj.optString("order_id"));//订单ID
                                    ob.setStatus(obj.optInt("order_status"));//交易状态
                                    ob.setNo(obj.optString("order_sn"));//订单编号
                                    ob.setAmount(obj.optDouble("total_amount"));//支付金额
                                    ob.setCode(obj.optString("confirm_code"));//核销码
                                    ob.setPayTime(obj.optString("pay_time"));//支付时间
                                    ob.setBackTime(obj.optString("refund_apply_time"));//退款时间
                                    ob.setStatusName(obj.optString("order_status_name"));//退款状态
                                    ob.setStoreName(obj.optString("shop_name"));//店铺名称
                                    ob.setCommodityStr(obj.optString("item_list"));
                                    // Orders whose order_status is 9 are not added, so the list
                                    // can grow by less than count per page.
                                    if(ob.getStatus()!=9){
                                        orderList.add(ob);
                                    }

                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }else if(returnCode.equals("40011")){
                        // Code 40011 only closes the dialog, with no toast.
                        HttpUtil.disProgress();
                    }else {
                        HttpUtil.disProgress();
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    HttpUtil.disProgress();
                    e.printStackTrace();
                    // Unparseable JSON closes the dialog and shows the generic error text.
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }

            @Override
            public String onResult(String result) {
                // Closes the loading dialog and returns the body as received.
                HttpUtil.disProgress();
                return result;
            }

            @Override
            public void onError(String msg, Exception ex) {
                refreshView.onRefreshComplete();
                HttpUtil.disProgress();
                if(ex!=null) {
                    ex.printStackTrace();
                }
                // msg decides the text: empty means the network error text, anything else the
                // generic error text.
                if (msg.equals("")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }
            }
        });
    }
}
