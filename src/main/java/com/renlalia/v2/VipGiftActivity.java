/*
 * Shows the VIP gift screen. On creation it sends Orderbroadcast commands for the user info and
 * the gift claim table, fills the current and next VIP header from the user's level and amount,
 * and wires the claim buttons, preview images and progress bars for levels 2 to 10. Replies come
 * back through dispactch, keyed by msg.what. The table reply enables or disables claim buttons,
 * and claim or preview replies open a follow-up screen with the parsed GiftPackage list. Each
 * button and image has its view id replaced by its VIP level, and the click handlers send that
 * level as the request argument.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.GameProgressBar;

import java.util.ArrayList;

public class VipGiftActivity extends CustomizeActivity {

    private User user;
    /**
     * LOOKPRIVILEGE is the request code for the privilege screen. CLIECKVIPBUTTON, CLIECKVIPIMAGE,
     * GETVIPGIFTDICT and GETUSERCITYS are both the command ids given to Orderbroadcast.sendCommand
     * and the msg.what values dispactch switches on.
     */
    private final int LOOKPRIVILEGE = 1;
    private final int CLIECKVIPBUTTON = 2;
    private final int CLIECKVIPIMAGE = 3;
    private final int LOOKVIPIMAGE = 4;
    private final int GETVIPGIFTDICT = 37;
    private final int GETUSERCITYS = 40;
    private Button btn_vip_privilege;
    /**
     * Each array has size 11 so that the index equals the VIP level. BindUI fills only slots 2 to
     * 10, so slots 0 and 1 stay null.
     */
    private Button[] ArrayBtn = new Button[11];
    private ImageView[] ArrayImage = new ImageView[11];
    private GameProgressBar[] arrayProgress = new GameProgressBar[11];


    /**
     * Reads the user from the application singleton on every call, so any data merged by the
     * GETUSERCITYS reply shows up on later calls.
     */
    @Override
    public User getCurrentUser() {
        return MGameApplication.Instance().getCurrentUser();
    }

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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vip_gift_layout);

        // Asks for fresh user info. The reply is handled in dispactch under GETUSERCITYS.
        Orderbroadcast.sendCommand(VipGiftActivity.this, GETUSERCITYS, "userinfo");
        int vipLevel = getCurrentUser().getVip();
        ImageView curVipImage = (ImageView) findViewById(R.id.curvipimage);
        TextView vipPrivilegeText = (TextView) findViewById(R.id.vipText);
        ImageView nextVipImage = (ImageView) findViewById(R.id.nextvipimage);

        // A level of 0 or below hides the whole header row (current image, text and next image).
        if (vipLevel > 0) {
            curVipImage.setVisibility(View.VISIBLE);
            vipPrivilegeText.setVisibility(View.VISIBLE);
            nextVipImage.setVisibility(View.VISIBLE);

            curVipImage.setImageDrawable(getGameResource().getVipDrawable(
                    vipLevel));

            // Integer.parseInt throws NumberFormatException if "pay_code" is absent or not
            // numeric.
            int payId = Integer.parseInt(MConsCalculate.propertiesMap
                    .get("pay_code"));
            // At level 10, or when the next level's amount comes back as -2037, the fixed vip_5
            // text and the level-10 image are shown instead of the remaining amount.
            if (10 == vipLevel
                    || MConsCalculate.getVIPAmount(vipLevel + 1) == -2037) {
                vipPrivilegeText.setText(R.string.vip_5);
                nextVipImage.setImageDrawable(getGameResource().getVipDrawable(
                        10));
            } else {
                // For a TW locale or pay code 46, the user's amount is counted five times. For
                // example, with a next-level amount of 1000 and a user amount of 100, this branch
                // shows 500 and the other branch shows 900.
                if (getResources().getConfiguration().locale.getCountry()
                        .equals("TW")
                        || payId == 46) {
                    // The difference is passed to vip_2 as it is, so it can be negative when the
                    // user already holds more than the next level needs.
                    vipPrivilegeText.setText(
                            getString(
                                    R.string.vip_2,
                                    Integer.valueOf(MConsCalculate
                                            .getVIPAmount(vipLevel + 1)
                                            - getCurrentUser().getAmount() * 5)));
                } else {
                    vipPrivilegeText.setText(
                            getString(
                                    R.string.vip_2,
                                    Integer.valueOf(MConsCalculate
                                            .getVIPAmount(vipLevel + 1)
                                            - getCurrentUser().getAmount())));
                }
                nextVipImage.setImageDrawable(getGameResource().getVipDrawable(
                        vipLevel + 1));

            }

        } else {
            curVipImage.setVisibility(View.GONE);
            vipPrivilegeText.setVisibility(View.GONE);
            nextVipImage.setVisibility(View.GONE);
        }

        // Must run before the gift table reply is handled, because that handler writes into
        // ArrayBtn slots 2 to 10.
        BindUI();

        btn_vip_privilege = (Button) findViewById(R.id.vip_btn_privilege);
        btn_vip_privilege.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(VipGiftActivity.this, VipPrivilegeActivity.class);
                startActivityForResult(intent, LOOKPRIVILEGE);
            }
        });

        // Requests the claim state for each level. The reply is parsed under GETVIPGIFTDICT.
        Orderbroadcast.sendCommand(VipGiftActivity.this, GETVIPGIFTDICT,
                "vipgiftdict");

    }

    // 进行UI数据代码的更新
    @SuppressWarnings("unchecked")
    public void dispactch(Message msg, String[] strs) {
        // strs[0] holds either the payload or "err", and in the "err" case strs[1] carries the
        // error code.
        switch (msg.what) {
            case CLIECKVIPIMAGE:// 点击进行查看VIP礼包信息
                if (progress.isShowing())
                    progress.dismiss();
                // Only code -3 shows a toast. Any other error code just closes the progress
                // dialog.
                if (strs[0].equals("err")) {
                    if (strs[1].equals("-3")) {
                        Utils.getToastLong(this, getString(R.string.gift_12))
                                .show();
                    }
                } else {
                    ArrayList<GiftPackage> gps;
                    // The parsed list goes into the Intent as a Serializable extra named "gps",
                    // which VipGiftContentActivity reads back.
                    gps = (ArrayList<GiftPackage>) JsonParseUtil.parse(strs[0],
                            GiftPackage.class);
                    Intent intent = new Intent(this, VipGiftContentActivity.class);
                    intent.putExtra("gps", gps);
                    startActivity(intent);

                }
                break;

            case GETVIPGIFTDICT:
                // The payload is a comma-separated list of level:state pairs. For example,
                // "2:0,3:1" enables button 2 with the get label and disables button 3 with the
                // received label. Each entry whose level is 2 to 10 must contain a colon, because
                // temp[1] is read.
                String[] arr = strs[0].split(",");
                for (int i = 0; i < arr.length; i++) {
                    String[] temp = arr[i].split(":");
                    // Compares the text before the colon with each level from 2 to 10, so entries
                    // for other levels change no button.
                    for (int j = 2; j <= 10; j++) {
                        if (temp[0].equals(Integer.toString(j))) {
                            if (temp[1].equals("0")) {
                                ArrayBtn[j].setEnabled(true);
                                ArrayBtn[j].setText(R.string.gift_btn_get);
                            } else {
                                ArrayBtn[j].setEnabled(false);
                                ArrayBtn[j].setText(R.string.gift_btn_geted);
                            }
                        }
                    }
                    Utils.debug("sck:VIP礼包按钮激活" + arr[i]);
                }
                break;
            case CLIECKVIPBUTTON:// 点击领取按钮
                if (progress.isShowing())
                    progress.dismiss();
                // Codes -83, -84 and -8 each map to their own toast. Other codes show nothing.
                if (strs[0].equals("err")) {

                    String m = strs[1];
                    if (m.equals("-83")) {
                        Utils.getToastLong(this, getString(R.string.gift_10))
                                .show();
                    }
                    if (m.equals("-84")) {
                        Utils.getToastLong(this, getString(R.string.gift_13))
                                .show();
                    }
                    if (m.equals("-8")) {
                        Utils.getToastLong(this, getString(R.string.loading_85))
                                .show();
                    }
                } else {
                    ArrayList<GiftPackage> gps;
                    gps = (ArrayList<GiftPackage>) JsonParseUtil.parse(strs[0],
                            GiftPackage.class);
                    Intent intent = new Intent(this, CdkeyActivity.class);
                    intent.putExtra("gps", gps);
                    startActivity(intent);
                    // After a successful claim, the table is requested again so that the claimed
                    // button switches to disabled. Push command 2402 is then forwarded with no
                    // payload.
                    Orderbroadcast.sendCommand(this, GETVIPGIFTDICT,
                            "vipgiftdict");
                    Orderbroadcast.forwardCommandPush(2402,
                            null);
                }
                break;
            case GETUSERCITYS:
                // Merges the user info payload into the shared current user that getCurrentUser
                // returns.
                JsonParseUtil.setUserInfo(strs[0],
                        MGameApplication.Instance().getCurrentUser());
                break;
        }
    }

    /**
     * Every claim button starts disabled and becomes usable only when the gift table reply marks
     * its level with "0". A click shows the progress dialog and sends "vipgift" with the button
     * id, which BindUI has set to the level.
     */
    private void setButtonClick(final Button btn) {
        btn.setEnabled(false);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.show();
                Orderbroadcast.sendCommand(VipGiftActivity.this,
                        CLIECKVIPBUTTON, "vipgift", btn.getId());
            }
        });
    }

    /**
     * A preview click sends "vipgiftview" with the image id, which BindUI has set to the level.
     * The reply is handled under CLIECKVIPIMAGE.
     */
    private void setImageClick(final ImageView image) {
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.show();
                Orderbroadcast.sendCommand(VipGiftActivity.this, CLIECKVIPIMAGE,
                        "vipgiftview", image.getId());
            }
        });
    }

    /**
     * The bar's maximum is the amount needed for lvl and its progress is the user's current
     * amount. For example, 300 held against 1000 needed gives the label "300/1000".
     */
    private void setProgress(GameProgressBar prog, int lvl) {
        int amount = getCurrentUser().getAmount(); // 拥有元宝
        int vipNeed = MConsCalculate.getVIPAmount(lvl); // 达到该VIP等级所需元宝
        prog.setProgressDrawable(getResources().getDrawable(
                R.drawable.game_gfit_progressbars));
        prog.setMax(vipNeed);
        prog.setProgress(amount);
        prog.setText(amount + "/" + vipNeed);
        prog.setTextColor(Color.rgb(0, 255, 0));
    }

    /**
     * For each level from 2 to 10, this stores the button, image and progress bar at the index of
     * that level. setId overwrites the layout id with the level number, so findViewById with the
     * original R.id no longer finds these buttons and images afterwards.
     */
    void BindUI() {
        // 礼包领取按钮
        ArrayBtn[2] = (Button) findViewById(R.id.btn_vip2);
        // The id is now the level, and setButtonClick sends it as the request argument.
        ArrayBtn[2].setId(2);
        setButtonClick(ArrayBtn[2]);

        ArrayBtn[3] = (Button) findViewById(R.id.btn_vip3);
        ArrayBtn[3].setId(3);
        setButtonClick(ArrayBtn[3]);

        ArrayBtn[4] = (Button) findViewById(R.id.btn_vip4);
        ArrayBtn[4].setId(4);
        setButtonClick(ArrayBtn[4]);

        ArrayBtn[5] = (Button) findViewById(R.id.btn_vip5);
        ArrayBtn[5].setId(5);
        setButtonClick(ArrayBtn[5]);

        ArrayBtn[6] = (Button) findViewById(R.id.btn_vip6);
        ArrayBtn[6].setId(6);
        setButtonClick(ArrayBtn[6]);

        ArrayBtn[7] = (Button) findViewById(R.id.btn_vip7);
        ArrayBtn[7].setId(7);
        setButtonClick(ArrayBtn[7]);

        ArrayBtn[8] = (Button) findViewById(R.id.btn_vip8);
        ArrayBtn[8].setId(8);
        setButtonClick(ArrayBtn[8]);

        ArrayBtn[9] = (Button) findViewById(R.id.btn_vip9);
        ArrayBtn[9].setId(9);
        setButtonClick(ArrayBtn[9]);

        ArrayBtn[10] = (Button) findViewById(R.id.btn_vip10);
        ArrayBtn[10].setId(10);
        setButtonClick(ArrayBtn[10]);

        // 查看VIP礼包信息
        ArrayImage[2] = (ImageView) findViewById(R.id.Image_Vip2);
        ArrayImage[2].setId(2);
        setImageClick(ArrayImage[2]);

        ArrayImage[3] = (ImageView) findViewById(R.id.Image_Vip3);
        ArrayImage[3].setId(3);
        setImageClick(ArrayImage[3]);

        ArrayImage[4] = (ImageView) findViewById(R.id.Image_Vip4);
        ArrayImage[4].setId(4);
        setImageClick(ArrayImage[4]);

        ArrayImage[5] = (ImageView) findViewById(R.id.Image_Vip5);
        ArrayImage[5].setId(5);
        setImageClick(ArrayImage[5]);

        ArrayImage[6] = (ImageView) findViewById(R.id.Image_Vip6);
        ArrayImage[6].setId(6);
        setImageClick(ArrayImage[6]);

        ArrayImage[7] = (ImageView) findViewById(R.id.Image_Vip7);
        ArrayImage[7].setId(7);
        setImageClick(ArrayImage[7]);

        ArrayImage[8] = (ImageView) findViewById(R.id.Image_Vip8);
        ArrayImage[8].setId(8);
        setImageClick(ArrayImage[8]);

        ArrayImage[9] = (ImageView) findViewById(R.id.Image_Vip9);
        ArrayImage[9].setId(9);
        setImageClick(ArrayImage[9]);

        ArrayImage[10] = (ImageView) findViewById(R.id.Image_Vip10);
        ArrayImage[10].setId(10);
        setImageClick(ArrayImage[10]);

        // 进度条
        arrayProgress[2] = (GameProgressBar) findViewById(R.id.vip_gift_v2_progress);
        setProgress(arrayProgress[2], 2);

        arrayProgress[3] = (GameProgressBar) findViewById(R.id.vip_gift_v3_progress);
        setProgress(arrayProgress[3], 3);

        arrayProgress[4] = (GameProgressBar) findViewById(R.id.vip_gift_v4_progress);
        setProgress(arrayProgress[4], 4);

        arrayProgress[5] = (GameProgressBar) findViewById(R.id.vip_gift_v5_progress);
        setProgress(arrayProgress[5], 5);

        arrayProgress[6] = (GameProgressBar) findViewById(R.id.vip_gift_v6_progress);
        setProgress(arrayProgress[6], 6);

        arrayProgress[7] = (GameProgressBar) findViewById(R.id.vip_gift_v7_progress);
        setProgress(arrayProgress[7], 7);

        arrayProgress[8] = (GameProgressBar) findViewById(R.id.vip_gift_v8_progress);
        setProgress(arrayProgress[8], 8);

        arrayProgress[9] = (GameProgressBar) findViewById(R.id.vip_gift_v9_progress);
        setProgress(arrayProgress[9], 9);

        arrayProgress[10] = (GameProgressBar) findViewById(R.id.vip_gift_v10_progress);
        setProgress(arrayProgress[10], 10);

    }

}
