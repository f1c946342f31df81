package com.zenbeza.colorimeter.hosts.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * Stand-in for the maker's server that the app's Retrofit services (retrofit/api) talk to, and for
 * its SMS/e-mail gateway: each verification code it "sends" is printed and kept for [lastCode].
 * It keeps users, login tokens, codes, uploaded files, shared folders with their cards, favourites
 * and one version record in memory for the life of the process. Every answer is HTTP 200 with the
 * envelope {code, msg, data, rows} that BaseObserver reads (200 = success, 401 = not logged in,
 * 500 = refused, with the reason in msg). Listens on 127.0.0.1 only.
 */
class ServerStandIn {

    private class User(val account: String, var password: String, var phone: String?, var email: String?) {
        var icon = ""
        var mayChange: String? = null // "phone" or "email" after /nextUpdate checked the old address
    }

    private class Code(val type: String, val value: String)
    private class StoredFile(val type: String, val bytes: ByteArray)
    private class Folder(val id: String, val owner: User, val fields: JsonObject, val cards: List<JsonObject>, val time: Long)
    private class Refused(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val users = mutableListOf<User>()
    private val tokens = HashMap<String, User>()
    private val codes = HashMap<String, Code>() // phone or e-mail -> last code sent there
    private val files = HashMap<String, StoredFile>()
    private val folders = LinkedHashMap<String, Folder>()
    private val favourites = HashSet<Pair<User, String>>()
    private var version: Map<String, Any>? = null
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 at [port] (0: a free port). */
    fun start(port: Int = 0): ServerStandIn {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        println("[server stand-in] listening at $baseUrl")
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    /** The record /version/latest answers with; [apk] (if any) is served at the record's url. */
    fun setVersion(versionCode: Int, versionName: String, isForce: Int, apk: ByteArray?) = synchronized(this) {
        val url = if (apk == null) "" else store("app-$versionCode.apk", "application/vnd.android.package-archive", apk)
        version = mapOf("versionCode" to versionCode, "versionName" to versionName, "url" to url, "isForce" to isForce)
    }

    /** The last verification code sent to a phone number or e-mail address. */
    fun lastCode(account: String): String? = synchronized(this) { codes[account]?.value }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (path.startsWith("/files/")) {
                val file = synchronized(this) { files[path.removePrefix("/files/")] }
                if (file == null) {
                    ex.sendResponseHeaders(404, -1)
                } else {
                    ex.responseHeaders.add("Content-Type", file.type)
                    ex.sendResponseHeaders(200, file.bytes.size.toLong())
                    ex.responseBody.write(file.bytes)
                }
                return
            }
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val body = ex.requestBody.readBytes()
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val reply = try {
                synchronized(this) { route(path, query, body, ex.requestHeaders.getFirst("Content-Type") ?: "", token) }
            } catch (e: Refused) {
                mapOf("code" to e.code, "msg" to e.message)
            } catch (e: RuntimeException) {
                mapOf("code" to 500, "msg" to "Bad request: $e")
            }
            val bytes = gson.toJson(reply).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun route(path: String, query: Map<String, String>, body: ByteArray, contentType: String, token: String?): Map<String, Any?> {
        val user = token?.let { tokens[it] }
        fun json() = JsonParser.parseString(String(body)).asJsonObject
        when (path) {
            "/register" -> return register(json())
            "/login" -> return login(json())
            "/getcode" -> return sendCode(json(), user)
            "/updatePassword" -> return updatePassword(json())
        }
        if (path.startsWith("/version/latest/")) return ok("success", version)
        if (user == null) throw Refused(401, "Please log in")
        val folder by lazy { folders[query["folderId"]] ?: throw Refused(500, "No such folder") }
        return when (path) {
            "/getInfo" -> ok("success", mapOf("account" to user.account, "phone" to user.phone, "email" to user.email, "icon" to user.icon))
            "/update" -> {
                json().str("icon")?.let { user.icon = it }
                ok("Saved")
            }
            "/common/upload" -> {
                val (name, type, bytes) = multipartFile(contentType, body, "file") ?: throw Refused(500, "No file")
                ok("Uploaded", store(UUID.randomUUID().toString() + "." + name.substringAfterLast('.', "bin"), type, bytes))
            }
            "/nextUpdate" -> nextUpdate(json(), user)
            "/bind" -> bind(json(), user)
            "/folder/add" -> addFolders(JsonParser.parseString(String(body)).asJsonArray, user)
            "/folder/sharelist" -> {
                val devType = query["devType"] ?: ""
                ok("success", rows = page(sort(folders.values.filter { devType.isEmpty() || it.fields.str("devType") == devType }, query), query).map { view(it, user) })
            }
            "/folder/mylist" -> ok("success", rows = page(sort(folders.values.filter { it.owner === user }, query), query).map { view(it, user) })
            "/folder/myShareList" -> ok("success", rows = folders.values.filter { user to it.id in favourites }.map { view(it, user) })
            "/folder/searchFolder" -> ok("success", folders[query["folderId"]]?.let { view(it, user) })
            "/color/list" -> ok("success", page(folder.cards, query))
            "/folder/deletefolder" -> {
                if (folder.owner !== user) throw Refused(500, "Not your folder")
                folders.remove(folder.id)
                favourites.removeIf { it.second == folder.id }
                ok("Deleted")
            }
            "/folder/share" -> {
                favourites.add(user to folder.id)
                ok("Collected")
            }
            "/folder/deleteshare" -> {
                favourites.remove(user to folder.id)
                ok("Cancelled")
            }
            else -> throw Refused(404, "No such endpoint: $path")
        }
    }

    private fun ok(msg: String, data: Any? = null, rows: Any? = null) = mapOf("code" to 200, "msg" to msg, "data" to data, "rows" to rows)

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString?.trim()?.takeIf { it.isNotEmpty() }

    private fun owner(address: String?) = users.firstOrNull { address != null && (it.phone == address || it.email == address) }

    private fun sendCode(json: JsonObject, user: User?): Map<String, Any?> {
        val type = json.str("type") ?: ""
        val address = json.str("account") ?: throw Refused(500, "Enter a phone number or e-mail address")
        val owner = owner(address)
        when (type) {
            "1" -> if (owner != null) throw Refused(500, "$address is already registered")
            "3" -> if (owner == null) throw Refused(500, "No account with $address")
            "4", "5", "6", "7" -> {
                if (user == null) throw Refused(401, "Please log in")
                if (owner != null && owner !== user) throw Refused(500, "$address belongs to another account")
            }
            else -> throw Refused(500, "Unknown code type $type")
        }
        val code = (100000 + Math.random() * 900000).toInt().toString()
        codes[address] = Code(type, code)
        println("[server stand-in] verification code $code sent to $address (type $type)")
        return ok("The code has been sent")
    }

    /** True (and the code used up) if [value] is the last code sent to [address] with one of [types]. */
    private fun checkCode(address: String?, value: String?, vararg types: String): Boolean {
        val code = codes[address ?: return false] ?: return false
        if (code.value != value || code.type !in types) return false
        codes.remove(address)
        return true
    }

    private fun register(json: JsonObject): Map<String, Any?> {
        val account = json.str("account") ?: throw Refused(500, "Enter a user name")
        val password = json.str("password") ?: throw Refused(500, "Enter a password")
        val address = json.str("phone") ?: json.str("email") ?: throw Refused(500, "Enter a phone number or e-mail address")
        if (users.any { it.account == account }) throw Refused(500, "The user name $account is taken")
        if (owner(address) != null) throw Refused(500, "$address is already registered")
        if (!checkCode(address, json.str("code"), "1")) throw Refused(500, "Wrong verification code")
        users.add(User(account, password, json.str("phone"), json.str("email")))
        return ok("Registered, please log in")
    }

    private fun login(json: JsonObject): Map<String, Any?> {
        val name = json.str("account")
        val user = users.firstOrNull { (it.account == name || it.phone == name || it.email == name) && it.password == json.str("password") }
            ?: throw Refused(500, "Wrong account or password")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return ok("Logged in", token)
    }

    private fun updatePassword(json: JsonObject): Map<String, Any?> {
        val address = (if (json.str("type") == "1") json.str("email") else json.str("phone")) ?: json.str("email") ?: json.str("phone")
        val user = owner(address) ?: throw Refused(500, "No account with ${address ?: "that address"}")
        val password = json.str("password") ?: throw Refused(500, "Enter a password")
        if (!checkCode(address, json.str("code"), "3")) throw Refused(500, "Wrong verification code")
        user.password = password
        return ok("The password has been changed")
    }

    private fun nextUpdate(json: JsonObject, user: User): Map<String, Any?> {
        val code = json.str("code")
        user.mayChange = when {
            checkCode(user.phone, code, "4") -> "phone"
            checkCode(user.email, code, "5") -> "email"
            else -> throw Refused(500, "Wrong verification code")
        }
        return ok("Verified")
    }

    private fun bind(json: JsonObject, user: User): Map<String, Any?> {
        val email = json.str("type") == "1"
        val field = if (email) "email" else "phone"
        val address = json.str(field) ?: throw Refused(500, "Enter the new $field")
        val owner = owner(address)
        if (owner != null && owner !== user) throw Refused(500, "$address belongs to another account")
        val current = if (email) user.email else user.phone
        if (!current.isNullOrEmpty() && user.mayChange != field) throw Refused(500, "Verify the current $field first")
        if (!checkCode(address, json.str("code"), if (email) "5" else "4", if (email) "7" else "6")) throw Refused(500, "Wrong verification code")
        if (email) user.email = address else user.phone = address
        user.mayChange = null
        return ok("Bound $address")
    }

    private fun addFolders(list: JsonArray, user: User): Map<String, Any?> {
        for (element in list) {
            val fields = element.asJsonObject
            val id = fields.str("id") ?: throw Refused(500, "A folder has no id")
            if (folders[id]?.let { it.owner !== user } == true) throw Refused(500, "Folder $id belongs to another account")
            val cards = (fields.remove("colorModelList") as? JsonArray ?: JsonArray()).map { it.asJsonObject }
                .filter { it.str("colorData") != null }
                .onEach { card -> CARD_FIELDS.forEach { if (card.str(it) == null) card.addProperty(it, "") } }
            folders[id] = Folder(id, user, fields, cards, System.nanoTime())
        }
        return ok("Uploaded")
    }

    private fun view(folder: Folder, user: User): Map<String, Any?> {
        val text = listOf("name", "company", "remarks", "operater", "devType", "folderTime").associateWith { folder.fields.str(it) ?: "" }
        return text + mapOf(
            "id" to folder.id,
            "colorNumber" to folder.cards.size,
            "colorModelCount" to folder.cards.size,
            "collectNumber" to favourites.count { it.second == folder.id },
            "collectState" to if (user to folder.id in favourites) 1 else 0,
            "uploadName" to folder.owner.account,
            "passwordState" to if (folder.fields.str("password") != null) 1 else 0
        )
    }

    /** type 1/2: name A-Z / Z-A, 3/4: newest / oldest upload first, 5/6: most / fewest favourites first. */
    private fun sort(list: List<Folder>, query: Map<String, String>): List<Folder> {
        val byName = compareBy<Folder, String>(String.CASE_INSENSITIVE_ORDER) { it.fields.str("name") ?: "" }
        val byTime = compareBy<Folder> { it.time }
        val byFavourites = compareBy<Folder> { f -> favourites.count { it.second == f.id } }
        return when (query["type"]) {
            "1" -> list.sortedWith(byName)
            "2" -> list.sortedWith(byName.reversed())
            "3" -> list.sortedWith(byTime.reversed())
            "4" -> list.sortedWith(byTime)
            "5" -> list.sortedWith(byFavourites.reversed())
            "6" -> list.sortedWith(byFavourites)
            else -> list
        }
    }

    private fun <T> page(list: List<T>, query: Map<String, String>): List<T> {
        val size = query["pagesize"]?.toIntOrNull() ?: return list
        val number = query["pagenum"]?.toIntOrNull() ?: 1
        return list.drop((number - 1).coerceAtLeast(0) * size).take(size)
    }

    private fun store(name: String, type: String, bytes: ByteArray): String {
        files[name] = StoredFile(type, bytes)
        return baseUrl + "files/" + name
    }

    /** The file in the multipart/form-data part named [field]: its file name, content type and bytes. */
    private fun multipartFile(contentType: String, body: ByteArray, field: String): Triple<String, String, ByteArray>? {
        val boundary = contentType.substringAfter("boundary=", "").trim('"').ifEmpty { return null }
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val head = part.substringBefore("\r\n\r\n", "")
            if (!Regex("[; ]name=\"$field\"").containsMatchIn(head)) continue
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
            return Triple(name, type, part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
        return null
    }

    private companion object {
        val CARD_FIELDS = listOf("id", "folderId", "colorName", "colorData", "devData", "devSn", "devType", "imgUrl", "remark",
            "spectrumStep", "spectrumStart", "spectrumEnd")
    }
}
