/*
 * Shows a list of commodities in one of two modes, sent to the server as is_free 0 or 1, and lets
 * the user narrow it with two two-level pickers whose first levels come from the getQvyu and
 * getFenlei lists in MainLogic. The active mode is kept only as the visibility of the bottomOnSale
 * and bottomFree indicators, while the chosen filter ids and labels are stored through
 * MainLogic.getIns() rather than in the fragment. Tab taps and completed picker choices end in
 * reqForData, which posts the filters through HttpUtil and refills one of two static lists behind
 * the shared ListView. Choosing a first-level picker row fetches that row's second level on demand
 * and caches it in the row's own sublist. Tapping a commodity opens StoreMainActivity for a
 * result, and a RELOGIN reply wipes stored state and sends the user to LoginActivity.
 */
package com.veltevio.keyueapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.adapter.CommodityAdapter;
import com.veltevio.keyueapp.adapter.Fenlei1ListAdapter;
import com.veltevio.keyueapp.adapter.Fenlei2ListAdapter;
import com.veltevio.keyueapp.adapter.Qvyu1ListAdapter;
import com.veltevio.keyueapp.adapter.Qvyu2ListAdapter;
import com.veltevio.keyueapp.bean.AreaBean2;
import com.veltevio.keyueapp.bean.CommodityBean;
import com.veltevio.keyueapp.bean.Item2Bean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every button and layout wired in initView is handled by
 * the single switch in onClick.
 */
public class Fragment3 extends Fragment implements View.OnClickListener {
    /**
     * Host activity, captured in onCreate and used for adapters, dialogs, toasts and intents; it
     * stays null until onCreate has run.
     */
    private Context             context;

    private RelativeLayout btnOnSale,    btnFree,       btnCity,       btnClassify;
    private TextView       areaTv,    itemTv;
    private LinearLayout    cityChooseLayout,    cityLayout1,    cityLayout2,    itemChooseLayout,   itemLayout1,    itemLayout2;
    private ListView cityListView1,    cityListView2,    itemListView1,    itemListView2; 
    /**
     * Only one of these two indicators is visible at a time, and that visibility is the sole
     * record of the active mode; reqForData, the row click handler and the list response handler
     * all read bottomOnSale to choose between the two modes.
     */
    private ImageView bottomOnSale, bottomFree;
    /**
     * Reused for each launch; onActivityResult overwrites it when it sends the user to login.
     */
    private Intent            intent;
    /*
     * 即将开售
     */
    private static List<CommodityBean> f3onsaleList = new ArrayList<CommodityBean>();
    /**
     * Pull-to-refresh wrapper; listView holds the ListView inside it, which is where the adapters
     * and the row click listener are attached.
     */
    private PullToRefreshListView refreshView;
    private ListView listView;
    /**
     * adapter2 is built over f3onsaleList and adapter3 over f3freeList; the list view swaps
     * between them. Because both lists are static, every instance of this fragment shares their
     * contents.
     */
    private CommodityAdapter adapter2;
    private CommodityAdapter adapter3;

    /*
     * 零元专区
     */
    private static List<CommodityBean> f3freeList = new ArrayList<CommodityBean>();
    /*
     * 区域列表
     */
    private Qvyu1ListAdapter qvyu1ListAdapter;
    /**
     * Notified by reqForArea2List after it refills the chosen first-level entry's sublist.
     */
    private Qvyu2ListAdapter qvyu2ListAdapter;
    /*
     * 分类列表
     */
    private Fenlei1ListAdapter item1Adapter;
    /**
     * Notified by reqForItem2List after it refills the chosen first-level entry's sublist.
     */
    private Fenlei2ListAdapter item2Adapter;

