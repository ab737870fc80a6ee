/*
 * Fills a certificate layout with a recipient name, contest text, rank and signature. Single-field
 * setters store a value and show it only when it is non-empty, and init shows any stored values
 * once the views are bound. setDefaultData and setDefaultData2 write all four fields at once with
 * fixed Chinese wording.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnelix.peiyinkuangjapanese.R;

public class ElectronicCertificateView extends LinearLayout {

  private TextView tv_name;//名字
  private TextView tv_competition_name;//比赛名字
  private TextView tv_content;//证书具体内容
  private TextView tv_number;//第几名
  private TextView tv_signature;//签名

  private Context context;
  private String name;
  private String content;//证书具体内容
  private String number;//第几名
  private String signature;//签名

  public ElectronicCertificateView(Context context) {
    this(context,null);
  }

  public ElectronicCertificateView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs,0);
  }

  public ElectronicCertificateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    init();
  }


  private void init(){
    LayoutInflater.from(context).inflate(R.layout.layout_electronic_certificate, this);
    tv_name = findViewById(R.id.tv_name);
    tv_competition_name = findViewById(R.id.tv_competition_name);
    tv_content = findViewById(R.id.tv_content);
    tv_number = findViewById(R.id.tv_number);
    tv_signature = findViewById(R.id.tv_signature);

    // Empty or null stored values leave the layout's own text in place.
    if (!TextUtils.isEmpty(name)) {
      tv_name.setText(name);
    }
    if (!TextUtils.isEmpty(content)) {
      tv_content.setText(content);
    }
    if (!TextUtils.isEmpty(number)) {
      tv_number.setText(number);
    }
    if (!TextUtils.isEmpty(signature)) {
      tv_signature.setText(signature);
    }
  }

  public void setContent(String content) {
    this.content = content;
    // Null or empty content is stored but does not change the shown text; the view check covers
    // calls made before init binds it.
    if (!TextUtils.isEmpty(content)) {
      if (tv_content != null) {
        tv_content.setText(content);
      }
    }
  }

  /**
   * studentName fills the greeting, name the contest title and number the rank.
   */
  public void setDefaultData(String studentName, String name, int number, String signature){
    if (tv_name == null){
      return;
    }
    tv_name.setText("亲爱的 "+studentName+" 同学");
    tv_content.setText("恭喜你在本次“"+name+"”大赛中荣获");
    String numStr = "";
    // Only ranks 1 to 10 map to a numeral, e.g. 3 gives 第三名; any other number leaves numStr empty,
    // giving 第名.
    switch (number){
      case 1:
        numStr = "一";
        break;
      case 2:
        numStr = "二";
        break;
      case 3:
        numStr = "三";
        break;
      case 4:
        numStr = "四";
        break;
      case 5:
        numStr = "五";
        break;
      case 6:
        numStr = "六";
        break;
      case 7:
        numStr = "七";
        break;
      case 8:
        numStr = "八";
        break;
      case 9:
        numStr = "九";
        break;
      case 10:
        numStr = "十";
        break;
    }
    tv_number.setText("第"+numStr+"名");
    // The signature is written even when empty, unlike setSignature.
    tv_signature.setText(signature);
  }

  /**
   * Same as setDefaultData but takes the rank text ready-made and writes it with no prefix or
   * suffix.
   */
  public void setDefaultData2(String studentName, String name, String numStr, String signature){
    if (tv_name == null){
      return;
    }
    tv_name.setText("亲爱的 "+studentName+" 同学");
    tv_content.setText("恭喜你在本次“"+name+"”大赛中荣获");
    tv_number.setText(numStr);
    tv_signature.setText(signature);
  }


  public void setName(String name){
    this.name = name;
    if (!TextUtils.isEmpty(name)){
      if (tv_name != null){
        tv_name.setText(name);
      }
    }

  }

  /**
   * Sets the rank text as given; unlike setDefaultData it adds no 第 or 名 around it.
   */
  public void setNumber(String number){
    this.number = number;
    if (!TextUtils.isEmpty(number)){
      if (tv_number != null){
        tv_number.setText(number);
      }
    }
  }

  public void setSignature(String signature){
    this.signature = signature;
    if (!TextUtils.isEmpty(signature)){
      if (tv_signature != null){
        tv_signature.setText(signature);
      }
    }
  }
}
