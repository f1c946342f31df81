// Stand-in for the Bluetooth LE colorimeter that the app drives: its state and its answers to the frame protocol.
package com.zenbeza.colorimeter.hosts.instrument

import java.nio.charset.Charset
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Stand-in for the Bluetooth LE colorimeter that the app drives (no such instrument is here): a spectral
 * d/8 instrument, 400-700 nm in 10 nm steps, 8 mm aperture. It speaks the app's frame protocol
 * (55 AA, 16-bit length of the whole frame, command, payload, a checksum byte that makes the byte sum
 * 0 mod 256) and answers each command from its own state:
 * C2 sets its clock (no answer); C3 → A3 model and serial number; C4 → A4 its configuration, in the
 * layout DeviceConfig parses; C5 → the settings are kept (A5 01) and come back in the next A4;
 * C6 → white (01) or black (00) calibration, its date kept in the configuration (A6 01, or 00 when
 * [calibrates] is off); C7 → a measurement of the sample it points at (A7), stored in its memory as a
 * new standard or a sample of the last one; C8 → a stored standard (A7 type 2, with its sample count),
 * sample (type 3) or library entry (type 4); C9 → a record written into a library slot or a standard
 * (A9 01). Anything else, and a record it doesn't hold, gets A8, which the app ignores.
 * It greets with A2 each time the app switches its notifications on.
 * [install] puts it in range of the Robolectric phone (InstrumentRadio.kt).
 */
class InstrumentStandIn(val name: String, val mac: String) {

    /** One stored reading, in the A7 layout that DataModel parses; type and number are set when it is sent. */
    class Record(val payload: ByteArray) {
        val name: String get() = String(payload, 22, 24, GBK).substringBefore('\u0000')
    }

    class Standard(val record: Record, val samples: MutableList<Record> = mutableListOf())

    var model = "ColorCat"
    var serial = "SN" + mac.replace(":", "")
    /** Names of new readings: these prefixes and a number. C5 sets them. */
    var typePrefix = "T"
        private set
    var samplePrefix = "S"
        private set
    /** Off: calibration fails (A6 00). */
    var calibrates = true
    /** On: the write characteristic rejects every write (GATT_WRITE_NOT_PERMITTED). */
    var refusesWrites = false
    /** The memory of readings, read with C8 types 0 and 1. */
    val standards = mutableListOf<Standard>()
    /** The library slots 1..n, read with C8 type 2 and written with C9 type 4. */
    val library = mutableListOf<Record>()
    /** Every frame the app sent, in order. */
    val received = mutableListOf<ByteArray>()
    /** Commands (e.g. 0xC7) it takes in and leaves unanswered, as an instrument that hangs. */
    val silentTo = mutableSetOf<Int>()

    private var clockOffset = 0L
    private var sci = DoubleArray(POINTS) { 0.5 }
    private var sce = sci
    private val inbox = mutableListOf<Byte>()
    internal var radio: InstrumentRadio? = null

    private val cfg = ByteArray(145).also { c ->
        fun put(at: Int, vararg v: Int) = v.forEachIndexed { i, x -> c[at + i] = x.toByte() }
        put(0, 0, 0, STEP, START shr 8, START and 0xFF, END shr 8, END and 0xFF) // ColorCat, reflectance
        put(7, 0xFF, 0xFF, 0xC0, 4, 0)                          // all 18 light sources; D65 and A
        put(12, 0xFF, 0xFF, 0xFF, 0xFF, 0xE0, 0, 0xFF)          // all 35 colour spaces; CIELab; DIN99 kCH unset
        for (i in 0 until 5) put(19 + 6 * i, 0xFF, 0, 200, 0, 0, 200) // tolerances -2.00 / +2.00
        put(49, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xE0, 0)          // all 11 colour-difference formulas; ΔE*ab
        put(56, 10, 10, 10, 10, 10, 10, 20, 10, 10, 10)         // ΔE94 1:1:1, ΔE00 1:1:1, CMC 2:1, BFD 1:1
        put(66, 0, 0, 200)                                      // ΔE tolerance 2.00
        put(69, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xC0, 0, 1, 0xE0, 0, 0xFF, 0xFF, 3, 0xFF, 0,
            0, 0, 0xE0, 2, 1, 10, 1) // 10° and 2°; SCI, SCE, both: SCI; 8 mm; d/8; UV off; English; average on, max 10, 1
        put(92, 1, 1, 1, 0, 100, 0, 100)                        // memory of 100 standards × 100 samples
        put(103, 1, 0, LIBRARY_SIZE)                            // a library
        put(108, 0xFF, 15, 5)                                   // black and white calibration, valid 15 / 5 days
        put(125, 23, 15)                                        // name lengths
        put(127, *IntArray(16) { 0xFF })
        put(143, 5, 2)                                          // 5 s a command, 2 decimals
        date7(now()).copyInto(c, BLACK_DATE)
        date7(now()).copyInto(c, WHITE_DATE)
    }

