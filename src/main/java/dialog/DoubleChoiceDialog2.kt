/*
 * Full-screen two-button dialog assembled by a Builder: setters store texts, listeners and the
 * cancelable flag, and create() inflates the layout, fills the views and wires the clicks. The
 * card's side padding is computed from the screen width. showChoice is a one-call shortcut that
 * builds and shows the dialog. Button clicks call the stored listeners with the standard
 * DialogInterface button constants but leave dismissing to those listeners.
 */
package dialog

import util.DensityUtils
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.lzy.imagepicker.R

@SuppressLint("WrongConstant")
class DoubleChoiceDialog2(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object {

        /**
         * Returns the default display's width in pixels: the real size including system bars on
         * API 17 and above, the app-usable size below that, or -1 when no WindowManager is
         * available.
         */
        fun getScreenWidth(context: Context): Int {
            val system = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                    ?: return -1
            val point = Point()
            if (Build.VERSION.SDK_INT >= 17) {
                system.defaultDisplay.getRealSize(point)
            } else {
                system.defaultDisplay.getSize(point)
            }
            return point.x
        }

        /**
         * The dialog is not returned, so callers can only dismiss it through the DialogInterface
         * passed to their listeners.
         */
        fun showChoice(
            context: Context,
            title: String?, content: String?,
            cancel: String?, ok: String?,
            positiveListener: DialogInterface.OnClickListener?,
            negativeListener: DialogInterface.OnClickListener?,
            cancelable: Boolean
        ) {
            val builder = DoubleChoiceDialog2.Builder(context)
            builder.setTitle(title)
            builder.setContent(content)
            builder.setCancelable(cancelable)
            builder.setNegativeButton(cancel, negativeListener)
            builder.setPositiveButton(ok, positiveListener)
            builder.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status bar color needs API 21. The soft-input mode keeps the keyboard hidden on open and
        // resizes the window when it appears.
        if (Build.VERSION.SDK_INT >= 21) {
            window?.let { it.statusBarColor = Color.TRANSPARENT }
        }
        window?.let { it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) }
    }

    /**
     * Keeps the settings until create(). It also holds the views of the last dialog it created, so
     * setContent and setTitle called afterwards update that dialog in place.
     */
    class Builder(private var context: Context?) {

        private var okView: TextView? = null
        private var cancelView: TextView? = null
        private var contentView: TextView? = null
        private var titleView: TextView? = null
        private var iconView: ImageView? = null

        private var content: String? = null
        private var title: String? = null

        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var dismissListener: DialogInterface.OnClickListener? = null

        private var cancelable = true
        private var iconResId = -1
        private var iconBgResId = -1

        fun show() {
            val dialog = create()
            if (dialog != null)
                dialog.show()
        }

        /**
         * Returns null when the builder has no context, and show() then does nothing. Each call
         * inflates a new layout and dialog.
         */
        fun create(): DoubleChoiceDialog2? {
            var context = context ?: return null

            val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialog = DoubleChoiceDialog2(context, R.style.ImgPk_Dialog_Fullscreen)
            val layout = inflater.inflate(R.layout.imgpk_dialog_double_choice_layout, null)
            val flBg = layout.findViewById<View>(R.id.ll_bg)
            val screenWidth = getScreenWidth(context)
            // The card takes two thirds of the width, and the rest minus 30 px is split into left
            // and right padding. Example: width 1080 gives rw = 720 and margin = (1080 - 720 - 30)
            // / 2 = 165.
            val rw = (screenWidth / 3) * 2
            val margin = (screenWidth - rw - 30) / 2
            flBg.setPaddingRelative(margin, DensityUtils.dp2px(context, 38f), margin, 0)
            contentView = layout.findViewById(R.id.tv_content)
            titleView = layout.findViewById(R.id.tv_title)
            iconView = layout.findViewById(R.id.iv_icon)
            dialog.setContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            okView = layout.findViewById<TextView>(R.id.tv_ok)
            // A button gets its text only when text was set, and its click handler only when a
            // listener was set as well; otherwise it keeps what the layout defines.
            if (positiveText != null) {
                okView?.text = positiveText
                if (positiveListener != null) {
                    okView?.setOnClickListener {
                        onPositiveClick(dialog, it)
                    }
                }
            }

            cancelView = layout.findViewById<TextView>(R.id.tv_cancel)
            if (negativeText != null) {
                cancelView?.text = negativeText
                if (negativeListener != null) {
                    cancelView?.setOnClickListener {
                        onNegativeClick(dialog, it)
                    }
                }
            }

            // A non-null content is shown even when empty, while the title needs non-empty text;
            // otherwise each keeps the layout's visibility.
            if (content != null) {
                contentView?.text = content
                contentView?.visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(title)) {
                titleView?.text = title
                titleView?.visibility = View.VISIBLE
            }

            if (iconResId != -1) {
                iconView?.setImageResource(iconResId)
            }
            if (iconBgResId != -1) {
                iconView?.setBackgroundResource(iconBgResId)
            }
            // When cancelable, a tap on the ll_bg background dismisses the dialog. Setting even a
            // null listener marks fl_content clickable, so it consumes its own taps instead of
            // passing them up to an enclosing clickable view.
            if (cancelable) {
                layout.findViewById<View>(R.id.ll_bg).setOnClickListener {
                    dismissOnClick(dialog, it)
                }
                layout.findViewById<View>(R.id.fl_content).setOnClickListener(null)
            }

            if (dismissListener != null) {
                dialog.setOnDismissListener {
                    onDismiss(it)
                }
            }
            dialog.setCancelable(cancelable)
            return dialog
        }

        fun setPositiveButton(text: String?, listener: DialogInterface.OnClickListener?): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        /**
         * Before create() this only stores the text. After it, a null or empty value hides the
         * view, unlike create(), which shows any non-null content.
         */
        fun setContent(content: String?): Builder {
            this.content = content
            if (contentView != null) {
                if (TextUtils.isEmpty(content)) {
                    contentView?.visibility = View.GONE
                } else {
                    contentView?.text = content
                    contentView?.visibility = View.VISIBLE
                }
            }
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            if (titleView != null) {
                if (TextUtils.isEmpty(title)) {
                    titleView?.visibility = View.GONE
                } else {
                    titleView?.text = title
                    titleView?.visibility = View.VISIBLE
                }
            }
            return this

        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * Passes BUTTON_POSITIVE, and the dialog stays open unless the listener dismisses it.
         */
        private fun onPositiveClick(dialog: DoubleChoiceDialog2, view: View) {
            positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        }

        private fun onNegativeClick(dialog: DoubleChoiceDialog2, view: View) {
            negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        }

        private fun dismissOnClick(dialog: DoubleChoiceDialog2, view: View) {
            dialog.dismiss()
        }

        private fun onDismiss(di: DialogInterface) {
            dismissListener?.onClick(di, 0)
        }

    }
}
