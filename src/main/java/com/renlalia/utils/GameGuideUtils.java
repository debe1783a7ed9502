/*
 * Runs a first-play tutorial as a chain of full-screen transparent PopupWindows plus smaller
 * arrow-and-label windows laid over the current game scene's top and bottom panels. One shared
 * instance holds three pieces of state: a step counter, the list popups of windows open for the
 * current step, and the field base, which getLocation refreshes before any offset arithmetic reads
 * it. The step counter is loaded from and saved to default SharedPreferences under a per-user key.
 * The steps run showDialog(0), showPop2, showPop3 with showPop4, showPop5, showPop6,
 * showPop_world1, showPop_world2, showPop_world3 and then showDialog(1). Each tap dismisses every
 * window in popups, clears the list and shows the next step.
 */
package com.renlalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.uc.R;
import com.renlalia.v2.TaskTabActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.Panel;

import java.util.ArrayList;

public class GameGuideUtils {
	/**
	 * Lazily filled by instance(); the first call fixes which user's stored step is loaded.
	 */
	static GameGuideUtils _instance = null;
	/**
	 * Label positions for showPop4: mTileWidth feeds the horizontal offset, and the second value
	 * of each of the three pairs is a vertical offset in pixels. The array length sets how many
	 * labels showPop4 shows.
	 */
	public class PlayIconBuide {		
		public int mTileHeight;
		public int mTileWidth;
		/**
		 * Only the second value of each pair is read here; showPop4 overwrites entries 1 and 2,
		 * while entry 0 keeps whatever value it already has.
		 */
		public float[][] iconloc = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	}

