/*
 * Runs the main game screen: a native Cocos2d-x scene in a GL view, with Android panels, dialogs
 * and notifications around it. Java talks to the scene through "/loc ..." text commands that
 * sendLocCmd queues on the GL thread. The scene answers through OnMessage with "client" commands,
 * which open activities or are posted to mEventHandler. Server replies and internal steps arrive
 * in dispactch keyed by msg.what, and they update the shared user, the last requested build and
 * the "_build_queue" cache entry. Start-up needs a fixed order: onCreate queues QUERY_COMBAT and
 * then INITCOMMAND, and the scene's "init_finish" message makes initGLView push the saved state.
 * While the activity is resumed, EventHandler refreshes the top bars once a second.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.UCCallbackListener;

import com.renlalia.activity.CommonActivity;
import com.renlalia.broadcast.JumpLoginAction;
import com.renlalia.broadcast.MReceiver;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.broadcast.RedirectServer;
import com.renlalia.client.AllyChat;
import com.renlalia.client.BattlefieldResult;
import com.renlalia.client.Build;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Hero;
import com.renlalia.client.IGameScene;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.MsgInfo;
import com.renlalia.client.ResetAccountQueue;
import com.renlalia.client.Resource;
import com.renlalia.client.Screen;
import com.renlalia.client.ServerInfo;
import com.renlalia.client.User;
import com.renlalia.client.UserStatusInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.client.WorldMaps;
import com.renlalia.client.WorldMessage;
import com.renlalia.socket.command.Command;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.utils.GameGuideUtils;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.GameService;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.AutoScrollTextView;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.MManager;
import com.renlalia.widget.MyMenuAnimation;
import com.xiaoyi.game.Natives;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

import xiaoyi.earth.com.CommonUtils;

/**
 * Registered with Natives in onCreate, so the native scene's messages and errors reach OnMessage
 * and OnSysError on this instance.
 */
public class GameSceneActivity extends CommonActivity implements IGameScene, Natives.EventListener, Cocos2dxHelper.Cocos2dxHelperListener {

    /**
     * Static message codes read by dispactch; they are public so that requests sent through
     * Orderbroadcast, including those addressed to this class by name below, can carry them as
     * reply codes.
     */
    public static final int BUILD = 100;
    public static final int BUILDINGDAMAGW = 53;
    public static final int COMBATQUEUE = 35;
    public static final int FORCED_LOGOUT = 7;
    public static final int FREEWAR = 40;
    public static final int GETOUTFREEWAR = 45;
    public static final int GETOUTWAR = 42;
    public static final int ModifyEmailOK = 51;
    public static final int ModifyPwdOK = 31;
    public static final int OPENPROGRESS = 41;
    public static final int REGETBUILDLIST = 55;
    public static final int REGETBUILDLIST_OK = 56;
    public static final int RESETACCOUNT_OK = 39;
    public static final int RESTGOODS = 46;
    public static final int SHOWONNETEORK = 50;
    public static final int UPDATEHERO = 47;
    public static final int UPDATEROOPS = 48;
    public static final int UPDATEROOPSOK = 49;

    /**
     * Per-instance codes: REFRESH, OPENWIN and ENABLESWITCHMAPBUTTOM are only used with
     * mEventHandler, while the others are handled in dispactch.
     */
    public final int QUERY_COMBAT = 22;
    public  final int  REFRESH = 999 ;
    public final int ResourceNotEnough = 28 ;
    public final int RESOURCE = 29;
    public final int NameOrPasswordWrong = 30;
    private final int SENDNM_OK = 33;
    private final int ADDBUILDQUEUECOMPLETED = 34;
    private final int CANCELBUILDQUEUE =340;
    private final int GET_INFO = 36;
    private final int GETRESETACCOUNTINFO = 37;
    private final int GETRESETACCOUNTINFO_OK = 38;
    /**
     * View ids kept in currentView; they are also the request codes passed to
     * startActivityForResult, and onActivityResult shows its toast only for VIEW_CITY.
     */
    public final static int VIEW_CITY = 1;
    public final static int VIEW_WORLD = 2;
    private final int INITCOMMAND = 43;
    private final int OPENDGILD = 52;
    public  final int OPENWIN = 100 ;//打开面板
    private final int ENABLESWITCHMAPBUTTOM = 101 ;

    public int mSlipStopSecond = 500;
    public boolean mSlipRunning = false;
    public Timer mSlipTimer = null;
    public TimerTask mSlipTimerTask = null;

    /**
     * Building most recently requested through upgradeBuild; refreshFailedBuild and
     * cancelBuildQueue take its tile and point to find what to roll back, and cancelBuildQueue
     * expects it to be set.
     */
    Build build;
    /**
     * Starts as VIEW_CITY, is replaced by the "viewType" extra in onCreate, then follows the
     * scene's "current_view" messages; onBackPressed and reply 767 branch on it.
     */
    private int currentView = VIEW_CITY;
    /**
     * Taken from getCurrentUser in onCreate and shared by the whole screen; upgradeBuild and some
     * reply cases read the application's current user instead.
     */
    private User user = null;
    /**
     * Null until the bind started in onCreate connects, because onServiceConnected runs later on
     * the main thread; finish calls stopForeground on it.
     */
    private GameService mBoundService;
    private boolean isOpenReceive = false;
    /**
     * True between onResume and onPause.
     */
    private boolean isActive = true;

    /**
     * Receiver for the time, battery, wifi and screen broadcasts registered in onCreate;
     * mReceiveIntent is what registerReceiver returned, which is the current sticky broadcast
     * (BATTERY_CHANGED is sticky) or null, and finish unregisters only when it is non-null.
     */
    private MReceiver mReceive;
    private Intent mReceiveIntent;
    /**
     * Created in onCreate on the main looper; onResume starts its REFRESH tick and onPause and
     * finish stop it.
     */
    public EventHandler mEventHandler = null;

    /**
     * A REFRESH message re-posts itself through sleep, so after one is sent the tick repeats every
     * second until clear removes the pending one.
     */
    public class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Stops the tick. Only REFRESH is removed, so OPENWIN and ENABLESWITCHMAPBUTTOM posts
         * still run.
         */
        public void clear() {
            this.removeMessages(REFRESH);

        }

        /**
         * Removing pending REFRESH messages before posting keeps at most one tick queued, so the
         * extra REFRESH that onResume sends while a tick is already pending collapses into one
         * instead of doubling the rate.
         */
        public void sleep(long time) {
            this.removeMessages(REFRESH);
            Message msg = obtainMessage(REFRESH);
            this.sendMessageDelayed(msg, time);
        }

