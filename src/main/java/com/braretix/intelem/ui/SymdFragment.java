/*
 * Shows selling-point entries ten at a time in a pull-to-refresh list, and opens a detail screen
 * for a tapped entry. onCreate requests page 1, and each pull at the bottom requests the next page
 * through loadata. The request sends the user id, the login cookie and the stored city and county
 * properties. Its callbacks append parsed entries to the shared list and end the refresh. Failed
 * or unparsable pages lower page again so that the next pull repeats them. finddata builds the
 * same kind of entries from a locally stored JSON file into a new list.
 */
package com.braretix.intelem.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braretix.intelem.ApplicationContext;
import com.braretix.intelem.MyHttpClient;
import com.braretix.intelem.R;
import com.braretix.intelem.activity.CkmdActivity;
import com.braretix.intelem.adapter.SellingPointAdapter;
import com.braretix.intelem.bean.SellingPoint;
import com.braretix.intelem.bean.User;
import com.braretix.intelem.util.FileUtils;
import com.braretix.intelem.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SymdFragment extends Fragment {
    /**
     * Shared by the adapter, the click listener and the HTTP callbacks. Each page is appended to
     * it, and it is never cleared.
     */
    LinkedList<SellingPoint> list = new LinkedList<SellingPoint>();
    private PullToRefreshListView mExpandList;
    private ListView listview;
    private SellingPointAdapter mAdapter;
    ApplicationContext app;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationContext) this.getActivity().getApplication();
        context = getActivity();
        // The list starts empty, so page 1 is always requested on creation. loadata returns this
        // same list object.
        if (list == null || list.size() <= 0) {
            list = loadata(1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with the container and false gives the layout its parent's layout parameters
        // without attaching it. The fragment manager attaches the view itself.
        View v = inflater.inflate(R.layout.activity_fxzjf, container, false);
        mExpandList = (PullToRefreshListView) v.findViewById(R.id.expand_list);
        // Only a pull at the bottom starts a load, so each refresh fetches the next page.
        mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAdapter = new SellingPointAdapter(getActivity(), list);
        mAdapter.notifyDataSetChanged();
        mExpandList.setAdapter(mAdapter);
        mExpandList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is declared further down the class. It is raised here and lowered again by
                // the callbacks if the load fails.
                page++;
                loadata(page);
                // This runs before the response arrives. The success callback notifies again after
                // appending.
                mAdapter.notifyDataSetChanged();
            }
        });
        mExpandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int point,
                    long id) {
                // A negative id marks a row with no entry behind it, so the tap is ignored.
                if (id < 0) {
                    return;
                }
                else{
                    // The adapter's item id is used directly as the index into list, unlike the
                    // row position.
                    int realPosition = (int) id;
                    Bundle b = new Bundle();
                    String UserID = app.getUid();
                    try {
                        SellingPoint sp = list.get(realPosition);
                        b.putString("UserID", UserID);
                        b.putString("MaiDianID", sp.getId());
                        b.putString("MaiDianContent", sp.getContent());
                        b.putInt("point", realPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CkmdActivity.class);
                    intent.putExtras(b);
                    // The whole list is sent along with the tapped index in point. LinkedList is
                    // Serializable, so its entries must be serializable too.
                    intent.putExtra("list", list);
                    startActivity(intent);
                    return;
                }
               
            }
        });
        return v;
    }

    /**
     * The last page requested. The refresh listener raises it, and the failure paths lower it.
     */
    private int page = 1;
    boolean firstload = true;
    boolean hasmore = true;

    /** Reads the selling points cached in getMaidianList.json. */
    private LinkedList<SellingPoint> finddata() {
        LinkedList<SellingPoint> newlist = new LinkedList<SellingPoint>();
        // If the file read returns an empty string, the method returns this empty list.
        newlist.clear();
        String json = FileUtils.read(context, "getMaidianList.json");
        if (json.equals("")) {
            return newlist;
        }
        else{
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.getJSONArray("getmaidianlist");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = (JSONObject) array.get(i);

                    String id = temp.getString("MaiDianID");
                    String content = temp.getString("MaiDianContent");
                    String zan = temp.getString("ZanQTY");
                    String datime = temp.getString("CreateDate");
                    // The last eight characters of CreateDate are dropped. A 19-character value
                    // keeps its first 11.
                    String time = datime.substring(0, datime.length() - 8);
                    String realname = temp.getString("RealName");
                    String typename = temp.getString("ProductTypeName");
                    String brandname = temp.getString("ProductBrandsName");
                    String ProductName = temp.getString("ProductName");
                    // Entries built from the file get the title "0", while entries from the
                    // network get an empty title.
                    String title ="0";
                    SellingPoint p = new SellingPoint();
                    p.setId(id);
                    p.setTitle(title);
                    p.setContent(content);
                    // ZanQTY must be a decimal integer. Otherwise parseInt throws, and the catch
                    // below returns only the entries parsed so far.
                    p.setGood(Integer.parseInt(zan));
                    p.setTime(time);
                    p.setUsername(realname);
                    p.setType(typename);
                    p.setBrand(brandname);
                    p.setModel(ProductName);
                    newlist.add(p);
                }
                return newlist;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newlist;
        }

    }

    /**
     * Starts an asynchronous request for one page and returns the shared list right away. The rows
     * are appended later by the handler.
     */
    public LinkedList<SellingPoint> loadata(final int page) {
        String requestURL = "https://mobile.appserver.example/IntelBCET/Maidian/getMaidianList.aspx";
        RequestParams params = new RequestParams();
        String UserID = app.getUid();
        User user = app.getLoginInfo();
        // The logged-in user's cookie is sent as the CaptchaNo parameter. getLoginInfo must return
        // a user, or this line throws.
        String CaptchaNo = user.getCookie();
        params.put("UserID", UserID);
        params.put("CaptchaNo", CaptchaNo);
        params.put("MaidianType", "1");
        params.put("TypeID", "");
        params.put("BrandsID", "");
        params.put("ProductID", "");
        params.put("CurrentPage", page + "");
        params.put("LineQTY", "10");
        // City and county come from stored application properties, so the results depend on the
        // location the user saved.
        params.put("BaiduCityID", app.getProperty("user.cityid"));
        params.put("CountyName", app.getProperty("user.countyname"));
        MyHttpClient.get(requestURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // The loading toast appears only for the first page.
                if (page == 1) {
                    Utils.showToast(context, "加载中^_^ 请稍后");

                }
            }

            @Override
            public void onSuccess(String content) {
                try {
                	JSONObject jsonObject = new JSONObject(content);
                	
                    JSONArray array = jsonObject.getJSONArray("getmaidianlist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = (JSONObject) array.get(i);
                        String datime = temp.getString("CreateDate");
                        // The date is cut the same way as in finddata, dropping its last eight
                        // characters.
                        String time = datime.substring(0, datime.length() - 8);
                        String ProductTypeName = temp
                                .getString("ProductTypeName");
                        String ProductBrandsName = temp
                                .getString("ProductBrandsName");
                        String ProductName = temp.getString("ProductName");
                        String title ="";
                        SellingPoint sellingPoint = new SellingPoint();
                        sellingPoint
                                .setId(temp.getString("MaiDianID"));
                        sellingPoint.setTitle(title);
                        sellingPoint.setContent(temp
                                .getString("MaiDianContent"));
                        sellingPoint.setGood(Integer
                                .parseInt(temp.getString("ZanQTY")));
                        sellingPoint.setTime(time);
                        sellingPoint.setUsername(temp.getString("RealName"));
                        sellingPoint.setType(ProductTypeName);
                        sellingPoint.setBrand(ProductBrandsName);
                        sellingPoint.setModel(ProductName);
                        list.add(sellingPoint);
                    }
                    // For pages after the first, a toast reports how many entries the response
                    // held.
                    if (page > 1) {
                        Utils.showToast(context,
                                "加载完成,成功更新" + array.length() + "条卖点");
                    }
                    // The first request starts in onCreate, before onCreateView creates the
                    // adapter, so the adapter may still be null here.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mExpandList.onRefreshComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.showToast(context, "刷新完毕,没有更多卖点");
                    SymdFragment.this.page--;
                    mExpandList.onRefreshComplete();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A connection failure shows a dialog, undoes the page increment and stops the
                // refresh animation.
                Utils.showResultDialog(context, "服务器连接异常-_-!!", "error");
                SymdFragment.this.page--;
                mExpandList.onRefreshComplete();
            }

        });
        // This returns before the response arrives, so the caller sees only the entries loaded
        // earlier.
        return list;
    }
}