    /**
     * Caches the host activity before onCreateView runs, because initView passes context straight
     * to the adapter constructors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Inflates the layout and wires every view through initView. No request is made here, so the
     * list shows whatever the static lists already hold until reqForData is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free, null);
        initView(view);
        return view;
    }
    
    /**
     * Copies both filter labels from MainLogic and reloads the list for the active mode, passing
     * the four stored filter ids. It reads views that initView assigns, so calling it before
     * onCreateView throws a NullPointerException.
     */
    public void reqForData() {
    	areaTv.setText(MainLogic.getIns().getAreaStr());
    	itemTv.setText(MainLogic.getIns().getItemStr());
    	// The first argument becomes is_free. With the on-sale indicator visible, 0 is sent;
    	// otherwise 1 is sent.
    	if (bottomOnSale.getVisibility() == View.VISIBLE) {
        	//重新请求即将开售
    		reqForOnSaleList(0, MainLogic.getIns().getAreaId(), MainLogic.getIns().getTradingId(), MainLogic.getIns().getItem1Id(), MainLogic.getIns().getItem2Id());
        } else {
        	//重新请求零元专区
        	reqForOnSaleList(1, MainLogic.getIns().getAreaId(), MainLogic.getIns().getTradingId(), MainLogic.getIns().getItem1Id(), MainLogic.getIns().getItem2Id());
        }
    }

