/*
 * Shows a one-button message dialog as a DialogFragment, passing its title, content, button text
 * and cancelability through the arguments Bundle so they survive re-creation. getInstance packs
 * the values, onCreate unpacks them, onCreateView inflates and caches the views, and
 * onActivityCreated applies the values and wires the button to dismiss. onStart then sizes the
 * window to about two thirds of the screen width. The public setters update the stored text and,
 * once the views exist, the views as well.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;

public class SingleShowToastDialog extends DialogFragment
{
	private boolean cancelAble = true;
	private String title, content, btnText;
	private TextView tv_title, tv_content, tv_ok;
	private ImageView iv_icon;
	
	
	//获取dialog对象
	public static SingleShowToastDialog getInstance(boolean cancelAble, String... s)
	{
		// Strings are read by position: s[0] is the title, s[1] the content and s[2] the button
		// text. Extra entries are ignored and missing ones are not stored, so getInstance(false,
		// "Hi") stores only a title.
		SingleShowToastDialog dialog = new SingleShowToastDialog();
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("cancelAble", cancelAble);
		if (s != null)
		{
			for (int i = 0; i < s.length; i++)
			{
				if (i == 0)
				{
					bundle.putString("title", s[0]);
				}
				else if (i == 1)
				{
					bundle.putString("content", s[1]);
				}
				else if (i == 2)
				{
					bundle.putString("btnText", s[2]);
				}
			}
		}
		dialog.setArguments(bundle);
		return dialog;
	}
	
	private void initView(View view)
	{
		tv_title = view.findViewById(R.id.tv_title);
		tv_content = view.findViewById(R.id.tv_content);
		tv_ok = view.findViewById(R.id.tv_ok);
		iv_icon = view.findViewById(R.id.iv_icon);
	}
	
	private void setData()
	{
		// Cancelability is applied here rather than in onCreate, together with the view data.
		setCancelable(cancelAble);
		if (!TextUtils.isEmpty(title))
		{
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_title.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(content))
		{
			tv_content.setText(content);
			tv_content.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_content.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(btnText))
		{
			// An empty button text keeps whatever text the layout already defines.
			tv_ok.setText(btnText);
		}
		
		tv_ok.setOnClickListener(v -> dismiss());
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// setData runs after onCreateView, so the cached views are non-null by this point.
		setData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			cancelAble = bundle.getBoolean("cancelAble", true);
			// Missing strings default to empty, which setData treats as hide for title and content
			// and as keep the layout text for the button.
			title = bundle.getString("title", "");
			content = bundle.getString("content", "");
			btnText = bundle.getString("btnText", "");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		if (getDialog() != null)
		{
			// Runs before the fragment's content is placed in the dialog, as requestWindowFeature
			// requires.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_single_show, container);
		initView(view);
		return view;
	}
	
	
	@Override
	public void onStart()
	{
		if (getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Integer math: on a 1080-pixel-wide screen, 1080 / 3 = 360, then * 2 = 720, then + 20
			// = 740 pixels.
			int width = ScreenUtils.getScreenWidth() / 3 * 2 + 20;
			getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		super.onStart();
	}
	
	public void setBtnText(String btnText)
	{
		this.btnText = btnText;
		if (tv_ok != null)
		{
			tv_ok.setText(btnText);
		}
	}
	
	public void setContent(String content)
	{
		this.content = content;
		if (tv_content != null)
		{
			tv_content.setText(content);
		}
	}
	
	public void setContentTextSize(float textSize)
	{
		// Nothing is stored here, so a size set before onCreateView is lost; setIcon behaves the
		// same way.
		if (tv_content != null)
		{
			tv_content.setTextSize(textSize);
		}
	}
	
	public void setIcon(@DrawableRes int iconRes)
	{
		if (iv_icon != null)
		{
			iv_icon.setImageResource(iconRes);
		}
	}
	
	
	public void setTitle(String title)
	{
		// Before the views exist, the title is only stored, and setData applies it later with the
		// same empty-means-hidden rule.
		this.title = title;
		if (tv_title != null)
		{
			if (TextUtils.isEmpty(title))
			{
				tv_title.setVisibility(View.GONE);
			}
			else
			{
				tv_title.setText(title);
				tv_title.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
