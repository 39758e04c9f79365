/*
 * Shows the access-control home screen and connects it to the SIP service. onCreate builds the
 * grid and row shortcuts, then requests an access token using the SysApplication fields filled at
 * login. A 200 reply starts the SIP service; anything else closes the screen. If the service is
 * not ready, a background thread polls until it is, then posts onServiceReady to the main thread.
 * onServiceReady registers a core listener that opens the call screen, shows call-end reasons and
 * uploads a call log; onDestroy removes that listener.
 */
package com.dallatro.smarthomecellphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.smarthomecellphone.R;
import com.dallatro.smarthomecellphone.model.BaseActivity;
import com.dallatro.smarthomecellphone.unit.SysApplication;
import com.dallatro.smarthomecellphone.util.ActionBar;
import com.dallatro.smarthomecellphone.util.LanguageSwitcher;
import com.dallatro.smarthomecellphone.util.Logger;
import com.dallatro.smarthomecellphone.util.StatusBarUtil;
import com.dallatro.smarthomecellphone.network.WebServiceApi;
import com.landalia.utils.ToastUtils;
import com.sipphone.sdk.SipCoreManager;
import com.sipphone.sdk.SipService;
import com.sipphone.sdk.access.WebReponse;
import com.sipphone.sdk.access.WebUserApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

/**
 * Listens for row clicks and for the access-token result from WebUserApi.
 */
