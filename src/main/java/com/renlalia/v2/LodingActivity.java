/*
 * Runs the launch screen: onCreate picks a start-up path from the numeric pay_code property, and
 * the work then moves forward through eventHandler messages on the main thread. Message 11 swaps
 * in a ProcessView and, unless the device looks like an emulator, posts BEGIN, which starts a
 * looper thread running a MyAutoUpdate check. Message 1 runs loading() on another looper thread,
 * which builds the Server, fetches the server list, stores screen metrics and a GameResource in
 * the MGameApplication singleton, and pushes the progress to 100. Message 2 opens ServerActivity
 * and closes this screen. The worker threads and the main thread share processView, whose
 * loadingDesc and process fields the workers write directly.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.GameResource;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Screen;
import com.renlalia.client.Server;
import com.renlalia.client.ServerInfo;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.MyAutoUpdate;
import com.renlalia.widget.ProcessView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LodingActivity extends CustomizeActivity {
	 /**
	  * Assigned only inside the thread started by check(); message 10 calls retryCheck on it, so
	  * that message must not arrive before check() has run.
	  */
	 MyAutoUpdate autoUpdate;
	 
	 /**
	  * Static, set to the application context at the end of onCreate.
	  */
	 public static Context appContext;
	 int version;
	 
	 /**
	  * Created in updateUI; worker threads write its loadingDesc and process fields, and message 2
	  * clears it.
	  */
	 ProcessView processView;
	 
	 /**
	  * Message codes for the handler; the other codes (1, 2, 10, 11) are written as literals in
	  * handleMessage.
	  */
	 final private int BEGIN = 8;
	 final private int CLOSE = 9;
	 Thread checkThread = null;
	 
	 /**
	  * Both arguments are ignored, so every attempt in queryServerList, early or late, gets the
	  * same list URL from the platform info.
	  */
	 public String getServerListUrl(int payId,boolean laterAttempt)
	 {
		 return getPfInfo().getListUrl();
	 }
   
	@Override
	protected void onStart() {
		Utils.debug("loading onStart()");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 充满整個螢幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// pay_code must be present and numeric, or parseInt throws and the activity fails to
		// start.
		int payId = Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
		// pay_code 29 shows a logo first, 10 goes to initMSDK, 20 posts nothing here, and any
		// other value posts message 11 at once.
		if(payId == 29){
			setContentView(R.layout.first_show_layout);
			ImageView logoView = (ImageView) findViewById(R.id.hylog);
			Bitmap logo = null;
			try {
				// If the asset can't be opened, logo stays null and the layout's own image is left
				// in place.
				logo = BitmapFactory.decodeStream(getAssets().open("danglelogo.jpg"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(logo != null){
				logoView.setImageBitmap(logo);
			}
		
			Animation actionsLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.bar_hide_from_bottom2);
			// The 3000 ms set here replaces the duration in the animation resource; the listener
			// does nothing.
			actionsLayoutAnim.setDuration(3000);
		    actionsLayoutAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
				}
			});
		    

			ImageView img= (ImageView) findViewById(R.id.hylog);
			img.startAnimation(actionsLayoutAnim);
			// Message 11 follows 4000 ms later, one second after the 3 s logo animation ends.
			eventHandler.sendMessageDelayed(eventHandler.obtainMessage(11),4*1000);	
		}else if(payId == 10){
			initMSDK();
		}
		else if(payId != 20){
			eventHandler.sendMessage(eventHandler.obtainMessage(11));
		}
		// The messages posted above run on the main looper only after onCreate returns, so they
		// already see appContext set.
		appContext = getApplicationContext();
	}

	
	
	private void initUCSdk() {
	}
	
	private void initMSDK() {
	}
	
	

    private String formatSize(long size) {
        return Formatter.formatFileSize(this, size);
    }
    
  
    /**
     * Called from message 11: it replaces the content view with the progress view, then exits
     * (code 16) on an emulator and otherwise posts BEGIN.
     */
    void updateUI(){
		//初始進度視野
		processView = new ProcessView(this,1);
	    setContentView(processView);
        
		Utils.debug("LodingActivity","start" + MGameApplication.Instance().getApplicationInfo());
        version = Utils.getAndroidSDKVersion();
        if (isEmulator()) {
        	Utils.exitApp(16);
        } else {
			getPfInfo().getPfId();
			// The activity is registered with the platform info only when that info asks for it.
			if(getPfInfo().isSaveActive()){
				getPfInfo().setActivity(this);
			}
	        // Either result of the class-name test posts BEGIN.
	        if(getPfInfo().getClassName() != null && !getPfInfo().getClassName().equals("") ){
        		eventHandler.sendEmptyMessage(BEGIN);
			}
	        else {
	        	eventHandler.sendEmptyMessage(BEGIN);
			}
       }
    }
    
	/**
	 * Returns true when ANDROID_ID is null or empty, or when Build.PRODUCT is exactly "google_sdk"
	 * or "sdk".
	 */
	public boolean isEmulator() {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
        if((TextUtils.isEmpty(android_id)) || ("google_sdk".equals(Build.PRODUCT)) || ("sdk".equals(Build.PRODUCT))){  
            return true;  
        }  
        return false;  
	}
	
	
	@Override
	public void onBackPressed() {
		Utils.exitApp(17);
	}


	/**
	 * Created in a field initializer while the activity is built on the main thread, so it is
	 * bound to the main looper and every case below runs there.
	 */
	public Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				updateUI();
				break;
			case 1:
				// loading() runs to the end before Looper.loop() starts; it quits the looper on
				// both of its return paths, so loop() returns at once and the thread ends.
				new Thread() {
					public void run() {
						Looper.prepare();
						loading(Looper.myLooper());
						Utils.debug("loading()...");
						Looper.loop();
						
					}
				}.start();
				break;
			case 2:
				// The reference is dropped before this screen finishes and ServerActivity replaces
				// it.
				processView = null;
				//開啟首頁
				Intent intent = new Intent();
				intent.setClass(LodingActivity.this, ServerActivity.class);
				startActivity(intent);
				finish();
				break;
			case BEGIN:
				check();
				break;
			case CLOSE:
				Utils.exitApp(17);
				break;
			case 10:
				autoUpdate.retryCheck();
				break;
			}
		}
	};
	
	 int sleepSpan = 100;
	void check(){
		// Unlike loading(), this thread's loop() keeps running after check() returns, until
		// something quits its looper.
		checkThread = new Thread(){
			public void run() {

		        Looper.prepare(); 
					Utils.debug("loading2...");
					processView.loadingDesc = getResources().getString(R.string.loading_check_network);
					// Adds 10 to the shared progress; loading() later writes absolute values over
					// it.
					processView.process+=10;
					//檢查版本訊息
					autoUpdate = new MyAutoUpdate(LodingActivity.this);
	                autoUpdate.check(Looper.myLooper());
	                Looper.loop();
			};
		};
		checkThread.start();
	}
	
	
	//----------------------------loading()----------------------------//
	void loading(Looper looper){
		processView.loadingDesc = getResources().getString(R.string.loading_check_network);
		for(int i = 0;i<10;i++){
			//進度條停格
			processView.process = i;
		}
		
		processView.loadingDesc = getResources().getString(R.string.loading_check_network);
		
		
		Utils.debug("test " + MGameApplication.Instance().getClient(), processView.loadingDesc);
		//產生伺服器類別
		MGameApplication.Instance().setServer(new Server(MGameApplication.Instance().getClient()));	
		// This can block the worker for up to five HTTP attempts; without a list the loading stops here.
		if (!queryServerList()) {
			looper.quit();
			return;
		}
		
		for(int i = 10;i<31;i++){
			//進度條停格
			processView.process = i;
		}
		processView.loadingDesc = getResources().getString(R.string.loading_check_screen);
		Utils.debug("test" , processView.loadingDesc);
		//設定螢幕
		DisplayMetrics dm = new DisplayMetrics();
		// Width and height are raw pixel sizes of the default display; the casts below drop
		// nothing because the values started as ints.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float widthPixels = dm.widthPixels;
		float heightPixels = dm.heightPixels;
		//設定螢幕參數
		MGameApplication.Instance().setScreen(new Screen());
		//設定螢幕高與寬
		MGameApplication.Instance().getScreen().setScreenWidth((int) widthPixels);
		MGameApplication.Instance().getScreen().setScreenHeight((int) heightPixels);
		MGameApplication.Instance().getScreen().setDensity(dm.density);

		Utils.debug("widthPixels:" + widthPixels + " heightPixels:" + heightPixels);
		for(int i = 31;i<41;i++){
			//進度條停格
			processView.process = i;
		}
		//檢查連線伺服器
		processView.loadingDesc = getResources().getString(R.string.loading_connection_server);
		for(int i = 41;i<71;i++){
			//進度條停格
			processView.process = i;
		}
		processView.loadingDesc = getResources().getString(R.string.loading_init_resources);
		//初始化遊戲資源
	    if(getGameResource() == null){
	    	MGameApplication.Instance().setGameResource(new GameResource());
		}
		
		for(int i = 71;i<101;i++){
			//進度條停格
			processView.process = i;
		}
		looper.quit();
	}
	

 /**
  * 獲取伺服器列表
  * 
  */
