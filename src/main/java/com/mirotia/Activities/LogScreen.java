/*
 * Screen that shows Globals.logBuffer in a scrolling text area, with buttons to refresh it, send
 * it through an InitGT task and clear it. onCreate fills the view before any button can be
 * pressed, so logView is already set when clearLogs uses it.
 */
package com.mirotia.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.mirotia.GeoTalkCommon.InitGT;

import java.sql.Timestamp;

public class LogScreen extends Activity {
	TextView logView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AndroidItems.getLogLayoutID());
		displayNewLogInfo();
		findViewById(AndroidItems.getLogRefreshBtn()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				displayNewLogInfo();
			}

		});

		findViewById(AndroidItems.getLogFeedbackSendBtn()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendLogToServer();
			}
		});

		findViewById(AndroidItems.getLogClearLogBtn()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearLogs();
			}
		});

		((TextView) findViewById(AndroidItems.getLogTextArea())).setMovementMethod(new ScrollingMovementMethod());
	}

	/**
	 * Shows Globals.logBuffer in place of the text shown before (the buffer holds every line).
	 */
	void displayNewLogInfo() {
		logView = (TextView) findViewById(AndroidItems.getLogTextArea());
		// When the buffer is empty there are three cases. If debugging is on and nothing is shown
		// yet, a placeholder appears. If debugging is off, a disabled notice appears. Otherwise a
		// timestamped "no new messages" line is added to the current text.
		if (Globals.logBuffer.equalsIgnoreCase("")) {
			if (Globals.DEBUG_SHOW && logView.getText().toString().equalsIgnoreCase("")) {
				logView.setText("No debugging info has been logged, or it is disabled");
			} else if (!Globals.DEBUG_SHOW) {
				logView.setText("Logging is disabled");
			} else {
				logView.setText(logView.getText() + new Timestamp(System.currentTimeMillis()).toString() + " : MANUAL REFRESH --- No New Messages At This Time\n\n");
			}

		} else {
			logView.setText(Globals.logBuffer);
		}

		// Posted so it runs after layout, once getLayout is available. If the last line ends at
		// 900 px in a 600 px view, it scrolls 300 px to show the end.
		logView.post(new Runnable() {
			public void run() {
				int scrollamount = logView.getLayout().getLineTop(logView.getLineCount()) - logView.getHeight();
				// if there is no need to scroll, scrollamount will be <=0
				if (scrollamount > 0)
					logView.scrollTo(0, scrollamount);
				else
					logView.scrollTo(0, 0);
			}
		});
	}

	void clearLogs() {
		Globals.logBuffer = "";
		// A later refresh with an empty buffer and debugging on adds to this text, because the
		// view is no longer empty.
		logView.setText(new Timestamp(System.currentTimeMillis()).toString() + "LOG CLEARED");
	}

	void sendLogToServer() {
		new InitGT(this).execute("sendComments", "DEBUG LOG", "", "", Globals.logBuffer);
	}

}