    init {
        library += reading("White", DoubleArray(POINTS) { 0.9 })
        library += reading("Grey", DoubleArray(POINTS) { 0.5 })
        library += reading("Black", DoubleArray(POINTS) { 0.05 })
    }

    /** The configuration as C4 answers it now. */
    val config: ByteArray
        get() = cfg.copyOf().also {
            be(standards.size, 2).copyInto(it, 99)
            be(standards.sumOf { s -> s.samples.size }, 2).copyInto(it, 101)
            be(library.size, 2).copyInto(it, 106)
        }

    /** Sets configuration bytes from [at] on, as another instrument's configuration would read. */
    fun configure(at: Int, vararg v: Int) = v.forEachIndexed { i, x -> cfg[at + i] = x.toByte() }

    /** The instrument's clock, as C2 last set it. */
    val clock: Calendar get() = now()

    /**
     * Points the instrument at a sample: its reflectance (0..1) at 400, 410 … 700 nm, specular
     * included (SCI) and excluded (SCE).
     */
    fun pointAt(sci: DoubleArray, sce: DoubleArray = sci) {
        require(sci.size == POINTS && sce.size == POINTS) { "$POINTS values, 400..700 nm" }
        this.sci = sci.copyOf()
        this.sce = sce.copyOf()
    }

    /** A reading of these curves, with the instrument's present settings and clock. */
    fun reading(name: String, sci: DoubleArray, sce: DoubleArray = sci): Record =
        Record(record(byteArrayOf(cfg[10], cfg[11], cfg[85], cfg[86], cfg[76], cfg[77], cfg[79]), name, sci, sce))

    /** The link to the phone goes down (the app then reconnects by itself). */
    fun dropLink() {
        radio?.drop()
    }

    internal fun hello() = frame(0xA2)

    /** Bytes the app wrote; returns the frames to send back. */
    internal fun receive(bytes: ByteArray): List<ByteArray> {
        inbox += bytes.toList()
        val out = mutableListOf<ByteArray>()
        while (true) {
            val head = (0 until inbox.size - 1).firstOrNull { inbox[it] == 0x55.toByte() && inbox[it + 1] == 0xAA.toByte() }
            if (head == null) {
                if (inbox.lastOrNull() != 0x55.toByte()) inbox.clear()
                break
            }
            inbox.subList(0, head).clear()
            if (inbox.size < 4) break
            val length = u16(inbox.toByteArray(), 2)
            if (length >= 6 && inbox.size < length) break
            val f = inbox.take(length).toByteArray()
            if (length < 6 || f.sum() and 0xFF != 0) {
                inbox.removeAt(0)
                continue
            }
            inbox.subList(0, length).clear()
            received += f
            if ((f[4].toInt() and 0xFF) !in silentTo) answer(f)?.let { out += it }
        }
        return out
    }

