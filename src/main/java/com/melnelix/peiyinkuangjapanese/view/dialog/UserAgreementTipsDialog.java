/*
 * Shows a consent dialog about the user agreement and privacy policy as a DialogFragment. The
 * arguments carry cancelability, title and content; onCreate reads them, onCreateView inflates and
 * caches the views, and onActivityCreated routes dialog events to the fragment before calling
 * setData. setData fills in the text or, when no content was given, builds a default message with
 * clickable agreement and policy links. The host context supplies the button listeners when the
 * fragment attaches, and accepting records a preference flag. show() is overridden to add the
 * fragment through a transaction that tolerates state loss.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.listener.OnBtnClickListener;
import com.melnelix.peiyinkuangjapanese.base.listener.OnItemClickListener;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;

import java.lang.reflect.Field;

public class UserAgreementTipsDialog extends DialogFragment
{
	private boolean cancelAble = true;
	private String title, content;
	private TextView tv_title, tv_content, tv_ok, tv_cancel;
	/**
	 * Both listeners are taken from the host context in onAttach and cleared again in onDetach and
	 * onDestroy.
	 */
	private OnItemClickListener itemClickListener;
	private OnBtnClickListener clickListener;
	
	/**
	 * Packs cancelability and up to two strings by position, s[0] as the title and s[1] as the
	 * content; further entries are ignored.
	 */
	public static UserAgreementTipsDialog getInstance(boolean cancelAble, String... s)
	{
		
		UserAgreementTipsDialog dialog = new UserAgreementTipsDialog();
		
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
		tv_cancel = view.findViewById(R.id.tv_cancel);
	}
	
	private void setData()
	{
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
			// With no content supplied, the default text is built from the app name and four
			// clickable links, two to each agreement screen.
			String gotoAppName = GeneralUtils.getString(R.string.app_name);
			
			// The click spans only receive taps when a LinkMovementMethod is set; without it the
			// links would show but not respond.
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());//添加点击事件
			
			// The first link is built on its own, and the opening sentence is then inserted in
			// front of it at index 0.
			SpannableStringBuilder desc = new SpanUtils()
					.append("《用户使用协议》")
					.setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
					.setClickSpan(
							new NoRefCopySpan()
							{
								@Override
								public void onClick(@NonNull View widget)
								{
									GeneralUtils.gotoUserProtocolActivity(getContext());
								}
								
								@Override
								public void updateDrawState(@NonNull TextPaint ds)
								{
									// Colours the link with the paint's link colour and removes
									// the underline; the other three links do the same.
									ds.setColor(ds.linkColor);
									ds.setUnderlineText(false);
								}
							}).create();
			desc.insert(0, "欢迎来到" + gotoAppName + "！" + gotoAppName + "重视您的个人隐私，我们依据最新的监管要求更新了");
			desc.append("和");
			desc.append(
					new SpanUtils()
							.append("《隐私政策》")
							.setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
							.setClickSpan(
									new NoRefCopySpan()
									{
										@Override
										public void onClick(@NonNull View widget)
										{
											GeneralUtils.gotoPrivacyProtocolActivity(getContext());
										}
										
										@Override
										public void updateDrawState(@NonNull TextPaint ds)
										{
											ds.setColor(ds.linkColor);
											ds.setUnderlineText(false);
										}
									})
							.create()
			);
			
			// The middle sentence comes from a string resource, followed by the app name and a
			// second pair of links to the same two screens.
			desc.append(GeneralUtils.getString(R.string.user_agreement_desc));
			
			desc.append(gotoAppName);
			desc.append(
					new SpanUtils()
							.append("《用户使用协议》")
							.setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
							.setClickSpan(
									new NoRefCopySpan()
									{
										@Override
										public void onClick(@NonNull View widget)
										{
											GeneralUtils.gotoUserProtocolActivity(getContext());
										}
										
										@Override
										public void updateDrawState(@NonNull TextPaint ds)
										{
											ds.setColor(ds.linkColor);
											ds.setUnderlineText(false);
										}
									})
							.create()
			)
					.append("和")
					.append(
							new SpanUtils()
									.append("《隐私政策》")
									.setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
									.setClickSpan(
											new NoRefCopySpan()
											{
												@Override
												public void onClick(@NonNull View widget)
												{
													GeneralUtils.gotoPrivacyProtocolActivity(getContext());
												}
												
												@Override
												public void updateDrawState(@NonNull TextPaint ds)
												{
													ds.setColor(ds.linkColor);
													ds.setUnderlineText(false);
												}
											})
									.create()
					).append("查看");
			
			tv_content.setText(desc);
		}
		// Accept stores userAgreementIsShow = true, dismisses, and then reports index 0 to the
		// item listener.
		tv_ok.setOnClickListener(v ->
		{
			SPUtils.getInstance().put("userAgreementIsShow", true);
			dismiss();
			if (itemClickListener != null)
			{
				itemClickListener.onClick(0);
			}
		});
		
		tv_cancel.setOnClickListener(v ->
		{
			// Cancel only dismisses and reports an empty string; it writes no preference.
			dismiss();
			if (clickListener != null)
			{
				clickListener.onClick("");
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (getDialog() != null)
		{
			// Clears any show listener set on the dialog so far, and routes cancel and dismiss
			// back to this fragment only.
			getDialog().setOnShowListener(null);
			getDialog().setOnCancelListener(this);
			getDialog().setOnDismissListener(this);
		}
		setData();
	}
	
	@Override
	public void onAttach(@NonNull Context context)
	{
		super.onAttach(context);
		// The casts run in order, so a host that implements neither interface leaves both
		// listeners null, and one that implements only OnBtnClickListener sets clickListener
		// alone. The ClassCastException is printed and otherwise ignored.
		try
		{
			clickListener = (OnBtnClickListener) context;
			itemClickListener = (OnItemClickListener) context;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			cancelAble = bundle.getBoolean("cancelAble", true);
			title = bundle.getString("title", "");
			content = bundle.getString("content", "");
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
	{
		if (getDialog() != null)
		{
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_user_agreement_tips, container);
		
		initView(view);
		return view;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops the cancel handler so it no longer holds the fragment.
		if (tv_cancel != null)
		{
			tv_cancel.setOnClickListener(null);
		}
		clickListener = null;
		itemClickListener = null;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		clickListener = null;
		itemClickListener = null;
	}
	
	@Override
	public void onStart()
	{
		if (getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Integer math: on a 1080-pixel-wide screen, 1080 / 4 = 270, then * 3 = 810, then + 20
			// = 830 pixels.
			int width = ScreenUtils.getScreenWidth() / 4 * 3 + 20;
			getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		super.onStart();
	}
	
	public void setContent(CharSequence content)
	{
		// Only the plain text is kept, so spans passed here appear in the view but are not part of
		// the stored content that setData reads.
		this.content = content.toString();
		if (tv_content != null)
		{
			tv_content.setText(content);
		}
	}
	
	public void setContentTextSize(float textSize)
	{
		if (tv_content != null)
		{
			tv_content.setTextSize(textSize);
		}
	}
	
	
	public void setTitle(String title)
	{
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
	
	@Override
	public void show(@NonNull FragmentManager manager, @Nullable String tag)
	{
		try
		{
			// Uses reflection to set DialogFragment's private mDismissed and mShownByMe fields to
			// false before adding itself. If either field lookup fails, the exception is printed
			// and the transaction still runs.
			Class<? extends DialogFragment> aClass = Class.forName("androidx.fragment.app.DialogFragment").asSubclass(DialogFragment.class);
			Field mDismissedField = aClass.getDeclaredField("mDismissed");
			mDismissedField.setAccessible(true);
			mDismissedField.set(this, false);
			Field mShownByMeField = aClass.getDeclaredField("mShownByMe");
			mShownByMeField.setAccessible(true);
			mShownByMeField.set(this, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// commitAllowingStateLoss lets the add go ahead even after the host's state has been
		// saved, where commit() would throw.
		ft.commitAllowingStateLoss();
	}
}
