/*
 * Drives the stub server the app talks to during tests, over HTTP on localhost. Every public
 * method goes through call, which sends one request and returns the reply body as UTF-8 text.
 * Tests call reset first, may then replace data with set, and afterwards read the server's request
 * log to check what the app sent.
 */
package selsano.view

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/** Test control of the stand-in server (stubs/server): reset its data, replace parts, read its request log. */
object Stub {
    private fun call(method: String, path: String, body: String? = null): String {
        val connection = URL("http://localhost/__stub/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // An error status makes reading the input stream throw, so a failed control call fails the
        // test.
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /**
     * The empty body still takes the output branch, so the POST goes out with a zero-length body.
     */
    fun reset() = call("POST", "reset", "")

    fun set(json: String) = call("POST", "set", json)

    /** The paths the app asked for, e.g. "GET /account/userfollow". */
    fun requests(): List<String> = (JsonParser.parseString(call("GET", "log")) as JsonArray)
        .map { it.asJsonObject.let { r -> r["method"].asString + " " + r["path"].asString } }

    /**
     * Paths must match exactly, and a logged request that sent no body yields an empty string
     * here.
     */
    fun requestBodies(path: String): List<String> = (JsonParser.parseString(call("GET", "log")) as JsonArray)
        .map { it.asJsonObject }.filter { it["path"].asString == path }.map { it["body"].asString }

    /** The bodies of the app's GraphQL requests for [operation], e.g. "SeriesDetail". */
    fun graphql(operation: String): List<String> =
        requestBodies("/api/channel/query").filter { it.contains("\"operationName\":\"$operation\"") }
}
