/*
 * MD5 and hex helpers: they hash strings, byte arrays and files into lowercase hex, build request
 * signatures, and generate random alphanumeric strings. Three hex encoders exist side by side: the
 * hexDigits table, Integer.toHexString with zero padding, and HexDump. Each writes two lowercase
 * digits per byte, so MD5, MD5Encode, getMD5 and md5(file) agree on the same bytes. Both getSign
 * variants hash through MD5Encode and uppercase the result. HexDump also parses hex back into
 * bytes and arranges hex text into rows with HexTablifier.
 */
package com.telriro.commonlib.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale


object MD5Util {
    private val hexDigits =
        arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")

    private fun byteToHexString(b: Byte): String {
        // Adding 256 maps signed bytes -128..-1 onto 128..255: the byte -1 becomes 255, which
        // gives "ff", and 0x0A gives "0a".
        var n = b.toInt()
        if (n < 0) {
            n += 256
        }
        val d1 = n / 16
        val d2 = n % 16
        return hexDigits[d1] + hexDigits[d2]

    }

    /**
     * MD5加密字符串
     */
    @JvmStatic
    fun MD5(origin: String): String {

        val resultString: StringBuilder
        try {
            val md = MessageDigest.getInstance("MD5")


            val charset = Charset.forName("UTF-8")
            val bytes = md.digest(origin.toByteArray(charset))

            resultString = StringBuilder(2 * bytes.size)
            for (b in bytes) {

                val b = b.toInt() and 0xff
                // Integer.toHexString drops the leading zero, so 0x07 would come out as "7"
                // without this padding. Every byte yields exactly two characters, 32 in total for
                // an MD5 digest.
                if (b < 0x10) resultString.append("0")
                resultString.append(Integer.toHexString(b))
            }
        } catch (ex: NoSuchAlgorithmException) {
            throw RuntimeException("Huh, MD5 should be supported?", ex)
        } catch (ex: UnsupportedEncodingException) {

            throw RuntimeException("Huh, UTF-8 should be supported?", ex)
        }

        return resultString.toString()
    }


