package com.renlalia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.uc.R;

/**
 * A dialog in the game's own look: a title, a message or a custom view, and up to three buttons
 * (positive, neutral, negative). It is made with CustomDialog.Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String neutralButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		private CustomDialog dialog;
		private View layout;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		/**
		 * The view is shown in place of the message.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Buttons may also be set after create(); they are wired into the dialog already made.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			bindButtons();
			return this;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			this.neutralButtonText = text;
			this.neutralButtonClickListener = listener;
			bindButtons();
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			bindButtons();
			return this;
		}

		/**
		 * Each call makes a new dialog; show() shows the last one made.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new CustomDialog(context, R.style.custom_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			layout = inflater.inflate(R.layout.customdialog, null);
			dialog.setContentView(layout);

			TextView txtTitle = (TextView) layout.findViewById(R.id.c_dialog_title);
			if (title != null) {
				txtTitle.setText(title);
			} else {
				txtTitle.setVisibility(View.GONE);
			}

			TextView txtMessage = (TextView) layout.findViewById(R.id.c_dialog_message);
			if (contentView != null) {
				txtMessage.setVisibility(View.GONE);
				if (contentView.getParent() != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.c_dialog_content);
				content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				txtMessage.setText(message);
			} else {
				txtMessage.setVisibility(View.GONE);
			}

			bindButtons();
			return dialog;
		}

		/**
		 * Shows the dialog made by create(), making one first if there is none.
		 */
		public CustomDialog show() {
			if (dialog == null) {
				create();
			}
			dialog.show();
			return dialog;
		}

		private void bindButtons() {
			if (dialog == null || layout == null) {
				return;
			}
			bindButton((Button) layout.findViewById(R.id.c_dialog_positive),
					positiveButtonText, positiveButtonClickListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton((Button) layout.findViewById(R.id.c_dialog_neutral),
					neutralButtonText, neutralButtonClickListener,
					DialogInterface.BUTTON_NEUTRAL);
			bindButton((Button) layout.findViewById(R.id.c_dialog_negative),
					negativeButtonText, negativeButtonClickListener,
					DialogInterface.BUTTON_NEGATIVE);
		}

		/**
		 * A button with no text stays hidden. A click calls the listener with the dialog and then
		 * dismisses it, as an AlertDialog does.
		 */
		private void bindButton(Button btn, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				btn.setVisibility(View.GONE);
				return;
			}
			final CustomDialog d = dialog;
			btn.setText(text);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(d, which);
					}
					d.dismiss();
				}
			});
		}
	}
}
