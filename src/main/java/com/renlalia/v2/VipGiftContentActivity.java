/*
 * Displays the gift contents from the "gps" extra as a FlingGallery with one page, which holds a
 * three-column grid of items. Only packages with a positive count appear. Type 2 entries use the
 * gold icon and type 1 entries use the goods drawable. Each grid cell's layout carries an
 * Object[]{package, type} tag. ShowGoodsOnClick reads that tag and opens a CustomDialog that
 * describes the goods or the gold amount. Touch events on the activity are forwarded to the
 * gallery.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.GiftPackage;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.FlingGallery;
import com.renlalia.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class VipGiftContentActivity extends CustomizeActivity {


    private FlingGallery mGallery;
    private Button btn_Ok;
    private final int FIRSTCHARGEGIFT = 1;
    ArrayList<GiftPackage> giftList;

    /**
     * The adapter's count comes from this array, so the gallery has exactly one page. The label
     * text never appears, because getView is overridden.
     */
    private final String[] mLabelArray = new String[]{"View1"};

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
        setContentView(R.layout.vip_gift_content_layout);
        getWindow().setAttributes(
                Utils.getWinlayoutParams(this, 0.68, 0.88));
        getWindow().setGravity(Gravity.CENTER);
        Utils.debug("sck:查看VIP礼包信息");
        // Expects the Intent to carry a "gps" extra, as VipGiftActivity sends it. getExtras
        // returns null when the Intent has no extras at all.
        giftList = (ArrayList<GiftPackage>) getIntent().getExtras().getSerializable("gps");
        if (giftList == null) {
            // finish only schedules the activity to close, so the rest of onCreate still runs.
            finish();
        }

        mGallery = new FlingGallery(this);
        mGallery.setIsGalleryCircular(false);

        // Ignores convertView and builds a new page on every call by delegating to
        // galleryViewItem.
        mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                android.R.layout.simple_list_item_1, mLabelArray) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                return galleryViewItem(position);
            }

        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        LinearLayout layout = (LinearLayout) findViewById(R.id.content);
        layout.addView(mGallery, layoutParams);

        Button btn = (Button) findViewById(R.id.close);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VipGiftContentActivity.this.finish();
            }
        });

    }

    /**
     * Both fields are overwritten on every galleryViewItem call, so they refer to the most
     * recently built page.
     */
    MyGridView actionsLayout;
    TextView tv;

    /**
     * The position argument is not used. Every page is built from the whole giftList.
     */
    public View galleryViewItem(int i) {

        ViewGroup qaBarRoot = (ViewGroup) ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.flop_gridview, null);

        actionsLayout = (MyGridView) qaBarRoot
                .findViewById(R.id.qb_gv);
        tv = (TextView) qaBarRoot.findViewById(R.id.title);

        List<ActionItem> list = new ArrayList<ActionItem>();
        tv.setText(getString(R.string.gift_11));
        ShowGoodsOnClick gClick = new ShowGoodsOnClick();
        for (GiftPackage g : giftList) {
            // Packages with a count of zero or less are skipped, and so are types other than 1 and
            // 2. For example, a type 2 package with count 500 becomes a cell labeled "500" with
            // the gold icon and the tag {g, 2}.
            if (g.getNums() > 0) {
                String num = "" + g.getNums();

                Utils.debug("sck:VIP礼包信息：" + g.getType() + "," + g.getNums() + "," + g.getGoodsId() + "," + g.getSkill() + "," + g.getEffect());
                if (g.getType() == 2) {
                    // The Object[]{package, type} pair becomes the tag on the cell layout, and
                    // ShowGoodsOnClick decodes it.
                    list.add(new ActionItem(new Object[]{g, 2}, num, getResources().getDrawable(R.drawable.flop_gold), gClick));
                }
                if (g.getType() == 1) {
                    Drawable d = MGameApplication.Instance().getGameResource().getGoodsDrawable(g.getGoodsId());
                    list.add(new ActionItem(new Object[]{g, 1}, num, d, gClick));
                }

            }
        }
        // setList has to be called before the grid asks for views, because it supplies both the
        // list and the inflater.
        TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
        myTroopAdapter.setList(list);
        actionsLayout.setAdapter(myTroopAdapter);
        actionsLayout.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        actionsLayout.setVerticalSpacing(1);
        actionsLayout.setHorizontalSpacing(1);
        actionsLayout.setNumColumns(3);


        return qaBarRoot;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards every touch to the gallery so that fling gestures can move between its pages.
        return mGallery.onGalleryTouchEvent(event);
    }

    //更新数据代码
    public void dispactch(Message msg, String[] strs) {
    }

    /**
     * Grid adapter over a list of ActionItem entries. It reuses recycled cells through a
     * GridHolder stored as the view's tag.
     */
    class TroopGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private List<ActionItem> list;

        public TroopGridAdapter(Context c) {
            context = c;
        }

        /**
         * Also fetches the LayoutInflater, so getView depends on this having been called first.
         */
        public void setList(List<ActionItem> list) {
            this.list = list;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int index) {
            return list.get(index);
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(int index, View view, ViewGroup parent) {
            GridHolder holder;

            // A new cell is inflated only when there is no recycled view. Otherwise the cached
            // holder avoids repeated findViewById lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.action_item, null);
                // 背景存在时设为完全不透明
                if (view.getBackground() != null)
                    view.getBackground().setAlpha(255);

                holder = new GridHolder();
                holder.appImage = (ImageView) view
                        .findViewById(R.id.qa_actionItem_icon);
                holder.appName = (TextView) view
                        .findViewById(R.id.qa_actionItem_name);
                holder.lyout = (LinearLayout) view.findViewById(R.id.lay_out);

                view.setTag(holder);
            } else {
                holder = (GridHolder) view.getTag();
            }

            ActionItem info = list.get(index);
            if (info != null) {
                holder.appName.setText(info.getActionName());
                holder.appImage.setImageDrawable(info.getIcon());
                // The tag and the listener both go on the inner layout, so the View that
                // ShowGoodsOnClick receives carries the item's Object[] tag.
                holder.lyout.setTag(info.getObject());
                holder.lyout.setOnClickListener(info.getOnClickListener());
            }
            return view;

        }

        private class GridHolder {
            ImageView appImage;
            TextView appName;
            LinearLayout lyout;

        }
    }

    /**
     * Opens a detail dialog for a tapped cell, choosing the layout by the type stored in the tag.
     */
    public class ShowGoodsOnClick implements View.OnClickListener {

        public void onClick(View v) {
            CustomDialog.Builder b;
            Object[] obj = (Object[]) v.getTag();
            if (obj != null) {
                GiftPackage g = (GiftPackage) obj[0];
                // obj[1] holds the boxed type. It is converted through toString and parseInt, so 1
                // and 2 select the cases below and any other value shows nothing.
                int type = Integer.parseInt(obj[1].toString());
                switch (type) {
                    case 1:
                        // For goods, the dialog title and description come from the current user's
                        // getGood entry for the package's goods id.
                        b = new CustomDialog.Builder(
                                VipGiftContentActivity.this).setTitle(MGameApplication.Instance().getCurrentUser().getGood(g.getGoodsId()).getName());
                        ViewGroup qaBarRoot = (LinearLayout) ((LayoutInflater) VipGiftContentActivity.this
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                R.layout.flop_view7, null);
                        ImageView icon = (ImageView) qaBarRoot.findViewById(R.id.flop_img);
                        icon.setImageDrawable(MGameApplication.Instance().getGameResource()
                                .getGoodsDrawable(g.getGoodsId()));
                        TextView textView = (TextView) qaBarRoot.findViewById(R.id.flop_text);
                        textView.setText(MGameApplication.Instance().getCurrentUser()
                                .getGood(g.getGoodsId()).getDesc());
                        b.setContentView(qaBarRoot);
                        b.setPositiveButton(getResources().getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        b.show();

                        break;
                    case 2:
                        // For gold, the dialog uses the fixed msg_90 title and formats the package
                        // count into str_1.
                        b = new CustomDialog.Builder(VipGiftContentActivity.this).setTitle(R.string.msg_90);

                        ViewGroup goldRoot = (LinearLayout) ((LayoutInflater) VipGiftContentActivity.this
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                R.layout.flop_view7, null);
                        ImageView goldIcon = (ImageView) goldRoot.findViewById(R.id.flop_img);
                        goldIcon.setImageDrawable(
                                MGameApplication.Instance().getResources().getDrawable(R.drawable.flop_gold));
                        TextView goldText = (TextView) goldRoot.findViewById(R.id.flop_text);
                        goldText.setText(getString(R.string.str_1, g.getNums()));
                        b.setContentView(goldRoot);

                        b.setPositiveButton(getResources().getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        b.show();
                        break;
                }
            }
        }
    }

}
