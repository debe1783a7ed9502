/*
 * Shows one item the user owns and lets the user act on it: use or equip it, inlay it, drop it or
 * break it down. onCreate reads a serialized UserGoods from the launching intent, looks up its
 * Goods definition on the current user and fills the detail views, switching off the use button
 * when tribe, hero level, hero presence or durability rules fail. Button handlers and the two
 * confirmation dialogs send server commands through Orderbroadcast, paired with forwardCommandPush
 * calls to PropertyActivity or GameSceneActivity, and usually finish the screen. The fields id,
 * goodsId, goods and iv set in onCreate are shared by the handlers, by dispactch, which redraws
 * the icon after a cache update, and by onActivityResult, which closes the screen once
 * BalanceActivity returns.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityInfo;
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.WidgetUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 物品主页
 */
public class GoodsActivity extends CustomizeActivity {

    /**
     * Current user, set once in onCreate and read by the click handlers for goods lookups, tribe
     * checks and city info.
     */
    User user = null;
    Button bUse = null;
    Button btn_inlay = null;
    /**
     * Definition id of the item (Goods.getID()). It is used for drawables and is passed as
     * "goodsid" to the activities this screen starts.
     */
    private int goodsId; // 物品id
    private UserGoods userGoods = null;// 用户物品
    private Goods goods = null; // 物品
    /**
     * Per-user instance id (UserGoods.getId()). It is sent in every heroinventory command and
     * passed as "id", "usergoodsid" or "guid".
     */
    private int id; // 用户物品ID
    /**
     * Request code for BalanceActivity, and the only request code onActivityResult reacts to.
     */
    private final int BALANCEACTIVITY = 1;

    // 图片
    private ImageView iv;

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
        setContentView(R.layout.googs_layout);


        // The intent must carry a serializable UserGoods under "user_goods". getExtras() returns
        // null when the intent has no extras, so the cast chain here then throws before any view
        // is filled.
        user = this.getCurrentUser();
        // Hero for the user's current city. It may be null, and that is checked both for the level
        // rule and again when equipping.
        Hero hero = this.getCurrentUser().getHero(getCurrentUser().getCurrentCity());
        userGoods = (UserGoods) this.getIntent().getExtras().getSerializable("user_goods");
        // The definition comes from the user's own goods table keyed by the instance's goods id.
        // Every later type, level, race and effect check reads this object.
        goods = user.getGood(userGoods.getGoodsId());
        goodsId = goods.getID();
        id = userGoods.getId();

        Utils.debug("*********USERGOODSID:" + userGoods.getId());

        bUse = (Button) this.findViewById(R.id.goods_btn_use);
        btn_inlay = (Button) this.findViewById(R.id.goods_btn_inlay);


        TextView goodsName = (TextView) this.findViewById(R.id.goods_name);
        goodsName.setText(goods.getName());

        TextView goodsDesc = (TextView) this.findViewById(R.id.goods_des);
        goodsDesc.setText(Html.fromHtml(UserGoods.getGoodDes(this, userGoods, goods)));

        TextView goodsType = (TextView) this.findViewById(R.id.goods_type);
        goodsType.setText(UserGoods.getResource(goods.getType()));

        TextView goods_amount = (TextView) this.findViewById(R.id.goods_amount);
        goods_amount.setText(String.valueOf(userGoods.getAmount()));

        TextView goods_races = (TextView) this.findViewById(R.id.goods_races);
        // Race 0 shows a fixed label and places no limit. Any other race shows the tribe name, and
        // if it differs from the user's tribe the label turns red and use is disabled.
        int races = goods.getRaces();
        if (races == 0) {
            goods_races.setText(R.string.new_46);
        } else {
            goods_races.setText(this.getGameResource().getTribeName(races));
            if (races != user.getTrideID()) {
                goods_races.setTextColor(Color.RED);
                bUse.setEnabled(false);
            }
        }

        TextView goods_level = (TextView) this.findViewById(R.id.goods_level);
        int level = goods.getLevel();
        goods_level.setText(String.valueOf(level));

        TextView goods_reqlevel = (TextView) this.findViewById(R.id.goods_reqlevel);
        int reqLevel = goods.getReqLevel();
        goods_reqlevel.setText(reqLevel + "");
        goods_reqlevel.setText(String.valueOf(reqLevel));
        // Only type 2 has a level rule. With no hero, or with a hero below the required level (for
        // example reqLevel 10 and real level 8), the label turns red and use is disabled.
        if (goods.getType() == 2) {
            if (hero == null) {
                goods_reqlevel.setTextColor(Color.RED);
                bUse.setEnabled(false);
            } else if ((hero != null) && (hero.getRealLevel() < reqLevel)) {
                goods_reqlevel.setTextColor(Color.RED);
                bUse.setEnabled(false);
            }
        }

