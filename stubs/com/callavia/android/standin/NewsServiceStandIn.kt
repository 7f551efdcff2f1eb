// Stand-in for the news site's web service (https://news.example/tncms/webservice/v1) and the
// public-IP service (https://api.ipify.org), which can't be reached here: an HTTP server on
// 127.0.0.1 that keeps its state in memory, and the Volley stack that sends those URLs to it.
package com.callavia.android.standin

import com.android.volley.toolbox.HurlStack
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

/**
 * Routes each rewritten request through handle and answer, where a missing field or an unknown
 * call becomes a 400 whose body is the error message. Unlike api.ipify.org, which returns the
 * caller's public IP, the root path here returns the address the request came from, which is a
 * loopback address because the server listens only on 127.0.0.1.
 */
class NewsServiceStandIn : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base = "/tncms/webservice/v1"
    private val markers = ConcurrentHashMap<Pair<String, String>, Long>()

    // Registered tokens and their topics, oldest first; only the server thread uses it.
    private val subscriptions = HashMap<String, LinkedHashSet<String>>()

    val stack = HurlStack { url ->
        url.replace(Regex("^https://(news\\.example|api\\.ipify\\.org)"), "http://127.0.0.1:${server.address.port}")
    }

    init {
        server.createContext("/", ::handle)
        server.start()
    }

    fun marker(authToken: String, assetId: String): Long? = markers[authToken to assetId]

    /** The forecast entries that the server answers. */
    fun forecast(type: String?, period: Int?, zipcode: String): List<Map<String, Any>> {
        require(zipcode.isNotBlank() && period != null && period > 0) { "zipcode and a positive period are needed" }
        val mean = Math.floorMod(zipcode.hashCode(), 40) + 30
        val now = LocalDateTime.now()
        return when (type) {
            "hourly" -> List(period) { now.truncatedTo(ChronoUnit.HOURS).plusHours(it.toLong()) }
                .map { mapOf("time" to it.toString(), "temperature" to mean - abs(it.hour - 15)) }
            "daily" -> List(period) { now.toLocalDate().plusDays(it.toLong()) }.map {
                val mid = mean + Math.floorMod(it.dayOfYear * 7 + mean, 11) - 5
                mapOf("date" to it.toString(), "high" to mid + 8, "low" to mid - 8)
            }
            else -> throw IllegalArgumentException("Unknown type $type")
        }
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            200 to answer(exchange)
        } catch (e: IllegalArgumentException) {
            400 to e.message.orEmpty()
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(exchange: HttpExchange): String {
        val post = exchange.requestMethod == "POST"
        val fields = (if (post) exchange.requestBody.readBytes().decodeToString() else exchange.requestURI.rawQuery.orEmpty())
            .split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to
                    URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
            }
        fun field(name: String) = fields[name].orEmpty().also { require(it.isNotBlank()) { "$name is needed" } }
        return when ((if (post) "POST " else "GET ") + exchange.requestURI.path) {
            "GET /" -> exchange.remoteAddress.address.hostAddress
            "GET $base/weather/forecast" ->
                Gson().toJson(forecast(fields["type"], fields["period"]?.toIntOrNull(), fields["zipcode"].orEmpty()))
            "POST $base/video/set_marker/" -> {
                val seconds = requireNotNull(fields["seconds"]?.toLongOrNull()) { "seconds must be a whole number" }
                markers[field("authtoken") to field("asset_id")] = seconds
                ""
            }
            "GET $base/app/notification" -> Gson().toJson(
                when (fields["action"]) {
                    "register" -> subscriptions.getOrPut(field("token")) { LinkedHashSet() }.let { true }
                    "token_refresh" -> field("new_token").let { new ->
                        subscriptions.remove(field("old_token"))?.also { subscriptions[new] = it } != null
                    }
                    "subscribe" -> field("topic").let { subscriptions[field("token")]?.add(it) != null }
                    "unsubscribe" -> field("topic").let { subscriptions[field("token")]?.remove(it) == true }
                    "topics" -> subscriptions[field("token")].orEmpty().map { mapOf("id" to it) }
                    else -> throw IllegalArgumentException("Unknown action")
                }
            )
            else -> throw IllegalArgumentException("No such call")
        }
    }

    override fun close() = server.stop(0)
}
