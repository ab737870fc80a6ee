/*
 * Builds a modal card that shows an organization's logo and a text, with a close image and a
 * continuously rotating light image. The Builder creates the dialog in its constructor and stores
 * the logo path and the text through its setters. Those values are read only in created(), which
 * inflates the layout, binds the views, loads the logo and starts the rotation, so the setters
 * have to run before created().
 */
package com.melnelix.peiyinkuangjapanese.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

@SuppressWarnings("all")
public class OrganizationDialog extends Dialog {

    public OrganizationDialog(Context context) {
        super(context);
    }

    public OrganizationDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * created() returns the same dialog object that was made when the Builder was constructed.
     */
    public static class Builder {
        private Context context;
        private String content;
        private TextView tv;
        private ImageView ivClose;
        private ImageView ivLight;
        private ImageView ivLogo;
        private OrganizationDialog dialog;
        private String logoPath;

        public Builder(Context context) {
            this.context = context;
            dialog = new OrganizationDialog(context, R.style.Dialog);
        }

        /**
         * The logo is requested only when a path was set, by prefixing the fixed media host to it.
         * A null text leaves the layout's own text in place.
         */
        public OrganizationDialog created() {
            View view = View.inflate(context, R.layout.dialog_organization, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv = (TextView) view.findViewById(R.id.tv);
            ivClose = (ImageView) view.findViewById(R.id.iv_close);
            ivLight = (ImageView) view.findViewById(R.id.iv_light);
            ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (logoPath != null) {
                GlobalUtil.imageLoad(ivLogo, "https://media.dubbing.example" + logoPath);
            }
            if (content != null) tv.setText(content);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_fm_cd_rotate);
            // The linear interpolator makes the rotation turn at a constant speed instead of
            // easing in and out.
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            ivLight.startAnimation(operatingAnim);

            return dialog;
        }

        /**
         * A null argument is ignored and keeps any earlier text. The pattern matches a literal
         * backslash followed by n, so the four characters a, backslash, n, b become a, a line
         * break, b.
         */
        public Builder setContent(String content) {
            if (content == null) return this;
            // turn escaped "\n" sequences into real line breaks
            this.content = content.replaceAll("\\\\n", "\n");
            return this;
        }
        /**
         * Expected to be relative to the media host, because created() prepends the host to it.
         */
        public Builder setOrganizationLogo(String logoPath) {
            this.logoPath = logoPath;
            return this;
        }
    }
}
