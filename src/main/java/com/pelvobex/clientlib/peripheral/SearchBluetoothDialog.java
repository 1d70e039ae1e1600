/*
 * Runs a dialog that scans for Bluetooth devices and connects to one, either automatically or from
 * the user's pick. On creation it starts discovery with itself as the listener and arms a
 * 20-second timeout. Each found device is added once per MAC and sorted by signal strength. While
 * the list is still hidden, a match on the MAC saved after the last successful connect switches
 * the dialog to the connect view and connects at once. When discovery finishes, times out with
 * nothing found, or a connect fails, the dialog shows the device list; a tap there picks a device
 * and search-again restarts the scan. Connecting runs on an AsyncTask with retries: success is
 * reported to the registered SuccessLinkBlueListener, and cancelling reports code -1.
 */
package com.pelvobex.clientlib.peripheral;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvobex.bluetooth.BluetoothClient;
import com.pelvobex.bluetooth.BluetoothListener;
import com.pelvobex.clientlib.model.BUError;
import com.sybeza.mobileappshell.App;
import com.sybeza.mobileappshell.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Description : Bluetooth Search Dialog.  <br>
 * 
 */
public class SearchBluetoothDialog extends Dialog implements
        android.view.View.OnClickListener, BluetoothListener {

    private ListView mListBluetooth;

    /**
     * Devices found since the last search-again, one entry per MAC, kept sorted through
     * XBluetoothDevice.compareTo; handleSearchAgain is the only place that clears it.
     */
    private List<XBluetoothDevice> mListData = new ArrayList<SearchBluetoothDialog.XBluetoothDevice>();

    private String mStrBlueName = "";

    /**
     * MAC of the chosen device. Empty means none: procConnect then refuses to connect, and the
     * list adapter highlights nothing.
     */
    private String mStrBlueMac = "";

    public static final String BLUETOOTH_NAME="name";

    public static final String BLUETOOTH_MAC="mac";

    public static final String BLUETOOTH_STATUS="status";



    private SuccessLinkBlueListener mLinkBlueListener;
    /**
     * Set to 1 while a scan runs, which adds a searching row at list position 0 ahead of the
     * devices; set to 0 once discovery stops or a device is picked. For example, with 1 the device
     * at list position 3 is mListData index 2.
     */
    private int mScanIndex = 1;

    private BluetoothClient mBluetoothClient = DeviceBluetooth.getInstance().mBluetoothClient;
    /**
     * Read once when the dialog is built; onBluetoothDeviceFound compares each found address
     * against it to trigger the automatic connect.
     */
    private String mMac = App.getLastBluetoothMacAddr();

    enum ViewStatus{
        /**
         * 搜索设备 SearchBluetoothDialog.
         */
        SEARCH,
        /**
         * 列表+连接 SearchBluetoothDialog.
         */
        SEARCH_LIST_HIDE,
        /**
         * 连接  SearchBluetoothDialog.
         */
        CONNECT,
    }
    /**
     * Starting in SEARCH_LIST_HIDE is what allows the automatic connect; once SEARCH or CONNECT is
     * set, onBluetoothDeviceFound skips that path.
     */
    private ViewStatus viewStatus = ViewStatus.SEARCH_LIST_HIDE;
    /**
     * 
     *  Description : Callback Method.<br>
     */
    public interface SuccessLinkBlueListener {
        /**
         * Description : Connection results.<br>
         * 
         * @param result Results information.
         */
        void linkResult(BUError result);
    }
/**
 * 注册回调事件 SearchBluetoothDialog.
 * @param mLinkBlueListener param 
 */
	public void registerLinkBlueListener(SuccessLinkBlueListener mLinkBlueListener){
		this.mLinkBlueListener = mLinkBlueListener;
	}

    /**
     * 
     * @param context 当前页面的Activity上下文
     */
    public SearchBluetoothDialog(Context context) {
        super(context, R.style.transparent_dialog);

        MyLoadingDialog.Dismiss();
    }
    /**
     * Posted on the decor view for 20 seconds (20*1000 ms) whenever a scan starts. Every path that
     * ends or replaces the scan removes it, as does onStop.
     */
    private TimeOutNotify timeOutNotify = new TimeOutNotify();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewStatus is still SEARCH_LIST_HIDE here, so the layout shows the search text together
        // with the manual-connect button.
        initConnectView();
        this.setCanceledOnTouchOutside(false);
        mBluetoothClient.startDiscovery(getContext(), this);
        getWindow().getDecorView().postDelayed(timeOutNotify, 20*1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes a pending timeout so TimeOutNotify cannot rebuild the content of a dialog that
        // is no longer shown.
        getWindow().getDecorView().removeCallbacks(timeOutNotify);
    }

    /**
     * Uses one layout for both the auto-search state and CONNECT. In CONNECT the dialog becomes
     * non-cancelable and the manual-connect controls are hidden, leaving only the connecting text
     * and the device name.
     */
    private void initConnectView(){
        setContentView(R.layout.dlg_auto_connect_bluetooth);
        String desc;
        if (ViewStatus.CONNECT.equals(viewStatus)){
            this.setCancelable(false);
            desc =getContext().getResources().getString(R.string.auto_connect_bluetooth);
            TextView tvBluetoothName = findViewById(R.id.tv_bluetooth_connecting);
            tvBluetoothName.setText(mBluetoothClient.getDeviceName());
            findViewById(R.id.tv_bluetooth_manual_connect).setVisibility(View.GONE);
            findViewById(R.id.btn_bluetooth_manual_connect).setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
        }else{
            this.setCancelable(true);
            desc = getContext().getResources().getString(R.string.auto_search_bluetooth);
            findViewById(R.id.tv_bluetooth_manual_connect).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_bluetooth_manual_connect).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            // Only the non-connect branch wires this button; clicking it opens initSearchView.
            findViewById(R.id.btn_bluetooth_manual_connect).setOnClickListener(this);
        }
        ((TextView)findViewById(R.id.tv_bluetooth_auto_connect)).setText(desc);
    }

    /**
     * Sets viewStatus to SEARCH first, so refreshBluetoothList, which acts only in SEARCH, works
     * from here on. Each call inflates a fresh layout with a new adapter over the shared
     * mListData.
     */
    private void initSearchView(){
        this.viewStatus = ViewStatus.SEARCH;
        setContentView(R.layout.dlg_search_bluetooth_new);
        this.setCancelable(true);
        findViewById(R.id.btn_search_again).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        mListBluetooth = findViewById(R.id.list_bluetooth);
        mListBluetooth.setOnItemClickListener(mItemClickListener);
        mListBluetooth.setAdapter(new BluetoothListAdapter(getContext()));
    }

    /**
     * Sets a new adapter instead of notifying the old one. Outside SEARCH the call does nothing,
     * since mListBluetooth is assigned only by initSearchView.
     */
    private void refreshBluetoothList() {
        if (ViewStatus.SEARCH.equals(viewStatus)) {
            mListBluetooth.setAdapter(new BluetoothListAdapter(getContext()));
        }
    }

    /**
     * Called once per discovery result. An address already in mListData returns early, so a
     * repeated result neither re-sorts the list nor cancels the timeout.
     */
    public void onBluetoothDeviceFound(BluetoothDevice device, short rssi) {
        int nTotal = mListData.size();
        for (int index = 0; index < nTotal; index++) {
            if (mListData.get(index).mMac.equals(device.getAddress()))
                return;
        }

        // The first new device removes the 20-second timeout, so TimeOutNotify no longer runs for
        // this scan.
        getWindow().getDecorView().removeCallbacks(timeOutNotify);
        mListData.add(new XBluetoothDevice(device.getName(), device.getAddress(), rssi));
        Collections.sort(mListData);
        refreshBluetoothList();
        // Auto-connects only while the list is hidden and the address equals the saved MAC.
        // Discovery is cancelled before the connect starts.
        if (ViewStatus.SEARCH_LIST_HIDE.equals(viewStatus) && device.getAddress().equals(mMac)) {
            this.viewStatus = ViewStatus.CONNECT;
            mBluetoothClient.cancelDiscovery();
            mStrBlueName = device.getName();
            mStrBlueMac = device.getAddress();
            mBluetoothClient.setDevice(mStrBlueMac);
            initConnectView();
            procConnect();
        }
    }

    /**
     * Switches to the list view with no searching row. The refresh runs before initSearchView, so
     * it acts only if viewStatus was already SEARCH; initSearchView then sets a new adapter
     * anyway.
     */
    public void onBluetoothDiscoveryFinished() {
        getWindow().getDecorView().removeCallbacks(timeOutNotify);
        mBluetoothClient.cancelDiscovery();
        mScanIndex = 0;
        refreshBluetoothList();
        initSearchView();
    }
