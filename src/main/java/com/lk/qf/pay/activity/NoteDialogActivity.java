package com.lk.qf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.callatro.pay.R;

/**
 * A notice shown as a dialog: the "title" and "content" extras and an OK button that closes it.
 */
public class NoteDialogActivity extends BaseActivity {

	private TextView titleText;
	private TextView contentText;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_note_dialog);
		titleText = (TextView) findViewById(R.id.noteTitleText);
		contentText = (TextView) findViewById(R.id.noteContentText);
		okButton = (Button) findViewById(R.id.noteOkButton);
		titleText.setText(getIntent().getStringExtra("title"));
		contentText.setText(getIntent().getStringExtra("content"));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
