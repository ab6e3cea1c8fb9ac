/*
 * Shows text on one toast shared through ToastUtils. The first run creates the toast and centres
 * its message view. Later runs only replace the text and show the toast again, so every call
 * reuses one toast object. Any exception is printed and swallowed, so a failed toast never reaches
 * the caller.
 */
package com.selvivo.util;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.framework.HSApplication;

/** Shows the text in the shared toast, creating the toast on first use. */
final class ToastRunnable implements Runnable {

	final String text;
	final int duration;

	ToastRunnable(String text) {
		this.text = text;
		this.duration = Toast.LENGTH_SHORT;
	}

	@Override
	public final void run() {
		try {
			if (ToastUtils.toast == null) {
				ToastUtils.toast = Toast.makeText(HSApplication.getContext(), text, duration);
				TextView tvText = (TextView) ToastUtils.toast.getView().findViewById(android.R.id.message);
				if (tvText != null) {
					tvText.setGravity(Gravity.CENTER);
				}
			}
			ToastUtils.toast.setText(text);
			ToastUtils.toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
