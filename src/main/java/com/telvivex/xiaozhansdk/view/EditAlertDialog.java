package com.telvivex.xiaozhansdk.view;

import android.content.Context;
import android.widget.EditText;

/**
 * A dialog asking for one line of text. Its OK button's listener decides whether it closes.
 */
public class EditAlertDialog extends MyAlertDialog {

	public EditAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends MyAlertDialog.Builder {
		private final EditText editText;

		public Builder(Context context) {
			super(context);
			editText = new EditText(context);
		}

		/**
		 * The text to start from, or, with asHint, the hint shown while the box is empty.
		 */
		public void setEditContent(String text, boolean asHint) {
			if (asHint) {
				editText.setHint(text);
			} else {
				editText.setText(text);
			}
		}

		public void setInputType(int inputType) {
			editText.setInputType(inputType);
		}

		public String getEditContent() {
			return editText.getText().toString();
		}

		@Override
		public MyAlertDialog show() {
			EditAlertDialog dialog = new EditAlertDialog(context);
			if (title != null) {
				dialog.addText(title, 18);
			}
			dialog.content.addView(editText);
			addButtons(dialog, false);
			dialog.show();
			return dialog;
		}
	}
}
