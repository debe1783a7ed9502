package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.BuildCost;
import com.renlalia.client.BuildInfo;
import com.renlalia.client.Buildings;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Map;

/**
 * Buildings that can go on the empty point given as "pointID": every building with a level-1 cost
 * in the client's catalogue that is no resource field (ids 1 to 4) or wall (37 to 39), is not yet
 * in the current city, and whose prerequisites the city meets. A choice posts BUILD (arg1 point,
 * arg2 building) to the game scene and returns both ids.
 */
public class BuildListTabActivity extends CustomizeActivity {

	private int pointID;
	private final ArrayList<BuildCost> costs = new ArrayList<BuildCost>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buildlisttabactivity);
		((TextView) findViewById(R.id.title)).setText(R.string.build_list);
		pointID = getIntent().getIntExtra("pointID", -1);
		User user = getCurrentUser();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> rows = new ArrayList<String>();
		for (BuildCost cost : Buildings.getBuildCosts()) {
			int id = cost.getBuildID();
			BuildInfo info = Buildings.getBuild(id);
			if (cost.getLevel() != 1 || info == null || ids.contains(id) || !canBuild(user, info)) {
				continue;
			}
			ids.add(id);
			costs.add(cost);
			rows.add(getString(R.string.build_row, info.getName(), cost.getWood(), cost.getClay(),
					cost.getIron(), cost.getFood()));
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				build(costs.get(position));
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean canBuild(User user, BuildInfo info) {
		int id = info.getBuildID();
		if (id <= 4 || (id >= 37 && id <= 39) || user.hasBuild(id)) {
			return false;
		}
		Map<Integer, Integer> reqs = info.getPrerequisites();
		if (reqs != null) {
			for (Map.Entry<Integer, Integer> req : reqs.entrySet()) {
				// Key 0 is a VIP level, which only the warehouse upgrade checks.
				if (req.getKey() > 0 && user.getBuildMaxLevel(req.getKey()) < req.getValue()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Same checks as the upgrade screen: a free build slot, then the resources.
	 */
	private void build(BuildCost cost) {
		User user = getCurrentUser();
		int buildID = cost.getBuildID();
		if (!user.checkCanBuilding(buildID)) {
			Utils.getToastShort(this, R.string.msg_62).show();
		} else if (!user.CheckResouce(cost.getWood(), cost.getClay(), cost.getIron(), cost.getFood())) {
			Utils.getToastShort(this, R.string.loading_17).show();
		} else {
			Handler scene = MGameApplication.Instance().getCurrentGameSceneActivity().handler;
			scene.sendMessage(scene.obtainMessage(GameSceneActivity.BUILD, pointID, buildID));
			Intent data = new Intent();
			data.putExtra("buildID", buildID);
			data.putExtra("pointID", pointID);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
