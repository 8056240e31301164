/*
 * Hosts the app's five-tab main screen, where a radio-button bar drives a custom pager that holds
 * fixed fragment instances, and each tab switch asks the matching fragment to reload. On creation
 * it bumps a stored launch counter and queues analytics and SDK setup as messages that
 * handleMessage processes later. It also loads task data, binds a task-watching service once the
 * local load succeeds, registers a broadcast receiver and sets up logcat and file logging. The
 * launch counter decides whether the first-launch account request or the regular one runs, and
 * both copy the server's account fields into preferences before refreshing the home and user
 * fragments. Broadcasts and handler messages lead back into these same refresh, dialog and share
 * paths.
 */
package com.elnera.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.dow.android.DOW;
import cn.jpush.android.api.JPushInterface;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.format.PatternFormatter;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.elnera.app.MyApplication;
import com.elnera.frament.DuobaoFragment;
import com.elnera.frament.HomeFragment;
import com.elnera.frament.InviteFragment;
import com.elnera.frament.ShopFragment;
import com.elnera.frament.UserFragment;
import com.elnera.model.AppTask;
import com.elnera.model.GuideTask;
import com.elnera.receiver.TaskWatchService;
import com.elnera.util.CommonUtil;
import com.elnera.util.DataUtil;
import com.elnera.util.DialogUtil;
import com.elnera.util.HttpUtil;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;
import com.elnera.util.MyDialog;
import com.elnera.util.PreferenceUtil;
import com.elnera.util.ShareUtil;
import com.elnera.util.UpdateManager;
import com.elnera.widget.CustomViewPager;
import com.elnera.yysk.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

    public static final String PLATTYPE = "1";
    /**
     * These are message codes for the activity's message queue. handleMessage here reacts only to
     * START_STATISTICS, SINGLE_SHARE, SHOW_SHARE and INIT_SDK, so ScoreNotify and setMsgId_what
     * get no branch in this class.
     */
    public static final int ScoreNotify = 6;
    public static final int setMsgId_what = 4;
    public static final int SINGLE_SHARE = 31;
    public static final int SHOW_SHARE = 32;
    public static final int START_STATISTICS = 33;
    /**
     * Only initSDK sends this code, which defers DOW initialisation until the queued message is
     * processed.
     */
    private static final int INIT_SDK = 30;

    /**
     * Static, so getIp can serve it without an activity reference. It is copied from preferences
     * only in initData, so a later setIP from an open-app response does not reach this field until
     * initData runs again.
     */
    private static String ip = "";

    @ViewInject(R.id.tab_rg_menu)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.tab_home)
    private RadioButton tab_home;
    @ViewInject(R.id.tab_duobao)
    private RadioButton tab_duobao;
    @ViewInject(R.id.tab_exchange)
    private RadioButton tab_exchange;
    @ViewInject(R.id.tab_invite)
    private RadioButton tab_invite;
    @ViewInject(R.id.tab_me)
    private RadioButton tab_me;
    @ViewInject(R.id.pager)
    private CustomViewPager mViewPager;

    /**
     * Stores the bound service in taskService when the binder arrives. FRESHTASKDONE broadcasts
     * can reload the service only after this has fired, and onDestroy unbinds only when
     * taskService is non-null. onServiceDisconnected leaves the reference in place.
     */
    private ServiceConnection conn = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service returns a TaskWatchService.MyBinder, and any
            // other binder type would throw ClassCastException here.
            TaskWatchService.MyBinder binder = (TaskWatchService.MyBinder) service;
            taskService = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Array order is the pager order: 0 home, 1 shop, 2 duobao, 3 invite, 4 user. The casts
     * throughout the class pair each index with its type, so reordering the array makes those
     * casts throw. MenuAdapter.instantiateItem can swap these entries for the fragments the pager
     * restored.
     */
    private Fragment[] mFragmentArray = {
            new HomeFragment(),
            new ShopFragment(),
            new DuobaoFragment(),
            new InviteFragment(),
            new UserFragment() };
    /**
     * Registered in startReceiver and unregistered in onDestroy, so both calls must stay paired.
     */
    private MyReceiver mReceiver;
    /**
     * Created only by the exit dialog's share button. It is kept in a field so onActivityResult
     * can forward results to it.
     */
    private ShareUtil mShareUtil = null;
    private TaskWatchService taskService;
    /**
     * JudgeVersion sets this to true when it shows the task-permission dialog. The SHOWALLOW
     * branch of MyReceiver shows the same dialog only while the flag is false, so after
     * JudgeVersion has shown the dialog, a broadcast does not show it again.
     */
    public boolean isAllowGetTask=false;
    /**
     * Rebuilt by each newcomer-list response and passed whole to PackageActivity.
     */
    private ArrayList<GuideTask> mPackTasks = new ArrayList<>();
    /**
     * Shows the task-permission dialog only when the device runs an API level above LOLLIPOP and
     * CommonUtil.isAllowGetTask reports false. The cancel button does nothing, and the other
     * button opens TaskLimitActivity. Several paths call this method, and each call shows a new
     * dialog while both conditions still hold.
     */
    private void JudgeVersion() {
        // The strict comparison excludes API 21 itself, so the dialog can appear only from API 22
        // upward.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP && !CommonUtil.isAllowGetTask(this)) {
            isAllowGetTask=true;
            DialogUtil.showDialog(this, getString(R.string.tasklimit),
                    getString(R.string.tasklimitmsg),
                    getString(R.string.cancel),
                    getString(R.string.taskauth),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(MainActivity.this, TaskLimitActivity.class));
                        }
                    }
            );
        }
    }

    /**
     * Returns an empty string until initData has copied the stored IP.
     */
    public static String getIp() {
        return ip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only queues the analytics setup. handleMessage performs it later, not inline here.
        sendEmptyMessage(START_STATISTICS);
        checkLocal();
        initSDK();
        setRadioGroup();
        setViewPager();
        initData();
        // startReceiver has to run before initRunable, because initRunable's server load
        // broadcasts FRESHTASKDONE and that broadcast reaches the activity only once the receiver
        // is registered.
        startReceiver();
        initRunable();
        initLogConfig();
        if (PreferenceUtil.getInstance(this).getTimes() == 1)
            sendOpenAppFirst();
        else {
            // Raising the flag here makes the onResume that follows onCreate send the regular
            // open-app request.
            MyApplication.getInstance().ifSendBoolean = true;
            ifShowShare();
            JudgeVersion();
        }
        // The SIM check only shows a toast and never stops startup.
        if(!CommonUtil.isCanUseSim(this))
        {
            Toast.makeText(MainActivity.this, R.string.simavailable_msg, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceUtil.getInstance(this).getUid().equals("")) {
            startActivity(new Intent(this, UserModeActivity.class));
            this.finish();
        } else {
            if (MyApplication.getInstance().isinvited) {
                MyApplication.getInstance().isinvited = false;
            }
            MyApplication.getInstance().checkIfReload();
        }
        // After this point the flag is left true, so every later resume sends the regular request
        // unless other code lowers the flag first.
        if(MyApplication.getInstance().ifSendBoolean)
            sendOpenApp();
        MyApplication.getInstance().ifSendBoolean = true;
    }
    /**
     * Deferred through the message queue, and handled by the INIT_SDK branch of handleMessage.
     */
    private void initSDK() {
        sendEmptyMessage(INIT_SDK);
    }
    /**
     * Each tab id moves the pager to its fixed index and then calls reloadData on the fragment at
     * that index. Selecting the exchange tab shows page 1, the ShopFragment, and the duobao tab
     * shows page 2.
     */
    private void setRadioGroup() {
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.tab_home:
                                mViewPager.setCurrentItem(0);
                                ((HomeFragment)mFragmentArray[0]).reloadData();
                                break;
                            case R.id.tab_exchange:
                                mViewPager.setCurrentItem(1);
                                ((ShopFragment)mFragmentArray[1]).reloadData();
                                break;
                            case R.id.tab_duobao:
                                mViewPager.setCurrentItem(2);
                                ((DuobaoFragment)mFragmentArray[2]).reloadData();
                                    // The guide appears once, because the "duobaoGuide" flag
                                    // defaults to true and is set to false right after the dialog
                                    // is shown.
                                    if(PreferenceUtil.getInstance(MainActivity.this).getBoolean("duobaoGuide",true)) {
                                        new MyDialog(MainActivity.this).showDuobaoGuide();
                                        PreferenceUtil.getInstance(MainActivity.this).setBoolean("duobaoGuide",false);
                                    }
                                break;
                            case R.id.tab_invite:
                                mViewPager.setCurrentItem(3);
                               ((InviteFragment)mFragmentArray[3]).reloadData();
                                break;
                            case R.id.tab_me:
                                mViewPager.setCurrentItem(4);
                             ((UserFragment)mFragmentArray[4]).reloadData();
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * With five pages, an offscreen limit of 5 covers all four pages that are not current, so once
     * created, every fragment stays alive and the reloadData calls from tab switches and
     * broadcasts reach live fragments.
     */
    private void setViewPager() {
        mViewPager.setAdapter(new MenuAdapter(
                getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setScanScroll(false);
    }

    /**
     * Copies the stored IP into the static field, starts JPush, then loads data from the local
     * database. The service is bound only when that load succeeds. On failure taskService stays
     * null, and FRESHTASKDONE broadcasts then do nothing.
     */
    public void initData() {
        ip = PreferenceUtil.getInstance(this).getIP();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());
        DataUtil.getInstance(this).getDataFromDB(new DataUtil.onLoadListener() {
            @Override
            public void onLoadDone(boolean isSuccess) {
                if(isSuccess) {
                    Intent intent = new Intent(MainActivity.this, TaskWatchService.class);
                    // BIND_AUTO_CREATE creates the service if it is not already running, and conn
                    // receives the binder afterwards.
                    bindService(intent, conn, Context.BIND_AUTO_CREATE);
                }
            }
        });
    }

    /**
     * Sets the MainActivity logger to DEBUG and clears its appenders, so only the logcat and file
     * appenders added below receive output, and both share one pattern formatter. The log file
     * name combines the stored uid and the current date, giving
     * "LeZhuan/logs/<uid>_<yyyy-MM-dd>.txt". Old files are then pruned down to three.
     */
    public void initLogConfig() {
        Logger logger = LoggerFactory.getLogger(MainActivity.class);
        logger.setLevel(Level.DEBUG);
        logger.removeAllAppenders();
        PatternFormatter formatter = new PatternFormatter();
        formatter.setPattern("%d [%P] - %c: %m %T");
        LogCatAppender logcatAppender = new LogCatAppender();
        logcatAppender.setFormatter(formatter);
        logger.addAppender(logcatAppender);
        FileAppender fileAppender = new FileAppender();
        fileAppender.setAppend(true);
        File logDir = new File(Environment.getExternalStorageDirectory() + "/LeZhuan/logs");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        String format = myFormatter.format(new Date());
        fileAppender.setFileName("LeZhuan/logs/" +PreferenceUtil.getInstance(this).getUid()+"_"+format+".txt");
        fileAppender.setFormatter(formatter);
        logger.addAppender(fileAppender);
        // The files are sorted with CommonUtil.CompratorByLastModified, and every file after the
        // first three is deleted, so which files survive depends on that comparator's order. For
        // example, five files give deletions at indices 3 and 4, which leaves three files.
        if(logDir.exists())
        {
            File[] logfiles = logDir.listFiles();
            if(logfiles.length>3){
                Arrays.sort(logfiles,new CommonUtil.CompratorByLastModified());
                for(int i=3;i<logfiles.length;i++)
                {
                    LogUtil.d("delete=" + logfiles[i].getName());
                    logfiles[i].delete();
                }
            }
        }
        else
        {
            logDir.mkdirs();
        }
    }

    /**
     * Builds a notification that opens MainActivity when tapped, cancels itself on tap, and plays
     * the default sound and vibration. The task id serves as the notification id, so a second
     * notice for the same task replaces the first.
     */
    public void initNotif(AppTask apptask, String msg) {
        NotificationManager downloadNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification taskNotification = new Notification();
        taskNotification.icon = R.drawable.app_icon;
        taskNotification.tickerText = getString(R.string.taskfinishtitle);
        taskNotification.when = System.currentTimeMillis();
        Intent intent = new Intent(this, MainActivity.class);
        // Uses request code 0 and no flags, so every notification built here shares an equivalent
        // PendingIntent for MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        taskNotification.setLatestEventInfo(this, getString(R.string.taskfinishtitle), msg, pendingIntent);
        taskNotification.flags = Notification.FLAG_AUTO_CANCEL;
        taskNotification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
        downloadNM.notify(apptask.getId(), taskNotification);
    }

    /**
     * Starts the version check, then fetches task data from the server. On success it broadcasts
     * FRESHTASKDONE, which MyReceiver turns into a service reload, and it refreshes the home
     * fragment directly. A failed load changes nothing.
     */
    public void initRunable() {
        sendCheckVersion();
        DataUtil.getInstance(this).getDataFromServr(new DataUtil.onLoadListener() {
            @Override
            public void onLoadDone(boolean isSuccess) {
                Log.e("hjq","initRunable");
                if (isSuccess) {
                    sendBroadcast(new Intent(
                            MyReceiver.FRESHTASKDONE));
                    ((HomeFragment)mFragmentArray[0]).reloadData();
                }
            }
        });
    }

    /**
     * Increments the persisted launch counter, so a stored 4 becomes 5. onCreate relies on this
     * running first.
     */
    private void checkLocal() {
        int time = this.getPref().getTimes();
        time++;
        this.getPref().setTimes(time);
    }


    // 满足条件时弹出分享对话框（shareBtn为0，或距endTime超过48小时）
    private void ifShowShare() {
        // A shareBtn of "0" shows the share dialog at once. Otherwise the dialog needs a non-empty
        // uid and a gap since endTime that exceeds 48 whole hours. A missing endTime defaults to
        // now, which gives a gap of 0 hours and no dialog.
        if(PreferenceUtil.getInstance(this).getString("shareBtn","").equals("0")){
            new MyDialog(this).showSingleShare();
        }else {
            if (!PreferenceUtil.getInstance(this).getUid().equals("")) {
                long nowTime =  System.currentTimeMillis();
                long latestTime = PreferenceUtil.getInstance(this).getLong("endTime", System.currentTimeMillis());
                // Integer division truncates the gap, so 48 hours and 59 minutes still count as 48
                // and show nothing. 49 hours passes the check.
                if (((nowTime - latestTime) / 1000 / 60 / 60) > 48) {
                    new MyDialog(this).showSingleShare();
                }
                Log.e("wq", "hour" + ((nowTime - latestTime) / 1000 / 60 / 60));
            }
        }
    }

    /**
     * Shows the update dialog when either isUpgrade or isTipUpgrade is true, and passes isUpgrade
     * along as UpdateManager's upgrade flag. A response without one of these keys throws
     * JSONException, which is printed, and no dialog appears. Network errors and cancellations are
     * ignored.
     */
    public void sendCheckVersion() {
        HttpUtil.requestCheckVersion(this, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject versionjson;
                try {
                    versionjson = new JSONObject(result);
                    if (versionjson.getBoolean("isUpgrade")
                            || versionjson.getBoolean("isTipUpgrade")) {
                        String dlurl = versionjson.getString("dlurl");
                        String message = versionjson.getString("message");
                        boolean isUpGrade = versionjson.getBoolean("isUpgrade");
                        UpdateManager um = new UpdateManager(MainActivity.this,
                                message, dlurl, isUpGrade);
                        um.showNoticeDialog();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }
            @Override
            public void onCancelled(CancelledException arg0) {
            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Handles the first-launch account request. ifShowMoney starts out false and is raised again
     * only if the invite-code dialog is shown below.
     */
    public void sendOpenAppFirst() {
        Log.e("openapp","[MainActivity]first");
        MyApplication.getInstance().ifShowMoney = false;
        HttpUtil.requestOpenApp(this, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("allscore=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // This tests the raw response text, so "errMsg" appearing anywhere in the body
                    // takes the error branch. That branch shows the message, clears the uid and
                    // finishes the activity, and the next start then goes through the empty-uid
                    // path in onResume.
                    if (result.contains("errMsg")) {
                        Toast.makeText(MainActivity.this,
                                json.getString("errMsg"),
                                Toast.LENGTH_LONG).show();
                        PreferenceUtil.getInstance(MainActivity.this)
                                .setUid("");
                        MainActivity.this.finish();
                    } else {
                        PreferenceUtil pref = PreferenceUtil
                                .getInstance(MainActivity.this);
                        pref.setUid(String
                                .valueOf(JsonUtil.getInt(json, "uid")));
                        pref.setUserName(JsonUtil.getStr(json, "account"));
                        // JSONObject.getString throws when "ip" is missing. The remaining fields,
                        // the dialogs and the fragment reloads are then skipped, while the fields
                        // stored before this line stay stored.
                        pref.setIP(json.getString("ip"));
                        pref.setTotal(String.valueOf(JsonUtil.getLong(json,
                                "total")));
                        pref.setExchange(String.valueOf(JsonUtil.getLong(json,
                                "exchange")));
                        pref.setAlipay(JsonUtil.getStr(json, "alipay"));
                        pref.setQq(JsonUtil.getStr(json, "qq"));
                        pref.setMobile(JsonUtil.getStr(json, "mobile"));
                        pref.setWechat(JsonUtil.getStr(json, "weixin"));
                        pref.setString("email", JsonUtil.getStr(json, "email"));
                        pref.setString("introlvl",
                                JsonUtil.getStr(json, "introlvl"));
                        pref.setString("inviter",
                                JsonUtil.getStr(json, "inviter"));
                        pref.setString("todayTotal",
                                JsonUtil.getStr(json, "todayTotal"));
                        pref.setString("inviteTotal",
                                JsonUtil.getStr(json, "inviteTotal"));
                        pref.setString("inviteSize",
                                JsonUtil.getStr(json, "inviteSize"));
                        pref.setString("inviteTwoSize",
                                JsonUtil.getStr(json, "inviteTwoSize"));
                        pref.setString("introRadio",
                                JsonUtil.getStr(json, "introRadio"));
                        pref.setString("inviteCode",
                                JsonUtil.getStr(json, "inviteCode"));
                        pref.setString("xtdBtn",
                                JsonUtil.getStr(json, "xtdBtn"));
                        pref.setString("shareBtn",
                                JsonUtil.getStr(json, "shareBtn"));
                        // A JPush update is requested only when the server returns a non-empty
                        // regid that differs from the stored one. The request carries the stored
                        // value, its callbacks do nothing, and this code does not update the
                        // stored regid.
                        String regid = JsonUtil.getStr(json, "regid");
                        String localRegId = pref.getString("regid", "");
                        if (!regid.equals("") && !regid.equals(localRegId)) {
                            HttpUtil.requestJpushInfo(MainActivity.this,
                                    localRegId,
                                    new CommonCallback<String>() {

                                        @Override
                                        public void onCancelled(
                                                CancelledException arg0) {
                                        }

                                        @Override
                                        public void onError(Throwable arg0,
                                                            boolean arg1) {
                                        }

                                        @Override
                                        public void onFinished() {
                                        }

                                        @Override
                                        public void onSuccess(String arg0) {
                                        }

                                    });
                        }
                        // Read again with getString, which throws when the key is absent. A
                        // non-empty account overrides the user name stored earlier.
                        String acc = json.getString("account");
                        if (acc != null && !acc.equals("")) {
                            pref.setUserName(acc);
                        }
                        Log.i("xcp",pref.getString("shareBtn",""));
                        // A user without an inviter sees the invite-code dialog only when this is
                        // launch 1 and "showinvite" still allows it (it defaults to true). A user
                        // with an inviter whose stored total string equals "300000" gets the
                        // newcomer reward dialog. Every other user goes straight to the permission
                        // and share checks.
                        if(pref.getString("inviter","").equals("")){
                            if(pref.getTimes()==1 && pref.getBoolean("showinvite",true)){
                                MyApplication.getInstance().ifShowMoney = true;
                                new MyDialog(MainActivity.this).showInputCode(getHandler());
                            }
                        }
                        else{
                            if(pref.getTotal().equals("300000")){
                                new MyDialog(MainActivity.this).showNewcomerReward(getHandler());
                            }else {
                                ifShowShare();
                                JudgeVersion();
                            }
                        }
                        ((HomeFragment)mFragmentArray[0]).reloadData();
                        ((UserFragment)mFragmentArray[4]).reloadData();
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Handles the regular account request. It stores the same fields as sendOpenAppFirst except
     * shareBtn, and it opens no dialogs. Unlike the first-launch version, the fragment reloads
     * below run after the error branch as well.
     */
    public void sendOpenApp() {
        Log.e("openapp","[MainActivity]notfirst");
        HttpUtil.requestOpenApp(this, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("allscore=" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (result.contains("errMsg")) {
                        Toast.makeText(MainActivity.this,
                                json.getString("errMsg"),
                                Toast.LENGTH_LONG).show();
                        PreferenceUtil.getInstance(MainActivity.this)
                                .setUid("");
                        MainActivity.this.finish();
                    } else {
                        PreferenceUtil pref = PreferenceUtil
                                .getInstance(MainActivity.this);
                        pref.setUid(String
                                .valueOf(JsonUtil.getInt(json, "uid")));
                        pref.setUserName(JsonUtil.getStr(json, "account"));
                        pref.setIP(json.getString("ip"));
                        pref.setTotal(String.valueOf(JsonUtil.getLong(json,
                                "total")));
                        pref.setExchange(String.valueOf(JsonUtil.getLong(json,
                                "exchange")));
                        pref.setAlipay(JsonUtil.getStr(json, "alipay"));
                        pref.setQq(JsonUtil.getStr(json, "qq"));
                        pref.setMobile(JsonUtil.getStr(json, "mobile"));
                        pref.setWechat(JsonUtil.getStr(json, "weixin"));
                        pref.setString("email", JsonUtil.getStr(json, "email"));
                        pref.setString("introlvl",
                                JsonUtil.getStr(json, "introlvl"));
                        pref.setString("inviter",
                                JsonUtil.getStr(json, "inviter"));
                        pref.setString("todayTotal",
                                JsonUtil.getStr(json, "todayTotal"));
                        pref.setString("inviteTotal",
                                JsonUtil.getStr(json, "inviteTotal"));
                        pref.setString("inviteSize",
                                JsonUtil.getStr(json, "inviteSize"));
                        pref.setString("inviteTwoSize",
                                JsonUtil.getStr(json, "inviteTwoSize"));
                        pref.setString("introRadio",
                                JsonUtil.getStr(json, "introRadio"));
                        pref.setString("inviteCode",
                                JsonUtil.getStr(json, "inviteCode"));
                        pref.setString("xtdBtn",
                                JsonUtil.getStr(json, "xtdBtn"));
                        Log.e("wq","好友提成="+getPref().getString("introRadio","没有"));
                        String regid = JsonUtil.getStr(json, "regid");
                        String localRegId = pref.getString("regid", "");
                        // The same regid comparison as in sendOpenAppFirst: the stored value is
                        // sent when the server's regid is non-empty and differs from it.
                        if (!regid.equals("") && !regid.equals(localRegId)) {
                            HttpUtil.requestJpushInfo(MainActivity.this,
                                    localRegId,
                                    new CommonCallback<String>() {

                                        @Override
                                        public void onCancelled(
                                                CancelledException arg0) {
                                        }

                                        @Override
                                        public void onError(Throwable arg0,
                                                            boolean arg1) {
                                        }

                                        @Override
                                        public void onFinished() {
                                        }

                                        @Override
                                        public void onSuccess(String arg0) {
                                        }

                                    });
                        }
                        String acc = json.getString("account");
                        if (acc != null && !acc.equals("")) {
                            pref.setUserName(acc);
                        }
                    }
                    ((HomeFragment)mFragmentArray[0]).reloadData();
                    ((UserFragment)mFragmentArray[4]).reloadData();
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Moves only the pager, so the radio buttons and the reload that a tab click triggers are left
     * untouched.
     */
    public void setMainTab(int index) {
        mViewPager.setCurrentItem(index);
    }

    /**
     * Registers for the six actions that MyReceiver compares against. The registration lives as
     * long as the activity, and onDestroy removes it.
     */
    public void startReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyReceiver.MESSAGE_RECEIVED_ACTION);
        intentFilter.addAction(MyReceiver.REFRESH_LIST);
        intentFilter.addAction(MyReceiver.REFRESH_SCORE);
        intentFilter.addAction(MyReceiver.REFRESH_TOAST);
        intentFilter.addAction(MyReceiver.FRESHTASKDONE);
        intentFilter.addAction(MyReceiver.SHOWALLOW);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Being an inner class, the receiver calls this activity's methods and fields directly. A
     * REFRESH_LIST broadcast chains into FRESHTASKDONE, and a REFRESH_SCORE broadcast reruns the
     * regular open-app request, which refreshes preferences and both account fragments.
     */
    public class MyReceiver extends BroadcastReceiver {
        public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
        public static final String REFRESH_LIST = "com.elnera.applist";
        public static final String REFRESH_SCORE = "com.elnera.score";
        public static final String REFRESH_TOAST = "com.elnera.toast";
        public static final String FRESHTASKDONE = "freshtaskdone";
        public static final String SHOWALLOW = "showallow";
        public static final String KEY_TITLE = "title";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_EXTRAS = "extras";
        public static final String KEY_TYPE = "type";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i("MyReceiver onReceive:" + action);
            if (action.equals(REFRESH_LIST)) {
                DataUtil.getInstance(MainActivity.this).getDataFromServr(
                        new DataUtil.onLoadListener() {
                            @Override
                            public void onLoadDone(boolean isSuccess) {
                                if (isSuccess) {
                                    sendBroadcast(new Intent(
                                            MyReceiver.FRESHTASKDONE));
                                }
                            }
                        });
            } else if (action.equals(REFRESH_SCORE)) {
                sendOpenApp();
            } else if (action.equals(REFRESH_TOAST)) {
                // The toast text comes from the intent's "msg" extra.
                Toast.makeText(MainActivity.this,
                        intent.getStringExtra("msg"), Toast.LENGTH_LONG)
                        .show();
            } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

            } else if (FRESHTASKDONE.equals(intent.getAction())) {
                // taskService is null until the service has connected, and until then this
                // broadcast is dropped.
                if(taskService!=null) {
                    taskService.reloadData();
                }
            }else if (SHOWALLOW.equals(intent.getAction())) {

                if(!isAllowGetTask) {
                    DialogUtil.showDialog(MainActivity.this, getString(R.string.tasklimit),
                            getString(R.string.tasklimitmsg),
                            getString(R.string.cancel),
                            getString(R.string.taskauth),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(MainActivity.this, TaskLimitActivity.class));
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * Serves the fixed fragment array, so the page count always equals the array length.
     */
    class MenuAdapter extends FragmentPagerAdapter {
        public MenuAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentArray.length;
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for that position. The user fragment's reload therefore runs on first creation,
            // before the fragment is attached.
            if (mFragmentArray [pos] instanceof UserFragment) {
               ((UserFragment)mFragmentArray[pos]).reloadData();
            }
            return mFragmentArray[pos];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // After a recreation the pager hands back the fragments it restored, not the new
            // instances in mFragmentArray, so the array is pointed at the ones that are shown.
            return mFragmentArray[pos] = (Fragment) super.instantiateItem(container, pos);
        }
    }

    /**
     * Index 4 has no branch, so selecting the last page leaves the radio buttons unchanged.
     * Checking a button here also fires the radio group's listener, which moves the pager and
     * reloads a fragment.
     */
    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            if (index == 0) {
                tab_home.setChecked(true);
            } else if(index == 1){
                tab_exchange.setChecked(true);
            }else if (index==2){
                tab_invite.setChecked(true);
            } else if (index == 3) {
                tab_me.setChecked(true);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message, including the ones handled here.
        switch (msg.what) {
            case START_STATISTICS:
                // START_STATISTICS configures the Umeng analytics session, online config, debug
                // mode and channel, then sets the application flag that marks statistics as
                // started.
                MobclickAgent.setSessionContinueMillis(1000);
                MobclickAgent.updateOnlineConfig(this);
                MobclickAgent.setDebugMode(true);
                AnalyticsConfig.setChannel(CommonUtil.getChannelID(this));
                MyApplication.getInstance().isStartStatistics = true;
                break;
            case SINGLE_SHARE:
                // SINGLE_SHARE raises ifShowMoney, refreshes home and shows a two-button dialog.
                // Both buttons run the permission and share checks, and the second button first
                // requests the newcomer task list.
                MyApplication.getInstance().ifShowMoney = true;
                ((HomeFragment) mFragmentArray[0]).reloadData();
                DialogUtil.showNoTitleDialog(MainActivity.this, "还有更多赚钱任务，每日轻松赚钱",
                        "知道了",
                        "马上去赚钱",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JudgeVersion();
                                ifShowShare();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendNewComerList();
                                JudgeVersion();
                                ifShowShare();
                            }
                        });
                break;
            case SHOW_SHARE:
                JudgeVersion();
                ifShowShare();
                break;
            case INIT_SDK:
                // Runs when the message queued by initSDK is processed.
                DOW.getInstance(this).init("YOUR_DOW_APP_ID");
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        Log.e("wq","onDestroy");
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        unregisterReceiver(mReceiver);
        if (taskService != null)
            unbindService(conn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = false;
        // The cast relies on index 2 holding the DuobaoFragment. getWebView can return null, for
        // instance before that fragment has a view, and the null check covers that case.
        WebView dbWebView = ((DuobaoFragment)mFragmentArray[2]).getWebView();
        if (keyCode == KeyEvent.KEYCODE_BACK
                && dbWebView != null && dbWebView.canGoBack()) {
            dbWebView.goBack();
            isHandler = true;
        }else {
            // Any other key, or back with no web history left, gets the default handling, which
            // for the back key leads on to onBackPressed.
            isHandler = super.onKeyDown(keyCode, event);
        }
        return isHandler;
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab first checks the home tab, whose listener moves the pager to
        // page 0 and reloads it. Only back pressed on the home tab opens the exit dialog.
        if (mRadioGroup.getCheckedRadioButtonId() != R.id.tab_home) {
            mRadioGroup.check(R.id.tab_home);
        } else {
            String money = CommonUtil.NumTORMB(PreferenceUtil.getInstance(this).getTotal());
            // The "***" marker in the exit string is replaced with the result of
            // CommonUtil.NumTORMB for the stored total. Html.fromHtml then renders any markup the
            // string contains.
            Spanned msg = Html.fromHtml(getString(R.string.sureifexit)
                    .replace("***", money));
            DialogUtil.showNoTitleCloseDialog(this, msg,
                    getString(R.string.exit_sure),
                    getString(R.string.exit_share),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            MyApplication.getInstance().finishActivity();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            mShareUtil = new ShareUtil(MainActivity.this);
                            mShareUtil.show();
                        }
                    });
        }
    }

    /**
     * Forwards results to the share helper only after the exit dialog has created it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareUtil != null) {
            mShareUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Acts only on a response array of exactly six entries and ignores any other length. The entry
     * with id 6 also stores its taskType and tid. When two or fewer entries have state "1",
     * PackageActivity opens with the task list. States 1,1,0,0,0,0 give finish_step 2 and open it,
     * while three finished entries do not.
     */
    private void sendNewComerList() {
        HttpUtil.requestNewComerList(MainActivity.this, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    if (array.length() == 6) {
                        int finish_step = 0;
                        // Clearing first stops repeated responses from piling entries into the
                        // shared list. A missing key throws partway through the loop and leaves
                        // the list partly filled, and in that case no activity is started.
                        mPackTasks.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            int id = temp.getInt("id");
                            String title = temp.getString("title");
                            String content = temp.getString("content");
                            String state = temp.getString("state");
                            if(id == 6){
                                String taskType = temp.getString("taskType");
                                String tid = temp.getString("tid");
                                PreferenceUtil.getInstance(MainActivity.this).setString("taskType",taskType);
                                PreferenceUtil.getInstance(MainActivity.this).setString("tid",tid);
                            }
                            if (state.equals("1")) {
                                finish_step = finish_step + 1;
                            }
                            mPackTasks.add(new GuideTask(id, title, content, state));
                        }
                        if (finish_step <= 2) {
                            Intent paIntent = new Intent(MainActivity.this, PackageActivity.class);
                            // The ArrayList goes in as a Serializable extra, so each GuideTask has
                            // to be serializable when the intent is delivered.
                            paIntent.putExtra("object", mPackTasks);
                            startActivity(paIntent);
                        }
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        });
    }



}