    /**
     * Unlike MD5, this variant never throws. Any exception is printed and the input is returned
     * unchanged instead of a hash. A null input hits origin!!, is caught, and returns null.
     */
    fun MD5Encode(origin: String?): String? {
        var resultString = origin
        try {
            val md = MessageDigest.getInstance("MD5")

            val charset = Charset.forName("UTF-8")
            md.update(origin!!.toByteArray(charset))
            resultString = byteArrayToHexString(md.digest())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return resultString
    }

    /**
     * Two lowercase characters per byte; an empty array gives "".
     */
    fun byteArrayToHexString(b: ByteArray): String {
        val resultSb = StringBuilder()
        for (i in b.indices) {
            resultSb.append(byteToHexString(b[i]))
        }
        return resultSb.toString()
    }

    fun getMD5(arr : ByteArray?): String {
        try {
            val digest = MessageDigest.getInstance("MD5").digest(arr)
            return HexDump.toHex(digest)
        } catch (exception: Exception) {
            // Any failure is rethrown as an unchecked RuntimeException that keeps the original
            // message.
            throw RuntimeException(exception.message, exception)
        }
    }

    object HexDump {
        private val m_hexCodes =
            charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
        /**
         * These are the shift amounts for the 16 nibbles of a 64-bit value, most significant
         * first. toHex(value, size) reads only the last size entries, so it emits the low size
         * nibbles.
         */
        private val m_shifts =
            intArrayOf(60, 56, 52, 48, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 4, 0)

        private fun charToNumber(chr: Char): Int {
            // Accepts the ASCII ranges '0'-'9', 'a'-'f' and 'A'-'F'. Anything else returns -1,
            // which restoreBytes treats as failure.
            if (chr.toInt() in 0x30..0x39) {
                return chr.toInt() - 0x30
            } else if (chr.toInt() in 0x61..0x66) {
                return (chr.toInt() - 0x61) + 10
            } else if (chr.toInt() in 0x41..0x46) {
                return (chr.toInt() - 0x41) + 10
            } else {
                return -1
            }
        }

        private fun toHex(value: Long, size: Int): String {
            val builder = StringBuilder(size)
            run {
                var i = 0
                while (i < size) {
                    // For size 2 the start index is 14, giving shifts 4 and 0. A byte 0xAB becomes
                    // "ab", and the sign-extended high bits of a negative byte are never read.
                    builder.append(m_hexCodes[(value shr m_shifts[16 - size + i] and 15L).toInt()])
                    i++
                }
                return builder.toString()
            }
        }

        fun restoreBytes(str: String): ByteArray? {
            // "0aFf" gives bytes 0x0A and 0xFF. With an odd length the last character is ignored,
            // the first non-hex character returns null, and "" gives an empty array.
            val array = ByteArray(str.length / 2)
            run {
                var i = 0
                while (i < array.size) {
                    val number1 = charToNumber(str.get((2 * i)))
                    val number2 = charToNumber(str[(2 * i) + 1])
                    if (number1 == -1 || number2 == -1) {
                        return null
                    }
                    array[i] = ((number1 shl 4) + number2).toByte()
                    i += 1
                }
            }
            return array
        }

        fun tablify(data: ByteArray): String {
            // Data is hex-encoded first. Each group of four characters is therefore two bytes, and
            // the default of eight groups per row shows 16 bytes per row.
            return HexTablifier().format(toHex(data))
        }

        fun tablify(data: ByteArray, columns: Int): String {
            return HexTablifier(columns).format(toHex(data))
        }

        fun tablify(data: ByteArray, columns: Int, rowStart: String): String {
            return HexTablifier(columns, rowStart).format(toHex(data))
        }

        fun tablify(
            data: String,
            columns: Int,
            rowStart: String,
            rowEnd: String
        ): String {
            // This overload formats the given hex text as it is, without encoding.
            return HexTablifier(columns, rowStart, rowEnd).format(data)
        }

        fun toHex(value: Byte): String {
            return toHex(value.toLong(), 2)
        }

        fun toHex(value: Short): String {
            return toHex(value.toLong(), 4)
        }

        fun toHex(value: Int): String {
            return toHex(value.toLong(), 8)
        }

        fun toHex(value: Long): String {
            return toHex(value, 0x10)
        }

        /**
         * Encodes value[offset] through value[offset + count - 1]; indexes outside the array
         * throw.
         */
        @JvmOverloads
        fun toHex(
            value: ByteArray,
            offset: Int = 0,
            count: Int = value.size
        ): String {
            val buffer = StringBuilder()
            var i = offset
            while (i < offset + count) {
                buffer.append(toHex(value[i]))
                i += 1
            }
            return buffer.toString()
        }

        /**
         * m_row is the number of groups per line; m_pre is written before each line and m_post
         * after it.
         */
        class HexTablifier @JvmOverloads constructor(
            private var m_row: Int = 8,
            private var m_pre: String = "",
            private var m_post: String = "\n"
        ) {
            private fun getHexByte(
                out: StringBuilder,
                reader: StringReader
            ): Boolean {
                // Reads up to four characters and appends them plus a space. It returns true only
                // for a full group, so a short final group ends the formatting.
                val buffer = CharArray(4)
                val read = reader.read(buffer)
                if (read != -1) {
                    out.append(buffer, 0, read)
                    out.append(' ')
                    return read == 4
                } else {
                    return false
                }
            }

            private fun getHexLine(out: StringBuilder, reader: StringReader): Boolean {
                val buffer = StringBuilder()
                var result = true
                run {
                    var i = 0
                    while (i < m_row) {
                        result = getHexByte(buffer, reader)
                        if (!result) break
                        i += 1
                    }
                }
                // A row is written only if it holds something. For "aabbccdd" with eight groups
                // per row, the output is "aabb ccdd \n".
                if (buffer.length > 0) {
                    out.append(m_pre)
                    out.append(buffer)
                    out.append(m_post)
                }
                // False once the input ran short. This ends the loop in format, including when the
                // input is an exact multiple of a row and the next read finds nothing.
                return result
            }

            fun format(data: String): String {
                val reader = StringReader(data)
                val list = StringBuilder(data.length * 2)
                try {
                    // The loop body is empty because getHexLine does the work and its result
                    // decides whether to go on.
                    while (getHexLine(list, reader)) {
                    }
                } catch (e: IOException) {
                }

                return list.toString()
            }

        }
    }

    /**
     * Each character is drawn uniformly from 36 lowercase letters and digits with SecureRandom. A
     * length of zero or less gives "".
     */
    fun getRandomStringByLength(length: Int): String {
        val base = "abcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        val sb = StringBuffer()
        for (i in 0 until length) {
            val number = random.nextInt(base.length)
            sb.append(base[number])
        }
        return sb.toString()
    }

    /**
     * 生成sign
     */
    fun getSign (params : Map<String, Any>, key : String) : String{
        val str = StringBuilder()
        val list = ArrayList<String>()
        // Entries whose value equals "" are dropped, and other values are rendered through
        // toString. For {b=2, a=1, c=""} with key K, the sorted string "a=1&b=2&" plus "key=K" is
        // hashed, then uppercased.
        params.forEach{ (key, value) ->
            if (value != ""){
                list.add("$key=$value&")
            }
        }
        val size = list.size
        val arrayToSort = list.toTypedArray<String>()
        // Whole "key=value&" strings are compared, ignoring case, so the value and the "=" take
        // part in the order too.
        Arrays.sort(arrayToSort, String.CASE_INSENSITIVE_ORDER)
        for (i in 0 until size) {
            str.append(arrayToSort[i])
        }
        val result = str.toString()
        var sign = MD5Encode(result + "key=" + key)!!
        sign = sign.uppercase(Locale.getDefault())
        return sign
    }

    /**
     * 获取字符串的MD5, 注意是 toHex
     */
    @JvmStatic
    fun getStringMD5(str: String?): String? {
        // A null string, or one made only of characters at or below 0x20, returns null. The
        // trimmed copy is used only for this emptiness test.
        if (str != null) {
            var trimmed: String
            trimmed = (str)
            run {
                var start = 0
                var end = trimmed.length - 1
                var isStart = false
                while (start <= end) {
                    // Scans forward from the start until the first non-space, then backward from
                    // the end until the last non-space.
                    val isSpace = (if (isStart) trimmed[end].code else trimmed[start].code) <= 0x20
                    if (!isStart) {
                        if (!isSpace) {
                            isStart = true
                        } else {
                            start += 1
                        }
                    } else {
                        if (!isSpace) {
                            break
                        }
                        end -= 1
                    }
                }

                trimmed = trimmed.subSequence(start, end + 1).toString()
            }
            if (trimmed.length == 0) {
                return null
            }
            try {
                val charset = Charset.forName("UTF-8")
                return getMD5(str.toByteArray(charset))
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e.message, e)
            }
        }
        return null

    }

