/*
 * Builds a titled alert from the simple_alert_dialog layout on top of InflatedDialog with its
 * default delegate, offering chained setters for title, content text, two buttons and a cancel
 * listener. The views are looked up once at construction, and the setters then write to them
 * directly, so they require the layout to have inflated with every one of those ids present. show
 * and isShowing go straight to the delegate.
 */
package ks.cm.antivirus.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterel.security.res.R;

public final class SimpleAlertDialog 
{
	private Context context;
	
	private InflatedDialog dialog = null;
	
	/**
	 * Main view
	 */
	private View rootView;
	
	private TextView titleView;

	private TextView cancelView;
	
	private TextView logoutView;
	
	/**
	 * Public, so callers can reach the content container directly.
	 */
	public LinearLayout contentLayout; 
	
	private TextView contentTextView;

	public SimpleAlertDialog(Context context) 
	{
		this.context = context;
		
		initDialog();
	}
	
	private void initDialog()
	{
		//初始化dialog
		dialog = new InflatedDialog(context, R.layout.simple_alert_dialog);
		
		//初始化控件
		rootView = dialog.view;
		
		// If inflation returned null, every view field stays null.
		if (rootView != null) 
		{
			titleView = (TextView) rootView.findViewById(R.id.dialog_title_tv);
			contentTextView = (TextView) rootView.findViewById(R.id.content_tv);
			cancelView = (TextView) rootView.findViewById(R.id.dialog_cancel_tv);
			logoutView = (TextView) rootView.findViewById(R.id.dialog_log_out_tv);
			contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
		}
	}

	/**
	 * text is a string resource id. The listener is set on the button itself, so a click dismisses
	 * nothing unless the listener does.
	 */
	public final SimpleAlertDialog setCancelButton(int text, View.OnClickListener l) 
	{
		String txt = this.context.getResources().getString(text);
		cancelView.setText(txt);
		cancelView.setOnClickListener(l);
		return this;
	}
	
	public final SimpleAlertDialog setLogoutButton(int text, View.OnClickListener l) 
	{
		String txt = this.context.getResources().getString(text);
		logoutView.setText(txt);
		logoutView.setOnClickListener(l);
		return this;
	}
	
	public final SimpleAlertDialog setOnCancelListener(DialogInterface.OnCancelListener l) 
	{
		// The default delegate stores the listener, so it also takes effect when set before the
		// first show.
		dialog.delegate.setOnCancelListener(l);
		return this;
	}
	
	public final SimpleAlertDialog setTitle(int title) 
	{
		titleView.setText(context.getResources().getString(title));
		return this;
	}
	
	public final SimpleAlertDialog setContent(int content) 
	{
		this.contentTextView.setText(context.getResources().getString(content));
		return this;
	}
	
	public final void show() 
	{
		if (dialog != null) 
		{
			// A finishing Activity gets no dialog; the delegate makes the same check again before
			// showing.
			if (dialog.context instanceof Activity ? !((Activity) dialog.context).isFinishing() : true) 
			{
				// The delegate uses this view only the first time, when it builds its dialog.
				dialog.delegate.show(dialog, dialog.view);
			}
		}
	}
	
	public final void dismiss() 
	{
		if (dialog != null) 
		{
			dialog.dismiss();
		}
	}
	
	public final boolean isShowing() 
	{
		if (dialog == null) 
		{
			return false;
		}
		return dialog.delegate.isShowing();
	}
	
	public final SimpleAlertDialog showContent() 
	{
		// Only makes the content text visible; nothing here hides it again.
		contentTextView.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public final SimpleAlertDialog setTitleVisibility(int visibility) 
	{
		titleView.setVisibility(visibility);
		return this;
	}
}
