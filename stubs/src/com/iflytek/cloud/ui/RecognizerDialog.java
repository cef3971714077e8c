// Stand-in for the speech recognition dialog (not the real SDK). There is no microphone here, so
// the dialog takes typed words as the heard text and hands them on as a recognition result in the
// service's JSON form: {"ws":[{"cw":[{"w":"<words>"}]}]}.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.speech.RecognizerResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener listener;
	private final EditText heardText;

	public RecognizerDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		heardText = new EditText(context);
		heardText.setHint("说话");
		Button doneButton = new Button(context);
		doneButton.setText("完成");
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hear(heardText.getText().toString());
			}
		});
		layout.addView(heardText);
		layout.addView(doneButton);
		setContentView(layout);
	}

	public void setParameter(String key, String value) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	private void hear(String words) {
		try {
			JSONObject word = new JSONObject().put("w", words);
			JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
			String result = new JSONObject().put("ws", new JSONArray().put(ws)).toString();
			if (listener != null) {
				listener.onResult(new RecognizerResult(result), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismiss();
	}
}
