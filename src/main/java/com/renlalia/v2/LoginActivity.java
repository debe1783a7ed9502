/*
 * Runs the login screen: it connects to the selected game server, gets a server key, logs in, then
 * loads the player's data one request at a time before opening the game scene. Connection starts
 * in onCreate, either at once or after the UCGameSdk platform login. Replies from the server and
 * internal handler messages both arrive in dispactch, keyed by the int codes below. Each command
 * passed to Orderbroadcast.sendCommand names the code of the case that runs the next step, so the
 * cases form a chain. The chain starts at LOGINCOMPLETED_OK and ends in gotoGame, which saves the
 * credentials so that init can log in automatically next time.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.BattleTeams;
import com.renlalia.client.Build;
import com.renlalia.client.Client;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.MGameSecurity;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.ServerInfo;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.client.uc.ProgressUtil;
import com.renlalia.client.uc.UCSdkConfig;
import com.renlalia.client.uc.UcUserInfoListener;
import com.renlalia.client.uc.UcUserInfoTask;
import com.renlalia.uc.R;
import com.renlalia.utils.APNUtil;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

import xiaoyi.earth.com.CommonUtils;

public class LoginActivity extends CustomizeActivity {

	/**
	 * These codes are used as message what values, as reply codes for server commands, and some
	 * also as activity request and result codes. They are constant variables used as case labels
	 * in dispactch, so two equal values would not compile. They must also stay apart from the
	 * literal cases 969 and 2400.
	 */
	private final int LOGIN = 0, LOGINCOMPLETED = 2, INIT = 1,
			GETCITYBUILDLIST = 3, GETUSERCITYS = 4, GETTROOPS = 5, GETTAKS = 6,
			GETBUILDLIST = 7, GETBUILDCOSTS2 = 8, GETBUILDSCOMPLETED = 9,
			GETCONNECT = 10, USERCITYMILITARYSCIENCES = 11, DISCONNECT = 12,
			DONE = 13, GETUTSQ = 22, GETUBQ = 14, TRIBECHOOSE = 18,
			LOGINERR = 28, GETARIMS = 29, AUTOCREATEUSER = 15,
			CrossBattlefield_NotRegistration = 30,
			CrossBattlefield_Completed = 31,
			CrossBattlefield_NotStarted = 32, CrossBattlefield_SelectPoint = 33,
			LOGINCOMPLETED_OK = 34, JOIN_OK = 35, ERROR_COMMOR = 36,
			GETKEY = 37, GETHERO = 38, GERREWARD = 39, GETGOODS = 40,
			GETGOODS_OK = 41, GETNERNAME = 42, T_LOGINCOMPLETED = 43,
			GETNERNAME_91 = 44, GETOUT = 45, LOGINERRUC = 46,
			LOGINPREMNAME = 47, LOGIN_1 = 48, GETBATTLETEAMS = 49,
			GETOUTPUT = 60, GETOUTPUT_OK = 61;

	private LinearLayout loginLayout;

	/**
	 * Live Editable buffers from the two login fields, taken on each tap of the login button.
	 */
	Editable passwordEdit, usernameEdit;
	/**
	 * defaultPassword usually holds the trimmed plain password, but the -35 login branches replace
	 * it with a hash or a server value. serverKey is set by the INIT reply and must be set before
	 * any login, because each login derives myKey from it.
	 */
	private String defaultUsername, defaultPassword, serverKey, myKey;
	/**
	 * Alias of the activity, used by the SDK calls inside anonymous classes.
	 */
	final LoginActivity me = this;
	private PlatformInfo pfInfo;

	/**
	 * Request code for a platform activity; its result is passed on to CommonUtils in
	 * onActivityResult.
	 */
	private final int PFRETURN = 1001;
	public static final int QQLOGIN = 100;
	public static final int QQRELOGIN = 101;
	
	protected String mAccessToken = null;
	boolean mIsInOffline;

	/**
	 * Set true when the server accepts a login; LOGINCOMPLETED_OK reads it to decide whether to
	 * start loading player data.
	 */
	private boolean isLogged = false;
	/**
	 * Set true when the server asks for a new character (-17), so that LOGINCOMPLETED_OK keeps the
	 * progress dialog up while a tribe is being chosen.
	 */
	private boolean isCreate=false;
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fullscreen is set before setContentView so the first layout is drawn without the status
		// bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		setContentView(R.layout.login_layout);

		Utils.debug(TAG, "Start");

		// The manual login form stays hidden until init finds that no saved credentials exist, or
		// until a failed login clears the password.
		loginLayout = (LinearLayout) findViewById(R.id.login_linearlayout);
		loginLayout.setVisibility(View.GONE);
		pfInfo = getPfInfo();
		LinearLayout layout = (LinearLayout) findViewById(R.id.login_layout);
		// Backing out of the progress dialog closes the whole app, because the login screen cannot
		// go on without a connection.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(9);
			}
		});
		progress.setCanceledOnTouchOutside(false);

		Button btnLogin = (Button) findViewById(R.id.login_btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				usernameEdit = ((EditText) findViewById(R.id.login_txtUsr))
						.getText();
				passwordEdit = ((EditText) findViewById(R.id.login_txtPwd))
						.getText();
				Utils.closeKeyboard(LoginActivity.this);
				// Length is checked before trimming, so input of only spaces passes here. For
				// example "  " has length 2, trims to "", and the isEmpty check below returns
				// quietly without a toast.
				if (usernameEdit.length() == 0) {
					Utils.getToastShort(LoginActivity.this,
							R.string.loading_48).show();
				} else if (passwordEdit.length() == 0) {
					Utils.getToastLong(LoginActivity.this, R.string.loading_49)
							.show();
				} else {
					defaultPassword = passwordEdit.toString().trim();
					defaultUsername = usernameEdit.toString().trim();
					if (TextUtils.isEmpty(defaultPassword)
							|| TextUtils.isEmpty(defaultUsername)) {
						return;
					}
					progress.setMessage(getResources().getString(
							R.string.login_check));
					progress.show();
					// The credentials travel in the message Bundle; the LOGIN case reads them
					// back, trims them again and hashes the password.
					Message message = new Message();
					message.what = LOGIN;
					Bundle data = new Bundle();
					data.putString("defaultUsername", defaultUsername);
					data.putString("defaultPassword", defaultPassword);
					message.setData(data);
					handler.sendMessage(message);
				}
			}
		});

		Button login_btn_reg = (Button) findViewById(R.id.login_btn_reg);
		login_btn_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progress.dismiss();
				// Server types 2 and 3 show a toast instead of opening registration; the same
				// check guards character creation in TRIBECHOOSE.
				if (MGameApplication.Instance().getServer().getSelectedServer()
						.getType() == 2) {
					Utils.getToastLong(LoginActivity.this, R.string.n_63)
							.show();
				} else if (MGameApplication.Instance().getServer()
						.getSelectedServer().getType() == 3) {
					Utils.getToastLong(LoginActivity.this, R.string.n_64)
							.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, RegisterActivity.class);
					// RegisterActivity is expected to return T_LOGINCOMPLETED as its result code;
					// onActivityResult then shows progress and runs init again to pick up the new
					// account.
					startActivityForResult(intent, T_LOGINCOMPLETED);
				}
			}
		});

		TextView title = (TextView) findViewById(R.id.login_svrname);
		// Without an application instance or server list the method ends here, so neither the SDK
		// nor the server connection is started.
		if (MGameApplication.Instance() == null || title == null
				|| MGameApplication.Instance().getServer() == null)
			return;
		title.setText(MGameApplication.Instance().getServer()
				.getSelectedServer().getName());

		// Platform id 27000 starts with the SDK login; every other platform goes straight to the
		// socket connection through GETCONNECT.
		if (MGameApplication.Instance().getPfInfo().getPfId() == 27000) {
			ucSdkInit();
		} else {
			handler.sendEmptyMessage(GETCONNECT);
		}
	}

	/**
	 * Sets up the SDK from the UCSdkConfig values. Result code -100 goes to checkNetwork, which
	 * calls this method again once a network exists. Result 0 registers the logout listener and
	 * then starts the SDK login. Any other code is only logged. This method is also the retry path
	 * for -10 results from login and logout.
	 */
	private void ucSdkInit() {
		try {
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(UCSdkConfig.cpId);
			gpi.setGameId(UCSdkConfig.gameId);
			gpi.setServerId(UCSdkConfig.serverId);
			gpi.setEnablePayHistory(true);
			gpi.setEnableUserChange(false);
			gpi.setOrientation(UCOrientation.PORTRAIT);
			UCGameSdk.defaultSdk().initSdk(me, UCLogLevel.DEBUG,
					UCSdkConfig.debugMode, gpi, new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSdk", "UCGameSdk初始化接口返回数据 msg:" + msg
									+ ",code:" + code + ",debug:"
									+ UCSdkConfig.debugMode + "\n");
							switch (code) {
							case -100:
								checkNetwork();
								break;

							case 0:
								try {
									UCGameSdk.defaultSdk().setLogoutNotifyListener(
											logoutListener);
								} catch (UCCallbackListenerNullException e) {
									e.printStackTrace();
								}
								// The login UI is started through the handler instead of inside
								// the SDK callback.
								handler.post(new Runnable() {

									@Override
									public void run() {
										dispalyGameLoginUI();
									}
								});

								break;
							default:
								break;
							}
						}

					});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登出监听
	 */
	UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {

		// Codes are matched one by one: -10 starts SDK init again, -11 logs in again, 0 removes
		// the float button and logs in again, and -2 logs out. At most one branch runs, because
		// the codes differ.
		@Override
		public void callback(int statuscode, String msg) {
			String s = "游戏接收到用户退出通知。" + msg + statuscode;
			Log.e("UCGameSDK", s);

			if (statuscode == -10) {
				ucSdkInit();
			}
			if (statuscode == -11) {
				ucSdkLogin();
			}
			if (statuscode == 0) {
				ucSdkDestoryFloatButton();
				ucSdkLogin();
			}
			if (statuscode == -2) {
				ucSdkLogout();
			}
		}
	};

	/**
	 * 初始化完成后，调用SDK的登录接口
	 */
	private void dispalyGameLoginUI() {

		// This only calls ucSdkLogin, which must not run before the init callback has reported 0.
		ucSdkLogin();
	}

	/**
	 * 登录接口。<br>
	 * 警告：登录接口需要在SDK初始化接口成功回调之后方可调用
	 */
	private void ucSdkLogin() {

		// The SDK login call is made on the UI thread. On code 0 the session id goes to
		// getUcUserBySid; on -10 the SDK is set up again and this login repeats after it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
						@Override
						public void callback(int code, String msg) {
							Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:code=" + code
									+ ",msg=" + msg);
							if (code == 0) {
								String sId = UCGameSdk.defaultSdk().getSid();
								getUcUserBySid(sId);
							}
							if (code == -10) {
								ucSdkInit();
							}
						}
					};

					UCGameSdk.defaultSdk().login(loginCallbackListener);

				} catch (UCCallbackListenerNullException e) {
					Log.d("uuuu", "uuuu" + e.getMessage());
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Turns an SDK session id into a game user id. On success the id is stored in the application
	 * and the session id becomes the platform token. GETNERNAME then asks the game server for
	 * account credentials, whose reply arrives as T_LOGINCOMPLETED.
	 */
	private void getUcUserBySid(final String sId) {
		UcUserInfoTask mUserInfoTask = UcUserInfoTask.newInstance();

		// This local dialog hides the inherited progress field inside this method; cancelling it
		// cancels the pending user lookup.
		final ProgressDialog progress = ProgressUtil.show(LoginActivity.this,
				R.string.get_360user_title, R.string.get_360user_message,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null) {
							mUserInfoTask.doCancel();
						}
					}
				});

		mUserInfoTask.doRequest(LoginActivity.this, sId,
				new UcUserInfoListener() {

					@Override
					public void onGotUserId(String userId) {
						progress.dismiss();
						// A null or empty user id shows a failure toast and stops the flow, with
						// no retry.
						if (userId != null && !userId.equals("")) {
							// 保存已登录信息到全局数据
							MGameApplication.Instance().setUserId(userId);

							MGameApplication.Instance().getPfInfo()
									.setToken(sId);
							handler.sendMessage(handler.obtainMessage(GETNERNAME));

						} else {
							Utils.getToastLong(LoginActivity.this, "获取用户失败!").show();
						}
					}
				});

	}

	/*
	 * 调用退出，仅支持有退出界面的渠道使用
	 */
	private void ucSdkExit() {
		try {
			// Status -702 removes the float button, finishes, sends the user to the home screen
			// and kills the process. Status -10 only finishes this activity. Other codes do
			// nothing.
			UCGameSdk.defaultSdk().exitSDK(this,
					new UCCallbackListener<String>() {

						@Override
						public void callback(int statuscode, String data) {
							switch (statuscode) {
							case -702:
								UCGameSdk.defaultSdk().destoryFloatButton(
										LoginActivity.this);
								LoginActivity.this.finish();
								Intent intent = new Intent(
										Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								android.os.Process.killProcess(android.os.Process
										.myPid());
								break;
							case -10:
								LoginActivity.this.finish();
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
	}

	/**
	 * 注销
	 */
	private void ucSdkLogout() {
		UCGameSdk.defaultSdk().logout();
	}

	/**
	 * 创建浮动按钮。
	 */
	private void ucSdkCreateFloatButton() {
		// Each float button call is run on the UI thread and is tied to this activity through me.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().createFloatButton(me);
			}
		});
	}

	/**
	 * 显示浮动按钮。
	 */
	private void ucSdkShowFloatButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().showFloatButton(me, 100, 50);
			}
		});
	}

	/**
	 * 销毁浮动按钮。
	 */
	private void ucSdkDestoryFloatButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().destoryFloatButton(me);
			}
		});
	}

	/**
	 * 角色上报接口。
	 */
	private void ucSdkSubmitExtendData() {
		// Sends fixed role details to the SDK under the "loginGameRole" key. Any exception,
		// including a JSONException from put, is dropped without a message.
		try {
			JSONObject jsonExData = new JSONObject();

			jsonExData.put("roleId", "R0010"); // 角色Id
			jsonExData.put("roleName", "令狐一冲"); // 角色名称
			jsonExData.put("roleLevel", "99"); // 角色等级
			jsonExData.put("zoneId", 192825); // 游戏区服ID
			jsonExData.put("zoneName", "游戏一区-逍遥谷"); // 游戏区服名称
			jsonExData.put("roleCTime", 1456397360); // 角色创建时间，10位时间戳
			jsonExData.put("roleLevelMTime", 1456397361); // 等级变化时间，10位时间戳
			UCGameSdk.defaultSdk().submitExtendData("loginGameRole", jsonExData);

		} catch (Exception e) {

		}
	}

	/**
	 * With no network, shows a dialog whose buttons open system settings or end the process. With
	 * a network, it calls SDK init again, so a -100 init result repeats until a network is found.
	 */
	public void checkNetwork() {
		if (!APNUtil.isNetworkAvailable(LoginActivity.this)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(LoginActivity.this);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					// Request code 0 matches no branch in onActivityResult, so coming back from
					// settings starts nothing here.
					LoginActivity.this.startActivityForResult(intent, 0);
				}
			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					System.exit(0);
				}
			});
			ab.show();
		} else {
			ucSdkInit();

		}
	}

	@Override
	public void onBackPressed() {
		Utils.exitApp(10);
	}

	/**
	 * Runs after the server key arrives (INIT) or after registration. It sets the mini map flag
	 * for cross battlefield servers and then picks a login path. Platform 27 uses the SDK.
	 * Platforms 13, 20 and 10, and platform 6 on channel 8, wait here for their own platform
	 * login. All others try the saved username and password.
	 */
	private void init() {
		if (MGameApplication.Instance().getServer().currentServerIsCrossBattlefield()) {
			WorldMapTile.isMiniMap = true;
		}
		else {
			WorldMapTile.isMiniMap = false;
		}

		if (pfInfo.getPfId() == 27) {
			ucSdkInit();
		}else if (pfInfo.getPfId() == 13
				|| pfInfo.getPfId() == 20
				|| pfInfo.getPfId() == 10
				|| (pfInfo.getPfId() == 6 && pfInfo.getChannel() == 8)){
			// 这些平台不使用保存的账号密码自动登录
		} else {
			/** Check if already configured the default username and password */
			defaultUsername = PreferenceManager.getDefaultSharedPreferences(
					this).getString(
					GamePreferenceActivity.getDefaultUsernameKeys(), "");
			// The saved values are read with "" as the default, so a first run with nothing saved
			// takes the manual login branch.
			defaultPassword = PreferenceManager.getDefaultSharedPreferences(
					this).getString(
					GamePreferenceActivity.getDefaultPasswordKeys(), "");
			// If either saved value is missing, the form is shown (unless the platform has already
			// logged in) with the username filled in; the user must then tap login.
			if (defaultUsername.equals("") || defaultPassword.equals("")) {
				progress.dismiss();

				if (!pfInfo.isLogin())
					loginLayout.setVisibility(View.VISIBLE);
				if (defaultUsername != null && !defaultUsername.equals(""))
					((EditText) findViewById(R.id.login_txtUsr))
							.setText(defaultUsername);
			} else {
				// Both values are saved, so the form stays hidden and LOGIN is queued with no user
				// action.
				loginLayout.setVisibility(View.GONE);
				progress.setMessage(getResources().getString(
						R.string.loading_50));
				Message message = new Message();
				message.what = LOGIN;
				Bundle data = new Bundle();
				data.putString("defaultUsername", defaultUsername);
				data.putString("defaultPassword", defaultPassword);
				message.setData(data);
				handler.sendMessage(message);
			}
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.debug("-----------------------", "resultCode=" + resultCode);
		// Request 10 is ChooseTrideActivity. On OK the account is created with the saved username,
		// the MD5 of the trimmed password, the chosen tribe (-1 if the extra is missing) and 0;
		// the reply comes back as AUTOCREATEUSER.
		if (resultCode == RESULT_OK && requestCode == 10) {
			int tribe = data.getIntExtra("tribe", -1);
			Orderbroadcast.sendCommand(LoginActivity.this, AUTOCREATEUSER,
					"autocreateuser", new Object[] { defaultUsername,
							MConsCalculate.getMD5Str(defaultPassword.trim()),
							tribe, 0 });
		} else if (resultCode == RESULT_CANCELED && requestCode == 10) {
			// cancel(), unlike dismiss(), calls the cancel listener set in onCreate, so backing
			// out of tribe selection closes the app.
			progress.cancel();
		} else if (requestCode == CrossBattlefield_SelectPoint
				&& resultCode == CrossBattlefield_SelectPoint) {
			// The cross battlefield point screen returns its own request code as the result on
			// success; JOIN_OK then logs in with the cached credentials.
			handler.sendEmptyMessage(JOIN_OK);
		} else if (requestCode == T_LOGINCOMPLETED
				&& resultCode == T_LOGINCOMPLETED) {
			progress.show();
			init();
		} else if (requestCode == 70 && resultCode == GETNERNAME_91) {
			// The request 70 branch that needs both codes must come before the bare requestCode ==
			// 70 test below, or it would never be reached.
			handler.sendMessage(handler.obtainMessage(GETNERNAME_91));
		} else if (requestCode == 70) {
			if(resultCode == GETOUT) {
				Utils.exitApp(50);
			}
		} else if (requestCode == PFRETURN) {
			// Results from the platform activity are handed to CommonUtils with the handler and
			// the LOGINPREMNAME and GETOUT codes, so it can post either one back into dispactch.
			CommonUtils.sendCommand(10002, getPfInfo().getClassName(),
					this, 10005, handler, LOGINPREMNAME, GETOUT,
					data, resultCode);
		}
	}

	/**
	 * Runs on the worker thread that GETCONNECT starts. Without application or server data it goes
	 * back to LodingActivity. Otherwise it replaces the client, user and world map objects with
	 * new ones tied to a new Client, connects to the selected server's ip and port, and registers
	 * this activity as the command listener.
	 */
	private void getConnection(Looper looper) {
		if (MGameApplication.Instance() == null
				|| MGameApplication.Instance().getServer() == null) {
			Intent intent = new Intent();
			intent.setClass(this, LodingActivity.class);
			startActivity(intent);
			finish();
		} else {
			ServerInfo info = MGameApplication.Instance().getServer()
					.getSelectedServer();
			MGameApplication.Instance().setClient(new Client());
			MGameApplication.Instance().setUser(
					new User(MGameApplication.Instance().getClient()));
			MGameApplication.Instance().setWorldMapTile(
					new WorldMapTile(MGameApplication.Instance().getClient()));
	
			// Map tiles are 300 by 150; the size must be set before the map is drawn.
			int[] tileSize = { 300, 150 };
			/** Set tile for map to draw in the next step */
			MGameApplication.Instance().getWorldMapTile()
					.setSize(tileSize[0], tileSize[1]);
			MGameApplication.Instance().getClient()
					.connect(info.getIp(), info.getPort());
			MGameApplication.Instance().getClient()
					.addCommandListener(this);
	
			// quit() is called before the caller reaches Looper.loop(), so loop() returns at once
			// and the worker thread ends when this method returns.
			looper.quit();
	
			// A closed socket right after connect() leads to the disconnect dialog. An open socket
			// stores the server language as the code used by MConsCalculate.
			if (MGameApplication.Instance().getClient().getSocket()
					.isClientClosed())
				handler.sendEmptyMessage(DISCONNECT);
			else {
				// 获得服务器编码
				MConsCalculate.serverCode = info.getLanguage();
			}
		}
	}

	/**
	 * Shown when the connection fails; both confirming (code 11) and cancelling (code 12) end the
	 * app, because there is no retry.
	 */
	void disConnect() {
		progress.dismiss();
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
				getResources().getString(R.string.loading_55)).setMessage(
				getResources().getString(R.string.loading_56));
		b.setPositiveButton(
				getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Utils.exitApp(11);
					}
				}).create();
		// The cancel listener covers the back key on the dialog, so there is no way to keep the
		// app running from it.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(12);
			}
		});
		b.show();
	}

	/**
	 * Same exit dialog as disConnect, with different text; it is shown for unrecognised platform
	 * login errors in T_LOGINCOMPLETED.
	 */
	void closeDaiglog() {
		progress.dismiss();
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(
				getResources().getString(R.string.msg_184)).setMessage(
				getResources().getString(R.string.htc_9));
		b.setPositiveButton(
				getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						Utils.exitApp(11);
					}
				}).create();
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.exitApp(12);
			}
		});
		b.show();
	}

	/**
	 * The username saved here comes from the logged in user object, not from the form. The
	 * password saved is whatever defaultPassword holds at this point.
	 */
	void gotoGame() {
		PreferenceManager
				.getDefaultSharedPreferences(this)
				.edit()
				.putString(GamePreferenceActivity.getDefaultUsernameKeys(),
						getCurrentUser().getUsername()).commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(GamePreferenceActivity.getDefaultPasswordKeys(), defaultPassword).commit();
		/** Go to game main page directly */
		Intent intent = new Intent();
		// The activity finishes after starting the game scene, so going back from the game does
		// not return to login.
		intent.setClass(this, GameSceneActivity.class);
		startActivity(intent);
		progress.dismiss();
		finish();

	}

	@Override
	public void dispactch(Message msg, String strs[]) {
		switch (msg.what) {
		// The server key from "getkey" must be stored before init, because every later login
		// derives myKey from it.
		case INIT:
			serverKey = strs[0];
			Utils.debug("serverKey:" + serverKey);
			init();
			break;

		case LOGIN:
			Utils.debug("--------------start-------------");
			defaultUsername = msg.getData().getString("defaultUsername")
					.trim();
			defaultPassword = msg.getData().getString("defaultPassword")
					.trim();
			// The server receives the MD5 of the trimmed password together with myKey. myKey comes
			// from JNI using the server key and username and is sent in lower case.
			String password = MConsCalculate.getMD5Str(defaultPassword);
			myKey = MGameSecurity.getCheckCodeFromJNI(serverKey,
					defaultUsername);

			Utils.debug("myKey:" + myKey);

			Orderbroadcast.sendCommand(LoginActivity.this, LOGINCOMPLETED,
					"login", new Object[] { defaultUsername, password,
							myKey.toLowerCase() });
			getCurrentUser().login(defaultUsername, password);
			break;
		// strs[0] "ok" marks a login and falls through to queue LOGINCOMPLETED_OK. Otherwise
		// strs[1] holds an error code, and the inner break stops that fall through.
		case LOGINCOMPLETED:
			Utils.debug("登陆信息LOGINCOMPLETED");
			if (strs[0].toLowerCase().equals("ok")) {
				isLogged = true;
			} else {
				// -17 means a new character is needed. -28 is a login error. -32, -33 and -34 are
				// cross battlefield states, with -34 first asking for the start time. -35 leads to
				// point selection. -56 and -72 show toasts. "0" means wrong username or password.
				if (strs[1].equals("-17")) {
					isCreate=true;
					handler.sendEmptyMessage(TRIBECHOOSE);
				} else if (strs[1].equals("-28")) {
					handler.sendEmptyMessage(LOGINERR);
				} else if (strs[1].equals("-32")) {
					handler.sendEmptyMessage(CrossBattlefield_NotRegistration);
				} else if (strs[1].equals("-33")) {
					handler.sendEmptyMessage(CrossBattlefield_Completed);
				} else if (strs[1].equals("-34")) {
					Orderbroadcast.sendCommand(LoginActivity.this,
							CrossBattlefield_NotStarted, "b_starttime", new Object[] { });
				} else if (strs[1].equals("-35")) {
					// The password is hashed in place, so TemSelectActivity gets the MD5 of the
					// password, not the plain text.
					defaultPassword = MConsCalculate
							.getMD5Str(defaultPassword);
					handler.sendEmptyMessage(CrossBattlefield_SelectPoint);
				} else if (strs[1].equals("-56")) {
					progress.dismiss();
					Toast.makeText(LoginActivity.this, R.string.new_103,
							Toast.LENGTH_LONG).show();
					handler.sendEmptyMessage(ERROR_COMMOR);
				} else if (strs[1].equals("-72")) {
					progress.dismiss();
					Toast.makeText(LoginActivity.this, R.string.tt_17,
							Toast.LENGTH_LONG).show();
				} else if (strs[1].equals("0")) {
					handler.sendEmptyMessage(969);
				} else {
					// Any error code not listed above is treated like a successful login.
					isLogged = true;
					handler.sendEmptyMessage(LOGINCOMPLETED_OK);
				}
				break;
			}

			handler.sendEmptyMessage(LOGINCOMPLETED_OK);
			break;
		// Each case from here to DONE stores one reply and sends the next command. The order is
		// userinfo, citylist, citybuildlist, buildlist, getbuildcosts2, getuserbuildqueue,
		// getcitytroops, gettasklist, getconscriptionqueue, usertroopssciencequeue, armies,
		// usercitymilitarysciences, everydayreward, getoutput, userheros, goodslist and
		// usergoodslist.
		case GETCITYBUILDLIST:
			MGameApplication.Instance().getCurrentUser().cityJson = strs[0];
			progress.setMessage(getResources().getString(R.string.loading_53));
			Orderbroadcast.sendCommand(this, GETBUILDLIST, "citybuildlist", new Object[] { });
			break;
		case GETUSERCITYS:
			// Building images are picked by tribe id: 1 and 2 have their own sets, and any other
			// id gets the third set.
			JsonParseUtil.setUserInfo(strs[0], MGameApplication.Instance().getCurrentUser());
			/** Construct the images for each building */
			if (getCurrentUser().getTrideID() == 1) {
				getGameResource().loadBuilds(getResources());
			} else if (getCurrentUser().getTrideID() == 2) {
				getGameResource().loadBuilds2(getResources());
			} else {
				getGameResource().loadBuilds3(getResources());
			}
			Orderbroadcast.sendCommand(this, GETCITYBUILDLIST, "citylist", new Object[] { });
			/** 设置是否是首次登陆 */
			if (CacheMgr.getCache("_new_play_guide_flag") != null
					||(getCurrentUser().getLogNum() == 1)) {
				// The first login flag is set when a new player guide entry is in the cache or
				// when the login count is 1. It is never cleared here.
				MGameApplication.Instance().setIsFirstLogin(true);
			}
			break;
		case GETTROOPS:
			progress.setMessage(getResources().getString(R.string.loading_54));
			Orderbroadcast.sendCommand(this, GETTAKS, "getcitytroops", new Object[] { });
			break;

		case GETTAKS:
			Orderbroadcast.sendCommand(LoginActivity.this, GETUBQ,
					"gettasklist", new Object[] { 1, 5 });
			break;

		// The raw JSON is kept on the user next to the parsed builds, and the tribe id chooses
		// which building list is fetched next.
		case GETBUILDLIST:
			ArrayList<Build> bs = (ArrayList<Build>) JsonParseUtil.parse(
					strs[0], Build.class);
			MGameApplication.Instance().getCurrentUser().buildsJson = strs[0];
			MGameApplication.Instance().getCurrentUser().SetCityBuilds(bs);
			Orderbroadcast.sendCommand(this, GETBUILDCOSTS2, "buildlist", new Object[] { MGameApplication
					.Instance().getCurrentUser().getTrideID() });
			break;
		// Cross battlefield servers add a battleteams step, handled in GETBATTLETEAMS, before the
		// final goods request that leads to DONE.
		case GETGOODS_OK:
			if (!MGameApplication.Instance().getServer().currentServerIsCrossBattlefield())
				Orderbroadcast.sendCommand(this, DONE, "usergoodslist", new Object[] { "0" });
			else
				Orderbroadcast.sendCommand(LoginActivity.this, GETBATTLETEAMS, "battleteams", new Object[] { getCurrentUser().getUserID() });
			break;
			
		case GETBUILDCOSTS2:
			Orderbroadcast.sendCommand(this, GETBUILDSCOMPLETED,
					"getbuildcosts2", new Object[] { });
			break;

		case GETBUILDSCOMPLETED:
			Orderbroadcast.sendCommand(this, GETTROOPS, "getuserbuildqueue", new Object[] { });
			break;

		case GETCONNECT:
			progress.setMessage(getResources().getString(R.string.loading_51));
			progress.show();
			// Connecting is done on its own thread, away from the UI thread. Looper.prepare gives
			// that thread a looper that getConnection can quit.
			new Thread() {
				public void run() {
					Looper.prepare();
					getConnection(Looper.myLooper());
					Looper.loop();
				}
			}.start();

			break;

		case USERCITYMILITARYSCIENCES:

			Orderbroadcast.sendCommand(this, GERREWARD, "usercitymilitarysciences",
					new Object[] { });
			break;
		case DISCONNECT:
			progress.setMessage(getResources()
					.getString(R.string.loading_52));
			disConnect();
			break;
		case DONE:
			gotoGame();
			break;
		case GETUBQ:
			progress.setMessage(getResources().getString(R.string.msg_216));
			Orderbroadcast.sendCommand(this, GETUTSQ, "getconscriptionqueue",
					new Object[] { });
			break;
		// On success the new account is logged in at once with the same stored credentials. Error
		// -12 shows a toast; other failures show nothing.
		case AUTOCREATEUSER:
			if (strs[0].toLowerCase().equals("ok")) {
				Message message = new Message();
				message.what = LOGIN;
				Bundle data = new Bundle();
				data.putString("defaultUsername", defaultUsername);
				data.putString("defaultPassword", defaultPassword);
				message.setData(data);
				handler.sendMessage(message);
			} else {
				if (strs.length > 1 && strs[1].equals("-12")) {
					progress.dismiss();
					Toast.makeText(this, R.string.txt_316, Toast.LENGTH_LONG).show();
				}
			}
			break;
		// Server types 2 and 3 block character creation with a toast. Otherwise
		// ChooseTrideActivity opens with request code 10, handled in onActivityResult.
		case TRIBECHOOSE:
			// 禁止创建角色
			
			if (MGameApplication.Instance().getServer()
					.getSelectedServer().getType() == 2) {
				Utils.getToastLong(this, R.string.n_63).show();
			} else if (MGameApplication.Instance().getServer()
					.getSelectedServer().getType() == 3) {
				Utils.getToastLong(this, R.string.n_64).show();
			} else {
				// Request code 10 is the one onActivityResult checks for both the OK and the
				// cancelled tribe choice.
				Intent chooseIntent = new Intent();
				chooseIntent.setClass(LoginActivity.this,
						ChooseTrideActivity.class);
				startActivityForResult(chooseIntent, 10);
			}
			break;
		case GETUTSQ:
			progress.setMessage(getResources().getString(R.string.msg_215));
			Orderbroadcast.sendCommand(this, GETARIMS, "usertroopssciencequeue",
					new Object[] { });
			break;
		case GETARIMS:
			Orderbroadcast.sendCommand(this, USERCITYMILITARYSCIENCES, "armies",
					new Object[] { });
			break;
		// The error cases below hide progress, show a toast and then queue ERROR_COMMOR to reset
		// the form.
		case LOGINERR:
			progress.dismiss();
			Toast.makeText(this, R.string.msg_199, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_NotRegistration:
			progress.dismiss();
			Toast.makeText(this, R.string.txt_370, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_Completed:
			progress.dismiss();
			Toast.makeText(this, R.string.txt_371, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		case CrossBattlefield_NotStarted:
			progress.dismiss();
			// strs[0] is the start time returned by "b_starttime". It is parsed, formatted and put
			// into the txt_369 text.
			String time = String.format(getString(R.string.txt_369), Utils.getTime(new Date(Utils.getParseTime(strs[0]))));
			Toast.makeText(this, time, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		// Type 3 servers block point selection. Otherwise TemSelectActivity gets the current
		// username and password and reports back through onActivityResult with code 33.
		case CrossBattlefield_SelectPoint:
			progress.dismiss();
			if (MGameApplication.Instance().getServer()
					.getSelectedServer().getType() == 3) {
				Utils.getToastLong(this, R.string.n_64).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, TemSelectActivity.class);
				Bundle data = new Bundle();
				data.putString("defaultUsername", defaultUsername);
				data.putString("defaultPassword",
						defaultPassword);
				intent.putExtras(data);
				startActivityForResult(intent,
						CrossBattlefield_SelectPoint);
			}
			break;
		// Clears the saved password so the next start does not log in again with bad credentials,
		// and clears it in memory too. The form is shown again with only the username filled in.
		case ERROR_COMMOR:
			PreferenceManager
					.getDefaultSharedPreferences(this)
					.edit()
					.putString(
							GamePreferenceActivity.getDefaultPasswordKeys(), "")
					.commit();
			if (!pfInfo.isLogin()) {
				loginLayout.setVisibility(View.VISIBLE);
			}
			defaultPassword = "";
			((EditText) findViewById(R.id.login_txtUsr))
					.setText(defaultUsername);
			((EditText) findViewById(R.id.login_txtPwd)).setText("");
			break;
			
		// The server side user object is told whether the login worked. Only a working login
		// starts loading the player data.
		case LOGINCOMPLETED_OK:
			MGameApplication.Instance().getCurrentUser().svrLogin(isLogged);
			Utils.debug("登陆信息LOGINCOMPLETED_OK" +isLogged );
			if (isLogged) {
				progress.setMessage(getResources().getString(R.string.login_getuserinfo));
				Orderbroadcast.sendCommand(this, GETUSERCITYS, "userinfo", new Object[] { });
			}
			else {
				// Progress stays up while an account creation is pending, so the tribe choice step
				// keeps its loading state.
				if(!isCreate){
					progress.dismiss();
				}
			}
			
			break;

		case JOIN_OK:
			loginLayout.setVisibility(View.GONE);
			progress.show();
			progress.setMessage(getResources().getString(
					R.string.loading_50));
			// String.valueOf turns a missing cache entry into the text "null", and that text would
			// then be sent as the username or password. The cached password is sent as is, with no
			// hashing here.
			String cachedPassword = String.valueOf(CacheMgr.getCache("defaultPassword"));
			String cachedUsername = String.valueOf(CacheMgr.getCache("defaultUsername"));
			myKey = MGameSecurity.getCheckCodeFromJNI(serverKey,
					cachedUsername);
			Utils.debug("myKey:" + myKey);
			Orderbroadcast.sendCommand(LoginActivity.this, LOGINCOMPLETED,
					"login", new Object[] { cachedUsername, cachedPassword, myKey.toLowerCase() });
			MGameApplication.Instance().getCurrentUser()
					.login(cachedUsername, cachedPassword);
			break;
		// Code 2400 leads here. The "getkey" reply returns as INIT, which stores the server key
		// and calls init.
		case GETKEY:
			Orderbroadcast.sendCommand(this, INIT, "getkey", new Object[] { });
			break;
		case GETHERO:
			Map<Integer, Integer> outputCfg = (Map<Integer, Integer>) JsonParseUtil.parse(strs[0], Map.class);
			// A null parse result leaves the existing output table in MConsCalculate unchanged.
			if (outputCfg != null)
				MConsCalculate.setOutputDict(outputCfg);
			Orderbroadcast.sendCommand(this, GETGOODS, "userheros", new Object[] { 1 }); 
			break;
		case GERREWARD:
			Orderbroadcast.sendCommand(this, GETOUTPUT, "everydayreward", new Object[] { 1 });
			break;
		// Heroes from "userheros" are stored before goods are requested for the same user id.
		case GETGOODS:
			getCurrentUser().setMapHero((ArrayList<Hero>) JsonParseUtil.parse(strs[0], Hero.class));
			Orderbroadcast.sendCommand(this, GETGOODS_OK, "goodslist", new Object[] { getCurrentUser().getUserID() });
			break;
		// Sends the platform id and the current user id to the game server. The reply is handled
		// in T_LOGINCOMPLETED with the account to log in with.
		case GETNERNAME:
			// 向渠道服务器请求Token
			Orderbroadcast.sendCommand(this, T_LOGINCOMPLETED, "pfinfo",
					new Object[] { pfInfo.getPfId(), MGameApplication.Instance().getCurrentUserId() });
			break;
			
		// On "ok", strs[1] is the username and strs[2] the encrypted password. The password is
		// decrypted through JNI and then hashed, just as the form login hashes it.
		case T_LOGINCOMPLETED:
			if (strs[0].equals("ok")) {
				myKey = MGameSecurity.getCheckCodeFromJNI(serverKey, strs[1]);
				String pwd = MConsCalculate.getMD5Str(MGameSecurity
						.decryptFromJNI(strs[2]));
				Orderbroadcast.sendCommand(LoginActivity.this, LOGINCOMPLETED, "login",
						new Object[] { strs[1], pwd, myKey.toLowerCase() });
				getCurrentUser().login(strs[1], pwd);
			} else if (strs[0].equals("err")) {
				if (strs[1].equals("-1")) {
					// 请创建角色
					progress.dismiss();
					// -1 means there is no account yet, so registration opens with request code
					// 70. Its results are handled in the requestCode 70 branches of
					// onActivityResult.
					Intent intent = new Intent();
					intent.setClass(this, RegisterActivity.class);
					startActivityForResult(intent, 70);
				} else if (strs[1].equals("-7")) {
					progress.dismiss();
					Utils.getToastLong(this, R.string.htc_8).show();
				} else if (strs[1].equals("-32")) {
					handler.sendEmptyMessage(CrossBattlefield_NotRegistration);
				} else if (strs[1].equals("-33")) {
					handler.sendEmptyMessage(CrossBattlefield_Completed);
				} else if (strs[1].equals("-34")) {
					Orderbroadcast.sendCommand(LoginActivity.this,
							CrossBattlefield_NotStarted, "b_starttime", new Object[] { });
				} else if (strs[1].equals("-35")) {
					// For -35, strs[2] and strs[3] are stored as the username and password exactly
					// as received, without the hashing the other -35 branch applies.
					defaultUsername = strs[2];
					defaultPassword = strs[3];
					handler.sendEmptyMessage(CrossBattlefield_SelectPoint);
				} else {
					// Any other error code ends in the exit dialog. A first value that is neither
					// "ok" nor "err" does nothing.
					progress.dismiss();
					closeDaiglog();
					break;
				}
			}
			break;

		// Used after a platform login. msg.obj, when present, replaces the stored user id before
		// the platform info request is sent again.
		case GETNERNAME_91:
			progress.show();
			if (msg.obj != null)
				MGameApplication.Instance().setUserId(msg.obj.toString());
			Orderbroadcast.sendCommand(this, T_LOGINCOMPLETED,
					"pfinfo", new Object[] { pfInfo.getPfId(),
							MGameApplication.Instance().getCurrentUserId() });
			break;
		case GETOUT:
			Utils.exitApp(10);
			break;
		case GETBATTLETEAMS:
			ArrayList<BattleTeams> teams = (ArrayList<BattleTeams>) JsonParseUtil.parse(strs[0], BattleTeams.class);
			MGameApplication.Instance().getCurrentUser().setBattleTeams(teams);
			Orderbroadcast.sendCommand(this, DONE, "usergoodslist", new Object[] { "0" });
			break;
		// Needs msg.obj to hold the platform user id, which it stores before taking the
		// GETNERNAME_91 path.
		case LOGINPREMNAME:
			MGameApplication.Instance().setUserId(msg.obj.toString());
			handler.sendMessage(handler.obtainMessage(GETNERNAME_91));
			break;
		case GETOUTPUT:
			Orderbroadcast.sendCommand(this, GETHERO, "getoutput", new Object[] { });
			break;
		// Queued for login result "0": shows the wrong credentials toast and resets the form
		// through ERROR_COMMOR.
		case 969:
			progress.dismiss();
			Toast.makeText(this, R.string.login_WrongUsrOrPwd, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(ERROR_COMMOR);
			break;
		// Code 2400 starts the key exchange that leads to the first login attempt.
		case 2400:
			handler.sendEmptyMessage(GETKEY);
			break;
		}
	}

}
