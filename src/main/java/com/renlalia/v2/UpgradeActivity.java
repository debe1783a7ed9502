/*
 * Runs the screen for one building slot of the current city. It finds the building at the intent's
 * pointID, shows the costs and times to upgrade, demolish and repair it, and lets the player queue
 * or cancel one of those actions. onCreate posts INITBUILDING to handler, and dispactch handles
 * that code by calling initBuild. The same switch in dispactch receives each server reply under
 * the request code it was sent with. Queuing builds a BuildQueue, caches it under
 * "_build_queue_up" or "_build_queue_dw", redraws the slot in the game scene and sends
 * "addbuildqueue", after which addBuildQ moves the cached entry into the user's queue. The click
 * handlers read build, info, upCost, dwCost and upLevel, which initBuild sets first.
 */
package com.renlalia.v2;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AdvancedCountTimer;
import com.renlalia.client.Armies;
import com.renlalia.client.Build;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Resource;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpgradeActivity extends CustomizeActivity {

    static  boolean    isClick       = false;
    /**
     * Slot index from the intent extra "pointID". It is static, so it holds the latest instance's
     * value, and cancelBuildQueue also reads it through the class name. initBuild may move it to
     * the slot where the tribe's wall stands.
     */
    public static int pointID    = 0;
    /**
     * Highest level the building may reach on this tile. initBuild takes it from BuildInfo, but
     * buildings with ID 4 or less use the sub maximum on any tile other than the capital.
     */
    private int          maxLevel;

    private Build        build;
    private Button       btn_up;                                      // 升级
    private Button       btn_down;                                    // 拆卸
    private Button       btn_cancel;                                  // 取消升级

    private Button       btn_down_cancel;                             // 取消拆卸
    private Button       btn_fix;                                     // 维修
    private Button       btn_fix_cancel;                              // 取消维修

    private LinearLayout up_content;                                  //  升级列表内容
    private LinearLayout down_content;                                //  拆卸列表内容

    private LinearLayout fix_content;                                 //  维修列表内容

    /**
     * Cost row for upLevel, taken from the Buildings table in initBuild or from the GETCOST reply.
     * Repair also uses this row for its queue level, build ID and time.
     */
    private BuildCost    upCost;
    /**
     * Row whose resources and time are halved for demolishing. While it is null the demolish click
     * does nothing beyond the checkCanBuilding toast.
     */
    private BuildCost    dwCost       = null;
    /**
     * Countdown for the running queue action. buildUP, buildDown and the repair view reuse a timer
     * already registered in AdvancedCountTimer.runningTimers before making a new one, and
     * cancelBuildQueue cancels it.
     */
    private AdvancedCountTimer actionTimer;

    /**
     * The codes below tag requests sent through Orderbroadcast and messages posted to handler, and
     * dispactch switches on them. A reply is matched by value alone, so two codes must never share
     * a number.
     */
    private final int    SERVERBUILDUPLEVEL         = 3;

    private final int    ADDBUILDQUEUECOMPLETED_UP  = 4;

    private final int    ADDBUILDQUEUE_ERROR        = 5;

    private final int    CANCELBUILDQUEUE           = 6;

    private final int    INITBUILDING               = 1;

    private final int    ADDBUILDQUEUECOMPLETED_DW  = 12;

    private final int    GETCOST                    = 13;

    private final int    UPBUILD                    = 14;
    private final int    RESTGOODS                  = 15;             // 使用图纸

    /**
     * Static definition of the building (name, summary, level caps, prerequisites), looked up by
     * build ID in initBuild. While it is null the screen is left unbound.
     */
    private BuildInfo    info                       = null;

    private User         user                       = null;

    /**
     * Copy of the building's status taken in initBuild. 1 shows the upgrade button, and 2 or 3
     * restores the timer for whichever action is queued.
     */
    private int          status                     = 0;

    /**
     * Target level of an upgrade. It is the current level plus one, except for a building with ID
     * above 4 that is already at maxLevel, where it equals the current level.
     */
    private int          upLevel;
    /**
     * City hero, if there is one. Its getResBounsVal percentage shortens queued times in
     * getHeroPlusTime and is printed in red beside each shown time.
     */
    private Hero hero = null;
    /**
     * Row ID of the owned item chosen in the upgrade click. The RESTGOODS reply removes one of it
     * before it queues the upgrade.
     */
    private int goodsId;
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

        setContentView(R.layout.upgrade_layout);

        pointID = getIntent().getIntExtra("pointID", -1);
        if (pointID == -1) {
            finish();
            return;
        }
        if(getCurrentUser().getCityHero() != null){
            hero = getCurrentUser().getCityHero();
        }
        handler.sendEmptyMessage(INITBUILDING);
    }
   /**
    * Building ID of the current tribe's wall, chosen at the start of initBuild. The upgrade
    * click's food rule and bindDesc's icon choice compare against it.
    */
   private int wallBuildID;
    /**
     * Finds the building at pointID, or creates a level 0 placeholder, then computes maxLevel,
     * upLevel and both cost rows. It binds every view and click listener and resumes any queued
     * action's timer. It returns before binding when slot 19 to 39 is empty or the build ID has no
     * BuildInfo. The demolish timer runs it again through INITBUILDING to rebind after a finished
     * demolish.
     */
    private void initBuild() {
        MConsCalculate.checkBuilds();
        user = getCurrentUser();

        // wallBuildID is the tribe's wall building ID: tribe 1 gives 37, tribe 2 gives 38, and every
        // other tribe gives 39.
        if (user.getTrideID() == 1) {
            wallBuildID = 37;
        } else if (user.getTrideID() == 2) {
            wallBuildID = 38;
        } else {
            wallBuildID = 39;
        }
        for (Build b : user.getCityBuilds()) {
            // A pointID of 40 or more is moved to wherever the tribe's wall already stands.
            // If none exists, pointID stays at 40 or more and setDefaultBuild creates one.
            if (pointID >= 40) {
                if (b.getBuildID() == wallBuildID) {
                    pointID = b.getPointID();
                    break;
                }
            }
        }
        // Looked up after any wall remap. It is null for an empty slot.
        build = user.getBuild(pointID);
        Utils.debug("upgrade", "currentCity:" + user.getCurrentCity() + " pointID:" + pointID);

        // Empty building slots 19 to 39 get no placeholder and leave the screen unbound. Only
        // resource slots (18 or less) and wall slots (40 or more) reach setDefaultBuild.
        if (build == null) {
            if (pointID > 18 && pointID < 40) {
                return;
            }
            setDefaultBuild();
        }
        info = Buildings.getBuild(build.getBuildID());
        if (info == null) {
            Utils.debug(this, "info is null");
            return;
        }

        // 获取本级最高等级
        maxLevel = info.getMaxLevel();
        // Example: a building with ID 3 on a tile that is not the capital is capped at
        // getSubMaxLevel. The same building on the capital tile keeps getMaxLevel.
        if (build.getBuildID() <= 4 && user.getCaptialID() != build.getTileID()) {
            maxLevel = info.getSubMaxLevel();
        }
        upLevel = build.getLevel();
        status = build.getStatus();

        bindDesc();

        up_content = (LinearLayout) findViewById(R.id.upgrade_up_content);
        down_content = (LinearLayout) findViewById(R.id.upgrade_down_content);

        fix_content = (LinearLayout) findViewById(R.id.upgrade_fix_content);
        Utils.debug("fix_max_level:" + build.getHisMaxLvl());

        // The repair section shows only when every one of these holds: the building is on a
        // resource slot (18 or less), its level is from 1 up to below maxLevel, its status is not
        // 2, and getHisMaxLvl is above its level. Example: level 3 with history max 5 shows it,
        // and level 5 with history max 5 hides it.
        if (build.getLevel() < 1 || build.getLevel() == maxLevel || build.getPointID() > 18 || build.getStatus() == 2
                || build.getHisMaxLvl() <= build.getLevel()) {

            fix_content.setVisibility(View.GONE);
            findViewById(R.id.upgrade_fix_line).setVisibility(View.GONE);
        }

        // Buildings with ID 4 or less may aim one level past maxLevel, and the item check in the
        // upgrade click guards that step. Example: with maxLevel 10 and level 10, ID 3 gets
        // upLevel 11 while ID 20 stays at 10.
        if (upLevel < maxLevel || (upLevel == maxLevel && build
                .getBuildID() <= 4)) {
            upLevel = build.getLevel() + 1;
        }

        btn_up = (Button) findViewById(R.id.upgrade_button_up);

        // Upgrade stays disabled until bindUI runs with cost data, and demolish until a cost row
        // is known.
        btn_up.setEnabled(false);
        btn_down = (Button) findViewById(R.id.upgrade_down);
        btn_down.setEnabled(false);

        btn_fix = (Button) findViewById(R.id.upgrade_button_fix);
        btn_fix_cancel = (Button) findViewById(R.id.upgrade_button_fix_cancel);

        // A null row means the level's cost is not in the local table and must be fetched below.
        upCost = Buildings.getBuildCost(build.getBuildID(), upLevel);
        // Down cost is normally the current level's cost (upLevel - 1). When upLevel was not
        // raised (a building at its cap), both costs share one level. Example: level 9 of 10 gives
        // up cost 10 and down cost 9, and level 10 of 10 (ID above 4) gives 10 and 10.
        dwCost = Buildings.getBuildCost(build.getBuildID(), upLevel == build.getLevel() ? upLevel : upLevel - 1);

        // With both rows known the UI binds at once. A new building (upLevel 1) has no level 0
        // row, so the up row alone is enough there.
        if (upCost != null && dwCost != null) {

            bindUI();
            btn_down.setEnabled(true);

        } else if (upLevel == 1 && upCost != null) {
            bindUI();
            btn_down.setEnabled(true);
        } else {
            // Asks for both rows in one string, build ID then up and down levels. Example: build
            // 20 at level 4 sends "20:5,4". The GETCOST case in dispactch binds the answer.
            Orderbroadcast.sendCommand(this, GETCOST, "getbuildcost", new Object[] { build.getBuildID() + ":" + upLevel + "," + (upLevel - 1) });
        }
        btn_cancel = (Button) findViewById(R.id.upgrade_button_up_cancel);
        btn_down_cancel = (Button) findViewById(R.id.upgrade_button_down_cancel);
        // Stays hidden unless buildDown shows it for a running demolish.
        btn_down_cancel.setVisibility(View.INVISIBLE);
        // 获取队列
        BuildQueue q = user.getBuildQueue(build.getPointID());
        // Status 1 is idle. Status 2 or 3 has a queue entry, and the view for its action (1
        // upgrade, 2 demolish, 3 repair) resumes with the milliseconds left until its due time.
        if (status == 1) {
            btn_up.setVisibility(View.VISIBLE);
            btn_cancel.setVisibility(View.INVISIBLE);
        } else if (status == 2 || status == 3) {
            if (q != null) {
                long tickTime = q.getDueTime().getTime() - MConsCalculate.getCurrentTime();
                if (q.getBuildAction() == 1) {
                    buildUP(tickTime);
                }
                if (q.getBuildAction() == 2) {
                    buildDown(tickTime);
                }
                if (q.getBuildAction() == 3) {
                    buildFix(tickTime);
                }
            }
        }

        // Checks run in this order, and the first failure shows its toast. The building must be
        // allowed and the resources enough. Food output without troops, minus upkeep, must stay
        // above zero, except for IDs 4, 10, 11, 33 and the wall. No training or research may be
        // running (check). For ID 34 the VIP level MConsCalculate gives for the next level is
        // required. Only after all of these is UPBUILD posted, sometimes after a dialog.
        btn_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!user.checkCanBuilding(build.getBuildID())) {
                    Utils.getToastShort(UpgradeActivity.this, R.string.msg_62).show();
                //check resource before upgrade
                } else if (!getCurrentUser().getCityInfo().CheckResouce(upCost.getWood(), upCost.getClay(), upCost.getIron(), upCost.getFood())) {
                    Utils.getToastShort(UpgradeActivity.this, R.string.loading_17).show();
                } else if (info.getBuildID() != 4 && info.getBuildID() != 10 && info.getBuildID() != 11 && info.getBuildID() != 33 && !(info.getBuildID() == wallBuildID) && user.getCityInfo().getOutFoodWithNoTroops() - upCost.getUpkeep() <= 0) {
                    Utils.getToastShort(UpgradeActivity.this, R.string.msg_97).show();
                } else if (check()) { //有人在升级了
                    Utils.getToastShort(UpgradeActivity.this, R.string.msg_217).show();
                } else if (34 == build.getBuildID() && user.getVip() < MConsCalculate.getVIPLvlByWarehouse(build.getLevel() + 1)) {
                    Utils.getToastShort(UpgradeActivity.this, R.string.vip_6).show();
                } else {
                   // For IDs 4 or less two more gates apply. Reaching level 11 on the capital tile
                   // asks for confirmation, and a building already at maxLevel needs an item.
                   // Every other ID posts UPBUILD straight away.
                   if (build.getBuildID() <= 4) {
                    //检查首都
                    if (upLevel == 11 && user.getCaptialID() == build.getTileID()) {
                        // Confirm posts UPBUILD, and cancel leaves everything unchanged.
                        CustomDialog.Builder b = new CustomDialog.Builder(UpgradeActivity.this).setTitle(getString(R.string.msg_184)).setMessage(getString(R.string.tex_52));
                        b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                handler.sendEmptyMessage(UPBUILD);
                            }
                        });

                        b.setNeutralButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).create();
                        b.show();
                    } else {
                        // At maxLevel the upgrade needs an owned item whose goods have effect 9989
                        // and level maxLevel + 1, and the first match in the cached "_user_goods"
                        // list is used. Example: with maxLevel 10 it looks for a level 11 item.
                        // Without one, toast t_98 is shown.
                        if (build.getLevel() == maxLevel) {

                            ArrayList<UserGoods> userGoods = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
                            boolean hasBlueprint = false;

                            for (int i = 0; i < userGoods.size(); i++) {
                                UserGoods ug = userGoods.get(i);
                                Goods goods = user.getGood(ug.getGoodsId());
                                if (goods.getEffect() == 9989 && goods.getLevel() == maxLevel + 1) {
                                    hasBlueprint = true;
                                    // Keeps the owned row's ID, not the goods definition ID, for
                                    // both the request and the later removal.
                                    goodsId = ug.getId();
                                    break;
                                }
                            }
                            if (hasBlueprint) {
                                CustomDialog.Builder b = new CustomDialog.Builder(UpgradeActivity.this).setTitle(getString(R.string.msg_184)).setMessage(getString(R.string.t_97, maxLevel + 1));
                                b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The upgrade itself is queued only when the server
                                        // answers "ok" under RESTGOODS.
                                        Orderbroadcast.sendCommand(UpgradeActivity.this, RESTGOODS, "usebuildblueprint", new Object[] { user.getCurrentCity(), pointID, goodsId });
                                        dialog.dismiss();
                                    }
                                });
                                b.setNegativeButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                                b.show();
                            } else {
                                Utils.getToastShort(UpgradeActivity.this, R.string.t_98).show();
                            }
                        } else
                            handler.sendEmptyMessage(UPBUILD);
                    }
                } else {
                    handler.sendEmptyMessage(UPBUILD);
                }
                }
            }
        });

        // Repair queues an entry with action 3 at upCost's level, due now plus the hero-reduced
        // build time. It goes out under ADDBUILDQUEUECOMPLETED_UP, so its reply takes the same
        // path as an upgrade's.
        btn_fix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing happens unless the building's history max level is above its current
                // level.
                if (build.getHisMaxLvl() > build.getLevel()) {
                    if (!user.checkCanFix(build.getBuildID())) {
                        Utils.getToastShort(UpgradeActivity.this, R.string.tex_29).show();
                    } else {
                        btn_fix.setEnabled(false);
                        BuildQueue buildqueue = new BuildQueue();
                        buildqueue.setID(0);
                        buildqueue.setLevel(upCost.getLevel());
                        buildqueue.setBuildID(upCost.getBuildID());
                        buildqueue.setCompleted(false);
                        buildqueue.setPointID(pointID);
                        buildqueue.setTileID(build.getTileID());
                        buildqueue.setBuildAction(3); //动作为维修
                        // getBuildTime gives seconds, which the hero bonus cuts and which become
                        // milliseconds. Example: 600 s with a 10% bonus gives 540 s, so the entry
                        // is due now + 540000 ms.
                        Date dueTime = new Date(getHeroPlusTime(user.getBuildTime(upCost.getTrainingTime())) * 1000l + getBuildLastCompleted().getTime());
                        buildqueue.setDueTime(dueTime);// lastCompleted + tickTime * 1000
                        // Cached under the upgrade key, so addBuildQ adds this entry to the city
                        // queue when the reply arrives.
                        CacheMgr.addCache("_build_queue_up", buildqueue);

                        (MGameApplication.Instance().getCurrentGameSceneActivity())
                                                        .sendUpdateCmd(buildqueue.getTileID(),buildqueue.getPointID(),upCost.getLevel()-1, buildqueue.toBuildStatus(), buildqueue.getDueTime().getTime(), MConsCalculate.getCurrentTime());
                        // Sent after the scene already shows the queued status. An "err" reply
                        // rolls both back through cancelBuildQueue.
                        Orderbroadcast.sendCommand(UpgradeActivity.this, ADDBUILDQUEUECOMPLETED_UP, "addbuildqueue", new Object[] { JsonParseUtil.conventObjectToJson(buildqueue) });

                    }
                }
            }
        });

        // Asks the server to drop the slot's entry and updates the local queue and status at once,
        // without waiting. The CANCELBUILDQUEUE reply then applies resources and closes the
        // screen.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BuildQueue q = user.getBuildQueue(pointID);

                if (q != null) {
                    Orderbroadcast.sendCommand(UpgradeActivity.this, CANCELBUILDQUEUE, "cancelbuildqueue", new Object[] { q.getTileID(), q.getPointID() });
                    user.getCityBuildQueue().remove(q);
                    // A first-level building on a building slot (above 18) is removed from the
                    // city list, since the cancelled level was its only one.
                    if (upLevel == 1 && pointID > 18) {
                        user.getCityBuilds().remove(build);

                    }
                    build.setStatus(1);
                }
            }
        });
        // Same as cancelling an upgrade, but no building is ever removed from the city list.
        btn_down_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuildQueue q = user.getBuildQueue(pointID);
                if (q != null) {
                    Orderbroadcast.sendCommand(UpgradeActivity.this, CANCELBUILDQUEUE, "cancelbuildqueue", new Object[] { q.getTileID(), q.getPointID() });
                    user.getCityBuildQueue().remove(q);
                    build.setStatus(1);
                }
            }
        });
        // Cancelling a repair follows the same steps as cancelling a demolish.
        btn_fix_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BuildQueue q = user.getBuildQueue(pointID);
                if (q != null) {
                    Orderbroadcast.sendCommand(UpgradeActivity.this, CANCELBUILDQUEUE, "cancelbuildqueue", new Object[] { q.getTileID(), q.getPointID() });
                    user.getCityBuildQueue().remove(q);
                    build.setStatus(1);
                }
            }
        });

        // Demolish needs half of dwCost's resources, with integer division, and takes half its
        // hero-reduced time. Example: wood 301 needs 150 wood, and 600 s with no hero is due now +
        // 300000 ms. The same running-queue check as the upgrade applies.
        btn_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!user.checkCanBuilding(build.getBuildID())) {
                    Utils.getToastShort(UpgradeActivity.this, R.string.msg_62).show();
                } else if (dwCost != null) {
                    if (!getCurrentUser().getCityInfo().CheckResouce(dwCost.getWood() / 2, dwCost.getClay() / 2, dwCost.getIron() / 2, dwCost.getFood() / 2)) {
                        Utils.getToastShort(UpgradeActivity.this, R.string.loading_17).show();
                    } else if (check()) { //有人在升级了
                        Utils.getToastShort(UpgradeActivity.this, R.string.msg_217).show();
                    } else {
                        btn_down.setEnabled(false);
                        // 放入队列
                        BuildQueue buildqueue = new BuildQueue();
                        buildqueue.setID(0);
                        // The queue level is the level the building will have after demolishing.
                        buildqueue.setLevel(build.getLevel() - 1);
                        buildqueue.setBuildID(build.getBuildID());
                        buildqueue.setCompleted(false);
                        buildqueue.setPointID(pointID);
                        buildqueue.setTileID(build.getTileID());
                        buildqueue.setBuildAction(2); // 降级
                        Date dueTime = new Date(getBuildLastCompleted().getTime() + getHeroPlusTime(user.getBuildTime(dwCost.getTrainingTime())) * 1000l / 2);
                        buildqueue.setDueTime(dueTime);
                        // Cached under the demolish key, which addBuildQ reads in the
                        // ADDBUILDQUEUECOMPLETED_DW reply.
                        CacheMgr.addCache("_build_queue_dw", buildqueue);

                         (MGameApplication.Instance().getCurrentGameSceneActivity())
                                                        .sendUpdateCmd(buildqueue.getTileID(),buildqueue.getPointID(),build.getLevel(), buildqueue.toBuildStatus(), dueTime.getTime(), MConsCalculate.getCurrentTime());

                        Orderbroadcast.sendCommand(UpgradeActivity.this, ADDBUILDQUEUECOMPLETED_DW, "addbuildqueue", new Object[] { JsonParseUtil.conventObjectToJson(buildqueue) });
                    }

                }
            }
        });

        // At or above maxLevel, IDs 4 or less sitting exactly at maxLevel keep the upgrade
        // section, with the t_96 text in des2, so the item upgrade stays reachable. All other
        // buildings lose it. Both cases show msg_63.
        if (build.getLevel() >= maxLevel) {

            if (build.getBuildID() <= 4 && build.getLevel() == maxLevel) {
                up_content.setVisibility(View.VISIBLE);
                down_content.setVisibility(View.VISIBLE);
                TextView txt_desc = (TextView) findViewById(R.id.des2);
                txt_desc.setText(getResources().getString(R.string.t_96));
            } else {
                up_content.setVisibility(View.GONE);
                down_content.setVisibility(View.VISIBLE);
            }

            TextView txt_desc = (TextView) findViewById(R.id.upgrade_build_maxlevel);
            txt_desc.setText(getResources().getString(R.string.msg_63));
        }
        // ID 25 shows a tribe text in des2: one for tribe 1, one for tribe 2, one for any other.
        if (build.getBuildID() == 25) {
            TextView txt_desc3 = (TextView) findViewById(R.id.des2);
            if (user.getTrideID() == 1) {
                txt_desc3.setText(getResources().getString(R.string.tt_107));
            } else if (user.getTrideID() == 2) {
                txt_desc3.setText(getResources().getString(R.string.tt_108));
            } else {
                txt_desc3.setText(getResources().getString(R.string.tt_109));
            }
        }
        // A level 0 placeholder has nothing to demolish, so its section is hidden.
        if (build.getLevel() == 0) {
            down_content.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog built from the build_speed layout and asks for the soft keyboard. Both
     * buttons only close the dialog.
     */
    private void show() {
        View view = LayoutInflater.from(this).inflate(R.layout.build_speed, null);
        CustomDialog.Builder b = new CustomDialog.Builder(UpgradeActivity.this).setTitle(getResources().getString(R.string.tex_33));
        b.setContentView(view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        b.setPositiveButton(getResources().getString(R.string.tex_33), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        b.setNegativeButton(getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        b.create().show();
    }
    /**
     * Cuts a time by the hero's percentage and truncates toward zero. Example: 125 with bonus 20
     * gives (int)(125 * 80 / 100) = 100. Without a hero the time is returned as it is.
     */
    private int getHeroPlusTime(int time){
        if(hero != null){
            return (int) (time * (100f-hero.getResBounsVal())/100f);
        }else{
            return time;
        }
    }
    /**
     * Start point for new queue entries: MConsCalculate's current time as a Date, so each entry's
     * due time counts from now.
     */
    private Date getBuildLastCompleted() {
        return new Date(MConsCalculate.getCurrentTime());

    }

    /**
     * Makes a level 0, status 1 building on the current city tile and adds it to the user's city
     * list. Slots 18 or less get the resource building the city defines there, and slots 40 or
     * more get the tribe's wall. initBuild never calls it for empty slots 19 to 39.
     */
    void setDefaultBuild() {
        BuildInfo binfo = null;
        if (pointID <= 18) {
            binfo = Buildings.getBuild(user.getCityResourceBuild(pointID).getBuildID());
        } else if(pointID >= 40){
            binfo = Buildings.getBuild(wallBuildID);
            Utils.debug(String.format("build wall %d", wallBuildID));
        }
        build = new Build();
        build.setBuildID(binfo.getBuildID());
        build.setBuildName(binfo.getName());
        build.setLevel(0);
        build.setPointID(pointID);
        build.setStatus(1);
        build.setTileID(user.getCurrentCity());
        user.addCityBuild(build);

    }

    /**
     * Fills in the name, current level, summary and icon. It needs both build and info, so
     * initBuild calls it only after both lookups succeed.
     */
    void bindDesc() {
        Utils.debug("upgrade", "buildInfo");
        TextView name = (TextView) findViewById(R.id.upgrade_build_name);
        name.setText(build.getBuildName());

        TextView level = (TextView) findViewById(R.id.upgrade_build_level);
        Utils.debug("buildLevel:" + build.getLevel());
        level.setText(String.format(getResources().getString(R.string.upgrade_level_format), "" + build.getLevel()));

        TextView desc = (TextView) findViewById(R.id.upgrade_build_desc);
        desc.setText(info.getSummary());

        ImageView buildIcon = (ImageView) findViewById(R.id.upgrade_build_icon);
        // The wall of every tribe uses the icon with ID 38, drawn per tribe ID.
        buildIcon.setImageDrawable(getGameResource().getBuildDrawable(getCurrentUser().getTrideID(),
            (info.getBuildID() == wallBuildID) ? 38 : info.getBuildID()));
    }

    /**
     * Binds the upgrade, demolish and repair sections from upCost and dwCost, and turns each
     * resource red when the city holds less than the up cost. It enables the upgrade button.
     * initBuild calls it when the rows are known, and the GETCOST reply calls it otherwise.
     */
    void bindUI() {

        TextView food = (TextView) findViewById(R.id.upgrade_food_txt);

        food.setText("" + upCost.getFood());

        if (getCurrentUser().getCityInfo().getFood() < upCost.getFood()) {
            food.setTextColor(Color.RED);
        }

        TextView iron = (TextView) findViewById(R.id.upgrade_iron_txt);
        iron.setText("" + upCost.getIron());
        if (getCurrentUser().getCityInfo().getIron() < upCost.getIron()) {
            iron.setTextColor(Color.RED);
        }

        TextView clay = (TextView) findViewById(R.id.upgrade_clay_txt);
        clay.setText("" + upCost.getClay());
        if (getCurrentUser().getCityInfo().getClay() < upCost.getClay()) {
            clay.setTextColor(Color.RED);
        }

        TextView wood = (TextView) findViewById(R.id.upgrade_wood_txt);
        wood.setText("" + upCost.getWood());
        if (getCurrentUser().getCityInfo().getWood() < upCost.getWood()) {
            wood.setTextColor(Color.RED);
        }

        TextView time = (TextView) findViewById(R.id.upgrade_trainingtime_text);
        long t;
        // While the play guide runs, slot 37 at target level 6 shows a fixed 3000 ms. Otherwise
        // the time is getBuildTime seconds times 1000. The shown number is not reduced by the
        // hero; only the bonus percentage is appended.
        if ((MGameApplication.Instance().getCurrentGameSceneActivity()).pg!=null&& pointID == 37
                && upCost.getLevel() == 6) {
            t = 3000;
        } else {
            t = user.getBuildTime(upCost.getTrainingTime()) * 1000L;
        }

        if(hero == null){
            time.setText(Utils.getTime(t));

        }else{
            time.setText(Html.fromHtml(Utils.getTime(t) + "<font color='red'>" + "(-" + hero.getResBounsVal()
                            + "%)</font>"));
        }
        TextView upLevelText = (TextView) findViewById(R.id.upgrade_uplevel);
        upLevelText.setText(String.format(getResources().getString(R.string.upgrade_uplevel_format), upCost.getLevel()));
        TextView requires = (TextView) findViewById(R.id.upgrade_requires_txt);
        String req = "";
        String req_format = getResources().getString(R.string.build_requires_format);
        // With no prerequisites the requirement text is left empty.
        if (info.getPrerequisites() == null || info.getPrerequisites().size() < 1) {
            btn_up.setEnabled(true);
            requires.setText(req);
        } else {
            Map<Integer, Integer> reqs = info.getPrerequisites();
            StringBuilder txt = new StringBuilder();
            txt.append(getResources().getString(R.string.buildrow_requires));
            Set cset = reqs.entrySet();
            // Each entry maps a building ID to a level. For build ID 34 a key of 0 stands for a
            // VIP level: green when the user's VIP meets the level MConsCalculate gives for
            // upCost's level, red when not. Other entries use the green format with the building's
            // name and level.
            for (Iterator iterator = cset.iterator(); iterator.hasNext();) {
                Map.Entry me = (Map.Entry) iterator.next();
                int id = Integer.parseInt("" + me.getKey());
                int level = Integer.parseInt("" + me.getValue());
                if (id == 0 && 34 == info.getBuildID()) {
                    if (user.getVip() >= MConsCalculate.getVIPLvlByWarehouse(upCost.getLevel())) {
                        req = "<font color='#33CC00'>" + req_format + "</font>";
                    } else {
                        req = "<font color='#ff0000'>" + req_format + "</font>";
                    }
                    txt.append(String.format(req, "VIP", MConsCalculate.getVIPLvlByWarehouse(upCost.getLevel())));
                } else {
                    req = "<font color='#33CC00'>" + req_format + "</font>";
                    txt.append(String.format(req, Buildings.getBuildName(id), level));
                }
            }
            // Enabled in both branches. The click handler's own checks decide whether anything is
            // queued.
            btn_up.setEnabled(true);
            requires.setText(Html.fromHtml(txt.toString()));
        }
        // Demolish figures are half of dwCost with integer division. The level shown is the
        // current one minus one.
        if (dwCost != null) {
            TextView down_food = (TextView) findViewById(R.id.upgrade_down_food_txt);
            down_food.setText("" + dwCost.getFood() / 2);

            TextView down_iron = (TextView) findViewById(R.id.upgrade_down_iron_txt);
            down_iron.setText("" + dwCost.getIron() / 2);

            TextView down_clay = (TextView) findViewById(R.id.upgrade_down_clay_txt);
            down_clay.setText("" + dwCost.getClay() / 2);

            TextView down_wood = (TextView) findViewById(R.id.upgrade_down_wood_txt);
            down_wood.setText("" + dwCost.getWood() / 2);

            TextView down_time = (TextView) findViewById(R.id.upgrade_down_trainingtime_text);
            long t1 = user.getBuildTime(dwCost.getTrainingTime()) * 1000L / 2;
            if(hero == null){
                down_time.setText(Utils.getTime(t1));

            }else{
                down_time.setText(Html.fromHtml(Utils.getTime(t1) + "<font color='red'>" + "(-" + hero.getResBounsVal() + "%)</font>"));
            }

            TextView down_Level = (TextView) findViewById(R.id.upgrade_downlevel);
            down_Level.setText(String.format(getResources().getString(R.string.upgrade_level_format), build.getLevel() - 1));
        }
        // 绑定维修IU
        TextView fix_level = (TextView) findViewById(R.id.upgrade_fixlevel);
        TextView fix_time = (TextView) findViewById(R.id.upgrade_fix_trainingtime_text);
        TextView fix_hislvl = (TextView) findViewById(R.id.upgrade_fix_histroy_maxlevel);
        // Repair shows upCost's level and the same time t as the upgrade section.
        fix_level.setText(String.format(getResources().getString(R.string.upgrade_uplevel_format), upCost.getLevel()));


        if(hero == null){
            fix_time.setText(Utils.getTime(t));

        }else{
            fix_time.setText(Html.fromHtml(Utils.getTime(t) + "<font color='red'>" + "(-" + hero.getResBounsVal() + "%)</font>"));
        }
        fix_hislvl.setText(String.format(getResources().getString(R.string.tex_23), build.getHisMaxLvl()));

    }

    /**
     * Shows a running upgrade. It reuses the timer registered under "buildUP" plus the build, or
     * starts one counting down the given milliseconds. Each tick rewrites the upgrade time, and
     * when it finishes the demolish and repair sections come back.
     */
    private void buildUP(long training) {
        final TextView time = (TextView) findViewById(R.id.upgrade_trainingtime_text);
        actionTimer=AdvancedCountTimer.runningTimers.get("buildUP"+build );
        if (actionTimer == null) {
            actionTimer = new AdvancedCountTimer(training, "buildUP") {

                @Override
                public void onTick(long millisUntilFinished) {
                    time.setText(Utils.getTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    down_content.setVisibility(View.VISIBLE);
                    fix_content.setVisibility(View.VISIBLE);
                }
            };
            actionTimer.start();

        }

        // While the upgrade runs, the cancel button replaces the upgrade button. Demolish is
        // hidden but keeps its space, and repair is removed from the layout.
        btn_up.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.VISIBLE);
        down_content.setVisibility(View.INVISIBLE);

        fix_content.setVisibility(View.GONE);

    }

    /**
     * Repair counterpart of buildUP. Its countdown writes into the repair time text, and when it
     * finishes the demolish and upgrade sections come back. While it runs only the repair section
     * and its cancel button stay visible.
     */
    public void buildFix(long training) {

        final TextView time = (TextView) findViewById(R.id.upgrade_fix_trainingtime_text);
        actionTimer=AdvancedCountTimer.runningTimers.get("buildFIX"+build );
        if (actionTimer == null) {
            actionTimer = new AdvancedCountTimer(training, "buildFIX") {

                @Override
                public void onTick(long millisUntilFinished) {
                    time.setText(Utils.getTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    down_content.setVisibility(View.VISIBLE);
                    up_content.setVisibility(View.VISIBLE);
                }
            };
            actionTimer.start();
        }

        btn_fix.setVisibility(View.GONE);
        btn_fix_cancel.setVisibility(View.VISIBLE);
        down_content.setVisibility(View.INVISIBLE);
        up_content.setVisibility(View.GONE);
        fix_content.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a running demolish in the demolish section. When the countdown ends, a building at
     * level 0 is dropped from the city list; otherwise INITBUILDING rebinds the whole screen.
     */
    private void buildDown(long time) {

        final TextView down_time = (TextView) findViewById(R.id.upgrade_down_trainingtime_text);
        actionTimer= AdvancedCountTimer.runningTimers.get("buildDown"+build );

        if (actionTimer == null) {
            actionTimer = new AdvancedCountTimer(time, "buildDown") {

                @Override
                public void onTick(long millisUntilFinished) {
                    down_time.setText(Utils.getTime(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    if (build.getLevel() == 0) {
                        down_content.setVisibility(View.INVISIBLE);
                        user.getCityBuilds().remove(build);
                    } else {
                        up_content.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(INITBUILDING);
                    }
                }
            };
            actionTimer.start();
        }

        btn_down.setVisibility(View.GONE);
        btn_down_cancel.setVisibility(View.VISIBLE);
        up_content.setVisibility(View.GONE);
        down_content.setVisibility(View.VISIBLE);
    }

    /**
     * Applies a successful queue reply. strs[0] is parsed as the city's Resource; if parsing gives
     * null, the resources are requested again with "getresource". It then sets the building to
     * status 2, moves the entry cached under key into the user's queue and closes the screen.
     */
    private void addBuildQ(String[] strs, String key) {
        Resource resource = (Resource) JsonParseUtil.parse(strs[0], Resource.class);
        if (resource != null) {
            user.updateResource(resource);
        } else {
            Orderbroadcast.sendCommand("getresource", user.getCurrentCity());
        }
        build.setStatus(2);
        BuildQueue buildqueue = (BuildQueue) CacheMgr.getCache(key);
        if (buildqueue != null) {
            user.addCityBuildQueue(buildqueue);
        }
        finish();
    }

    @Override
    public void dispactch(Message msg, String[] strs) {
        PlayGuideUtils  pg= (MGameApplication.Instance().getCurrentGameSceneActivity()).pg;
        switch (msg.what) {

            case INITBUILDING:
                initBuild();
                Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", -10, new String[] { TAG });
                break;
            case ADDBUILDQUEUECOMPLETED_UP:
                // An "err" reply rolls the queue back locally, tells the game scene (REGETBUILDLIST) and
                // closes the screen.
                if (strs[0].equals("err")) {
                    Utils.debug("建造失败");
                    Utils.getToastShort(this, R.string.msg_220).show();
                    cancelBuildQueue();
                    Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", GameSceneActivity.REGETBUILDLIST, null);
                    finish();
                } else {
                    Utils.debug("建造成功");
                    if (pg != null) {
                        pg.handler.sendMessage(pg.handler.obtainMessage(13,Long.valueOf(MConsCalculate.getCurrentTime()+5000)));
                    }
                    addBuildQ(strs, "_build_queue_up");
                }
                // 服务端返回建造结果
                break;
            case ADDBUILDQUEUE_ERROR:
                Utils.getToastShort(this, R.string.msg_62).show();
                break;
            case CANCELBUILDQUEUE:

                // The reply carries the city's resources, which are applied before the local
                // rollback closes the screen.
                Resource resource = (Resource) JsonParseUtil.parse(strs[0], Resource.class);

                user.updateResource(resource);
                cancelBuildQueue();
                break;
            case ADDBUILDQUEUECOMPLETED_DW:

                if (strs[0].equals("err")) {
                    Utils.getToastShort(this, R.string.msg_220).show();
                    cancelBuildQueue();
                    Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", GameSceneActivity.REGETBUILDLIST, null);
                    finish();
                } else {
                    addBuildQ(strs, "_build_queue_dw");
                }
                // 服务端返回拆除结果
                break;
            case GETCOST:

                // The two rows may come in either order, and the higher level becomes upCost.
                // Example: levels 4 and 5 give up 5 and down 4. One row sets only upCost, as for a
                // new building, and an empty list closes the screen.
                ArrayList<BuildCost> costList = (ArrayList<BuildCost>) JsonParseUtil.parse(strs[0], BuildCost.class);
                if (costList.size() > 1) {
                    if (costList.get(0).getLevel() > costList.get(1).getLevel()) {
                        upCost = costList.get(0);
                        dwCost = costList.get(1);
                    } else {
                        upCost = costList.get(1);
                        dwCost = costList.get(0);
                    }
                } else if (costList.size() == 1) {
                    upCost = costList.get(0);
                } else {
                    finish();
                }

                if (upCost != null) {
                    // Stores the rows so a later initBuild finds them without another request.
                    Buildings.addBuildCosts(costList);
                    bindUI();
                    btn_down.setEnabled(true);
                }
                break;
            // Builds the upgrade entry at upCost's level with action 1, due now plus the
            // hero-reduced time. Under the play guide it is due now + 5000 ms instead, and the
            // guide gets message 0. The entry is cached under both keys, so either reply path
            // finds it.
            case UPBUILD:
                btn_up.setEnabled(false);
                BuildQueue buildqueue = new BuildQueue();
                buildqueue.setID(0);
                buildqueue.setLevel(upCost.getLevel());
                buildqueue.setBuildID(upCost.getBuildID());
                buildqueue.setCompleted(false);
                buildqueue.setPointID(pointID);
                buildqueue.setTileID(build.getTileID());
                buildqueue.setBuildAction(1);
                long time = getHeroPlusTime(user.getBuildTime(upCost.getTrainingTime())) * 1000l + getBuildLastCompleted().getTime();
                if(pg!=null){
                    time=MConsCalculate.getCurrentTime()+5000;
                    pg.handler.sendMessage(pg.handler.obtainMessage(0));
                }

                buildqueue.setDueTime(new Date(time));// lastCompleted + tickTime * 1000
                CacheMgr.addCache("_build_queue_up", buildqueue);
                CacheMgr.addCache("_build_queue_dw", buildqueue);
                if (build != null && build.getBuildID() <= 4 && buildqueue.getLevel() == 1) {
                }

                (MGameApplication.Instance().getCurrentGameSceneActivity())
                                            .sendUpdateCmd(buildqueue.getTileID(),buildqueue.getPointID(),build.getLevel(), buildqueue.toBuildStatus(),time, MConsCalculate.getCurrentTime());

                // The scene is redrawn first at the current level with the queued status. The
                // reply comes back as ADDBUILDQUEUECOMPLETED_UP.
                Orderbroadcast.sendCommand(this, ADDBUILDQUEUECOMPLETED_UP, "addbuildqueue", new Object[] { JsonParseUtil.conventObjectToJson(buildqueue) });
                break;
                case RESTGOODS:
                    // Only an "ok" reply removes one of the used item locally and posts UPBUILD.
                    // Any other reply leaves things as they were.
                    if(strs[0].equals("ok")){
                           UserGoods.removeUG(goodsId,1);
                           handler.sendEmptyMessage(UPBUILD);
                    }
                break;
        }
    }

    /**
     * Local rollback for cancel replies and "err" replies. It stops the timer, sets the building
     * back to status 1, marks the queue entry completed, redraws or removes the slot in the scene,
     * then closes the screen.
     */
    private void cancelBuildQueue() {
        if(actionTimer != null){
            actionTimer.cancel();
        }
        BuildQueue q = user.getBuildQueue(pointID);
        if (q != null) {
            Build b = user.getBuild(pointID);
            if (b != null) {
                b.setStatus(1);
            }
            q.setCompleted(true);
        }
        // Cancelling the first level of a building on a building point (above 18) removes it from
        // the scene. Anything else redraws it at its current level with status 1 and zeroed times.
        if (upLevel == 1 && pointID > 18) {
           (MGameApplication.Instance().getCurrentGameSceneActivity()).sendRemoveBuildCmd(build.getTileID(), pointID);
        } else {
           (MGameApplication.Instance().getCurrentGameSceneActivity())
                                         .sendUpdateCmd(build.getTileID(),UpgradeActivity.pointID, build.getLevel(), 1, 0, 0);
        }
        finish();

    }
    @Override
       public void finish() {
           PlayGuideUtils pg= (MGameApplication.Instance().getCurrentGameSceneActivity()).pg;
             if(pg!=null){
                 pg.handler.sendMessage(pg.handler.obtainMessage(0));

             }
           super.finish();
       }

    /**
     * Returns true while the building still has a troop training or research queue running.
     * @return
     */
    private boolean check(){
        int buildId=build.getBuildID();
        int armType,researchType;
        armType=-1;
        researchType=-1;
        // IDs 16, 17 and 18 map to troop types checked with Armies.hasConQueue. IDs 19, 12 and 13
        // map to research types checked with getRunningResearch. Any other ID leaves both at -1
        // and returns false.
        switch (buildId){
            case 16:
                armType=5;
                break;
            case 17:
                armType=2;
                break;
            case 18:
                armType=8;
                break;
            case 19:
                researchType=1;
                break;
            case 12:
                researchType=2;
                break;
            case 13:
                researchType=3;
                break;
        }
        if(armType>0){
           return Armies.hasConQueue(user.getCurrentCity(),armType);
        }else if(researchType>0){
            TroopsScienceQueue t=Armies.getRunningResearch(-1,user.getCurrentCity(),researchType);
            if(t!=null){
                return true;
            }
        }
        return false;
    }
}