    /**
     * 获取文件MD5
     * @param file 文件
     * @return md5字符串
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    @JvmStatic
    @Throws(Exception::class)
    fun md5(file: File): String {
        // The whole file is memory-mapped read-only and digested in one update. Failures such as a
        // missing file propagate to the caller. The finally block closes the stream and channel
        // even when mapping fails.
        val messageDigest = MessageDigest.getInstance("MD5")
        val inputStream = FileInputStream(file)
        val fileChannel = inputStream.channel
        try {
            messageDigest.update(fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()))
            return toHexString(messageDigest.digest())
        } finally {
            inputStream.close()
            fileChannel.close()
        }
    }

    fun toHexString(bytes: ByteArray?): String {
        // A null array gives "". Otherwise the output matches byteArrayToHexString.
        if (bytes == null) {
            return ""
        }

        val sb = StringBuilder(2 * bytes.size)
        for (b in bytes) {
            sb.append(hexDigits[b.toInt() shr 4 and 0x0f])
                .append(hexDigits[b.toInt() and 0x0f])
        }
        return sb.toString()
    }

    /**
     * 生成sign
     */
    @JvmStatic
    fun getSign(result: String?, key: String): String {
        // This variant puts the "&" before "key", so passing "a=1&b=2" gives the same signature as
        // the map variant for a=1 and b=2. A null result hashes the text "null&key=…".
        val entityString = result + "&key=" + key
        val sign = MD5Encode(entityString)!!.uppercase(Locale.getDefault())
        return sign
    }
}
