/*
 * Builds a themed dialog with a title, a text input, a cancel button and a positive button. The
 * builder keeps the built dialog and its inflated layout so that later calls can reach them.
 * create() must run first, because setPositiveButton and getInput only touch views once the dialog
 * and layout exist. The positive listener receives the dialog and BUTTON_POSITIVE, and it decides
 * for itself whether to dismiss.
 */
package com.renlalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalia.uc.R;

public class CommInputDialog extends Dialog {

	public CommInputDialog(Context context) {
		super(context);
	}

	public CommInputDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String positiveButtonText;
		private android.content.DialogInterface.OnClickListener 
		positiveButtonClickListener;
		
		private CommInputDialog dialog;
		private View layout;
		private EditText et;
		private TextView txtTitle;
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder(Context context, String title) {
			this.context = context;
			this.title = title;
		}
		
		public Builder setPositiveButton(android.content.DialogInterface.OnClickListener listener) {
			// Passing null text keeps whatever label the layout gives the button.
			return this.setPositiveButton(null, listener);
		}
		
		public Builder setPositiveButton(String positiveButtonText,
				android.content.DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			
			// Before create() the text and listener are only stored, and nothing later applies
			// them to the button, so call this after create().
			if (null!=dialog && null!=layout) {
				Button btnOk = (Button)layout.findViewById(R.id.common_btn_ok);
				
				if (null != this.positiveButtonText) {
					btnOk.setText(positiveButtonText);
				}
				
				btnOk.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						
					}
					
				});
			}
			
			return this;
		}
		
		public String getInput() {
			// Returns an empty string until create() has built the dialog.
			String rt = "";
			if (null!=dialog && null!=layout) {
				et = (EditText)dialog.findViewById(R.id.common_input);
				rt = et.getText().toString();
			}
			return rt;
		}
		/**
		 * Create the custom dialog
		 */
		public CommInputDialog create() {
			
			// Each call builds a fresh dialog and layout and replaces the ones the builder kept,
			// so later setPositiveButton and getInput calls act on the newest dialog.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new CommInputDialog(context, R.style.custom_dialog);
			layout = inflater.inflate(R.layout.common_input_layout, null);
			dialog.setContentView(layout);
			et = (EditText) dialog.findViewById(R.id.common_input);
			txtTitle = (TextView) dialog.findViewById(R.id.common_title);
			
			
			// A null or empty title leaves the layout's own title text in place.
			if (null!=title && !title.equals("")) {
				txtTitle.setText(title);
			}
			Button btnCancel = (Button) layout.findViewById(R.id.common_btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Uses cancel() rather than dismiss(), so any cancel listener set on the
					// dialog also fires before it closes.
					dialog.cancel();
					
				}
			});
			
			return dialog;
		}
	}

}
