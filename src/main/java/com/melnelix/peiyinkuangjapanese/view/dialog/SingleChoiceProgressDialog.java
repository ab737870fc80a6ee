/*
 * Builds a full-screen progress dialog from a layout that holds a progress bar, two alternate
 * panels and an optional negative button. The Builder keeps the text, the listener and a pending
 * maximum until create() inflates the layout and caches the views. After that, setProgressBar,
 * setProgressBarMax and setProgressBarLoadStyle act directly on those cached views. Before
 * create(), calls that touch views do nothing, except the maximum, which is stored and applied
 * when the bar is built.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

public class SingleChoiceProgressDialog extends Dialog
{
	
	/**
	 * Style codes accepted by setProgressBarLoadStyle; any other value leaves both panels as they
	 * are.
	 */
	public static final int SCROLL_PROGRESS_BAR = 1;
	public static final int HORIZONTAL_PROGRESS_BAR = 2;
	
	public SingleChoiceProgressDialog(Context context)
	{
		super(context);
	}
	
	public SingleChoiceProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	public static class Builder
	{
		private Context context;
		private String negativeButtonText;
		private String percent;
		/**
		 * Pending maximum, read only by create() when it builds the bar; defaults to 100.
		 */
		private int max = 100;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private ProgressBar progressBar;
		private LinearLayout llLoad, llFinish;
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public SingleChoiceProgressDialog create()
		{
			final SingleChoiceProgressDialog dialog = new SingleChoiceProgressDialog(
					context, R.style.Dialog_Fullscreen2);
			dialog.setCanceledOnTouchOutside(false);
			View layout = View.inflate(context, R.layout.progress_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The view fields are filled only here, so they stay null until create() runs and
			// point at the newest layout if create() is called again.
			progressBar = layout.findViewById(R.id.load_progress_bar);
			progressBar.setMax(max);
			llLoad = layout.findViewById(R.id.ll_load);
			llFinish = layout.findViewById(R.id.ll_finish);
			// set the cancel button
			if (negativeButtonText != null)
			{
				((TextView) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// The click listener is attached only when button text was set as well; a listener
				// given without text is dropped.
				if (negativeButtonClickListener != null)
				{
					layout.findViewById(R.id.negativeButton)
							.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// Passes the dialog and BUTTON_NEGATIVE but does not dismiss,
									// so the listener must close the dialog itself if needed.
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			}
			return dialog;
		}
		
		/**
		 * 设置弹窗加载样式
		 *
		 * @param style 样式
		 */
		public void setProgressBarLoadStyle(int style)
		{
			// SCROLL_PROGRESS_BAR shows ll_finish and hides ll_load, and HORIZONTAL_PROGRESS_BAR
			// does the reverse; each branch checks one panel for null, relying on create() setting
			// both together.
			if (style == SCROLL_PROGRESS_BAR)
			{
				if (llFinish != null)
				{
					llFinish.setVisibility(View.VISIBLE);
					llLoad.setVisibility(View.GONE);
				}
			}
			else if (style == HORIZONTAL_PROGRESS_BAR)
			{
				if (llLoad != null)
				{
					llLoad.setVisibility(View.VISIBLE);
					llFinish.setVisibility(View.GONE);
				}
			}
		}
		
		public void setProgressBar(int progress)
		{
			if (progressBar != null)
			{
				progressBar.setProgress(progress);
			}
		}
		
		public Builder setProgressBarMax(int max)
		{
			// After create(), the new maximum goes straight to the bar and the stored field is
			// left unchanged; before create(), it is stored for create() to apply.
			if (progressBar != null)
			{
				progressBar.setMax(max);
			}
			else
			{
				this.max = max;
			}
			return this;
		}
		
		/**
		 * Set the cancel text and listener
		 *
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
										 android.content.DialogInterface.OnClickListener listener)
		{
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Set the cancel text and listener
		 *
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
										 android.content.DialogInterface.OnClickListener listener)
		{
			// Resolves the string resource through the builder's context at the moment of the
			// call.
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}
	}
}
