/*
 * A compound row that inflates a fixed layout holding an icon, a content label, a count label and
 * a red marker. It copies its initial look from XML attributes once in init. The setters then
 * change those views directly. Each constructor ends in init, so the child view references are set
 * before any setter can run. Each setter stores its value in a field and then updates the matching
 * view.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

public class UserCenterItemLayout extends LinearLayout {

    /**
     * Drawable resource id used as the icon's background.
     */
    private int ivBg;
    /**
     * Drawable resource id used as the icon's image.
     */
    private int ivPic;
    private String content;
    private String count;
    private boolean isNewView;

    private TextView tv_new_red;

    public UserCenterItemLayout(Context context) {
        this(context, null);
    }

    public UserCenterItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCenterItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserCenterItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)   {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private ImageView iv_icon;
    private TextView tv_content;
    private TextView tv_count;

    private void init(Context context, AttributeSet attrs) {
        // Inflates the layout straight into this view, so the findViewById calls below find the
        // row's own children.
        LayoutInflater.from(context).inflate(R.layout.layout_item_user_function, this);

        iv_icon = findViewById(R.id.iv_icon);
        tv_content = findViewById(R.id.tv_content);
        tv_count = findViewById(R.id.tv_count);
        tv_new_red = findViewById(R.id.tv_new_red);

        // When the view is built in code with no attribute set, the children keep whatever the
        // inflated layout defines until the setters are called.
        if (attrs != null) {
            TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.UserCenterItemLayout);
            // Attributes are read by index within the UserCenterItemLayout styleable; the two icon
            // ids fall back to fixed resources when absent.
            ivBg = mArray.getResourceId(1, R.drawable.bg_oval_blue_006fff);
            ivPic = mArray.getResourceId(2, R.mipmap.icon_my_course);
            content = mArray.getString(3);
            count = mArray.getString(4);
            isNewView = mArray.getBoolean(0, false);


            // Every value is already copied out of the TypedArray, so it can be recycled before
            // the views are updated.
            mArray.recycle();

            iv_icon.setBackgroundResource(ivBg);
            iv_icon.setImageResource(ivPic);
            // A missing or empty content attribute leaves the label text from the layout as it is.
            if (!TextUtils.isEmpty(content))
                tv_content.setText(content);
            // An empty or missing count clears the label rather than leaving the layout's own text
            // in place.
            if (TextUtils.isEmpty(count)) {
                tv_count.setText("");
            } else {
                tv_count.setText(count);
            }
        }
    }

    /**
     * Returns the stored flag, whether it came from XML or from setIsNewView.
     */
    public boolean isNewView() {
        return isNewView;
    }

    public void setContent(String content) {
        this.content = content;

        if (tv_content != null)
            tv_content.setText(content);
    }

    public void setCount(String count) {
        this.count = count;

        if (tv_count != null) {
            // Null and "" both clear the count label.
            if (TextUtils.isEmpty(count)) {
                tv_count.setText("");
            } else {
                tv_count.setText(count);
            }
        }
    }

    public void setIsNewView(boolean isNewView) {
        this.isNewView = isNewView;

        // Shows the red marker when true; GONE rather than INVISIBLE, so the marker takes no space
        // when hidden.
        if (isNewView) {
            tv_new_red.setVisibility(VISIBLE);
        } else
            tv_new_red.setVisibility(GONE);
    }

    public void setIvBg(int ivBg) {
        this.ivBg = ivBg;

        if (iv_icon != null)
            iv_icon.setBackgroundResource(ivBg);
    }

    public void setIvPic(int ivPic) {
        this.ivPic = ivPic;

        if (iv_icon != null)
            iv_icon.setImageResource(ivPic);
    }
}