    private fun answer(f: ByteArray): ByteArray? {
        val p = f.copyOfRange(5, f.size - 1)
        return when (f[4].toInt() and 0xFF) {
            0xC2 -> { setClock(p); null }
            0xC3 -> frame(0xA3, gbk(model, 16) + gbk(serial, 16))
            0xC4 -> frame(0xA4, config)
            0xC5 -> frame(0xA5, byteArrayOf(if (settings(p)) 1 else 0))
            0xC6 -> frame(0xA6, byteArrayOf(if (calibrate(p[0].toInt() == 1)) 1 else 0))
            0xC7 -> frame(0xA7, measure(p))
            0xC8 -> read(p)?.let { frame(0xA7, it) } ?: frame(0xA8)
            0xC9 -> frame(0xA9, byteArrayOf(if (upload(p)) 1 else 0))
            else -> frame(0xA8)
        }
    }

    private fun setClock(p: ByteArray) {
        val c = Calendar.getInstance()
        c.clear()
        c.set(u16(p, 0), p[2] - 1, p[3].toInt(), p[4].toInt(), p[5].toInt(), p[6].toInt())
        clockOffset = c.timeInMillis - System.currentTimeMillis()
    }

    private fun now() = Calendar.getInstance().apply { timeInMillis += clockOffset }

    /** C5, as DeviceConfig.toCmd lays it out, into the configuration. */
    private fun settings(p: ByteArray): Boolean {
        if (p.size < 103) return false
        fun copy(from: Int, to: Int, n: Int) = p.copyInto(cfg, to, from, from + n)
        fun uv(b: Byte) = when (b.toInt()) { 0 -> 1; 1 -> 0; else -> 0xFF }.toByte() // the app sends UV inverted
        copy(0, 10, 2)                                          // light sources
        copy(2, 17, 2)                                          // colour space, DIN99 kCH
        if (p.copyOfRange(4, 34).any { it != FF }) copy(4, 19, 30) // tolerances; all FF: unchanged
        copy(38, 55, 1)                                         // colour-difference formula
        copy(39, 56, 13)                                        // coefficients, ΔE tolerance
        copy(58, 76, 2)                                         // angles
        copy(60, 79, 1)                                         // SCI / SCE
        cfg[85] = uv(p[62])
        cfg[86] = uv(p[63])
        cfg[88] = p[64]                                         // language
        if (p[65] == FF) cfg[89] = 0 else { cfg[89] = 1; cfg[91] = p[65] } // average count
        if (p[69] != FF) cfg[109] = p[69]                       // black valid days
        if (p[70] != FF) cfg[110] = p[70]                       // white valid days
        typePrefix = String(p, 71, 16, GBK).substringBefore('\u0000')
        samplePrefix = String(p, 87, 16, GBK).substringBefore('\u0000')
        return true
    }

    private fun calibrate(white: Boolean): Boolean {
        if (calibrates) date7(now()).copyInto(cfg, if (white) WHITE_DATE else BLACK_DATE)
        return calibrates
    }

    /** C7: [type][light source][light source 2][uv1][uv2][angle][angle 2][SCI/SCE]…, or only the type. */
    private fun measure(p: ByteArray): ByteArray {
        val type = p[0].toInt()
        val params = if (p.size >= 23) p.copyOfRange(1, 8)
        else byteArrayOf(cfg[10], cfg[11], cfg[85], cfg[86], cfg[76], cfg[77], cfg[79])
        val standard = standards.lastOrNull()
        val number = when (type) {
            0 -> standards.size + 1
            1 -> (standard?.samples?.size ?: 0) + 1
            else -> 0
        }
        val reading = Record(record(params, (if (type == 0) typePrefix else samplePrefix) + number, sci, sce))
        if (type == 0) standards += Standard(reading)
        if (type == 1) standard?.samples?.add(reading)
        return sent(reading, type, number)
    }

    /** C8: [type][standard or slot, 2 B][sample, 2 B]… */
    private fun read(p: ByteArray): ByteArray? {
        val i = u16(p, 1)
        val j = u16(p, 3)
        return when (p[0].toInt()) {
            0 -> standards.getOrNull(i - 1)?.let { sent(it.record, 2, it.samples.size) }
            1 -> standards.getOrNull(i - 1)?.samples?.getOrNull(j - 1)?.let { sent(it, 3, j) }
            2 -> library.getOrNull(i - 1)?.let { sent(it, 4, i) }
            else -> null
        }
    }

