// Stand-in for the town's events server (json.php, commenti.php), which cannot be had here: a small
// working replacement that serves and updates a data file shaped like stubs/server/eventi.json.
package eventsserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class EventsServer(private val data: File, port: Int) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/json.php") { exchange ->
            // 200 with every event when the data changed after the given time (unix seconds), else 204.
            val since = form(exchange.requestURI.rawQuery)["timestamp"]?.toLongOrNull() ?: 0
            if (data.lastModified() / 1000 > since) reply(exchange, 200, read().getAsJsonArray("eventi").toString())
            else reply(exchange, 204, null)
        }
        server.createContext("/commenti.php") { exchange ->
            val fields = form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val names = listOf("nome_cognome", "testo", "id", "voto", "lingua")
            when {
                names.any { it !in fields } -> reply(exchange, 400, "missing field")
                else -> synchronized(this) { addComment(fields).let { reply(exchange, it.first, it.second) } }
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Appends the comment to its event and saves; answers 201 with the new id, or 404. */
    private fun addComment(fields: Map<String, String>): Pair<Int, String> {
        val doc = read()
        val eventi = doc.getAsJsonArray("eventi").map { it.asJsonObject }
        val evento = eventi.find { it["_id"].asString == fields["id"] } ?: return 404 to "unknown event"
        if (evento["commenti"]?.isJsonObject != true) evento.add("commenti", JsonObject().apply { add("elenco", JsonArray()) })
        val commenti = evento.getAsJsonObject("commenti")
        val elenco = commenti.getAsJsonArray("elenco")
        val id = 1 + (eventi.flatMap { it.getAsJsonObject("commenti")?.getAsJsonArray("elenco") ?: JsonArray() }
            .map { it.asJsonObject["_id"].asLong }.maxOrNull() ?: 0)
        elenco.add(JsonObject().apply {
            addProperty("_id", id)
            addProperty("evento_id", evento["_id"].asLong)
            addProperty("nome_cognome", fields["nome_cognome"])
            addProperty("testo", fields["testo"])
            addProperty("voto", fields.getValue("voto").toInt())
            addProperty("lingua", fields["lingua"])
        })
        commenti.addProperty("totale", elenco.size())
        commenti.addProperty("media", elenco.map { it.asJsonObject["voto"].asFloat }.average())
        data.writeText(GsonBuilder().setPrettyPrinting().create().toJson(doc))
        return 201 to id.toString()
    }

    private fun read() = JsonParser.parseString(data.readText()).asJsonObject

    private fun form(text: String?): Map<String, String> = (text ?: "").split("&").filter { "=" in it }
        .associate { it.substringBefore("=").decode() to it.substringAfter("=").decode() }

    private fun String.decode() = URLDecoder.decode(this, "UTF-8")

    private fun reply(exchange: HttpExchange, status: Int, body: String?) {
        val bytes = body?.toByteArray()
        exchange.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
}