/**
 * 静态类，list数据 SearchBluetoothDialog.
 */
    static class XBluetoothDevice implements Comparable<XBluetoothDevice> {
        public String mName;

        public String mMac;

        public short mRssi;

        public XBluetoothDevice() {
        }

        public XBluetoothDevice(String name, String mac, short rssi) {
            mName = name;
            mMac = mac;
            mRssi = rssi;
        }

        @Override
        public int compareTo(XBluetoothDevice another) {
            // Orders by absolute RSSI, so with Android's negative dBm readings the stronger signal
            // comes first: -40 against -70 gives 40 - 70 = -30, placing -40 ahead.
            return Math.abs(mRssi) - Math.abs(another.mRssi);
        }
    }

    /**
     * With mScanIndex 1, position 0 is the searching row, and tapping it only clears the
     * selection. Any other position maps to mListData[pos - mScanIndex] and starts a connect; for
     * example, pos 2 during a scan is index 1. mScanIndex drops to 0 only after the index is
     * computed.
     */
    private void selectBluetoothItem(int pos) {
        getWindow().getDecorView().removeCallbacks(timeOutNotify);
        mBluetoothClient.cancelDiscovery();
        if (1 == mScanIndex && 0 == pos) {
            mStrBlueName = "";
            mStrBlueMac = "";
        } else {
            mStrBlueName = mListData.get(pos - mScanIndex).mName;
            mStrBlueMac = mListData.get(pos - mScanIndex).mMac;
            System.out.println("蓝牙设备名称为: " + mStrBlueName + ", 蓝牙MAC地址为: "
                    + mStrBlueMac);
            mBluetoothClient.setDevice(mStrBlueMac);
            this.viewStatus = ViewStatus.CONNECT;
            initConnectView();
            procConnect();
        }
        mScanIndex = 0;
        // After a device pick viewStatus is CONNECT, so this refresh does nothing; after a tap on
        // the searching row it redraws the list without that row.
        refreshBluetoothList();
    }

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                long id) {
            selectBluetoothItem(pos);
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key outside CONNECT cancels discovery, dismisses the dialog and reports code
        // -1. During CONNECT the key goes to the default Dialog handling, and the connect view has
        // already made the dialog non-cancelable.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (!ViewStatus.CONNECT.equals(viewStatus))) {
            mBluetoothClient.cancelDiscovery();
            mScanIndex = 0;
            this.dismiss();
            if (mLinkBlueListener != null) {
                mLinkBlueListener.linkResult(new BUError(-1, "连接被取消!"));
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Reads mListData, mScanIndex and mStrBlueMac straight from the dialog, so each new instance
     * from refreshBluetoothList shows their current values.
     */
    private class BluetoothListAdapter extends BaseAdapter {

        private Context mCtx;

        public BluetoothListAdapter(Context ctx) {
            mCtx = ctx;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(mCtx,
                        R.layout.dlg_search_bluetooth_listitem, null);
            }
            // The searching row and the device rows share one item layout and differ only in which
            // section is visible, so both visibilities are set on every call to cover recycled
            // views.
            if (1 == mScanIndex && 0 == position) {
                convertView.findViewById(R.id.ll_bluetoothsearchitem)
                        .setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.ll_bluetoothnameitem)
                        .setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.ll_bluetoothsearchitem)
                        .setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_bluetoothnameitem)
                        .setVisibility(View.VISIBLE);
                TextView IDTextView = (TextView) convertView
                        .findViewById(R.id.tv_name);
                TextView ListType = (TextView) convertView
                        .findViewById(R.id.tv_mac);
                View imgStatus = convertView.findViewById(R.id.iv_bt_status);
                IDTextView.setText(mListData.get(position - mScanIndex).mName);
                ListType.setText(mListData.get(position - mScanIndex).mMac);
                // The row matching the chosen MAC gets the highlight color and a visible status
                // icon. Other rows get grey text and an invisible icon, reset each time because
                // views are recycled.
                if(!StringUtil.isEmptyOrNull(mStrBlueMac) && mListData.get(position - mScanIndex).mMac.equals(mStrBlueMac)){
                    IDTextView.setTextColor(Color.argb(255, 164, 225, 158));
                    ListType.setTextColor(Color.argb(255, 164, 225, 158));
                    imgStatus.setVisibility(View.VISIBLE);
                }else {
                    IDTextView.setTextColor(Color.argb(255, 209, 209, 209));
                    ListType.setTextColor(Color.argb(255, 209, 209, 209));
                    imgStatus.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Adds one row while a scan runs: three found devices during a scan give a count of 4.
         */
        public int getCount() {
            return mListData.size() + mScanIndex;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ButtonUtil.isFastDoubleClick() reports are dropped before any branch runs.
        if (ButtonUtil.isFastDoubleClick())
            return;

        if (R.id.btn_search_again == v.getId()) {
            handleSearchAgain();
        } else if (R.id.iv_close == v.getId()) {
            // Closing from the list acts like the back key: discovery is cancelled, the dialog
            // dismissed and code -1 reported.
            mBluetoothClient.cancelDiscovery();
            dismiss();
            if (mLinkBlueListener != null) {
                mLinkBlueListener.linkResult(new BUError(-1, "连接被取消!"));
            }
        } else if(R.id.btn_bluetooth_manual_connect == v.getId()){
            initSearchView();
        }
    }

    /**
     * Stops the timeout and discovery, then clears the selection and the found devices. If the
     * adapter is off, no searching row is shown and the system enable-Bluetooth request is
     * launched without starting discovery. Otherwise the searching row returns, discovery restarts
     * and the 20-second timeout is re-armed.
     */
    private void handleSearchAgain(){
        getWindow().getDecorView().removeCallbacks(timeOutNotify);
        mBluetoothClient.cancelDiscovery();
        mStrBlueMac = "";
        mStrBlueName = "";

        mListData.clear();
        refreshBluetoothList();

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            mScanIndex = 0;
            ToastHelper.toast("请先启动蓝牙并允许连接");
            getContext().startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
        }else{
            mScanIndex = 1;
            mBluetoothClient.startDiscovery(getContext(), this);
            getWindow().getDecorView().postDelayed(timeOutNotify, 20*1000);
        }
    }

    private void procConnect() {
        // The shared link flag is cleared before the attempt, so it becomes true only if the
        // AsyncTask succeeds.
        DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
        if (!StringUtil.isEmptyOrNull(mStrBlueMac)) {
            connectBlueNew();
        } else {
            ToastHelper.toast("请选择要连接的设备");
        }
    }

    /**
     * Reconnect.
     */
    public void connectBlueNew() {
        // The blocking connect runs off the UI thread. isOk carries its result to onPostExecute,
        // which runs on the UI thread.
        AsyncTask<String, Void, Void> t = new AsyncTask<String, Void, Void>() {
            private boolean isOk = false;
            @Override
            protected Void doInBackground(String... params) {
                // Any earlier connection is closed first. connectDevice is then tried up to three
                // times in total, 100 ms apart; later loop passes skip the call once one attempt
                // succeeds.
                mBluetoothClient.closeDevice();
                boolean flag = mBluetoothClient.connectDevice();
                int i;
                for (i = 1; i < 3; i++) {
                    if (!flag) {
                        SystemClock.sleep(100);
                        flag = mBluetoothClient.connectDevice();
                    }
                }

                if (flag) {
                    // After a 500 ms wait, Mini_Init must return 1. It is retried up to five more
                    // times, 100 ms apart, for at most six calls. Any other final value closes the
                    // device and leaves isOk false.
                    SystemClock.sleep(500);
                    DeviceBluetooth.getInstance().setBluetoothClient(mBluetoothClient);
                    int n = DeviceBluetooth.getInstance().Mini_Init();
                    if (n != 1) {
                        for (i = 0; i < 5; i++) {
                            n = DeviceBluetooth.getInstance().Mini_Init();
                            if (1 == n) {
                                break;
                            }
                            SystemClock.sleep(100);
                        }
                    }
                    if (n == 1) {
                        isOk=true;
                    } else {
                        mBluetoothClient.closeDevice();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // On success the MAC is saved for the next auto-connect, the flag is set, the
                // dialog is dismissed and a default BUError is reported. On failure the dialog
                // stays open on the list view with a toast, and the listener is not called.
                if(isOk){
                    App.saveLastBluetoothMacAddr(mStrBlueMac);
                    DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = true;
                    dismiss();
                    if (mLinkBlueListener != null) {
                        mLinkBlueListener.linkResult(new BUError());
                    }
                }else{
                    DeviceBluetooth.getInstance().mIsLinkBlueToothSuccess = false;
                    ToastHelper.toast("设备连接失败！");
                    initSearchView();
                }
            }
        };
        t.execute("");
    }

	/**
	 * Runs 20 seconds after a scan starts unless removed first. It always cancels discovery, but
	 * changes the view only when nothing was found: it shows a toast and switches to the list view
	 * unless that view is already shown.
	 */
	private class TimeOutNotify implements Runnable {
		@Override
		public void run() {
			mBluetoothClient.cancelDiscovery();
			if(mListData.size()==0){
			    ToastHelper.toast("未找到蓝牙设备，请检查蓝牙设备");
				if (viewStatus != ViewStatus.SEARCH) {
                    initSearchView();
                }
			}
		}
	}
}