public class SPhoneHome extends BaseActivity implements View.OnClickListener,
        WebUserApi.onAccessTokenListener {
    /**
     * Created with the activity on the main thread, so posted runnables run there. Only post() is
     * used; handleMessage does nothing.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.inflateWithStatusBar(this, R.layout.activity_visual_intercom);

        initView();
        // The listener is set before accessToken is called, so the result reaches
        // onPostAccessToken.
        WebUserApi webUserApi = new WebUserApi(this);
        webUserApi.setOnAccessTokenListener(this);
        // Passes SysApplication.language and pushToken, which parseUid fills from the login
        // reply's freeview data.
        webUserApi.accessToken(SysApplication.language, SysApplication.pushToken);
    }

    @Override
    public void onClick(View v) {
        // Each row view needs a numeric string tag; a missing or non-numeric tag throws here. Tags
        // 1 and 3 open EmptyActivity with a title, tag 2 opens SipCallHistroy, and any other
        // number opens EmptyActivity with an empty title.
        int index2Func = Integer.parseInt((String) v.getTag());
        Intent intent = new Intent();
        intent.setClass(SPhoneHome.this, EmptyActivity.class);
        String title = "";

        switch (index2Func) {

            case 1:// 报警记录

                title = getString(R.string.acs_alarmRecord);

                break;
            case 2:// 访客记录
                title = getString(R.string.acs_visitRecord);
                intent.setClass(SPhoneHome.this, SipCallHistroy.class);// 访客记录界面
                break;
            case 3:

                title = getString(R.string.acs_record);

                break;
            default:
                break;
        }
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        ActionBar mActionBar = new ActionBar(this);
        mActionBar.setTitle(getString(R.string.acs));
        // The header's save button is reused to open the SIP settings screen.
        mActionBar.setSaveButton(getString(R.string.set), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SPhoneHome.this, SipSetActivity.class);
                startActivity(intent);

            }
        });
        findViewById(R.id.layout_alert).setOnClickListener(this);
        findViewById(R.id.layout_visit).setOnClickListener(this);
        findViewById(R.id.layout_guard).setOnClickListener(this);

        GridView gvLockFunction = (GridView) findViewById(R.id.grid_sphonehome);
        final FunctionGridAdapter mAdapter = new FunctionGridAdapter();
        gvLockFunction.setAdapter(mAdapter);

        gvLockFunction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Position 0 opens KeyCaseListActivity and position 2 opens LockWatchActivity.
                // Positions 1 and 3 open EmptyActivity titled with the grid label.
                if (position == 0) {
                    startActivity(new Intent(SPhoneHome.this, KeyCaseListActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(SPhoneHome.this, LockWatchActivity.class));
                } else {
                    Intent intent = new Intent(SPhoneHome.this, EmptyActivity.class);
                    intent.putExtra("title", mAdapter.functions.get(position));

                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Holds four fixed labels. Their order must match the icons in getView and the position
     * routing in the item click listener.
     */
    class FunctionGridAdapter extends BaseAdapter {
        public List<String> functions = new ArrayList<String>();

        public FunctionGridAdapter() {
            functions.add(getString(R.string.acs_openDoor));// 开锁
            functions.add(getString(R.string.acs_call));// 可视对讲
            functions.add(getString(R.string.acs_monitor));// 监视器
            functions.add(getString(R.string.acs_tempPSW));// 临时密码
        }

        @Override
        public int getCount() {
            return functions.size();
        }

        @Override
        public Object getItem(int position) {
            return functions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and does not reuse convertView.
            View view = View.inflate(SPhoneHome.this, R.layout.item_call_incoming_fun, null);
            TextView tv_fun = (TextView) view.findViewById(R.id.tv_fun);
            ImageView imv_fun = (ImageView) view.findViewById(R.id.imv_fun);
            tv_fun.setText(functions.get(position));

            switch (position) {
                case 0:
                    imv_fun.setImageResource(R.drawable.sip_unlock);
                    break;
                case 1:
                    imv_fun.setImageResource(R.drawable.sip_call);
                    break;
                case 2:
                    imv_fun.setImageResource(R.drawable.sip_vedio);
                    break;
                case 3:
                    imv_fun.setImageResource(R.drawable.sip_psw);
                    break;

                default:
                    break;
            }
            return view;
        }

    }


    /**
     * Holds the polling thread while the service starts; the thread sets it back to null when it
     * finishes.
     */
    private ServiceReadyWaiter serviceWaiter;


    @Override
    public void onPreAccessToken() {

    }

    @Override
    public void onPostAccessToken(WebReponse wrep) {
        // A null reply or any status other than 200 shows a failure toast and closes this screen.
        if (wrep != null && wrep.getStatusCode() == 200) {
            ToastUtils.show(SPhoneHome.this, "token验证ok");
            startSipServer();
        } else {
            ToastUtils.show(SPhoneHome.this, "token验证失败");
            SPhoneHome.this.finish();
        }
    }


    /**
     * Polls SipService.isReady() every 30 ms. An interrupt ends the thread with a RuntimeException
     * and onServiceReady is never posted.
     */
    private class ServiceReadyWaiter extends Thread {
        @Override
        public void run() {
            while (!SipService.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }

            // Posted through uiHandler because the listener setup must run on the main thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();// 服务开启成功
                }
            });
            serviceWaiter = null;
        }
    }


    /**
     * If the service is already running, setup happens at once; otherwise the service is started
     * and the waiter thread calls onServiceReady later.
     */
    private void startSipServer() {
        if (SipService.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, SipService.class));


            serviceWaiter = new ServiceReadyWaiter();
            serviceWaiter.start();
        }
    }


    private void onServiceReady() {
        // Incoming calls bring this activity forward.
        SipService.instance().setActivityToLaunchOnIncomingReceived(SPhoneHome.class);
        SipService.instance()
                .setNotificationIcon(R.drawable.ic_alarm);


        // 监听来电，去电
        coreListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call,
                                  LinphoneCall.State cstate, String message) {
                super.callState(lc, call, cstate, message);

                Logger.logError("sphoneHome", " callState = " + cstate);

                // Incoming calls open CallIncomingActivity with true; outgoing init and progress
                // states open it with false.
                if (cstate == LinphoneCall.State.IncomingReceived) {
                    CallIncomingActivity.start(SPhoneHome.this, true);
                } else if (cstate == LinphoneCall.State.OutgoingInit
                        || cstate == LinphoneCall.State.OutgoingProgress) {
                    CallIncomingActivity.start(SPhoneHome.this, false);
                } else if (cstate == LinphoneCall.State.CallEnd || cstate == LinphoneCall.State.Error
                        || cstate == LinphoneCall.State.CallReleased) {

                    // Only the first matching branch runs. For example, a declined call only shows
                    // the declined toast. A CallEnd whose reason is not Declined, NotFound or
                    // Media reaches the last branch, even with a null message, and uploads the
                    // log.
                    if (message != null
                            && call.getErrorInfo().getReason() == Reason.Declined) {
                        // 用户未接听
                        ToastUtils.show(SPhoneHome.this, SPhoneHome.this.getString(R.string.error_call_declined));
                    } else if (message != null
                            && call.getReason() == Reason.NotFound) {
                        ToastUtils.show(SPhoneHome.this, SPhoneHome.this.getString(R.string.error_user_not_found));
                    } else if (message != null
                            && call.getReason() == Reason.Media) {
                        ToastUtils.show(SPhoneHome.this, SPhoneHome.this.getString(R.string.error_incompatible_media));
                    } else if (message != null
                            && cstate == LinphoneCall.State.Error) {
                        Logger.logError("sip_home", "未知的错误: " + message);
                        ToastUtils.show(SPhoneHome.this, SPhoneHome.this.getString(R.string.error_unknown) + ":" + message);
                    } else if (cstate == LinphoneCall.State.CallEnd) {

                        uploadLog();

                    }
                }

                SipCoreManager.getLc()
                        .getMissedCallsCount();

            }

            @Override
            public void registrationState(LinphoneCore lc,
                                          LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
                super.registrationState(lc, cfg, cstate, smessage);

            }
        };
        // The listener is added only while the SIP core manager exists.
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            lc.addListener(coreListener);
        }

    }


    /**
     * Sends the first entry of the core's call logs to the server on a new thread. Direction is
     * sent as 0 for incoming and 1 otherwise, and the timestamp is sent as a string.
     */
    private void uploadLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LinphoneCallLog> logs = Arrays.asList(SipCoreManager
                        .getLc().getCallLogs());
                LinphoneCallLog linphoneCallLog = logs.get(0);
                String upResponse = WebServiceApi.pushCallHistory(linphoneCallLog.getCallDuration(),
                        linphoneCallLog.getCallId(),
                        linphoneCallLog.getDirection() == CallDirection.Incoming ? 0
                                : 1,
                        linphoneCallLog.getFrom().getUserName(),
                        linphoneCallLog.getStatus().toString(),
                        linphoneCallLog.getTo().getUserName(),
                        linphoneCallLog.getStartDate(),
                        linphoneCallLog.getTimestamp() + "",
                        LanguageSwitcher.getLanguageSetting(context));
                Logger.logInfo("upResponse", upResponse);
            }
        }).start();
    }


    /**
     * Set in onServiceReady and removed in onDestroy.
     */
    private LinphoneCoreListenerBase coreListener;

    @Override
    protected void onDestroy() {
        // Checked for null because the service may never have become ready, leaving no listener or
        // core to remove.
        LinphoneCore lc = SipCoreManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && coreListener != null) {
            lc.removeListener(coreListener);
        }
        super.onDestroy();
    }


}
