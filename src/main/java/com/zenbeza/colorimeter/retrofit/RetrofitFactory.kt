package com.zenbeza.colorimeter.retrofit

import android.content.Context
import com.zenbeza.colorimeter.Helper.UserHelper
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 实例
 *
 * The service annotations name the maker's host; every request goes to the server address held in
 * the system property [SERVER] instead (scheme, host and port are rewritten, path and query kept),
 * with the logged-in user's token in the Authorization header.
 */
object RetrofitFactory {

    /** System property with the server's address, e.g. http://127.0.0.1:8800/ */
    const val SERVER = "colorimeter.server"

    private lateinit var retrofit: Retrofit

    fun init(context: Context) {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val server = server()
                val request = chain.request()
                val url = request.url.newBuilder()
                    .scheme(server.scheme).host(server.host).port(server.port).build()
                val builder = request.newBuilder().url(url)
                UserHelper.getUser()?.token?.let { builder.header("Authorization", "Bearer $it") }
                chain.proceed(builder.build())
            }
            .build()
        retrofit = Retrofit.Builder()
            .baseUrl(server())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun getInstence(): Retrofit = retrofit

    private fun server(): HttpUrl = System.getProperty(SERVER, "http://127.0.0.1:8800/")!!.toHttpUrl()
}