    private void initView(View view) {
        refreshView = (PullToRefreshListView) view.findViewById(R.id.refreshView);
        // getRefreshableView returns the inner ListView, and the adapters and row clicks are set
        // on that view rather than on the wrapper.
        listView = refreshView.getRefreshableView();
        
        btnOnSale = (RelativeLayout) view.findViewById(R.id.btnOnSale);
        btnOnSale.setOnClickListener(this);
        btnFree = (RelativeLayout) view.findViewById(R.id.btnFree);
        btnFree.setOnClickListener(this);
        btnCity = (RelativeLayout) view.findViewById(R.id.btnCity);
        btnCity.setOnClickListener(this);
        btnClassify = (RelativeLayout) view.findViewById(R.id.btnClassify);
        btnClassify.setOnClickListener(this);
        
        bottomOnSale = (ImageView) view.findViewById(R.id.bottomOnSale);
        bottomFree = (ImageView) view.findViewById(R.id.bottomFree);
        
        adapter2 = new CommodityAdapter(context, f3onsaleList);
        adapter3 = new CommodityAdapter(context, f3freeList);
        // The on-sale adapter is attached first. reqForOnSaleList sets the matching adapter again
        // each time a list arrives.
        listView.setAdapter(adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Picks the backing list from the indicator, so row clicks use the same mode as
            	// reqForData. The position is reduced by one before indexing, so the row at
            	// position 1 opens the store of element 0.
            	if (bottomOnSale.getVisibility() == View.VISIBLE) {
            		intent = new Intent(context, StoreMainActivity.class);
                    intent.putExtra("", f3onsaleList.get(position - 1).getStoreId());
                    // Sends the row's storeId and a false flag. The reply comes back to
                    // onActivityResult under Constant.REQUEST_CODE.REQUEST.
                    intent.putExtra("flag", false);
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
            	} else {
            		intent = new Intent(context, StoreMainActivity.class);
                    intent.putExtra("", f3freeList.get(position - 1).getStoreId());
                    intent.putExtra("flag", false);
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
            	}
            }
        });
        
        areaTv = (TextView) view.findViewById(R.id.areaTv);
        itemTv = (TextView) view.findViewById(R.id.itemTv);
        
        cityChooseLayout = (LinearLayout) view.findViewById(R.id.cityChooseLayout);
        cityLayout1 = (LinearLayout) view.findViewById(R.id.cityLayout1);
        cityLayout1.setOnClickListener(this);
        cityLayout2 = (LinearLayout) view.findViewById(R.id.cityLayout2);
        cityLayout2.setOnClickListener(this);
        cityListView1 = (ListView) view.findViewById(R.id.cityListView1);
        cityListView2 = (ListView) view.findViewById(R.id.cityListView2);
        qvyu1ListAdapter = new Qvyu1ListAdapter(context);
        qvyu2ListAdapter = new Qvyu2ListAdapter(context);
        cityListView1.setAdapter(qvyu1ListAdapter);
        cityListView2.setAdapter(qvyu2ListAdapter);
        cityListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Entry 0 acts as the clear choice. Both area ids become empty strings, which
				// reqForOnSaleList tests with isStringEmpty before adding area_id and
				// trading_area_id, and the label takes entry 0's name. Any other entry records its
				// position, redraws the first list and fetches that entry's sublist, leaving the
				// overlay open for a second choice.
				if (position == 0) {
					cityChooseLayout.setVisibility(View.GONE);
					MainLogic.getIns().setAreaId("");
	                MainLogic.getIns().setTradingId("");
	                MainLogic.getIns().setAreaStr(MainLogic.getIns().getQvyu().getList().get(0).getName());
	                areaTv.setText(MainLogic.getIns().getQvyu().getList().get(0).getName());
					reqForData();
				} else {
					MainLogic.getIns().getQvyu().setChoosePosition(position);
					qvyu1ListAdapter.notifyDataSetChanged();
					reqForArea2List(position);
				}
			}
		});
        cityListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks the parent entry up again through the choose position recorded by the
				// first list's click. The area id comes from that parent, and the trading id and
				// label come from its sublist row. Example: parent 2 and sub row 1 send area_id of
				// entry 2 and trading_area_id of that entry's sublist item 1.
				cityChooseLayout.setVisibility(View.GONE);
				MainLogic.getIns().setAreaId(MainLogic.getIns().getQvyu().getList()
						.get(MainLogic.getIns().getQvyu().getChoosePosition()).getId());
				MainLogic.getIns().setTradingId(MainLogic.getIns().getQvyu().getList()
						.get(MainLogic.getIns().getQvyu().getChoosePosition()).getList().get(position).getId());
				MainLogic.getIns().setAreaStr(MainLogic.getIns().getQvyu().getList()
						.get(MainLogic.getIns().getQvyu().getChoosePosition()).getList().get(position).getName());
				areaTv.setText(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition())
						.getList().get(position).getName());
				reqForData();
			}
		});
        
        itemChooseLayout = (LinearLayout) view.findViewById(R.id.itemChooseLayout);
        itemLayout1 = (LinearLayout) view.findViewById(R.id.itemLayout1);
        itemLayout1.setOnClickListener(this);
        itemLayout2 = (LinearLayout) view.findViewById(R.id.itemLayout2);
        itemLayout2.setOnClickListener(this);
        itemListView1 = (ListView) view.findViewById(R.id.itemListView1);
        itemListView2 = (ListView) view.findViewById(R.id.itemListView2);
        item1Adapter = new Fenlei1ListAdapter(context);
        item2Adapter = new Fenlei2ListAdapter(context);
        itemListView1.setAdapter(item1Adapter);
        itemListView2.setAdapter(item2Adapter);
        itemListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Mirrors the area picker. Entry 0 clears both class filters, so class_id and
				// sort_id are left out; any other entry records its position and loads its sublist
				// through reqForItem2List.
				if (position == 0) {
					itemChooseLayout.setVisibility(View.GONE);
					MainLogic.getIns().setItem1Id("");
	                MainLogic.getIns().setItem2Id("");
	                MainLogic.getIns().setItemStr(MainLogic.getIns().getFenlei().getList().get(0).getName());
	                itemTv.setText(MainLogic.getIns().getFenlei().getList().get(0).getName());
	                reqForData();
				} else {
					MainLogic.getIns().getFenlei().setChoosePosition(position);
					item1Adapter.notifyDataSetChanged();
					reqForItem2List(position);
				}
			}
		});
        itemListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Follows the second area list: the class id comes from the parent at the recorded
				// choose position, and the sort id and label come from the tapped sublist row.
				itemChooseLayout.setVisibility(View.GONE);
				MainLogic.getIns().setItem1Id(MainLogic.getIns().getFenlei().getList()
						.get(MainLogic.getIns().getFenlei().getChoosePosition()).getId());
				MainLogic.getIns().setItem2Id(MainLogic.getIns().getFenlei().getList()
						.get(MainLogic.getIns().getFenlei().getChoosePosition())
						.getList().get(position).getId());
				MainLogic.getIns().setItemStr(MainLogic.getIns().getFenlei().getList()
						.get(MainLogic.getIns().getFenlei().getChoosePosition())
						.getList().get(position).getName());
				itemTv.setText(MainLogic.getIns().getFenlei().getList()
				        .get(MainLogic.getIns().getFenlei().getChoosePosition())
				        .getList().get(position).getName());
				reqForData();
			}
		});
    }
    //点击事件
    @Override
    public void onClick(View v) {
        // Tab buttons swap the indicators, picker buttons open the overlays, and the four layouts
        // close them.
        switch (v.getId()) {
            case R.id.btnOnSale: {
            	// The guard skips a tap on the tab that is already active, so the same request is
            	// not repeated. Visibility changes before reqForData because that call reads
            	// bottomOnSale to choose the mode.
            	if (bottomOnSale.getVisibility() != View.VISIBLE) {
            		//点击即将开售
            		bottomOnSale.setVisibility(View.VISIBLE);
            		bottomFree.setVisibility(View.GONE);
            		reqForData();
            	}
            }
            break;
            case R.id.btnFree: {
            	if (bottomFree.getVisibility() != View.VISIBLE) {
            		//点击零元专区
            		bottomOnSale.setVisibility(View.GONE);
            		bottomFree.setVisibility(View.VISIBLE);
            		reqForData();
            	}
            }
            break;
            // Resetting the choose position to -1 leaves no first-level row marked. The adapter is
            // notified so the list redraws, and the list scrolls back to the top before the
            // overlay appears.
            case R.id.btnCity: {
            	//点击区域
            	MainLogic.getIns().getQvyu().setChoosePosition(-1);
            	qvyu1ListAdapter.notifyDataSetChanged();
            	cityListView1.smoothScrollToPosition(0);
            	cityChooseLayout.setVisibility(View.VISIBLE);
            }
            break;
            // Runs the same reset-and-open sequence for the class picker.
            case R.id.btnClassify: {
				// 点击分类
            	MainLogic.getIns().getFenlei().setChoosePosition(-1);
            	item1Adapter.notifyDataSetChanged();
            	itemListView1.smoothScrollToPosition(0);
				itemChooseLayout.setVisibility(View.VISIBLE);
            }
            break;
            // Either layout closes the area overlay without changing any stored filter.
            case R.id.cityLayout1:
            case R.id.cityLayout2: {
		    	cityChooseLayout.setVisibility(View.GONE);
		    }
            break;
            case R.id.itemLayout1:
            // Either layout closes the class overlay and leaves the class filters as they were.
            case R.id.itemLayout2: {
		    	itemChooseLayout.setVisibility(View.GONE);
		    }
            break;
            default:
                break;
        }
    }
    
    //请求即将开售或零元专区列表
    private void reqForOnSaleList(final int isfree, String areaId, String tradingId, String item1Id, String item2Id) {
        // Builds a POST request for up to 999 commodities starting at row 0. Each optional filter
        // is added only when its id passes the isStringEmpty check, so with no filters chosen the
        // request carries just paging, mode, token and session fields.
        HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("api_name", "veltevio.item.getCouponList");
        map.put("appid", "YOUR_APP_ID");
        map.put("firstRow", "0");
        map.put("fetch_num", "999");
        if (!StringUtil.isStringEmpty(areaId))
            map.put("area_id", areaId);
        if (!StringUtil.isStringEmpty(tradingId))
            map.put("trading_area_id", tradingId);
        if (!StringUtil.isStringEmpty(item1Id))
            map.put("class_id", item1Id);
        if (!StringUtil.isStringEmpty(item2Id))
            map.put("sort_id", item2Id);
        map.put("is_free", isfree + ""); // 0:有偿 1:零元
        // getToken is called with the map as it stands at this point, so only the entries put
        // above feed the token. The entries put below, including PHPSESSID, are not part of its
        // input.
        map.put("token", HttpUtil.getToken(map));
        map.put("", "api");
        map.put("", "api");
        // The session id is read from ConfigApp, with an empty default when none is stored.
        map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

        HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
            @Override
            public String onResult(String result) {
                // Dismisses the progress dialog and passes the body on unchanged for
                // onHandlerPost.
                HttpUtil.disProgress();
                return result;
            }

            @Override
            public void onHandlerPost(String object) {
                try {
                    JSONObject response = new JSONObject(object);
                    LogUtil.e("response", response.toString());
                    String returnCode = response.optString("code");
                    String returnMessage = response.optString("error_msg");
                    // Code "0" rebuilds the list, "40011" is passed over without any message, and
                    // any other code shows the server's error_msg as a long toast.
                    if (returnCode.equals("0")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        // A fresh list is parsed first. A missing data array yields an empty list,
                        // which then empties the current mode's list below.
                        List<CommodityBean> commList = new ArrayList<CommodityBean>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o = jsonArray.optJSONObject(i);
                                CommodityBean cb = new CommodityBean();
                                cb.setName(o.optString("item_name"));
                                cb.setImg("" + o.optString(""));
                                cb.setId(o.optString("item_id"));
                                cb.setContent(o.optString("item_txt"));
                                // optDouble yields NaN when mall_price is absent or not numeric,
                                // and optString yields an empty string for any missing text field.
                                cb.setPrice(o.optDouble("mall_price"));
                                cb.setStoreId(o.optString("merchant_id"));
                                commList.add(cb);
                            }
                        }
                        // The list to replace is chosen by the indicator when the response
                        // arrives, not by the isfree value that was sent. The static list is
                        // cleared and refilled in place, and the matching adapter is set again so
                        // the list view redraws from it.
                        if (bottomOnSale.getVisibility() == View.VISIBLE) {
                        	f3onsaleList.clear();
                            f3onsaleList.addAll(commList);
                            listView.setAdapter(adapter2);
                        } else {
                        	f3freeList.clear();
                            f3freeList.addAll(commList);
                            listView.setAdapter(adapter3);
                        }
                        
                    } else if (returnCode.equals("40011")) {
                    } else {
                        Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and both lists keep their
                    // previous contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, Exception e) {
                HttpUtil.disProgress();
                if (e != null) {
                    e.printStackTrace();
                }
                // An empty message selects the netwrokerror string and any other message selects
                // othererror. The text of msg itself is never shown.
                if (msg.equals("")) {
                    HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
                } else {
                    HttpUtil.showToast(context, context.getString(R.string.othererror));
                }

            }
        });
    }
    
    //根据选择的city1请求city2数据，并更新界面
  	private void reqForArea2List(final int position) {
  		// Fetches the sublist for the first-level entry at position, sends that entry's id as
  		// area_id, and caches the rows in the entry's own list so the second list can show them.
  		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);

  		HashMap<String, String> map = new HashMap<String, String>();
  		map.put("api_name", "veltevio.city.getTradingAreaList");
  		map.put("appid", "YOUR_APP_ID");
  		map.put("area_id", MainLogic.getIns().getQvyu().getList().get(position).getId());
  		map.put("token", HttpUtil.getToken(map));
  		map.put("", "api");
  		map.put("", "api");
  		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

  		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
  			public String onResult(String result) {
  				HttpUtil.disProgress();
  				return result;
  			}

  			public void onHandlerPost(String object) {
  				try {
  					JSONObject response = new JSONObject(object);
  					LogUtil.e("response", response.toString());
  					String returnCode = response.optString("code");
  					if (returnCode.equals("0")) {
  						JSONArray jsonArray = response.optJSONArray("data");
  						List<AreaBean2> itemList = new ArrayList<AreaBean2>();
  						// A missing data array is read as an entry with no second level. The
  						// picker closes, and the entry is applied directly with an empty trading
  						// id, as if it were the final choice.
  						if (jsonArray != null) {
  							for (int i = 0; i < jsonArray.length(); i++) {
  								JSONObject o = jsonArray.optJSONObject(i);
  								AreaBean2 cb = new AreaBean2();
  								cb.setId(o.optString("trading_area_id"));
  								cb.setName(o.optString("trading_area_name"));
  								itemList.add(cb);
  							}
  						} else {
  						    cityChooseLayout.setVisibility(View.GONE);
  	                        MainLogic.getIns().setAreaId(MainLogic.getIns().getQvyu().getList()
  	                        		.get(MainLogic.getIns().getQvyu().getChoosePosition()).getId());
  	                        MainLogic.getIns().setTradingId("");
  	                        MainLogic.getIns().setAreaStr(MainLogic.getIns().getQvyu().getList()
  	                        		.get(MainLogic.getIns().getQvyu().getChoosePosition()).getName());
  	                        areaTv.setText(MainLogic.getIns().getQvyu().getList()
  	                        		.get(MainLogic.getIns().getQvyu().getChoosePosition()).getName());
  	                        reqForData();
  						}
  						// The sublist is replaced in place in both branches, so a repeat tap on
  						// the same entry refetches and overwrites the cached rows rather than
  						// appending to them.
  						MainLogic.getIns().getQvyu().getList().get(position).getList().clear();
  						MainLogic.getIns().getQvyu().getList().get(position).getList().addAll(itemList);
  						qvyu2ListAdapter.notifyDataSetChanged();
  					} else if (returnCode.equals("40011")) {
  						
  					} else {
  						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
  					}
  				} catch (JSONException e) {
  					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
  					e.printStackTrace();
  				}
  			}

  			@Override
  			public void onError(String msg, Exception e) {
  				// Dismisses the dialog and picks the network or generic error toast by whether msg
  				// is empty, as the list request does.
  				HttpUtil.disProgress();
  				if (e != null) {
  					e.printStackTrace();
  				}
  				if (msg.equals("")) {
  					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
  				} else {
  					HttpUtil.showToast(context, context.getString(R.string.othererror));
  				}
  			}
  		});
  	}

  	//根据选择的item1请求item2数据，并更新界面
  	private void reqForItem2List(final int position) {
  		// Runs the same flow as reqForArea2List for the class picker. The entry's id goes out as
  		// class_id, rows come back as sort_id and sort_name, and the entry's sublist is replaced
  		// before item2Adapter redraws. Unlike the area version, the error toast shows the server's
  		// error_msg, and a parse failure shows no toast.
  		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);

  		HashMap<String, String> map = new HashMap<String, String>();
  		map.put("api_name", "veltevio.category.getSortListByClassId");
  		map.put("appid", "YOUR_APP_ID");
  		map.put("class_id", MainLogic.getIns().getFenlei().getList().get(position).getId());
  		map.put("token", HttpUtil.getToken(map));
  		map.put("", "api");
  		map.put("", "api");
  		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

  		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
  			public String onResult(String result) {
  				HttpUtil.disProgress();
  				return result;
  			}

  			public void onHandlerPost(String object) {
  				try {
  					JSONObject response = new JSONObject(object);
  					LogUtil.e("response", response.toString());
  					String returnCode = response.optString("code");
  					String returnMessage = response.optString("error_msg");
  					if (returnCode.equals("0")) {
  						JSONArray jsonArray = response.optJSONArray("data");
  						List<Item2Bean> itemList = new ArrayList<Item2Bean>();
  						// With no data array, the class entry is applied on its own with an empty
  						// sort id, and the list reloads.
  						if (jsonArray != null) {
  							for (int i = 0; i < jsonArray.length(); i++) {
  								JSONObject o = jsonArray.optJSONObject(i);
  								Item2Bean cb = new Item2Bean();
  								cb.setId(o.optString("sort_id"));
  								cb.setName(o.optString("sort_name"));
  								itemList.add(cb);
  							}
  						} else {
  						    itemChooseLayout.setVisibility(View.GONE);
                            MainLogic.getIns().setItem1Id(MainLogic.getIns().getFenlei().getList()
                            		.get(MainLogic.getIns().getFenlei().getChoosePosition()).getId());
                            MainLogic.getIns().setItem2Id("");
                            MainLogic.getIns().setItemStr(MainLogic.getIns().getFenlei().getList()
                            		.get(MainLogic.getIns().getFenlei().getChoosePosition()).getName());
                            itemTv.setText(MainLogic.getIns().getFenlei().getList()
                            		.get(MainLogic.getIns().getFenlei().getChoosePosition()).getName());
                            reqForData();
  						}
  						MainLogic.getIns().getFenlei().getList().get(position).getList().clear();
  						MainLogic.getIns().getFenlei().getList().get(position).getList().addAll(itemList);
  						item2Adapter.notifyDataSetChanged();
  					} else if (returnCode.equals("40011")) {
  					} else {
  						Toast.makeText(context, returnMessage,Toast.LENGTH_LONG).show();
  					}
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}
  			}

  			@Override
  			public void onError(String msg, Exception e) {
  				// Dismisses the dialog and chooses between the network and generic error strings
  				// by whether msg is empty.
  				HttpUtil.disProgress();
  				if (e != null) {
  					e.printStackTrace();
  				}
  				if (msg.equals("")) {
  					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
  				} else {
  					HttpUtil.showToast(context, context.getString(R.string.othererror));
  				}
  			}
  		});
  	}
        
    /**
     * Acts only on a RELOGIN result for the request code used when a row opens the store screen.
     * MainLogic state and shared preferences are cleared before the login screen starts, and the
     * host activity is finished so back navigation does not return to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE.REQUEST && resultCode == Constant.RESULT_CODE.RELOGIN) {
        	MainLogic.clear();
        	ConfigApp.clearSharePreferences();
        	intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
