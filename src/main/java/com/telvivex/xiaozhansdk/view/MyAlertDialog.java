/*
 * Builds a dialog in code: a vertical content layout takes the title and message text, then a row
 * of equal-width buttons. The Builder collects texts and listeners, and show adds them in order
 * (title, message, buttons) before displaying the dialog. A button runs its listener and then
 * closes the dialog, unless it has a listener and was added with dismiss false. EditAlertDialog
 * uses that case for its OK button, so the listener decides whether the dialog closes.
 */
package com.telvivex.xiaozhansdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a title, a message and two buttons. A button without a listener
 * closes the dialog.
 */
public class MyAlertDialog extends Dialog {

	protected final LinearLayout content;
	protected final LinearLayout buttons;

	public MyAlertDialog(Context context) {
		super(context);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// 16 dp of padding; at density 2 this is 32 px on every side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		// Not attached here. addButtons adds this row after the text, so it sits at the bottom.
		buttons = new LinearLayout(context);
		setContentView(content);
	}

	protected void addText(String text, float size) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(size);
		content.addView(view);
	}

	protected void addButton(String text, final DialogInterface.OnClickListener listener, final int which,
			final boolean dismiss) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener receives this dialog and the BUTTON_ constant the button was
					// added with.
					listener.onClick(MyAlertDialog.this, which);
				}
				// A button without a listener always closes the dialog; with a listener, the
				// dismiss flag decides.
				if (listener == null || dismiss) {
					dismiss();
				}
			}
		});
		// Width 0 with weight 1 shares the row equally among the buttons.
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	public static class Builder {
		protected final Context context;
		protected String title;
		protected String message;
		protected String positiveText;
		protected String negativeText;
		protected DialogInterface.OnClickListener positiveListener;
		protected DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public MyAlertDialog show() {
			MyAlertDialog dialog = new MyAlertDialog(context);
			if (title != null) {
				dialog.addText(title, 18);
			}
			// A message equal to the title is not shown a second time.
			if (message != null && !message.equals(title)) {
				dialog.addText(message, 16);
			}
			addButtons(dialog, true);
			dialog.show();
			return dialog;
		}

		protected void addButtons(MyAlertDialog dialog, boolean dismissOnPositive) {
			if (positiveText != null) {
				// The positive button is added first, so it comes before the negative one in the
				// row. A button whose text was never set is left out.
				dialog.addButton(positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, dismissOnPositive);
			}
			if (negativeText != null) {
				dialog.addButton(negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, true);
			}
			// The row is added even when it holds no buttons. Each show builds a new dialog, so
			// the row is attached only once.
			dialog.content.addView(dialog.buttons);
		}
	}
}
