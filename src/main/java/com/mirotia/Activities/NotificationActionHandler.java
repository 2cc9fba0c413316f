/*
 * Activity opened from a notification. It shows an exit layout, registers a Messenger with the
 * service through initItems and checks each incoming intent. A notificationValue of "quit" only
 * sets lastWasQuit. The exit comes later: runInitialServiceCalls sends message 650 and sets
 * isExiting, and the handler then calls exitProgram when message 1127 arrives.
 */
package com.mirotia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.generic.AndroidItems;
import com.generic.Globals;

public class NotificationActionHandler extends ActionBarActivityExt {
	boolean lastWasQuit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AndroidItems.getExitingLayout());
		super.initItems(this, new Messenger(new IncomingHandler()));
		Globals.logIt("LIFE CYCLE", "MADE NOTIF HANDLER");

		checkIntent(getIntent());

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Globals.logIt("LIFE CYCLE ON NEW INTENT NOTIFHANDLER", "RUN");
		checkIntent(intent);
	}

	@Override
	protected void checkIntent(Intent intent) {
		Globals.logIt("LIFE CYCLE", "CHECK INTENT");
		String val = "";
		if (intent != null) {
			Globals.logIt("QC1", "FROM NOTIF");
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Globals.logIt("QC2", "FROM NOTIF");
				val = null;
			} else {
				Globals.logIt("QC3", "FROM NOTIF");
				val = extras.getString("notificationValue");
			}
		}
		// A null intent leaves val empty, and missing extras make it null. Only "quit", in any
		// case, marks the exit.
		if (val != null) {
			Globals.logIt("QC4", "FROM NOTIF");
			if (val.equalsIgnoreCase("quit")) {
				Globals.logIt("LIFE CYCLE", "FROM NOTIF IN HANDLER");
				Globals.logIt("LIFE CYCLE", "SEND QUIT INTENT TO " + Globals.launchClass.toString());
				Intent quitIntent = new Intent(this, Globals.launchClass);
				quitIntent.putExtra("notificationValue", "quit");
				quitIntent.addCategory("android.intent.action.MAIN");
				quitIntent.addCategory("android.intent.category.LAUNCHER");
				quitIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				lastWasQuit = true;
			}else{
				Globals.logIt("LIFE CYCLE", "DONT QUIT");
			}
		}
	}

	@Override
	public void runInitialServiceCalls() {
		super.runInitialServiceCalls();
		// The base calls run first, and the quit request is sent only after them.
		if (lastWasQuit) {
			sendMessageToService(650);
			isExiting = true;
		}
	}

	class IncomingHandler extends ActionBarActivityExt.IncomingHandler {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				Globals.logIt("MAP GETTING MSG FROM SERVICE", String.valueOf(msg.what));
				switch (msg.what) {
				case 1127:
					// 1127 ends the program only after this screen has asked to quit; otherwise
					// the message is ignored.
					if (isExiting) {
						exitProgram();
					}

					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} else {
				// A null message is answered by sending 630 to the service.
				sendMessageToService(630);
			}
		}
	}

}