        /**
         * Runs on the looper given to the constructor, so every case can touch views when that
         * looper is the main one, as it is in onCreate.
         */
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH:
                    // Updates the time since login before setTopBar and setTopCityInfo read it.
                    MConsCalculate.setTimeFromLogin();
                    setTopBar();
                    setTopCityInfo();
                    sleep(1000);
                    break;
                case OPENWIN:
                {
                    Utils.debug(String.format("what:%d id:%d",msg.what,msg.arg1));
                    // arg1 is the menu id that OnMessage took from the scene's "open_meun"
                    // command.
                    onenWinByMenuId(msg.arg1);
                        break;
                }
                case ENABLESWITCHMAPBUTTOM:
                    // Posted 1000 ms after a "current_view" message, so the city/world switch
                    // button comes back one second after the scene reports a view change.
                    enableCitySwitchButton();
                    break;
            }

        }
    }

    private int[] mGLContextAttrs = null;

    private Cocos2dxHandler mHandler = null;

    static{
        // Loads the native library when the class is first loaded, so initCocos and the Natives
        // calls made by any instance can be resolved.
        System.loadLibrary("xiaoyigame");
    }

    /**
     * Alias for the anonymous callbacks below (the UC SDK exit flow and float button), where this
     * would refer to the inner object.
     */
    final GameSceneActivity me = this;
    /**
     * Set true by gotoNewServer when a server switch begins; other code reads or resets it through
     * the accessors below.
     */
    private boolean isJumping = false;
    Boolean initGL = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Native start-up runs first; the static block has already loaded its library by the time
        // any instance exists.
        initCocos() ;
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.debug(" gameSceneActivity on Create");


        // From here on, scene messages are delivered to OnMessage and OnSysError of this instance.
        Natives.setListener(GameSceneActivity.this);

        user = getCurrentUser();
        // Registers this activity as the application's current scene; the GETOUTWAR case later
        // reads usi back through getCurrentGameSceneActivity, which relies on this.
        MGameApplication.Instance().setGameScene(this);
        MGameApplication.Instance().setCurrentGameSceneActivity(this);
        Intent service = new Intent(this, GameService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding result arrives
        // later in mConnection.
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
        IntentFilter mFilter = new IntentFilter();

        // MReceiver handles these system broadcasts; the registration lasts until finish
        // unregisters it.
        mFilter.addAction("android.intent.action.TIME_SET");
        mFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        mFilter.addAction("android.intent.action.BATTERY_CHANGED");
        mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        mFilter.addAction("android.intent.action.SCREEN_OFF");
        mFilter.addAction("android.intent.action.SCREEN_ON");

        mReceive = new MReceiver();
        mReceiveIntent = this.registerReceiver(mReceive, mFilter);


        // Defaults to 1, which is VIEW_CITY.
        int vt = this.getIntent().getIntExtra("viewType", 1);
        mEventHandler = new EventHandler(Looper.myLooper());
        mEventHandler.obtainMessage();
        this.currentView = vt;

        // Only for the platform user value "mian": sends the platform class the same CommonUtils
        // command that onResume sends when the platform is hidden.
        if(this.getPfInfo().getPfUser().equals("mian")){
            CommonUtils.sendCommand(10002, this.getPfInfo().getClassName(), GameSceneActivity.this, 10007);
        }

        // Both steps go through this.handler, so the combat query is handled before INITCOMMAND,
        // which picks the next request from the account status.
        this.handler.sendEmptyMessage(QUERY_COMBAT);

        // Panels are built once; a non-null bottom panel means they already exist.
        if (mBottomPanel == null) {
            reloadPanel();
            closeAllPanel();
            setCityWorld(this) ;
        }

        this.handler.sendEmptyMessage(INITCOMMAND);
    }

    /**
     * Fills mBoundService; onServiceDisconnected runs only when the connection is lost
     * unexpectedly, not when finish calls unbindService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service runs in this process, so its binder can be cast directly.
            mBoundService = ((GameService.LocalBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };


    /*********************************************** 主界面 逻辑******************************************/
    AutoScrollTextView marquee;

    /**
     * Posts the command to the GL view's render thread instead of running native code on the
     * caller's thread; queued events run in the order posted, so a series of calls reaches the
     * scene in that order.
     */
    void sendLocCmd(final String cmd) {
        Utils.debug("/loc.cmd:" + cmd) ;
        this.getGLSurfaceView().queueEvent(new Runnable() {
            public void run() {
                Natives.LocalCommand(cmd);
            }        } );
    }

    /**
     * Called from any thread; the flag is set on the UI thread and the value is copied into a
     * final local for the runnable.
     */
    @Override
    public void setKeepScreenOn(boolean value) {
        final boolean newValue = value;
        runOnUiThread(new Runnable() {
            public void run() {
                GameSceneActivity.this.getGLSurfaceView().setKeepScreenOn(newValue);
            }
        });

    }


    /**
     * Times arrive in milliseconds and are sent as whole seconds. For example, cityId 12, point 5,
     * level 3, status 1, due 125000 and start 60000 give "/loc updatebuild 12 5 3 1 125 60".
     */
    public void sendUpdateCmd(int cityId, int pointId, int lvl, int status, long dueTime, long startTime) {
        String cmd = String.format("/loc updatebuild %1$d %2$d %3$d %4$d %5$s %6$s",
                cityId, pointId, lvl, status, "" + (dueTime / 1000), "" + (startTime / 1000));
        Utils.debug(cmd);
        sendLocCmd(cmd);
    }

    /**
     * Sends 0 for both times, which is what callers use when a building has no timer, for example
     * status 1 after damage.
     */
    public void sendUpdateCmd(int cityId, int pointId, int lvl, int status) {
        sendUpdateCmd(cityId, pointId, lvl, status, 0, 0);
    }

    /**
     * Takes a building off the scene at the given city tile and point.
     */
    public void sendRemoveBuildCmd(int cityId, int pointId) {
        String cmd = String.format("/loc removebuild %1$d %2$d", cityId, pointId);
        sendLocCmd(cmd);
    }

    /**
     * The whole Build, serialized to JSON, goes in a single command, so the scene receives its
     * level, status, point and due time together.
     */
    public void sendAddBuildCmd(Build newBuild) {
        String cmd = String.format("/loc addbuild %1$s ",
                JsonParseUtil.conventObjectToJson(newBuild));
        sendLocCmd(cmd);
    }

    /**
     * The JSON list is passed on as received, so the scene and the user's build list stay in step
     * after REGETBUILDLIST_OK.
     */
    public void sendResetBuildsCmd(String builds) {
        String cmd = String.format("/loc resetbuilds %1$s ", builds);
        sendLocCmd(cmd);
    }

    /**
     * Sends the full start-up state to the native scene in one GL-thread task, so the order is
     * fixed: map info, user info, city list, build list and "/loc initfinish"; the queued builds
     * go as tasks of their own right after it. The map scales are read on the calling thread
     * before the task is queued.
     */
    public void initGLView() {
        // The scales come from Utils, which the scene updates through "m_scale" messages, so a
        // restart shows the zoom the player last used.
        float cityScale = Utils.getMapScale(VIEW_CITY) ;
        float worldScale = Utils.getMapScale(VIEW_WORLD) ;
        this.getGLSurfaceView().queueEvent(new Runnable() {
            public void run() {
                {
                    String mapinfo = "";
                    // Map id 2 selects the small map, with tile range -80 to 81; any other id uses
                    // -400 to 401. Both branches set the Java-side WorldMaps and send the same
                    // values to the scene.
                    if(MGameApplication.Instance().getServer().getSelectedServer().getMapId() == 2) {
                        WorldMapTile.isMiniMap = true;
                        WorldMaps.instance().setMapInfo(2,81, -80, 24);
                        mapinfo = "/loc mapinfo {\"mapId\":2,\"max\":81,\"min\":-80,\"speed\":24,\"name\":\" \",\"desc\":\" \"}";
                        Natives.LocalCommand(mapinfo);
                    } else {
                        WorldMapTile.isMiniMap = false;
                        WorldMaps.instance().setMapInfo(1,401, -400, 24);
                        mapinfo = "/loc mapinfo {\"mapId\":1,\"max\":401,\"min\":-400,\"speed\":14,\"name\":\" \",\"desc\":\" \"}";
                        Natives.LocalCommand(mapinfo);
                    }
                }
                {
                    // svrTime is the current game time in whole seconds, the same unit
                    // sendUpdateCmd uses.
                    String userinfo = String.format(
                            "/loc userinfo {\"userId\":%1$d,\"tribeId\":%2$d,\"status\":%3$d " +
                                    ",\"currentCity\":%4$d,\"capital\":%5$d,\"username\":\"%6$s\"," +
                                    "\"cityScale\":%7$f,\"worldScale\":%8$f ,\"svrTime\":%9$d} ",
                            user.getUserID(), user.getTrideID(), user.getStatus(),
                            user.getCurrentCity(), user.getCaptialID(), user.getUsername(),
                            cityScale, worldScale, (MConsCalculate.getCurrentTime() / 1000));
                    Natives.LocalCommand(userinfo);
                }

                {
                    // Builds a JSON array of the user's cities. With two cities it reads
                    // "[{...},{...}] " once the trailing comma is deleted; an empty list gives
                    // "/loc citylist [] ".
                    StringBuilder cityInfo = new StringBuilder();
                    cityInfo.append("/loc citylist [");
                    for (CityInfo info : user.getCityInfoList()) {
                        cityInfo.append(String.format("{\"tileID\":%1$d,\"fieldType\":%2$d},", info.getTileID(), info.getFieldType()));
                    }
                    if (user.getCityInfoList().size() > 0) {
                        cityInfo.deleteCharAt(cityInfo.length() - 1);
                    }
                    cityInfo.append("] ");
                    Natives.LocalCommand(cityInfo.toString());
                    Utils.debug(cityInfo.toString());
                }

                {
                    // buildsJson is sent once and then cleared, so if init_finish arrives again
                    // the command carries an empty string.
                    String buildlist = "/loc buildlist " + user.buildsJson + " ";
                    Natives.LocalCommand(buildlist);
                    user.buildsJson = "";
                }
                {
                    // One time sample is used for all queued builds, so they share a start time.
                    long time = MConsCalculate.getCurrentTime();
                    // The action decides what the scene shows: action 1 shows level minus one with
                    // status 2, action 3 level plus one with status 3, action 2 level minus one
                    // with status 4, and anything else the stored level with status 1. For
                    // example, action 1 at level 3 is sent as level 2, status 2.
                    for ( BuildQueue b : user.getCityBuildQueue()) {
                        int lvl = b.getLevel();
                        int status = 1;
                        if (b.getBuildAction() == 1) {
                            lvl = b.getLevel() - 1;
                            status = 2;
                        } else if (b.getBuildAction() == 3) {
                            lvl = b.getLevel() + 1;
                            status = 3;
                        } else if (b.getBuildAction() == 2) {
                            lvl = b.getLevel() - 1;
                            status = 4;
                        }

                        sendUpdateCmd(b.getTileID(), b.getPointID(), lvl, status, b.getDueTime().getTime(), time);
                    }
                }
                Natives.LocalCommand("/loc initfinish ");
            }        } );
    }


    /**
     * Nested menu layers animated by setListener; both start as shown.
     */
    private RelativeLayout relate_level2;
    private RelativeLayout relate_level3;

    private ImageButton home;
    private ImageButton menu;
    private boolean areLevel2Showing = true;
    private boolean areLevel3Showing = true;

    /**
     * Native start-up called first in onCreate.
     */
    public  static native void initCocos() ;
    /**
     * home toggles level 2. Closing it while level 3 is open also closes level 3, starting level
     * 2's exit 500 ms later so level 3 animates out first; menu toggles level 3 on its own.
     */
    private void setListener()
    {
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!areLevel2Showing) {
                    MyMenuAnimation.startAnimationsIn(relate_level2, 500);
                } else {
                    if (areLevel3Showing) {
                        MyMenuAnimation.startAnimationsOut(relate_level2, 500, 500);
                        MyMenuAnimation.startAnimationsOut(relate_level3, 500,0);
                        areLevel3Showing = !areLevel3Showing;
                    }
                    else
                        MyMenuAnimation.startAnimationsOut(relate_level2, 500,0);
                }
                areLevel2Showing = !areLevel2Showing;
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!areLevel3Showing) {
                    MyMenuAnimation.startAnimationsIn(relate_level3, 500);
                } else {
                    MyMenuAnimation.startAnimationsOut(relate_level3, 500,0);
                }
                areLevel3Showing = !areLevel3Showing;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Utils.debug(TAG, "onNewIntent ~~~~~~~ intent = " + intent);
        super.onNewIntent(intent);
    }


    /**
     * Posts a launcher-style notification keyed by the status icon id; NEW_TASK with CLEAR_TOP
     * brings the running instance forward instead of stacking a new one.
     */
    private void setStartBarNoti() {

        int icon = R.drawable.earth2037_status ;
        CharSequence tickerText = getResources().getString(R.string.app_name) ;

        long when = System.currentTimeMillis();         // notification time

        Notification notification = new Notification(icon, tickerText, when);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            intent.setClass(getApplicationContext(), Class.forName("com.renlalia.v2.GameSceneActivity"));
        } catch (ClassNotFoundException e) {
            // the class is part of this app; nothing to do
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        Utils.setLatestEventInfo(notification, getApplicationContext(), getString(R.string.app_name), "", contentIntent);
        MGameApplication.Instance().getNM().notify(R.drawable.earth2037_status, notification);
    }

    /**
     * The world view goes back to the city through switchScene; only the city view offers to quit,
     * and any other view value does nothing.
     */
    @Override
    public void onBackPressed() {
        if (currentView == VIEW_WORLD) {
            switchScene(VIEW_CITY);
        } else if (currentView == VIEW_CITY) {
            showExitDialog(GameSceneActivity.this);
        }
    }

    /**
     * Platform id 27 hands exit to the UC SDK and returns without the app's own dialog. Its
     * callback with status -702 removes the float button, finishes, opens the home screen and
     * kills the process; status -10 only finishes.
     */
    public void showExitDialog(Context context) {
        if(MGameApplication.Instance().getPfInfo().getPfId() == 27) {
            try {
                UCGameSdk.defaultSdk().exitSDK(me, new UCCallbackListener<String>(){
                    public void callback(int statuscode, String data) {
                        switch (statuscode) {
                            case -702:
                                UCGameSdk.defaultSdk().destoryFloatButton(me);
                                me.finish();
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                GameSceneActivity.this.startActivity(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                break;
                            case -10:
                                me.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
            } catch (UCCallbackListenerNullException e) {
                e.printStackTrace();
            } catch (UCMissActivityException e) {
                e.printStackTrace();
            }
            return ;
        }
        // Every other platform gets a confirm dialog, where OK calls Utils.exitApp(16) and Cancel
        // only closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.loading_42)).setMessage(getResources().getString(R.string.loading_43));
        b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Utils.exitApp(16);
            }
        }).setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        }).create();//创建按钮并注册监听函数
        b.show();

    }

    /**
     * viewId is not sent; the command has no target, and currentView changes only when the scene
     * answers with "current_view".
     */
    @Override
    public void switchScene(int viewId) {
        sendLocCmd("/loc switch ");
    }

    /**
     * Also run on every configuration change, so the panels are rebuilt and the marquee restarts
     * with the welcome line, in the same txt_317 format as getSystemMsg, sized to the current
     * screen width.
     */
    public void reloadPanel() {
        showBottomPanel(R.id.world_linearlayout);
        showTopPanel(R.id.world_top);
        marquee = (AutoScrollTextView) mTopPanel.findViewById(R.id.topbar_posts);
        String welcome = String.format(getResources().getString(R.string.txt_317),
                getResources().getString(R.string.label_system),
                String.format(getResources().getString(R.string.system_welcome),
                        MGameApplication.Instance().getServer().getSelectedServer().getName()));
        marquee.setText(welcome);
        marquee.setTextSize(16.0f);
        marquee.setSpeed(1.0f);
        marquee.init(MGameApplication.Instance().getScreen().getScreenWidth());
        marquee.startScroll();
    }

    /**
     * Needs reloadPanel to have run, since marquee is only set there.
     */
    void addMarqueeText(String txt) {
        marquee.appendText(txt);
    }

    @Override
    public void gotoCity(final int cityId) {
        String cmd = String.format("/loc goto_city %1$d", cityId);
        sendLocCmd(cmd);
    }

    @Override
    public void redraw() {

    }

    /**
     * Builds locally before the server confirms: a level-0 Build with status 2 joins the user's
     * city, a BuildQueue is cached under "_build_queue", the scene is told, and "addbuildqueue" is
     * sent. The reply comes back as ADDBUILDQUEUECOMPLETED, which on success moves the cached
     * entry into the user's queue and on error rolls it back through refreshFailedBuild.
     */
    public void upgradeBuild(int buildID, int pointID, int quickBuild) {
        // Level 1 cost, since this path creates a new building.
        BuildCost cost = Buildings.getBuildCost(buildID, 1);
        BuildInfo binfo = Buildings.getBuild(buildID);
        build = new Build();
        build.setStatus(2);
        build.setBuildID(binfo.getBuildID());
        build.setBuildName(binfo.getName());
        build.setLevel(0);
        build.setPointID(pointID);
        User user = MGameApplication.Instance().getCurrentUser();
        build.setTileID(user.getCurrentCity());
        user.addCityBuild(build);
        BuildQueue bq = new BuildQueue();
        bq.setLevel(cost.getLevel());
        bq.setBuildID(cost.getBuildID());
        bq.setCompleted(false);
        bq.setPointID(pointID);
        bq.setTileID(build.getTileID());
        bq.setBuildAction(1);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, cost.getTrainingTime());
        // The 1000L makes the product a long. A training time of 120 s gives a due time 120000 ms
        // after the current game time.
        long time = MConsCalculate.getCurrentTime() + cost.getTrainingTime() * 1000L;
        // a non-zero flag finishes the build after a fixed 8 seconds
        if (quickBuild != 0) {
            time = MConsCalculate.getCurrentTime() + 8000L;
        }
        bq.setDueTime(new Date(time));
        // When the guide is active it also receives the due time.
        if (pg != null) {
            pg.handler.sendMessage(pg.handler.obtainMessage(13, Long.valueOf(time)));
        }
        CacheMgr.addCache("_build_queue", bq);
        // The building and its queue entry share one due time, which sendUpdateCmd then passes to
        // the scene in seconds.
        build.setDueTime(bq.getDueTime().getTime());
        sendAddBuildCmd(build);
        Orderbroadcast.sendCommand(this, ADDBUILDQUEUECOMPLETED, "addbuildqueue", new Object[]{JsonParseUtil.conventObjectToJson(bq)});
        sendUpdateCmd(build.getTileID(), build.getPointID(), build.getLevel(), build.getStatus(),
                build.getDueTime(), MConsCalculate.getCurrentTime());
    }

    /**
     * Panels are closed only when no guide is running; stopping the tick here pairs with the
     * REFRESH that onResume sends.
     */
    @Override
    protected void onPause() {
        Utils.debug("GameScene onPause");
        isActive = false;
        if (pg == null) {
            closeAllPanel();
        }

        Utils.debug(TAG+"------onPause-----"+this.getPfInfo().isPfHide(), "10007----");
        if(this.getPfInfo().isPfHide()){
            CommonUtils.sendCommand(10002, this.getPfInfo().getClassName(), GameSceneActivity.this, 10008);
        }

        mEventHandler.clear();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Restarts the one-second tick at once instead of waiting a second.
        mEventHandler.sendEmptyMessage(REFRESH);
        Utils.debug(TAG+"------onResume-----"+this.getPfInfo().isPfHide(), "10007----");

        Utils.debug(TAG+"------onResume-----"+this.getPfInfo().isPfHide(), "10007----");
        if(this.getPfInfo().isPfHide()){
            CommonUtils.sendCommand(10002, this.getPfInfo().getClassName(), GameSceneActivity.this, 10007);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases what onCreate set up, in order: the service binding and its foreground state, the
     * guide, the tick, the receiver and the command listener. The platform commands are sent next
     * and super.finish runs last.
     */
    @Override
    public void finish() {
        unbindService(mConnection);
        mBoundService.stopForeground(true);
        Utils.debug(this.getClass().getName(), "finish");
        if (pg != null) {
            pg.handler.sendMessage(pg.handler.obtainMessage(8));
        }

        if (mEventHandler != null) {
            mEventHandler.clear();
        }

        if (mReceive != null && mReceiveIntent != null) {
            unregisterReceiver(mReceive);
        }

        if (this.getClient() != null) {
            this.getClient().removeCommandListener(this);
        }
        if(this.getPfInfo().isPfHide()){
            CommonUtils.sendCommand(10002, this.getPfInfo().getClassName(), GameSceneActivity.this, 10008);
        }
        if(this.getPfInfo().isLogin()){
            CommonUtils.sendCommand(10003, this.getPfInfo().getClassName());
        }

        super.finish();
    }

    /**
     * Only texts starting with "/" are handled. "/qm..." texts are passed to Orderbroadcast
     * without the slash; the others are parsed and act only when the first token is "client" (any
     * case) and there are at least two tokens. For example, tokens "client", "viewtile", "1203",
     * "0" give cmdName "viewtile" and params "1203", "0"; any other name is ignored.
     */
    @Override
    public void OnMessage(String text) {
        Utils.debug("loc.OnMessage:" + text);

        if (text.startsWith("/")) {

            if (text.startsWith("/qm")) {
                Utils.debug("QM:" + text.substring(1));
                Orderbroadcast.sendCommand(text.substring(1));
            } else {
                Object[] cmdObj = Command.analysisCommand(text);

                String cmdName = "";
                String[] params = null;
                cmdObj[0] = cmdObj[0].toString();
                Utils.debug("fix:" + cmdObj[0].toString());
                if (cmdObj[0].toString().toLowerCase(Locale.US).equals("client") && cmdObj.length >= 2) {
                    cmdName = cmdObj[1].toString().toLowerCase(Locale.US);
                    if (cmdObj.length >= 2) {
                        params = new String[cmdObj.length - 2];

                        for (int i = 0; i < cmdObj.length - 2; i++) {
                            params[i] = cmdObj[i + 2].toString();
                        }
                    }
                }

                if (cmdName.equals("init_finish")) {
                    // The scene is ready, so the saved start-up state can be pushed to it.
                    initGLView();
                } else if (cmdName.equals("open_chat")) {
                    Intent intent = new Intent();

                    intent.setClass(this, ChatActivity.class);
                    startActivity(intent);
                } else if (cmdName.equals("viewtile")) {
                    // params holds the tile id, then the field type.
                    showTileInfo(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
                } else if (cmdName.equals("viewbuild")) {
                    showUpgradeBuild(Integer.parseInt(params[0]));
                } else if (cmdName.equals("m_scale")) {
                    int view = Integer.parseInt(params[0]);
                    float scale = Float.parseFloat(params[1]);
                    // Stored so that initGLView sends the same scale next time.
                    Utils.setMapScale(view, scale);
                } else if (cmdName.equals("open_meun")) {
                    // Posted through mEventHandler so onenWinByMenuId runs on that handler's
                    // looper, whatever thread delivered this message.
                    int menuId = Integer.parseInt(params[0]);
                    Message msg = mEventHandler.obtainMessage();
                    msg.what = OPENWIN;
                    msg.arg1 = menuId;
                    mEventHandler.sendMessage(msg);
                }
                else if(cmdName.equals("current_view")) {
                    // The view id reported by the scene replaces the local one, and the switch
                    // button is re-enabled a second later.
                    currentView = Integer.parseInt(params[0]);
                    mEventHandler.sendEmptyMessageDelayed(ENABLESWITCHMAPBUTTOM, 1000);
                }
            }
        }

    }

    /**
     * menuId is compared with User status values: STATUS_NEWBIE opens the guide menu and
     * STATUS_FREEWAR offers to leave free war; any other id does nothing.
     */
    public  void onenWinByMenuId(int menuId) {
        if (menuId == User.STATUS_NEWBIE) {
            CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(
                    getString(R.string.tex_24));
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
                    R.layout.flop_gridview3, null);

            ImageView im = (ImageView)qaBarRoot.findViewById(R.id.flop_img) ;
            im.setImageDrawable(MGameApplication.Instance().getGameResource().getTribeDrawableIc4(user.getTrideID()));

            b.setContentView(qaBarRoot);

            final CustomDialog guideDialog = b.create();
            LinearLayout go4 = (LinearLayout)qaBarRoot.findViewById(R.id.go4);
            go4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    guideDialog.dismiss();
                    // The tutorial gets fixed icon positions and a fixed tile size before it is
                    // shown.
                    PlayGuideUtils p = new PlayGuideUtils(GameSceneActivity.this, -1, -1);
                    p.setPanel(mBottomPanel, mTopPanel);
                    p.pi.iconloc[0][0] = 100;
                    p.pi.iconloc[0][1] = 100;
                    p.pi.iconloc[1][0] = 200;
                    p.pi.iconloc[1][1] = 200;
                    p.pi.iconloc[2][0] = 300;
                    p.pi.iconloc[2][1] = 300;
                    p.pi.mTileWidth = 300;
                    p.pi.mTileHeight = 300;

                    p.showDialig();
                }
            });

            LinearLayout go3 = (LinearLayout)qaBarRoot.findViewById(R.id.go3);
            go3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(GameSceneActivity.this, NewPlayerActivity.class);
                    startActivity(intent);
                }
            });
            LinearLayout go1 = (LinearLayout)qaBarRoot.findViewById(R.id.go_task_1);

            go1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(GameSceneActivity.this, TaskTabActivity.class);
                    startActivity(intent);
                }
            });

            LinearLayout go2 = (LinearLayout)qaBarRoot.findViewById(R.id.go2);
            go2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(GameSceneActivity.this, ForumActivity.class);
                    startActivity(intent);
                }
            });
            b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.cancel();
                        }
                    });
            guideDialog.show();
        }
        else if (menuId == User.STATUS_FREEWAR) {

            // usi must already hold the status info that GETOUTWAR stored, since its end time is
            // read here. The time left is that end time minus the current game time, e.g. 3600000
            // ms.
            UserStatusInfo statusInfo = this.usi;

            CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(getString(R.string.msg_184)).setMessage(getString(R.string.t_83, Utils.getTime(statusInfo.getEndTime().getTime() - MConsCalculate.getCurrentTime())));
            b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Shows progress first, then asks the server to leave free war; the answer
                    // comes back as GETOUTFREEWAR, which dismisses the progress.
                    Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", OPENPROGRESS, null);
                    Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", GETOUTFREEWAR, "freewar", User.STATUS_FREEWAR, 2, 0);
                    dialog.dismiss();
                }
            }).setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            }).create();//创建按钮并注册监听函数
            b.show();
        }
    }

    @Override
    public void OnSysError(String text) {
        Utils.debug("loc.OnSysError:" + text);

    }

    /**
     * Field type picks the screen: 0 wilderness, 12 or 13 CsbBase, 9 to 11 trading centre,
     * anything else the generic tile screen. All use request code VIEW_CITY, so a RESULT_OK result
     * shows a toast.
     */
    private void showTileInfo(int tileId, int fieldType) {
        Intent intent = new Intent();
        if (fieldType == 0) {
            intent.setClass(this, WildernessActivity.class);
        } else if (fieldType == 12) {
            intent.setClass(this, CsbBaseActivity.class);
        } else if (fieldType == 13){
            intent.setClass(this, CsbBaseActivity.class);
        }else if (fieldType == 9 || fieldType == 10 || fieldType == 11) {
            intent.setClass(this, TradingCenterActivity.class);
        } else {
            intent.setClass(this, TileInfoActivity.class);
        }
        intent.putExtra("tileID", tileId);
        startActivityForResult(intent, VIEW_CITY);
    }

    /**
     * Point 0 is ignored. A point that already has a building, or is 18 or below, or lies in 40 to
     * 61, opens the build screen. Points 62 to 76 open only the medical screen at 71. Anything
     * else opens the build list with request code VIEW_WORLD. For example, an empty point 25 opens
     * the build list, and point 30 with a building opens the build screen.
     */
    private void showUpgradeBuild(int pointID) {
        if (pointID != 0) {
            if (user.hasPointBuild(pointID) || pointID <= 18 || (pointID >= 40 && pointID <= 61)) {
                Intent intent = new Intent();

                intent.setClass(this, BuildTabActivity.class);
                intent.putExtra("pointID", pointID);
                startActivityForResult(intent, VIEW_CITY);
            } else if (pointID > 61 && pointID <= 76) {
                if (pointID == 71) {
                    Intent intent = new Intent();
                    intent.setClass(this, MedicalTabActivity.class);
                    startActivityForResult(intent, VIEW_CITY);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, BuildListTabActivity.class);
                intent.putExtra("pointID", pointID);
                startActivityForResult(intent, VIEW_WORLD);
            }
        }
    }

    public void setIsJumping(boolean jumping){
        isJumping = jumping;
    }
    public boolean getIsJumping(){
        return isJumping;
    }

    /**
     * Moves the session to another server. Saved credentials are removed (the password is read
     * first and handed to JumpLoginAction, which saves it again) and the new server is selected
     * before the network check, so both happen even when offline. Online, the old
     * connection is closed and queued commands are cleared before JumpLoginAction starts.
     */
    public void gotoNewServer(ServerInfo newSvr) {
        String sourcePwd = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(GamePreferenceActivity.getDefaultPasswordKeys(), "");
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .remove(GamePreferenceActivity.getDefaultUsernameKeys()).commit();
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .remove(GamePreferenceActivity.getDefaultPasswordKeys()).commit();
        ServerInfo origin = MGameApplication.Instance().getServer().getSelectedServer();
        // Records the source and target servers that JumpLoginAction works from.
        RedirectServer re = new RedirectServer();
        re.setOrigin(origin);
        re.setTarget(newSvr);
        MGameApplication.Instance().getServer().setSelectedServer(newSvr);
        if (Utils.isNetworkAvailable(this)) {
            MManager.opWifiLock(this);
            Orderbroadcast.forwardCommandPush(2872, null);
            MGameApplication.Instance().getClient().closeCommandListener("COMMOND_CODE_CLOSE_DIA");
            MGameApplication.Instance().getClient().disconnect();
            Orderbroadcast.cleanCommand();
            isJumping = true;
            // Constructed for its side effects on the main looper; the instance is not kept.
            new JumpLoginAction(this, Looper.myLooper(), re, sourcePwd);
        } else {
            // With no network the session stays put and only the SHOWONNETEORK toast is posted.
            Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", SHOWONNETEORK, null);
            Utils.debug("MConsCalculate", "没有网络");
        }
    }

    /**
     * Shows the guide's first dialog on the first focus gain while population is under 10 and the
     * guide is at step 0. Later focus gains skip it, because isFirstFocus stays true.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && user.getPopulation() < 10) {
            if (!isFirstFocus && GameGuideUtils.instance().getStep() == 0) {
                GameGuideUtils.instance().showDialog(0);
            }
            isFirstFocus = true;
        }
    }

    boolean isFirstFocus = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadPanel();
    }

    /**
     * Swaps the stored size, so 800 by 480 becomes 480 by 800.
     */
    void swapWH(Screen screen) {
        int temp = screen.getScreenHeight();
        screen.setScreenHeight(screen.getScreenWidth());
        screen.setScreenWidth(temp);
    }

    @Override
    public int getCurrentView() {
        return currentView;
    }

    /**
     * Only RESULT_OK results are handled, and only requests made with VIEW_CITY show the toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.debug("gameScene", "requestCode:" + requestCode + " resultCode:" + resultCode);

        if (resultCode == RESULT_OK) {
            if (requestCode == VIEW_CITY) {
                Toast.makeText(GameSceneActivity.this, getResources().getString(R.string.loading_44), Toast.LENGTH_SHORT).show();
            }
            data.getIntExtra("buildID", 0);
            data.getIntExtra("pointID", 0);
        }
    }


    /**
     * Handles server replies and internal steps keyed by msg.what. strs holds the reply fields:
     * usually strs[0] is "ok", "err" or a JSON body, and strs[1] an error code or value.
     */
    @Override
    public void dispactch(Message msg, String[] strs) {
        switch (msg.what) {
            case CANCELBUILDQUEUE:
            {
                // Refunds resources from the reply, then marks the building and its queue entry as
                // finished.
                Resource resource = (Resource) JsonParseUtil.parse(strs[0], Resource.class);
                user.updateResource(resource);
                cancelBuildQueue();
                break;
            }
            // Error -1 or -9999 rolls back and fetches the build list again; -2 goes through
            // ResourceNotEnough, which rolls back and refreshes resources; -83 rolls back with a
            // VIP notice; other error codes change nothing. On success strs[0] is the new resource
            // JSON and the cached queue entry joins the user's queue.
            case ADDBUILDQUEUECOMPLETED:
                if (strs[0].equals("err")) {
                    if (strs[1].equals("-1")) {
                        Toast.makeText(GameSceneActivity.this, "操作失败!", Toast.LENGTH_LONG).show();
                        refreshFailedBuild();
                        this.handler.sendEmptyMessage(REGETBUILDLIST);
                    } else if (strs[1].equals("-2")) {
                        this.handler.sendEmptyMessage(ResourceNotEnough) ;
                    }
                    else if (strs[1].equals("-83")) {
                        Toast.makeText(GameSceneActivity.this, "超出限制，需要提升VIP!", Toast.LENGTH_LONG).show();
                        refreshFailedBuild();
                    } else if (strs[1].equals("-9999")) {
                        Toast.makeText(GameSceneActivity.this, "操作失败!", Toast.LENGTH_LONG).show();
                        refreshFailedBuild();
                        this.handler.sendEmptyMessage(REGETBUILDLIST);
                    }
                } else {
                    Resource resource = (Resource) JsonParseUtil.parse(strs[0], Resource.class);
                    user.updateResource(resource);
                    BuildQueue buildqueue = (BuildQueue) CacheMgr.getCache("_build_queue");

                    if (buildqueue != null) {
                        user.addCityBuildQueue(buildqueue);
                    }
                }

                break;


            // Rolls the failed build back and asks for the city's current resources.
            case ResourceNotEnough:
                Utils.getToastShort(GameSceneActivity.this, R.string.loading_17).show();
                Orderbroadcast.sendCommand("getresource", user.getCurrentCity());
                refreshFailedBuild();

                break;

            case RESOURCE:
                Utils.getToastShort(this, R.string.msg_101).show();
                break;

            // Asks for the combat list first; platform id 27 also reports role data to the UC SDK.
            case QUERY_COMBAT:
                //启动后立刻先查询战斗列表
                Orderbroadcast.sendCommand(this, COMBATQUEUE, "combatqueue");

                if(MGameApplication.Instance().getPfInfo().getPfId() == 27) {
                    //UC SDK
                    initUcData();
                }
                break;

            case GET_INFO:
                Orderbroadcast.sendCommand("airinfo");
                break;

            case GETRESETACCOUNTINFO:
                Orderbroadcast.sendCommand(this, GETRESETACCOUNTINFO_OK, "resetaccinfo");
                break;

            // Reset type 1 means the account is being deleted and type 2 that it is being reset;
            // then, as in GET_INFO, "airinfo" is requested.
            case GETRESETACCOUNTINFO_OK:
                this.raq = (ResetAccountQueue) JsonParseUtil.parse(strs[0].toString(), ResetAccountQueue.class);
                if (raq.getType() == 1) {
                    user.setStatus(User.STATUS_DELETING);
                }
                if (raq.getType() == 2) {
                    user.setStatus(User.STATUS_RESETING);
                }
                showRaq(raq);

                Orderbroadcast.sendCommand("airinfo");
                break;

            // "ok" with a status applies any positive status and clears the reset display and usi;
            // the progress is dismissed even when the status is 0 or below. "ok" alone runs
            // INITCOMMAND again, and any other reply is ignored.
            case RESETACCOUNT_OK:
                if (strs[0].equals("ok")) {
                    if (strs.length > 1) {
                        int status = Integer.valueOf(strs[1]).intValue();//account status
                        if (status > 0) {
                            user.setStatus(status);
                            showRaq(null);
                            usi = null;
                        }

                        progress.dismiss();
                    } else {
                        this.handler.sendEmptyMessage(INITCOMMAND);
                    }
                }
                break;

            // The status info comes back as GETOUTWAR.
            case FREEWAR:
                Orderbroadcast.sendCommand(this, GETOUTWAR, "userstatusinfo");
                break;

            case OPENPROGRESS:
                progress.show();
                break;

            // The dialog appears only for holiday status and cannot be cancelled. One button asks
            // the server to end holiday; the other blanks the saved username and password and
            // exits with 51. The info is read back through the application's current scene, which
            // onCreate set to this activity.
            case GETOUTWAR:
            {
                usi = (UserStatusInfo) JsonParseUtil.parse(strs[0].toString(), UserStatusInfo.class);
                progress.dismiss();
                if (usi != null && user.getStatus() == User.STATUS_HOLIDAY) {
                    UserStatusInfo statusInfo = MGameApplication.Instance().getCurrentGameSceneActivity().usi;
                    AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.msg_184)).setMessage(getResources().getString(R.string.t_84, Utils.getTime(statusInfo.getEndTime().getTime() - MConsCalculate.getCurrentTime())));
                    b.setCancelable(false);
                    b.setPositiveButton(getResources().getString(R.string.t_109), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", OPENPROGRESS, null);
                            Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", GETOUTFREEWAR, "freewar", User.STATUS_HOLIDAY, 2, 0);
                        }
                    }).setNeutralButton(getResources().getString(R.string.msg_95), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PreferenceManager.getDefaultSharedPreferences(GameSceneActivity.this).edit().putString(
                                    GamePreferenceActivity.getDefaultUsernameKeys(), "").commit();
                            PreferenceManager.getDefaultSharedPreferences(GameSceneActivity.this).edit().putString(
                                    GamePreferenceActivity.getDefaultPasswordKeys(), "").commit();
                            Utils.exitApp(51);
                        }
                    }).create();
                    b.show();
                }
                break;
            }

            // "ok,status" applies the status: normal clears the status display and stops; holiday
            // blanks the saved credentials and then, like any other status, runs INITCOMMAND. For
            // error -75, a third field "-3" with a fourth field formats n_1 with that number, so
            // "err,-75,-3,5" shows it with 5; otherwise t_85 is shown.
            case GETOUTFREEWAR:
                if (strs[0].equals("ok")) {
                    if (strs.length > 1) {
                        int status = Integer.valueOf(strs[1]).intValue();//account status

                        user.setStatus(status);
                        if (status == User.STATUS_NORMAL) {
                            showRaq(null);
                            usi = null;
                            progress.dismiss();
                            break;
                        }
                        if (status == User.STATUS_HOLIDAY) {
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                                    GamePreferenceActivity.getDefaultUsernameKeys(), "").commit();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                                    GamePreferenceActivity.getDefaultPasswordKeys(), "").commit();
                        }

                        this.handler.sendEmptyMessage(INITCOMMAND);

                    }
                } else if (strs[1].equals("-75")) {
                    if (strs.length > 3 && strs[2].equals("-3")) {
                        Utils.getToastLong(GameSceneActivity.this, String.format(getResources().getString(R.string.n_1), Integer.parseInt(strs[3]))).show();
                    } else {
                        Utils.getToastShort(this, R.string.t_85).show();
                    }
                    progress.dismiss();
                }
                break;
            case 6256:
                // Reply comes back as RESOURCE, which shows a toast.
                Orderbroadcast.sendCommand(this, RESOURCE, "getresource", user.getCurrentCity());
                break;

            case SHOWONNETEORK:
                Utils.getToastShort(this, R.string.tt_70).show();
                break;

            case ModifyEmailOK:
                // On "ok" a non-empty second field becomes the user's email; errors -4 and -79
                // each have their own toast.
                if (strs[0].equals("ok")) {
                    if (strs.length > 1 && !strs[1].equals("")) {
                        user.setEmail(strs[1]);
                    }
                    Utils.getToastShort(this, R.string.tt_118).show();
                }
                if (strs[0].equals("err")) {
                    if (strs[1].equals("-4")) {
                        Utils.getToastShort(this, R.string.tt_119).show();
                    }
                    if (strs[1].equals("-79")) {
                        Utils.getToastShort(this, R.string.tt_120).show();
                    }
                }
                break;

            // Picks the first request from the account status: deleting or resetting asks for
            // reset info, free war or holiday asks for status info, and anything else asks for
            // "airinfo". Both first two paths end in "airinfo" or loop back here.
            case INITCOMMAND:
                if (pg != null) {
                }

                if (user.getStatus() == User.STATUS_DELETING || user.getStatus() == User.STATUS_RESETING) {
                    this.handler.sendEmptyMessage(GETRESETACCOUNTINFO);
                }
                else if (user.getStatus() == User.STATUS_FREEWAR || user.getStatus() == User.STATUS_HOLIDAY) {
                    this.handler.sendEmptyMessage(FREEWAR);
                }
                else {
                    this.handler.sendEmptyMessage(GET_INFO);
                }
                break;

            case RESTGOODS:
                Orderbroadcast.sendCommand("usergoodslist", new Object[]{"0"});
                break;

            case UPDATEHERO:
                // strs[0] is a JSON list that replaces the user's map heroes.
                this.getCurrentUser().setMapHero((ArrayList<Hero>) JsonParseUtil.parse(strs[0], Hero.class));
                break;

            case UPDATEROOPS:
                Orderbroadcast.sendCommand("getcitytroops");
                break;

            case UPDATEROOPSOK:
            {
                // If the ally screen is on top it is closed before the notice appears.
                Context context = MGameApplication.Instance().getClient().getTopContext();
                if (context != null) {
                    Utils.debug(TAG, context.getClass().getName());
                }
                if (context != null && context.getClass().getName().equals("com.renlalia.v2.AllyActivity")) {
                    ((Activity) context).finish();
                }
                CustomDialog.Builder b = new CustomDialog.Builder(this).setTitle(getString(R.string.msg_184)).setMessage(getString(R.string.tt_67));
                b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
                b.show();
                break;
            }

            // strs[0] lists damaged buildings as "city,point,build,level,x" joined by ";". Entries
            // without exactly five fields are skipped. A level of 0 or below removes the building,
            // and any other level is shown with status 1 and no timer. For example,
            // "12,7,3,0,x;12,9,4,2,x" removes point 7 and sets point 9 to level 2.
            case BUILDINGDAMAGW:
                if (strs[0] != null && strs[0] != "") {
                    String[] strBuilds = strs[0].split(";");
                    User userInfo = MGameApplication.Instance().getCurrentUser();
                    for (int i = 0; i < strBuilds.length; i++) {
                        String[] buildinfos = strBuilds[i].split(",");
                        if (buildinfos.length == 5) {
                            int cityId = Integer.parseInt(buildinfos[0]);
                            int pointId = Integer.parseInt(buildinfos[1]);
                            int buildId = Integer.parseInt(buildinfos[2]);
                            int buildLv = Integer.parseInt(buildinfos[3]);
                            userInfo.updateCityBuildLevelByPointId(cityId, pointId, buildLv);
                            userInfo.removeBuildQueue(cityId, pointId);
                            if (buildLv <= 0) {
                                userInfo.removeCityBuildByPointId(cityId, pointId);
                                sendRemoveBuildCmd(cityId, pointId);
                            } else {
                                sendUpdateCmd(cityId, pointId, buildLv, 1);
                            }
                        }
                    }
                }

                break;

            case REGETBUILDLIST:
                // The answer returns as REGETBUILDLIST_OK.
                Orderbroadcast.sendCommand(this, REGETBUILDLIST_OK, "citybuildlist");
                break;

            case REGETBUILDLIST_OK:
                // The user's builds are replaced, and the scene gets the same JSON, so both sides
                // hold one list.
                ArrayList<Build> bs = (ArrayList<Build>) JsonParseUtil.parse(strs[0], Build.class);
                MGameApplication.Instance().getCurrentUser().SetCityBuilds(bs);
                sendResetBuildsCmd(strs[0]);
                break;

            case BUILD:
            {
                // arg1 is the point, arg2 the building type, and obj an optional quick-build flag
                // as text; both ids must be positive.
                int buildID = msg.arg2;
                int pointID = msg.arg1;
                if (buildID > 0 && pointID > 0) {
                    upgradeBuild(buildID, pointID, msg.obj == null ? 0 : Integer.parseInt(msg.obj.toString()));
                    redraw();
                }
                break;
            }

            case ModifyPwdOK:
                if (strs[0].equals("ok")) {
                    // The new password was saved under "pref_new_pwd_key" before the request; it
                    // becomes the stored password only when the server answers "ok".
                    String newPassword = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_new_pwd_key", "");
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
                            GamePreferenceActivity.getDefaultPasswordKeys(), newPassword).commit();
                    Utils.getToastShort(this, R.string.txt_86).show();
                }
                if (strs[0].equals("err") && strs[1].equals("-4")) {
                    Utils.getToastShort(this, R.string.txt_309).show();
                }
                break;

            case SENDNM_OK:
                // strs[0] holds two flags, "messages,reports". "0" hides an indicator and any
                // other value shows it, so "1,0" shows the message badge and hides the report
                // badge. An error reply has no second flag and changes neither.
                String[] flag = strs[0].split(",");

                if (bottompanel_msg != null && flag.length > 1) {
                    boolean hasNewMsg;
                    if (flag[0].equals("0")) {
                        hasNewMsg = false;
                    } else {
                        hasNewMsg = true;
                    }
                    boolean hasNewReport;
                    if (flag[1].equals("0")) {
                        hasNewReport = false;
                    } else {
                        hasNewReport = true;
                    }
                    if (hasNewMsg) {
                        bottompanel_msg.setVisibility(View.VISIBLE);
                    } else {
                        bottompanel_msg.setVisibility(View.GONE);
                    }
                    if (hasNewReport) {
                        bottompanel_rep.setVisibility(View.VISIBLE);
                    } else {
                        bottompanel_rep.setVisibility(View.GONE);
                    }
                }
                break;

            case 353:
                // The "nm" answer comes back as SENDNM_OK, which sets the message and report
                // badges.
                Orderbroadcast.sendCommandName(getClass().getName(), SENDNM_OK, "nm");
                break;

            case -10:
                // Guide events are passed on only while a guide is running.
                if (pg != null) {
                    pg.screenOpened(strs[0]);
                }
                break;

            case -11:
                if (pg != null) {
                    pg.screenClosed(strs[0]);
                }
                break;

            case -12:
                if (pg != null) {
                }
                break;

            case -13:
                // Ends the guide: pg is dropped and this user's two guide keys, named from the
                // user id, are removed.
                pg = null;
                PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance().getCurrentGameSceneActivity()).edit().remove(user.getUserID() + "earth2037guild").commit();
                PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance().getCurrentGameSceneActivity()).edit().remove(user.getUserID() + "earth2037guildstep").commit();
                break;

            case FORCED_LOGOUT:

                Utils.debug(TAG, "FORCED_LOGOUT");
                String txt;

                // "1" picks one logout text and anything else the other.
                if (strs[0].equals("1")) {
                    txt = getString(R.string.msg_195);

                } else {
                    txt = getString(R.string.txt_374);
                }
                // Stops command handling before the dialog, so nothing else is processed while it
                // is shown. OK exits with 42, and cancelling with back exits with 41.
                MGameApplication.Instance().getClient().closeCommandListener("FORCED_LOGOUT");
                AlertDialog alert = new AlertDialog.Builder(this).setTitle(getString(R.string.msg_184)).setMessage(txt).setPositiveButton(getString(R.string.txt_336), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Utils.exitApp(42);
                    }
                }).show();
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Utils.exitApp(41);
                    }
                });

                break;

            case 767:
                // "city,id" goes to that city. Other targets switch to the world map from the city
                // view, or go to the city in strs[1] from the world view.
                if (strs[0].equals("city")) {
                    gotoCity(Integer.parseInt(strs[1]));
                } else if (currentView == VIEW_CITY) {
                    switchScene(VIEW_WORLD);
                } else {
                    gotoCity(Integer.parseInt(strs[1]));
                }
                break;

            case 1251:
                AllyChat allyChat = (AllyChat) JsonParseUtil.parse(strs[0], AllyChat.class);
                // Only messages from the player's own alliance reach the marquee and the stored
                // chat.
                if (allyChat.getAllianceID() == user.getAllyID()) {
                    String allyMsg = String.format(getResources().getString(R.string.tt_127), allyChat.getUsername(), allyChat.getContent());
                    addMarqueeText(allyMsg);
                    Utils.debug(allyMsg);
                    Utils.addAllyMsg(allyChat);
                }
                break;
            case 1360:
                WorldMessage msgInfo = (WorldMessage) JsonParseUtil.parse(strs[0].toString(), WorldMessage.class);


                if (msgInfo != null) {
                    // getSystemMsg picks the sender label before the text is added to the marquee
                    // and the world message store.
                    addMarqueeText(getSystemMsg(msgInfo));
                    Utils.addWorldMsg(msgInfo);
                }
                break;

            case 1871:
            {
                // strs[1]: -2 is handled like ResourceNotEnough; -10 and -15 have fixed texts. A
                // number of 0 or more is shown as a count, e.g. "5". Anything else rolls back and
                // shows the raw text: "abc" fails to parse and stays -1, and "-7" parses but is
                // not above -1.
                if (strs[1].equals("-2")) {
                    refreshFailedBuild();
                    Utils.getToastShort(this, R.string.loading_17).show();
                    Orderbroadcast.sendCommand("getresource", MGameApplication.Instance().getCurrentUser().getCurrentCity());
                } else if (strs[1].equals("-10")) {
                    Toast.makeText(this, R.string.msg_141, Toast.LENGTH_SHORT).show();
                } else if (strs[1].equals("-15")) {
                    Toast.makeText(this, R.string.msg_181, Toast.LENGTH_SHORT).show();
                } else {
                    int count = -1;
                    try {
                        count = Integer.parseInt(strs[1]);
                    } catch (NumberFormatException e) {
                        // not a number: shown as text below
                    }
                    if (count > -1) {
                        Toast.makeText(this, getString(R.string.msg_183, count), Toast.LENGTH_SHORT).show();
                    } else {
                        refreshFailedBuild();
                        Toast.makeText(this, strs[1], Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }

            case 2043:
                // strs[0] is passed to the scene unchanged after "/svr qm ".
                sendLocCmd("/svr qm " + strs[0]);
                break;

            case 2048:
            {
                // The target server is parsed from the reply and the session moves there.
                ServerInfo svr = JsonParseUtil.parseServerInfo(strs[0]);
                gotoNewServer(svr);
                break;
            }

            case 2049:
                // Only error replies show a toast, one per known code.
                if (strs[0].equals("err")) {
                    if (strs[1].equals("-93")) {
                        Utils.getToastShort(this, R.string.n_62).show();
                    } else if (strs[1].equals("-92")) {
                        Utils.getToastShort(this, R.string.n_61).show();
                    } else if (strs[1].equals("-91")) {
                        Utils.getToastShort(this, R.string.n_60).show();
                    } else if (strs[1].equals("-90")) {
                        Utils.getToastShort(this, R.string.n_59).show();
                    }
                }
                break;

            case 2400:
                // strs[0] is handed to MGameSecurity as is.
                MGameSecurity.SetMaskKey(strs[0]);
                break;

            case 2401:
                BattlefieldResult result = (BattlefieldResult) JsonParseUtil.parse(strs[0], BattlefieldResult.class);
                Utils.debug("战斗结果" + result.getIsDogfall() + result.getTeamName1() + result.getTeamName2());
                String resultText = "";
                // An isDogfall of 1 picks the draw text; any other value picks the other text.
                // Both name the two teams.
                if (1 == result.getIsDogfall()) {
                    resultText = String.format(getString(R.string.n_45), result.getTeamName1(), result.getTeamName2());
                } else {
                    resultText = String.format(getString(R.string.n_46), result.getTeamName1(), result.getTeamName2());
                }
                // As with FORCED_LOGOUT, command handling stops and both dialog exits quit the
                // app, with 42 for the button and 41 for cancel.
                MGameApplication.Instance().getClient().closeCommandListener("FORCED_LOGOUT");
                AlertDialog alert2 = new AlertDialog.Builder(this).setTitle(getString(R.string.msg_184)).setMessage(resultText).setPositiveButton(getString(R.string.msg_95), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Utils.exitApp(42);
                    }
                }).show();
                alert2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Utils.exitApp(41);
                    }
                });

                break;
            case 4375:
                // "ok" and "-61" each show a toast; any other reply is ignored.
                if (strs[0].equals("ok")) {
                    Utils.getToastShort(this, R.string.tex_60).show();
                } else if (strs[0].equals("-61")) {
                    Utils.getToastShort(this, R.string.tex_61).show();
                }
                break;
            //多语言消息
            case 1891:
                // strs[0] carries a string resource id; an id that is not a number or not a string
                // resource throws.
                Toast.makeText(this, this.getString(Integer.parseInt(strs[0])), Toast.LENGTH_SHORT).show();
                break;

            case 7257:
                // strs[0] is a message JSON whose content becomes a notification.
                setNoti(((MsgInfo) JsonParseUtil.parse(strs[0].toString(), MsgInfo.class)).getContent());
                break;

            default:
                break;
        }
    }

    /**
     * Undoes the build that upgradeBuild started. A new building (action 1 at level 1) is removed
     * from the scene and the user; any other entry puts the building back at its stored level with
     * status 1 and no timer. The entry is then dropped from the queue and from the cache.
     */
    private void refreshFailedBuild() {
        if(build != null) {
            int point = build.getPointID();
            BuildQueue queue = user.getBuildQueue(build.getTileID(),point);
            // A refused build never joined the user's queue: its entry is still the cached one.
            if(queue == null) queue = (BuildQueue) CacheMgr.getCache("_build_queue");

            if(queue != null) {
                // Marks the building status 1 and its queue entry completed before the entry is
                // removed.
                cancelBuildQueue();

                if(queue.getBuildAction() == 1 && queue.getLevel() == 1) {
                    sendRemoveBuildCmd(queue.getTileID(), queue.getPointID());
                    user.removeCityBuildByPoitId(build);
                } else {
                    sendUpdateCmd(build.getTileID(), point, build.getLevel(), 1, 0, 0);
                }

                user.getCityBuildQueue().remove(queue);
                CacheMgr.removeCache("_build_queue");
            }
        }
    }

    /**
     * With no guide, touches pass through as usual. While the guide runs, MOVE events are always
     * swallowed. When the screen is dimmed, a type-1 guide lets through touches inside its
     * selection; otherwise only raw points inside courrentLoc, read as left, top, right, bottom,
     * pass. With {100,200,300,400}, (150,400) passes and (100,250) is blocked. When not dimmed,
     * every non-move event passes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b ;
        if(pg == null){
            b = super.dispatchTouchEvent(ev);
        } else {
            float[] location = pg.courrentLoc ;
            if(ev.getAction() != MotionEvent.ACTION_MOVE) {
                if(pg.isdim){
                    if(pg.type == 1 && pg.pb.isTrueSelect(ev.getX(), ev.getY()) ) {
                        b = super.dispatchTouchEvent(ev);
                    } else {
                        if( (ev.getRawX() > location[0] && ev.getRawX()<location[2]) &&  ( ev.getRawY()>location[1] && ev.getRawY() <= location[3])){

                            b = super.dispatchTouchEvent(ev);
                        }else{
                            b = true;
                        }

                    }
                } else {
                    b = super.dispatchTouchEvent(ev);
                }
            } else {
                b = true;
            }

        }
        return b;
    }

    /**
     * Sound and vibration both default to off. The notification id is R.string.app_name, the same
     * id as the attack alarms, so a new notification replaces the one shown.
     */
    private void setNoti(String content){
        boolean playSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_msg_playsound_key", false);
        boolean vibrate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_msg_vibrate_key", false);
        NotificationManager nm = MGameApplication.Instance().getNM();
        Notification notification = new Notification(R.drawable.list_icon_other2, "New Messages", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, GameSceneActivity.class), 0);
        Utils.setLatestEventInfo(notification, this, "New Message: ", content, contentIntent);
        if(playSound) notification.defaults |= Notification.DEFAULT_SOUND;
        if(vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;
        nm.notify(R.string.app_name, notification);
    }

    /**
     * Attack sound defaults to on and vibration to off. An alarm is raised for march type 2, or
     * type 4 when the target is one of the player's cities. All alarms share one id, so only the
     * last stays visible.
     */
    private void setNoti(ArrayList<CombatQueue> list){
        boolean playSound = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_attack_playsound_key", true);
        boolean vibrate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_attack_vibrate_key", false);
        NotificationManager nm = MGameApplication.Instance().getNM();

        for(CombatQueue q : list) {

            if(q.getMarchType() == 2||(q.getMarchType() == 4&&chkAttack(q))) {
                Notification notification = new Notification(R.drawable.list_icon_attack2, "Attack Alarm", System.currentTimeMillis());
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, GameSceneActivity.class), 0);

                String text = String.format(getResources().getString(R.string.txt_312),
                        Utils.getXYString(q.getFromCityID()), Utils.getXYString(q.getToCityID()), q.getArrivalTime().toLocaleString());

                Utils.setLatestEventInfo(notification, this, "Attack Alarm", text, contentIntent);
                if(playSound) notification.defaults |= Notification.DEFAULT_SOUND;
                if(vibrate) notification.defaults |= Notification.DEFAULT_VIBRATE;
                nm.notify(R.string.app_name, notification);
            }
        }

    }

    /**
     * Compares with intValue so the boxed tile ids are compared by value, not by reference.
     */
    private boolean chkAttack(CombatQueue q) {
        ArrayList<CityInfo> list = user.getCityInfoList();
        for(CityInfo c : list) {
            if(c.getTileID().intValue() == q.getToCityID().intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 1 messages are labelled as system messages; others carry the sender's name, in the same
     * format.
     */
    private String  getSystemMsg(WorldMessage wmsg) {
        String username = "";
        if( wmsg.getType() == 1) {
            username = getResources().getString(R.string.label_system) ;
            return  String.format(getResources().getString(R.string.txt_317),username,wmsg.getContent());
        } else {
            username = wmsg.getUsername() ;
        }
        return  String.format(getResources().getString(R.string.txt_317),username,wmsg.getContent());
    }

    /**
     * Looks up the queue entry and the building by the last build's point; when an entry exists
     * the building returns to status 1 and the entry is marked completed, otherwise nothing
     * changes.
     */
    private void cancelBuildQueue() {
        BuildQueue q = this.user.getBuildQueue(build.getPointID());
        if(q != null) {
            Build b = user.getBuild(build.getPointID());
            if(b != null) {
                b.setStatus(1);
            }
            q.setCompleted(true);
        }
    }

    /**
     * Reports the role to the UC SDK, with population as the role level. If any step throws, the
     * error is printed and the float button steps are skipped.
     */
    private void initUcData() {
        try {
            JSONObject jsonExData = new JSONObject();
            jsonExData.put("roleId", getCurrentUser().getUserID());
            jsonExData.put("roleName", getCurrentUser().getUsername());
            jsonExData.put("roleLevel", getCurrentUser().getPopulation());
            jsonExData.put("zoneId", MGameApplication.Instance().getServer().getSelectedServer().getSvrId());
            jsonExData.put("zoneName", MGameApplication.Instance().getServer().getSelectedServer().getName());
            UCGameSdk.defaultSdk().submitExtendData("loginGameRole", jsonExData);
            ucSdkCreateFloatButton();
            ucSdkShowFloatButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread after the create step, so the button exists before it is shown.
     */
    private void ucSdkShowFloatButton() {
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                UCGameSdk.defaultSdk().showFloatButton(me, 100.0, 50.0);
            }

        });
    }

    /**
     * Posted to the UI thread ahead of the show step that initUcData queues next.
     */
    private void ucSdkCreateFloatButton() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                UCGameSdk.defaultSdk().createFloatButton(me);
            }

        });
    }
}
