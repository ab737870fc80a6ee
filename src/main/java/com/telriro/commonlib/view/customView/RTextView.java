/*
 * TextView with a rounded, bordered background and per-state colours, set from XML attributes or
 * setters. Each state colour is nullable, with null meaning not given. states() builds a
 * ColorStateList in which a missing selected or disabled colour falls back to the normal one.
 * updateShape creates one GradientDrawable as the background on first use and refreshes it.
 * updateTextColor applies text colours once a normal one exists, and updateIcon puts the icon into
 * one compound drawable slot.
 */
package com.telriro.commonlib.view.customView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telriro.commonlib.R;

/**
 * 圆角/描边/状态色的 TextView：普通、选中、不可用三种状态各自的背景色、边框色、文字色，以及一个图标
 */
public class RTextView extends AppCompatTextView {
    /**
     * These index into getCompoundDrawablesRelative, whose order is start, top, end, bottom, so
     * LEFT and RIGHT are the start and end slots.
     */
    private static final int ICON_LEFT = 0, ICON_TOP = 1, ICON_RIGHT = 2, ICON_BOTTOM = 3;

    private GradientDrawable shape;
    private float cornerRadius;
    private int borderWidth;
    private Integer backgroundColorNormal, backgroundColorSelected, backgroundColorUnable;
    private Integer borderColorNormal, borderColorSelected, borderColorUnable;
    private Integer textColorNormal, textColorSelected, textColorUnable;
    private Drawable iconNormal;
    private int iconDirection = ICON_LEFT;

    public RTextView(Context context) {
        this(context, null);
    }

    public RTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes nothing is styled until a setter runs.
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RTextView);
        cornerRadius = ta.getDimension(R.styleable.RTextView_rv_cornerRadius, 0);
        borderWidth = ta.getDimensionPixelSize(R.styleable.RTextView_rv_borderWidthNormal, 0);
        backgroundColorNormal = color(ta, R.styleable.RTextView_rv_backgroundNormalColor);
        backgroundColorSelected = color(ta, R.styleable.RTextView_rv_backgroundSelectedColor);
        backgroundColorUnable = color(ta, R.styleable.RTextView_rv_backgroundUnableColor);
        borderColorNormal = color(ta, R.styleable.RTextView_rv_borderColorNormal);
        borderColorSelected = color(ta, R.styleable.RTextView_rv_borderColorSelected);
        borderColorUnable = color(ta, R.styleable.RTextView_rv_borderColorUnable);
        textColorNormal = color(ta, R.styleable.RTextView_rv_textColorNormal);
        textColorSelected = color(ta, R.styleable.RTextView_rv_textColorSelected);
        textColorUnable = color(ta, R.styleable.RTextView_rv_textColorUnable);
        iconNormal = ta.getDrawable(R.styleable.RTextView_rv_iconNormal);
        iconDirection = ta.getInt(R.styleable.RTextView_rv_iconDirection, ICON_LEFT);
        ta.recycle();
        // A background is installed only if some shape attribute was set, so a plain use keeps the
        // theme background.
        if (cornerRadius > 0 || borderWidth > 0 || backgroundColorNormal != null || borderColorNormal != null) {
            updateShape();
        }
        updateTextColor();
        if (iconNormal != null) {
            updateIcon();
        }
    }

    private static Integer color(TypedArray ta, int index) {
        // hasValue tells an unset attribute apart from one set to colour 0.
        return ta.hasValue(index) ? ta.getColor(index, 0) : null;
    }

    /** Unable wins over selected, which wins over normal; an unset state shows the normal colour. */
    private static ColorStateList states(Integer normal, Integer selected, Integer unable) {
        // Spec order matters because the first match wins, so a view that is both disabled and
        // selected shows the disabled colour. Example: normal red with no selected colour shows
        // red when selected; with no normal colour at all the colour is 0, fully transparent.
        int n = normal == null ? 0 : normal;
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
                new int[]{unable == null ? n : unable, selected == null ? n : selected, n});
    }

    private void updateShape() {
        if (shape == null) {
            shape = new GradientDrawable();
            setBackground(shape);
        }
        shape.setCornerRadius(cornerRadius);
        shape.setColor(states(backgroundColorNormal, backgroundColorSelected, backgroundColorUnable));
        // A width of 0 draws no border.
        shape.setStroke(borderWidth, states(borderColorNormal, borderColorSelected, borderColorUnable));
    }

    private void updateTextColor() {
        // Without a normal text colour the theme's colour is left alone.
        if (textColorNormal != null) {
            setTextColor(states(textColorNormal, textColorSelected, textColorUnable));
        }
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        // Skips when there is nothing to set or clear; a null icon clears an existing slot.
        if (iconNormal != null || d[iconDirection] != null) {
            d[iconDirection] = iconNormal;
            setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], d[2], d[3]);
        }
    }

    public void setBackgroundColorNormal(int color) {
        backgroundColorNormal = color;
        // Creates the background shape if none exists yet.
        updateShape();
    }

    public void setBorderColorNormal(int color) {
        borderColorNormal = color;
        updateShape();
    }

    public int getBorderColorNormal() {
        return borderColorNormal == null ? 0 : borderColorNormal;
    }

    public void setTextColorNormal(int color) {
        textColorNormal = color;
        updateTextColor();
    }

    public void setTextColorUnable(int color) {
        textColorUnable = color;
        // Takes the current colour as the normal one so that states() does not fall back to 0 for
        // the enabled state.
        if (textColorNormal == null) {
            textColorNormal = getCurrentTextColor();
        }
        updateTextColor();
    }

    /** Text, background and border colour of the normal state at once. */
    public void setAllNormalColor(int textColor, int backgroundColor, int borderColor) {
        textColorNormal = textColor;
        backgroundColorNormal = backgroundColor;
        borderColorNormal = borderColor;
        updateShape();
        updateTextColor();
    }

    public void setIconNormal(Drawable icon) {
        iconNormal = icon;
        updateIcon();
    }
}
