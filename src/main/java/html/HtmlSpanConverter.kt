/*
 * Both methods return HtmlCompat's legacy-mode rendering, which separates block elements with
 * blank lines; toSpanned only delegates to convert.
 */
package html

import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * 把题目、选项等 HTML 片段转成可显示的富文本（null 当作空串）
 */
class HtmlSpanConverter {

    fun convert(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    fun toSpanned(html: String?): Spanned = convert(html)
}
