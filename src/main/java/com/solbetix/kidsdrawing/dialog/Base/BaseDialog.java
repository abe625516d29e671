/*
 * Routes Handler messages to the dialog's overridable handleMessage through a weak reference, so
 * subclasses post to mHandler and handle results on the main loop.
 */
package com.solbetix.kidsdrawing.dialog.Base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BaseDialog extends Dialog {
	
	public static class StaticHandler extends Handler {
		private final WeakReference<BaseDialog> mDialog;
		
		public StaticHandler(BaseDialog dialog) {
			mDialog = new WeakReference<>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseDialog dialog = mDialog.get();
			// Once the dialog has been garbage collected, queued messages are silently dropped.
			if (dialog != null) {
				dialog.handleMessage(msg);
			}
		}
	}
	
	protected StaticHandler mHandler;
	
	public BaseDialog(Context context) {
		super(context);
		
		mHandler = new StaticHandler(this);
	}
	
	protected void handleMessage(Message msg) {}
}
