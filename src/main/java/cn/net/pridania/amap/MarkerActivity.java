/*
 * Shows internet-cafe (bar) locations on an AMap 2D map in one of two modes chosen by
 * AmapGet.s_action. In "showAmap" it follows the device location and shows only bars within 1 km;
 * in "showAmapAddress" it loads one area's bars, draws the area boundary and centres on a
 * requested bar or address. Bar lists arrive as JSON from a Volley POST and are parsed into
 * barInoList. addBarMaker turns them into markers, and showBarMaker shows or hides those markers
 * by distance and the IsRegType filter. The two background threads post message codes to m_hanlder
 * instead of touching the map. Tapping a marker's info window fills a detail panel, whose buttons
 * report the bar through AmapGet.CallBack or pass its coordinates to an external navigation app.
 */
package cn.net.pridania.amap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.net.pridania.amap.util.AMapUtil;
import cn.net.pridania.amap.util.Barinfo;
import cn.net.pridania.amap.util.Constants;
import cn.net.pridania.amap.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.route110.server.wwws.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugin.http.request.StringRequest;

/**
 * 用amap 2D地图展示网吧位置
 */
public class MarkerActivity extends Activity implements
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
        AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter,
        LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, DistrictSearch.OnDistrictSearchListener, AMap.OnCameraChangeListener {

    private AMap aMap;
    private MapView mapView;
    private Marker marker2;// 有变化的marker
    private Marker markerClick=null;// 点击的marker
    private TextView markerText;
    private Button markerButton;
    /**
     * Last device fix from onLocationChanged. It stays (0,0) until the first fix, and it is the
     * point the polling thread and the 1000 m checks in addBarMaker and showBarMaker measure from.
     */
    private LatLng latlng = new LatLng(0,0);
    /**
     * Fix recorded by the last addBarMaker pass. In showAmap mode a pass runs only when latlng
     * differs from it, so an unchanged position turns the 10-second polling into a no-op.
     */
    private LatLng oldLatlng = new LatLng(0,0);
    private RadioGroup radioOption;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * 0 while the activity lives. onDestroy sets it to 1, and the polling thread leaves its loop
     * at the next check after its 10-second sleep.
     */
    private int IsThreadEnded=0;
    private MarkerActivity self;
    /**
     * Set to 1 once addBarMaker has zoomed to the requested bar, so a district result arriving
     * later does not move the camera back to the district centre.
     */
    private int intHasMove=0;
    private Button custom_reg_btn;
    private RequestQueue queue =null;
    /**
     * cityCode holds the four-character prefix last requested. Its initial empty value differs
     * from any real prefix, so the first good fix in showAmap mode always sends a request.
     */
    private String cityName="",cityCode="";
    private String barJson="";
    private LatLonPoint latpoint = new LatLonPoint(0,0);
    private GeocodeSearch geocoderSearch;
    /**
     * Registration filter: 1 shows registered bars, -1 unregistered ones and 0 all of them. It
     * starts from AmapGet.s_IsRegType and is changed by the radio group.
     */
    private int IsRegType=1;
    /**
     * Time of the last camera move or marker tap. Location updates recentre the map only when 30 s
     * have passed since then, or while it is still 0.
     */
    private long moveCurrentTime=0;// 当前移动执行时间
    private LinearLayout container;// 布局
    private LinearLayout ll_pop_window;// 布局
    private ImageView iv_gaode;// 导航按钮（高德）
    private ImageView iv_baidu;// 导航按钮（百度）
    private Button bt_gaode;// 导航按钮（高德）
    private Button bt_baidu;// 导航按钮（百度）
    private PopupWindow pop_window;// 弹出导航窗口
    /**
     * Bar whose detail panel was last filled. It is read by the callback and navigation buttons in
     * onClick, and it is null until showWbInfo receives a bar.
     */
    private Barinfo clickBarinfo=null;
    /**
     * Bars from the latest getCityBar response. The list is rebuilt on each response and read both
     * on the main thread and by the polling thread.
     */
    private List<Barinfo> barInoList;// 所有的点的列表
    private List<Marker> markerList;// 所有的点的列表
    /**
     * π·3000/180, used only by gcj02_To_Bd09.
     */
    public static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    /**
     * Runs map work on the main thread for code running elsewhere. 0 adds markers, 1 opens the
     * info window of the marker in msg.obj and centres on it, 2 adds the polyline in msg.obj, and
     * 3 refreshes marker visibility. Other codes are ignored.
     */
    public Handler m_hanlder = new Handler() {//创建消息处理器对象
        public void handleMessage(Message msg) {//处理消息方法
            switch (msg.what) {
                case 0:
                    addBarMaker();
                    break;
                case 1:
                    Marker marker=(Marker) msg.obj;
                    marker.showInfoWindow();
                    aMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    break;
                case 2:
                    aMap.addPolyline((PolylineOptions) msg.obj);
                    break;
                case 3:
                    showBarMaker();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mapView must receive onCreate with the saved state before init calls getMap. The queue
        // and both lists are created before init because init starts the polling thread that reads
        // barInoList, and later requests go through the queue.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marker_activity);
        container = findViewById(R.id.container);// 布局
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        self=this;
        queue = Volley.newRequestQueue(getApplicationContext());
        barInoList = new ArrayList<>();
        markerList = new ArrayList<>();
        init();
        this.IsThreadEnded=0;
    }



    /**
     * 初始化amap
     */
    private void init() {
        // The navigation popup is built once here. Its four views share onClick, and the
        // ll_address click later decides which view of each icon/button pair is shown.
        View contentView = View.inflate(this, R.layout.pop_window, null);// 布局
        pop_window = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);// 弹出窗体
        iv_gaode= contentView.findViewById(R.id.iv_gaode);
        bt_gaode= contentView.findViewById(R.id.bt_gaode);
        iv_baidu= contentView.findViewById(R.id.iv_baidu);
        bt_baidu= contentView.findViewById(R.id.bt_baidu);
        iv_baidu.setOnClickListener(this);
        bt_baidu.setOnClickListener(this);
        iv_gaode.setOnClickListener(this);
        bt_gaode.setOnClickListener(this);
        // The filter options and the listener text start hidden. custom_reg_btn toggles the
        // options, and the bar panel appears only through showWbInfo.
        findViewById(R.id.custorm).setVisibility(View.GONE);
        findViewById(R.id.custom_reg_options).setVisibility(View.GONE);
        markerText = findViewById(R.id.mark_listenter_text);
        markerText.setVisibility(View.GONE);
        radioOption = findViewById(R.id.custom_info_window_options);
        markerButton = findViewById(R.id.marker_button);
        markerButton.setOnClickListener(this);
        findViewById(R.id.forPhotoClick).setOnClickListener(this);
        findViewById(R.id.forJiePing).setOnClickListener(this);
        findViewById(R.id.forHeaderPhoto).setOnClickListener(this);
        findViewById(R.id.textClose).setOnClickListener(this);
        findViewById(R.id.showWbInfo).setVisibility(View.GONE);
        // In address mode the per-bar action buttons are hidden.
        if(AmapGet.s_action.equals("showAmapAddress")){
            findViewById(R.id.forMethodButtonList).setVisibility(View.GONE);
        }

        findViewById(R.id.ll_address).setOnClickListener(this);
        custom_reg_btn = findViewById(R.id.custom_reg_btn);
        custom_reg_btn.setOnClickListener(this);
        // The checked radio and the button label mirror the starting filter. Any value other than
        // 1 or -1 falls through to "all".
        IsRegType = AmapGet.s_IsRegType;
        if(IsRegType==1){
            ((RadioButton) findViewById(R.id.default_reg_yes)).setChecked(true);
            custom_reg_btn.setText("已安装");
        }else if(IsRegType==-1){
            ((RadioButton) findViewById(R.id.default_reg_no)).setChecked(true);
            custom_reg_btn.setText("未安装");
        }else {
            ((RadioButton)findViewById(R.id.default_reg_all)).setChecked(true);
            custom_reg_btn.setText("全部");
        }
        RadioGroup custom_reg_options = findViewById(R.id.custom_reg_options);
        custom_reg_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice sets the label and IsRegType before showIfRegBar runs, so the
                // refresh reads the new filter. An unknown id changes neither and still triggers a
                // refresh.
                if (checkedId == R.id.default_reg_yes) {
                    custom_reg_btn.setText("已安装");
                    IsRegType=1;
                }else if (checkedId == R.id.default_reg_no) {
                    custom_reg_btn.setText("未安装");
                    IsRegType=-1;
                }else if (checkedId == R.id.default_reg_all) {
                    custom_reg_btn.setText("全部");
                    IsRegType=0;
                }
                showIfRegBar();
               }
        });



        Button clearMap = findViewById(R.id.clearMap);
        clearMap.setOnClickListener(this);
        Button resetMap = findViewById(R.id.resetMap);
        resetMap.setOnClickListener(this);
        // aMap is fetched and its listeners wired only when it is still null.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        // One geocoder serves both lookup directions. Its answers come back asynchronously through
        // onGeocodeSearched and onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);// 用于地址转换成坐标
        geocoderSearch.setOnGeocodeSearchListener(this);

        // Polling thread: every 10 s while the activity lives, it asks the main thread to run
        // addBarMaker, provided bars are loaded and the mode is showAmap. The counter i wraps to 0
        // once it passes 10000. Any exception, such as an interrupt during the sleep, ends the
        // loop without a message.
        Thread thread=new Thread(){
            public void run(){
                try {
                    int i=0;
                    while(self.IsThreadEnded==0) {
                        i++;
                        if(i%30==1 && latlng.latitude!=0 && latlng.longitude!=0){
                        }
                        if(i>10000){
                            i=0;
                        }
                        Thread.sleep(10*1000);
                        // The end flag is checked again after the sleep because onDestroy may have
                        // run during it.
                        if(barInoList.size()>0 && AmapGet.s_action.equals("showAmap") && self.IsThreadEnded==0) {
                            self.m_hanlder.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
    }

    /**
     * 解析JSON回调
     */
    private void ParseJsonCallback(String _barJson){
        try {
            // Responses whose "info" is not getCityBar are ignored. For getCityBar the raw text is
            // kept in barJson and the list is rebuilt from "data". showBarMaker then reapplies
            // visibility to markers already on the map, and message 0 queues an addBarMaker pass
            // for the new list.
            JSONObject obj =new JSONObject(_barJson);
            String method=obj.getString("info");
            if(method.equals("getCityBar")) {
                self.barJson = _barJson;
                JSONArray data = obj.getJSONArray("data");
                barInoList.clear();
                for(int i=0;i<data.length();i++){
                    // Every field is read as a string and converted. A missing key raises
                    // JSONException, and a number left empty or null NumberFormatException; both
                    // are caught below and leave the list as far as it was filled.
                    Barinfo barinfo=new Barinfo(data.getJSONObject(i).getString("Name"),
                            Double.valueOf(data.getJSONObject(i).getString("x")),Double.valueOf(data.getJSONObject(i).getString("y")),
                            Integer.parseInt(data.getJSONObject(i).getString("ycount")),
                            Integer.parseInt(data.getJSONObject(i).getString("dcount")),
                            Integer.parseInt(data.getJSONObject(i).getString("IsRegist")),
                            data.getJSONObject(i).getString("Address"),
                            data.getJSONObject(i).getString("FaRenName"),
                            data.getJSONObject(i).getString("License")
                    );
                    // The remaining fields are set one by one. x is the longitude and y the
                    // latitude, since addBarMaker builds LatLng(y, x).
                    barinfo.Barcode=data.getJSONObject(i).getString("Barcode");
                    barinfo.Onlines=Integer.parseInt(data.getJSONObject(i).getString("Onlines"));
                    barinfo.Clients=Integer.parseInt(data.getJSONObject(i).getString("Clients"));
                    barinfo.Checks=Integer.parseInt(data.getJSONObject(i).getString("Checks"));
                    barinfo.RegisterCount=Integer.parseInt(data.getJSONObject(i).getString("RegisterCount"));
                    barinfo.SumOnlines=Integer.parseInt(data.getJSONObject(i).getString("SumOnlines"));
                    barinfo.CameraState=Integer.parseInt(data.getJSONObject(i).getString("CameraState"));
                    barinfo.OnlineState=Integer.parseInt(data.getJSONObject(i).getString("isOnline"));
                    barInoList.add(barinfo);
                }
                showBarMaker();
                self.m_hanlder.sendEmptyMessage(0);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * 按注册状态刷新网吧标记
     */
    private void showIfRegBar(){
        // In address mode the markers are rebuilt. clear removes every marker and overlay, and
        // s_address is emptied so the rebuild does not re-zoom to or reopen the requested bar.
        // addBarMaker then applies the new filter. In showAmap mode the markers stay and only
        // their visibility changes.
        if(AmapGet.s_action.equals("showAmapAddress")) {
            aMap.clear();
            AmapGet.s_address="";
            addBarMaker();
            findViewById(R.id.custom_reg_options).setVisibility(View.GONE);
        }else{
            showBarMaker();
        }
    }

    /**
     * 给网吧添加标记
     */
    private void addBarMaker(){
        // In showAmap mode a pass runs only after the fix has moved since the previous pass; the
        // other mode always runs. The fix is recorded first, so the next poll with the same
        // position does nothing.
        if(aMap!=null && (latlng.longitude!=oldLatlng.longitude || latlng.latitude!=oldLatlng.latitude||!AmapGet.s_action.equals("showAmap"))) {
            oldLatlng = new LatLng(latlng.latitude,latlng.longitude);
            for (int i = 0; i < barInoList.size(); i++) {
                Barinfo barinfo = barInoList.get(i);
                LatLng _lng = new LatLng(barinfo.y, barinfo.x);
                // 显示指定距离内的点
                if (AmapGet.s_action.equals("showAmap")) {
                    // showAmap adds each bar only once, with status 1 marking it as added. Bars
                    // farther than 1000 m wait for a later pass: one 800 m away is added now, and
                    // one 1200 m away is skipped until a fix comes within 1000 m of it. Address
                    // mode checks neither status nor distance.
                    if (barinfo.status == 1 || AMapUtils.calculateLineDistance(latlng, _lng) > 1000) {// 不显示超过1公里的点
                        continue;
                    }
                    barinfo.status = 1;
                }
                // Each marker is anchored at its centre and draggable. The drag callbacks only
                // write into markerText.
                MarkerOptions op = new MarkerOptions().anchor(0.5f, 0.5f).position(_lng).title(barinfo.name).draggable(true);
                // The first matching rule picks the icon: bars with ycount > 0 are red, then
                // dcount > 0 are yellow, then unregistered bars are cyan. All others keep the
                // default marker.
                if(barinfo.ycount>0){
                    op.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }else if(barinfo.dcount>0){
                    op.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                }else if(barinfo.IsRegist==0){
                    op.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));
                }
                Marker marker = aMap.addMarker(op);
                boolean IsShow = false;
                // The requested bar becomes markerClick. In address mode that is the bar whose
                // name equals s_address; the camera then zooms to it at level 11 and intHasMove is
                // set. In showAmap mode it is the bar whose non-empty Barcode equals s_barcode,
                // and its detail panel opens.
                if (AmapGet.s_action.equals("showAmapAddress")) {
                    if(AmapGet.s_address.equals(barinfo.name)) {
                        markerClick = marker;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(barinfo.y, barinfo.x), 11));// 当前地图放到标签的位置
                        self.intHasMove=1;
                        IsShow=true;
                    }
                }else if (AmapGet.s_action.equals("showAmap")) {
                    if (AmapGet.s_barcode.equals(barinfo.Barcode) && !barinfo.Barcode.equals("")) {
                        markerClick = marker;
                        showWbInfo(barinfo);
                        IsShow=true;
                    }
                }
                if(IsShow) {
                    // The info window opens 500 ms later on the main thread. It uses markerClick
                    // as it is at that moment, which a later match or a tap may already have
                    // replaced.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (self.markerClick != null) {
                                self.markerClick.showInfoWindow();
                            }
                        }
                    }, 500);
                }
                // The Barinfo is attached so that clicks, info windows and visibility checks can
                // read it back from the marker.
                marker.setObject(barinfo);
                // showAmap markers start hidden and showBarMaker decides which ones appear.
                // Address mode applies the filter here, and a filter of 0 leaves every marker
                // visible.
                if (AmapGet.s_action.equals("showAmap")) {
                    marker.setVisible(false);
                } else if (AmapGet.s_action.equals("showAmapAddress")) {
                    if(IsRegType==1) {// 显示已注册的
                        marker.setVisible(barinfo.IsRegist == 1);
                    }
                    else if(IsRegType==-1) {// 显示未注册的
                        marker.setVisible(barinfo.IsRegist == 0);
                    }
                }
            }
            if(AmapGet.s_action.equals("showAmap")) {
                showBarMaker();
            }
        }

    }


    /**
     * 显示点
     */
    private void showBarMaker(){
        if (aMap != null) {
            // Only markers in the current screen view are checked; off-screen markers keep their
            // visibility. Markers within 1000 m of the fix follow the filter, markers without a
            // Barinfo stay visible under any filter, and all other markers are hidden. For
            // example, with IsRegType -1 a registered bar 500 m away is hidden, an unregistered
            // one is shown, and any bar 1500 m away is hidden.
            List<Marker> markers = aMap.getMapScreenMarkers();
            if(markers!=null && markers.size()!=0) {
                for (Marker marker : markers) {
                    if (AMapUtils.calculateLineDistance(latlng, marker.getPosition()) < 1000) {
                        Barinfo barinfo = (Barinfo) marker.getObject();
                        if(IsRegType==1) {// 显示已注册的
                            if(barinfo!=null ) {
                                marker.setVisible(barinfo.IsRegist == 1);
                            }else {
                                marker.setVisible(true);
                            }
                        }
                        else if(IsRegType==-1) {// 显示未注册的
                            if (barinfo != null) {
                                marker.setVisible(barinfo.IsRegist == 0);
                            }else {
                                marker.setVisible(true);
                            }
                        }else{// 全部
                            marker.setVisible(true);
                        }
                    } else {
                        marker.setVisible(false);
                    }
                }
            }
        }
    }


    /**
     * 提交Post
     *
     */
    private void sendPost(Map<String, String> options){
        try {
            String url = "https://backend.example/adminapp.php";
            // Every request carries AmapGet.token. Volley calls both listeners on the main thread,
            // so ParseJsonCallback can work on the map directly.
            options.put("token",AmapGet.token);
            Response.Listener<String> onSuccess = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ParseJsonCallback(response);
                }
            };
            Response.ErrorListener onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A timeout is recognised by the error's string form, because a TimeoutError
                    // without a message prints as its class name only. Every other error is shown
                    // as its string form.
                    if("com.android.volley.TimeoutError".equals(""+error)){
                        ToastUtil.show(self,"网络链接超时，请稍后重试！");
                    }else{
                        ToastUtil.show(self,""+error);
                    }
                }
            };
            StringRequest request = new StringRequest(getApplicationContext(), Request.Method.POST, url, options, onSuccess, onError);
            queue.add(request);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置地图监听器及定位
     */
    private void setUpMap() {
        // The activity handles every map event itself. The location button is offered only in
        // showAmap, but the location layer is enabled in both modes; activate starts the location
        // client only in showAmap.
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        aMap.setOnCameraChangeListener(this);
        addMarkersToMap();
        addLocationMarker();
        aMap.setLocationSource(this);// 设置定位监听
        if(AmapGet.s_action.equals("showAmap")) {
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        }else{
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        }
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

    }

    /**
     * 添加地图上定位
     */
    private void addLocationMarker(){
        // Styles the location dot with a custom icon, a black outline and a translucent blue
        // accuracy circle.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        MarkerOptions  markerOption = new MarkerOptions();
        markerOption.position(Constants.XIAN);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.d_za));
    }




    /**
     * 此方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Enabling the location layer again lets the map call activate after deactivate in onPause
        // has destroyed the location client.
        mapView.onResume();
        if(aMap!=null){
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while the activity is not in the foreground.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Ends the polling thread's loop.
        self.IsThreadEnded=1;
    }

    private void addMarkersToMap() {
    }

    /**
     * 绘制系统默认的1种marker背景图片
     */
    public void drawMarkers() {
        // Adds a draggable azure marker at the current fix and opens its info window at once.
        Marker marker = aMap.addMarker(new MarkerOptions()
                .position(latlng)
                .title("好好学习")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .draggable(true));
        marker.showInfoWindow();

    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // A tap closes any open detail panel. The panel reopens through an info-window click or a
        // showAmap match in addBarMaker.
        if(findViewById(R.id.showWbInfo).getVisibility()==View.VISIBLE){
            findViewById(R.id.showWbInfo).setVisibility(View.GONE);
        }
        if (marker.equals(marker2)) {
            if (aMap != null) {
                jumpPoint(marker);
            }
        }
        this.markerText.setText("你点击的是" + marker.getTitle());
        // Recording the tap time keeps location updates from recentring the map for 30 s.
        // Returning false keeps the map's default click handling.
        moveCurrentTime=System.currentTimeMillis();
        markerClick=marker;
        return false;
    }

    public void jumpPoint(final Marker marker) {
        Handler handler = new Handler();
        // Drops the marker onto Constants.XIAN from a point 100 px above it on screen, over 1500
        // ms with a bounce. Each frame, 16 ms apart, places the marker between the two points by
        // the interpolated fraction t, and the frames stop once t reaches 1. At elapsed 0, t is 0
        // and the marker sits at the raised point.
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        Point startPoint = proj.toScreenLocation(Constants.XIAN);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;
        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * Constants.XIAN.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * Constants.XIAN.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                aMap.invalidate();// 刷新地图
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });

    }

    // 监听拖动marker时事件回调
    @Override
    public void onMarkerDrag(Marker marker) {
        // Writes the marker's live position into markerText, latitude first.
        String curDes = marker.getTitle() + "拖动时当前位置:(lat,lng)\n" + "("
                + marker.getPosition().latitude + ","
                + marker.getPosition().longitude + ")";
        markerText.setText(curDes);
    }

    // 监听拖动marker结束事件回调
    @Override
    public void onMarkerDragEnd(Marker marker) {
        markerText.setText(marker.getTitle() + "停止拖动");
    }

    // 监听拖动marker开始事件回调
    @Override
    public void onMarkerDragStart(Marker marker) {
        markerText.setText(marker.getTitle() + "开始拖动");
    }

    // 设置amap加载成功事件监听器回调

    @Override
    public void onMapLoaded() {
        // In address mode with an area code, the boundary search and the bar request start
        // together. Both answer asynchronously, through onDistrictSearched and the listener in
        // sendPost.
        if(AmapGet.s_action.equals("showAmapAddress")) {
            if (!AmapGet.s_areacode.equals("")) {
                DistrictSearch search = new DistrictSearch(getApplicationContext());
                DistrictSearchQuery query = new DistrictSearchQuery(AmapGet.s_areacode, "country", 0);
                query.setShowBoundary(true);
                search.setQuery(query);
                search.setOnDistrictSearchListener(this);
                search.searchDistrictAnsy();
                Map<String, String> options = new HashMap<String, String>();
                options.put("method", "Customer/getCityBar");
                options.put("code", AmapGet.s_areacode);
                options.put("name", "武汉");
                self.sendPost(options);
            }
            // When s_x and s_y are both 0, the address text (if any) is geocoded. Otherwise the
            // point is stored in latpoint, with s_y as latitude and s_x as longitude, and
            // reverse-geocoded; onRegeocodeSearched then centres on it.
            if(AmapGet.s_x==0 && AmapGet.s_y==0) {
                if (!AmapGet.s_address.equals("")) {
                    getLatlon(AmapGet.s_address);
                }
            }else{
                latpoint = new LatLonPoint(AmapGet.s_y, AmapGet.s_x);
                getAddress(latpoint);
            }
        }else{
            // showAmap only sets the zoom here; centring comes from location updates.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));// 当前地图放到标签的位置
        }
    }

    /**
     * 监听自定义infowindow窗口的infocontents事件回调
     */
    @Override
    public View getInfoContents(Marker marker) {
        // Returning null leaves the map's default content. Custom contents are built only while
        // that radio option is checked.
        if (radioOption.getCheckedRadioButtonId() != R.id.custom_info_contents) {
            return null;
        }
        View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * 监听自定义infowindow窗口的infowindow事件回调
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // The same rule applies to the whole window. The title comes from the attached Barinfo's
        // name, and a null name is shown as empty text.
        if (radioOption.getCheckedRadioButtonId() != R.id.custom_info_window) {
            return null;
        }
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);

        String title = ((Barinfo)marker.getObject()).name;
        TextView barName = infoWindow.findViewById(R.id.netbar_name);
        if(title==null){
            title="";
        }
        barName.setText(title);
        return infoWindow;
    }

    /**
     * 监听点击infowindow窗口事件回调
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the info window opens the bar's detail panel.
        Barinfo barinfo = (Barinfo)marker.getObject();
        showWbInfo(barinfo);
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
        // The badge follows the checked option. The title is drawn red at size 15 and the snippet
        // green at size 20, and a missing title or snippet empties its view.
        if (radioOption.getCheckedRadioButtonId() == R.id.custom_info_contents) {
            ((ImageView) view.findViewById(R.id.badge)).setImageResource(R.drawable.badge_sa);
        } else if (radioOption.getCheckedRadioButtonId() == R.id.custom_info_window) {
            ((ImageView) view.findViewById(R.id.badge)).setImageResource(R.drawable.badge_wa);
        }
        String title = marker.getTitle();
        TextView titleUi = view.findViewById(R.id.title);
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = view.findViewById(R.id.snippet);
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,snippetText.length(), 0);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    /**
     * 将通过地址获取经纬坐标
     */
    public void getLatlon(String name){
        GeocodeQuery query = new GeocodeQuery(name, "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        // The answer arrives in onGeocodeSearched through the listener set in init.
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * 将坐标获取通过地址
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

    }



    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first match is used, and the camera animates to it at zoom 11. An empty result
        // or an error code is reported in a toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 11));
            } else {
                ToastUtil.show(self, "no result");
            }
        } else {
            ToastUtil.showerror(self, rCode);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The reverse lookup acts only as a gate. When it succeeds with a formatted address, the
        // camera animates to the stored latpoint at zoom 11, not to anything in the result. Any
        // failure leaves the camera as it was, with no message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng( latpoint), 11));
            }
        }
    }

    @Override
    public void onDistrictSearched(DistrictResult districtResult) {
        // Only the first returned district is used.
        if (districtResult != null && districtResult.getDistrict() != null
                && districtResult.getDistrict().size() > 0) {
            DistrictItem item = districtResult.getDistrict().get(0);
            if (item != null) {
                LatLonPoint centerLatLng = item.getCenter();
                // Skipped when addBarMaker has already zoomed to the requested bar.
                if (centerLatLng != null && self.intHasMove==0) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            centerLatLng.getLatitude(), centerLatLng.getLongitude()), 11));

                }
                // Boundary strings are parsed off the main thread. Each finished polyline is
                // passed to m_hanlder with code 2, which adds it on the main thread.
                new Thread(){
                    public void run(){
                        String[] polyStr = item.districtBoundary();
                        if (polyStr == null || polyStr.length == 0) {
                            return;
                        }
                        // Each string is one ring of "lng,lat" pairs separated by ";", so lats[1]
                        // is the latitude. The first point is appended again to close the ring:
                        // "114.1,30.5;114.2,30.6" gives (30.5,114.1), (30.6,114.2), (30.5,114.1).
                        // A pair that fails to parse throws, which ends the thread before the
                        // remaining rings are drawn.
                        for (String str : polyStr) {
                            String[] lat = str.split(";");
                            PolylineOptions polylineOption = new PolylineOptions();
                            boolean isFirst = true;
                            LatLng firstLatLng = null;
                            for (String latstr : lat) {
                                String[] lats = latstr.split(",");
                                if (isFirst) {
                                    isFirst = false;
                                    firstLatLng = new LatLng(
                                            Double.parseDouble(lats[1]),
                                            Double.parseDouble(lats[0]));
                                }
                                polylineOption.add(new LatLng(Double
                                        .parseDouble(lats[1]), Double
                                        .parseDouble(lats[0])));

                            }
                            if (firstLatLng != null) {
                                polylineOption.add(firstLatLng);
                            }
                            polylineOption.width(6).color(Color.BLUE);
                            Message message=m_hanlder.obtainMessage();
                            message.what= 2;
                            message.obj=polylineOption;
                            m_hanlder.sendMessage(message);

                        }

                    }
                }.start();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // One handler serves the map buttons, the detail panel and the navigation popup.
        switch(v.getId()){
            case R.id.marker_button:
                finish();
                break;
            case R.id.custom_reg_btn:
                // Toggles the filter options between shown and hidden.
                if(findViewById(R.id.custom_reg_options).getVisibility()==View.VISIBLE){
                    findViewById(R.id.custom_reg_options).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.custom_reg_options).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.clearMap:
                // clearMap removes everything from the map, markers and boundary lines included.
                // resetMap also clears the map and then calls addMarkersToMap.
                if (aMap != null) {
                    aMap.clear();
                }
                break;

            case R.id.resetMap:
                if (aMap != null) {
                    aMap.clear();
                    addMarkersToMap();
                }
                break;
            case R.id.textClose:
                // Closes the detail panel and the tapped marker's info window.
                findViewById(R.id.showWbInfo).setVisibility(View.GONE);
                if(markerClick!=null){
                    markerClick.hideInfoWindow();
                }
                break;
            case R.id.ll_address:// 导航

                // Each navigation app gets an icon that launches it when its package is installed,
                // or a download button otherwise. A background drawable is set together with
                // outside-touch, so a touch outside the popup dismisses it.
                iv_baidu.setVisibility(isAvilible(this, "com.baidu.BaiduMap") ? View.VISIBLE : View.GONE);
                bt_baidu.setVisibility(isAvilible(this, "com.baidu.BaiduMap") ? View.GONE : View.VISIBLE);
                iv_gaode.setVisibility(isAvilible(this, "com.autonavi.minimap") ?View.VISIBLE :View.GONE);
                bt_gaode.setVisibility(isAvilible(this, "com.autonavi.minimap")? View.GONE:View.VISIBLE);

                pop_window.setOutsideTouchable(true);
                pop_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pop_window.showAtLocation(container, Gravity.CENTER, 0, 0);
                break;
            case R.id.forHeaderPhoto:
                // All three action buttons send the same JSON, differing only in "type". It holds
                // the bar's Barcode and name and the current filter, and the activity then closes.
                // With no bar selected nothing is sent, but the activity still closes; a
                // JSONException skips finish.
                try {
                    if(clickBarinfo!=null) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("type", "forHeaderPhoto");
                        jObj.put("Barcode",clickBarinfo.Barcode);
                        jObj.put("Barname",clickBarinfo.name);
                        jObj.put("IsRegType",self.IsRegType);
                        AmapGet.CallBack(jObj.toString());
                    }
                    finish();
                }catch (JSONException e){

                }
                break;
            case R.id.forJiePing:
                try {
                    if(clickBarinfo!=null) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("type", "forJiePing");
                        jObj.put("Barcode",clickBarinfo.Barcode);
                        jObj.put("Barname",clickBarinfo.name);
                        jObj.put("IsRegType",self.IsRegType);
                        AmapGet.CallBack(jObj.toString());
                    }
                    finish();
                }catch (JSONException e){

                }
                break;
            case R.id.forPhotoClick:
                try {
                    if(clickBarinfo!=null) {
                        JSONObject jObj = new JSONObject();
                        jObj.put("type", "forPhotoClick");
                        jObj.put("Barcode",clickBarinfo.Barcode);
                        jObj.put("Barname",clickBarinfo.name);
                        jObj.put("IsRegType",self.IsRegType);
                        AmapGet.CallBack(jObj.toString());
                    }
                    finish();
                }catch (JSONException e){

                }
                break;
            case R.id.iv_gaode:// 导航至高德
                StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                        .append("com.route110.server.wwws");

                // The bar's stored coordinates go into the navigation URI unchanged as lat and
                // lon. The intent is bound to the checked package.
                stringBuffer.append("&lat=").append(clickBarinfo.y)
                        .append("&lon=").append(clickBarinfo.x)
                         .append("&dev=0")
                        .append("&style=2");
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                intent.setPackage("com.autonavi.minimap");
                pop_window.dismiss();
                startActivity(intent);
                break;
            case R.id.bt_gaode:
                // Opens the app's download page through a VIEW intent.
                Intent downloadgaodeIntent=new Intent();
                downloadgaodeIntent.setAction("android.intent.action.VIEW");
                Uri gaode_url=Uri.parse("http://mobile.amap.com/");
                downloadgaodeIntent.setData(gaode_url);
                pop_window.dismiss();
                startActivity(downloadgaodeIntent);
                break;
            case R.id.iv_baidu:
                // The bar's position is converted by gcj02_To_Bd09 before it is given to this app.
                // The returned pair is [lat, lon].
                double lat= gcj02_To_Bd09(clickBarinfo.y, clickBarinfo.x)[0];
                double lon=gcj02_To_Bd09(clickBarinfo.y, clickBarinfo.x)[1];
                Intent gotoBaiduIntent=new Intent();
                gotoBaiduIntent.setData(Uri.parse("baidumap://map/navi?location="+lat+","+lon));
                pop_window.dismiss();
                startActivity(gotoBaiduIntent);
                break;
            case R.id.bt_baidu:
                // Opens this app's download page through a VIEW intent.
                Intent downloadbaiduIntent=new Intent();
                downloadbaiduIntent.setAction("android.intent.action.VIEW");
                Uri baidu_url=Uri.parse("http://map.baidu.com/zt/client/index/");
                downloadbaiduIntent.setData(baidu_url);
                startActivity(downloadbaiduIntent);
                pop_window.dismiss();
                break;
        }
    }


    /**
     * 显示网吧信息
     */
    public void showWbInfo(Barinfo barinfo){
        // The bar is always recorded, so passing null also clears clickBarinfo and hides the
        // panel.
        clickBarinfo = barinfo;
        if(barinfo!=null){
            findViewById(R.id.showWbInfo).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textwbName)).setText(clickBarinfo.name);
            ((TextView)findViewById(R.id.textAddress)).setText(clickBarinfo.Address);
            ((TextView)findViewById(R.id.textfrName)).setText(clickBarinfo.FaRenName);
            ((TextView)findViewById(R.id.textSumOnlines)).setText(clickBarinfo.SumOnlines+"");
            ((TextView)findViewById(R.id.textChecks)).setText(clickBarinfo.Checks+"");
            ((TextView)findViewById(R.id.textRegisterCount)).setText(clickBarinfo.RegisterCount+"");
            ((TextView)findViewById(R.id.Clients)).setText(clickBarinfo.Clients+"");
            ((TextView)findViewById(R.id.textOnlines)).setText(clickBarinfo.Onlines+"");
            ((TextView)findViewById(R.id.textIsReg)).setText(clickBarinfo.IsRegist==1?"是":"否");
            ((TextView)findViewById(R.id.textYcount)).setText(clickBarinfo.ycount+"");
            ((TextView)findViewById(R.id.textDcount)).setText(clickBarinfo.dcount+"");
            // Camera icon: CameraState 0 gets one image, and any other value gets the other.
            if(clickBarinfo.CameraState==0) {
                ((ImageView) findViewById(R.id.imageCameraState)).setImageResource(R.drawable.sxt_gb);
            }else{
                ((ImageView) findViewById(R.id.imageCameraState)).setImageResource(R.drawable.sx_t);
            }

            // Online icon: an unregistered bar gets its own image whatever OnlineState says.
            // Registered bars are split by OnlineState 0 versus any other value.
            if(clickBarinfo.IsRegist==0) {
                ((ImageView) findViewById(R.id.imageOnlineState)).setImageResource(R.drawable.li_waz);
            }else if(clickBarinfo.OnlineState==0) {
                ((ImageView) findViewById(R.id.imageOnlineState)).setImageResource(R.drawable.li_x);
            }else{
                ((ImageView) findViewById(R.id.imageOnlineState)).setImageResource(R.drawable.za_x);
            }
        }else{
            findViewById(R.id.showWbInfo).setVisibility(View.GONE);
        }
    }



    /**
     * 定位成功后回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only while the listener from activate is set and only when its error code
        // is 0; other fixes are dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                self.latlng=new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());

                // The map recentres only if the camera has not moved and no marker has been tapped
                // in the last 30 s. A pan at time T blocks recentring for fixes before T+30 s.
                if((System.currentTimeMillis()-moveCurrentTime> 30*1000 || moveCurrentTime==0)) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));// 当前地图放到标签的位置
                }

                String _cityName=amapLocation.getCity();
                String adCode=amapLocation.getAdCode();
                // The city code is the first four characters of the ad code, so "123456" gives
                // "1234". A missing or shorter ad code gives "" and no request is sent.
                String _cityCode=(adCode!=null && adCode.length()>=4) ? adCode.substring(0,4) : "";
                // A new bar list is requested only in showAmap mode and only when the city code
                // changes.
                if(!_cityCode.equals("") && !self.cityCode.equals(_cityCode) && AmapGet.s_action.equals("showAmap")){
                    self.cityCode=_cityCode;
                    self.cityName=_cityName;
                    Map<String, String> options = new HashMap<>();
                     options.put("method", "Customer/getCityBar");
                     options.put("code", _cityCode);
                     options.put("name", self.cityName);
                     self.sendPost(options);
                }
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map calls this when the location layer is enabled. A client is created only in
        // showAmap mode and only when none exists, so address mode stores the listener but never
        // starts updates.
        mListener = listener;
        if (mlocationClient == null && AmapGet.s_action.equals("showAmap")) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Requests a fix every 3000 ms, and each fix runs onLocationChanged.
            mLocationOption.setInterval(3000);
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Releases the client completely, so the next activate builds a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Any camera movement, both while it happens and when it finishes, restarts the 30 s
        // window in which location updates leave the camera alone.
        moveCurrentTime=System.currentTimeMillis();

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        moveCurrentTime=System.currentTimeMillis();
    }

    /**
     * 判断手机是否安装了某个应用
     * @param context
     * @param packageName
     * @return
     */
    private boolean isAvilible(Context context, String packageName){
        // Builds the full list of installed package names on every call and checks it for the
        // target. onClick calls this four times each time the popup opens.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(packageInfos != null){
            for(int i = 0; i < packageInfos.size(); i++){
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Transforms a latitude/longitude pair for the iv_baidu intent. The point is treated as a
     * vector with x = longitude and y = latitude. Its length and angle are shifted by small sine
     * and cosine terms of x_pi, and fixed offsets are then added. The result is returned as
     * [latitude, longitude].
     */
    public double[] gcj02_To_Bd09(double lat,double lon){
        double x = lon, y = lat;
        double z =Math.sqrt(x * x + y * y) +0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) +0.000003 * Math.cos(x * x_pi);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        return new double[]{tempLat, tempLon};
    }
}
