/*
 * Pays in-game currency with a prepaid card's PIN and serial through a SOAP web service. onCreate
 * loads the card types and their parallel send values from META-INF/id.conf into the spinner, and
 * the selection sets typeCard. doSubmit starts SoapDelegate, whose background step calls
 * getRemoteInfo to build the signed request and return the reply's first property. onPostExecute
 * splits that pipe-separated reply, sends a paypal command with a new order id when it succeeds,
 * and always shows the reply's message field.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Properties;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FamobilePayUI extends Activity {

	private EditText pincard;
	private EditText serialcard;
	private Spinner mSpinner;
	/**
	 * Parallel to typeCards: choosing spinner position 2 shows typeCards[2] but sends
	 * typeCards1[2] as typeCard.
	 */
	private String[] typeCards;
	private String[] typeCards1;
	private final int PAY = 1;
	private final int PAY_OK = 2;

	private String Pin_card;
	private String Serial_card;
	private String typeCard;
	private String UserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.famobile_pay);
		mSpinner = (Spinner) findViewById(R.id.typecards);

		pincard = (EditText) findViewById(R.id.pincard);
		serialcard = (EditText) findViewById(R.id.serialcard);
		UserName = MGameApplication.Instance().getCurrentUser()
				.getUsername();
		Properties properties = new Properties();
		try {
			properties.load(getClassLoader().getResourceAsStream(
					"META-INF/id.conf"));
			// Both properties are split on a literal pipe; if loading throws IOException, both
			// arrays stay null.
			typeCards = properties.getProperty("cardName").split("\\|");
			typeCards1 = properties.getProperty("pushName").split("\\|");
		} catch (IOException e) {
			e.printStackTrace();
		}

		mSpinner.setAdapter(new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, typeCards));

		((ArrayAdapter) mSpinner.getAdapter())
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				typeCard = typeCards1[arg2];

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	public String makeOrderId() {
		Date now = new Date();
		Properties properties = new Properties();
		String ChannelID = "";
		try {
			properties.load(getClassLoader().getResourceAsStream(
					"META-INF/id.conf"));
			ChannelID = properties.getProperty("channelID");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Channel id followed by the Date getter values, joined with no separators or padding.
		return String.format("%s%d%d%d%d%d%d", ChannelID,now.getYear(),
				now.getMonth(), now.getDay(), now.getHours(), now.getMinutes(),
				now.getSeconds());
	}

	private boolean checkEmpty() {
		Pin_card = pincard.getText().toString();
		Serial_card = serialcard.getText().toString();
		if (TextUtils.isEmpty(Pin_card) || TextUtils.isEmpty(Serial_card)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * checkEmpty also copies the field text into Pin_card and Serial_card, which are then passed
	 * to the task; its second call reads the fields again to decide on the toast.
	 */
	public void doSubmit(View v) {
		if (!checkEmpty()) {
			new SoapDelegate().execute(new String[] { Pin_card, Serial_card });

		}
		if (checkEmpty()) {
			Toast.makeText(this, "Vui lòng nhập đúng mã thẻ và Serial thẻ",
					Toast.LENGTH_SHORT).show();
		}

	}

	public void doCancel(View v) {
		finish();
	}

	public final String MD5(String text) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform default charset, so the hash depends on it for non-ASCII
			// text.
			byte[] inputBytes = text.getBytes();
			MessageDigest messageDigest = MessageDigest
					.getInstance("MD5");
			messageDigest.update(inputBytes);
			byte[] digestBytes = messageDigest.digest();
			int length = digestBytes.length;
			char[] hexChars = new char[length * 2];
			int pos = 0;
			// Each digest byte becomes two uppercase hex digits, high nibble first; byte 0xA7
			// gives 'A' then '7', and a 16-byte MD5 digest yields 32 characters.
			for (int index = 0;; index++) {
				if (index >= length)
					return new String(hexChars);
				int value = digestBytes[index];
				int next = pos + 1;
				hexChars[pos] = hexDigits[(0xF & value >>> 4)];
				pos = next + 1;
				hexChars[next] = hexDigits[(value & 0xF)];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when hashing throws.
		return null;
	}

	public String getRemoteInfo(String Pin_card, String serial_card) {
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "Galaxy_PaymentCard";
		String URL = MConsCalculate.propertiesMap.get("pay_url");
		String SOAP_ACTION = "http://tempuri.org/Galaxy_PaymentCard";
		int   SELECTED_SVR_ID = MGameApplication.Instance().getServer().getSelectedServer().getSvrId();
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		String FA_ACCOUNT = "YOUR_FA_ACCOUNT";
		request.addProperty("Server_ID", SELECTED_SVR_ID+"");
		request.addProperty("fa_account", FA_ACCOUNT);
		request.addProperty("Pin_card", Pin_card);
		request.addProperty("serial_card", serial_card);
		request.addProperty("type_card", typeCard);
		request.addProperty("UserName", UserName);
		// The signature is the uppercase MD5 of account, PIN, serial, card type and user name
		// joined in this order.
		request.addProperty("Signature", MD5(FA_ACCOUNT + Pin_card
				+ serial_card + typeCard + UserName));

		Properties properties = new Properties();
		String ChannelID="";
		try {
			properties.load(getClassLoader().getResourceAsStream("META-INF/id.conf"));
			ChannelID=properties.getProperty("channelID");
			// ChannelID is added only when the config loads, so a load failure sends the request
			// without it.
			request.addProperty("ChannelID", ChannelID);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE transport = new HttpTransportSE(URL);
		try {

			// A failed call is only logged; bodyIn then is not a SoapObject and the method returns
			// null.
			transport.call(SOAP_ACTION, envelope);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// No response body (call failed or fault returned)
		if (!(envelope.bodyIn instanceof SoapObject))
			return null;
		SoapObject response = (SoapObject) envelope.bodyIn;
		// Only the first property of the response is used, as its string form.
		String rt = response.getProperty(0).toString();
		return rt;
	}

	private class SoapDelegate extends AsyncTask<String, Void, String> {

		/**
		 * The dialog is shown when the task is constructed, on the UI thread in doSubmit.
		 */
		ProgressDialog pd = ProgressDialog.show(FamobilePayUI.this, null, "Loading...");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = getRemoteInfo(params[0], params[1]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null && pd != null)
				pd.dismiss();
			if (result != null) {
				// A reply such as "0|50|text" gives status 0, amount 50 and the toast text; a
				// non-numeric first or second field makes Integer.valueOf throw
				// NumberFormatException.
				String[] arr = result.split("\\|");
				if (pd != null)
					pd.dismiss();

				String tools = arr[1];
				// Only a positive amount together with a zero status sends the paypal command and
				// sets the result.
				if (Integer.valueOf(tools) > 0 && Integer.valueOf(arr[0]) == 0) {
					Orderbroadcast.sendCommand(FamobilePayUI.this,
							2, "paypal", new Object[] {
									tools, makeOrderId(), 0 });

					// Result code 1111 tells the calling activity that a payment went through.
					setResult(1111);
				}
				cancel(true);
				Toast.makeText(FamobilePayUI.this, arr[2], Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
}
