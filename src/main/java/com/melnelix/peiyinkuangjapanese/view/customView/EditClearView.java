/*
 * Wraps an EditText with a clear button that shows only while there is text, and applies text
 * color, hint color, text size and hint from XML attributes. Extra text listeners and plain text
 * accessors pass straight through to the inner field.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnelix.peiyinkuangjapanese.R;

public class EditClearView extends FrameLayout {

  private EditText edt_input;
  private ImageView iv_clear;

  public EditClearView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUp(context, attrs);
  }

  private void setUp(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.layout_clear_edit, this);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EditClearView);
    // Styleable indices read here are 0 hint, 1 hint color, 2 text color and 3 text size; absent
    // ones fall back to white, gray and 11sp.
    int textColor = ta.getColor(2,context.getResources().getColor(R.color.white));//文本颜色
    int hint_color = ta.getColor(1,context.getResources().getColor(R.color.gray_686868));//文本提示颜色
    // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX below to avoid
    // scaling it twice.
    float size = ta.getDimension(3,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,11.0F,context.getResources().getDisplayMetrics()));
    String hint = ta.getString(0);
    edt_input = findViewById(R.id.edt_input);
    iv_clear = findViewById(R.id.iv_clear);
    edt_input.setTextColor(textColor);
    edt_input.setHintTextColor(hint_color);
    edt_input.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    edt_input.setHint(hint);
    iv_clear.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the text also fires the watcher below, which hides the button again.
        edt_input.setText("");
        v.setVisibility(View.GONE);
      }
    });
    edt_input.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)){
          iv_clear.setVisibility(View.GONE);
        }else {
          iv_clear.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    // Recycled after all attributes are read, as TypedArray requires.
    ta.recycle();
  }


  /**
   * Adds a listener next to the internal one, and both receive every change.
   */
  public void addInputListener(TextWatcher textWatcher){
    edt_input.addTextChangedListener(textWatcher);
  }

  public String getText(){
    return edt_input.getText().toString();
  }

  public void setHint(String hint){
    edt_input.setHint(hint);
  }
  public void setHintTextColor(int color){
    edt_input.setHintTextColor(color);
  }

  public void setText(String text){
    edt_input.setText(text);
  }

  public void setTextColor(int color){
    edt_input.setTextColor(color);
  }

}
