/*
 * Builds one row per troop of the current city: a label with the troop's name and quantity, and a
 * numeric count field. On send, every positive count becomes an ArmItem and its upkeep is summed.
 * The travel time is worked out from the current city's tile to the target using the slowest
 * chosen troop, and a CombatQueue is posted as JSON under request code ADDQ. The send button stays
 * disabled until dispactch gets that reply. An "err" reply turns the button back on; any other
 * reply reloads the queue and troops and closes the screen.
 */
package com.renlalia.v2;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Arm;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sends troops of the current city to the tile given as "tileID" ("name" is its title) for what
 * "type_id" asks (1 spy, 2 reinforce, 8 attack, 512 conquer), as the march type the combat queue
 * reads (8 spy, 1 reinforce, 2 attack, 512 conquer). The user enters a count per troop; a count
 * above what the city has is refused. The march is worked out like the trading centre's return
 * march and sent as "addcombatqueue". On success the combat queue and troops are asked for again.
 */
public class SendTroopsActivity extends CustomizeActivity {

	/**
	 * Request code sent with "addcombatqueue". dispactch drops replies whose what differs.
	 */
	private final int ADDQ = 10;
	private int tileID;
	private int marchType;
	private ArrayList<CityTroop> troops;
	/**
	 * Filled together with the troop rows in onCreate, so counts.get(i) is the field of
	 * troops.get(i).
	 */
	private final ArrayList<EditText> counts = new ArrayList<EditText>();
	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendtroopsactivity);
		// Stays -1 when the extra is missing.
		tileID = getIntent().getIntExtra("tileID", -1);
		// With no "type_id" the default 8 asks for an attack, which marchType turns into march
		// type 2.
		marchType = marchType(getIntent().getIntExtra("type_id", 8));
		String target = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.title)).setText(getString(R.string.send_troops,
				TextUtils.isEmpty(target) ? Utils.getXYString(tileID) : target));
		LinearLayout box = (LinearLayout) findViewById(R.id.troops);
		troops = getCurrentUser().getCurrentCityTroops();
		for (CityTroop t : troops) {
			LinearLayout row = new LinearLayout(this);
			TextView name = new TextView(this);
			// With no matching arm, the row names the troop by its id.
			Arm arm = Armies.getArm(t.getTroopID());
			name.setText(getString(R.string.troop_row, arm != null ? arm.getName() : String.valueOf(t.getTroopID()),
					t.getQuantity()));
			// Width 0 with weight 1 for both views splits each row evenly between the label and
			// the count field.
			row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			EditText count = new EditText(this);
			count.setInputType(InputType.TYPE_CLASS_NUMBER);
			row.addView(count, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			counts.add(count);
			box.addView(row);
		}
		btn_send = (Button) findViewById(R.id.send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The march type of what the caller asks for. */
	private static int marchType(int typeId) {
		// Example: type 1 gives 8, 2 gives 1, 8 gives 2. 512, and any other value, is returned
		// unchanged.
		switch (typeId) {
		case 1:
			return 8;
		case 2:
			return 1;
		case 8:
			return 2;
		default:
			return typeId;
		}
	}

	/**
	 * Empty, unreadable or zero counts leave a troop at home; a count above its quantity refuses
	 * the march.
	 */
	private void send() {
		ArrayList<CityTroop> chosen = new ArrayList<CityTroop>();
		List<ArmItem> items = new ArrayList<ArmItem>();
		int upkeep = 0;
		for (int i = 0; i < troops.size(); i++) {
			CityTroop t = troops.get(i);
			int n;
			try {
				// An empty field, or a number beyond int range, throws and is counted as 0.
				n = Integer.parseInt(counts.get(i).getText().toString().trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n <= 0) {
				continue;
			}
			// One count above its quantity stops the whole send, even for troops already checked,
			// so nothing is queued. Example: quantity 50 and entry 60 shows the toast and returns.
			if (n > t.getQuantity()) {
				Arm a = Armies.getArm(t.getTroopID());
				Utils.getToastShort(this, getString(R.string.map_too_many,
						a != null ? a.getName() : String.valueOf(t.getTroopID()), t.getQuantity())).show();
				return;
			}
			ArmItem ai = new ArmItem();
			ai.setArmID(t.getTroopID());
			ai.setLevel(t.getAttackLevel());
			ai.setCountingLoss(0);
			ai.setQuantity(n);
			ai.setCaptives(0);
			items.add(ai);
			chosen.add(t);
			Arm arm = Armies.getArm(t.getTroopID());
			// Per-unit upkeep times the count, summed over the chosen troops. Example: upkeep 3
			// and 20 units add 60. An unknown arm adds 0.
			upkeep += arm != null ? arm.getUpkeep() * n : 0;
		}
		// Reached when every count was empty, unreadable or zero.
		if (chosen.isEmpty()) {
			Utils.getToastShort(this, R.string.no_troops).show();
			return;
		}
		int fromCity = getCurrentUser().getCurrentCity();
		Point from = new Point(WorldMapTile.getX(fromCity), WorldMapTile.getY(fromCity));
		Point to = new Point(WorldMapTile.getX(tileID), WorldMapTile.getY(tileID));
		// The result is in seconds. It depends on the slowest of the chosen troops and on the
		// tournament square level.
		int seconds = Combats.getTimeQuotientTurnier(from, to, Combats.GetSlowest(chosen, false),
				Combats.getTournamentSquareLevel());
		CombatQueue combat = new CombatQueue();
		combat.setID(0);
		combat.setMarchType(marchType);
		combat.setFromCityID(fromCity);
		combat.setToCityID(tileID);
		combat.setHeroID(0);
		combat.setTroops(Combats.TroopsToString(items));
		combat.setResources("0|0|0|0");
		combat.setCompleted(false);
		combat.setUpkeep(upkeep);
		// 1000L keeps the product in long so a long march cannot overflow int. Example: 3600 s
		// puts arrival 3,600,000 ms after now.
		combat.setArrivalTime(new Date(MConsCalculate.getCurrentTime() + seconds * 1000L));
		combat.setCatapults("");
		combat.setSpyIntoType(0);
		// Keeps a second tap from posting the same march again while the reply is pending.
		btn_send.setEnabled(false);
		Orderbroadcast.sendCommand(this, ADDQ, "addcombatqueue",
				new Object[] { JsonParseUtil.conventObjectToJson(combat) });
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		if (msg.what != ADDQ) {
			return;
		}
		// Only "err" as the first element counts as failure. A null or empty reply is treated as
		// success.
		if (strs != null && strs.length > 0 && strs[0].equals("err")) {
			Utils.getToastShort(this, R.string.send_failed).show();
			btn_send.setEnabled(true);
		} else {
			// Asks the server for the combat queue and city troops again, so the new march and the
			// changed counts are reloaded.
			Orderbroadcast.sendCommand("combatqueue");
			Orderbroadcast.sendCommand("getcitytroops");
			Utils.getToastShort(this, R.string.sent).show();
			finish();
		}
	}
}