	/**
	 * Windows of the guide step now on screen; a tap handler dismisses every one of them and
	 * empties the list before the next step adds its own.
	 */
	private ArrayList<PopupWindow> popups = new ArrayList<PopupWindow>();
	/**
	 * In-memory progress counter; showPop3, showPop4 and showPop5 raise it without saving, so it
	 * can run ahead of the stored value.
	 */
	private int step = 0;
	private PlayIconBuide pi = new PlayIconBuide();
	/**
	 * Intrinsic {width, height} of guild_image12 in pixels; null until getLocation first runs, so
	 * each offset that uses it must follow a getLocation call.
	 */
	private int[] base; 
	public GameGuideUtils(){
		// Needs both a current game scene activity and a current user at construction; the key is
		// the user ID followed by a fixed suffix, so each user keeps separate progress, and a
		// missing value reads as 0.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance().getCurrentGameSceneActivity());
		step = settings.getInt(MGameApplication.Instance().getCurrentUser().getUserID() + "earth2037guildstep", 0);
		
	}
	/**
	 * Writes with the current user's ID at save time, which can differ from the user whose value
	 * the constructor read; commit() writes synchronously. The parameter shadows the field.
	 */
	void saveStep(int step){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance().getCurrentGameSceneActivity()); 
		Editor ed = settings.edit();
		ed.putInt(MGameApplication.Instance().getCurrentUser().getUserID() + "earth2037guildstep", step);
		ed.commit();
	}
	/**
	 * Not synchronized; it is meant to be called from the UI thread like the rest of the class.
	 */
	public static GameGuideUtils instance(){
		if(_instance == null){
			_instance = new GameGuideUtils();
		}
		return _instance;
	}
	/**
	 * Returns the in-memory count. For example, one full pass from 0 leaves 5 here but only 2
	 * saved, because only showDialog and showPop2 call saveStep.
	 */
	public int getStep() {
		return step;
	}
	/**
	 * Returns {screen x, screen y, measured width, measured height}. Besides that, it refreshes
	 * the shared field base.
	 */
	int[] getLocation(View v) {
		int[] loc = new int[4];
		int[] location = new int[2];

		// For a view not yet attached, such as a freshly inflated popup layout, the screen
		// position is not meaningful; callers of those views read only the measured size.
		v.getLocationOnScreen(location);

		loc[0] = location[0];
		loc[1] = location[1];

		// UNSPECIFIED lets the view take the size it wants, so the measured size can differ from
		// the size it got in the real layout.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);

		loc[2] = v.getMeasuredWidth();
		loc[3] = v.getMeasuredHeight();
		// Side effect that later offset calculations depend on.
		base = computeWH();
		return loc;

	}
	/**
	 * Decodes the bitmap again on every call, and therefore on every getLocation call.
	 */
	public int[] computeWH(){
		int[] wh = {0,0};
		Bitmap mBitmap = BitmapFactory.decodeResource(MGameApplication.Instance().getCurrentGameSceneActivity().getResources(), R.drawable.guild_image12);
		BitmapDrawable bDrawable = new BitmapDrawable(MGameApplication.Instance().getCurrentGameSceneActivity().getResources(),mBitmap);	
		// Because the BitmapDrawable is built with Resources, its intrinsic size is in screen
		// pixels for the current density.
		wh[0] = bDrawable.getIntrinsicWidth();
		wh[1] = bDrawable.getIntrinsicHeight();
		return wh;
	}


	/**
	 * Converts dip to pixels and adds 0.5 so that an int cast rounds to nearest. For example, 5
	 * dip at density 1.5 gives 7.5 + 0.5 = 8.0, which casts to 8.
	 */
	public float getPx(int dip){
		DisplayMetrics dm = new DisplayMetrics();
		MGameApplication.Instance().getCurrentGameSceneActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dip * dm.density + 0.5f;
	}
	/**
	 * Inverse of getPx without rounding: 300 px at density 1.5 gives 200.0 dip.
	 */
	public float getScaledWidth(int actWidth){
		DisplayMetrics dm = new DisplayMetrics();
		MGameApplication.Instance().getCurrentGameSceneActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return actWidth/dm.density;
	}
	/**
	 * Index 0 is the opening dialog that starts the guide and index 1 is the closing one reached
	 * from showPop_world3. For any other index, OK does nothing and only cancel closes the dialog.
	 */
	public void showDialog(final int index) {
		final Context context = MGameApplication.Instance().getCurrentGameSceneActivity() ;
		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
				R.layout.newplaydialog2, null);
		String[] newplays = context.getResources().getStringArray(
				 R.array.newplay);
		// This window is never added to popups, so only its own buttons dismiss it.
		final PopupWindow mpStrat = new PopupWindow(qaBarRoot,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mpStrat.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		mpStrat.showAtLocation(MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel, Gravity.CENTER, 0, 0);

		Button guild_ok = (Button) qaBarRoot.findViewById(R.id.guild_ok);
		Button guild_cancel = (Button) qaBarRoot
				.findViewById(R.id.guild_cancel);
		guild_cancel.setText(context.getString(R.string.str_68));
		// The closing dialog offers no cancel, so OK is the only way out.
		if (index == 1) {
			guild_cancel.setVisibility(View.GONE);
		}

		Utils.debug("msg.what. step:" + index + " index:" + index);
		Utils.debug("----------PlayGuideConfig-------------", index + "");
		((TextView) qaBarRoot.findViewById(R.id.text))
				.setText(newplays[0]);
		int trideID = MGameApplication.Instance().getCurrentUser().getTrideID();
		// Picks the picture by trideID 1 or 2; for any other value the image from the layout
		// stays.
		if (trideID == 1) {
			((ImageView) qaBarRoot.findViewById(R.id.img))
					.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.guild_image17));
		} else if (trideID == 2) {
			((ImageView) qaBarRoot.findViewById(R.id.img))
					.setImageDrawable(context.getResources()
							.getDrawable(R.drawable.guild_image18));
		}

		guild_ok.setText(context.getString(R.string.t_131));
		guild_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Counts and saves the dialog step, and closes the scene's panels so that showPop2
				// measures the bottom panel in its closed state.
				if (index == 0) {
					step++;
					saveStep(step);
					MGameApplication.Instance().getCurrentGameSceneActivity().closeAllPanel();
					showPop2(MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel);
					mpStrat.dismiss();
				} else if (index == 1) {
					// Opens TaskTabActivity with the extra pointID set to 22.
					Intent intent = new Intent();
					intent.putExtra("pointID", 22);
					intent.setClass(MGameApplication.Instance().getCurrentGameSceneActivity(),
							TaskTabActivity.class);
					PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
					MGameApplication.Instance().getCurrentGameSceneActivity().startActivity(intent);
					mpStrat.dismiss();

				}
			}
		});

		guild_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mpStrat.dismiss();
			}
		});

	}
	/**
	 * Shows the bottom-panel step: a full-screen overlay plus three labelled arrows. Any tap on
	 * them leads to showPop3.
	 */
	public void showPop2(View v){
		// This is the last step that is saved; later steps only raise the in-memory count.
		step++;
		saveStep(step);
			MyClick click = new MyClick(){

				@Override
				public void run() {
					showPop3(MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel);
				}
				
			};
			final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
			final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
			Context context = MGameApplication.Instance().getCurrentGameSceneActivity();
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String[] newplay_screen_1 = context.getResources().getStringArray(
					 R.array.newplay_screen_1);			
			 
			LinearLayout qaBarRoot0 = (LinearLayout) inflater.inflate(
					R.layout.pop2, null);
			final  PopupWindow mpStrat = new PopupWindow(qaBarRoot0, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mpStrat.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			mpStrat.showAtLocation(mTopPanel, Gravity.CENTER, 0, 0);
			LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
					R.layout.pop4_dw_right, null);
			final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ImageView iv_btn = (ImageView) mBottomPanel.findViewById(R.id.panelHandleIcon);
            // Must come before the first use of base below, since getLocation is what sets it.
            int[] iv_btn_loc = getLocation(iv_btn);
            ((TextView)qaBarRoot.findViewById(R.id.testshow)).setText(newplay_screen_1[0]);
            // With BOTTOM|LEFT the offsets count from the screen's bottom-left corner. For an
            // 80x60 icon, a 40x30 base and density 1.5: x = 40 - 20 - 8 = 12 and y = 30 - 15 = 15.
            mPopShowArrow.showAtLocation(v, Gravity.BOTTOM |Gravity.LEFT, iv_btn_loc[2]/2 -base[0]/2 -(int)getPx(5), iv_btn_loc[3]/2 -base[1]/2);
            LinearLayout qaBarRoot1 = (LinearLayout) inflater.inflate(
					R.layout.pop4_dw_left, null);
            final  PopupWindow mPopShowArrow2 = new PopupWindow(qaBarRoot1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			Button iv_btn1 = (Button) mBottomPanel.findViewById(R.id.bottompanel_place);
            ((TextView)qaBarRoot1.findViewById(R.id.testshow)).setText(newplay_screen_1[1]);
            // Uses the button's declared layout width and height rather than measured ones, so the
            // result depends on the sizes set in the bottom panel's layout.
            mPopShowArrow2.showAtLocation(v, Gravity.BOTTOM |Gravity.RIGHT, iv_btn1.getLayoutParams().width/2 -base[0]/2 , iv_btn1.getLayoutParams().height/2 -base[1]/2 +(int)getPx(5));
            LinearLayout qaBarRoot2 = (LinearLayout) inflater.inflate(
					R.layout.pop4_up_right, null);
            ((TextView)qaBarRoot2.findViewById(R.id.testshow)).setText(newplay_screen_1[2]);
			final  PopupWindow mPopShowArrow3 = new PopupWindow(qaBarRoot2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Pinned to the top-left, shifted right by half the guide image width.
			mPopShowArrow3.showAtLocation(v, Gravity.TOP |Gravity.LEFT,  base[0]/2, 0);
			qaBarRoot0.setOnClickListener(click);
			qaBarRoot.setOnClickListener(click);
			qaBarRoot1.setOnClickListener(click);
			qaBarRoot2.setOnClickListener(click);
			// Earlier entries are dropped without being dismissed, and the list then holds just
			// this step's four windows.
			popups.clear();
			popups.add(mPopShowArrow);
			popups.add(mPopShowArrow2);
			popups.add(mPopShowArrow3);
			popups.add(mpStrat);

	}

	/**
	 * Shows the main-screen step: a centred overlay, three arrows to bottom-panel buttons and,
	 * through showPop4, three stacked labels. Any tap opens the top panel and shows showPop5.
	 */
	public void showPop3(View v){
		step++;
		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
		MyClick click = new MyClick(){

			@Override
			public void run() {
					MGameApplication.Instance().getCurrentGameSceneActivity().openTopPanel();
					showPop5(mTopPanel);
				
			}
			
		};
		Context context = MGameApplication.Instance().getCurrentGameSceneActivity() ;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String[] newplay_screen_2 = context.getResources().getStringArray(
				 R.array.newplay_screen_2);			
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
				R.layout.pop3, null);
		// Shown first so the arrows appear above it; its text block is moved down only after
		// showPop4 has computed the label positions.
		final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		((TextView)qaBarRoot.findViewById(R.id.pop3_text)).setText(newplay_screen_2[0]);
		mPopShowArrow.showAtLocation(v, Gravity.CENTER, 0, 0);
		//main right bottom button
		LinearLayout qaBarRoot2 = (LinearLayout) inflater.inflate(
				R.layout.pop4_dw_left, null);
		final  PopupWindow mPopShowArrow2 = new PopupWindow(qaBarRoot2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button iv_btn = (Button) mBottomPanel.findViewById(R.id.bottompanel_rep);
        int[] iv_btn_loc = getLocation(iv_btn);
        ((TextView)qaBarRoot2.findViewById(R.id.testshow)).setText(newplay_screen_2[1]);
        int screenWidth = 	MGameApplication.Instance().getScreen().getScreenWidth();
        // With RIGHT gravity, x is the gap from the screen's right edge. The button's right edge
        // lies at loc[0] + width, so for a screen 800 wide, a button at 600 with width 100 and
        // density 1.5, x = 800 - 600 - 100 + 8 = 108.
        mPopShowArrow2.showAtLocation(v, Gravity.BOTTOM |Gravity.RIGHT, screenWidth - iv_btn_loc[0] - iv_btn.getLayoutParams().width +(int)getPx(5) , iv_btn.getLayoutParams().height/2 -base[1]/2);
        LinearLayout qaBarRoot3 = (LinearLayout) inflater.inflate(
				R.layout.pop4_dw_left, null);
		final  PopupWindow mPopShowArrow3 = new PopupWindow(qaBarRoot3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button iv_btn2 = (Button) mBottomPanel.findViewById(R.id.bottompanel_libao);
        int[] iv_btn_loc2 = getLocation(iv_btn2);
        ImageView iv_dw_left = (ImageView)qaBarRoot3.findViewById(R.id.dw_left_img);
        int[] iv_dw_left_loc2 = getLocation(iv_dw_left);
        // The cast needs the arrow image's parent in pop4_dw_left to be a LinearLayout.
        LinearLayout.LayoutParams lp2 = (LayoutParams) iv_dw_left.getLayoutParams();
        // Stretches this arrow 30 dip beyond its measured height; the next arrow gets 60 dip, so
        // the two labels stand at different heights.
        lp2.height = iv_dw_left_loc2[3] + (int)getPx(30);
        iv_dw_left.setLayoutParams(lp2);
        ((TextView)qaBarRoot3.findViewById(R.id.testshow)).setText(newplay_screen_2[2]);
        mPopShowArrow3.showAtLocation(v, Gravity.BOTTOM |Gravity.RIGHT, screenWidth - iv_btn_loc2[0] - iv_btn2.getLayoutParams().width + (int)getPx(5), iv_btn2.getLayoutParams().height/2 -base[1]/2);
        LinearLayout qaBarRoot4 = (LinearLayout) inflater.inflate(
				R.layout.pop4_dw_left, null);
		final  PopupWindow mPopShowArrow4 = new PopupWindow(qaBarRoot4, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button iv_btn4 = (Button) mBottomPanel.findViewById(R.id.bottompanel_kt);
        int[] iv_btn_loc4 = getLocation(iv_btn4);
        ((TextView)qaBarRoot4.findViewById(R.id.testshow)).setText(newplay_screen_2[3]);
		ImageView iv_dw_left1 = (ImageView)qaBarRoot4.findViewById(R.id.dw_left_img);
        int[] iv_dw_left_loc3 = getLocation(iv_dw_left1);
        LinearLayout.LayoutParams lp1 = (LayoutParams) iv_dw_left1.getLayoutParams();
        lp1.height = iv_dw_left_loc3[3] + (int)getPx(60);
        iv_dw_left1.setLayoutParams(lp1);
        mPopShowArrow4.showAtLocation(v, Gravity.BOTTOM |Gravity.RIGHT, screenWidth - iv_btn_loc4[0] - iv_btn4.getLayoutParams().width +(int)getPx(5), iv_btn4.getLayoutParams().height/2 -base[1]/2);
        // Adds three more windows to popups before this method adds its own four, so one tap on any of
        // them closes all seven.
        showPop4(v, newplay_screen_2, 4, click);
		// The labels' places that showPop4 set: the text starts 90 dip below the last label's top.
		// For example, a top of 200 at density 1.5 gives 200 + 135 (135.5 truncated) = 335 px.
    
        LinearLayout pop3_lin = (LinearLayout) qaBarRoot.findViewById(R.id.pop3_lin);
        // Same cast rule: pop3_lin's parent in pop3 must be a LinearLayout.
        LinearLayout.LayoutParams lp_1 = (LayoutParams) pop3_lin.getLayoutParams();
        lp_1.setMargins(0, (int)pi.iconloc[2][1]+ (int)getPx(90), 0, 0); 
        pop3_lin.setLayoutParams(lp_1);
		qaBarRoot.setOnClickListener(click);
		qaBarRoot2.setOnClickListener(click);
		qaBarRoot3.setOnClickListener(click);
		qaBarRoot4.setOnClickListener(click);
		popups.add(mPopShowArrow2);
		popups.add(mPopShowArrow3);
		popups.add(mPopShowArrow4);
		popups.add(mPopShowArrow);
	}
    /**
     * Adds one pop4_heng label per iconloc entry, anchored TOP|RIGHT on v. The labels take
     * newplay_screen_2[index], [index + 1] and so on, so with index 4 the array needs at least
     * seven entries.
     */
    public void showPop4(View v,String[] newplay_screen_2, int index, MyClick click){
		 // Adds one more to the in-memory count; nothing here saves it.
		 step += 1;
		 Context context = MGameApplication.Instance().getCurrentGameSceneActivity();
    	 LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	 for( int i = 0 ; i  < pi.iconloc.length ;i++ ){
			 LinearLayout qaBarRoot5 = (LinearLayout) inflater.inflate(
						R.layout.pop4_heng, null);
	        final  PopupWindow mPopShowArrow5 = new PopupWindow(qaBarRoot5, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        // The offsets come from the field pi. The first label is at the top and each next one
	        // is placed below the one before, by its measured height, so they stand one under another.
	        mPopShowArrow5.showAtLocation(v,Gravity.TOP | Gravity.RIGHT,  pi.mTileWidth/2, (int)pi.iconloc[i][1]);
	        ((TextView)qaBarRoot5.findViewById(R.id.testshow)).setText(newplay_screen_2[index + i]);
	        // Writes the next label's vertical offset back into the shared pi, so the values stay
	        // for later calls. For example, a first label at y 0 and 40 px high puts the second at
	        // 40 and, if the second is also 40 high, the third at 80.
	        if (i + 1 < pi.iconloc.length) pi.iconloc[i + 1][1] = pi.iconloc[i][1] + getLocation(qaBarRoot5)[3];
	        popups.add(mPopShowArrow5);
			
			// The caller's MyClick, so a tap on any label also closes the caller's windows and
			// moves to its next step.
			qaBarRoot5.setOnClickListener(click);
		}
		
    }

	/**
	 * Shows the top-panel step: a centred overlay and five upward arrows to top-panel items, each
	 * arrow's length based on the top panel's measured height. Any tap shows showPop6.
	 */
	public void showPop5(View v){
		step++; 
		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
		Context context = MGameApplication.Instance().getCurrentGameSceneActivity() ;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyClick click = new MyClick(){

			@Override
			public void run() {				
				showPop6(mTopPanel);
				
			}
			
		};
		String[] newplay_screen_3 = context.getResources().getStringArray(
				 R.array.newplay_screen_3);			
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
				R.layout.pop5, null);
		final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		
		LinearLayout pop5_lin = (LinearLayout) qaBarRoot.findViewById(R.id.pop5_lin);
		// Hides the overlay's text block for this step; showPop6 inflates pop5 again without
		// hiding it.
		pop5_lin.setVisibility(View.GONE);
		TextView tv_2 = (TextView) mTopPanel.findViewById(R.id.topbar_warehouse_capacity);
		// Also refreshes base before the offsets below use it.
		int[] tv_2_loc = getLocation(tv_2);
		mPopShowArrow.showAtLocation(v, Gravity.CENTER, 0, 0);
		LinearLayout qaBarRoot2 = (LinearLayout) inflater.inflate(
				R.layout.pop4_up_right, null);
		final  PopupWindow mPopShowArrow2 = new PopupWindow(qaBarRoot2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		TextView iv_btn = (TextView) mTopPanel.findViewById(R.id.topbar_city_name);
        int[] iv_btn_loc = getLocation(iv_btn);
        ((TextView)qaBarRoot2.findViewById(R.id.testshow)).setText(newplay_screen_3[0]);
        ImageView iv_up1 = (ImageView)qaBarRoot2.findViewById(R.id.pop4_up_img);
        Panel p = (Panel) mTopPanel.findViewById(R.id.top_panel);
        // The measured height of the whole top panel is the base length for every arrow in this
        // step; the extra dip values below (30, 30, 38, 58) give the arrows different reaches.
        int[] iv_up_loc1 = getLocation(p);
        LinearLayout.LayoutParams lp_a = (LayoutParams) iv_up1.getLayoutParams();
        lp_a.height = iv_up_loc1[3];
        iv_up1.setLayoutParams(lp_a);
        int screenWidth = 	MGameApplication.Instance().getScreen().getScreenWidth(); 
        // Centres the arrow's guide image under the city name: half of the name's measured width
        // minus half of the image width, and the same for height using the declared height.
        mPopShowArrow2.showAtLocation(v, Gravity.TOP |Gravity.LEFT, iv_btn_loc[2]/2-base[0]/2 , iv_btn.getLayoutParams().height/2 -base[1]/2);        
        LinearLayout qaBarRoot3 = (LinearLayout) inflater.inflate(
				R.layout.pop4_up_right, null);
		final  PopupWindow mPopShowArrow3 = new PopupWindow(qaBarRoot3, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		ImageView outlabel_img = (ImageView) mTopPanel.findViewById(R.id.outlabel_img);
        int[] outlabel_img_loc = getLocation(outlabel_img);
        ImageView iv_up2 = (ImageView)qaBarRoot3.findViewById(R.id.pop4_up_img);
        LinearLayout.LayoutParams lp2 = (LayoutParams) iv_up2.getLayoutParams();
        lp2.height = iv_up_loc1[3] + (int)getPx(30);
        iv_up2.setLayoutParams(lp2);
        ((TextView)qaBarRoot3.findViewById(R.id.testshow)).setText(newplay_screen_3[1]);
      	 // Placed at the screen position of outlabel_img, so that view must already be laid out on
      	 // screen.
      	 mPopShowArrow3.showAtLocation(v, Gravity.TOP |Gravity.LEFT, outlabel_img_loc[0], outlabel_img_loc[1]);
        //箭头：人口
        LinearLayout qaBarRoot4 = (LinearLayout) inflater.inflate(
				R.layout.pop4_up_left, null);
		final  PopupWindow mPopShowArrow4 = new PopupWindow(qaBarRoot4, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		TextView tv_pop = (TextView) mTopPanel.findViewById(R.id.topbar_city_population);
		int[] tv_pop_loc = getLocation(tv_pop);
		ImageView iv_up4 = (ImageView)qaBarRoot4.findViewById(R.id.pop4_up_img);
        LinearLayout.LayoutParams lp_c = (LayoutParams) iv_up4.getLayoutParams();
        lp_c.height = iv_up_loc1[3] + (int)getPx(30);
        iv_up4.setLayoutParams(lp_c);
        ((TextView)qaBarRoot4.findViewById(R.id.testshow)).setText(newplay_screen_3[2]);
		// With RIGHT gravity, screenWidth minus the text's left x lines the window's right edge up
		// with the population text's left edge.
		mPopShowArrow4.showAtLocation(v, Gravity.TOP |Gravity.RIGHT, screenWidth- tv_pop_loc[0], 0);
		LinearLayout qaBarRoot5 = (LinearLayout) inflater.inflate(
				R.layout.pop4_up_left, null);
		final  PopupWindow mPopShowArrow5 = new PopupWindow(qaBarRoot5, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		ImageView iv_up5 = (ImageView)qaBarRoot5.findViewById(R.id.pop4_up_img);
        LinearLayout.LayoutParams lp3 = (LayoutParams) iv_up5.getLayoutParams();
        lp3.height = iv_up_loc1[3] + (int)getPx(38);
        iv_up5.setLayoutParams(lp3);
        ((TextView)qaBarRoot5.findViewById(R.id.testshow)).setText(newplay_screen_3[3]);
        // The 5 subtracted from y is raw pixels, not dip.
        mPopShowArrow5.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, outlabel_img_loc[0] + base[0] - (int)getPx(10),tv_2_loc[1]-5);

        LinearLayout qaBarRoot6 = (LinearLayout) inflater.inflate(
				R.layout.pop4_up_left, null);
		final  PopupWindow mPopShowArrow6 = new PopupWindow(qaBarRoot6, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		ImageView iv_up6 = (ImageView)qaBarRoot6.findViewById(R.id.pop4_up_img);
        LinearLayout.LayoutParams lp_b = (LayoutParams) iv_up6.getLayoutParams();
        lp_b.height = iv_up_loc1[3] + (int)getPx(58);
        iv_up6.setLayoutParams(lp_b);
        ((TextView)qaBarRoot6.findViewById(R.id.testshow)).setText(newplay_screen_3[4]);
        // Right-aligned at the screen edge, half a guide image below the warehouse text's top.
        mPopShowArrow6.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0 , tv_2_loc[1] + base[1]/2);
        qaBarRoot.setOnClickListener(click);
		qaBarRoot2.setOnClickListener(click);
		qaBarRoot3.setOnClickListener(click);
		qaBarRoot4.setOnClickListener(click);
		qaBarRoot4.setOnClickListener(click);
		qaBarRoot5.setOnClickListener(click);
		qaBarRoot6.setOnClickListener(click);
		popups.add(mPopShowArrow2);
		popups.add(mPopShowArrow3);
		popups.add(mPopShowArrow4);
		popups.add(mPopShowArrow5);
		popups.add(mPopShowArrow6);
		popups.add(mPopShowArrow);
	}
	/**
	 * Opens the top panel and shows a second pop5 overlay. A tap closes all panels and moves to
	 * the world steps; the step count is not changed here.
	 */
	public void showPop6(View v){
		

		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
        Context context = MGameApplication.Instance().getCurrentGameSceneActivity() ;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyClick click = new MyClick(){

			@Override
			public void run() {
				// Runs after MyClick.onClick has already dismissed and cleared popups, so the
				// dismiss loop that follows finds the list empty.
				MGameApplication.Instance().getCurrentGameSceneActivity().closeAllPanel();
				for(int i = 0; i < popups.size(); i++){
					popups.get(i).dismiss();
				}
				popups.clear();
				showPop_world1(mTopPanel);	
			}
			
		};
		// Opened before the overlay is shown so the overlay lies above the open panel.
		MGameApplication.Instance().getCurrentGameSceneActivity().openTopPanel();
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
				R.layout.pop5, null);
		final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		mPopShowArrow.showAtLocation(v, Gravity.CENTER, 0, 0);
		qaBarRoot.setOnClickListener(click);
		popups.add(mPopShowArrow);
	}
	/**
	 * The world steps use plain listeners instead of MyClick, so each one clears popups itself before
	 * showing the next step.
	 */
	public void showPop_world1(View v){
		// The world steps chain world1, world2, world3 and then back to showDialog(1); none of
		// them changes the step count.
		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
		
		LayoutInflater inflater = (LayoutInflater)MGameApplication.Instance().getCurrentGameSceneActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
				R.layout.pop6, null);
		
		final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		qaBarRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				for(int i = 0; i < popups.size(); i++){
					popups.get(i).dismiss();
				}
				popups.clear();
				showPop_world2(mTopPanel);
				
			}
		});

		mPopShowArrow.showAtLocation(v,  Gravity.CENTER, 0, 0);
		popups.add(mPopShowArrow);
	}
	public void showPop_world2(View v){
		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
		
		LayoutInflater inflater = (LayoutInflater)MGameApplication.Instance().getCurrentGameSceneActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View qaBarRoot = inflater.inflate(
				R.layout.pop7, null);
		
		final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		// Only pop7_box reacts; taps elsewhere on this overlay do nothing, so the guide waits for
		// that box.
		qaBarRoot.findViewById(R.id.pop7_box).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				for(int i = 0; i < popups.size(); i++){
					popups.get(i).dismiss();
				}
				popups.clear();
				showPop_world3(mTopPanel);
				
			}
		});
		mPopShowArrow.showAtLocation(v,  Gravity.CENTER, 0, 0);
		popups.add(mPopShowArrow);
	}
	public void showPop_world3(View v){
		final Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		final Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;
		
		LayoutInflater inflater = (LayoutInflater)MGameApplication.Instance().getCurrentGameSceneActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View qaBarRoot = inflater.inflate(
				R.layout.pop8, null);
		
		final  PopupWindow mPopShowArrow = new PopupWindow(qaBarRoot, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mPopShowArrow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		qaBarRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				for(int i = 0; i < popups.size(); i++){
					popups.get(i).dismiss();
				}
				popups.clear();
				// Ends the guide with the closing dialog, whose OK opens the task screen.
				showDialog(1);
			}
		});
		mPopShowArrow.showAtLocation(v,  Gravity.CENTER, 0, 0);
		popups.add(mPopShowArrow);
	}
	/**
	 * Every popup of one guide step shares a single MyClick, so a tap on any overlay closes the
	 * whole step. Dismissing and clearing popups before run() lets the next step fill an empty list.
	 */
	abstract class MyClick implements View.OnClickListener {
		/**
		 * Dismisses by index over the live list; run() is called only after the list is empty, so
		 * windows that run() adds are not closed by this same tap.
		 */
		public void onClick(View v) {
			for(int i = 0; i < popups.size(); i++){
				popups.get(i).dismiss();
			}
			popups.clear();
			run();
		}
		public abstract void  run();
	}
	
	/**
	 * Shows an animated arrow beside v and adds it to popups, so it closes with whatever guide
	 * step is open. A tap outside the arrow also closes it.
	 */
	public void showArrow(View v, int type) {
		Panel mBottomPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mBottomPanel;
		Panel mTopPanel = MGameApplication.Instance().getCurrentGameSceneActivity().mTopPanel;

		Context context = MGameApplication.Instance().getCurrentGameSceneActivity();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout qaBarRoot = (LinearLayout) inflater.inflate(
				R.layout.pop, null);
		// 箭头
		ImageView iv = (ImageView) qaBarRoot.findViewById(R.id.imageView1);
		// 箭头宽高
		int[] piv = getLocation(iv);
		int pivW = piv[2];
		int pivH = piv[3];
		// 加载动画资源文件
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.new_play_m_translate);
		// 使用ImageView显示动画
		iv.startAnimation(animation);

		PopupWindow mPopupWindowSmall = new PopupWindow(qaBarRoot,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowSmall.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		// A touch outside closes the arrow.
		mPopupWindowSmall.setOutsideTouchable(true);
		int[] location = getLocation(v);
		// 获取屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Offsets are relative to v's bottom-left corner. Take v as 100x40 and the arrow as 30x20:
		// x = 100 + 30 + 15 + 50 = 195 and y = -40 - 20 = -60, which lifts the arrow from below v
		// to 20 px above v's top.
		mPopupWindowSmall.showAsDropDown(v,
				location[2] + pivW + pivW / 2 + location[2] / 2, -location[3]
						- pivH);
		// The tap that ends the guide step it is in closes the arrow too.
		popups.add(mPopupWindowSmall);
	}
}
