/*
 * Shows the two-button and one-button toast dialogs through a FragmentManager. Each call first
 * removes a dialog of the same class already registered under the tag, so repeated calls replace
 * it rather than stack. Null texts become empty strings. The shorter showSingleShowToast overloads
 * and the JvmName wrappers all forward to the full versions.
 */
package app.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.telriro.commonlib.view.dialog.DoubleShowToastDialog
import com.telriro.commonlib.view.dialog.SingleShowToastDialog

/**
 * Shows a [DoubleShowToastDialog] under [tag]; [touchCancel] defaults to true when null.
 */
fun FragmentManager.showDoubleShowToast(
    tag: String?,
    title: String?,
    details: String?,
    leftText: String?,
    rightText: String?,
    touchCancel: Boolean?,
    cancel: (() -> Unit)?,
    click: (() -> Unit)?
) {
    val previous: Fragment? = findFragmentByTag(tag)
    // Removal only happens when the fragment under the tag is this dialog class; a different
    // fragment with the same tag is left in place.
    if (previous is DoubleShowToastDialog) {
        beginTransaction().remove(previous).commit()
    }
    DoubleShowToastDialog.getInstance(
        touchCancel ?: true,
        title.orEmpty(), details.orEmpty(), leftText.orEmpty(), rightText.orEmpty()
    ).apply {
        // Listeners are attached before show, so they are set from the first display.
        setCancelListener(cancel)
        setClickListener(click)
        show(this@showDoubleShowToast, tag)
    }
}

fun FragmentManager.showSingleShowToast(
    tag: String?,
    title: String?,
    details: String?,
    leftText: String?,
    touchCancel: Boolean,
    click: (() -> Unit)?
) {
    val previous: Fragment? = findFragmentByTag(tag)
    // Same replacement rule as the two-button dialog, checked against the single-button class.
    if (previous is SingleShowToastDialog) {
        beginTransaction().remove(previous).commit()
    }
    SingleShowToastDialog.getInstance(touchCancel, title.orEmpty(), details.orEmpty(), leftText.orEmpty()).apply {
        setClick(click)
        show(this@showSingleShowToast, tag)
    }
}

fun FragmentManager.showSingleShowToast(
    tag: String?,
    details: String?,
    leftText: String?,
    touchCancel: Boolean,
) {
    // With no title and no click handler, the button runs no callback supplied here.
    showSingleShowToast(tag, null, details, leftText, touchCancel, null)
}

fun FragmentManager.showSingleShowToast(
    tag: String?,
    details: String?,
    leftText: String?,
    touchCancel: Boolean,
    click: (() -> Unit)?
) {
    showSingleShowToast(tag, null, details, leftText, touchCancel, click)
}

/**
 * The Java-facing names map onto the left and right slots: negativeName and negativeAction go left
 * and become the cancel listener, and positive goes right as the click listener.
 */
@JvmName("showDoubleShowToastOf")
fun showDoubleShowToast(
    manager: FragmentManager,
    tag: String?,
    title: String?,
    content: String?,
    negativeName: String?,
    positiveName: String?,
    touchCancel: Boolean?,
    negativeAction: (() -> Unit)?,
    positiveAction: (() -> Unit)?
) = manager.showDoubleShowToast(tag, title, content, negativeName, positiveName, touchCancel, negativeAction, positiveAction)

/**
 * [isMustSure]: the dialog closes only through its button, not by touching outside.
 */
@JvmName("showSingleShowToastOf")
fun showSingleShowToast(
    fragmentManager: FragmentManager,
    dialogTag: String?,
    content: String?,
    btnStr: String?,
    isMustSure: Boolean,
    click: (() -> Unit)? = null
) = fragmentManager.showSingleShowToast(dialogTag, content, btnStr, !isMustSure, click)
