/*
 * Shows an upload progress dialog whose Builder both configures it and later drives it. create()
 * inflates the layout, applies the stored title, content, total and current values, and wires the
 * yes button. While the upload runs, setProgress, setMission, setContent, setTitle and setResult
 * update those same cached views. Before create(), setters only store values, and setResult is the
 * one that needs create() to have run.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

public class UploadProgressDialog extends Dialog
{
	
	public UploadProgressDialog(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	public UploadProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	public static class Builder
	{
		private String title, content;
		private long total, current;
		private Context context;
		private View contentView;
		private ProgressBar pb_upload;
		private TextView tv_title, tv_content, tv_progress;
		private OnClickOk onClickOk;
		private boolean isCancel;
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public UploadProgressDialog create()
		{
			final UploadProgressDialog dialog = new UploadProgressDialog(context, R.style.uploadDialog);
			contentView = View.inflate(context, R.layout.dialog_music_upload_loading, null);
			tv_title = contentView.findViewById(R.id.tv_title);
			tv_content = contentView.findViewById(R.id.tv_content);
			tv_progress = contentView.findViewById(R.id.tv_progress);
			pb_upload = contentView.findViewById(R.id.pb_upload);
			// The long totals are narrowed to int for the ProgressBar, which only takes int
			// values.
			pb_upload.setMax((int) total);
			pb_upload.setProgress((int) current);
			
			tv_title.setText(title);
			tv_content.setText(content);
			// The label always starts at 0% here, even when current was set before create().
			tv_progress.setText("0%");
			
			dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(contentView);
			// Cancelability comes from the Builder's setCancelable; if that is never called, the
			// boolean default makes the dialog non-cancelable.
			dialog.setCancelable(isCancel);
			
			contentView.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Dismisses first, so the callback runs after the dialog has closed.
					dialog.dismiss();
					if (onClickOk != null)
						onClickOk.click();
				}
			});
			
			return dialog;
		}
		
		public Builder setCancelable(boolean cancelAble)
		{
			isCancel = cancelAble;
			return this;
		}
		
		public Builder setContent(String str)
		{
			this.content = str;

			if (tv_content != null)
				tv_content.setText(str);
			
			return this;
		}
		
		public Builder setMission(String title, String content)
		{
			this.title = title;
			this.content = content;
			// tv_title stands in for all three views, since create() assigns them together.
			if (tv_title != null)
			{
				tv_title.setText(title);
				tv_content.setText(content);
				tv_progress.setText("0%");
				// Only the stored value is reset; the bar keeps its old position until the next
				// setProgress.
				current = 0;
			}
			return this;
		}
		
		public void setOnClickOk(OnClickOk onClickOk)
		{
			this.onClickOk = onClickOk;
		}
		
		public Builder setProgress(long total, long current)
		{
			
			this.total = total;
			this.current = current;
			if (pb_upload != null)
			{
				if (pb_upload.getMax() != total)
					pb_upload.setMax((int) total);
				pb_upload.setProgress((int) current);
				// Long integer division truncates: total 300 and current 200 give 20000 / 300 =
				// 66%. A total of zero or less shows 0% and avoids dividing by zero.
				tv_progress.setText((total > 0 ? current * 100 / total : 0) + "%");
			}
			
			return this;
		}
		
		public Builder setResult(String result, boolean isSuccess)
		{
			
			// Looks the view up in contentView, so this method needs create() to have run first.
			TextView tv_result = contentView.findViewById(R.id.tv_result);
			tv_result.setText(result);
			// true hides ll_uploading and shows ll_upload_result, and false does the reverse; the
			// result text is set in both cases.
			if (isSuccess)
			{
				contentView.findViewById(R.id.ll_uploading).setVisibility(View.GONE);
				contentView.findViewById(R.id.ll_upload_result).setVisibility(View.VISIBLE);
			}
			else
			{
				contentView.findViewById(R.id.ll_uploading).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.ll_upload_result).setVisibility(View.GONE);
			}
			return this;
		}
		
		public Builder setTitle(String str)
		{
			this.title = str;
			if (tv_title != null)
				tv_title.setText(str);
			return this;
		}
		
		public interface OnClickOk
		{
			void click();
		}
	}
}
