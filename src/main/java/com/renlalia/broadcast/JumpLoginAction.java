/*
 * Re-logs the current user into a redirect server. A background task reconnects the shared client
 * socket to the redirect target, then a Handler on the constructing thread drives a chain of
 * server requests until the user, city, queue, army, hero and goods data are loaded again. Each
 * request goes out through Orderbroadcast tagged with this class name and a message code, and
 * recivedCommand routes tagged replies into eventHandler, whose case handles the reply and sends
 * the next request. Every failure dismisses the shared ProgressDialog, shows a toast and
 * unregisters the listener, while DONE saves the credentials and restarts the game view.
 */
package com.renlalia.broadcast;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.renlalia.client.Armies;
import com.renlalia.client.BattleTeams;
import com.renlalia.client.Build;
import com.renlalia.client.Buildings;
import com.renlalia.client.Client;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.User;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.uc.R;
import com.renlalia.v2.GamePreferenceActivity;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.xiaoyi.game.Natives;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 重定向登录
 */

public class JumpLoginAction implements CommandListener {
	/**
	 * The int constants are message codes. A request sent under one of them comes back as a
	 * Message whose what equals it, so each case in eventHandler handles the reply to the request
	 * tagged with that code, not to the command its name suggests.
	 */
	private final int LOGIN_COMPLETED = 2;
	private final int GET_RESOURCE = 9;
	public static final int QQLOGIN = 100;
	public static final int QQRELOGIN = 101;// 重新登陆

	private final int LOGIN = 0;
	private final int LOGINCOMPLETED = 2;
	private final int INIT = 1;
	private final int GETCITYBUILDLIST = 3;
	private final int GETUSERCITYS = 4;
	private final int GETTROOPS = 5;
	private final int GETTAKS = 6;
	private final int GETBUILDLIST = 7;
	private final int GETBUILDSCOMPLETED = 9;
	private final int GETCONNECT = 10;
	private final int USERCITYMILITARYSCIENCES = 11;
	private final int DISCONNECT = 12;
	private final int DONE = 13;
	private final int GETUTSQ = 22;
	private final int GETUBQ = 14;
	private final int TRIBECHOOSE = 18;
	private final int LOGINERR = 28;
	private final int GETARIMS = 29;
	private final int AUTOCREATEUSER = 15;
	// 跨服副本里面用到的状态
	private final int CrossBattlefield_NotRegistration = 30;
	private final int CrossBattlefield_Completed = 31;
	private final int CrossBattlefield_NotStarted = 32;
	private final int CrossBattlefield_SelectPoint = 33;
	private final int LOGINCOMPLETED_OK = 34;
	private final int JOIN_OK = 35;
	private final int ERROR_COMMOR = 36;

	private final int GETKEY = 37;
	private final int GETHERO = 38;
	private final int GERREWARD = 39;
	private final int GETGOODS = 40;
	private final int GETGOODS_OK = 41;
	private final int GETNERNAME = 42;
	private final int T_LOGINCOMPLETED = 43;// 新的登陆
	private final int GETNERNAME_91 = 44;
	private final int GETOUT = 45;
	private final int LOGINERRUC = 46;
	private final int LOGINPREMNAME = 47;
	private final int LOGIN_1 = 48;
	private final int GETBATTLETEAMS = 49;// 获取战队列表
	private final int GETOUTPUT = 60;// 获取建筑产出
	private final int GETOUTPUT_OK = 61;// 获取建筑产出OK

	/**
	 * Filled from the GETKEY reply and combined with the username into the check code that goes
	 * with the login command.
	 */
	private String serverKey = "";
	private final int PFRETURN = 1001;
	private PlatformInfo pfInfo;

	private Context context;
	private Looper looper;
	private ProgressDialog progress;
	private RedirectServer redirectServer;
	private User user;
	/**
	 * The caller's password. It is hashed with MD5 on the -35 reply and written to the default
	 * preferences in DONE.
	 */
	private String defaultPassword;
	private String defaultUsername;

