/*
 * Searches for devices through PlaybackDeviceManager.searchDevices and shows them in a
 * pull-to-refresh list. A search starts when the view refreshes on its own, on a pull, or from the
 * right title button, and each result replaces devList in place. Tapping a row copies that device
 * into a Device and opens AddDeviceActivity with request 100. When that screen returns result 100
 * with data, the data is passed on to this screen's caller and this screen closes too.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hjq.toast.ToastUtils;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.SearchedDevice;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.ramona0.eye.R;

import java.util.ArrayList;
import java.util.List;

import app.devicelist.SearchDeviceAdapter;


import playback.device.PlaybackDeviceManager;

import presenter.SearchOnlineDevPresenter;

public class SearchOnlineDevActivity extends TitlebarBaseActivity<SearchOnlineDevPresenter> implements AdapterView.OnItemClickListener {
    private XRefreshView refreshView;
    public ListView devListView;
    private SearchDeviceAdapter adapter;
    /**
     * Holds SearchedDevice items. The adapter gets this same instance and it is refilled in place on
     * every search.
     */
    private List devList = new ArrayList();


    private void initViews() {
        refreshView = findViewById(R.id.xrefreshview);
        devListView = findViewById(R.id.devlist_online_search);
        // The adapter receives the same devList instance. initViews(Bundle) attaches the adapter
        // to the ListView after this method returns.
        adapter = new SearchDeviceAdapter(devList, this);
        devListView.setOnItemClickListener(this);
        refreshView.setXRefreshViewListener(new XRefreshView.OnXRefreshListener() {
            @Override
            public void onRefresh() {
                loadOnlineDevices();
            }
        });
        // Asks the view to start a refresh by itself, which runs loadOnlineDevices through
        // onRefresh.
        refreshView.setAutoRefresh(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_search_online;
    }

    @Override
    public void initTitleBar(Bundle savedInstanceState) {
        setTitleText(getString(R.string.online_device));
        setRightButton(R.drawable.selector_add_dev_online, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the click while a search is running, so only one search is in flight at a
                // time.
                if (!refreshView.isRefreshing()) {
                    refreshView.startRefresh();
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initViews();
        devListView.setAdapter(adapter);
    }

    public SearchOnlineDevPresenter createPresenter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with data is handled. If the add screen returns result code 100, its
        // intent is forwarded unchanged and both screens close. Any other result leaves this list
        // open.
        if (requestCode == 100 && data != null) {
            if (resultCode == 100) {
                setResult(100, data);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes devList directly, because the adapter shows that same list.
        SearchedDevice dev = (SearchedDevice) devList.get(position);
        // Copies uid, port, ip, name and type into a Device, sent to AddDeviceActivity as the
        // "selectDev" extra.
        Device device = new Device(dev.uid, dev.port, dev.ip, dev.devName, dev.devType);
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("selectDev", device);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void loadOnlineDevices() {
        PlaybackDeviceManager.getInstance().searchDevices(new LoadListenerImpl() {
            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                // On failure the list is emptied, so stale results disappear, and the toast shows
                // the no-wifi message.
                devList.clear();
                adapter.setDevices(devList);
                adapter.notifyDataSetChanged();
                // Ends the refresh on both outcomes. Otherwise isRefreshing would stay true and
                // the title button would do nothing.
                refreshView.stopRefresh();
                ToastUtils.show(getString(R.string.device_search_lan_dev_no_wifi));
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // The list is cleared and refilled rather than replaced with a new one, so the
                // adapter's reference to devList stays current.
                devList.clear();
                // A success result is treated as a List of SearchedDevice and replaces the previous
                // contents.
                devList.addAll((List) o);
                adapter.setDevices(devList);
                adapter.notifyDataSetChanged();
                refreshView.stopRefresh();
            }
        });
    }
}