        TextView goods_durability = (TextView) this.findViewById(R.id.goods_durability);
        int durability = userGoods.getDurability();
        goods_durability.setText(String.valueOf(durability));
        // A durability of 0 or below disables use. onCreate only ever disables the button, so any
        // one failed rule is enough to keep it off.
        if (durability <= 0) {
            bUse.setEnabled(false);
        }

        int gem = userGoods.getGem();

        iv = (ImageView) this.findViewById(R.id.goods_id);
        iv.setImageDrawable(this.getGameResource().getGoodsDrawable(goodsId));
        // Replaces the plain icon set just above with a gem overlay when the instance has a gem
        // level above zero.
        setBg(gem);

        LinearLayout imgbox = (LinearLayout) this.findViewById(R.id.imgbox);
        // The image box background depends on the user's tribe, not on the item.
        imgbox.setBackgroundDrawable(this.getGameResource().getStarBgDrawable(user.getTrideID()));

        Button bClose = (Button) this.findViewById(R.id.goods_btn_close);
        bClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing returns result code 12 with no data intent.
                GoodsActivity.this.setResult(12, null);
                GoodsActivity.this.finish();
            }
        });

        Button bDrop = (Button) this.findViewById(R.id.goods_btn_drop);
        // Type 2 relabels the drop button and opens the decomposition dialog. Every other type
        // opens the destroy dialog. The two send different heroinventory sub-commands (4 and 3).
        if (goods.getType() == 2) {
            bDrop.setText(R.string.n_47);
            bDrop.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    decompositionDialog();
                }
            });
        } else {
            bDrop.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    myAlertDialog();
                }
            });
        }

        // Type 2 also shows the inlay button, which opens GoodsStarActivity with the definition
        // and instance ids under request 18. Type 8 only relabels the use button here.
        if (goods.getType() == 2) {
            bUse.setText(getString(R.string.tex_15));
            btn_inlay.setVisibility(View.VISIBLE);
            btn_inlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("goodsid", goodsId);
                    intent.putExtra("id", GoodsActivity.this.id);
                    intent.setClass(GoodsActivity.this, GoodsStarActivity.class);
                    startActivityForResult(intent, 18);
                }
            });
        } else if (goods.getType() == 8) {
            bUse.setText(getString(R.string.t_17));
        }


        // An "__action" extra of 3 swaps in a different use handler: the drop button is hidden and
        // the item goes into the hero slot given by the caller. Otherwise the normal use logic
        // below applies.
        final int action = getIntent().getIntExtra("__action", 0);
        if (action == 3) {
            bDrop.setVisibility(View.GONE);
            // The defaults are 0 for the hero id and -1 for the slot when the caller omits them,
            // and these values are sent as they are.
            final int heroid = getIntent().getIntExtra("heroid", 0);
            final int slot = getIntent().getIntExtra("hero_slot", -1);
            bUse.setText(R.string.new_101); // 使用
            bUse.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The command tells PropertyActivity about the item and slot change, then
                    // sends it to the server. The caller gets RESULT_OK with "slot" and "guid" so
                    // it can update its own view before this screen closes.
                    Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity",
                            6, new String[]{id + "", "0"});
                    Orderbroadcast.sendCommand("heroinventory", id + "", 2, heroid + "", 2,
                            slot + "");
                    Intent result = new Intent();
                    result.putExtra("slot", slot);
                    result.putExtra("guid", id);
                    GoodsActivity.this.setResult(Activity.RESULT_OK, result);

                    GoodsActivity.this.finish();
                }
            });
        } else {
            // 使用
            bUse.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Disabled at once to block repeat taps while commands go out. The branches
                    // that show a toast and return, keeping the screen open, turn it back on.
                    bUse.setEnabled(false);
                    // 装备
                    if (goods.getType() == 2) {
                        // Without a hero in the current city, equipping is refused with a combined
                        // two-string toast and the screen stays open.
                        if (hero == null) {
                            String strPlus = GoodsActivity.this.getString(R.string.tex_16) + ","
                                    + GoodsActivity.this.getString(R.string.tex_17);
                            Toast message = Utils.getToastShort(GoodsActivity.this, strPlus);
                            message.show();
                            bUse.setEnabled(true);
                            return;
                        }
                        // The slot comes from the item definition, not from the caller, and the
                        // same value goes to both the PropertyActivity push and the server
                        // command.
                        int pos = goods.getSlot();
                        Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity",
                                6,
                                new String[]{String.valueOf(id), String.valueOf(pos)});
                        Orderbroadcast.sendCommand("heroinventory", id, 2, hero.getID(), 3, pos);
                        // If the user's task map holds an entry under key 17, equipping marks that
                        // task status 3 on the server and locally. It is then removed from the map
                        // so a later equip does not send the update again.
                        Map<Integer, TaskItem> map = getCurrentUser().getTaskMap();
                        if (map != null) {
                            TaskItem task = map.get(17);
                            if (task != null) {
                                Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(),
                                        3);
                                task.setTaskStatus(3);
                                map.remove(17);
                            }
                        }
                    }
                    // 宝石
                    else if (goods.getType() == 8) {
                        // Type 8 opens GoodsStarActivity under request 18. Execution then falls
                        // through to finish(), so this screen closes right after starting it;
                        // onActivityResult ignores request 18 anyway.
                        Intent intent = new Intent();
                        intent.putExtra("goodsid", goodsId);
                        intent.putExtra("id", id);
                        intent.setClass(GoodsActivity.this, GoodsStarActivity.class);
                        startActivityForResult(intent, 18);
                    }
                    // 消耗品
                    else {
                        // Re-reads the definition into a local that shadows the field. Both come
                        // from the same goodsId, so the effect checks below see the same data.
                        Goods goods = user.getGood(goodsId);
                        // Goods id 3 moves every city's last check forward by 3*24*60*60*1000 ms (three
                        // days), added to MConsCalculate.getCurrentTime().
                        if (goodsId == 3) {
                            for (CityInfo c : user.getCityInfoList()) {
                                c.setLastCheck(new Date(MConsCalculate.getCurrentTime() + 3 * 24 * 60 * 60 * 1000L));
                            }
                        }
                        // Effects 9999 and 9986 both open MoveCityActivity under request 19, close
                        // the hosting parent activity if there is one, re-enable use and show a
                        // toast. 9999 then returns and keeps this screen open, while 9986 leaves
                        // the chain and reaches finish().
                        if (goods.getEffect() == 9999) {
                            Intent intent = new Intent();
                            intent.putExtra("usergoodsid", id);
                            intent.putExtra("goodsid", goodsId);
                            intent.setClass(GoodsActivity.this, MoveCityActivity.class);
                            startActivityForResult(intent, 19);
                            if (getParent() != null) {
                                getParent().finish();
                            }
                            bUse.setEnabled(true);
                            Toast message = Utils.getToastLong(GoodsActivity.this, R.string.tt_63);
                            message.show();
                            return;
                        } else if (goods.getEffect() == 9986) {
                            Intent intent = new Intent();
                            intent.putExtra("usergoodsid", id);
                            intent.putExtra("goodsid", goodsId);
                            intent.setClass(GoodsActivity.this, MoveCityActivity.class);
                            startActivityForResult(intent, 19);
                            if (getParent() != null) {
                                getParent().finish();
                            }
                            bUse.setEnabled(true);
                            Toast message = Utils.getToastLong(GoodsActivity.this, R.string.tt_63);
                            message.show();
                        } else {
                            // Effects 9989, 9990 and 9991 only show a toast and return. Nothing is
                            // sent and the screen stays open.
                            if (goods.getEffect() == 9989) {
                                Toast message = Utils.getToastLong(GoodsActivity.this, R.string.t_103);
                                message.show();
                                bUse.setEnabled(true);
                                return;
                            } else if (goods.getEffect() == 9991 || goods.getEffect() == 9990) {
                                Toast message = Utils.getToastLong(GoodsActivity.this, R.string.t_104);
                                message.show();
                                bUse.setEnabled(true);
                                return;
                            } else if (goods.getEffect() == 9984) {
                                Intent intent = new Intent();
                                intent.putExtra("usergoodsid", id);
                                intent.putExtra("goodsid", goodsId);
                                intent.setClass(GoodsActivity.this, BalanceActivity.class);

                                startActivityForResult(intent, BALANCEACTIVITY);
                                if (getParent() != null) {
                                    getParent().finish();
                                }
                                return;
                            } else if (goods.getEffect() == 9985) {
                                // Effect 9985 is refused while the user's status is above
                                // STATUS_NORMAL. Otherwise GameSceneActivity gets push 41 and a
                                // "freewar" command carrying STATUS_FREEWAR, 1 and 24, and the
                                // code still falls through to the general use command below.
                                if (user.getStatus() > User.STATUS_NORMAL) {
                                    Toast message = Utils.getToastShort(GoodsActivity.this, R.string.txt_382);
                                    message.show();
                                    bUse.setEnabled(true);
                                    return;
                                }
                                Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity",
                                        41, null);
                                Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity",
                                        45,
                                        "freewar", User.STATUS_FREEWAR, 1, 24);
                            }
                            // Each consumable that did not return or branch off above ends up
                            // here. PropertyActivity gets push 5, then a heroinventory sub-command
                            // 1 with the current city and the selected server's id.
                            Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 5, null);
                            int callbackCode = 20;
                            // The check is on id, the per-user instance id, not on goodsId. An
                            // instance id of 69 makes PropertyActivity receive callback 40, and
                            // any other id gives 20.
                            if (id == 68 || id == 69 || id == 70) {
                                callbackCode = 40;
                            }
                            Orderbroadcast.sendCommandName("com.renlalia.v2.drag.PropertyActivity", callbackCode,
                                    "heroinventory", id, 1, getCurrentUser().getCurrentCity(),
                                    MGameApplication.Instance().getServer().getSelectedServer().getSvrId());
                        }
                    }
                    // Reached by the equip path, the type 8 path, effect 9986 and the general
                    // consumable path. Each of these closes the screen once its commands are sent.
                    GoodsActivity.this.finish();
                }
            });
        }

    }

    //根据宝石等级设置宝石图片
    private void setBg(int gem) {
        // With a gem level above zero, the item icon and the icon of the goods id that
        // Goods.getGoodsIdByLevel returns for that level are both turned into bitmaps. The gem
        // icon is shrunk to 25x25 and combined onto the item icon. A level of 0 or below shows the
        // plain item icon.
        if (gem > 0) {
            Bitmap bm = WidgetUtils.drawableToBitmap(this.getGameResource().getGoodsDrawable(goodsId));
            Bitmap sm = WidgetUtils.drawableToBitmap(this.getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(gem)));
            sm = WidgetUtils.zoomBitmap(sm, 25, 25);
            iv.setImageBitmap(WidgetUtils.createBitmap(bm, sm));
        } else {
            iv.setImageDrawable(this.getGameResource().getGoodsDrawable(goodsId));
        }
    }

    // 处理函数
    @Override
    public void dispactch(Message msg, String[] strs) {
        // Only message 0x284 is handled, and every other message is ignored. It rereads the
        // "_user_goods" cache and, for each entry whose instance id matches this screen's id,
        // redraws the icon. setBg then sets the image again from goodsId and that entry's current
        // gem level.
        switch (msg.what) {
            case 0x284:
                ArrayList<UserGoods> cachedGoods = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
                if (iv != null && cachedGoods.size() != 0) {
                    for (int i = 0; i < cachedGoods.size(); i++) {
                        if (cachedGoods.get(i).getId() == id) {
                            iv.setImageDrawable(this.getGameResource().getGoodsDrawable(id));
                            setBg(cachedGoods.get(i).getGem());
                        }
                    }
                }
                break;
        }
    }

    // 物品分解
    public void decompositionDialog() {
        // Confirmation before breaking an item down. OK pushes 5 to PropertyActivity, sends
        // heroinventory sub-command 4 for this instance in the current city with callback 11, then
        // closes the dialog and this screen. Cancel only closes the dialog, so the item screen
        // stays open.
        CustomDialog.Builder b =
                new CustomDialog.Builder(this).setTitle(getString(R.string.msg_184)).setMessage(
                        getString(R.string.n_48));

        b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 5, null);
                Orderbroadcast.sendCommandName("com.renlalia.v2.drag.PropertyActivity", 11, "heroinventory", id,
                        4, getCurrentUser().getCurrentCity());
                // 关闭Dialog
                dialog.dismiss();
                GoodsActivity.this.finish();
            }
        });
        b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                    }

                }).create();
        b.show();
    }

    // 物品破坏
    public void myAlertDialog() {
        // Confirmation before destroying an item. It follows the same pattern as
        // decompositionDialog, but sends heroinventory sub-command 3 with callback 10.
        CustomDialog.Builder b =
                new CustomDialog.Builder(this).setTitle(getString(R.string.msg_184))
                        .setMessage(getString(R.string.new_47));

        b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity", 5, null);
                        Orderbroadcast.sendCommandName("com.renlalia.v2.drag.PropertyActivity", 10,
                                "heroinventory", id, 3, getCurrentUser().getCurrentCity());
                        // 关闭Dialog
                        dialog.dismiss();
                        GoodsActivity.this.finish();
                    }
                });
        b.setNeutralButton(getResources().getString(R.string.server_btnCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                    }
                }).create();
        b.show();
    }

    /**
     * Acts only on the BalanceActivity request. A result code of 1 forwards push 20 with "ok" to
     * PropertyActivity, and this screen finishes whatever the result code. Results for requests 18
     * and 19 are not handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BALANCEACTIVITY) {
            if (resultCode == 1) {
                Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity",
                        20,
                        new String[]{"ok"});
            }
            this.finish();
        }
    }
}