	/**
	 * Shows the progress dialog as soon as it is constructed, so it needs progress to exist
	 * already and must be built on the UI thread. It reconnects off the UI thread, and on failure
	 * offers only the choice of exiting the app.
	 */
	class LoginAsyncTask extends AsyncTask<String, Integer, String> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work returns.
		 */
		private boolean isConnect = false;

		public LoginAsyncTask() {
			progress.setMessage(context.getResources().getString(
					R.string.msg_137));
			// Because touches outside are disabled, this fires only on an explicit cancel such as
			// the back key, and it ends the app.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Utils.exitApp(37);
				}
			});
			progress.show();

		}

		@Override
		protected String doInBackground(String... params) {
			Client client = MGameApplication.Instance().getClient();
			// The old connection is stopped first so that reconnect opens a fresh link to the
			// redirect target's IP and port.
			client.getSocket().stop();
			client.getSocket().reconnect(redirectServer.getTarget().getIp(),
					redirectServer.getTarget().getPort().intValue());
			Utils.debug("j", "连接结束");
			// Success is judged only by the socket not being closed after reconnect returns;
			// MConsCalculate.isOpen is reset only in that case.
			if (!client.getSocket().isClientClosed()) {
				isConnect = true;
				MConsCalculate.isOpen = false;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success nothing happens here, because the login chain continues only through
			// server messages arriving in recivedCommand.
			if (!isConnect) {
				progress.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(
								context.getResources().getString(
										R.string.loading_55))
						.setMessage(
								context.getResources().getString(
										R.string.loading_56));
				builder.setPositiveButton(
						context.getResources().getString(R.string.msg_95),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Utils.exitApp(31);
							}
						}).create();
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Utils.exitApp(36);
					}
				});
				builder.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * The order matters: progress must exist before LoginAsyncTask's constructor uses it, and the
	 * listener is registered before the reconnect starts so that early replies reach eventHandler.
	 */
	public JumpLoginAction(Context context, Looper looper,
			RedirectServer redirectInfo, String password) {
		user = MGameApplication.Instance().getCurrentUser();
		Utils.debug("LoginAction", "重定向服务器");
		this.context = context;
		this.looper = looper;
		redirectServer = redirectInfo;
		progress = new ProgressDialog(context);
		progress.setCanceledOnTouchOutside(false);
		defaultPassword = password;
		Natives.LocalCommand("/loc jumpclear ");
		MGameApplication.Instance().getClient().addCommandListener(this);
		LoginAsyncTask task = new LoginAsyncTask();
		task.execute("JumpLoginAction");
	}

	@Override
	public void recivedCommand(CommandEvent event) {
		// objs[0] holds the target class name or null, objs[1] a value whose string form must
		// parse as an int (otherwise parseInt throws), and objs[2] an optional Bundle.
		Object[] objs = event.getCmd();
		int messageid = Integer.parseInt(String.valueOf(objs[1]));
		Message msg = new Message();
		msg.what = messageid;
		if (objs[2] != null) {
			msg.setData((Bundle) objs[2]);
		}
		// A null target is accepted as addressed to any listener, while a named target is
		// forwarded only if it equals this class's name.
		if (objs[0] != null) {
			if (String.valueOf(objs[0]).equals(this.getClass().getName())) {
				eventHandler.sendMessage(msg);
			}
		} else {
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * every case below runs on that thread.
	 */
	Handler eventHandler = new Handler() {
		private String[] strs;

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				// The reply's fields arrive as the "Command" string array. Most cases read
				// strs[0], and the LOGIN case also reads strs[1].
				strs = bundle.getStringArray("Command");
			}
			switch (msg.what) {
			// The GETKEY reply supplies the server key. The lowercased check code is then sent
			// with the username and password as the login command, and its reply comes back under
			// LOGIN.
			case GETKEY:
				serverKey = strs[0];
				Utils.debug("serverKey:" + serverKey);
				String myKey = MGameSecurity.getCheckCodeFromJNI(serverKey,
						user.getUsername());
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(), LOGIN,
						"login", user.getUsername(), user.getPwd(),
						myKey.toLowerCase());
				break;
			case LOGIN:
				// isLogged is true on every path that reaches svrLogin. "ok" in strs[0] or
				// "re-authentication" in strs[1] continue the chain, each listed code in strs[1]
				// breaks away, and any other strs[1] value also falls through to the userinfo
				// request.
				boolean isLogged = true;
				if (strs[0].toLowerCase().equals("ok")) {
					isLogged = true;
				} else if (strs[1].equalsIgnoreCase("re-authentication")) {
					isLogged = true;
				} else if (strs[1].equals("-17")) {
					eventHandler.sendEmptyMessage(TRIBECHOOSE);
					break;
				} else if (strs[1].equals("-28")) {// 登陆密码错误
					eventHandler.sendEmptyMessage(LOGINERR);
					break;
				} else if (strs[1].equals("-32")) {// 未注册
					eventHandler.sendEmptyMessage(CrossBattlefield_NotRegistration);
					break;
				} else if (strs[1].equals("-33")) {// 已结束
					eventHandler.sendEmptyMessage(CrossBattlefield_Completed);
					break;
				} else if (strs[1].equals("-34")) {// 未开始
					// On -34 the login does not fail at once. The start time is requested first,
					// and its reply arrives as CrossBattlefield_NotStarted with the time in
					// strs[0].
					Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
							CrossBattlefield_NotStarted, "b_starttime");
					break;
				} else if (strs[1].equals("-35")) {// 需要选择跨服位置
					// On -35 the stored password is replaced by its MD5 hash before the
					// select-point error is shown.
					defaultPassword = MConsCalculate
							.getMD5Str(defaultPassword);
					eventHandler.sendEmptyMessage(CrossBattlefield_SelectPoint);
					break;
				} else if (strs[1].equals("-56")) {
					progress.dismiss();
					Toast.makeText(
							MGameApplication.Instance()
									.getCurrentGameSceneActivity(),
							R.string.new_103, Toast.LENGTH_LONG).show();
					eventHandler.sendEmptyMessage(ERROR_COMMOR);
					break;
				} else if (strs[1].equals("-72")) {
					progress.dismiss();
					Toast.makeText(
							MGameApplication.Instance()
									.getCurrentGameSceneActivity(),
							R.string.tt_17, Toast.LENGTH_LONG).show();
					eventHandler.sendEmptyMessage(ERROR_COMMOR);
					break;
				} else if (strs[1].equals("0")) {
					eventHandler.sendEmptyMessage(969);
					break;
				}
				// After a successful login the progress text changes and userinfo is requested,
				// which starts the data-loading chain.
				MGameApplication.Instance().getCurrentUser().svrLogin(isLogged);
				progress.setMessage(context.getString(R.string.new_16));
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETUSERCITYS, "userinfo");
				break;
			// Keeps the raw JSON of the citylist reply in cityJson before requesting the city
			// build list.
			case GETCITYBUILDLIST:
				MGameApplication.Instance().getCurrentUser().cityJson = strs[0];
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETBUILDLIST, "citybuildlist");
				break;
			// Parses the userinfo reply into the current user, then loads build resources by tribe
			// ID: 1 uses loadBuilds, 2 uses loadBuilds2, and any other value, for example 0 or 3,
			// uses loadBuilds3.
			case GETUSERCITYS:
				// 用户信息
				JsonParseUtil.setUserInfo(strs[0],
						MGameApplication.Instance().getCurrentUser());
				GameSceneActivity act = MGameApplication.Instance()
						.getCurrentGameSceneActivity();
				int tid = MGameApplication.Instance().getCurrentUser().getTrideID();
				if (tid == 1) {
					act.getGameResource().loadBuilds(act.getResources());
				} else if (act.getCurrentUser().getTrideID() == 2) {
					act.getGameResource().loadBuilds2(act.getResources());
				} else {
					act.getGameResource().loadBuilds3(act.getResources());
				}
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETCITYBUILDLIST, "citylist");
				break;
			// Runs on the getuserbuildqueue reply. It empties the city troops before asking for
			// getcitytroops.
			case GETTROOPS:
				MGameApplication.Instance().getCurrentUser().getCityTroop().clear();
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETTAKS, "getcitytroops");
				break;
			// The task map and task list are checked for null before clearing, since either may
			// not exist yet.
			case GETTAKS:
				if (MGameApplication.Instance().getCurrentUser().getTaskMap() != null) {
					MGameApplication.Instance().getCurrentUser().getTaskMap().clear();
				}
				if (MGameApplication.Instance().getCurrentUser().getListTask() != null) {
					MGameApplication.Instance().getCurrentUser().getListTask()
							.clear();
				}
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETUBQ, "gettasklist", 1, 6);
				break;
			// Parses the citybuildlist reply, keeps its raw JSON, and replaces the user's city
			// builds. It also empties the global build costs before requesting getbuildcosts2 for
			// the user's tribe ID.
			case GETBUILDLIST:
				// 城市建筑
				ArrayList<Build> cityBuilds = (ArrayList) JsonParseUtil.parse(strs[0],
						Build.class);
				MGameApplication.Instance().getCurrentUser().buildsJson = strs[0];
				MGameApplication.Instance().getCurrentUser().getCityBuilds().clear();
				MGameApplication.Instance().getCurrentUser()
						.SetCityBuilds(cityBuilds);
				Buildings.getBuildCosts().clear();
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETBUILDSCOMPLETED, "getbuildcosts2", MGameApplication
								.Instance().getCurrentUser().getTrideID());
				break;
			case GETBUILDSCOMPLETED:
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETTROOPS, "getuserbuildqueue");
				break;
			case TRIBECHOOSE:
			case LOGINERR:
				progress.dismiss();
				Toast.makeText(context, R.string.msg_199, Toast.LENGTH_LONG).show();
				eventHandler.sendEmptyMessage(ERROR_COMMOR);
				break;
			case CrossBattlefield_NotRegistration:
				progress.dismiss();
				Toast.makeText(context, R.string.txt_370, Toast.LENGTH_LONG).show();
				eventHandler.sendEmptyMessage(ERROR_COMMOR);
				break;
			case CrossBattlefield_Completed:
				progress.dismiss();
				Toast.makeText(context, R.string.txt_371, Toast.LENGTH_LONG).show();
				eventHandler.sendEmptyMessage(ERROR_COMMOR);
				break;
			// The start time in strs[0] is parsed into a Date and formatted into the txt_369
			// message.
			case CrossBattlefield_NotStarted:
				progress.dismiss();
				Toast.makeText(context, context.getString(R.string.txt_369,
						Utils.getTime(new Date(Utils.getParseTime(strs[0])))), Toast.LENGTH_LONG).show();
				eventHandler.sendEmptyMessage(ERROR_COMMOR);
				break;
			case CrossBattlefield_SelectPoint:
				progress.dismiss();
				Toast.makeText(context, R.string.n_64, Toast.LENGTH_LONG).show();
				eventHandler.sendEmptyMessage(ERROR_COMMOR);
				break;
			case 969:
				progress.dismiss();
				Toast.makeText(context, R.string.login_WrongUsrOrPwd, Toast.LENGTH_LONG).show();
				eventHandler.sendEmptyMessage(ERROR_COMMOR);
				break;
			// Ends every failure path. Removing the listener stops later replies from driving the
			// chain, and the calling case has already dismissed the progress dialog.
			case ERROR_COMMOR:
				MGameApplication.Instance().getClient()
						.removeCommandListener(JumpLoginAction.this);
				break;
			// Runs on the armies reply. It empties the military science list before requesting
			// usercitymilitarysciences.
			case USERCITYMILITARYSCIENCES:
				Armies.getMilitaryScience().clear();
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETOUTPUT, "usercitymilitarysciences");
				break;
			// End of the chain. It dismisses progress, unregisters, commits the username and
			// defaultPassword to the default preferences, clears the jumping flag and
			// re-initialises the GL view.
			case DONE:
				progress.dismiss();
				MGameApplication.Instance().getClient()
						.removeCommandListener(JumpLoginAction.this);
				PreferenceManager
						.getDefaultSharedPreferences(context)
						.edit()
						.putString(
								GamePreferenceActivity.getDefaultUsernameKeys(),
								MGameApplication.Instance().getCurrentUser()
										.getUsername()).commit();
				PreferenceManager
						.getDefaultSharedPreferences(context)
						.edit()
						.putString(
								GamePreferenceActivity.getDefaultPasswordKeys(),
								defaultPassword).commit();
				 MGameApplication.Instance()
			     .getCurrentGameSceneActivity().setIsJumping(false);
				 MGameApplication.Instance().getCurrentGameSceneActivity().initGLView();
				break;
			// Runs on the gettasklist reply and empties the conscription list before requesting
			// getconscriptionqueue.
			case GETUBQ:
				Armies.getConscriptList().clear();
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETUTSQ, "getconscriptionqueue");
				break;
			// Runs on the getconscriptionqueue reply and empties the troop science queue before
			// requesting usertroopssciencequeue.
			case GETUTSQ:
				MGameApplication.Instance().getCurrentUser().getTroopsScienceQueue()
						.clear();
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETARIMS, "usertroopssciencequeue");
				break;
			// Runs on the usertroopssciencequeue reply and empties the army list before requesting
			// armies.
			case GETARIMS:
				Armies.getArmList().clear();
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						USERCITYMILITARYSCIENCES, "armies");
				break;
			// Code 2400 starts the login chain. strs[0] becomes the mask key, and getkey is then
			// sent from the GL view's thread through queueEvent instead of from this handler's
			// thread.
			case 2400:
				MGameSecurity.SetMaskKey(strs[0]);
				MGameApplication
						.Instance()
						.getCurrentGameSceneActivity()
						.getGLSurfaceView()
						.queueEvent(new Runnable() {
							@Override
							public void run() {
								Orderbroadcast.sendCommandName(JumpLoginAction.this
										.getClass().getName(), GETKEY, "getkey");
							}
						});
				break;
			// Parses the userheros reply into the map heroes. Cross-battlefield servers fetch
			// battle teams before the goods list, while other servers go straight to the goods
			// list, and both paths reach DONE.
			case GETGOODS:
				MGameApplication.Instance().getCurrentUser()
						.setMapHero((ArrayList) JsonParseUtil.parse(strs[0], Hero.class));
				if (!MGameApplication.Instance().getServer()
						.currentServerIsCrossBattlefield()) {
					Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
							DONE, "usergoodslist", "0");
				} else {
					Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
							GETBATTLETEAMS, "battleteams", MGameApplication
									.Instance().getCurrentUser().getUserID());
				}
				break;
			case GETBATTLETEAMS:
				ArrayList<BattleTeams> battleTeams = (ArrayList) JsonParseUtil.parse(strs[0],
						BattleTeams.class);
				MGameApplication.Instance().getCurrentUser().setBattleTeams(battleTeams);
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						DONE, "usergoodslist", "0");
				break;
			// Runs on the usercitymilitarysciences reply and requests getoutput.
			case GETOUTPUT:
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETHERO, "getoutput");
				break;
			// Parses the getoutput reply as a map. A null result leaves the current output
			// dictionary unchanged, and heroes are requested next.
			case GETHERO:
				Map<Integer, Integer> map = (Map) JsonParseUtil.parse(strs[0],
						Map.class);
				if (map != null) {
					MConsCalculate.setOutputDict(map);
				}
				Orderbroadcast.sendCommandName(JumpLoginAction.this.getClass().getName(),
						GETGOODS, "userheros", 1);
				break;
			default:
				break;
			}
		}
	};
}
