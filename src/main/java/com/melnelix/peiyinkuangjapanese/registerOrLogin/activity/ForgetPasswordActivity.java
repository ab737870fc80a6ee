package com.melnelix.peiyinkuangjapanese.registerOrLogin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;

import v3.ApiResponse;

/**
 * 说明：忘记密码第一个输入手机号的界面
 */

public class ForgetPasswordActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


	/**
	 * 按钮
	 */
	private SubmitButton submitButton;
	/**
	 * 用户凭证输入框
	 */
	private EditText identityEdit;

	/**
	 * The trimmed input saved at request time. The handler passes it to the phone-check screen
	 * along with the phone value from the server.
	 */
	private String phoneNumber;


	private void initViews() {
		((TextView) findViewById(R.id.titleTt))
				.setText("忘记密码");
		submitButton = (SubmitButton) findViewById(R.id.btn_submit);
		identityEdit = (EditText) findViewById(R.id.et_iden);
	}


	private void requestPasswordReset() {
		// Repeated taps are rejected before any validation or request.
		if (GlobalUtil.isFastClick()) {
			ToastUtil.show(this, "点击次数频繁");
			return;
		}

		// Checks the untrimmed length, so input of only spaces passes here and is sent trimmed, as
		// an empty string.
		if (identityEdit.getText().toString().length() == 0) {
			ToastUtil.show(this, "请输入正确的用户凭证");
			return;
		}
		try {
			ApiResponse apiResponse = new ApiResponse();
			phoneNumber = identityEdit.getText().toString().trim();
			apiResponse.put("phone",phoneNumber);
			apiResponse.put("token", SettingUtil.getUserToken());
			apiResponse.put("currentTime", System.currentTimeMillis());

			// The reply comes back to handler, where what 1 carries the response body and what 0
			// reports a network error.
			HttpUtil.sendPostEncodeAndResultDecode(apiResponse.toParams(), "https://api.dubapp.example/api/app/userLogin/checkUserOnForgetPwd",
					handler, 1, getRequestTag());
		} catch (Exception e) {
			e.printStackTrace();
		}
		submitButton.startLoading();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so both the error branch and the response branch leave the
			// button usable again.
			submitButton.initSubmitBtn();
			switch (msg.what) {
				case 0:
					ToastUtil.show(ForgetPasswordActivity.this, R.string.network_error);
					break;
				case 1:
					ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
					if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {

						SettingUtil.clearUserInfo(ForgetPasswordActivity.this);
						// Missing keys become "", so each route below is chosen with an emptiness
						// test. For example, a reply with no phone but an email opens the
						// email-check screen, and one with neither shows the social-account toast.
						String phone = apiResponse.get("phone")==null?"":apiResponse.get("phone").toString();
						String token = apiResponse.get("token")==null?"":apiResponse.get("token").toString();
						String email = apiResponse.get("email")==null?"":apiResponse.get("email").toString();
						String userName = apiResponse.get("userName")==null?"":apiResponse.get("userName").toString();
						if (!"".equals(phone)) {
							startActivity(
									ForgetPasswordPhoneCheckActivity.createIntent(ForgetPasswordActivity.this,
											phone, phoneNumber,token,email,userName));
						} else if (!"".equals(email)) {
							startActivity(ForgetPasswordEmailCheckActivity.newIntent(ForgetPasswordActivity.this, token, email,userName));
						}else {
							ToastUtil.show(ForgetPasswordActivity.this,"此账号为第三方社交账号直接授权登录，无需找回密码。");
						}

					} else {
						ToastUtil.show(ForgetPasswordActivity.this, apiResponse.getMessage());
					}
					break;
			}
		}
	};

	private void setListener() {
		submitButton.setOnClickListener(this);
		identityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables submit, and clearing the field disables it again.
				if (s.length() > 0) {
					submitButton.setSubmitBtnEnable(true);
				} else {
					submitButton.setSubmitBtnEnable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				requestPasswordReset();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and setListener uses the fields
		// that initViews fills.
		setContentView(R.layout.activity_forget_password);
		initViews();
		setListener();
	}
}