private boolean queryServerList(){
        // Makes up to five attempts with no pause between them; any exception from the request,
        // list access, parsing or cast moves on to the next attempt. Attempts 1–3 pass
        // laterAttempt false, and attempts 4–5 pass true.
        int retry = 5;
        int count = 0;
        String language = Locale.getDefault().getLanguage();
        int payId = Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
        Utils.debug("payId: " + payId + "language:" + language);
        while (count < retry) {
            count++;
            try {
                Utils.debug(TAG, "queryServerList:" + count);
                String httpUrl = "";
                if (count <= 3) {
                	httpUrl = getServerListUrl(payId, false);
                } else {
                	httpUrl = getServerListUrl(payId, true);
                }
             
                
                
                List list = Utils.executeHttpGet(httpUrl, false);
                // The first element of the result is used as the response body; an empty result
                // throws here and counts as a failed attempt.
                String serverJson = (String) list.get(0);
              //Json解析
                ArrayList<ServerInfo> servers = (ArrayList<ServerInfo>) JsonParseUtil.parse(serverJson, ServerInfo.class);
                if ( servers != null) {
                	int psize = 0;
                	// Only pay_code 4 filters: servers whose language isn't all digits are
                	// removed. For example, languages "1","en","2" lose "en" at p=1; p steps back,
                	// so "2" is still checked and the result is "1","2". An empty language matches
                	// and is kept.
                	switch (payId) {
					//語言過濾
					case 4:
						psize = servers.size();
						for(int p = 0;p<psize;p++){
							ServerInfo temp = servers.get(p);
							if(!temp.getLanguage().matches("^[0-9]*$")){
								servers.remove(p);
								psize--;
								p--;
							}
						}
						break;
					}
                }
                // A null parse result is stored as it is and still counts as success.
                MGameApplication.Instance().getServer().setServerList(servers);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //无法连接到伺服器
        // This is reached only after all five attempts fail: the dialog shows on the main thread, and OK finishes the activity.
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder b = new AlertDialog.Builder(LodingActivity.this).setTitle(getResources().getString(R.string.loading_46)).setMessage(getResources().getString(R.string.loading_47));
                b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create();
                b.show();
            }
        });
        // false makes loading() quit its looper without going further.
        return false;
    }
}
