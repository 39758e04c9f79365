/*
 * Shows a host's operation log as a paged list, filtered by object type, event, result, user and
 * time window. onCreate builds five drop-down panels over a pull-to-refresh list, sets a default
 * seven-day window, then starts a request chain: object types, then events, then users, then the
 * first page of records. Each server reply comes back through the shared handler, keyed by
 * message.what (a string resource id), and the object, event and user cases each fire the next
 * request. The filter fields are shared state that requestRecords and loadMoreRecords read into
 * the query. Choosing an entry in a list panel requests page one again.
 */
package com.dallatro.smarthomecellphone.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.adapter.DropDownAdapter;
import com.dallatro.smarthomecellphone.adapter.HostRecordAdapter;
import com.dallatro.smarthomecellphone.adapter2.ViewActionListener;
import com.dallatro.smarthomecellphone.dialog.AdminAuthorizeDialog;
import com.dallatro.smarthomecellphone.dialog.CustomAlertDialog;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.model.KeyValue;
import com.dallatro.smarthomecellphone.model.NameCount;
import com.dallatro.smarthomecellphone.model.Room;
import com.dallatro.smarthomecellphone.model.UserProfile;
import com.dallatro.smarthomecellphone.unit.Callbacks;
import com.dallatro.smarthomecellphone.unit.SpaceItemDecoration;
import com.dallatro.smarthomecellphone.unit.ToastUtil;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yyydjk.library.DropDownMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主机日志
 */
