/*
 * Prefixes a fixed media host to strings not starting with "http", while http and https addresses
 * pass through unchanged.
 */
package app.extensions

/**
 * 用于将相对url转为绝对url
 */
fun String.toAbsoluteUrl() = if (!startsWith("http"))
    "https://media.example" + this
else
    this

@JvmName("toAbsoluteUrlOf")
fun toAbsoluteUrl(url: String) = url.toAbsoluteUrl()