    /**
     * C9: [type][index, 2 B][ls1][ls2][uv1][uv2][angle1][angle2][SCI/SCE][colour space][date, 7 B]
     * [name, 24 B][colour type][data], kept in the A7 layout.
     */
    private fun upload(p: ByteArray): Boolean {
        if (p.size < 43) return false
        val record = Record(ByteArray(3) + p.copyOfRange(3, 10) + byteArrayOf(cfg[82], 1, 0, p[10], cfg[55]) +
            p.copyOfRange(11, p.size))
        val index = u16(p, 1)
        return when (p[0].toInt()) {
            4 -> library.place(index, record)
            0 -> standards.place(index, Standard(record))
            else -> false
        }
    }

    private fun <T> MutableList<T>.place(index: Int, item: T): Boolean = when (index) {
        in 1..size -> { this[index - 1] = item; true }
        size + 1 -> add(item)
        else -> false
    }

    /** An A7 payload: header of 47 bytes (DataModel), then the spectrum, 2 bytes a point, reflectance × 10000. */
    private fun record(params: ByteArray, name: String, sci: DoubleArray, sce: DoubleArray): ByteArray {
        val avgTimes: Byte = if (cfg[89].toInt() == 1) cfg[91] else 1
        val data = when (params[6].toInt()) {
            1 -> points(sce)
            2 -> points(sci) + points(sce)
            else -> points(sci)
        }
        return ByteArray(3) + params + byteArrayOf(cfg[82], avgTimes, 0, cfg[17], cfg[55]) + date7(now()) +
            gbk(name, 24) + 0xF0.toByte() + data
    }

    private fun sent(record: Record, type: Int, number: Int): ByteArray = record.payload.copyOf().also {
        it[0] = type.toByte()
        be(number, 2).copyInto(it, 1)
        it[12] = (type % 2).toByte()
    }

    private fun points(curve: DoubleArray) =
        curve.fold(ByteArray(0)) { a, r -> a + be((r * 10000).roundToInt().coerceIn(0, 0xFFFF), 2) }

    companion object {
        const val POINTS = 31
        private const val STEP = 10
        private const val START = 400
        private const val END = 700
        private const val LIBRARY_SIZE = 20
        private const val BLACK_DATE = 111
        private const val WHITE_DATE = 118
        private const val FF = 0xFF.toByte()
        private val GBK: Charset = Charset.forName("GBK")

        /**
         * Switches the phone's Bluetooth on and puts an instrument in range: scans find it by this name,
         * and connecting by this MAC reaches it. Call it inside a Robolectric test.
         */
        fun install(name: String = "ColorCat-0001", mac: String = "C0:1E:C7:00:00:01"): InstrumentStandIn =
            InstrumentStandIn(name, mac).also { InstrumentRadio(it).attach() }

        /** A frame: 55 AA, length of the whole frame, command, payload, checksum. */
        fun frame(cmd: Int, payload: ByteArray = ByteArray(0)): ByteArray {
            val f = ByteArray(payload.size + 6)
            f[0] = 0x55
            f[1] = 0xAA.toByte()
            be(f.size, 2).copyInto(f, 2)
            f[4] = cmd.toByte()
            payload.copyInto(f, 5)
            f[f.size - 1] = (-f.sum()).toByte()
            return f
        }

        private fun be(value: Int, n: Int) = ByteArray(n) { (value shr (8 * (n - 1 - it))).toByte() }

        private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF shl 8) or (b[at + 1].toInt() and 0xFF)

        private fun date7(c: Calendar) = be(c.get(Calendar.YEAR), 2) + byteArrayOf(
            (c.get(Calendar.MONTH) + 1).toByte(), c.get(Calendar.DAY_OF_MONTH).toByte(),
            c.get(Calendar.HOUR_OF_DAY).toByte(), c.get(Calendar.MINUTE).toByte(), c.get(Calendar.SECOND).toByte())

        /** GBK text ending in 0, cut or padded with FF to n bytes. */
        private fun gbk(s: String, n: Int): ByteArray {
            val b = s.toByteArray(GBK).take(n - 1).toByteArray() + 0.toByte()
            return b + ByteArray(n - b.size) { FF }
        }
    }
}