public class HostRecordActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private HostRecordAdapter recordAdapter;
    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Set from the "Pages" field of any reply. It starts at 0, so a load-more before such a reply
     * finds currentPage not below it and reports no more data.
     */
    private int totalPages;

    /**
     * Backing lists for the four list panels. The handler appends to them and then notifies the
     * matching adapter.
     */
    private List<NameCount> objectTypes;
    private List<KeyValue> eventList;
    private List<String> resultList;
    private List<UserProfile> userList;

    DropDownAdapter objectAdapter;
    DropDownAdapter eventAdapter;
    DropDownAdapter resultAdapter;
    DropDownAdapter userAdapter;

    /**
     * Panel views in tab order. They must line up with tabTitles, because setDropDownMenu pairs
     * the two lists by index.
     */
    private List<View> viewList = new ArrayList<>();
    private DropDownMenu dropDownMenu;

    private String[] tabTitles = new String[5];

    /**
     * 当前查询筛选条件
     */
    private long startTime = -1, endTime = -1;
    /**
     * -404 marks "no object type chosen yet". The first object type received replaces it. objectId
     * is not assigned in this class, so -1 is always sent as the Id parameter.
     */
    private int objectTypeId = -404, objectId = -1;
    /**
     * Sent as the event parameter. It stays "ALL" until an event is picked, after which it holds
     * that event's cmd value.
     */
    private String eventFilter = "ALL";
    private int currentPage = 1;
    /**
     * Both start empty, so uid= and name= go out blank until a user is picked.
     */
    private String userId = "", userName = "";
    /**
     * -1 until a result is picked. After that it is 0 for failure or 1 for success, following the
     * order of resultList.
     */
    private int resultState = -1;

    /**
     * Log rows stored as Room objects and shared with recordAdapter. A new search clears this
     * list, while load-more appends to it.
     */
    private List<Room> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_host_record);

        initTitleBar();

        dropDownMenu = findViewById(R.id.dropDownMenu);

        objectTypes = new ArrayList<>();
        eventList = new ArrayList<>();
        resultList = new ArrayList<>();
        userList = new ArrayList<>();

        tabTitles[0] = getString(R.string.host_rec_obj);
        tabTitles[1] = getString(R.string.host_rec_event);
        tabTitles[2] = getString(R.string.host_rec_result);
        tabTitles[3] = getString(R.string.host_rec_user);
        tabTitles[4] = getString(R.string.host_rec_period);

        // Index 0 is failure and index 1 is success. The result panel's click handler turns these
        // positions into resultState 0 and 1.
        resultList.add(getResources().getString(R.string.node_fail));
        resultList.add(getResources().getString(R.string.node_success));

        ListView objectListView = new ListView(this);
        objectAdapter = new DropDownAdapter<NameCount>(this, objectTypes) {
            @Override
            public void bindText(NameCount s, TextView textView) {
                textView.setText(s.getName());
            }
        };
        objectListView.setDividerHeight(0);
        objectListView.setAdapter(objectAdapter);

        objectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // An object type's id is kept in the NameCount count field, copied from the "type"
                // field when it is parsed.
                objectTypeId = objectTypes.get(position).getCount();
                objectAdapter.setSelectedPosition(position);

                dropDownMenu.setTabText(objectTypes.get(position).getName());
                dropDownMenu.closeMenu();

                requestRecords();
            }
        });

        ListView eventListView = new ListView(this);
        eventAdapter = new DropDownAdapter<KeyValue>(this, eventList) {
            @Override
            public void bindText(KeyValue s, TextView textView) {
                textView.setText(s.getKey());
            }
        };
        eventListView.setDividerHeight(0);
        eventListView.setAdapter(eventAdapter);

        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long long_id) {
                // The event's key is the visible name. Its value (the server's cmd) is what gets
                // sent as the filter.
                eventFilter = eventList.get(position).getValue();
                eventAdapter.setSelectedPosition(position);
                dropDownMenu.setTabText(eventList.get(position).getKey());
                dropDownMenu.closeMenu();
                requestRecords();
            }
        });

        ListView resultListView = new ListView(this);
        resultAdapter = new DropDownAdapter<String>(this, resultList) {

            @Override
            public void bindText(String resultText, TextView textView) {
                textView.setText(resultText);
            }
        };
        resultListView.setDividerHeight(0);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long long_id) {
                // resultList has only two entries, so pos is always 0 or 1 here.
                if (pos == 0) {
                    resultState = 0;
                } else if (pos == 1) {
                    resultState = 1;
                }
                resultAdapter.setSelectedPosition(pos);
                dropDownMenu.setTabText(resultList.get(pos));
                dropDownMenu.closeMenu();
                requestRecords();
            }
        });

        ListView userListView = new ListView(this);
        userAdapter = new DropDownAdapter<UserProfile>(this, userList) {
            @Override
            public void bindText(UserProfile s, TextView textView) {
                textView.setText(s.getName());
            }
        };
        userListView.setDividerHeight(0);
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The query carries the user's Uid, not the ID field that is also parsed. The
                // display name is sent alongside it.
                int uid = userList.get(i).getUid();
                userId = String.valueOf(uid);
                userName = userList.get(i).getName();
                userAdapter.setSelectedPosition(i);
                dropDownMenu.setTabText(userList.get(i).getName());
                dropDownMenu.closeMenu();
                requestRecords();
            }
        });

        // The fifth panel holds two clickable time fields instead of a list.
        View timePickerView = View.inflate(this, R.layout.hostrec_timepicker_layout, null);
        startTimeView = timePickerView.findViewById(R.id.start_time);
        endTimeView = timePickerView.findViewById(R.id.end_time);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerBuilder pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Converted from milliseconds to whole seconds by integer division, for
                        // example 1,700,000,000,123 ms becomes 1,700,000,000 s.
                        startTime = date.getTime() / 1000;
                        startTimeView.setText(formatDate(date));
                        // A search runs only once both bounds are set. initDefaultTimeRange sets
                        // both at startup, so after that every pick re-queries.
                        if (endTime != -1) {
                            dropDownMenu.closeMenu();
                            requestRecords();
                        }
                    }
                });
                // The six flags enable the year, month, day, hour, minute and second columns of
                // the picker.
                pvTime.setType(new boolean[]{true, true, true, true, true, true}).build().show();
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerBuilder pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endTime = date.getTime() / 1000;
                        endTimeView.setText(formatDate(date));
                        if (startTime != -1) {
                            dropDownMenu.closeMenu();
                            requestRecords();
                        }
                    }
                });
                pvTime.setType(new boolean[]{true, true, true, true, true, true}).build().show();
            }
        });

        // Added in the same order as tabTitles: object, event, result, user, period.
        viewList.add(objectListView);
        viewList.add(eventListView);
        viewList.add(resultListView);
        viewList.add(userListView);
        viewList.add(timePickerView);

        // The refresh layout wraps the RecyclerView and becomes the content shown under the
        // drop-down tabs.
        refreshLayout = new SmartRefreshLayout(this);
        //设置 Header 为经典样式
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setSpinnerStyle(SpinnerStyle.FixedBehind)
                .setPrimaryColor(getResources().getColor(R.color.color_common_page_background))
                .setAccentColor(getResources().getColor(R.color.gray)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this)
                .setPrimaryColor(getResources().getColor(R.color.color_common_page_background))
                .setAccentColor(getResources().getColor(R.color.gray)));
        refreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RecyclerView recyclerView = new RecyclerView(this);
        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //设置Android过度滚动的模式
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 4));

        recordAdapter = new HostRecordAdapter(this, records);
        // Only the secondary action does anything. It shows the failure reason that parseRecords
        // stored as the record's first item.
        recordAdapter.setRecordClickListener(new ViewActionListener<Room>() {
            @Override
            public void onPrimaryAction(int position, Room item, View actionView) {

            }

            @Override
            public void onSecondaryAction(int position, Room item, View actionView) {
                // Items exist only when the record's Remark array was non-empty, so records
                // without a reason open no dialog.
                if (item.getItems() != null && item.getItems().size() > 0) {
                    String itemText = item.getItems().get(0).getItemName();
                    CustomAlertDialog dialog = new CustomAlertDialog(context).createView();
                    dialog.setTitle(context.getString(R.string.operate_fail))
                            .setMessage(itemText)
                            .setPositiveButton(context.getString(R.string.sure), null).show();

                }
            }
        });

        recyclerView.setAdapter(recordAdapter);

        refreshLayout.addView(recyclerView);

        // Pull-to-refresh re-runs the search with the current filters, starting at page one.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                requestRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Pages are 1-based. For example, with currentPage 2 and totalPages 3 this loads
                // page 3, and the next pull reports no more data.
                if (currentPage < totalPages) {
                    currentPage++;
                    loadMoreRecords(currentPage);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), viewList, refreshLayout);

        // This must run after startTimeView and endTimeView are found above, because it writes the
        // default range into them.
        initDefaultTimeRange();

        // Starts the startup chain. The handler follows object types with events, then users, then
        // the first record search.
        requestObjectTypes();
    }

    /**
     * The title bar's clear button asks for the admin password and passes it to clearOperationLog.
     * Nothing is sent if the dialog is dismissed without input.
     */
    private void initTitleBar() {
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle(getString(R.string.host_record));
        actionBar.setSaveButton(getString(R.string.host_rec_clear),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new AdminAuthorizeDialog(context)
                                .setSecure(true)
                                .setDialogTitle(getString(R.string.host_rec_clear))
                                .setTip(getString(R.string.host_rec_clear_verify))
                                .setInputListener(new Callbacks.StringCallback() {
                                    @Override
                                    public void onResult(String adminPsw) {
                                        //管理员密码输入完毕
                                        //发送清空日志
                                        clearOperationLog(adminPsw);
                                    }
                                })
                                .show();

                    }
                });
    }


    /**
     * Sets the window from seven days ago to now, in seconds, and shows both bounds in the same
     * pattern formatDate uses. Calendar.add rolls across month and year boundaries.
     */
    private void initDefaultTimeRange() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DATE, -7);
        Date dStartDate = startDate.getTime();

        Date dEndDate = new Date(System.currentTimeMillis());

        System.out.println("开始时间：" + sdf.format(dStartDate));
        System.out.println("结束时间：" + sdf.format(dEndDate));

        startTime = dStartDate.getTime() / 1000;
        endTime = dEndDate.getTime() / 1000;

        startTimeView.setText(sdf.format(dStartDate));
        endTimeView.setText(sdf.format(dEndDate));
    }

    /**
     * The reply is tagged host_rec_clear. On status 1 the handler empties the local list, and it
     * always shows the server message.
     */
    private void clearOperationLog(String adminPsw) {
        int messageWhat = R.string.host_rec_clear;
        Message message = handler.obtainMessage();
        message.what = messageWhat;

        // Encoding keeps characters such as & or = in the password from splitting the query
        // string, so "a&b" is sent as "a%26b".
        String url = "cleanOperationLog?psw=" + encodeQueryValue(adminPsw);
        sendDatatoServer(url, message);
    }

    /**
     * A null value becomes "". UTF-8 is a charset every Java runtime must support, so the catch is
     * not expected to run.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Searches the loaded object types linearly by the id stored in the count field. Returns ""
     * when none matches or the list is still empty.
     */
    public String getObjectName(int objectId) {
        for (NameCount item : objectTypes) {
            if (item.getCount() == objectId) {
                return item.getName();
            }
        }
        return "";
    }

    /**
     * A no-arg Handler created while the activity is being constructed is bound to the main
     * looper, so every reply is handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading dialog is dismissed for every reply, before any parsing and whatever the
            // status.
            loadingDialog.dismissDialog();

            if (msg.obj != null) {
                String jsonresult = msg.obj.toString();
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(jsonresult);
                    int status = jsonObject.getInt("status");
                    String result = null;
                    // getString throws when "msg" is missing. That lands in the catch below, and
                    // the whole reply is ignored.
                    if (jsonObject.getString("msg") != null) {
                        result = jsonObject.getString("msg");
                    }

                    // Paging fields are taken from any reply that carries them, not only record
                    // searches.
                    if (!jsonObject.isNull("Page")) {
                        currentPage = jsonObject.getInt("Page");
                    }
                    if (!jsonObject.isNull("Pages")) {
                        totalPages = jsonObject.getInt("Pages");
                    }

                    JSONArray dataArray = null;
                    // data is read only on status 1, so dataArray is null for any other status.
                    if (status == 1 && !jsonObject.isNull("data")) {
                        dataArray = jsonObject.getJSONArray("data");
                    }

                    switch (msg.what) {
                        case R.string.host_rec_event:
                            if (status == 1) {
                                //解析事件类型
                                KeyValue keyValue;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsEvent = dataArray.optJSONObject(i);
                                    keyValue = new KeyValue();
                                    keyValue.setKey(jsEvent.getString("event"));
                                    keyValue.setValue(jsEvent.getString("cmd"));
                                    eventList.add(keyValue);
                                }
                                eventAdapter.notifyDataSetChanged();
                            }
                            // Called whatever the status, so a failed event lookup does not stop
                            // the startup chain.
                            requestUsers();
                            break;
                        case R.string.host_rec_obj:
                            if (status == 1) {
                                //解析对象类型
                                NameCount nameCount;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsRoom = dataArray.optJSONObject(i);
                                    nameCount = new NameCount();
                                    nameCount.setName(jsRoom.getString("name"));
                                    nameCount.setCount(jsRoom.getInt("type"));
                                    objectTypes.add(nameCount);

                                    // With no object type chosen yet, the first type received
                                    // becomes the default filter for the initial search.
                                    if (objectTypeId == -404 && i == 0) {
                                        objectTypeId = nameCount.getCount();
                                    }
                                }
                                objectAdapter.notifyDataSetChanged();
                            }
                            requestEvents();
                            break;
                        case R.string.host_rec_user:
                            //解析用户列表
                            if (status == 1) {
                                UserProfile userProfile;
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsUser = dataArray.optJSONObject(i);
                                    userProfile = new UserProfile();
                                    userProfile.setName(jsUser.getString("Name"));
                                    userProfile.setUserId(jsUser.getInt("ID"));
                                    userProfile.setUid(jsUser.getInt("Uid"));
                                    userList.add(userProfile);
                                }
                                userAdapter.notifyDataSetChanged();
                            }
                            // Last step of the startup chain: the first record search, with
                            // default filters.
                            requestRecords();
                            break;
                        case R.string.host_rec_clear:
                            ToastUtil.showLong(context, result);
                            if (status == 1) {
                                records.clear();
                                recordAdapter.notifyDataSetChanged();
                            }
                            break;
                        // Status 1 replaces the list with the new page. Status 2 empties it and
                        // shows the message. Any other status keeps the old rows and shows the
                        // message.
                        case R.string.host_rec_search:
                            refreshLayout.finishRefresh();
                            //记录查询结果
                            if (status == 1) {
                                records.clear();
                                parseRecords(dataArray);
                            } else if (status == 2) {
                                records.clear();
                                ToastUtil.showLong(context, result);
                            } else {
                                ToastUtil.showLong(context, result);
                            }

                            recordAdapter.notifyDataSetChanged();
                            break;
                        // Appends the next page to the current rows without clearing them.
                        case R.string.on_loadmore://加载更多
                            refreshLayout.finishLoadMore();
                            if (status == 1) {
                                parseRecords(dataArray);
                            }
                            recordAdapter.notifyDataSetChanged();
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Uses the same pattern as initDefaultTimeRange, so picked and default times look alike.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        String time = format.format(date);
        return time;
    }

    /**
     * Each request method tags a message with a string resource id. That id serves only as the
     * reply's key in the handler's switch.
     */
    private void requestObjectTypes() {
        int messageWhat = R.string.host_rec_obj;
        Message message = handler.obtainMessage();
        message.what = messageWhat;

        String url = "getObjectType";
        sendDatatoServer(url, message);
    }

    private void requestEvents() {
        int messageWhat = R.string.host_rec_event;
        Message message = handler.obtainMessage();
        message.what = messageWhat;

        String url = "getEvents";
        sendDatatoServer(url, message);
    }

    private void requestUsers() {
        int messageWhat = R.string.host_rec_user;
        Message message = handler.obtainMessage();
        message.what = messageWhat;

        String url = "getUserList";
        sendDatatoServer(url, message);
    }

    /**
     * Without both bounds it stops the refresh and load-more spinners and returns without sending
     * anything.
     */
    private void requestRecords() {
        if (startTime == -1l || endTime == -1) {
            ToastUtil.showShortResource(context, R.string.host_rec_time_is_empty);

            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        int messageWhat = R.string.host_rec_search;
        Message message = handler.obtainMessage();
        message.what = messageWhat;

        // With the defaults, the query is type=<first
        // type>&Id=-1&event=ALL&state=-1&uid=&name=&start=<now-7d>&end=<now>&page=1. The page
        // number sent is always 1, and currentPage is then updated from the reply's Page field.
        String url = String.format("getOperationLogRecord?type=%d&Id=%d&event=%s&state=%d&uid=%s&name=%s&start=%d&end=%d&page=%d", objectTypeId,
                objectId, eventFilter, resultState, userId, userName, startTime, endTime, 1);
        sendDatatoServer(url, message);
    }

    /**
     * Same filters and guard as requestRecords, but with the given page and tagged on_loadmore, so
     * the handler appends instead of replacing.
     */
    private void loadMoreRecords(int page) {
        if (startTime == -1l || endTime == -1) {
            ToastUtil.showShortResource(context, R.string.host_rec_time_is_empty);

            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            return;
        }

        int messageWhat = R.string.on_loadmore;
        Message message = handler.obtainMessage();
        message.what = messageWhat;

        String url = String.format("getOperationLogRecord?type=%d&Id=%d&event=%s&state=%d&uid=%s&name=%s&start=%d&end=%d&page=%d", objectTypeId,
                objectId, eventFilter, resultState, userId, userName, startTime, endTime, page);
        sendDatatoServer(url, message);
    }

    /**
     * Maps each log entry onto Room setters: ID to roomId, Time to roomName, Uid to roomIcon,
     * UserName to roomType, ObjectId to roomOrder, ObjectType to roomCount, ObjectName to
     * roomCode, Event to roomRemark and Result to roomState. Rows are appended, so callers clear
     * the list first for a fresh search.
     */
    private void parseRecords(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            Room room = new Room();
            JSONObject jsData = jsonArray.getJSONObject(i);
            room.setRoomId(jsData.getInt("ID"));
            room.setRoomName(jsData.getString("Time"));
            room.setRoomIcon(jsData.getString("Uid"));
            room.setRoomType(jsData.getString("UserName"));
            room.setRoomOrder(jsData.getInt("ObjectId"));
            room.setRoomCount(jsData.getInt("ObjectType"));
            room.setRoomCode(jsData.getString("ObjectName"));
            room.setRoomRemark(jsData.getString("Event"));
            room.setRoomState(jsData.getInt("Result"));

            //控制失败，获取原因显示对话框
            JSONArray remarkArray = jsData.getJSONArray("Remark");
            if (remarkArray.length() > 0) {
                List<Room.RoomItem> items = new ArrayList<>();
                Room.RoomItem item = new Room.RoomItem();
                // Only the first remark's msg is kept, as the record's single item.
                item.setItemName(remarkArray.optJSONObject(0).getString("msg"));
                items.add(item);
                room.setItems(items);
            }

            records.add(room);
        }
        System.out.println("size:" + records.size());
    }

}
