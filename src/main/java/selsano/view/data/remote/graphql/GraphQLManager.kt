/*
 * Builds Apollo GraphQL clients for the channel query endpoint. Each client runs over its own
 * OkHttp client, which has 30-second ping, call, connect, read and write timeouts. A date scalar
 * adapter is registered on each Apollo client. Every read of graphQLService calls getClient, so
 * each access creates a new OkHttp client and a new Apollo client and wraps them in a fresh
 * GraphQLService. Nothing is cached between calls.
 */
package selsano.view.data.remote.graphql

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.CustomTypeAdapter
import com.apollographql.apollo.api.CustomTypeValue

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import selsano.view.data.remote.Def.Companion.GRAPHQL_BASE_URL

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import type.CustomType

/**
 * The GraphQL Client manager
 *
 */
object GraphQLManager {
    private fun getClient(): ApolloClient {
        val client = OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .apply {
                // The logging interceptor is added at level NONE, so it logs nothing until that
                // level is raised.
                val interceptor = HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }
                this.addInterceptor(interceptor)
            }.build()
        return ApolloClient.builder()
            .serverUrl(GRAPHQL_BASE_URL)
            .okHttpClient(client)
            .addCustomTypeAdapter(CustomType.DATE, getCustomTypeAdapterDate())
            .build()
    }

    /**
     * The JVM getter is renamed so it does not clash with getGraphQLService below, which would
     * otherwise have the same JVM signature.
     */
    @get:JvmName("graphQLServiceProperty")
    val graphQLService
        get() = GraphQLService(getClient())

    /** The same as graphQLService, for callers that call it as a function. */
    fun getGraphQLService() = graphQLService

    private fun getCustomTypeAdapterDate(): CustomTypeAdapter<Date> {
        return object : CustomTypeAdapter<Date> {
            /**
             * Dates use the pattern yyyy-MM-dd in the default time zone, so a decoded value falls
             * at midnight of that day.
             */
            private val format = SimpleDateFormat("yyyy-MM-dd")
            override fun decode(value: CustomTypeValue<*>): Date {
                return try {
                    // Text that fails to parse is rethrown as an unchecked RuntimeException
                    // wrapping the ParseException.
                    format.parse(value.value.toString())!!
                } catch (e: ParseException) {
                    throw RuntimeException(e)
                }
            }

            override fun encode(value: Date): CustomTypeValue<*> {
                val formattedString = format.format(value)
                // Encoding sends the date as a plain GraphQL string in the same pattern, which
                // drops the time of day.
                return CustomTypeValue.GraphQLString(formattedString)
            }
        }
    }
}
